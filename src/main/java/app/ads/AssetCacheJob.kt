package app.ads

import ad.render.AdType
import ad.render.BidResponse
import ad.render.ParsedVast
import ad.render.VastParser
import cache.CacheStatus
import cache.DiskCache

/**
 * Caches the assets of a bid response and returns whether none of its
 * primary asset URLs was unreachable.
 */
class AssetCacheJob(
    private val sdk: io.pririto.dsp.SCDspSDK,
    private val response: BidResponse,
    private val cache: DiskCache,
) {

    /**
     * imageUrls.all stops at the first unreachable URL, so later image URLs are not fetched; an
     * empty list yields true.
     */
    suspend fun run(): Boolean {
        val (imageUrls, creativeUrls) = sdk.collectAssetUrls(response)

        // 1. Primary asset URLs — any unreachable one makes the result false.
        val primarySuccess = imageUrls.all { url ->
            cache.fetch(url) != CacheStatus.UNREACHABLE
        }

        // 2. Secondary asset URLs — best-effort, results are ignored.
        creativeUrls.forEach { url ->
            cache.fetch(url)
        }

        // 3. With two or more sub-resources, pre-fetch the video URL of each
        //    VAST creative.
        if (response.creativeAssets.size >= 2) {
            // Non-VAST creatives, and those with neither inline markup nor a readable cached copy,
            // are skipped without changing the result.
            response.creativeAssets.forEach { c ->
                if (c.type != AdType.VAST) return@forEach
                // Inline VAST markup, else the cached copy of the creative URL.
                val vastXml = (
                    c.adm?.takeIf { it.isNotEmpty() }
                    ?: cache.getCachedFile(c.url)?.runCatching { readText() }?.getOrNull()
                ) ?: return@forEach

                val wrapper: ParsedVast? = VastParser.parse(vastXml)
                val videoUrl = wrapper?.videoUrl
                // A markup that fails to parse or has no video URL is skipped.
                if (videoUrl.isNullOrEmpty()) return@forEach

                if (cache.fetch(videoUrl) == CacheStatus.CACHED) {
                    cache.getCachedFile(videoUrl)
                }
            }
        }

        // Only primary image URLs decide the result; creative and video fetch outcomes never do.
        return primarySuccess
    }
}

package ad.render

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import androidx.webkit.WebViewAssetLoader
import cache.DiskCache

/**
 * Bridges [DiskCache] content to `WebView` via `WebViewAssetLoader`.
 */
internal class CreativeAssetLoader(
    val cache: DiskCache
) {
    private val assetLoader: WebViewAssetLoader =
        WebViewAssetLoader.Builder()
            .setDomain("appassets.androidplatform.net")
            .addPathHandler(
                "/creative-cache/",
                AssetPathHandler(this)
            )
            .build()

    fun interceptRequest(request: WebResourceRequest): WebResourceResponse? {
        // Returns null for URLs outside the registered domain and path, so the WebView loads those
        // itself.
        return assetLoader.shouldInterceptRequest(request.url)
    }

    /**
     * Convert a remote URL to a local `WebViewAssetLoader` URL if it's cached.
     * Returns the remote URL itself if not cached.
     */
    fun toLocalUrl(remoteUrl: String): String {
        // Only URLs with a cached file are rewritten; anything else keeps its remote URL.
        cache.getCachedFile(remoteUrl) ?: return remoteUrl
        val fileName = DiskCache.keyToFileName(remoteUrl)
        // Host and prefix must match the domain and path handler above, or interceptRequest
        // returns null for this URL.
        return "https://appassets.androidplatform.net/creative-cache/$fileName"
    }

}

package ad.render

import org.json.JSONArray
import org.json.JSONObject

/**
 * Sniffs ad markup (VAST, HTML/MRAID, native JSON) and maps it to a creative. VAST markup that
 * fails to parse is still checked for HTML/MRAID; anything unrecognised or unparseable maps to
 * [NoAd].
 */
internal object AdMarkupParser {

    /** Sniff the markup shape (VAST / MRAID / native JSON) and map it to a creative. */
    fun parseAdMarkup(adm: String): AdCreative {
        val trimmed = adm.trim()
        // Sniffing uses the trimmed text, but the parser gets the original markup.
        if (trimmed.startsWith("<VAST") || trimmed.startsWith("<?xml")) {
            val vast = VastParser.parse(adm)
            // VAST that fails to parse falls through to the HTML/MRAID checks.
            if (vast != null) {
                return VastCreative(
                    videoUrl = vast.videoUrl,
                    impressionUrls = vast.impressionUrls,
                    clickUrl = vast.clickUrl,
                    clickTrackingUrls = vast.clickTrackingUrls,
                    trackingUrls = vast.trackingUrls,
                )
            }
        }
        when {
            // This branch runs first, so any markup containing "mraid", JSON included, becomes an
            // MraidCreative.
            trimmed.startsWith("<html") || trimmed.startsWith("<!DOCTYPE") || trimmed.contains("mraid") ->
                return MraidCreative(adm)

            trimmed.startsWith("{") -> {
                try {
                    // Missing keys give empty strings and missing arrays give empty lists; any
                    // parse exception yields NoAd.
                    val json = JSONObject(trimmed)
                    fun JSONArray.toStringList(): List<String> =
                        List(length()) { i -> getString(i) }
                    return NativeCreative(
                        title = json.optString("title"),
                        body = json.optString("body"),
                        cta = json.optString("cta"),
                        advertiser = json.optString("advertiser"),
                        iconUrl = json.optString("icon_url"),
                        imageUrl = json.optString("image_url"),
                        clickUrl = json.optString("click_url"),
                        impUrls = json.optJSONArray("imp_urls")?.toStringList().orEmpty(),
                        clickTrackers = json.optJSONArray("click_trackers")?.toStringList().orEmpty(),
                    )
                } catch (e: Throwable) {
                    // Unparseable JSON markup is treated as no ad.
                    return NoAd
                }
            }
        }
        // Markup matching none of the shapes maps to NoAd.
        return NoAd
    }
}

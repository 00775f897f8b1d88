package ad.render

import android.net.Uri

/**
 * Tracking facade that builds tracking URLs and hands them to the transport [TrackingSender].
 */
class AdTracker(internal val sender: TrackingSender) {

    /**
     * When null, fg_ms is sent as -1.
     */
    @Volatile var foregroundMsProvider: (() -> Long)? = null
    internal val nowMsProvider: () -> Long = CurrentTimeSupplier

    @Volatile var baseUrl: String = ""
    @Volatile var gaid: String = ""

    fun sendUrls(urls: List<String>) {
        urls.forEach { raw ->
            if (raw.isEmpty()) return@forEach
            var url = raw
            // If parsing fails the URL is sent unchanged, without gaid.
            val uri = runCatching { Uri.parse(raw) }.getOrNull()
            if (uri != null) {
                val names = runCatching { uri.queryParameterNames }.getOrDefault(emptySet())
                // Append the shared gaid unless the URL already carries one.
                if (gaid.isNotEmpty() && !names.contains("gaid")) {
                    // Example: ".../c?x=1" with gaid "abc" becomes ".../c?x=1&gaid=abc".
                    url = uri.buildUpon().appendQueryParameter("gaid", gaid).build().toString()
                }
            }
            sender.send(url, false)
        }
    }

    fun sendTrackingEvent(event: String, adId: String, queryParams: String) {
        // Nothing is sent until baseUrl is set and adId is known.
        if (baseUrl.isEmpty() || adId.isEmpty()) return
        // queryParams is appended raw, so it must be empty or start with "&", as
        // assetQueryParams returns. adId is not encoded.
        val url = "$baseUrl/v1/tr/tracking/$event?ad_id=$adId$queryParams" +
            "&ts=${nowMsProvider()}&fg_ms=${foregroundMsProvider?.invoke() ?: -1L}" + gaidQueryParam()
        sender.send(url, true)
    }

    fun sendTracking(event: String) {
        if (baseUrl.isEmpty()) return
        val url = "$baseUrl/v1/tr/tracking/$event?ts=${nowMsProvider()}" +
            "&fg_ms=${foregroundMsProvider?.invoke() ?: -1L}" + gaidQueryParam()
        // Sends only URLs the sender does not accept.
        if (!sender.accepts(url)) sender.send(url, true)
    }

    fun gaidQueryParam(): String {
        if (gaid.isEmpty()) return ""
        return "&gaid=$gaid"
    }

    companion object {
        // Default facade with a no-op sender.
        @Volatile var instance: AdTracker = AdTracker(NullTrackingSender)

        /** Builds the optional asset query parameters; negative index or play time is omitted. */
        @JvmStatic
        fun assetQueryParams(assetType: String, assetIndex: Int, playMs: Long): String {
            // Example: ("video", 2, -1) gives "&asset_type=video&asset_idx=2"; ("", -1, -1) gives
            // "".
            val builder = StringBuilder()
            if (assetType.isNotEmpty()) {
                builder.append("&asset_type=$assetType")
            }
            if (assetIndex >= 0) {
                builder.append("&asset_idx=$assetIndex")
            }
            if (playMs >= 0L) {
                builder.append("&play_ms=$playMs")
            }
            return builder.toString()
        }
    }
}

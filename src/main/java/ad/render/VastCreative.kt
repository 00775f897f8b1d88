package ad.render

/**
 * VAST video creative.
 *
 * @property videoUrl            URL of the video.
 * @property impressionUrls      Impression tracking URLs.
 * @property clickUrl            Click-through destination URL.
 * @property clickTrackingUrls   Click tracking URLs.
 * @property trackingUrls        Event tracking URL map (event name → URL list).
 */
data class VastCreative(
    val videoUrl: String,
    val impressionUrls: List<String>,
    val clickUrl: String?,
    val clickTrackingUrls: List<String>,
    val trackingUrls: Map<String, List<String>>,
) : AdCreative() {
    /**
     * Uses the prefix "Vast". trackingUrls prints in insertion order because it is a
     * LinkedHashMap.
     */
    override fun toString(): String =
        "Vast(videoUrl=$videoUrl, impressionUrls=$impressionUrls, clickUrl=$clickUrl" +
            ", clickTrackingUrls=$clickTrackingUrls, trackingUrls=$trackingUrls)"
}

package ad.render

/**
 * Transport behind [AdTracker]: [send] hands a URL on (reliable = kind 0, else kind 2);
 * [accepts] true means the URL is not sent.
 */
interface TrackingSender {
    fun send(url: String, reliable: Boolean)
    fun accepts(url: String): Boolean
}

/*
 * No-op sender that accepts every URL and discards every send.
 */
package ad.render

object NullTrackingSender : TrackingSender {
    override fun accepts(url: String): Boolean = true
    override fun send(url: String, reliable: Boolean) {
        // no-op
    }
}

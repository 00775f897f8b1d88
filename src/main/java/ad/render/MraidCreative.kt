package ad.render

/**
 * MRAID creative.
 *
 * @property html HTML content of the ad.
 */
data class MraidCreative(
    val html: String,
) : AdCreative() {
    /**
     * The full HTML is included, so this string can be as large as the creative.
     */
    override fun toString(): String = "Mraid(html=$html)"
}

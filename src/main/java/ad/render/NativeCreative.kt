package ad.render

/**
 * Native creative — title, body, CTA text, images, and tracking URLs.
 *
 * @property title        Ad headline.
 * @property body         Ad description text.
 * @property cta          Call-to-action button label.
 * @property advertiser   Advertiser name.
 * @property iconUrl      URL of the advertiser icon image.
 * @property imageUrl     URL of the main ad image.
 * @property clickUrl     Click destination URL.
 * @property impUrls      Impression tracking URLs.
 * @property clickTrackers Click tracking URLs.
 */
data class NativeCreative(
    val title: String,
    val body: String,
    val cta: String,
    val advertiser: String,
    val iconUrl: String,
    val imageUrl: String,
    val clickUrl: String,
    val impUrls: List<String>,
    val clickTrackers: List<String>,
) : AdCreative() {
    /**
     * Uses the prefix "Native" instead of the class name. The URL lists print through
     * List.toString, so every tracker appears in the output.
     */
    override fun toString(): String =
        "Native(title=$title, body=$body, cta=$cta, advertiser=$advertiser, iconUrl=$iconUrl" +
            ", imageUrl=$imageUrl, clickUrl=$clickUrl, impUrls=$impUrls, clickTrackers=$clickTrackers)"
}

/*
 * Immutable value holding one creative asset from a bid: its type and content, its own tracking
 * and click targets, its timing settings, and the strings that fill the VAST call-to-action and
 * end-card templates.
 */
package ad.render

/**
 * AdSequence reads closeAfterSec when the asset starts: 0 shows the close button at once, while -1
 * and positive values keep it hidden.
 */
data class CreativeAsset(
        val type: AdType,
        val url: String,
        val adm: String?,
        val impressionTrackingUrls: List<String>,
        val clickTrackingUrls: List<String>,
        val clickDestinationUrl: String?,
        val playableTimeoutSec: Int,
        val closeAfterSec: Int,
        val vastCtaEnabled: Boolean,
        val vastCtaText: String,
        val vastCtaImageUrl: String,
        val vastCtaTemplateHtml: String,
        val endcardCtaText: String,
        val endcardCtaImageUrl: String,
        val endcardTemplateHtml: String,
        val endcardTitle: String,
        val endcardTitleImageUrl: String) {

    /**
     * Prints under the SCCreativeAsset name and includes the full markup and template HTML.
     */
    override fun toString(): String =
        "SCCreativeAsset(type=$type, url=$url, adm=$adm, impressionTrackingUrls=$impressionTrackingUrls" +
            ", clickTrackingUrls=$clickTrackingUrls, clickDestinationUrl=$clickDestinationUrl" +
            ", playableTimeoutSec=$playableTimeoutSec, closeAfterSec=$closeAfterSec" +
            ", vastCtaEnabled=$vastCtaEnabled, vastCtaText=$vastCtaText, vastCtaImageUrl=$vastCtaImageUrl" +
            ", vastCtaTemplateHtml=$vastCtaTemplateHtml, endcardCtaText=$endcardCtaText" +
            ", endcardCtaImageUrl=$endcardCtaImageUrl, endcardTemplateHtml=$endcardTemplateHtml" +
            ", endcardTitle=$endcardTitle, endcardTitleImageUrl=$endcardTitleImageUrl)"
}

package ads.response

import ad.render.CreativeAsset

/**
 * Parsed view of an ad response.
 *
 * @property adId Ad identifier.
 * @property ttlSec Time to live, in seconds.
 * @property impressionTrackingUrls Impression-side trackers.
 * @property clickTrackingUrls Click-side trackers.
 * @property revenueMicroUsd Revenue in micro USD.
 * @property expectedRevenueMicroUsd Expected revenue in micro USD.
 * @property creativeAssetId Identifier of the creative asset.
 * @property revenuePrecision Precision of the reported revenue.
 * @property dspName Informational: DSP name.
 * @property countryCode Informational: country code.
 * @property clickDestinationUrl Click-through URL.
 * @property creativeAssets Supporting assets referenced by the creative.
 * @property noBid Explicit no-bid marker.
 */
data class ParsedAdResponse(
    val adId: String,
    val ttlSec: Int,
    val impressionTrackingUrls: Array<String>,
    val clickTrackingUrls: Array<String>,
    val revenueMicroUsd: Long,
    val expectedRevenueMicroUsd: Long,
    val creativeAssetId: String,
    val revenuePrecision: String,
    val dspName: String,
    val countryCode: String,
    val clickDestinationUrl: String,
    val creativeAssets: Array<CreativeAsset>,
    val noBid: Boolean,
) {
    /**
     * Replaces the generated equals because data-class equality compares array properties by
     * reference. contentEquals compares elements, so two parses of the same payload are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParsedAdResponse) return false
        // Adding a property means adding it here, in hashCode and in toString, since none of the
        // three are generated any more.
        return adId == other.adId &&
            ttlSec == other.ttlSec &&
            impressionTrackingUrls.contentEquals(other.impressionTrackingUrls) &&
            clickTrackingUrls.contentEquals(other.clickTrackingUrls) &&
            revenueMicroUsd == other.revenueMicroUsd &&
            expectedRevenueMicroUsd == other.expectedRevenueMicroUsd &&
            creativeAssetId == other.creativeAssetId &&
            revenuePrecision == other.revenuePrecision &&
            dspName == other.dspName &&
            countryCode == other.countryCode &&
            clickDestinationUrl == other.clickDestinationUrl &&
            creativeAssets.contentEquals(other.creativeAssets) &&
            noBid == other.noBid
    }

    /**
     * Must hash exactly the fields equals compares, arrays by content, so equal instances always
     * get equal hashes.
     */
    override fun hashCode(): Int {
        var h = adId.hashCode()
        // 31 * h can overflow Int; the wraparound is harmless for hashing.
        h = 31 * h + ttlSec
        h = 31 * h + impressionTrackingUrls.contentHashCode()
        h = 31 * h + clickTrackingUrls.contentHashCode()
        h = 31 * h + revenueMicroUsd.hashCode()
        h = 31 * h + expectedRevenueMicroUsd.hashCode()
        h = 31 * h + creativeAssetId.hashCode()
        h = 31 * h + revenuePrecision.hashCode()
        h = 31 * h + dspName.hashCode()
        h = 31 * h + countryCode.hashCode()
        h = 31 * h + clickDestinationUrl.hashCode()
        h = 31 * h + creativeAssets.contentHashCode()
        h = 31 * h + noBid.hashCode()
        return h
    }

    /**
     * contentToString prints the array elements; default array printing shows only type and
     * identity hash.
     */
    override fun toString(): String =
        "SCAdResponseParsed(adId=$adId, ttlSec=$ttlSec, " +
            "impressionTrackingUrls=${impressionTrackingUrls.contentToString()}, " +
            "clickTrackingUrls=${clickTrackingUrls.contentToString()}, " +
            "revenueMicroUsd=$revenueMicroUsd, " +
            "expectedRevenueMicroUsd=$expectedRevenueMicroUsd, " +
            "creativeAssetId=$creativeAssetId, revenuePrecision=$revenuePrecision, " +
            "dspName=$dspName, countryCode=$countryCode, " +
            "clickDestinationUrl=$clickDestinationUrl, " +
            "creativeAssets=${creativeAssets.contentToString()}, " +
            "noBid=$noBid)"
}

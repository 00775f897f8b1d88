/*
 * Groups the assets for one ad, which play in list order, with the impression, click and
 * destination URLs they share; toString prints under the SCCreativeSet name.
 */
package ad.render

// Built from a BidResponse by CreativeSetFactory.
internal data class CreativeSet internal constructor(
        val assets: List<CreativeAsset>,
        val commonImpressionUrls: List<String>,
        val commonClickUrls: List<String>,
        val commonClickDestinationUrl: String?) {

    override fun toString(): String =
        "SCCreativeSet(assets=$assets, commonImpressionUrls=$commonImpressionUrls" +
            ", commonClickUrls=$commonClickUrls, commonClickDestinationUrl=$commonClickDestinationUrl)"
}

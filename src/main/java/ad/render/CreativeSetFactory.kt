package ad.render

internal object CreativeSetFactory {

    // Resolve a CreativeSet from a BidResponse. Only VAST / PLAYABLE / IMAGE assets are kept,
    // in wire order and at most one per type. AdMode is unused.
    fun createCreativeSet(bidResponse: BidResponse, @Suppress("UNUSED_PARAMETER") adMode: AdMode): CreativeSet? {
        // Returns null before filtering when the response has no assets at all.
        if (bidResponse.creativeAssets.isEmpty()) return null

        val assets: List<CreativeAsset> =
            bidResponse.creativeAssets.filter { asset ->
                when (asset.type) {
                    AdType.VAST, AdType.PLAYABLE, AdType.IMAGE -> true
                    else -> false
                }
            }
        // Returns null when no supported type survives, so a returned set is never empty.
        if (assets.isEmpty()) return null

        val seen = HashSet<AdType>()
        // seen.add returns false on a repeat, so the first asset of each type wins.
        val deduped = assets.filter { seen.add(it.type) }

        return CreativeSet(
            deduped,
            bidResponse.impressionTrackingUrls,
            bidResponse.clickTrackingUrls,
            bidResponse.clickDestinationUrl.ifEmpty { null })
    }
}

package ad.render

class BannerLoadLambda(private val banner: io.pririto.dsp.ad.SCBannerAdView) {
    // Loads one ad and shows it, or reports the failure to the listener.
    suspend operator fun invoke() {
        // MREC views request an MREC ad, all others a banner.
        // A Loaded result's ad is cast to BidResponse; any other type throws ClassCastException.
        when (val result = if (banner.isMrec) io.pririto.dsp.SCDspSDK.instance.requestMrec(banner.adUnitId)
            else io.pririto.dsp.SCDspSDK.instance.requestBanner(banner.adUnitId)) {
            is io.pririto.dsp.SCAdResult.Loaded -> banner.showAd(result.ad)
            is io.pririto.dsp.SCAdResult.NoBid -> {
                // On either failure a refresh is scheduled even when no listener is set, so
                // loading retries.
                banner.listener?.bannerAdDidFailToLoad(banner, "no bid")
                banner.scheduleRefresh()
            }
            is io.pririto.dsp.SCAdResult.Error -> {
                // Uses "error" when the exception has no message.
                banner.listener?.bannerAdDidFailToLoad(banner, result.error.message ?: "error")
                banner.scheduleRefresh()
            }
        }
    }

}

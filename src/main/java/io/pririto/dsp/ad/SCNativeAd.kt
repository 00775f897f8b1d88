package io.pririto.dsp.ad

import ad.render.AdTracker
import ad.render.BidResponse
import ad.render.NativeCreative
import app.session.AdFormat
import app.session.SessionTracker

/** A loaded native ad: [creative] holds its title, texts, images and click URL. */
class SCNativeAd(
    val bidResponse: BidResponse,
    val creative: NativeCreative,
    private val sessionTracker: SessionTracker,
    val placement: String?,
    val adUnitId: String,
) {
    /** Sends the impression event and the creative's impression URLs, and counts a native impression. */
    fun recordImpression() {
        AdTracker.instance.sendTrackingEvent("impression", bidResponse.adId, "")
        AdTracker.instance.sendUrls(creative.impUrls)
        sessionTracker.recordImpression(AdFormat.NATIVE)
    }
}

/*
 * Holds one loaded interstitial bid and shows it. show checks freshness against the bid's TTL and
 * whether another ad activity is still open, then launches the ad activity. Its listener forwards
 * show, click and close to the public listener, and on show also reports revenue and counts an
 * interstitial impression.
 */
package io.pririto.dsp.ad

import ad.render.AdActivityLauncher
import ad.render.AdAlreadyShowingFailure
import ad.render.AdExpiredFailure
import ad.render.AdListener
import ad.render.AdState
import ad.render.BidResponse
import ad.render.TimeoutGate
import android.app.Activity
import app.session.AdFormat
import app.session.SessionTracker
import app.syrinia.SdkInitResponse

/** A loaded interstitial; [show] opens [SCAdActivity] unless the ad expired or another ad is showing. */
class SCInterstitialAd internal constructor(
    val bidResponse: BidResponse,
    private val sessionTracker: SessionTracker,
    private val config: SdkInitResponse,
    private val adUnitId: String,
) {
    var listener: SCInterstitialAdListener? = null
    var revenueListener: ((SCAdInfo) -> Unit)? = null
    private val gate = TimeoutGate(bidResponse.ttlSec)

    fun show(activity: Activity, placement: String?) {
        // The failure object is built and invoked, and show returns without launching.
        if (!gate.isFresh()) return AdExpiredFailure(this)()
        // An ad is already on screen when AdState's reference holds a live, unfinished activity. A
        // cleared reference or a finishing activity lets this ad show.
        if (AdState.activityRef?.get()?.isFinishing == false) return AdAlreadyShowingFailure(this)()
        AdActivityLauncher.launch(activity, bidResponse, false, object : AdListener {
            override fun onShow() {
                listener?.interstitialAdDidShow(this@SCInterstitialAd)
                revenueListener?.invoke(bidResponse.toAdInfo(adUnitId, placement, "interstitial"))
                sessionTracker.recordImpression(AdFormat.INTERSTITIAL)
            }
            override fun onClick() { listener?.interstitialAdDidClick(this@SCInterstitialAd) }
            override fun onClosed() { listener?.interstitialAdDidHide(this@SCInterstitialAd) }
        }, config)
    }
}

/*
 * Holds one loaded rewarded bid and shows it after the same expiry and already-showing checks as
 * the interstitial. Its listener forwards show, click, video start and completion to the public
 * listener. On show it reports revenue and counts a rewarded-video impression, and on hide it
 * reports whether a reward was granted.
 */
package io.pririto.dsp.ad

import ad.render.AdActivityLauncher
import ad.render.AdListener
import ad.render.AdState
import ad.render.BidResponse
import ad.render.RewardedAlreadyShowingAction
import ad.render.RewardedExpiredAction
import ad.render.TimeoutGate
import android.app.Activity
import app.session.AdFormat
import app.session.SessionTracker
import app.syrinia.SdkInitResponse

/** A loaded rewarded ad; like [SCInterstitialAd], and the hide callback tells whether the reward was earned. */
class SCRewardedAd internal constructor(
    val bidResponse: BidResponse,
    private val sessionTracker: SessionTracker,
    private val config: SdkInitResponse,
    private val adUnitId: String,
) {
    var listener: SCRewardedAdListener? = null
    var revenueListener: ((SCAdInfo) -> Unit)? = null
    private val gate = TimeoutGate(bidResponse.ttlSec)

    fun show(activity: Activity, placement: String?) {
        if (!gate.isFresh()) return RewardedExpiredAction(this)()
        if (AdState.activityRef?.get()?.isFinishing == false) return RewardedAlreadyShowingAction(this)()
        // Captured by this launch's listener, so each show call has its own flag; it becomes true
        // only if onReward fires before onClosed reads it.
        var earned = false
        // Passes true where the interstitial passes false.
        AdActivityLauncher.launch(activity, bidResponse, true, object : AdListener {
            override fun onShow() {
                listener?.rewardedAdDidShow(this@SCRewardedAd)
                revenueListener?.invoke(bidResponse.toAdInfo(adUnitId, placement, "rewarded"))
                sessionTracker.recordImpression(AdFormat.REWARDED_VIDEO)
            }
            override fun onClick() { listener?.rewardedAdDidClick(this@SCRewardedAd) }
            override fun onStart() { listener?.rewardedAdVideoDidStart(this@SCRewardedAd) }
            override fun onComplete() { listener?.rewardedAdVideoDidComplete(this@SCRewardedAd) }
            override fun onReward() { earned = true }
            // A close without any onReward reports earned as false.
            override fun onClosed() { listener?.rewardedAdDidHide(this@SCRewardedAd, earned) }
        }, config)
    }
}

package io.pririto.dsp.unity

import androidx.lifecycle.ProcessLifecycleOwner
import io.pririto.dsp.ad.SCRewardedAd

/**
 * Rewarded counterpart of [PresentInterstitial]: runs [PresentRewardedAction]
 * immediately when the process is at least `Lifecycle.State.STARTED`,
 * otherwise on the next start.
 */
internal class PresentRewarded(
    private val instanceId: String,
    private val ad: SCRewardedAd,
    private val placement: String,
) : () -> Unit {
    /**
     * Same foreground rule as PresentInterstitial. In the background the show waits for the next
     * start and sends no event until then.
     */
    override fun invoke() {
        val action = PresentRewardedAction(instanceId, ad, placement)
        if (SCUnityAdBridge.foregroundGate.isForeground()) {
            action()
            return
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(RunOnStartObserver(action))
    }
}

package io.pririto.dsp.unity

import androidx.lifecycle.ProcessLifecycleOwner
import io.pririto.dsp.ad.SCInterstitialAd

/**
 * Runs [PresentInterstitialAction] immediately when the process is at least
 * `Lifecycle.State.STARTED`, otherwise on the next start.
 */
internal class PresentInterstitial(
    private val instanceId: String,
    private val ad: SCInterstitialAd,
    private val placement: String,
) : () -> Unit {
    /**
     * The action is built once here, so the ad and placement it presents are fixed when the show
     * is requested.
     */
    override fun invoke() {
        val action = PresentInterstitialAction(instanceId, ad, placement)
        if (SCUnityAdBridge.foregroundGate.isForeground()) {
            action()
            return
        }
        // In the background the action waits for the next start instead of failing, so no show
        // event is sent until then.
        ProcessLifecycleOwner.get().lifecycle.addObserver(RunOnStartObserver(action))
    }
}

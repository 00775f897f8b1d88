package io.pririto.dsp.unity

import io.pririto.dsp.ad.SCInterstitialAd

/**
 * Shows [ad] if it is still the cached interstitial for [instanceId];
 * reports `no_activity` when Unity has no current activity.
 */
internal class PresentInterstitialAction(
    private val instanceId: String,
    private val ad: SCInterstitialAd,
    private val placement: String,
) : () -> Unit {
    /**
     * The ad is compared by identity, so an ad that was destroyed, reported by the watchdog or
     * replaced by a newer load is silently skipped.
     */
    override fun invoke() {
        // The slot may have been destroyed or replaced in the meantime.
        val current = SCUnityAdBridge.interstitials[instanceId]
        if (current !== ad) return
        val act = SCUnityAdBridge.currentActivity()
        if (act == null) {
            SCUnityAdBridge.emitErrorEvent("OnInterstitialShowFailed", instanceId, 3003, "no_activity")
            return
        }
        // An empty placement is passed to the SDK as null.
        ad.show(act, placement.takeIf { it.isNotEmpty() })
    }
}

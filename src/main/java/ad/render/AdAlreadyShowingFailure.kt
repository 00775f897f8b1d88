/*
 * Callback that tells the interstitial's listener, if one is set, that it failed to show and
 * display with AdAlreadyShowing.
 */
package ad.render

import io.pririto.dsp.SCError
import io.pririto.dsp.ad.SCInterstitialAd

internal class AdAlreadyShowingFailure(private val ad: SCInterstitialAd) : () -> Unit {
    override fun invoke() {
        ad.listener?.interstitialAdDidFailToShow(ad, SCError.AdAlreadyShowing)
        ad.listener?.interstitialAdDidFailToDisplay(ad, SCError.AdAlreadyShowing)
    }
}

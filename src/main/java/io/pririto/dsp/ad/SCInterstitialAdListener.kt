/*
 * Interstitial callbacks; interstitialAdDidFailToDisplay alone has an empty default body, so
 * implementers need not override it.
 */
package io.pririto.dsp.ad

import io.pririto.dsp.SCError

interface SCInterstitialAdListener {
    fun interstitialAdDidShow(ad: SCInterstitialAd)
    fun interstitialAdDidHide(ad: SCInterstitialAd)
    fun interstitialAdDidFailToShow(ad: SCInterstitialAd, error: SCError)
    fun interstitialAdDidClick(ad: SCInterstitialAd)
    fun interstitialAdDidFailToDisplay(ad: SCInterstitialAd, error: SCError) {}
}

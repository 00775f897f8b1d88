/*
 * Banner view callbacks; only bannerAdDidDisplay has an empty default, so implementers may skip
 * it.
 */
package io.pririto.dsp.ad

/** Events of a [SCBannerAdView]. */
interface SCBannerAdListener {
    fun bannerAdDidLoad(view: SCBannerAdView)
    fun bannerAdDidFailToLoad(view: SCBannerAdView, error: String)
    fun bannerAdDidClick(view: SCBannerAdView)
    fun bannerAdDidDisplay(view: SCBannerAdView) {}
}

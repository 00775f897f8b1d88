/*
 * Receives the show, hide, click, video and failure events of a rewarded ad; implementers must
 * supply every method except rewardedAdDidFailToDisplay, whose default does nothing.
 */
package io.pririto.dsp.ad

import io.pririto.dsp.SCError

interface SCRewardedAdListener {
    fun rewardedAdDidShow(ad: SCRewardedAd)
    fun rewardedAdDidHide(ad: SCRewardedAd, userEarnedReward: Boolean)
    fun rewardedAdDidFailToShow(ad: SCRewardedAd, error: SCError)
    fun rewardedAdDidClick(ad: SCRewardedAd)
    fun rewardedAdVideoDidStart(ad: SCRewardedAd)
    fun rewardedAdVideoDidComplete(ad: SCRewardedAd)
    fun rewardedAdDidFailToDisplay(ad: SCRewardedAd, error: SCError) {}
}

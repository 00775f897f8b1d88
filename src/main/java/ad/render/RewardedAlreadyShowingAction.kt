package ad.render

import io.pririto.dsp.SCError
import io.pririto.dsp.ad.SCRewardedAd

/**
 * Notifies the rewarded ad's listener that an ad is already showing.
 */
internal class RewardedAlreadyShowingAction(
    private val rewardedAd: SCRewardedAd
) : () -> Unit {
    override fun invoke() {
        // Both callbacks get the same error; with a null listener nothing happens.
        rewardedAd.listener?.rewardedAdDidFailToShow(rewardedAd, SCError.AdAlreadyShowing)
        rewardedAd.listener?.rewardedAdDidFailToDisplay(rewardedAd, SCError.AdAlreadyShowing)
    }
}

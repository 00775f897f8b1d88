package ad.render

import io.pririto.dsp.SCError
import io.pririto.dsp.ad.SCRewardedAd

/**
 * Notifies the rewarded ad's listener that the ad expired before it could be shown.
 */
internal class RewardedExpiredAction(
    private val rewardedAd: SCRewardedAd
) : () -> Unit {
    override fun invoke() {
        // Both callbacks get the same error; with a null listener nothing happens.
        rewardedAd.listener?.rewardedAdDidFailToShow(rewardedAd, SCError.AdExpired)
        rewardedAd.listener?.rewardedAdDidFailToDisplay(rewardedAd, SCError.AdExpired)
    }
}

package ad.render

import android.app.Activity
import java.lang.ref.WeakReference

/** Hand-over from [AdActivityLauncher] to the ad activity, which puts itself in [activityRef]. */
internal object AdState {
    var response: BidResponse? = null
    var listener: AdListener? = null
    var rewarded: Boolean = false
    var creativeSet: CreativeSet? = null
    var activityRef: WeakReference<out Activity>? = null
}

package app.ads

import android.content.Context
import app.identity.BidTokenClient
import app.identity.runBidTokenSuspend
import io.pririto.dsp.SCDspSDK
import io.pririto.dsp.SCInitParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the token on the IO dispatcher using the last known identity values.
 *
 * Returns null if [context] is null or the retry back-off is still active.
 */
internal suspend fun SCDspSDK.fetchBidToken(
    context: Context?,
    params: SCInitParams,
): String? {
    val ctx = context ?: return null
    // Identity values, tracker and URL are read here on the caller's thread, so the IO block works
    // from one consistent set.
    val currentGaid        = lastGaid
    val currentDnt         = lastDnt
    val currentAdIdStatus = lastAdIdStatus   // snapshot BEFORE suspension point
    val currentSession     = sessionTracker    // snapshot BEFORE suspension point
    val effectiveServerUrl = params.effectiveServerURL  // snapshot BEFORE suspension point
    // While the retry back-off deadline is still ahead, no request is attempted and null is
    // returned.
    if (System.currentTimeMillis() < BidTokenClient.retryNotBefore.get()) return null
    return withContext(Dispatchers.IO) {
        runBidTokenSuspend(ctx, currentGaid, currentDnt, currentAdIdStatus, currentSession, effectiveServerUrl)
    }
}

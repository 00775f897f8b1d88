/*
 * Fetches a fresh bid token on the IO dispatcher and stores it in SyncedValue. No fetch is made
 * while BidTokenClient's retry window is still open.
 */
package app.ads

import app.identity.BidTokenClient
import app.identity.runBidTokenSuspend
import app.identity.SyncedValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InitLambda(private val sdk: io.pririto.dsp.SCDspSDK, private val context: android.content.Context, private val params: io.pririto.dsp.SCInitParams) {
    suspend operator fun invoke() {
        // Snapshot the generation before fetching; the token is stored against it.
        val gen = synchronized(SyncedValue.lock) { SyncedValue.generation }
        val gaid = sdk.lastGaid
        val dnt = sdk.lastDnt
        val adStatus = sdk.lastAdIdStatus
        val sessionTracker = sdk.sessionTracker
        val effectiveURL = params.effectiveServerURL

        // No fetch while the retry window is still open.
        val now = System.currentTimeMillis()
        // retryNotBefore is compared with the current wall-clock milliseconds, so no request is
        // made until that time has passed.
        val retryWindowActive = now < BidTokenClient.retryNotBefore.get()
        val freshToken: String? = if (retryWindowActive) null else withContext(Dispatchers.IO) {
            runBidTokenSuspend(context, gaid, dnt, adStatus, sessionTracker, effectiveURL)
        }
        if (freshToken != null) {
            // The token is stored together with the generation snapshot, and a null token leaves
            // the stored value untouched.
            SyncedValue.setValueIfGeneration(freshToken, gen)
        }

    }
}

package app.ads

import android.content.Context
import ad.render.AdTracker
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.identity.BidTokenClient
import app.identity.runBidTokenSuspend
import app.identity.SyncedValue
import io.pririto.dsp.SCDspSDK
import io.pririto.dsp.SCInitParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * [DefaultLifecycleObserver] attached to ProcessLifecycleOwner.
 *
 *  onStart (foreground) → on the executor: clears the cached token, bumps [SyncedValue.generation],
 *                         sends a foreground tracking ping and refreshes the token on IO;
 *                         also launches [SCDspSDK.refreshAdId] on the SDK scope.
 *  onStop  (background) → sends the background tracking ping on the executor.
 *
 * Held in [SCDspSDK.processLifecycleObserver].
 */
internal class AppLifecycleObserver(
    private val context: Context?,
    private val sdk: SCDspSDK,
    private val params:  SCInitParams,
) : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        // The foreground work blocks its thread, so it runs on the executor instead of the main
        // thread that delivers lifecycle callbacks.
        sdk.executor.execute { sdk.runForeground(context, params) }
        // This runs on the SDK scope, independently of the executor task, so the two are not
        // ordered.
        sdk.scope.launch { sdk.refreshAdId() }
    }

    override fun onStop(owner: LifecycleOwner) {
        sdk.executor.execute { onBackground() }
    }

    companion object {
        private fun onBackground() {
            AdTracker.instance.sendTracking("background")
        }

        // Clears the cached value and bumps the generation under the lock;
        // the fetched token is then stored with the new generation.
        private fun SCDspSDK.runForeground(context: Context?, params: SCInitParams) {
            // The clear and the increment happen under one lock, so a token fetched for an earlier
            // generation cannot be stored after this point.
            val newGen = synchronized(SyncedValue.lock) {
                SyncedValue.value = null
                SyncedValue.generation += 1L
                SyncedValue.generation
            }
            AdTracker.instance.sendTracking("foreground")
            if (context != null) {
                // This blocks the executor thread until the IO fetch returns or the back-off check
                // yields null.
                val token = runBlocking {
                    val gaid   = lastGaid
                    val isDnt  = lastDnt
                    val status = lastAdIdStatus
                    val tracker = sessionTracker            // snapshot before IO hop
                    val serverUrl = params.effectiveServerURL    // snapshot before IO hop
                    if (System.currentTimeMillis() < BidTokenClient.retryNotBefore.get())
                        return@runBlocking null
                    withContext(Dispatchers.IO) {
                        runBidTokenSuspend(context, gaid, isDnt, status, tracker, serverUrl)
                    }
                }
                // The token is stored only if no later onStart has bumped the generation
                // meanwhile; for example, a slow fetch from generation 3 is dropped once
                // generation 4 exists.
                SyncedValue.setValueIfGeneration(token, newGen)
            }
        }
    }
}

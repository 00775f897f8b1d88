package app.ads

import io.pririto.dsp.SCDspSDK

/**
 * Clears [initDeferred] if it is still [deferred].
 */
internal fun SCDspSDK.clearCurrentOnCompletion(deferred: kotlinx.coroutines.CompletableDeferred<Unit>, cause: Throwable?) {
    // The identity check keeps a newer deferred from being cleared by an older one finishing.
    synchronized(initLock) { if (initDeferred === deferred) initDeferred = null }
}

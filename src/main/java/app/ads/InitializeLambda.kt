package app.ads

import android.content.Context
import io.pririto.dsp.SCDspSDK
import io.pririto.dsp.SCInitParams

/**
 * Suspends the calling coroutine until [performInitialize] completes.
 */
internal suspend fun SCDspSDK.initialize(
    context: Context?,
    params: SCInitParams,
)  {
    // Exceptions thrown by performInitialize reach the caller unchanged.
    performInitialize(context, params)
}

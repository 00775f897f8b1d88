package app.ads

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import io.pririto.dsp.SCDspSDK
import io.pririto.dsp.SCInitParams

/**
 * Registers [AppLifecycleObserver] with ProcessLifecycleOwner.
 *
 * Every call constructs a fresh [AppLifecycleObserver] and assigns it to
 * [SCDspSDK.processLifecycleObserver] before adding it to the lifecycle.
 */
suspend fun SCDspSDK.registerLifecycleObserver(context: Context?, params: SCInitParams) {
        val observer = AppLifecycleObserver(context, this, params)
        processLifecycleObserver = observer
        // If the process is already started, the lifecycle replays the current state, so onStart
        // runs right after this call.
        ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
}

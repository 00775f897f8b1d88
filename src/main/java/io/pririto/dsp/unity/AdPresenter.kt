package io.pririto.dsp.unity

import android.os.Handler
import android.os.Looper

/** Runs present actions on the main thread, where lifecycle observers must be added. */
internal object AdPresenter {
    private val main = Handler(Looper.getMainLooper())

    fun present(action: () -> Unit) {
        main.post(action)
    }
}

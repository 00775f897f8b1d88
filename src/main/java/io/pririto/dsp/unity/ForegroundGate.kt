package io.pririto.dsp.unity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

/** Tells whether the process is in the foreground, where an ad may be presented. */
internal fun interface ForegroundGate {
    fun isForeground(): Boolean
}

/** The process is at least `Lifecycle.State.STARTED`. */
internal object LifecycleForegroundGate : ForegroundGate {
    override fun isForeground() =
        ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
}

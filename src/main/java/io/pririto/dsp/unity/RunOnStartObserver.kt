package io.pririto.dsp.unity

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Runs [action] once, on the next process start, then unregisters itself. */
internal class RunOnStartObserver(private val action: () -> Unit) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        action()
    }
}

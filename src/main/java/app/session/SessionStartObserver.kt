package app.session

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.UUID

/**
 * [androidx.lifecycle.ProcessLifecycleOwner] observer that rotates
 * [SessionTracker.sessionId] and resets [SessionTracker.sessionStartTs]
 * on every process-level `onStart`.
 */
class SessionStartObserver(private val tracker: SessionTracker) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        // A lifecycle observer added while the process is already started receives onStart at
        // once, so this replaces the id set when the tracker was built.
        tracker.sessionId = UUID.randomUUID().toString()
        tracker.sessionStartTs = System.currentTimeMillis()
    }
}

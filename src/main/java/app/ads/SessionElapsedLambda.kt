package app.ads

import io.pririto.dsp.SCDspSDK

/**
 * Milliseconds elapsed since the session tracker's start time.
 */
internal fun SCDspSDK.sessionElapsed(): Long =
    System.currentTimeMillis() - sessionTracker.sessionStartTs

/** The fg_ms source of the tracker: [sdk]'s [sessionElapsed] on each call. */
class SessionElapsedLambda(private val sdk: SCDspSDK) : () -> Long {
    override fun invoke() = sdk.sessionElapsed()
}

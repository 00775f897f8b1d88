package app.ads

import io.pririto.dsp.SCDspSDK

/**
 * Milliseconds elapsed since the session tracker's start time.
 */
internal fun SCDspSDK.sessionElapsed(): Long =
    System.currentTimeMillis() - sessionTracker.sessionStartTs

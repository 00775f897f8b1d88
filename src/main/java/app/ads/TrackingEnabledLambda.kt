package app.ads

import io.pririto.dsp.SCDspSDK

/**
 * Returns true unless the last DNT flag is set.
 */
internal fun SCDspSDK.trackingEnabled(): Boolean = !lastDnt

package app.ads

import io.pririto.dsp.SCDspSDK

/**
 * Returns the snapshot from [SCDspSDK.currentIdentitySnapshot].
 */
internal fun SCDspSDK.snapshotIdentity() = currentIdentitySnapshot()

package app.ads

import io.pririto.dsp.SCDspSDK

/**
 * Returns the snapshot from [SCDspSDK.currentIdentitySnapshot].
 */
internal fun SCDspSDK.snapshotIdentity() = currentIdentitySnapshot()

/** The ILRD identity source: [sdk]'s current identity snapshot on each call. */
class IdentitySnapshotLambda(val sdk: SCDspSDK) : () -> app.identity.IdentitySnapshot {
    override fun invoke() = sdk.currentIdentitySnapshot()
}

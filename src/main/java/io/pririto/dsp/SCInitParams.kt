package io.pririto.dsp

/** Parameters of [SCDspSDK.initialize]. */
class SCInitParams(
    val sdkKey: String,
    val serverURL: String,
    val options: SCSDKOptions = SCSDKOptions(),
) {
    /** [serverURL] without trailing slashes, the base of every "$it/v1/tr/…" request. */
    val effectiveServerURL: String
        get() = serverURL.trimEnd('/')
}

/*
 * Errors extend Exception so they can be thrown or wrapped. Four cases are singletons with fixed
 * messages, while NetworkError and SdkInitFailed prefix their detail text.
 */
package io.pririto.dsp

/** SDK errors; thrown and also carried in [SCAdResult.Error]. */
sealed class SCError(message: String) : Exception(message) {
    object NotInitialized : SCError("SDK not initialized")
    object AdExpired : SCError("ad expired")
    object AdAlreadyShowing : SCError("ad already showing")
    object CreativeLoadFailed : SCError("creative load failed")
    class NetworkError(val detail: String) : SCError("network: $detail")
    class SdkInitFailed(val detail: String) : SCError("init failed: $detail")
}

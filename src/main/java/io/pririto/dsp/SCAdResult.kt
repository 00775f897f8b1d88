package io.pririto.dsp

/** Outcome of an ad request. */
sealed class SCAdResult<out T> {
    data class Loaded<out T>(val ad: T) : SCAdResult<T>()
    data class Error(val error: SCError) : SCAdResult<Nothing>()
    object NoBid : SCAdResult<Nothing>()
}

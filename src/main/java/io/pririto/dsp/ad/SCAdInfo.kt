package io.pririto.dsp.ad

/** Impression-level revenue data handed to a [SCAdRevenueListener]. */
data class SCAdInfo(
    val adUnitId: String,
    val networkName: String,
    val placement: String?,
    val networkPlacement: String?,
    val revenueMicroUsd: Long,
    val expectedRevenueMicroUsd: Long,
    val revenuePrecision: String?,
    val creativeIdentifier: String?,
    val dspName: String?,
    val format: String,
    val countryCode: String?,
)

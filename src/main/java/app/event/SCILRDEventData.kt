/*
 * Holds an ad revenue record tagged with an eventId, with revenue in whole micro-USD and the
 * timestamp in milliseconds.
 */
package app.event

/**
 * Equality covers every field, eventId included.
 */
data class SCILRDEventData(
    val eventId: String,
    val adUnitId: String,
    val adFormat: String,
    val revenueMicroUsd: Long,
    val countryCode: String,
    val platform: String,
    val timestampMs: Long,
    val mediationNetworkName: String,
    val mediationCreativeId: String,
    val mediationDspName: String,
    val mediationNetworkPlacement: String,
    val mediationRevenuePrecision: String,
    val mediationAdUnit: String,
)

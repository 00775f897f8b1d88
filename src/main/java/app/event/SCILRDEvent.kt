/*
 * Holds one ad revenue record as immutable values: ad unit, format, revenue, country, platform,
 * timestamp and mediation details.
 */
package app.event

/**
 * Revenue is a Double with no unit stated.
 */
data class SCILRDEvent(
    val adUnitId: String,
    val adFormat: String,
    val revenue: Double,
    val countryCode: String,
    val platform: String,
    val timestamp: Long,
    val mediationNetworkName: String,
    val mediationCreativeId: String,
    val mediationDspName: String,
    val mediationNetworkPlacement: String,
    val mediationRevenuePrecision: String,
    val mediationAdUnit: String,
)

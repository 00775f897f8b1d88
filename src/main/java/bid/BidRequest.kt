package bid

/** One ad request; [adType] is interstitial, rewarded, native, banner or mrec, [bidToken] "" when none. */
data class BidRequest(
    val requestId: String,
    val adUnitId: String,
    val adType: String,
    val bidToken: String,
    val countryCode: String,
    val sdkVersion: String,
)

package app.session

/** Ad format whose impressions [SessionTracker] counts. */
enum class AdFormat { BANNER, MREC, NATIVE, INTERSTITIAL, REWARDED_VIDEO }

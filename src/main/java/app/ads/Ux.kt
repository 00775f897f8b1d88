package app.ads

/**
 * UI text and appearance configuration.
 */
data class Ux(
    /** CTA button label, or null when none is set. */
    val ctaButtonText: String? = null,

    /** Prefix for the interstitial countdown label. */
    val countdownPrefixInterstitial: String = "Ad closes in ",

    /** Prefix for the rewarded countdown label. */
    val countdownPrefixRewarded: String = "Ad closes in ",

    /** Optional brand colour as a hex string, or null when none is set. */
    val brandColorHex: String? = null,

    /** Whether clicks on the video body are accepted. */
    val allowVideoBodyClick: Boolean = false,
)

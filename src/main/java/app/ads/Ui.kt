package app.ads

import ad.render.MuteUiMode

/**
 * Immutable UI options for rendering an ad.
 *
 * All fields have defaults, so only the values that differ need to be passed.
 */
data class Ui(
    /** Whether a progress bar is shown. */
    val showProgressBar: Boolean = false,

    /** Mute button mode. Defaults to [MuteUiMode.AUTO]. */
    val muteButton: MuteUiMode = MuteUiMode.AUTO,

    /** Whether the countdown label is shown. */
    val showCountdownLabel: Boolean =true,

    /** Whether the CTA button is shown. */
    val showCtaButton: Boolean = true,

    /** Whether overlay views are registered as OMID friendly obstructions. */
    val registerOmidFriendlyObstructions: Boolean = true,
)

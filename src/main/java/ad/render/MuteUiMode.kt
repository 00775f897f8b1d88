package ad.render

/** When the mute button is shown: never, for every item, or for VAST and PLAYABLE items. */
enum class MuteUiMode { DISABLED, ALL_TYPES, AUTO }

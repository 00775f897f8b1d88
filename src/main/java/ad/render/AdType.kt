package ad.render

/** Creative types in wire order (ordinal = stored kind); 3..6 are never rendered full-screen. */
enum class AdType { VAST, PLAYABLE, IMAGE, BANNER, MREC, NATIVE, HTML }

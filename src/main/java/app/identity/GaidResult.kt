package app.identity

/** Result of Google advertising ID retrieval. */
data class GaidResult(
    val id: String,
    val dnt: Boolean,
    val available: Boolean,
    val status: AdIdStatus,
)

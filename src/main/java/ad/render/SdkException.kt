package ad.render

/** Exception carrying a numeric error code. */
class SdkException(
    val code: Int,
    message: String,
    cause: Exception?,
) : Exception(message, cause) {
    companion object { const val DEFAULT_CODE = 0 }
}

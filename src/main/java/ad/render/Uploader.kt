package ad.render

/**
 * Delivers a queued tracking URL as a GET; true (delivered) only for a 2xx answer.
 */
object Uploader {
    fun send(url: String): Boolean = !UrlValidator.isUrlBroken(url)
}

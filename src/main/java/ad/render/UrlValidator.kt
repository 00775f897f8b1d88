package ad.render

import java.net.URL
import sdk.net.HttpSender

/**
 * Returns `true` if the URL is malformed or does not answer with a 2xx status.
 */
object UrlValidator {

    fun isUrlBroken(urlString: String): Boolean {
        // A malformed URL counts as broken without making any request.
        runCatching { URL(urlString) }.getOrNull() ?: return true
        val response = HttpSender.get(urlString)
        // Any status outside 200..299, including 3xx, counts as broken.
        return response.code !in 200..299
    }
}

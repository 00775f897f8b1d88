/*
 * Obtains a bid token by encrypting the encoded device message with the cached ECIES public key
 * and posting it. On a 4xx reply, a fresh key is fetched from the init endpoint and the post is
 * retried once. The volatile fields are shared state set from outside: requestInit reads the
 * identity fields for its query, and fetchBidToken replaces eciesKey when init returns a new key.
 * retryNotBefore is pushed ten minutes ahead whenever the refresh-and-retry path fails.
 */
package app.identity

import android.content.Context
import android.util.Base64
import app.syrinia.SdkInitParser
import app.session.SessionTracker
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicLong
import sdk.net.HttpResponse
import sdk.net.HttpSender

object BidTokenClient {
    @Volatile
    var packageName: String = ""
    @Volatile
    var countryCode: String = ""
    @Volatile
    var sdkKey: String = ""
    @Volatile
    var gaid: String = ""
    @Volatile
    var eciesKey: ByteArray? = null
    val retryNotBefore = AtomicLong(0L)

    fun postBidRequest(
        context: Context,
        gaid: String,
        trackingLimited: Boolean,
        adIdStatus: AdIdStatus,
        session: SessionTracker,
        serverUrl: String,
        key: ByteArray
    ): BidTokenResponse {
        val plain = BidRequestEncoder.encodeBidRequest(context, gaid, trackingLimited, adIdStatus, session)
        // An encryption failure becomes code -1 without any network call.
        val encrypted = BidTokenEncrypter.encrypt(plain, key) ?: return BidTokenResponse(-1, null)
        val reply = HttpSender.post(
            "$serverUrl/v1/tr/bid-token",
            "application/octet-stream",
            encrypted,
            mapOf("X-CIPHER-METHOD" to "ecies")
        )
        // Only a 2xx reply carries a token, decoded from the body as UTF-8. A 2xx reply with no
        // body, or any other status, yields a null token with the status kept.
        return reply.code.takeIf { it in 200..299 }
            ?.let { reply.body?.let { body -> BidTokenResponse(it, String(body)) } ?: BidTokenResponse(it, null) }
            ?: BidTokenResponse(reply.code, null)
    }

    /**
     * 600,000 ms is ten minutes.
     */
    private const val RETRY_BACKOFF_MS = 600_000L

    fun fetchBidToken(
        context: Context,
        gaid: String,
        trackingLimited: Boolean,
        adIdStatus: AdIdStatus,
        session: SessionTracker,
        serverUrl: String
    ): String? {
        // Without a cached key, no request is made at all.
        val key = eciesKey ?: return null
        val result = postBidRequest(context, gaid, trackingLimited, adIdStatus, session, serverUrl, key)
        // Only 4xx triggers the key refresh. 5xx, the -1 encryption failure and other codes return
        // null without setting retryNotBefore.
        return when (result.code) {
            in 200..299 -> result.token
            // On a client error, fetch a fresh key from /init and retry once.
            in 400..499 -> run {
                val initReply = requestInit(serverUrl)
                val body = initReply.body?.takeIf { initReply.code in 200..299 }
                val config = body?.let { SdkInitParser.parse(it) }
                val newKeyBytes = config?.eciesPublicKey?.takeIf { it.isNotEmpty() }?.let { b64 ->
                    runCatching { Base64.decode(b64, Base64.URL_SAFE or Base64.NO_WRAP) }.getOrNull()
                }
                when {
                    newKeyBytes == null -> {
                        val now = System.currentTimeMillis()
                        retryNotBefore.set(now + RETRY_BACKOFF_MS)
                        null
                    }
                    else -> {
                        // The new key is stored before the retry, so later calls use it even if
                        // this retry fails.
                        eciesKey = newKeyBytes
                        val retryResult = postBidRequest(context, gaid, trackingLimited, adIdStatus, session, serverUrl, newKeyBytes)
                        if (retryResult.code in 200..299) {
                            retryResult.token
                        } else {
                            val now = System.currentTimeMillis()
                            retryNotBefore.set(now + RETRY_BACKOFF_MS)
                            null
                        }
                    }
                }
            }
            else -> null
        }
    }

    /**
     * The query uses this object's gaid field, not any caller's gaid argument, and leaves gaid out
     * when it is empty. Values are form-encoded, so a key of "a b" is sent as "a+b".
     */
    fun requestInit(serverURL: String): HttpResponse {
        val path = buildString {
            append("?sdk_key=")
            append(URLEncoder.encode(sdkKey, "UTF-8"))
            append("&package_name=")
            append(URLEncoder.encode(packageName, "UTF-8"))
            append("&platform=android")
            append("&country_code=")
            append(URLEncoder.encode(countryCode, "UTF-8"))
            if (gaid.isNotEmpty()) {
                append("&gaid=")
                append(URLEncoder.encode(gaid, "UTF-8"))
            }
        }
        return HttpSender.get("$serverURL/v1/tr/init$path")
    }
}

/*
 * Sends GET and POST requests through a shared OkHttp client and returns each result as an
 * HttpResponse. When a request cannot be built or executed, it returns the code -1 value instead
 * of throwing. Synchronous calls go through execute, which picks a client for each timeout.
 * getAsync enqueues the call and passes the outcome to ResponseCallback. addHeaders adds headers
 * from SdkHeaders only for hosts that UrlHosts accepts, so SdkHeaders must be set before those
 * headers carry real values.
 */
package sdk.net

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object HttpSender {

    internal val httpClient: OkHttpClient = OkHttpClient.Builder()
        .protocols(listOf(Protocol.HTTP_2, Protocol.HTTP_1_1))
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * Clients are cached by timeout value, so repeated calls with the same timeoutMs reuse one
     * client. newBuilder shares httpClient's connection pool and dispatcher.
     */
    private val clientsByTimeout = ConcurrentHashMap<Long, OkHttpClient>()

    fun post(
        url: String,
        contentType: String,
        body: ByteArray,
        headers: Map<String, String> = emptyMap(),
        timeoutMs: Long? = null,
        useMref: Boolean = true
    ): HttpResponse = execute(timeoutMs) {
        val req = Request.Builder()
            .url(url)
            .post(body.toRequestBody(contentType.toMediaType()))
        addHeaders(req, url, useMref)
        // Caller headers are applied after addHeaders, and header() replaces an existing value, so
        // a caller can override any SDK header with the same name.
        for ((k, v) in headers) req.header(k, v)
        req.build()
    }

    fun get(url: String): HttpResponse = execute(null) {
        val req = Request.Builder().url(url).get()
        addHeaders(req, url, true)
        req.build()
    }

    fun getAsync(url: String) {
        val req = try {
            val b = Request.Builder().url(url).get()
            addHeaders(b, url, true)
            b.build()
        } catch (_: Throwable) { return }
        httpClient.newCall(req).enqueue(ResponseCallback())
    }

    internal fun addHeaders(req: Request.Builder, urlString: String, useMref: Boolean) {
        // A host outside the trusted set gets no SDK headers at all, including X-SC-MREF.
        if (!UrlHosts.isTrustedUrl(urlString)) return
        val headers = linkedMapOf<String, String>()
        headers["X-Pririto-App-Info"] = SdkHeaders.appVersion
        headers["X-Pririto-Device-Info"] = SdkHeaders.osVersion
        headers["X-Pririto-SDK-Info"] = SdkHeaders.sdkVersion
        headers["X-Pririto-App-Bundle"] = SdkHeaders.bundleId
        headers["X-Pririto-Client-Opt"] = if (SdkHeaders.clientOptProvider()) "true" else "false"
        // X-SC-MREF is sent only when useMref is true and mrefValue is non-empty.
        val mref = if (useMref) SdkHeaders.mrefValue else ""
        if (mref.isNotEmpty()) headers["X-SC-MREF"] = mref
        headers.forEach { (k, v) -> req.header(k, v) }
    }

    private fun execute(timeoutMs: Long?, build: () -> Request): HttpResponse {
        val request = try {
            build()
        } catch (e: Exception) {
            Log.d("AdNetSdk", "HTTP build failed: ${e.message}")
            return HttpResponse()
        }
        return try {
            // A timeoutMs that is null, zero or negative uses httpClient, which has no overall
            // call timeout.
            val client = if (timeoutMs != null && timeoutMs > 0L) {
                clientsByTimeout.getOrPut(timeoutMs) {
                    httpClient.newBuilder()
                        .callTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                        .build()
                }
            } else httpClient

            client.newCall(request).execute().use { resp ->
                Log.d("AdNetSdk", "HTTP ${request.method} ${request.url} -> ${resp.code}")
                // Names are lowercased, so callers look up "content-type". When a header repeats,
                // resp.header keeps only its last value.
                val headers = resp.headers.names().associate { name ->
                    name.lowercase() to (resp.header(name) ?: "")
                }
                // The body is read inside use, before the response is closed, because it cannot be
                // read afterwards.
                HttpResponse(resp.code, resp.body?.bytes(), headers)
            }
        } catch (e: Exception) {
            Log.d("AdNetSdk", "HTTP ${request.method} ${request.url} -> EXC ${e.message}")
            HttpResponse()
        }
    }
}

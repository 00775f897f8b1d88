/*
 * Carries the status code, body bytes and lowercased headers of one HTTP exchange. The no-argument
 * constructor builds code -1 with no body and no headers, which HttpSender returns when a request
 * cannot be built or sent.
 */
package sdk.net

class HttpResponse(
    val code: Int,
    val body: ByteArray?,
    val headers: Map<String, String>,
) {
    /** Sentinel failure response */
    constructor() : this(-1, null, emptyMap())

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HttpResponse) return false
        if (code != other.code) return false
        // For nullable arrays, contentEquals treats two nulls as equal and null against any array
        // as unequal.
        if (!body.contentEquals(other.body)) return false
        if (headers != other.headers) return false
        return true
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + (body?.contentHashCode() ?: 0)
        result = 31 * result + headers.hashCode()
        return result
    }

    override fun toString(): String =
        "Response(code=$code, body=${body?.contentToString()}, headers=$headers)"
}

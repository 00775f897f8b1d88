/*
 * Decides whether a URL's host is the ad network domain, one of its subdomains, or the configured
 * trustedHost. HttpSender uses isTrustedUrl to decide whether to attach SDK headers. Hosts are
 * lowercased before comparison. isSecureTrustedUrl also requires https and ignores trustedHost.
 */
package sdk.net

import java.net.URI

object UrlHosts {

    @Volatile var trustedHost: String = ""

    fun extractHost(urlString: String?): String? {
        // A null, unparsable or relative URL gives no host, and so returns null.
        val host = runCatching { URI(urlString).host?.lowercase() }.getOrNull()
        return host?.takeIf { it.isNotEmpty() }
    }

    fun isTrustedUrl(url: String): Boolean {
        val host = extractHost(url) ?: return false
        if (trustedHost.isNotEmpty() && host == trustedHost) return true
        if (host == "adnet.example") return true
        // The leading dot means "a.adnet.example" matches but "eviladnet.example" does not.
        return host.endsWith(".adnet.example")
    }

    fun isSecureTrustedUrl(url: String): Boolean {
        val uri = runCatching { URI(url) }.getOrNull() ?: return false
        if (!"https".equals(uri.scheme, ignoreCase = true)) return false
        val host = uri.host?.lowercase()?.takeIf { it.isNotEmpty() } ?: return false
        return host == "adnet.example" || host.endsWith(".adnet.example")
    }
}

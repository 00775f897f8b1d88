/*
 * Checks UrlHosts host rules: extraction lowercases the host and drops the port, and trust covers
 * the domain, its dot-separated subdomains and any host assigned to trustedHost.
 */
package sdk.net

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class UrlHostsTest {
    /**
     * trustedHost is shared static state, so resetting it after each test keeps the loopback host
     * set below out of other tests.
     */
    @After fun reset() { UrlHosts.trustedHost = "" }

    @Test
    fun hostRules() {
        assertEquals("ads.adnet.example", UrlHosts.extractHost("https://Ads.AdNet.Example:8443/x"))
        assertNull(UrlHosts.extractHost("not a url"))
        assertNull(UrlHosts.extractHost(null))

        assertTrue(UrlHosts.isTrustedUrl("http://adnet.example/x"))
        assertTrue(UrlHosts.isTrustedUrl("http://a.b.adnet.example/x"))
        // A name that merely ends in the domain text, with no dot before it, is rejected.
        assertFalse(UrlHosts.isTrustedUrl("http://evil-adnet.example/x"))
        assertFalse(UrlHosts.isTrustedUrl("http://127.0.0.1:9000/x"))
        UrlHosts.trustedHost = "127.0.0.1"
        assertTrue(UrlHosts.isTrustedUrl("http://127.0.0.1:9000/x"))

        // The secure check needs https and ignores the configured host.
        assertTrue(UrlHosts.isSecureTrustedUrl("https://ilrd.adnet.example:444/v1"))
        assertFalse(UrlHosts.isSecureTrustedUrl("http://ilrd.adnet.example/v1"))
        assertFalse(UrlHosts.isSecureTrustedUrl("https://127.0.0.1/v1"))
        assertFalse(UrlHosts.isSecureTrustedUrl("https://adnet.example.evil.com/v1"))
    }
}

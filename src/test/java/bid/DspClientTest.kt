/*
 * Checks DspClient against a loopback MockWebServer whose response bodies are Cap'n Proto messages
 * built through SB and written with Serialize.write. The first test compares the decoded report
 * field by field, including its creative assets. It then reads back the recorded POST to check the
 * path, query, content type and the request message's token bytes and texts. The second test
 * covers the responses and failures that give null or throw IOException. The server starts in the
 * field initializer and is shut down after each test.
 */
package bid

import ad.render.AdType
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.channels.Channels
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.capnproto.MessageBuilder
import org.capnproto.Serialize
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.SB
import stubs.sf

@RunWith(RobolectricTestRunner::class)
class DspClientTest {
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    /**
     * The root URL's trailing slash is dropped, so the recorded path below starts with a single
     * slash, "/v1/tr/bid?...".
     */
    private val client = DspClient(server.url("/").toString().trimEnd('/'))
    private val request = BidRequest("req-1", "unit-7", "rewarded", "tok\u00e9n", "KR", "1.0.39")

    @After fun stop() = server.shutdown()

    /**
     * Builds one serialized message as the body: fill writes the root's fields, then
     * Serialize.write streams it through a channel over the byte stream, which use closes before
     * the bytes are taken.
     */
    private fun report(fill: SB.() -> Unit): MockResponse {
        val m = MessageBuilder()
        m.initRoot(sf(4, 11)).fill()
        val out = ByteArrayOutputStream().also { Channels.newChannel(it).use { c -> Serialize.write(c, m) } }
        return MockResponse().setBody(Buffer().write(out.toByteArray()))
    }

    @Test
    fun decodesReportAndSendsMessage() {
        server.enqueue(report {
            long(1, 300); long(2, 1500); long(3, 2000)
            text(0, "ad-1"); text(1, "cr-1"); texts(2, listOf("i1", "i2")); texts(3, listOf("c1"))
            text(5, "exact"); text(7, "dsp"); text(8, "KR"); text(9, "https://dest")
            // Three assets are written, but only two come back, in order. Short 0 selects the
            // type: 0 decodes as VAST and 2 as IMAGE.
            list(6, 2, 13, 3).let { ev ->
                // All-zero stored values read as the defaults: CTA on, 30 s playable timeout, no close delay.
                ev[0].apply { short(0, 0); text(0, "https://v/vast.xml") }
                ev[1].apply {
                    // Cap'n Proto stores numeric fields XORed with their defaults, so 10 xor 30
                    // reads back as 10 against the 30 s default, and 5 xor -1 as 5 against -1.
                    short(0, 2); bool(16, true); int(1, 10 xor 30); int(2, 5 xor -1)
                    text(1, "<img/>"); texts(2, listOf("ei")); texts(3, listOf("ec")); text(4, "https://d2")
                    (5..12).forEach { text(it, "s$it") }
                }
                ev[2].short(0, 7) // unknown kind: dropped
            }
        })
        val r = client.requestBidResponse(request)!!
        assertEquals("ad-1", r.adId)
        assertEquals(300, r.ttlSec)
        assertEquals(1500L, r.revenueMicroUsd)
        assertEquals(2000L, r.expectedRevenueMicroUsd)
        assertEquals("cr-1", r.creativeAssetId)
        assertEquals(listOf("i1", "i2"), r.impressionTrackingUrls)
        assertEquals(listOf("c1"), r.clickTrackingUrls)
        assertEquals(listOf("exact", "dsp", "KR", "https://dest"), listOf(r.revenuePrecision, r.dspName, r.countryCode, r.clickDestinationUrl))
        assertEquals(2, r.creativeAssets.size)
        val (vast, img) = r.creativeAssets
        assertEquals(AdType.VAST, vast.type)
        assertEquals("https://v/vast.xml", vast.url)
        assertEquals(Triple(true, 30, -1), Triple(vast.vastCtaEnabled, vast.playableTimeoutSec, vast.closeAfterSec))
        assertEquals(AdType.IMAGE, img.type)
        assertEquals(Triple(false, 10, 5), Triple(img.vastCtaEnabled, img.playableTimeoutSec, img.closeAfterSec))
        assertEquals("<img/>", img.adm)
        assertEquals(listOf("ei"), img.impressionTrackingUrls)
        assertEquals(listOf("ec"), img.clickTrackingUrls)
        assertEquals("https://d2", img.clickDestinationUrl)
        assertEquals(
            (5..12).map { "s$it" },
            with(img) { listOf(vastCtaText, vastCtaImageUrl, vastCtaTemplateHtml, endcardCtaText, endcardCtaImageUrl, endcardTemplateHtml, endcardTitle, endcardTitleImageUrl) },
        )

        val sent = server.takeRequest()
        assertEquals("POST", sent.method)
        // The query carries the request's country code and SDK version.
        assertEquals("/v1/tr/bid?country_code=KR&sdk_version=1.0.39", sent.path)
        assertTrue(sent.getHeader("Content-Type")!!.startsWith("application/x-capnp"))
        // The body parses back as a message whose data field 0 holds the token's UTF-8 bytes, so
        // the non-ASCII é must arrive byte for byte.
        val msg = Serialize.read(ByteBuffer.wrap(sent.body.readByteArray())).getRoot(sf(1, 4))
        assertArrayEquals("tok\u00e9n".toByteArray(), msg.data(0))
        assertEquals(listOf("req-1", "unit-7", "rewarded"), (1..3).map { msg.text(it) })
    }

    @Test
    fun noBidAndFailures() {
        // A 204 and a report with bool 0 set both give null, even though the report carries an ad
        // id. A 500 and a refused connection after shutdown both throw IOException.
        server.enqueue(MockResponse().setResponseCode(204))
        assertNull(client.requestBidResponse(request))
        server.enqueue(report { bool(0, true); text(0, "ad-1") })
        assertNull(client.requestBidResponse(request))
        server.enqueue(MockResponse().setResponseCode(500))
        try { client.requestBidResponse(request); fail() } catch (_: IOException) {}
        server.shutdown()
        try { client.requestBidResponse(request); fail() } catch (_: IOException) {}
    }
}

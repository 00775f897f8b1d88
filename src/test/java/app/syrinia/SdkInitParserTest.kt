/*
 * Checks that SdkInitParser reads the fields the SDK needs from a Cap'n Proto profile message, and
 * returns null for bytes that aren't one. profile builds a root sized like ProfileList, fills it
 * through the test's builder and serializes it. items writes the batch-stream list from (name, max
 * batch, interval seconds) triples.
 */
package app.syrinia

import app.protocol.ProfileList
import java.io.ByteArrayOutputStream
import java.nio.channels.Channels
import org.capnproto.MessageBuilder
import org.capnproto.Serialize
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import stubs.SB
import stubs.sf

class SdkInitParserTest {
    private fun profile(fill: SB.() -> Unit): ByteArray {
        val m = MessageBuilder()
        val s = ProfileList.structSize
        // Taking the size from ProfileList.structSize lets the parser read the root as a
        // ProfileList.
        m.initRoot(sf(s.data.toInt(), s.pointers.toInt())).fill()
        return ByteArrayOutputStream().also { Channels.newChannel(it).use { c -> Serialize.write(c, m) } }.toByteArray()
    }

    private fun SB.items(vararg it: Triple<String, Int, Int>) = list(9, 1, 1, it.size).let { l ->
        it.forEachIndexed { i, (name, max, interval) -> l[i].apply { text(0, name); int(1, max); int(0, interval) } }
    }

    @Test
    fun decodesTheFieldsTheSdkUses() {
        val r = SdkInitParser.parse(profile {
            list(2, 1, 1, 2).let { t ->
                t[0].apply { bool(0, true); text(0, "sigA") }
                t[1].apply { text(0, "sigB") }
            }
            // Session settings give a max of 10 and an interval of 20; the expected IlrdConfig(10,
            // 15) keeps the 10, because the first ilrd item's max is 0, and takes 15 from that
            // item.
            struct(4, 1, 1).apply { text(0, "https://cb.adnet.example"); int(0, 10); int(1, 20) }
            struct(6, 0, 2).apply { struct(0, 0, 1).text(0, "ECIES-KEY"); struct(1, 0, 1).text(0, "RSA") }
            struct(7, 0, 1).text(0, "http://track.example")
            struct(8, 1, 2).apply { text(0, "<endcard/>"); text(1, "<vastcta/>"); int(0, 3) }
            // The first "ilrd" item overrides; its non-positive max keeps the session's value.
            items(Triple("other", 7, 8), Triple("ilrd", 0, 15), Triple("ilrd", 99, 99))
        })!!
        assertEquals("ECIES-KEY", r.eciesPublicKey)
        assertEquals("http://track.example", r.trackingBaseUrl)
        assertEquals("https://cb.adnet.example", r.callbackBaseUrl)
        assertEquals("<endcard/>", r.ctaHtmlEndCardTemplate)
        assertEquals("<vastcta/>", r.ctaHtmlVastTemplate)
        assertEquals(3, r.ctaShowDelaySeconds)
        // Only the signal whose flag is true is listed as enabled.
        assertArrayEquals(arrayOf("sigA"), r.enabledSignals)
        // The stream arrays keep every item in order, the second "ilrd" included, even though it
        // does not override.
        assertArrayEquals(arrayOf("other", "ilrd", "ilrd"), r.batchStreams)
        assertArrayEquals(intArrayOf(7, 0, 99), r.batchMaxBatch)
        assertArrayEquals(intArrayOf(8, 15, 99), r.batchIntervalSec)
        assertEquals(IlrdConfig(10, 15), r.ilrdConfig)
    }

    @Test
    fun defaultsAndUnreadableBodies() {
        // No session settings: the 50 / 30 fallbacks, which an "ilrd" item can still override in part.
        assertEquals(IlrdConfig.DEFAULT, SdkInitParser.parse(profile {})!!.ilrdConfig)
        val r = SdkInitParser.parse(profile { items(Triple("ilrd", 5, -1)) })!!
        // Max 5 comes from the item, and its -1 interval keeps the fallback of 30.
        assertEquals(IlrdConfig(5, 30), r.ilrdConfig)
        assertEquals("", r.eciesPublicKey)
        assertEquals("", r.callbackBaseUrl)

        // An empty body and an HTML error page both give null rather than an exception.
        assertNull(SdkInitParser.parse(ByteArray(0)))
        assertNull(SdkInitParser.parse("<html>502 Bad Gateway</html>".toByteArray()))
    }
}

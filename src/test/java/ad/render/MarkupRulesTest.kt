/*
 * Checks the text rules of the markup layer: VastParser picks URLs out of a VAST document,
 * AdMarkupParser sorts raw markup into VAST, MRAID, native or NoAd, MacroUtils fills and encodes
 * error-URL macros, and MraidScriptInjector places its shim script. Every test runs on fixed
 * strings and needs no network.
 */
package ad.render

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric: the XML parser and org.json come from Android's classes.
@RunWith(RobolectricTestRunner::class)
class MarkupRulesTest {
    /**
     * The sample mixes padded URLs, a blank Impression, a pause event, a Tracking without an event
     * and two media files, so the filtering rules are exercised.
     */
    private val vast = """<?xml version="1.0"?><VAST version="3.0"><Ad><InLine>
        <Error>https://t.example/err?c=[ERRORCODE]</Error>
        <Impression> https://t.example/imp1 </Impression><Impression>  </Impression>
        <Creatives><Creative><Linear>
          <TrackingEvents>
            <Tracking event="start">https://t.example/start</Tracking>
            <Tracking event="midpoint">https://t.example/mid</Tracking>
            <Tracking event="pause">https://t.example/pause</Tracking>
            <Tracking>https://t.example/noevent</Tracking>
          </TrackingEvents>
          <VideoClicks><ClickThrough>https://dest.example/</ClickThrough>
            <ClickTracking>https://t.example/click</ClickTracking></VideoClicks>
          <MediaFiles><MediaFile> https://cdn.example/a.mp4 </MediaFile><MediaFile>https://cdn.example/b.mp4</MediaFile></MediaFiles>
        </Linear></Creative></Creatives></InLine></Ad></VAST>"""

    @Test
    fun vastParsingKeepsFirstMediaFileKnownEventsAndNonBlankUrls() {
        val parsed = VastParser.parse(vast)!!
        // The first MediaFile wins, with its padding trimmed.
        assertEquals("https://cdn.example/a.mp4", parsed.videoUrl)
        // The blank Impression is dropped.
        assertEquals(listOf("https://t.example/imp1"), parsed.impressionUrls)
        assertEquals("https://dest.example/", parsed.clickUrl)
        assertEquals(listOf("https://t.example/click"), parsed.clickTrackingUrls)
        // Only start and midpoint survive; the pause event and the event-less Tracking are left
        // out.
        assertEquals(mapOf("start" to listOf("https://t.example/start"), "midpoint" to listOf("https://t.example/mid")),
            parsed.trackingUrls)
        // A VAST with no InLine ad gives null, and so does XML that isn't well formed.
        assertNull(VastParser.parse("<VAST><Ad/></VAST>"))
        assertNull(VastParser.parse("<VAST><unclosed>"))
    }

    @Test
    fun markupIsSniffedIntoTheRightCreative() {
        val v = AdMarkupParser.parseAdMarkup(vast) as VastCreative
        assertEquals("https://cdn.example/a.mp4", v.videoUrl)
        assertTrue(AdMarkupParser.parseAdMarkup("<html><body>x</body></html>") is MraidCreative)
        // Any markup naming mraid is MRAID, JSON included; VAST without a media file falls through too.
        assertTrue(AdMarkupParser.parseAdMarkup("{\"title\":\"mraid\"}") is MraidCreative)
        assertTrue(AdMarkupParser.parseAdMarkup("<VAST><script src='mraid.js'/></VAST>") is MraidCreative)
        // Fields missing from the JSON, like body, come back as "".
        val n = AdMarkupParser.parseAdMarkup("""{"title":"T","click_url":"https://c","imp_urls":["https://i"]}""") as NativeCreative
        assertEquals("T", n.title)
        assertEquals("https://c", n.clickUrl)
        assertEquals(listOf("https://i"), n.impUrls)
        assertEquals("", n.body)
        // Broken JSON and plain text both give the shared NoAd object.
        assertSame(NoAd, AdMarkupParser.parseAdMarkup("{broken"))
        assertSame(NoAd, AdMarkupParser.parseAdMarkup("plain text"))
    }

    @Test
    fun errorUrlMacrosAreFilledAndEncoded() {
        // 3_723_004 ms is 1 h 2 min 3 s 4 ms, so ADPLAYHEAD becomes 01:02:03.004 with the colons
        // encoded as %3A.
        val out = MacroUtils.fillTemplate(
            "e=[ERRORCODE]&a=[ASSETURI]&p=[ADPLAYHEAD]&c=[CACHEBUSTING]", 405, "https://x/a b.mp4", 3_723_004)
        // The space is encoded as %20, not +, and CACHEBUSTING becomes eight digits.
        assertTrue(out, out.matches(Regex("e=405&a=https%3A%2F%2Fx%2Fa%20b.mp4&p=01%3A02%3A03.004&c=\\d{8}")))
        // A null asset URI and a negative playhead both become empty strings.
        assertEquals("a=&p=", MacroUtils.fillTemplate("a=[ASSETURI]&p=[ADPLAYHEAD]", 0, null, -1))
        // Unreserved characters -._~ stay as they are, and é is percent-encoded as its two UTF-8
        // bytes.
        assertEquals("%C3%A9-._~", MacroUtils.encodeUrl("é-._~"))
    }

    @Test
    fun mraidShimGoesRightAfterTheHeadTagOrInFront() {
        // The head tag is uppercase and has an attribute, so the match ignores case and the shim
        // goes right after its closing '>'.
        val html = "<html><HEAD lang=ko><title>t</title></HEAD><body></body></html>"
        val out = MraidScriptInjector.injectMraidShim(html)
        assertTrue(out.startsWith("<html><HEAD lang=ko><script>window.mraid="))
        assertTrue(out.endsWith(";if(window.mraid)window.mraid.setViewable(true);</script><title>t</title></HEAD><body></body></html>"))
        // Markup with no head tag gets the shim in front.
        val bare = MraidScriptInjector.injectMraidShim("<div>ad</div>")
        assertTrue(bare.startsWith("<script>window.mraid="))
        assertTrue(bare.endsWith("setViewable(true);</script><div>ad</div>"))
    }
}

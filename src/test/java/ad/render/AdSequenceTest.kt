/*
 * Plays a rewarded ad through the SDK's show path under Robolectric and checks the creative
 * sequence, close-button timing, tracking beacons and listener callbacks. setUp puts in an
 * AdTracker whose sender only records each URL with its reliable flag, and tearDown puts the saved
 * tracker back. show builds the ad from a bid response, calls show on a plain host activity, then
 * starts SCAdActivity from the intent that call started. Each test then moves the main looper,
 * window focus and media events by hand and compares events() and calls with the expected order.
 */
package ad.render

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import app.session.SessionTracker
import app.syrinia.IlrdConfig
import app.syrinia.SdkInitResponse
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import io.pririto.dsp.SCError
import io.pririto.dsp.ad.SCAdActivity
import io.pririto.dsp.ad.SCRewardedAd
import io.pririto.dsp.ad.SCRewardedAdListener
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdSequenceTest {
    /**
     * Every URL handed to the sender, with its reliable flag; events() turns the reliable ones
     * into event names, while the others are the impression URLs checked at the end of the first
     * test.
     */
    private val sent = mutableListOf<Pair<String, Boolean>>()
    private val calls = mutableListOf<String>()
    /**
     * Read when the test instance is built, before setUp replaces the tracker, so tearDown can
     * restore it.
     */
    private val savedTracker = AdTracker.instance
    // Never answers, so the VAST renderer stays loading until the test plays its media events.
    private val stalled = MockWebServer()

    @Before fun setUp() {
        AdState.activityRef = null
        AdTracker.instance = AdTracker(object : TrackingSender {
            override fun send(url: String, reliable: Boolean) { sent += url to reliable }
            override fun accepts(url: String) = false
        }).apply { baseUrl = "http://t.test" }
    }

    @After fun tearDown() {
        AdTracker.instance = savedTracker
        stalled.shutdown()
    }

    /**
     * Only type, url, adm, closeAfterSec and one impression URL vary per test; an empty imp gives
     * an empty impression list, and close -1 is the default.
     */
    private fun asset(type: AdType, url: String = "", adm: String? = null, close: Int = -1, imp: String = "") =
        CreativeAsset(type, url, adm, listOfNotNull(imp.ifEmpty { null }), emptyList(), null, 0, close, false,
            "", "", "", "", "", "<b>{{ENDCARD_TITLE}}</b>", "T", "")

    /** Shows a rewarded ad the way the SDK does and starts the activity it asked for. */
    private fun show(vararg assets: CreativeAsset): Pair<org.robolectric.android.controller.ActivityController<SCAdActivity>, SCAdActivity> {
        val resp = BidResponse("a1", 60, listOf("https://imp/r"), emptyList(), 5, creativeAssets = ArrayList(assets.toList()))
        val cfg = SdkInitResponse(IlrdConfig.DEFAULT, "", "", "", "", "", "", 0, emptyArray(), emptyArray(), IntArray(0), IntArray(0))
        val ad = SCRewardedAd(resp, SessionTracker(), cfg, "unit")
        ad.listener = object : SCRewardedAdListener {
            override fun rewardedAdDidShow(ad: SCRewardedAd) { calls += "show" }
            override fun rewardedAdDidHide(ad: SCRewardedAd, userEarnedReward: Boolean) { calls += "hide:$userEarnedReward" }
            override fun rewardedAdDidFailToShow(ad: SCRewardedAd, error: SCError) { calls += "fail" }
            override fun rewardedAdDidClick(ad: SCRewardedAd) { calls += "click" }
            override fun rewardedAdVideoDidStart(ad: SCRewardedAd) { calls += "start" }
            override fun rewardedAdVideoDidComplete(ad: SCRewardedAd) { calls += "complete" }
        }
        // show is expected to start an activity from this host; nextStartedActivity takes that
        // intent so SCAdActivity can be built from it.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ad.show(host, "p")
        val intent = shadowOf(host).nextStartedActivity
        val ctrl = Robolectric.buildActivity(SCAdActivity::class.java, intent).setup()
        return ctrl to ctrl.get()
    }

    private fun events() = sent.filter { it.second }.map { it.first.substringAfter("/tracking/").substringBefore("?") }

    @Test
    fun rewardedVastPlaysToTheEndCardWithOneImpressionRewardAndClose() {
        stalled.start()
        val (ctrl, a) = show(
            asset(AdType.VAST, url = stalled.url("/vast").toString(), close = 5, imp = "https://imp/v"),
            asset(AdType.BANNER), asset(AdType.IMAGE, imp = "https://imp/e"), asset(AdType.VAST))
        // Of the four assets given, only a VAST and the IMAGE remain, in that order; the BANNER is
        // not part of the sequence.
        val seq = a.sequence!!
        assertEquals(listOf(AdType.VAST, AdType.IMAGE), seq.creativeSet.assets.map { it.type })
        val vast = a.player as AdRenderer
        // closeAfterSec 5: the skip timer armed on resume shows the close button after 5 s.
        val looper = shadowOf(Looper.getMainLooper())
        // After 4.8 s the button is still hidden; the next 200 ms reach the 5 s mark and it
        // appears.
        looper.idleFor(Duration.ofMillis(4_800))
        assertEquals(View.GONE, a.closeButton!!.visibility)
        looper.idleFor(Duration.ofMillis(200))
        assertEquals(View.VISIBLE, a.closeButton!!.visibility)

        // Media ready while resumed but without window focus: the impression waits for focus, then fires once.
        vast.prepared = true; vast.visible = true; vast.onMediaReady()
        assertEquals(emptyList<String>(), events())
        // Focus is gained, lost and gained again; the impression still fires just once, and the
        // listener gets a single "show".
        ctrl.windowFocusChanged(true)
        ctrl.windowFocusChanged(false)
        ctrl.windowFocusChanged(true)
        assertEquals(listOf("impression"), events())
        assertEquals(listOf("show"), calls)

        // The video ends: complete beacon, reward reached, the sequence moves on to the end card.
        val exo = ExoPlayer.Builder(a).build()
        // A real ExoPlayer is built only to feed the listener STATE_ENDED, and is released right
        // after.
        VastPlayerListener(vast, exo).onPlaybackStateChanged(Player.STATE_ENDED)
        exo.release()
        assertEquals(1, seq.currentIndex)
        assertTrue(a.player is EndcardController)
        // The end card starts with the close button hidden, so the back press below is ignored and
        // the index stays at 1.
        assertEquals(View.GONE, a.closeButton!!.visibility)
        a.onBackPressed()
        assertEquals(1, seq.currentIndex)

        // The end card's first page load shows the close button (closeAfterSec -1) and sends its impression URLs.
        val wv = ((a.player as EndcardController).view as ViewGroup).getChildAt(0) as WebView
        shadowOf(wv).webViewClient.onPageFinished(wv, null)
        assertEquals(View.VISIBLE, a.closeButton!!.visibility)
        // With the close button visible, back now finishes the activity.
        a.onBackPressed()
        assertTrue(a.isFinishing)
        assertEquals(listOf("impression", "vast", "close"), events())
        // The second reliable beacon is the "vast" one, sent at full quartile when the video
        // ended.
        assertTrue(sent.filter { it.second }[1].first.contains("?ad_id=a1&quartile=100&ts="))
        // Impression URLs go out in the order VAST creative, bid response, end card.
        assertEquals(listOf("https://imp/v", "https://imp/r", "https://imp/e"), sent.filter { !it.second }.map { it.first })
        assertEquals(listOf("show", "complete", "hide:true"), calls)
    }

    @Test
    fun failedVastMovesOnWithoutRewardAndClosesFromTheButton() {
        // "<VAST></VAST>" has no media, so the VAST cannot be played and the sequence starts at
        // the image end card.
        val (_, a) = show(asset(AdType.VAST, adm = "<VAST></VAST>"), asset(AdType.IMAGE, close = 0))
        // The unparsable VAST is reported (code 100) and skipped; closeAfterSec 0 shows the close button at once.
        assertTrue(a.player is EndcardController)
        assertEquals(View.VISIBLE, a.closeButton!!.visibility)
        a.closeButton!!.performClick()
        assertTrue(a.isFinishing)
        assertEquals(listOf("video_load_error", "close"), events())
        // code=100 is the error code given for the unparsable VAST.
        assertTrue(sent[0].first.startsWith("http://t.test/v1/tr/tracking/video_load_error?ad_id=a1&code=100&"))
        // No show, start or complete arrives, and the hide reports no reward.
        assertEquals(listOf("hide:false"), calls)
    }
}

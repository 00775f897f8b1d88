/*
 * Plays the Unity side of the SDK against a local AdServer. Each test calls SCUnityAdBridge or
 * SCDspSDK, pumps Robolectric's main looper while polling, and asserts on the JSON events the
 * bridge callback collects and on the server's log lines. Ad activities the SDK asks for are built
 * from the started intent, then played by simulating page loads, JavaScript bridge calls, a tap
 * and the ✕ button. Initialization happens only in the first test's setUp, so the server, events
 * and network callbacks live in the companion. Every test uses its own instance ids so the shared
 * events don't mix.
 */
package io.pririto.dsp.unity

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.TextView
import androidx.startup.InitializationProvider
import app.ads.AdIdResolver
import app.ads.DefaultAdIdResolver
import app.identity.AdIdStatus
import app.identity.GaidResult
import com.unity3d.player.UnityPlayer
import io.pririto.dsp.SCAdResult
import io.pririto.dsp.SCDspSDK
import io.pririto.dsp.ad.SCAdActivity
import io.pririto.dsp.ad.SCBannerAdView
import io.pririto.dsp.ad.SCNativeAd
import io.pririto.dsp.ad.SCNativeAdView
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import stubs.AdServer

/**
 * End to end: Unity's part through SCUnityAdBridge (or SCDspSDK's public API), the ad server as the
 * stand-in, Android's part through Robolectric. SCDspSDK.instance initializes once per JVM sandbox, so one server and
 * one initialization serve the class (own sandbox through instrumentedPackages); each test uses its own ids.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], instrumentedPackages = ["stubs"])
class BridgeEndToEndTest {
    companion object {
        /**
         * Created and started on first access, in the first setUp, and kept for every later test
         * in the sandbox.
         */
        val server by lazy { AdServer().start() }
        /**
         * The bridge callback fills this, possibly from a thread other than the test thread, while
         * the helpers filter it. Copy-on-write lets them iterate without a
         * ConcurrentModificationException.
         */
        val events = CopyOnWriteArrayList<JSONObject>()
        /** The first test's activity: the process lifecycle and the upload queue were started on its application. */
        var host: ActivityController<Activity>? = null
        /** What the upload queue registered for network changes (Robolectric forgets it after the first test). */
        val netCallbacks = ArrayList<ConnectivityManager.NetworkCallback>()
    }

    private lateinit var game: Activity
    /**
     * Holds the WebViews already given their page-load callbacks, so finishPages fires them once
     * per WebView however often it polls.
     */
    private val pages = HashSet<WebView>()

    @Before fun setUp() {
        // Runs the androidx startup initializers, as app start would, before the activity is built
        // and the SDK is called.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val c = Robolectric.buildActivity(Activity::class.java).setup()
        game = c.get()
        // Each test points UnityPlayer.currentActivity at its fresh activity.
        UnityPlayer.currentActivity = game
        // Registered again in every test. events is never cleared, which is why the helpers filter
        // by instance id.
        SCUnityAdBridge.setCallback { events += JSONObject(it) }
        if (host == null) {
            host = c
            SCUnityAdBridge.initialize("t5-key", server.url)
            // Initialization events carry no instanceId, and org.json's optString returns an empty
            // string for a missing key, so they match the id "".
            until { got("", "OnSdkInitialized") != null }
            netCallbacks += shadowOf(game.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        }
    }

    // ── helpers ──
    private fun idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) }
    /**
     * Polls done until it holds. Each round advances 50 ms of main-looper time and sleeps 10 ms of
     * real time so IO threads progress. Past ms real milliseconds it fails and shows the last
     * eight server log lines.
     */
    private fun until(ms: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done()) { check(System.currentTimeMillis() < end) { "timed out; server: ${server.log.takeLast(8)}" }; idle() }
    }
    private fun names(id: String) = events.filter { it.optString("instanceId") == id }.map { it.getString("event") }
    private fun got(id: String, e: String) = events.firstOrNull { it.optString("instanceId") == id && it.getString("event") == e }
    private fun await(id: String, e: String): JSONObject { until { got(id, e) != null }; return got(id, e)!! }
    /**
     * Returns the server log lines that contain every given part, in any order.
     */
    private fun seen(vararg parts: String) = server.log.filter { l -> parts.all { it in l } }
    /**
     * The block runs on the IO dispatcher while until keeps pumping the main looper, so a block
     * that waits on main-thread work can finish. runBlocking only collects the result once it is
     * complete.
     */
    private fun <T> io(block: suspend () -> T): T {
        val d = CoroutineScope(Dispatchers.IO).async { block() }
        until { d.isCompleted }
        return runBlocking { d.await() }
    }
    /**
     * Lists visible views only, depth first. A hidden view hides its whole subtree, so play and
     * finishPages see only what is on screen.
     */
    private fun views(v: View): List<View> = if (v.visibility != View.VISIBLE) emptyList()
        else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** A page's script calling a JavaScript interface the SDK registered on [wv]. */
    private fun js(wv: WebView, name: String, method: String, vararg args: String): Boolean {
        val o = shadowOf(wv).getJavascriptInterface(name) ?: return false
        // Matches name, argument count and the @JavascriptInterface annotation, as a page call
        // would. It returns false while the interface or method is absent, which lets callers
        // retry.
        val m = o.javaClass.methods.firstOrNull { it.name == method && it.parameterCount == args.size && it.isAnnotationPresent(JavascriptInterface::class.java) }
            ?: return false
        m.invoke(o, *args); return true
    }

    /** The WebView finishing its page loads: the client's callbacks, then the page's own onload script. */
    private fun finishPages(root: View) = views(root).filterIsInstance<WebView>().filter { pages.add(it) }.forEach {
        shadowOf(it).webViewClient.run { onPageStarted(it, "about:blank", null); onPageFinished(it, "about:blank") }
        // Only pages whose loaded HTML calls mraidBridge.ready() get that call, after the client's
        // callbacks.
        if ("mraidBridge.ready()" in (shadowOf(it).lastLoadDataWithBaseURL?.data ?: "")) js(it, "mraidBridge", "ready")
    }

    /** Android starts the activity the SDK asked for; the player watches, taps the end card once and the ✕ when idle. */
    private fun play(id: String, closed: String): ActivityController<SCAdActivity> {
        var intent: android.content.Intent? = null
        // nextStartedActivity pops the intent, so it is kept here once it appears.
        until { shadowOf(game).nextStartedActivity?.also { intent = it } != null }
        val c = Robolectric.buildActivity(SCAdActivity::class.java, intent).setup().windowFocusChanged(true)
        val root = c.get().window.decorView
        var clicked = false; var screen = ""; var since = System.currentTimeMillis()
        until(40_000) {
            finishPages(root)
            // The end card is tapped once, after any Shown event. js returns false until a WebView
            // has scBridge, so the tap is retried each round.
            if (!clicked && names(id).any { it.endsWith("Shown") }) clicked = views(root).filterIsInstance<WebView>().any { js(it, "scBridge", "event", "click", "{}") }
            val now = views(root).joinToString { it.javaClass.simpleName }
            if (now != screen) { screen = now; since = System.currentTimeMillis() }
            // If the visible view classes haven't changed for 2 s the ad counts as idle and the ✕
            // is tapped. Resetting since makes the next tap wait another 2 s.
            if (System.currentTimeMillis() - since > 2000) {
                views(root).firstOrNull { it is TextView && it.text == "\u2715" }?.performClick(); since = System.currentTimeMillis()
            }
            got(id, closed) != null
        }
        return c
    }

    /** The device's network comes back (now and then, until [done]): onAvailable to the callbacks the SDK registered. */
    private fun networkBackUntil(done: () -> Boolean) {
        var i = 0
        // onAvailable goes out on the first round and every tenth after it, about every 500 ms of
        // looper time, until done holds.
        until { if (i++ % 10 == 0) netCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(7)) }; done() }
    }

    // ── end to end ──

    @Test fun initializeNeedsUnityActivityThenReachesServer() {
        // Without an activity the failure is reported before initialize returns, so the last event
        // can be read directly.
        UnityPlayer.currentActivity = null
        SCUnityAdBridge.initialize("t5-key", server.url)
        val e = events.last()
        assertEquals("OnSdkInitializeFailed", e.getString("event"))
        assertEquals(1001, e.getInt("errorCode")); assertEquals("no_activity", e.getString("error"))
        UnityPlayer.currentActivity = game
        // These counts, taken before the repeated call, show that it adds an event but no init
        // request.
        val before = events.count { it.getString("event") == "OnSdkInitialized" }
        val inits = seen("init ?sdk_key=t5-key&package_name=", "platform=android").size
        SCUnityAdBridge.initialize("t5-key", server.url)   // already initialized: reported again, not fetched again
        until { events.count { it.getString("event") == "OnSdkInitialized" } == before + 1 }
        // One init at the first initialize; the ad id refresh test may have added its own.
        assertTrue(inits >= 1); assertEquals(inits, seen("init ?sdk_key=t5-key&package_name=", "platform=android").size)
        // Tracking set up from the init config and the lifecycle observer registered: the foreground ping arrives.
        until { seen("tracking foreground").isNotEmpty() }
    }

    @Test fun privacyReachesDeviceInfoInBidToken() {
        // These are set before the app cycles to the background, so the token fetched on return
        // carries them.
        SCUnityAdBridge.setHasUserConsent(true); SCUnityAdBridge.setIsAgeRestrictedUser(true); SCUnityAdBridge.setIsDoNotSell(true)
        SCUnityAdBridge.setTCFConsentString("tcf-t2"); SCUnityAdBridge.setUSPrivacyString("1YYN")
        try {
            // The app goes to the background and back: onStart drops the cached token and fetches a new one.
            val n = server.deviceInfos.size
            // host is the first test's activity, where the process lifecycle was started. A second
            // of looper time lets the background transition complete before the app returns.
            host!!.pause().stop()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            host!!.start().resume()
            until { server.deviceInfos.size > n }
            val d = server.deviceInfos.last()
            assertEquals(listOf(true, true, true, "tcf-t2", "1YYN"), listOf(d["hasUserConsent"], d["ageRestricted"], d["doNotSell"], d["tcf"], d["usPrivacy"]))
        } finally {
            // Consent and do-not-sell stay true for later tests; only these three are reset.
            SCUnityAdBridge.setIsAgeRestrictedUser(false); SCUnityAdBridge.setTCFConsentString(""); SCUnityAdBridge.setUSPrivacyString("")
        }
    }

    @Test fun interstitialLoadShowClickClose() {
        SCUnityAdBridge.showInterstitial("t3", "lvl")
        // Showing before any load fails at once with 3000 not_loaded.
        assertEquals(listOf(3000, "not_loaded"), got("t3", "OnInterstitialShowFailed")!!.let { listOf(it.getInt("errorCode"), it.getString("error")) })
        SCUnityAdBridge.loadInterstitial("t3", "inter-t3")
        val loaded = await("t3", "OnInterstitialLoaded")
        val ad = loaded.getString("adId")
        assertEquals(listOf(12000L, "cr-inter-t3", "standin-dsp", "exact"),
            listOf(loaded.getLong("revenueMicroUsd"), loaded.getString("creativeId"), loaded.getString("dspName"), loaded.getString("revenuePrecision")))
        // The bid request carried a bid token.
        assertTrue(seen("bid interstitial unit=inter-t3 token=tok-").isNotEmpty())
        SCUnityAdBridge.showInterstitial("t3", "lvl")
        play("t3", "OnInterstitialHidden").pause().stop().destroy()
        // The full event sequence, the early show failure included, in this exact order.
        assertEquals(listOf("OnInterstitialShowFailed", "OnInterstitialLoaded", "OnInterstitialShown", "OnInterstitialRevenuePaid",
            "OnInterstitialClicked", "OnInterstitialHidden"), names("t3"))
        // Tracking goes out asynchronously, so each kind is awaited rather than asserted at once.
        for (t in listOf("load", "impression", "click", "close")) until { seen("tracking $t ?ad_id=$ad").isNotEmpty() }
        until { seen("third-party impression ?ad=$ad").isNotEmpty() && seen("third-party click ?ad=$ad").isNotEmpty() }
        // Single-shot: after Hidden the slot is empty again. No bid gives 2000.
        SCUnityAdBridge.showInterstitial("t3", "lvl")
        assertEquals("OnInterstitialShowFailed", names("t3").last())
        // This unit is one the server answers with no bid, under a fresh instance id.
        SCUnityAdBridge.loadInterstitial("t3n", "inter-nobid-t3")
        assertEquals(2000, await("t3n", "OnInterstitialLoadFailed").getInt("errorCode"))
        assertEquals("no_bid", got("t3n", "OnInterstitialLoadFailed")!!.getString("error"))
    }

    @Test fun rewardedEarnedBeforeHidden() {
        SCUnityAdBridge.loadRewarded("t4", "rew-t4")
        val ad = await("t4", "OnRewardedLoaded").getString("adId")
        SCUnityAdBridge.showRewarded("t4", "life")
        play("t4", "OnRewardedHidden").pause().stop().destroy()
        val n = names("t4")
        // These may arrive in any order among themselves. Only Started before Completed and the
        // final pair are fixed.
        for (e in listOf("OnRewardedShown", "OnRewardedRevenuePaid", "OnRewardedVideoStarted", "OnRewardedVideoCompleted")) assertTrue(e, e in n)
        assertEquals(listOf("OnRewardedEarned", "OnRewardedHidden"), n.takeLast(2))
        assertTrue(n.indexOf("OnRewardedVideoStarted") < n.indexOf("OnRewardedVideoCompleted"))
        until { seen("tracking close ?ad_id=$ad").isNotEmpty() }
        // A playable gone from the cache is fetched at show time: an error page fails it instead of being shown.
        SCUnityAdBridge.loadRewarded("t4e", "rew-t4e")
        val lost = await("t4e", "OnRewardedLoaded").getString("adId")
        // Deleting the cached playable and failing the next fetch with 404 forces the show-time
        // fetch to get an error page.
        SCDspSDK.instance.creativeCache!!.getCachedFile("${server.url}/c/playable.html?ad=$lost")!!.delete()
        server.fail("/c/playable.html", 1, 404)
        // Each call pops one queued intent. Emptying the queue lets play pick up this ad's
        // activity.
        while (shadowOf(game).nextStartedActivity != null) Unit   // the landing page the first ad opened
        SCUnityAdBridge.showRewarded("t4e", "life")
        play("t4e", "OnRewardedHidden").pause().stop().destroy()
        // The ad still closes through play, and the playable error is tracked under its ad id.
        until { seen("tracking playable_load_error ?ad_id=$lost").isNotEmpty() }
    }

    @Test fun bannerLifecycle() {
        SCUnityAdBridge.createBanner("t5", "banner-t5", false, 1, "menu")
        await("t5", "OnBannerLoaded")
        val banner = views(game.window.decorView).filterIsInstance<SCBannerAdView>().single { it.adUnitId == "banner-t5" }
        val wv = views(banner).filterIsInstance<WebView>().single()
        // Revenue is not paid on load; it waits until the page finishes.
        assertTrue(got("t5", "OnBannerRevenuePaid") == null)
        finishPages(banner)
        val rev = await("t5", "OnBannerRevenuePaid")
        assertEquals(listOf(1500L, 1650L, "standin-dsp"), listOf(rev.getLong("revenueMicroUsd"), rev.getLong("expectedRevenueMicroUsd"), rev.getString("dspName")))
        // The ad id is cut from the server's log line for this unit's bid: the text after "-> " up
        // to the next space.
        val ad = seen("bid banner-t5 -> ").single().substringAfter("-> ").substringBefore(" ")
        until { seen("tracking impression ?ad_id=$ad").isNotEmpty() }
        // mraid.open counts only after a touch.
        val url = Regex("mraid\\.open\\('([^']+)'\\)").find(shadowOf(wv).lastLoadDataWithBaseURL!!.data)!!.groupValues[1]
        // The injected MRAID script reports the inline placement type.
        assertTrue("getPlacementType(){return'inline';}" in shadowOf(wv).lastLoadDataWithBaseURL!!.data)
        // Without a prior touch, open fires no click, even after five idle rounds.
        js(wv, "mraidBridge", "open", url); repeat(5) { idle() }
        assertTrue(got("t5", "OnBannerClicked") == null)
        val t = SystemClock.uptimeMillis()
        // A touch down on the WebView enables the next open, which clicks and starts an activity
        // for the URL.
        wv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        js(wv, "mraidBridge", "open", url)
        await("t5", "OnBannerClicked")
        assertEquals(url, shadowOf(game).nextStartedActivity.dataString)
        until { seen("tracking click ?ad_id=$ad").isNotEmpty() }
        SCUnityAdBridge.hideBanner("t5"); idle(); assertEquals(View.GONE, banner.visibility)
        SCUnityAdBridge.showBanner("t5"); idle(); assertEquals(View.VISIBLE, banner.visibility)
        // Refresh 30 s later: a new bid and a second Loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // The second Loaded comes from the refresh's new bid.
        until { names("t5").count { it == "OnBannerLoaded" } >= 2 }
        SCUnityAdBridge.destroyBanner("t5"); idle()
        // destroyBanner removes the view from its parent.
        assertTrue(banner.parent == null)
    }

    @Test fun watchdogReportsClearsSlotsFinishesActivity() {
        SCUnityAdBridge.loadRewarded("t6", "rew-t6")
        SCUnityAdBridge.loadInterstitial("t6", "inter-t6")
        await("t6", "OnRewardedLoaded"); await("t6", "OnInterstitialLoaded")
        SCUnityAdBridge.showRewarded("t6", "p")
        var intent: android.content.Intent? = null
        until { shadowOf(game).nextStartedActivity?.also { intent = it } != null }
        val c = Robolectric.buildActivity(SCAdActivity::class.java, intent).setup()
        // A 5000 ms show timeout reported from the game side: the activity finishes and both of
        // t6's slots are emptied.
        SCUnityAdBridge.onShowWatchdogTimeout("t6", "rew-t6", "rewarded", "show", 5000)
        until { c.get().isFinishing }
        c.pause().stop().destroy()
        SCUnityAdBridge.showRewarded("t6", "p"); SCUnityAdBridge.showInterstitial("t6", "p")
        // Both shows fail with 3000, the same code as showing before any load.
        assertEquals(listOf(3000, 3000), listOf("OnRewardedShowFailed", "OnInterstitialShowFailed").map { got("t6", it)!!.getInt("errorCode") })
        // The interstitial slot is checked first, so its ad id is the one reported.
        val inter = got("t6", "OnInterstitialLoaded")!!.getString("adId")
        // The tracking query carries the interstitial's ad id along with the watchdog arguments.
        until { seen("tracking watchdog_timeout ?ad_id=$inter&ad_unit_id=rew-t6&format=rewarded&phase=show&elapsed_ms=5000").isNotEmpty() }
    }

    @Test fun ilrdQueuedUploadedWithRetry() {
        // The first upload fails with 503, so the record must stay queued.
        server.fail("/v1/tr/ilrd", 1)
        SCUnityAdBridge.trackILRD(0.0125, "ilrd-t7", "INTER", "SC DSP", "US", "med-t7", "cr-t7", "dsp-t7", "lvl", "exact")
        until { seen("POST /v1/tr/ilrd -> 503").isNotEmpty() }
        assertTrue(server.ilrdEvents.none { it["adUnitId"] == "ilrd-t7" })
        networkBackUntil { server.ilrdEvents.any { it["adUnitId"] == "ilrd-t7" } }
        val e = server.ilrdEvents.single { it["adUnitId"] == "ilrd-t7" }
        // 0.0125 USD becomes 12,500 micro-USD, and the INTER format is spelled out as
        // INTERSTITIAL.
        assertEquals(listOf(12500L, "INTERSTITIAL", "US", "android", "cr-t7", "med-t7"),
            listOf(e["revenueMicroUsd"], e["adFormat"], e["country"], e["platform"], e["creativeId"], e["mediationAdUnit"]))
        assertTrue(seen("ilrd (tls)", "ilrd-t7").isNotEmpty())
        // Delivered records leave the queue: another flush sends nothing again.
        var n = 0
        // 41 more rounds send onAvailable five more times, and there is still one record, so it
        // left the queue once delivered.
        networkBackUntil { ++n > 40 }
        assertEquals(1, server.ilrdEvents.count { it["adUnitId"] == "ilrd-t7" })
    }

    @Test fun trackingDeliveredThroughQueueWithRetry() {
        server.fail("/v1/tr/tracking/watchdog_timeout", 1)
        SCUnityAdBridge.onShowWatchdogTimeout("t8", "unit-t8", "interstitial", "load", 1)
        val failed = { seen("/v1/tr/tracking/watchdog_timeout?", "ad_unit_id=unit-t8", "-> 503") }
        until { failed().isNotEmpty() }
        // The network coming back triggers the retry of the queued record.
        networkBackUntil { seen("tracking watchdog_timeout ?", "ad_unit_id=unit-t8").isNotEmpty() }
        // The same queued record is retried (same query, event id included), once.
        val q = failed().single().substringAfter("?").substringBefore(" -> ")
        assertEquals(listOf("tracking watchdog_timeout ?$q"), seen("tracking watchdog_timeout ?", "ad_unit_id=unit-t8"))
    }

    @Test fun nativeImpressionOnceOnAttach() {
        // requestNative is a suspend call, run through io so the main looper keeps turning.
        val r = io { SCDspSDK.instance.requestNative("native-t9", "feed") }
        val ad = (r as SCAdResult.Loaded<SCNativeAd>).ad
        assertEquals("Stand-in native-t9", ad.creative.title)
        val view = SCNativeAdView(game).apply { bind(ad) }
        val decor = game.window.decorView as ViewGroup
        repeat(5) { idle() }
        // Binding alone, while the view is detached, tracks no impression.
        assertTrue(seen("tracking impression ?ad_id=${ad.bidResponse.adId}").isEmpty())
        // Attaching, detaching and attaching again must still yield a single impression.
        decor.addView(view); decor.removeView(view); decor.addView(view)
        until { seen("third-party native-impression ?ad=${ad.bidResponse.adId}").isNotEmpty() && seen("tracking impression ?ad_id=${ad.bidResponse.adId}").isNotEmpty() }
        // Fifty more rounds give any extra impression time to appear before counting.
        repeat(50) { idle() }
        assertEquals(1, seen("tracking impression ?ad_id=${ad.bidResponse.adId}").size)
        assertEquals(1, seen("third-party native-impression ?ad=${ad.bidResponse.adId}").size)
    }

    @Test fun adIdRefreshStoresNewMrefDropsToken() {
        val sdk = SCDspSDK.instance
        val id = "gaid-" + UUID.randomUUID()
        // Play services' part: the ad id lookup now answers a new id.
        sdk.adIdResolver = object : AdIdResolver {
            override suspend fun resolve(context: Context) = GaidResult(id, false, true, AdIdStatus.OK)
        }
        try {
            // The mref before the change, kept to compare with the one the server sees later.
            val mrefBefore = io { sdk.currentIdentitySnapshot().mref }
            // Returns true when the id changed and the token was dropped; the second call sees no
            // change and returns false.
            assertTrue(io { sdk.refreshAdIdAuthorization() })
            assertFalse(io { sdk.refreshAdIdAuthorization() })   // unchanged: token kept
            // The server refuses the token once: the key is fetched again from init, which carries the new id too.
            server.fail("/v1/tr/bid-token", 1, 403)
            io { sdk.requestNative("native-t10") }
            // Exactly one init request carried the new id.
            assertEquals(1, seen("init ?", "&gaid=$id").size)
            val fetched = seen("bid-token {gaid=$id,").single()
            // The mref is cut from the server's log line for the token fetch and must differ from
            // the earlier one.
            val mref = fetched.substringAfter("mref header ").substringBefore(")")
            assertTrue(mref.isNotEmpty()); assertNotEquals(mrefBefore, mref)
            val token = fetched.substringAfter("-> ").substringBefore(" (")
            // The native bid used exactly the token fetched after the refused one.
            assertEquals(1, seen("bid native unit=native-t10 token=$token ").size)
        } finally { sdk.adIdResolver = DefaultAdIdResolver }
    }

    // ── the bridge's rules ──

    @Test fun pendingShowIsPresentedOrFailsWithTheLoadAndDestroyClearsTheSlot() {
        SCUnityAdBridge.loadInterstitial("r1", "inter-r1")
        // Two shows come before the load completes: the ad is presented once it loads, and the
        // second show adds no event.
        SCUnityAdBridge.showInterstitial("r1", "early")
        SCUnityAdBridge.showInterstitial("r1", "second")
        await("r1", "OnInterstitialLoaded")
        var intent: android.content.Intent? = null
        until { shadowOf(game).nextStartedActivity?.also { intent = it } != null }
        assertEquals(SCAdActivity::class.java.name, intent!!.component!!.className)
        // Only Loaded so far; Shown comes later, once the activity itself runs.
        assertEquals(listOf("OnInterstitialLoaded"), names("r1"))
        SCUnityAdBridge.loadRewarded("r2", "rew-nobid-r2")
        // A show pending on a load that gets no bid fails with the load's code, 2000, right after
        // the load failure.
        SCUnityAdBridge.showRewarded("r2", "early")
        await("r2", "OnRewardedShowFailed")
        assertEquals(listOf("OnRewardedLoadFailed", "OnRewardedShowFailed"), names("r2"))
        assertEquals(listOf(2000, 2000), events.filter { it.optString("instanceId") == "r2" }.map { it.getInt("errorCode") })
        SCUnityAdBridge.loadRewarded("r3", "rew-r3")
        await("r3", "OnRewardedLoaded")
        // Destroying clears the loaded slot, so the next show is not_loaded and no activity
        // starts.
        SCUnityAdBridge.destroyRewarded("r3")
        SCUnityAdBridge.showRewarded("r3", "p")
        assertEquals("not_loaded", got("r3", "OnRewardedShowFailed")!!.getString("error"))
        repeat(20) { idle() }
        assertTrue(shadowOf(game).nextStartedActivity == null)
    }

    @Test fun aReloadDuringShowStaysCachedWhenTheShownAdHides() {
        for (kind in listOf("Interstitial", "Rewarded")) {
            val id = "r7$kind"
            // Drains intents left by earlier steps so the final until sees this ad's activity.
            while (shadowOf(game).nextStartedActivity != null) Unit
            val inter = kind == "Interstitial"
            val load = if (inter) SCUnityAdBridge::loadInterstitial else SCUnityAdBridge::loadRewarded
            val show = if (inter) SCUnityAdBridge::showInterstitial else SCUnityAdBridge::showRewarded
            load(id, if (inter) "inter-$id" else "rew-$id")
            await(id, "On${kind}Loaded")
            show(id, "p")
            // A second load starts while the first ad is on screen.
            load(id, if (inter) "inter-$id" else "rew-$id")
            until { names(id).count { it == "On${kind}Loaded" } == 2 }
            play(id, "On${kind}Hidden").pause().stop().destroy()
            // After the shown ad hides, the reloaded ad is still cached and shows without a
            // failure.
            show(id, "again")
            assertFalse(names(id).contains("On${kind}ShowFailed"))
            until { shadowOf(game).nextStartedActivity?.component?.className == SCAdActivity::class.java.name }
        }
    }

    @Test fun sdkErrorsMapToBridgeCodes() {
        // One failed bid request maps to 2002 with a "network: " message for an interstitial.
        server.fail(AdServer.BID_PATH, 1)
        SCUnityAdBridge.loadInterstitial("e1", "inter-e1")
        val net = await("e1", "OnInterstitialLoadFailed")
        assertEquals(2002, net.getInt("errorCode")); assertTrue(net.getString("error").startsWith("network: "))
        // A failed playable fetch fails the rewarded load with 2004.
        server.fail("/c/playable.html", 1)
        SCUnityAdBridge.loadRewarded("e2", "rew-e2")
        val cr = await("e2", "OnRewardedLoadFailed")
        assertEquals(listOf(2004, "creative_load_failed"), listOf(cr.getInt("errorCode"), cr.getString("error")))
        server.fail(AdServer.BID_PATH, 1)
        SCUnityAdBridge.createBanner("e3", "banner-e3", true, 0, "")
        // For a banner, a failed bid reports 2001.
        assertEquals(2001, await("e3", "OnBannerLoadFailed").getInt("errorCode"))
        SCUnityAdBridge.destroyBanner("e3")
        // A second ad while one is on screen: ad_already_showing 3002.
        SCUnityAdBridge.loadInterstitial("e4", "inter-e4"); SCUnityAdBridge.loadInterstitial("e5", "inter-e5")
        await("e4", "OnInterstitialLoaded"); await("e5", "OnInterstitialLoaded")
        SCUnityAdBridge.showInterstitial("e4", "p")
        var intent: android.content.Intent? = null
        until { shadowOf(game).nextStartedActivity?.also { intent = it } != null }
        // The first ad's activity now exists, so a second show is refused.
        val c = Robolectric.buildActivity(SCAdActivity::class.java, intent).setup()
        SCUnityAdBridge.showInterstitial("e5", "p")
        val busy = await("e5", "OnInterstitialShowFailed")
        assertEquals(listOf(3002, "ad_already_showing"), listOf(busy.getInt("errorCode"), busy.getString("error")))
        c.get().finish(); c.pause().stop().destroy()
        // Past its ttl (3600 s) the ad has expired: ad_expired 3001.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3601))
        SCUnityAdBridge.showInterstitial("e5", "p")
        // This is e5's third event, after Loaded and the 3002 failure: this show's result.
        until { names("e5").size == 3 }
        assertEquals(3001, events.last { it.optString("instanceId") == "e5" }.getInt("errorCode"))
    }
}

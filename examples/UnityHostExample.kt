// Example: plays Unity's part against the ad-server stand-in (stubs/host/stubs/AdServer.kt), under Robolectric.
// It calls SCUnityAdBridge as a game would and prints each JSON event ("EVENT") and what the stand-in received
// ("SERVER"). Where Android itself must act (grant the permissions the manifest declares at install, start the
// process lifecycle and the activity the SDK asked for, give a SurfaceView its surface and decode video frames, finish
// a WebView page load, run a page script's call into the JS bridge the SDK registered, a touch, let time pass) it does
// so through Robolectric and its shadows.
// Run: mvn -q -Pexample test
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.unity3d.player.UnityPlayer
import io.pririto.dsp.SCAdResult
import io.pririto.dsp.SCDspSDK
import io.pririto.dsp.ad.SCNativeAdView
import io.pririto.dsp.unity.SCUnityAdBridge
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowSurfaceView
import stubs.AdServer

/**
 * Drives the SDK through a fixed sequence of steps from one JUnit test, with pump as the single
 * clock. Each round of pump advances the main looper, delivers page-load callbacks for WebViews
 * under the registered roots, and tears down ad activities that have finished. The await helpers
 * poll a condition between pumps, mostly a substring match against every event the callback has
 * stored, while playAd and tapBanner act as the player on top of them. Across steps, roots and
 * finishedPages only grow; events is cleared once, after the first initialize, and adActivities
 * loses only finished activities. The DisplaySurfaceView shadow, installed through the Config
 * annotation, gives each SurfaceView a holder backed by a real Surface for the pass-through
 * decoder.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [DisplaySurfaceView::class])
class UnityHostExample {
    /**
     * Appended by the bridge callback and scanned by await, which matches against everything seen
     * since the single clear, not only the current step; iteration works on a snapshot, so an
     * append during a scan does not throw.
     */
    private val events = CopyOnWriteArrayList<String>()
    /**
     * Started when the test instance is built, so it is up before the first step, and closed only
     * in the last step.
     */
    private val server = AdServer().start()
    /**
     * Maps each WebView to the page object it was last finished for; playAd also uses it to touch
     * only playables whose page has finished.
     */
    private val finishedPages = HashMap<WebView, Any>()
    /**
     * Decor views that pump scans for WebViews; the game's joins at the banner step and each ad
     * activity's at launch, and none is removed.
     */
    private val roots = ArrayList<View>()
    /**
     * Controllers of launched ad activities; pump destroys and drops each one once it is
     * finishing.
     */
    private val adActivities = ArrayList<ActivityController<Activity>>()

    @Test fun game() {
        // Android installs the app: the normal permissions its manifest declares are granted.
        val app = RuntimeEnvironment.getApplication()
        // Grants every permission the manifest requests; the !! throws if the package info lists
        // none.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        // Android starts the app: androidx.startup runs the process lifecycle, then Unity's activity comes up.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // The device's video decoder: an H.264 decoder in the codec list, passing frames through.
        val avc = MediaFormat.createVideoFormat("video/avc", 1920, 1080)
        // Registers one decoder advertising 1920x1080 AVC with flexible YUV420 output, so a
        // codec-list query for that format finds it.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.avc.decoder").setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                .setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply { profile = 1; level = 0x10000 }))
                .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)).build()).build())
        // Registered under both its name and the MIME type, so creating the codec by name or by
        // type works; each copies its 4096-byte input buffer straight to the output.
        listOf("device.avc.decoder", "video/avc").forEach { ShadowMediaCodec.addDecoder(it, ShadowMediaCodec.CodecConfig(4096, 4096) { i, o -> o.put(i) }) }
        // Set before any initialize, so the failure event from the first step is captured too.
        SCUnityAdBridge.setCallback { json -> events += json; println("EVENT   $json") }

        step("initialize before Unity's activity is up")
        // UnityPlayer.currentActivity is still unset here; setting it before the second initialize
        // is the only difference between the two runs.
        SCUnityAdBridge.initialize("example-sdk-key", server.url)
        await("OnSdkInitializeFailed")
        // Without this clear, the failure already stored would satisfy the next await, which
        // accepts either outcome, at once.
        events.clear()
        val gameController = Robolectric.buildActivity(Activity::class.java).setup()
        val game = gameController.get()
        UnityPlayer.currentActivity = game

        step("privacy + initialize")
        // Every privacy value is set before the second initialize runs.
        SCUnityAdBridge.setHasUserConsent(true)
        SCUnityAdBridge.setIsAgeRestrictedUser(false)
        SCUnityAdBridge.setIsDoNotSell(true)
        SCUnityAdBridge.setTCFConsentString("CPexampleTCFstring")
        SCUnityAdBridge.setUSPrivacyString("1YNN")
        SCUnityAdBridge.initialize("example-sdk-key", server.url)
        // Either outcome ends the wait; on a 20 s timeout await only prints a note, and the steps
        // go on.
        await("OnSdkInitialized", "OnSdkInitializeFailed")

        step("interstitial")
        SCUnityAdBridge.loadInterstitial("inter-1", "interstitial-main")
        await("OnInterstitialLoaded", "OnInterstitialLoadFailed")
        // Lists the creative cache directory's file names in sorted order; prints null when the
        // directory does not exist.
        println("ANDROID creative cache: ${File(game.cacheDir, "sc_creative_cache").list()?.sorted()}")
        SCUnityAdBridge.showInterstitial("inter-1", "level_end")
        playAd(game, "OnInterstitialHidden")

        step("rewarded")
        SCUnityAdBridge.loadRewarded("rew-1", "rewarded-main")
        await("OnRewardedLoaded", "OnRewardedLoadFailed")
        SCUnityAdBridge.showRewarded("rew-1", "extra_life")
        playAd(game, "OnRewardedHidden")

        step("no bid")
        SCUnityAdBridge.loadInterstitial("inter-2", "interstitial-nobid")
        // Because events is never cleared again, an OnInterstitialLoadFailed stored by the
        // interstitial step would satisfy this wait at once.
        await("OnInterstitialLoadFailed")

        step("banner")
        SCUnityAdBridge.createBanner("banner-1", "banner-main", false, 1, "menu")
        // Only from here on does pump finish page loads in the game's window, and the banner's
        // onPageFinished comes only from that, so this must follow createBanner before the wait.
        roots += game.window.decorView
        await("OnBannerRevenuePaid", "OnBannerLoadFailed")
        tapBanner(game)
        await("OnBannerClicked")
        // Taken while the banner is visible: after hideBanner, webViews skips hidden subtrees and
        // could no longer find it.
        val banner = webViews(game.window.decorView).first().parent as View
        SCUnityAdBridge.hideBanner("banner-1")
        // Gives main-thread work posted by hideBanner time to run before visibility is read.
        pump(100)
        println("ANDROID banner visibility after hideBanner: ${banner.visibility == View.VISIBLE}")
        SCUnityAdBridge.showBanner("banner-1")
        pump(100)
        println("ANDROID banner visibility after showBanner: ${banner.visibility == View.VISIBLE}")
        SCUnityAdBridge.destroyBanner("banner-1")
        pump(500)
        println("ANDROID banner attached after destroyBanner: ${banner.isAttachedToWindow}")

        step("MREC with no bid, refreshed 30 s later")
        SCUnityAdBridge.createBanner("mrec-1", "mrec-nobid", true, 0, "menu")
        await("OnBannerLoadFailed")
        pump(300)
        // Moves the main looper's clock 30 s in one call, so a refresh timer posted there comes
        // due without 30 s of real waiting; the pump after it gives the resulting request real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        pump(1000)
        SCUnityAdBridge.destroyBanner("mrec-1")

        step("native (app code calling the SDK directly)")
        val native = CoroutineScope(Dispatchers.IO).async { SCDspSDK.instance.requestNative("native-main", "feed") }
        await(20_000) { native.isCompleted }
        // Anything other than a Loaded result carrying an SCNativeAd yields null, and the view
        // block below is skipped.
        val ad = (native.getCompleted() as? SCAdResult.Loaded<*>)?.ad as? io.pririto.dsp.ad.SCNativeAd
        println("ANDROID native ad: title=${ad?.creative?.title} click=${ad?.creative?.clickUrl}")
        if (ad != null) {
            val view = SCNativeAdView(game).apply { bind(ad) }
            val content = game.findViewById<ViewGroup>(android.R.id.content)!!
            content.addView(view)
            pump(500)
            content.removeView(view)
            // Removing and re-adding the same view takes it through a detach and a second attach.
            content.addView(view)
            pump(500)
        }

        step("ad id refresh")
        val refresh = CoroutineScope(Dispatchers.IO).async { SCDspSDK.instance.refreshAdIdAuthorization() }
        await(20_000) { refresh.isCompleted }
        println("ANDROID refreshAdIdAuthorization() = ${refresh.getCompleted()}")

        step("bid token refused with 403 (game goes to background and back)")
        server.fail("/v1/tr/bid-token", 1, 403)
        // Takes the game through pause and stop, then back through start and resume, with pumps
        // giving each transition real time.
        gameController.pause().stop()
        pump(300)
        gameController.start().resume()
        pump(2000)

        step("ILRD (first upload answered 503, then retried)")
        server.fail("/v1/tr/ilrd", 1)
        SCUnityAdBridge.trackILRD(0.0125, "interstitial-main", "INTER", "SC DSP", "US", "interstitial-main", "cr-1", "standin-dsp", "level_end", "exact")
        SCUnityAdBridge.trackILRD(0.002, "banner-main", "BANNER", "SC DSP", "US", "banner-main", "cr-2", "standin-dsp", "menu", "exact")
        // Two ILRD calls are made, so the wait ends once the server has recorded both, allowing up
        // to 90 s for the retried upload.
        await(timeoutMs = 90_000) { server.ilrdEvents.size >= 2 }

        step("watchdog (the game gives up on a show)")
        SCUnityAdBridge.loadRewarded("rew-2", "rewarded-main")
        // Matches any event naming rew-2, so it goes on whether the load succeeded or failed.
        await(20_000) { events.any { "rew-2" in it } }
        SCUnityAdBridge.showRewarded("rew-2", "extra_life")
        val stuck = launchAd(game)
        SCUnityAdBridge.onShowWatchdogTimeout("rew-2", "rewarded-main", "rewarded", "show", 5000)
        pump(1000)
        // Prints null when launchAd found no started activity.
        println("ANDROID ad activity finishing=${stuck?.isFinishing}")

        step("the ad server is down")
        server.close()
        SCUnityAdBridge.loadInterstitial("inter-3", "interstitial-main")
        // The needle includes the JSON fragment after the event name, so only a failure for
        // inter-3 matches; the inter-2 failure from the no-bid step does not.
        await("OnInterstitialLoadFailed\",\"instanceId\":\"inter-3")
    }

    /**
     * Server news is printed before the heading, so it appears under the step that caused it.
     */
    private fun step(name: String) { printServer(); println("\n== $name") }

    private fun printServer() = server.news().forEach { println("SERVER  $it") }

    /** Lets time pass: the main looper runs, and background threads (network, upload queue) get real time. */
    private fun pump(ms: Long) {
        // Real time bounds the loop, so background threads get the full duration.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            // Each round moves the main looper's clock 50 ms for about 10 ms of real sleep;
            // pump(100) runs about ten rounds, so main-thread timers see roughly 500 ms pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            roots.forEach(::finishPageLoads)
            // Android takes a finished activity down.
            adActivities.removeAll { c -> c.get().isFinishing.also { if (it) c.pause().stop().destroy() } }
            Thread.sleep(10)
        }
        printServer()
    }

    /**
     * Ends when any stored event contains any of the given names as a substring.
     */
    private fun await(vararg any: String) = await(20_000) { events.any { e -> any.any { it in e } } }

    private fun await(timeoutMs: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        // Checks done once more after the loop, so a condition met on the last pump is not
        // reported as a timeout; a timeout is only printed, never failed.
        while (!done() && System.currentTimeMillis() < end) pump(100)
        if (!done()) println("(timed out waiting)")
    }

    /** Android starts the activity the SDK asked for. */
    private fun launchAd(game: Activity): Activity? {
        // Lets main-thread work from the show call run, so the SDK's startActivity has happened
        // before the queue is read.
        pump(300)
        // nextStartedActivity removes the intent from the shadow's queue, so later reads, as in
        // playAd, see only newer starts.
        val intent = shadowOf(game).nextStartedActivity ?: return null.also { println("(no activity was started)") }
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().windowFocusChanged(true)
        adActivities += controller
        val ad = controller.get()
        // Registers the ad's window with pump so its WebView page loads get finished.
        roots += ad.window.decorView
        pump(1000)
        return ad
    }

    /** The player watches each screen, taps the end card's button, and taps the ✕ once it shows. */
    private fun playAd(game: Activity, closedEvent: String) {
        val root = (launchAd(game) ?: return).window.decorView
        var clicked = false
        val played = HashSet<WebView>()
        // Starting at 0 makes the first close-button check run on the first loop.
        var since = 0L
        val end = System.currentTimeMillis() + 40_000
        while (events.none { closedEvent in it } && System.currentTimeMillis() < end) {
            pump(200)
            // A playable: the player taps its Play button, whose script calls the bridge the SDK registered.
            webViews(root).firstOrNull { it in finishedPages && shadowOf(it).getJavascriptInterface("mraidBridge") != null && played.add(it) }
                ?.let { wv -> listOf("interaction", "reward", "close").forEach { runScript(wv, "mraidBridge", it) }; pump(200) }
            // Taps the end card once, only while no SurfaceView is visible, by calling a
            // two-argument event method on the scBridge interface; runScript returns false if no
            // WebView has it.
            if (!clicked && visibleViews(root).none { it is SurfaceView } && webViews(root).any { runScript(it, "scBridge", "event", "click", "{}") }) {
                clicked = true
                since = System.currentTimeMillis()
            }
            // Looks for the close button at most once a second, resetting the timer whether or not
            // one was found.
            if (System.currentTimeMillis() - since > 1000) {
                visibleViews(root).firstOrNull { it is TextView && it.text == "\u2715" }?.performClick()
                since = System.currentTimeMillis()
            }
        }
        // Reports an activity the SDK started during the ad, such as one opened by the click.
        shadowOf(game).nextStartedActivity?.let { println("ANDROID opened ${it.action} ${it.data}") }
        pump(300)
    }

    private fun tapBanner(game: Activity) {
        // println returns Unit, so this prints and leaves the method in one expression.
        val wv = webViews(game.window.decorView).firstOrNull() ?: return println("(no banner WebView)")
        val t = SystemClock.uptimeMillis()
        // A down and an up at (5, 5), 50 ms apart in event time, go through the WebView's touch
        // handling; the shadow does not run page scripts, so the click's effect is reproduced
        // below.
        wv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        wv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        // The creative's onclick calls mraid.open(url); the shim hands it to the SDK's bridge.
        val url = Regex("mraid\\.open\\('([^']+)'\\)").find(shadowOf(wv).lastLoadDataWithBaseURL?.data ?: "")?.groupValues?.get(1) ?: return
        runScript(wv, "mraidBridge", "open", url)
        pump(300)
        shadowOf(game).nextStartedActivity?.let { println("ANDROID opened ${it.action} ${it.data}") }
    }

    /**
     * Preorder walk that drops the whole subtree under any view that is not VISIBLE, so a visible
     * child of a hidden parent is left out.
     */
    private fun visibleViews(v: View): List<View> = if (v.visibility != View.VISIBLE) emptyList()
        else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { visibleViews(g.getChildAt(it)) } } ?: emptyList())

    private fun webViews(root: View) = visibleViews(root).filterIsInstance<WebView>()

    /** What the WebView does when a page has loaded: tell the page's WebViewClient, run the page's onload script. */
    private fun finishPageLoads(root: View) {
        for (wv in webViews(root)) {
            val s = shadowOf(wv)
            // Prefers the last loadDataWithBaseURL record, then loadData, then the URL; a WebView
            // with no load is skipped.
            val page: Any = s.lastLoadDataWithBaseURL ?: s.lastLoadData ?: s.lastLoadedUrl ?: continue
            // put returns the previous page; the same object means this load was already finished,
            // so onPageFinished fires once per load.
            if (finishedPages.put(wv, page) === page) continue
            s.webViewClient?.onPageFinished(wv, s.lastLoadedUrl ?: s.lastLoadDataWithBaseURL?.baseUrl ?: "about:blank")
            // Calls ready once per finished load, only for HTML that contains a
            // mraidBridge.ready() call.
            if ("mraidBridge.ready()" in (s.lastLoadDataWithBaseURL?.data ?: "")) runScript(wv, "mraidBridge", "ready")
        }
    }

    /** What a page's script does when it calls a JS interface the SDK registered on its WebView. */
    private fun runScript(wv: WebView, name: String, method: String, vararg args: String): Boolean {
        val o = shadowOf(wv).getJavascriptInterface(name) ?: return false
        // Picks the first public method with the right name, the JavascriptInterface annotation
        // and as many parameters as strings given; false if none.
        val m = o.javaClass.methods.firstOrNull { it.name == method && it.isAnnotationPresent(JavascriptInterface::class.java) && it.parameterCount == args.size } ?: return false
        m.invoke(o, *args)
        return true
    }
}

/** Android's compositor: each SurfaceView gets a real Surface (Robolectric's own holder has none) for decoded frames. */
@Implements(SurfaceView::class)
class DisplaySurfaceView : ShadowSurfaceView() {
    /**
     * One holder per shadowed SurfaceView, returned on every getHolder call, so the Surface the
     * decoder renders into stays the same.
     */
    private val display = object : FakeSurfaceHolder() {
        val frames = Surface(SurfaceTexture(0))
        override fun getSurface() = frames
        // Reports a fixed 16 by 16 surface size.
        override fun getSurfaceFrame() = Rect(0, 0, 16, 16)
    }
    @Implementation override fun getHolder(): SurfaceHolder = display
}

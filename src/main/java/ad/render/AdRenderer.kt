/*
 * Plays a VAST video ad inside a black, full-size FrameLayout. start() either parses the asset's
 * inline markup or fetches it over HTTP. loadVast then builds an ExoPlayer in a StyledPlayerView,
 * can lay a WebView call-to-action on top, and schedules a 10-second readiness timeout and a
 * ProgressTracker on the main-thread handler. onMediaReady cancels the timeout, starts a
 * one-second ProgressUpdateTask and either reports the impression to the listener's activity or
 * marks it pending. trackedEvents is shared with ProgressTracker, so each event name's tracking
 * URLs fire at most once. stop() cancels all pending work and releases the player and WebView.
 */
package ad.render

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.StyledPlayerView
import io.pririto.dsp.SCDspSDK
import okhttp3.Call
import okhttp3.Request
import sdk.net.HttpSender

/**
 * VAST video creative renderer using ExoPlayer.
 * Parses VAST XML, plays video, fires quartile/completion tracking events.
 */
internal class AdRenderer(
    private val context: Context,
    private val asset: CreativeAsset,
) : AdPlayback {

    override val view: FrameLayout = FrameLayout(context).apply {
        setBackgroundColor(Color.BLACK)
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Runnables posted here run on the main thread, where they read and write the flags and lists
     * below.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Null when the SDK has no creative cache; showCta then uses the remote CTA image URL
     * unchanged.
     */
    internal val assetCache = SCDspSDK.instance.creativeCache?.let {
        CreativeAssetLoader(it)
    }

    @JvmField var listener: AdEventDispatcher? = null
    var player: ExoPlayer? = null
    private var webView: WebView? = null
    private var progressRunnable: Runnable? = null
    private var timeoutRunnable: Runnable? = null
    private var call: Call? = null

    private var clickTrackingUrls: List<String> = emptyList()
    private var errorUrls: List<String> = emptyList()
    var impressionUrls: List<String> = emptyList()
    var trackingUrlMap: Map<String, List<String>> = emptyMap()
    /**
     * Names of events whose tracking URLs were already sent; ProgressTracker and onClick check it
     * before firing.
     */
    val trackedEvents = mutableSetOf<String>()

    // Activity-level scheduling state
    var visible = false
    var shown = false
    var impressionFired = false
    var started = false
    var prepared = false
    var paused = false
    var finished = false
    var failed = false
    @JvmField var muted = false
    /**
     * Set once by start(); ProgressTracker and onClick ignore completion and clicks until it is
     * true.
     */
    var startRequested = false

    // Playback position and wall-clock time when playback became ready
    var startPositionMs: Long = -1
    var startTimeMillis: Long = 0
    private var videoUrl: String? = null

    override fun start() {
        // Makes repeat calls no-ops, so markup is never loaded or fetched twice.
        if (startRequested) return
        startRequested = true

        // Fetch or parse VAST
        val adm = asset.adm
        // Inline markup takes precedence; otherwise asset.url is fetched, and the call is kept so
        // stop() can cancel it.
        if (!adm.isNullOrEmpty()) {
            loadVast(adm)
        } else {
            val url = asset.url
            val builder = Request.Builder().url(url).get()
            HttpSender.addHeaders(builder, url, true)
            call = HttpSender.httpClient.newCall(builder.build())
            call!!.enqueue(VastFetchCallback(this))
        }
    }

    override fun resume() {
        paused = false
        // Does not restart playback once ProgressTracker has set ended at 95% progress.
        if (!ended) player?.play()
    }

    override fun pause() {
        paused = true
        player?.pause()
    }

    override fun stop() {
        // Timers are removed before the player is released; ProgressTracker also stops reposting
        // itself once player is null.
        timeoutRunnable?.let { handler.removeCallbacks(it) }
        timeoutRunnable = null
        call?.cancel()
        call = null
        progressRunnable?.let { handler.removeCallbacks(it) }
        progressRunnable = null
        progressTask?.let { handler.removeCallbacks(it) }
        progressTask = null
        player?.release()
        player = null
        // The WebView is detached from its parent before destroy() so the layout no longer holds
        // it.
        webView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        webView = null
    }

    override fun setListener(listener: AdEventDispatcher?) {
        this.listener = listener
    }

    override fun setMuted(muted: Boolean) {
        this.muted = muted
        // With no player yet, only the flag is stored; loadVast applies it when it builds the
        // player.
        player?.volume = if (muted) 0f else 1f
    }

    fun loadVast(vastXml: String) {
        val creative = VastParser.parse(vastXml)
        // A parse failure reports code 100 through fail, which sends the error URLs and notifies
        // the listener; no player is created.
        if (creative == null) {
            fail(100, "VAST XML parse failed", null)
            return
        }

        clickTrackingUrls = creative.clickTrackingUrls
        errorUrls = creative.errorUrls
        impressionUrls = creative.impressionUrls
        trackingUrlMap = creative.trackingUrls

        videoUrl = creative.videoUrl

        val pv = StyledPlayerView(context).apply {
            useController = false
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.BLACK)
        }
        val exo = ExoPlayer.Builder(context).build()
        pv.player = exo
        // The player view is added first, so a CTA WebView added later draws above it.
        view.addView(pv)
        player = exo

        exo.volume = if (muted) 0f else 1f

        exo.addListener(VastPlayerListener(this, exo))

        // Optional CTA overlay
        if (asset.vastCtaEnabled) showCta()

        // The creative's video URL goes through the SDK's resolvePlaybackUri before becoming the
        // media item.
        val mediaItem = MediaItem.fromUri(SCDspSDK.instance.resolvePlaybackUri(creative.videoUrl))
        exo.setMediaItem(mediaItem)
        exo.prepare()
        // Playback begins on its own as soon as preparation completes.
        exo.playWhenReady = true
        listener?.onRendererStarted(this)

        // Timeout
        scheduleTimeout()

        // Progress tracking
        progressRunnable = ProgressTracker(
            this,
            listOf(
                "start" to 0.02,
                "firstQuartile" to 0.25,
                "midpoint" to 0.50,
                "thirdQuartile" to 0.75
            )
        )
        // First check runs 500 ms after load; the tracker then reposts itself.
        handler.postDelayed(progressRunnable!!, 500)
    }

    fun showCta() {
        var template = asset.vastCtaTemplateHtml
        // Falls back to the bundled cta_default.html when the asset has no template; if both are
        // empty, no overlay is shown.
        if (template.isEmpty()) {
            template = try {
                context.assets.open("cta_default.html").bufferedReader().use { it.readText() }
            } catch (_: Throwable) { "" }
        }
        if (template.isEmpty()) return

        // CTA text defaults to "GET"; the image URL is replaced by a local cache URL when a cache
        // exists and returns one.
        val rendered = TemplateRenderer.renderTemplate(template, mapOf(
            TemplateKey.CTA_TEXT to (if (asset.vastCtaText.isEmpty()) "GET" else asset.vastCtaText),
            TemplateKey.CTA_IMAGE_URL to (assetCache?.toLocalUrl(asset.vastCtaImageUrl) ?: asset.vastCtaImageUrl),
            TemplateKey.BRAND_COLOR to "#5856D6",
            TemplateKey.BRAND_TEXT_COLOR to ColorUtils.contrastTextColor()
        ))
        if (rendered.isEmpty()) return

        // If no WebView can be created, the ad plays without the overlay.
        val wv = WebViewFactory.createWebView(context)
            ?: return
        wv.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        wv.setBackgroundColor(Color.TRANSPARENT)
        with(wv.settings) {
            javaScriptEnabled = true
            domStorageEnabled = false
            cacheMode = WebSettings.LOAD_NO_CACHE
            userAgentString = "$userAgentString ExampleSDK"
        }
        wv.webChromeClient = WebChromeClient()
        wv.webViewClient = AdWebViewClient(this)
        // Page script reaches the renderer through the scBridge object; every event goes to
        // onWebEvent.
        wv.addJavascriptInterface(EventJsBridge { event, data ->
            onWebEvent(event, data)
        }, "scBridge")
        view.addView(wv)
        webView = wv
        // The base URL gives the inline HTML an https origin for resolving relative resources.
        wv.loadDataWithBaseURL("https://ads.example/", rendered, "text/html", "UTF-8", null)
    }

    fun scheduleTimeout() {
        // Playback must start within 10 s of loadVast, or onTimeout fails the ad.
        val timeoutMs = 10000L
        val task = Runnable { onTimeout(timeoutMs) }
        timeoutRunnable = task
        handler.postDelayed(task, timeoutMs)
    }

    private fun onTimeout(timeoutMs: Long) {
        // A failure still happens if the video is prepared but never visible within 10 s, since
        // started needs both.
        if (started || failed) return
        fail(402, "video not READY within ${timeoutMs}ms", null)
    }

    fun fail(code: Int, message: String, cause: Exception?) {
        // Only the first failure is reported, and none after completion; it also cancels the
        // timeout.
        if (failed || finished) return
        failed = true
        timeoutRunnable?.let { handler.removeCallbacks(it) }
        timeoutRunnable = null
        errorUrls.forEach { url ->
            val resolved = MacroUtils.fillTemplate(url, code, videoUrl, player?.currentPosition ?: -1)
            HttpSender.getAsync(resolved)
        }
        listener?.onRendererError(this, SdkException(code, message, cause))
    }

    fun onMediaReady() {
        // Returns without effect until both prepared and visible are true; after started is set,
        // later calls do nothing.
        if (!prepared || !visible || started || failed) return
        started = true
        timeoutRunnable?.let { handler.removeCallbacks(it) }
        timeoutRunnable = null

        // Schedule periodic progress updates
        progressTask?.let { handler.removeCallbacks(it) }
        progressTask = null
        // Falls back to 0 when there is no player.
        startPositionMs = player?.currentPosition ?: 0
        startTimeMillis = System.currentTimeMillis()
        val task = ProgressUpdateTask(this)
        progressTask = task
        // ProgressUpdateTask first runs 1 s later and is separate from the 500 ms ProgressTracker.
        handler.postDelayed(task, 1000)
        // Report the impression now if the activity is ready, otherwise leave it pending
        val activity = listener?.activity
        // Acts only when the activity's current player is this renderer and its sequence index is
        // not -1.
        if (activity != null && activity.player === this) {
            val idx = activity.sequence?.currentIndex ?: -1
            if (idx >= 0) {
                // Reports now only if the activity has resumed at least once, is resumed and has
                // window focus; otherwise it stores index and renderer for the activity to report
                // later.
                if (activity.resumedOnce && activity.resumed && activity.windowFocused) {
                    activity.trackItemImpression(idx)
                    activity.onVisibleImpression()
                } else {
                    activity.impressionPending = true
                    activity.pendingPlayer = this
                    activity.pendingIndex = idx
                }
            }
        }
    }

    private fun onWebEvent(event: String, data: String) {
        if (event == "click") {
            // JavaScript interface calls arrive off the main thread, so the click is posted to the
            // handler before touching renderer state.
            handler.post { onClick() }
        }
    }

    private fun onClick() {
        // Clicks before start() are ignored.
        if (!startRequested) return
        // Fire click tracking
        clickTrackingUrls.forEach { url -> HttpSender.getAsync(url) }
        listener?.handleClickThrough(this)
        // Fire complete tracking if not already fired
        if ("complete" !in trackedEvents) {
            trackedEvents.add("complete")
            trackingUrlMap["complete"]?.forEach { url -> HttpSender.getAsync(url) }
        }
    }

    /**
     * The one-second task from onMediaReady, cancelled by stop() and replaced on a new start.
     */
    private var progressTask: ProgressUpdateTask? = null
    /**
     * Set by ProgressTracker at 95% progress; resume() checks it.
     */
    var ended = false
}

package ad.render

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import io.pririto.dsp.SCDspSDK
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Request
import sdk.net.HttpSender

/**
 * 플레이어블 HTML 광고 렌더러 — `WebView` 기반.
 *
 * **렌더 실패 처리**: WebView 를 만들 수 없으면 throw 대신 시작 시점에 [fail] 로 라우팅.
 *
 * **종료 정책**: WebView 로드 완료 시 [scheduleCloseTimer] 로 자산의 playable timeout 이
 * 지나면 [onComplete] 를 호출한다. timeout 이 0 이하이면 타이머를 걸지 않는다.
 *
 * **MRAID**: [PlayableBridge] 를 `mraidBridge` 이름으로 페이지에 노출한다.
 *
 * **WebViewClient**: [PlayableWebViewClient] 가 favicon 빈 응답 + 로드
 * 완료 / 에러 / shouldOverrideUrlLoading 콜백 일괄 처리.
 */
internal class PlayableRenderer(
    context: Context,
    private val asset: CreativeAsset,
) : AdPlayback {
    private val container: FrameLayout = FrameLayout(context).apply {
        setBackgroundColor(Color.BLACK)
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
    }

    /**
     * WebView 인스턴스. [WebViewFactory.createWebView] 가 null 을 반환하면 null 이며,
     * 이 경우 [start] 가 [fail] 로 라우팅하고 다른 사용처는 로그만 남긴다.
     */
    private val webView: WebView? =
        WebViewFactory.createWebView(context)?.apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
            setBackgroundColor(Color.BLACK)
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.userAgentString = settings.userAgentString + " PriritoSDK"
        }
    internal val handler: Handler = Handler(Looper.getMainLooper())

    init {
        if (webView != null) {
            container.addView(webView)
            // The bridge is attached before any load so page scripts can find mraidBridge when
            // they first run.
            webView.addJavascriptInterface(PlayableBridge(this), "mraidBridge")
            webView.webViewClient = PlayableWebViewClient(this)
        }
    }

    private var call: Call? = null
    internal var loaded: Boolean = false
    internal var started: Boolean = false
    internal var interacted: Boolean = false
    private var failed: Boolean = false
    private var completed: Boolean = false
    private var closeTimer: Runnable? = null
    internal var loadTimeout: Runnable? = null

    /**
     * [PlayableBridge] / [PlayableWebViewClient] 에서 사용하는 리스너.
     */
    internal var playableListener: AdEventDispatcher? = null

    override val view: FrameLayout get() = container

    override fun setListener(listener: AdEventDispatcher?) {
        playableListener = listener
    }

    override fun start() {
        // started is set before the WebView check, so a second call cannot report the same failure
        // twice.
        if (started) return
        started = true
        if (webView == null) {
            fail(IllegalStateException("playable webview unavailable (WebView provider missing)"))
            return
        }
        // 로드 타임아웃 1회 등록.
        scheduleLoadTimeout()
        // 인라인 HTML 우선, 다음은 creativeCache, 마지막으로 네트워크.
        val html = asset.adm
        if (!html.isNullOrEmpty()) {
            loadHtml(html)
            return
        }
        val cached: File? = SCDspSDK.instance.creativeCache?.getCachedFile(asset.url)
        if (cached != null) {
            // The file is read off the main thread, and the result is posted back through
            // readCachedHtml.
            Thread { readCachedHtml(cached) }.start()
        } else {
            loadFromUrl()
        }
    }

    override fun pause() {
        closeTimer?.let(handler::removeCallbacks)
        closeTimer = null
    }

    override fun stop() {
        loadTimeout?.let(handler::removeCallbacks)
        loadTimeout = null
        // call is null when the HTML came inline or from the cache.
        call?.cancel()
        call = null
        closeTimer?.let(handler::removeCallbacks)
        closeTimer = null

        if (!destroyed) {
            val w = webView
            if (w != null) {
                // destroyed is only set when a WebView exists, so a renderer without one never
                // reaches destroy.
                destroyed = true
                (w.parent as? ViewGroup)?.removeView(w)
                w.destroy()
            }
        }
    }

    /**
     * WebView 를 한 번만 파기하도록 막는 플래그.
     */
    private var destroyed: Boolean = false

    override fun resume() {
        // This posts a full new timeout rather than the time left. With 30 s, paused at 20 s, the
        // ad closes 30 s after it is shown again.
        scheduleCloseTimer()
    }

    override fun setMuted(muted: Boolean) {
        val w = webView
        if (w == null) {
            Log.w(TAG, "setMuted: webview unavailable — ignored")
            return
        }
        // Calls the page's own mute hook if one is defined, then mutes every video and audio
        // element. Script errors are swallowed.
        val script =
            "(function(){" +
                "if(window.__scSetMuted){window.__scSetMuted($muted);}" +
                "try{document.querySelectorAll('video,audio').forEach(function(v){v.muted=$muted;});}" +
                "catch(e){}" +
                "})();"
        w.evaluateJavascript(script, null)
    }

    internal fun loadHtml(html: String) {
        val w = webView
        if (w == null) {
            // start 가 먼저 실패했어야 하는 경로라 로그만 남긴다.
            Log.w(TAG, "loadHtml: webview unavailable — invariant violation (start() should have failed)")
            return
        }
        val injected = MraidScriptInjector.injectMraidShim(html)
        // asset.url as the base lets relative URLs resolve, and those requests pass through
        // shouldInterceptRequest.
        w.loadDataWithBaseURL(asset.url, injected, "text/html", "UTF-8", null)
    }

    private fun readCachedHtml(file: File) {
        val html = runCatching { file.readText() }.getOrNull()
        handler.post {
            // Nothing is loaded or fetched once stop() has destroyed the WebView.
            if (destroyed) return@post
            // A failed cache read falls back to the network.
            if (html != null) loadHtml(html) else loadFromUrl()
        }
    }

    private fun loadFromUrl() {
        val uri = asset.url
        val builder = Request.Builder().url(uri).get()
        HttpSender.addHeaders(builder, uri, true)
        val okCall = HttpSender.httpClient.newCall(builder.build())
        // Kept so stop can cancel the request while it is still in flight.
        call = okCall
        okCall.enqueue(HtmlLoadCallback(this))
    }

    private fun onLoadTimeout(timeoutMs: Long) {
        // 이미 로드가 끝났으면 실패로 보지 않는다.
        if (loaded) return
        fail(IOException("playable not loaded within ${timeoutMs}ms"))
    }

    internal fun fail(e: Exception) {
        // One-shot, and never after completion, so the listener gets at most one error and never
        // an error after finishing.
        if (failed || completed) return
        failed = true
        loadTimeout?.let(handler::removeCallbacks)
        loadTimeout = null
        playableListener?.onRendererError(this, e)
    }

    /**
     * 종료 콜백 — 자동 종료(closeTimer) 등에서 호출. 한 번만 dispatch 되도록 [completed] 가드.
     */
    internal fun onComplete() {
        if (!started || completed) return
        completed = true
        closeTimer?.let(handler::removeCallbacks)
        closeTimer = null
        playableListener?.onRendererFinished(this)
    }

    internal fun scheduleCloseTimer() {
        // Zero and negative timeouts both disable auto-close.
        val timeoutSeconds = asset.playableTimeoutSec.coerceAtLeast(0)
        if (timeoutSeconds <= 0) return
        // Replaces any pending timer, so repeated calls never leave two timers running.
        closeTimer?.let(handler::removeCallbacks)
        val timer = Runnable { onComplete() }
        closeTimer = timer
        // Converted to Long before multiplying to avoid Int overflow. For example, 15 s posts a
        // 15_000 ms delay.
        handler.postDelayed(timer, timeoutSeconds.toLong() * 1_000L)
    }

    private fun scheduleLoadTimeout() {
        // 옵션의 로드 타임아웃 대신 고정값 [PLAYABLE_LOAD_TIMEOUT_MS] 를 사용한다.
        val timeoutMs: Long = PLAYABLE_LOAD_TIMEOUT_MS
        val timeout = Runnable { onLoadTimeout(timeoutMs) }
        loadTimeout = timeout
        handler.postDelayed(timeout, timeoutMs)
    }

    private companion object {
        private const val TAG = "PlayableRenderer"

        /**
         * playable 콘텐츠 로드 타임아웃 10s.
         */
        private const val PLAYABLE_LOAD_TIMEOUT_MS: Long = 10_000L
    }
}

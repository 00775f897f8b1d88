package ad.render

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import sdk.net.HttpSender
import sdk.net.UrlHosts

/**
 * 플레이어블 전용 [WebViewClient].
 *
 * - [shouldInterceptRequest]: favicon.ico(`/favicon.ico` path suffix) 빈 응답,
 *   허용된 URL 의 HTML 하위 요청은 MRAID 스크립트를 넣어 자체 응답. 기타 요청은 super 통과.
 * - [onPageFinished]: loaded 마킹 + 로드 타이머 해제 + [AdEventDispatcher]
 *   `onRendererStarted` 알림 + [PlayableRenderer.scheduleCloseTimer] 호출
 *   (자동 종료 타이머 시동).
 * - [onReceivedError]: 메인 프레임 에러 시 [PlayableRenderer.fail].
 * - [shouldOverrideUrlLoading]: http(s) 요청은 시작된 상태라면 `handleClickThrough`
 *   위임 후 `true` 반환. 비-http(https) 요청은 `false` 반환.
 */
internal class PlayableWebViewClient(
    private val renderer: PlayableRenderer,
) : WebViewClient() {
    override fun onPageFinished(
        view: WebView?,
        url: String?,
    ) {
        // Set loaded before removing the timeout, so a timeout already posted returns early in
        // onLoadTimeout.
        renderer.loaded = true
        renderer.loadTimeout?.let(renderer.handler::removeCallbacks)
        renderer.loadTimeout = null
        // Runs on every finished page load, so each later load also reports started and restarts
        // the close timer.
        renderer.playableListener?.onRendererStarted(renderer)
        renderer.scheduleCloseTimer()
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        // Subresource errors are ignored; only a main-frame error fails the renderer.
        if (request?.isForMainFrame == true) {
            renderer.fail(IOException("playable webview load error: ${error?.description}"))
        }
    }

    /**
     * favicon 차단 + 허용된 URL 의 HTML 응답에 MRAID 스크립트 주입.
     *
     *  1. **favicon 차단** — `path.endsWith("/favicon.ico")` 매칭 시 빈 PNG 응답.
     *  2. **HTML 본문 주입** — 메인 프레임이 아닌 GET 요청에서 `Accept` 헤더에 `text/html` 이
     *     있고 URL 이 허용된 호스트면 동기 fetch 로 본문을 가져와
     *     [MraidScriptInjector.injectMraidShim] 을 적용한 [WebResourceResponse] 로 응답한다.
     */
    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?,
    ): WebResourceResponse? {
        // An empty PNG answers favicon requests so they never reach the network.
        request?.url?.path?.let { path ->
            if (path.endsWith("/favicon.ico")) {
                val emptyStream: InputStream =
                    ByteArrayInputStream(
                        byteArrayOf(),
                    )
                return WebResourceResponse("image/png", null, emptyStream)
            }
        }
        maybeProcessRequest(request)?.let { return it }
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * 메인 프레임이 아닌 HTML GET 요청을 직접 받아 MRAID 스크립트를 넣은 응답을 만든다.
     * 조건이 맞지 않거나 응답이 2xx 가 아니면 null.
     */
    private fun maybeProcessRequest(request: WebResourceRequest?): WebResourceResponse? {
        // The main frame is excluded because the renderer loads it through loadDataWithBaseURL.
        // Only GET is handled because the re-fetch sends no request body.
        if (request == null || request.isForMainFrame || !"GET".equals(request.method, ignoreCase = true)) {
            return null
        }
        val accept =
            request.requestHeaders
                ?.entries
                ?.firstOrNull { it.key.equals("Accept", ignoreCase = true) }
                ?.value
        if (!(accept ?: "").contains("text/html", ignoreCase = true)) return null
        val url = request.url?.toString() ?: return null
        // Hosts outside UrlHosts return null here and are loaded by WebView unchanged.
        if (!UrlHosts.isTrustedUrl(url)) return null
        // This blocks the WebView's request thread until the fetch finishes.
        val result = HttpSender.get(url)
        val body = result.body ?: return null
        // A non-2xx or bodiless result returns null, so WebView then issues its own request for
        // the same URL.
        if (result.code !in 200..299) return null
        // The body is decoded as UTF-8 whatever the server charset is, so the response declares
        // UTF-8 to match.
        val bytes = MraidScriptInjector.injectMraidShim(String(body, Charsets.UTF_8)).toByteArray(Charsets.UTF_8)
        return WebResourceResponse("text/html", "UTF-8", ByteArrayInputStream(bytes))
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?,
    ): Boolean {
        val uri = request?.url ?: return false
        // Non-http(s) schemes go to WebView's default handling.
        if (uri.scheme != "http" && uri.scheme != "https") return false
        if (renderer.started) {
            renderer.playableListener?.handleClickThrough(renderer)
        }
        // http(s) navigation is always blocked, even before start, so the page never leaves the
        // creative.
        return true
    }
}

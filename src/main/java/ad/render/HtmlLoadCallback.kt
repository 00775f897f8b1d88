package ad.render

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Playable HTML 비동기 페칭 [Callback].
 *
 * 결과는 [PlayableRenderer] 의 메인 핸들러로 넘겨 처리한다. 응답 본문이 있으면 로드하고,
 * 실패하거나 본문이 없으면 렌더러를 실패 처리한다.
 */
internal class HtmlLoadCallback(
    private val renderer: PlayableRenderer,
) : Callback {
    override fun onFailure(
        call: Call,
        e: IOException,
    ) {
        // OkHttp calls this on its own thread, so the failure is posted to the main handler
        // because WebView and renderer state are touched there.
        renderer.handler.post { notifyFailure(renderer, e) }
    }

    override fun onResponse(
        call: Call,
        response: Response,
    ) {
        // Reads the whole body on the OkHttp thread and closes the response before posting, so
        // only the String crosses threads. A read that breaks off fails the renderer.
        val html = try {
            response.body?.string()
        } catch (e: IOException) {
            renderer.handler.post { notifyFailure(renderer, e) }
            return
        } finally {
            response.close()
        }
        // An error status fails the renderer instead of showing the server's error page.
        if (!response.isSuccessful) {
            renderer.handler.post { notifyFailure(renderer, IOException("playable HTML HTTP ${response.code}")) }
            return
        }
        if (html == null) {
            renderer.handler.post { notifyEmptyBody(renderer) }
            return
        }
        renderer.handler.post { notifyHtmlLoaded(renderer, html) }
    }

    /** 페칭 실패 → [PlayableRenderer.fail] 위임. */
    private fun notifyFailure(
        renderer: PlayableRenderer,
        e: IOException,
    ) {
        renderer.fail(e)
    }

    /** 응답 본문 확보 → WebView 로드. */
    private fun notifyHtmlLoaded(
        renderer: PlayableRenderer,
        html: String,
    ) {
        renderer.loadHtml(html)
    }

    /** 본문 누락 → [PlayableRenderer.fail] 위임. */
    private fun notifyEmptyBody(renderer: PlayableRenderer) {
        renderer.fail(IOException("playable HTML empty body"))
    }
}

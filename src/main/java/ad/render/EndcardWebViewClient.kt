package ad.render

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Endcard `WebViewClient` that reports renderer start and finish only on the FIRST
 * `onPageFinished` ([EndcardController.loaded] guards later navigations).
 *
 * Also forwards subresource requests to [EndcardController.assetLoader] for cache-first asset
 * loading and reports main-frame load failures via the renderer listener.
 */
internal class EndcardWebViewClient(
    private val endcard: EndcardController
) : WebViewClient() {

    override fun onPageFinished(
        view: WebView,
        url: String?
    ) {
        // onPageFinished also fires for later navigations; loaded limits start and finish
        // reporting to the first one.
        if (!endcard.loaded) {
            endcard.listener?.onRendererStarted(endcard)
            // Set before onRendererFinished, so the listener already sees loaded as true.
            endcard.loaded = true
            endcard.listener?.onRendererFinished(endcard)
        }
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        // Subresource failures such as a missing image are ignored.
        if (!request.isForMainFrame) return
        // Failures after the first successful load are not reported.
        if (!endcard.loaded) {
            endcard.listener?.onRendererError(
                endcard,
                IllegalStateException("endcard webview load error: ${error.errorCode}")
            )
        }
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // Null when no creative cache exists, letting the WebView fetch every request normally.
        return endcard.assetLoader?.interceptRequest(request)
    }
}

/*
 * Shows an endcard in a WebView. start picks template HTML from the asset, then an SDK-wide
 * default, then a bundled asset file, fills in its placeholders and loads the result.
 * EndcardWebViewClient reads and sets loaded and listener to report start, finish and load errors,
 * and serves cached files through assetLoader. Page script reports clicks through the scBridge
 * interface, and these are posted to the main handler before they reach the listener. stop removes
 * and destroys the WebView, while pause, resume and visibility changes do nothing.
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
import io.pririto.dsp.SCDspSDK

internal class EndcardController(
    private val context: Context,
    private val asset: CreativeAsset
) : AdPlayback {

    override val view: FrameLayout = FrameLayout(context)
    private val mainHandler = Handler(Looper.getMainLooper())
    private var webView: WebView? = null
    /**
     * Makes start run only once, and stop never resets it, so calling start again after stop does
     * nothing.
     */
    private var started: Boolean = false
    internal var loaded: Boolean = false
    internal var listener: AdEventDispatcher? = null
    /**
     * This is null when no creative cache is configured. In that case image URLs stay remote and
     * no requests are intercepted.
     */
    internal val assetLoader: CreativeAssetLoader? = SCDspSDK.instance.creativeCache?.let { CreativeAssetLoader(it) }

    init {
        view.setBackgroundColor(Color.BLACK)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun start() {
        if (started) return
        started = true

        // Asset html first, then the SDK-wide default template, then the bundled default file.
        val raw = asset.endcardTemplateHtml.ifEmpty {
            SCDspSDK.instance.endcardDefaultTemplate.ifEmpty {
                runCatching {
                    context.assets.open("endcard_default.html").bufferedReader().use { it.readText() }
                }.getOrDefault("")
            }
        }
        // An empty template gives empty html, which the check below reports as a renderer error.
        val html = if (raw.isNotEmpty()) {
            val ctaText = asset.endcardCtaText.ifEmpty { "GET" }
            val vars = mapOf(
                // Prefer the local file served by [assetLoader]; the remote URL is used when
                // the creative is not cached.
                TemplateKey.END_CARD_IMAGE_URL to (assetLoader?.toLocalUrl(asset.url) ?: asset.url),
                TemplateKey.ENDCARD_TITLE to asset.endcardTitle,
                TemplateKey.CTA_TEXT to ctaText,
                TemplateKey.CTA_IMAGE_URL to (assetLoader?.toLocalUrl(asset.endcardCtaImageUrl)
                    ?: asset.endcardCtaImageUrl),
                TemplateKey.BRAND_COLOR to "#5856D6",
                TemplateKey.BRAND_TEXT_COLOR to ColorUtils.contrastTextColor()
            )
            TemplateRenderer.renderTemplate(raw, vars)
        } else {
            ""
        }

        if (html.isEmpty()) {
            listener?.onRendererError(
                this,
                IllegalStateException("endcard template empty (no asset html + no bundled default)")
            )
            return
        }

        // When no WebView can be created, the error is reported and view stays an empty black
        // frame.
        val wv = WebViewFactory.createWebView(context)
        if (wv == null) {
            listener?.onRendererError(
                this,
                IllegalStateException("endcard webview unavailable (WebView provider missing)")
            )
            return
        }
        wv.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        wv.settings.javaScriptEnabled = true
        wv.settings.domStorageEnabled = false
        wv.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        wv.settings.userAgentString = "${wv.settings.userAgentString} DspSDK"
        wv.webChromeClient = WebChromeClient()
        wv.webViewClient = EndcardWebViewClient(this)
        val bridge = EventJsBridge(
            handler = { event, _ ->
                if (event == "click" && started) {
                    mainHandler.post { notifyClick() }
                }
            }
        )
        wv.addJavascriptInterface(bridge, "scBridge")
        view.addView(wv)
        webView = wv

        // The html comes from a string, and the base URL gives it an https origin for resolving
        // relative URLs.
        wv.loadDataWithBaseURL(
            "https://ads.dsp.example/",
            html,
            "text/html",
            "UTF-8",
            null
        )
    }

    /**
     * Only the WebView is removed and destroyed here; started and loaded keep their values.
     */
    override fun stop() {
        webView?.let { wv ->
            (wv.parent as? ViewGroup)?.removeView(wv)
            wv.destroy()
        }
        webView = null
    }

    override fun resume() {
    }

    override fun onVisibilityChanged(visible: Boolean) {
    }

    override fun pause() {
    }

    override fun setListener(listener: AdEventDispatcher?) {
        this.listener = listener
    }

    private fun notifyClick() {
        listener?.handleClickThrough(this)
    }

}

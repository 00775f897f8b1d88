package ad.render

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import io.pririto.dsp.ad.SCBannerAdView

/**
 * Client of the VAST CTA overlay (serves cached images) and of the banner WebView (records the
 * impression on the first finished page load).
 */
internal class AdWebViewClient private constructor(
    private val renderer: AdRenderer?,
    private val banner: SCBannerAdView?,
    private val resp: BidResponse?,
) : WebViewClient() {

    constructor(renderer: AdRenderer) : this(renderer, null, null)

    constructor(banner: SCBannerAdView, resp: BidResponse, @Suppress("UNUSED_PARAMETER") webView: WebView) :
        this(null, banner, resp)

    override fun onPageFinished(view: WebView, url: String?) {
        val r = resp ?: return
        banner?.fireImpressionOnce(r.adId, r.revenueMicroUsd, r.expectedRevenueMicroUsd, r.creativeAssetId,
            r.revenuePrecision, r.dspName, r.countryCode)
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
        renderer?.assetCache?.interceptRequest(request)
}

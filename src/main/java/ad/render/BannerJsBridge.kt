package ad.render

/**
 * JavaScript bridge for banner creatives: [open] opens a URL after the user
 * has interacted with the banner and reports a click; [close] does nothing.
 */
@Suppress("unused")  // @JavascriptInterface entry points
internal class BannerJsBridge(private val banner: io.pririto.dsp.ad.SCBannerAdView) {

    /**
     * JavaScript calls arrive off the main thread, so the activity start and click are posted to
     * mainHandler.
     */
    @android.webkit.JavascriptInterface
    fun open(url: String?) {
        if (url == null) return
        // Ignore calls that do not follow a user interaction.
        if (!banner.hasUserInteracted) return
        banner.mainHandler.post {
            try {
                banner.context.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse(url)).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: Throwable) { /* best-effort; click callback still fires */ }
            banner.fireClick()
        }
    }

    /**
     * Exposed so creatives can call close() without error; it has no effect.
     */
    @android.webkit.JavascriptInterface
    fun close() {
        // No-op.
    }
}

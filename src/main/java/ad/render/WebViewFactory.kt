package ad.render

import android.content.Context
import android.util.Log
import android.webkit.WebView

internal object WebViewFactory {

    /**
     * Each call creates a new WebView bound to the given context.
     */
    val webViewFactory: (Context) -> WebView = { context -> WebView(context) }

    /** Returns a new WebView, or null when the system WebView cannot be created. */
    fun createWebView(context: Context): WebView? {
        // Creating a WebView can throw when the system WebView is unavailable; any Throwable
        // becomes null.
        return try {
            webViewFactory.invoke(context)
        } catch (e: Throwable) {
            Log.w("SCWebViews", "WebView unavailable — degrading without WebView", e)
            null
        }
    }
}

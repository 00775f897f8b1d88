package ad.render

import android.content.Context
import android.webkit.WebView

/**
 * Each call creates a new WebView bound to the given context.
 */
internal val webViewFactory: (Context) -> WebView = { context -> WebView(context) }

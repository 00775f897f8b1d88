package ad.render

import android.webkit.JavascriptInterface

/**
 * JavaScript bridge with a 2-arg `event(name, json)` entry point that forwards
 * non-empty event names to the [EventHandler].
 */
internal class EventJsBridge(private val handler: EventHandler) {
    @JavascriptInterface
    @Suppress("unused")
    fun event(name: String?, json: String?) {
        // Null or empty names are dropped; a null payload becomes an empty string, so the handler
        // never sees null.
        if (name.isNullOrEmpty()) return
        handler.dispatch(name, json ?: "")
    }
}

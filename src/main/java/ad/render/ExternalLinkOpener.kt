/*
 * Opens a URL outside the app with an ACTION_VIEW intent in a new task. Play Store links, meaning
 * the market scheme or one of the two Play hosts, are first aimed at the Play Store app. Web links
 * that carry an id query parameter are rewritten to a market details URI. If that launch throws,
 * the original link is opened instead, and every launch failure is swallowed.
 */
package ad.render

import android.content.Context
import android.content.Intent
import android.net.Uri

object ExternalLinkOpener {

    fun openExternal(ctx: Context, url: String) {
        // A URL that fails to parse returns without launching anything.
        val uri = try { Uri.parse(url) } catch (e: Throwable) { null } ?: return

        if (isMarketLink(uri)) {
            val packageId = if (uri.scheme == "market") null else uri.getQueryParameter("id")
            val marketUri = if (uri.scheme == "market" || packageId == null) uri
            else Uri.parse("market://details?id=$packageId")
            val playOk = try {
                ctx.startActivity(
                    Intent(Intent.ACTION_VIEW, marketUri)
                        .setPackage("com.android.vending")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                true
            } catch (e: Throwable) { false }
            if (!playOk) {
                // Play Store app unavailable: open the original link instead.
                try {
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: Throwable) { /* silently drop */ }
            }
            return
        }

        try {
            ctx.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Throwable) { /* silently drop */ }
    }

    internal fun isMarketLink(uri: Uri): Boolean {
        if (uri.scheme == "market") return true
        val host = (uri.host ?: "").lowercase()
        return host == "play.google.com" || host == "play.app.goo.gl"
    }

    /**
     * Play hosts over http or https count as market links, so they are not treated as plain web
     * links.
     */
    internal fun isHttpLink(uri: Uri): Boolean {
        val scheme = (uri.scheme ?: "").lowercase()
        return (scheme == "http" || scheme == "https") && !isMarketLink(uri)
    }
}

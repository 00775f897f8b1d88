package ad.render

import android.webkit.JavascriptInterface
import io.pririto.dsp.ad.SCAdActivity

/**
 * `scBridge` JS bridge for `<playable>` ad creatives. Every call is posted to the renderer's
 * handler before it is acted upon.
 */
internal class PlayableBridge(private val renderer: PlayableRenderer) {

    /**
     * JavascriptInterface methods run on a WebView background thread; posting keeps all renderer
     * and activity state changes on renderer.handler's thread.
     */
    @JavascriptInterface fun ready() { renderer.handler.post { onReady(renderer) } }
    @JavascriptInterface fun interaction() { renderer.handler.post { onInteraction(renderer) } }
    @JavascriptInterface fun playVideo(url: String?) {
        // Null URLs are dropped here, before any post.
        if (url == null) return
        renderer.handler.post { onPlayVideo(renderer, url) }
    }
    @JavascriptInterface fun error(message: String?, source: String?) {
        renderer.handler.post { onError(renderer, message, source) }
    }
    @JavascriptInterface fun open(url: String?) {
        if (url == null) return
        renderer.handler.post { onOpen(renderer, url) }
    }
    @JavascriptInterface fun reward() { renderer.handler.post { onReward(renderer) } }
    @JavascriptInterface fun close() { renderer.handler.post { onClose(renderer) } }

    private companion object {
        fun onReady(renderer: PlayableRenderer) {
            // Signals from a renderer that hasn't started or was started elsewhere are ignored.
            if (!renderer.started) return
            // Identity guard: ignore signals from a renderer that is no longer the activity's
            // current one.
            val listener = renderer.playableListener ?: return
            val activity = listener.activity
            // playableLoadTracked limits playable_load to once per activity, even across repeated
            // ready() calls.
            if (activity.player === renderer && !activity.playableLoadTracked) {
                activity.playableLoadTracked = true
                AdTracker.instance.sendTrackingEvent("playable_load", activity.adId, "")
            }
        }

        fun onInteraction(renderer: PlayableRenderer) {
            // interacted is set before the identity check, so a stale renderer also stops reacting
            // to further interaction.
            if (!renderer.started || renderer.interacted) return
            renderer.interacted = true
            // Identity guard — see onReady().
            val listener = renderer.playableListener ?: return
            val activity = listener.activity
            if (activity.player !== renderer) return
            // Only the activity's current renderer marks the show as started.
            activity.startShow = true
            if (!activity.playableStartTracked) {
                activity.playableStartTracked = true
                AdTracker.instance.sendTrackingEvent("playable_start", activity.adId, "")
            }
            // The user interacted, so the pending playable timeout is cancelled.
            activity.playableTimeoutTask?.let { activity.timeoutHandler.removeCallbacks(it) }
            // Cleared so the task is not removed again on a later call.
            activity.playableTimeoutTask = null
        }

        fun onPlayVideo(renderer: PlayableRenderer, url: String) {
            if (!renderer.started) return
            renderer.playableListener?.playVideo(renderer, url)
        }

        fun onError(renderer: PlayableRenderer, message: String?, source: String?) {
            val listener = renderer.playableListener ?: return
            // Only errors of the activity's current renderer are tracked.
            if (listener.activity.player !== renderer) return
            // Sent with no extra query parameters; repeated errors are each tracked.
            AdTracker.instance.sendTrackingEvent("playable_runtime_error", listener.activity.adId, "")
        }

        fun onOpen(renderer: PlayableRenderer, url: String) {
            if (!renderer.started) return
            // Links opened before any user interaction are ignored.
            if (!renderer.interacted) return
            val listener = renderer.playableListener ?: return
            val activity = listener.activity
            if (activity.player !== renderer) return
            // playable_complete is sent once per activity, but the external open and click
            // tracking run on every open().
            if (!activity.playableCompleteTracked) {
                activity.playableCompleteTracked = true
                AdTracker.instance.sendTrackingEvent("playable_complete", activity.adId, "")
            }
            ExternalLinkOpener.openExternal(activity, url)
            SCAdActivity.trackClick(activity)
            // Fire the click tracking URLs of the current asset and of its creative set.
            val seq = activity.sequence
            if (seq != null) {
                val index = seq.currentIndex
                // A negative index means no current item, so no click URLs are fired.
                if (index >= 0) {
                    val item = seq.creativeSet.assets[index]
                    if (item.clickTrackingUrls.isNotEmpty()) AdTracker.instance.sendUrls(item.clickTrackingUrls)
                    if (seq.creativeSet.commonClickUrls.isNotEmpty()) AdTracker.instance.sendUrls(seq.creativeSet.commonClickUrls)
                }
            }
            // Called on every accepted open(), not only the first.
            activity.adListener?.onPlayableComplete()
        }

        fun onReward(renderer: PlayableRenderer) {
            // A reward signal from the creative triggers no action.
        }

        fun onClose(renderer: PlayableRenderer) {
            // onComplete dispatches onRendererFinished at most once and cancels the close timer.
            renderer.onComplete()
        }
    }
}

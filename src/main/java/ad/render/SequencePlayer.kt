/*
 * Switches an SCAdActivity to one item of an ad sequence by writing directly into the activity's
 * fields. For any index past the first, it clears the previous item's countdown, playable timeout,
 * skip timer and close button. It then picks a renderer by creative type, swaps it into the player
 * container, shows or hides the mute button from the stored SDK options, hides the progress
 * container and arms a skip timer from the item's closeAfterSec. A skip timer starts only while
 * the activity is resumed; otherwise its delay and index are parked in remainingSkipMs and
 * pendingSkipIndex.
 */
package ad.render

import android.util.Log
import android.view.View
import android.view.ViewGroup
import app.ads.SCSDKOptionsStore
import io.pririto.dsp.SCSDKOptions
import io.pririto.dsp.ad.SCAdActivity

internal class SequencePlayer(val activity: SCAdActivity) {

    fun playSequenceItem(sequence: AdSequence, index: Int) {
        // An out-of-range index, including any index into an empty asset list, returns with no
        // change to the activity.
        if (index < 0 || index >= sequence.creativeSet.assets.size) return
        // Only items after the first reset the previous item's timers, countdown view and close
        // state; index 0 leaves them as they are.
        if (index > 0) {
            activity.countdownTask?.let { activity.countdownHandler.removeCallbacks(it) }; activity.countdownTask = null
            activity.countdownActive = false; activity.countdownSeconds = 0
            activity.countdownView?.let { (it.parent as? ViewGroup)?.removeView(it) }; activity.countdownView = null
            activity.playableTimeoutTask?.let { activity.timeoutHandler.removeCallbacks(it) }; activity.playableTimeoutTask = null
            activity.playableTimedOut = false; activity.rendered = false
            activity.closable = false
            activity.skipTask?.let { activity.skipHandler.removeCallbacks(it) }; activity.skipTask = null; activity.remainingSkipMs = -1L; activity.pendingSkipIndex = -1
            activity.closeButton?.visibility = View.GONE; activity.closeButtonShown = false
        }
        val item = sequence.creativeSet.assets[index]
        // Renderer by creative type; standalone types are logged and fall back to HtmlRenderer
        val renderer = when (item.type) {
            AdType.VAST -> AdRenderer(activity, item)
            AdType.PLAYABLE -> PlayableRenderer(activity, item)
            AdType.IMAGE -> EndcardController(activity, item)
            AdType.BANNER, AdType.MREC, AdType.NATIVE, AdType.HTML -> {
                Log.w("SCAdActivity",
                    "makeRenderer: SDK does not render standalone-type ${item.type} \u2014 should be filtered in SCCreativeSet.from()")
                EndcardController(activity, item)
            }
        }
        val container = activity.playerContainer
        // Without a player container the renderer is built but never attached or started, and the
        // old player stays in place.
        if (container != null) {
            // Release previous player before replacing
            activity.player?.stop()
            activity.player?.view?.let { (it.parent as? ViewGroup)?.removeView(it) }
            container.removeAllViews()
            container.addView(renderer.view)
            activity.player = renderer
            // The listener is set before start(), so any event emitted during start already has a
            // dispatcher.
            renderer.setListener(AdEventDispatcher(activity))
            renderer.start()
        }

        // Mute button
        val opts = SCSDKOptionsStore.storedOptions ?: SCSDKOptions()
        // AUTO shows it only for VAST and PLAYABLE items
        val isVideoType = item.type == AdType.VAST || item.type == AdType.PLAYABLE
        val showMute = when (opts.ui.muteButton) {
            MuteUiMode.DISABLED -> false
            MuteUiMode.ALL_TYPES -> true
            MuteUiMode.AUTO -> isVideoType
        }
        if (showMute) {
            // Create the mute button if missing, then show it and sync the current player's mute state
            val root = activity.findAdContainer()
            // The button is created once, and only when an ad container is found; later items
            // reuse it and just toggle its visibility.
            if (activity.muteButton == null && root != null) activity.addMuteButton(root, false)
            activity.muteButton?.visibility = View.VISIBLE
            // The new player takes the activity-wide muted flag, so the mute state carries across
            // items.
            activity.player?.setMuted(activity.muted)
        } else {
            activity.muteButton?.visibility = View.GONE
        }

        // Progress bar container starts hidden
        val progressContainer = activity.progressBar?.parent as? View
        progressContainer?.visibility = View.GONE

        // Close button
        if (item.type == AdType.PLAYABLE) {
            // Playable: lock close, then schedule the skip timer with 10 extra seconds if closeAfterSec > 0
            activity.closable = false
            activity.skipTask?.let { activity.skipHandler.removeCallbacks(it) }; activity.skipTask = null
            activity.remainingSkipMs = -1L; activity.pendingSkipIndex = -1
            if (item.closeAfterSec > 0) {
                // For a playable with closeAfterSec = 5, the delay is (5 + 10) * 1000 = 15000 ms.
                val skip = (item.closeAfterSec + 10L) * 1_000L
                activity.pendingSkipIndex = index
                // While paused, only the delay is stored; pendingSkipIndex records which item it
                // belongs to.
                if (activity.resumed) { activity.scheduleSkip(index, skip) } else { activity.remainingSkipMs = skip }
            }
        } else {
            // Other types: reset the skip timer, then schedule it if closeAfterSec > 0
            activity.skipTask?.let { activity.skipHandler.removeCallbacks(it) }; activity.skipTask = null
            activity.remainingSkipMs = -1L; activity.pendingSkipIndex = -1
            if (item.closeAfterSec > 0) {
                // Other types get no extra time, so closeAfterSec = 5 gives 5000 ms; zero or a
                // negative value leaves no timer and keeps the -1 markers.
                val skip = item.closeAfterSec * 1_000L
                activity.pendingSkipIndex = index
                if (activity.resumed) activity.scheduleSkip(index, skip) else activity.remainingSkipMs = skip
            }
        }
    }
}

/*
 * Turns renderer callbacks into changes on the shared SCAdActivity state and into tracking sends.
 * Every public method first returns unless the caller is the activity's current player. Most then
 * look up the asset at the sequence's currentIndex. Errors and finished assets can move the
 * sequence forward with advance(). playVideo builds an ExoPlayer view on the UI thread, and
 * PlayerStateListener later releases it and clears the activity's exoPlayer field.
 */
package ad.render

import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.browser.customtabs.CustomTabsIntent
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.StyledPlayerView
import io.pririto.dsp.ad.SCAdActivity

/**
 * Handles the renderer callbacks of [SCAdActivity]: progress tracking, click-through, load and
 * play errors, and moving the creative sequence forward. Callbacks from a renderer that is no
 * longer the activity's current player are ignored.
 */
internal class AdEventDispatcher(val activity: SCAdActivity) {

    /**
     * Renderers that are not AdRenderer get their impression counted here. After that, a PLAYABLE
     * asset becomes closable and its skip countdown is armed.
     */
    fun onRendererStarted(r: AdPlayback) {
        if (activity.player !== r) return
        val seq = activity.sequence ?: return
        val i = seq.currentIndex
        if (i < 0) return
        val t = seq.creativeSet.assets[i].type
        if (r !is AdRenderer) {
            val cur = activity.sequence
            if (cur != null) {
                val ci = cur.currentIndex
                if (ci >= 0) {
                    // The impression is counted only if the activity has resumed at least once, is
                    // resumed now and has window focus. Otherwise the player and index are parked
                    // in the pending fields.
                    if (activity.resumedOnce && activity.resumed && activity.windowFocused) {
                        activity.trackItemImpression(ci)
                        activity.onVisibleImpression()
                    } else {
                        activity.impressionPending = true
                        activity.pendingPlayer = r
                        activity.pendingIndex = ci
                    }
                }
            }
        }
        if (t != AdType.PLAYABLE) return
        // Once closable is true, later start callbacks return here, so the skip timer and timeout
        // are not armed again.
        if (activity.closable) return
        activity.closable = true
        // Any earlier skip task is cancelled and its remaining time and index are reset before a
        // new one is set.
        activity.skipTask?.let { activity.skipHandler.removeCallbacks(it) }
        activity.skipTask = null
        activity.remainingSkipMs = -1L
        activity.pendingSkipIndex = -1
        val seconds = seq.creativeSet.assets[i].closeAfterSec
        // A closeAfterSec of zero or less arms no skip. For example, 5 gives 5000 ms. While the
        // activity is paused, that time is only stored in remainingSkipMs and is not scheduled.
        if (seconds > 0) {
            val total = seconds * 1000L
            activity.pendingSkipIndex = i
            if (!activity.resumed) activity.remainingSkipMs = total
            else activity.scheduleSkip(i, total)
        }
        activity.scheduleTimeout()
        // The activity's mute state is applied to the renderer only while the mute button is
        // shown.
        if (activity.muteButton?.visibility == View.VISIBLE) r.setMuted(activity.muted)
    }

    fun trackProgressEvent(r: AdPlayback, event: String) {
        if (activity.player !== r) return
        // Maps VAST progress names to percentages, so "midpoint" sends "&quartile=50". Names not
        // in the table send nothing.
        val quartile = when (event) {
            "start" -> 0; "firstQuartile" -> 25; "midpoint" -> 50
            "thirdQuartile" -> 75; "complete" -> 100; else -> null
        }
        if (quartile != null) {
            AdTracker.instance.sendTrackingEvent("vast", activity.adId, "&quartile=$quartile")
            if (event == "start") activity.adListener?.onStart()
            else if (event == "complete") activity.adListener?.onComplete()
        }
    }

    /**
     * Click tracking runs in this order: the activity click, the asset's own trackers, then the
     * set-wide trackers. The asset's destination takes priority over the common one.
     */
    fun handleClickThrough(r: AdPlayback) {
        if (activity.player !== r) return
        val seq = activity.sequence ?: return
        val i = seq.currentIndex
        if (i < 0) return
        val item = seq.creativeSet.assets[i]
        SCAdActivity.trackClick(activity)
        if (item.clickTrackingUrls.isNotEmpty()) AdTracker.instance.sendUrls(item.clickTrackingUrls)
        if (seq.creativeSet.commonClickUrls.isNotEmpty()) {
            AdTracker.instance.sendUrls(seq.creativeSet.commonClickUrls)
        }
        val dest = item.clickDestinationUrl ?: seq.creativeSet.commonClickDestinationUrl
        if (!dest.isNullOrEmpty()) {
            // A parse failure, or a link that is not http, goes to openExternal with the raw
            // string. A failed Custom Tab launch is swallowed.
            val uri = try { Uri.parse(dest) } catch (e: Throwable) { null }
            if (uri != null && ExternalLinkOpener.isHttpLink(uri)) {
                try { CustomTabsIntent.Builder().build().launchUrl(activity, uri) } catch (e: Throwable) {}
            } else ExternalLinkOpener.openExternal(activity, dest)
        }
        // onClick is reported even when there is no destination to open.
        activity.adListener?.onClick()
    }

    fun onRendererError(r: AdPlayback, cause: Exception) {
        if (activity.player !== r) return
        val seq = activity.sequence ?: return
        val i = seq.currentIndex
        if (i < 0) return
        // Errors other than SdkException get code 900. A "&code=" suffix is added only when the
        // code is positive.
        val code = if (cause is SdkException) cause.code else 900
        when (seq.creativeSet.assets[i].type) {
            AdType.VAST -> {
                // For VAST, the renderer's started flag chooses between a play error and a load
                // error.
                val started = (r as? AdRenderer)?.started == true
                AdTracker.instance.sendTrackingEvent(
                    if (started) "video_play_error" else "video_load_error", activity.adId,
                    if (code > 0) "&code=$code" else "",
                )
            }
            AdType.PLAYABLE ->
                AdTracker.instance.sendTrackingEvent("playable_load_error", activity.adId, "")
            AdType.IMAGE ->
                AdTracker.instance.sendTrackingEvent("end_card_load_error", activity.adId, "")
            else -> AdTracker.instance.sendTrackingEvent(
                "video_load_error", activity.adId, if (code > 0) "&code=$code" else "",
            )
        }
        val cur = seq.currentIndex
        // The sequence advances only if it is not finished and the failing asset is still current
        // and in range.
        if (!seq.finished && i == cur && i >= 0 && i < seq.creativeSet.assets.size) seq.advance()
    }

    fun onRendererFinished(r: AdPlayback) {
        if (activity.player !== r) return
        val seq = activity.sequence ?: return
        val idx = seq.currentIndex
        if (idx < 0) return
        // The playableCompleteTracked flag keeps playable_complete to one send.
        if (seq.creativeSet.assets[idx].type == AdType.PLAYABLE && !activity.playableCompleteTracked) {
            activity.playableCompleteTracked = true
            AdTracker.instance.sendTrackingEvent("playable_complete", activity.adId, "")
        }
        val i = seq.currentIndex
        if (seq.finished || i < 0 || i >= seq.creativeSet.assets.size) return
        // assetStarted[i] is used here as a once-per-asset guard, so a repeated finish for the
        // same index cannot grant the reward or advance twice.
        if (seq.assetStarted[i]) return
        seq.assetStarted[i] = true
        // The reward is granted only when the finished asset is the sequence's VAST entry at
        // vastIndex.
        if (i == seq.vastIndex && seq.creativeSet.assets[i].type == AdType.VAST) seq.grantReward()
        if (seq.creativeSet.assets[i].type == AdType.VAST && i + 1 < seq.creativeSet.assets.size) {
            seq.advance()
        } else if (seq.creativeSet.assets[i].closeAfterSec == -1) {
            seq.setCardVisible(true, i)
        }
    }

    fun playVideo(r: PlayableRenderer, url: String) {
        if (activity.player !== r) return
        // The player is built on the UI thread, whatever thread calls this.
        activity.runOnUiThread { startPlayback(activity, url) }
    }

    private fun startPlayback(a: SCAdActivity, urlStr: String) {
        // Only one video player exists at a time, because this returns until PlayerStateListener
        // clears exoPlayer.
        if (a.exoPlayer != null) return
        val root = a.findAdContainer() ?: return
        val pv = StyledPlayerView(a).apply {
            useController = true
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
            )
            setBackgroundColor(Color.BLACK)
        }
        root.addView(pv)
        // The close and mute buttons are raised above the full-size player view so they are not
        // covered.
        listOfNotNull(a.closeButton, a.muteButton).forEach { it.bringToFront() }
        val exo = ExoPlayer.Builder(a).build()
        pv.player = exo
        exo.setMediaItem(MediaItem.fromUri(urlStr))
        exo.prepare()
        exo.play()
        exo.addListener(PlayerStateListener(a))
        a.exoPlayer = exo
        a.playerView = pv
    }
}

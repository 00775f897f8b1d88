/*
 * Links one ExoPlayer's events to an AdRenderer. Both readiness and the first rendered frame call
 * onMediaReady, and readiness may also add the countdown label. Playback end records completion
 * and hands off to the dispatcher. Player errors become renderer failures with numeric codes.
 */
package ad.render

import app.ads.SCSDKOptionsStore
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import io.pririto.dsp.SCSDKOptions
import sdk.net.HttpSender

/** ExoPlayer playback-state, first-frame + error hooks for a [AdRenderer]'s player. */
internal class VastPlayerListener(
    private val renderer: AdRenderer,
    private val player: ExoPlayer,
) : Player.Listener {

    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_READY) {
            renderer.prepared = true
            renderer.onMediaReady()
            // shown is set only once a positive duration is known, so the countdown is added at
            // most once per renderer. Duration is rounded up to whole seconds, so 15001 ms becomes
            // 16.
            if (!renderer.shown) {
                val durMs = player.duration
                if (durMs > 0) {
                    renderer.shown = true
                    val dispatcher = renderer.listener
                    if (dispatcher != null) {
                        val seconds = ((durMs + 999) / 1000).toInt()
                        if (dispatcher.activity.player === renderer) {
                            // Without stored options, defaults are used. The countdown also needs
                            // it enabled on the activity and no existing countdown view.
                            val options = SCSDKOptionsStore.storedOptions ?: SCSDKOptions()
                            val activity = dispatcher.activity
                            if (activity.countdownEnabled && activity.countdownView == null && options.ui.showCountdownLabel) {
                                val layout = activity.findAdContainer()
                                if (layout != null) {
                                    activity.addCountdown(layout, seconds)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Completion counts only after start was requested, and only once, through finished.
        // trackedEvents keeps the "complete" URLs to a single send before the dispatcher reports
        // quartile 100 and the finish.
        if (state == Player.STATE_ENDED && renderer.startRequested && !renderer.finished) {
            renderer.finished = true
            renderer.ended = true
            if ("complete" !in renderer.trackedEvents) {
                renderer.trackedEvents.add("complete")
                renderer.trackingUrlMap["complete"]?.forEach { HttpSender.getAsync(it) }
            }
            renderer.listener?.trackProgressEvent(renderer, "complete")
            renderer.listener?.onRendererFinished(renderer)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Missing file or bad HTTP status maps to 401, connection timeout to 402, and codes
        // 3000–4999 or an unsupported container or manifest to 405. Everything else maps to 400.
        renderer.fail(
            when (error.errorCode) {
                PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND, PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> 401

                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> 402

                in 3000..4999, PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED,
                PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED -> 405

                else -> 400
            },
            "ExoPlayer error: ${error.errorCodeName}",
            error,
        )
    }

    override fun onRenderedFirstFrame() {
        renderer.visible = true
        renderer.onMediaReady()
    }
}

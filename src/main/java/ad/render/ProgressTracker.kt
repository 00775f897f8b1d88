/*
 * Polls the renderer's player every 500 ms on its main-thread handler, reposting itself until
 * progress reaches 95% or the player is gone. Each run sizes the activity's progress bar to the
 * played fraction, then fires tracking URLs for every threshold crossed that is not yet in
 * trackedEvents. At 95% it marks the renderer finished and ended and notifies the listener once.
 */
package ad.render

import android.view.View
import android.widget.FrameLayout
import com.google.android.exoplayer2.ExoPlayer
import io.pririto.dsp.ad.SCAdActivity
import sdk.net.HttpSender

/**
 * Progress tracking runnable that fires quartile and completion events.
 */
internal class ProgressTracker(
    private val renderer: AdRenderer,
    private val events: List<Pair<String, Double>>,
) : Runnable {

    override fun run() {
        // A null player ends the loop because nothing is reposted.
        val p: ExoPlayer = renderer.player ?: return
        val duration = p.duration
        // Duration is not positive while still unknown, so the check is retried in 500 ms.
        if (duration <= 0) {
            renderer.handler.postDelayed(this, 500L)
            return
        }
        val progress = p.currentPosition.toDouble() / duration

        // Resize the activity's progress bar to the played fraction of its parent's width
        val listener = renderer.listener
        if (listener != null) {
            val fraction = progress.toFloat()
            val activity: SCAdActivity = listener.activity
            if (activity.player === renderer) {
                // An unmeasured parent gives width 0; e.g. a 1080 px parent at progress 0.5 gives
                // a 540 px bar.
                val parentWidth = (activity.progressBar?.parent as? View)?.width?.takeIf { it > 0 } ?: 0
                val barWidth = (parentWidth * fraction).toInt()
                (activity.progressBar?.layoutParams as? FrameLayout.LayoutParams)?.width = barWidth
                activity.progressBar?.requestLayout()
            }
        }

        // A seek or stall can cross several thresholds in one run; they then fire in list order.
        for (event in events) {
            val (name, threshold) = event
            if (!renderer.trackedEvents.contains(name) && progress >= threshold) {
                renderer.trackedEvents.add(name)
                renderer.trackingUrlMap[name]?.forEach { url ->
                    HttpSender.getAsync(url)
                }
                renderer.listener?.trackProgressEvent(renderer, name)
            }
        }

        // E.g. a 20 s video completes at 19 s; after finishing or before start() the tracker stops
        // without reposting.
        if (progress >= 0.95) {
            if (!renderer.startRequested || renderer.finished) return
            renderer.finished = true
            renderer.ended = true
            if (!renderer.trackedEvents.contains("complete")) {
                renderer.trackedEvents.add("complete")
                renderer.trackingUrlMap["complete"]?.forEach { url ->
                    HttpSender.getAsync(url)
                }
            }
            renderer.listener?.trackProgressEvent(renderer, "complete")
            renderer.listener?.onRendererFinished(renderer)
        } else {
            renderer.handler.postDelayed(this, 500L)
        }
    }
}

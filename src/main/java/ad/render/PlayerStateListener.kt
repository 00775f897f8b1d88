/*
 * Watches an ExoPlayer started for in-ad video. On STATE_ENDED, it posts to the UI thread to
 * release the player, detach its view from its parent and null both activity fields, which lets
 * startPlayback run again.
 */
package ad.render

import android.view.ViewGroup
import com.google.android.exoplayer2.Player
import io.pririto.dsp.ad.SCAdActivity

/** Releases + detaches the video-render ExoPlayer once playback ends. */
internal class PlayerStateListener(private val activity: SCAdActivity) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) {
            activity.runOnUiThread { releasePlayer(activity) }
        }
    }

    companion object {
        private fun releasePlayer(activity: SCAdActivity) {
            activity.exoPlayer?.release()
            activity.exoPlayer = null
            activity.playerView?.let { (it.parent as? ViewGroup)?.removeView(it) }
            activity.playerView = null
        }
    }
}

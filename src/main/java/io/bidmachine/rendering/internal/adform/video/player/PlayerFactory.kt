/*
 * Builds the video Player backend named by a type string and logs which one was made, so callers
 * work only through the Player interface whichever backend they get.
 */
package io.bidmachine.rendering.internal.adform.video.player

import a1.b2.c3
import android.content.Context
import io.bidmachine.rendering.internal.Logger
import io.bidmachine.rendering.internal.adform.video.player.exo.ExoPlayerImpl
import io.bidmachine.rendering.internal.adform.video.player.media.MediaPlayerImpl

object PlayerFactory {
    // "exo" selects the ExoPlayer-based implementation; any other type falls back to MediaPlayer
    @JvmStatic
    fun createPlayer(context: Context, type: String?): Player {
        // A null type compares unequal to "exo", so it also gets MediaPlayerImpl.
        return if (type == "exo") {
            Logger.log("PlayerFactory", "Create player (ExoPlayerImpl)", *arrayOfNulls(0))
            ExoPlayerImpl(context)
        } else {
            Logger.log("PlayerFactory", c3.d4(555), *arrayOfNulls(0))
            MediaPlayerImpl(context)
        }
    }
}

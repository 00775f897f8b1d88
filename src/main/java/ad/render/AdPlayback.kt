package ad.render

import android.view.View

/** One renderer of the creative sequence, mounted by [SequencePlayer]. */
internal interface AdPlayback {
    val view: View
    fun start()
    fun stop()
    fun pause()
    /** The activity is shown again after [pause]. */
    fun resume()
    fun setListener(listener: AdEventDispatcher?)
    fun setMuted(muted: Boolean) {}
    fun onVisibilityChanged(visible: Boolean) {}
}

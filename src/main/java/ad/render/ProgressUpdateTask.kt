package ad.render

/** Every second while the video plays, keeps the activity's countdown on the video's remaining seconds. */
internal class ProgressUpdateTask(private val renderer: AdRenderer) : Runnable {
    override fun run() {
        val p = renderer.player ?: return
        if (renderer.finished || renderer.failed) return
        val a = renderer.listener?.activity
        if (a != null && a.player === renderer && a.countdownActive && p.duration > 0) {
            a.countdownSeconds = ((p.duration - p.currentPosition + 999) / 1000).toInt()
        }
        renderer.handler.postDelayed(this, 1000)
    }
}

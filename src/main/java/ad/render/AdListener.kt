package ad.render

/** Callbacks of the full-screen ad activity; [onShow] fires once with the impression. */
interface AdListener {
    fun onShow() {}
    fun onStart() {}
    fun onComplete() {}
    fun onClick() {}
    fun onReward() {}
    fun onPlayableComplete() {}
    fun onClosed() {}
}

/*
 * Clears retry backoff through runSafely, then starts an upload cycle.
 */
package app.mmp

class ResetAndFlushAction(
    private val queue: UploadScheduler,
) : () -> Unit {
    override fun invoke() {
        val clearBackoff = ClearBackoffAction(queue)
        queue.runSafely(Unit, clearBackoff)
        queue.runUploadCycle()
    }
}

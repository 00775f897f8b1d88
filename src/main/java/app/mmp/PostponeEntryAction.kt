/*
 * Sets an entry's next attempt time to now plus the backoff for its attempts count.
 */
package app.mmp

class PostponeEntryAction(
    private val queue: UploadScheduler,
    private val entry: QueueRecord,
) : () -> Unit {
    override fun invoke() {
        val localStore = queue.store.getOrCreate()
        val nextAt = queue.nowMs() + queue.backoffMs(entry.attempts)
        localStore.markAttempt(entry.id, nextAt)
    }
}

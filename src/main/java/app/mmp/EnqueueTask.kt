/*
 * Adds one new record to the queue and then starts an upload cycle. Each record gets a fresh id
 * from owner.makeId(), zero attempts and a nextAtMs of 0. Priority is 1 only for kind 1 and 0 for
 * every other kind.
 */
package app.mmp

class EnqueueTask(
    private val owner: UploadScheduler,
    private val kind: Int,
    private val atMs: Long,
    private val payload: String
) : () -> Unit {
    override fun invoke() {
        owner.runSafely(Unit) {
            owner.store.getOrCreate().insert(
                QueueRecord(
                    id = owner.makeId(),
                    kind = kind,
                    priority = if (kind == 1) 1 else 0,
                    atMs = atMs,
                    attempts = 0,
                    nextAtMs = 0L,
                    payload = payload
                )
            )
        }
        // This runs whatever runSafely returned, so an insert that did not happen still triggers a
        // cycle for the records already stored.
        owner.runUploadCycle()
    }
}

/*
 * Sends one record, then hands the result to the owner.io executor, which updates the queue. An
 * exception from dispatch counts as a failed send. After a success the entry is deleted and a new
 * upload cycle starts. After a failure the entry is postponed and no cycle starts here.
 */
package app.mmp

class ProcessRecordTask(
    private val owner: UploadScheduler,
    private val record: QueueRecord
) : () -> Unit {
    override fun invoke() {
        val ok = runCatching { owner.uploader.dispatch(record) }.getOrDefault(false)
        UploadScheduler.submit(owner.io) {
            // The id leaves inFlight in both outcomes, before the store is changed.
            owner.inFlight.remove(record.id)
            if (ok) {
                val removed = owner.runSafely(false, DeleteEntryById(owner, record))
                // If the delete did not report success, the record is rescheduled with backoff so
                // it is not left pending as-is.
                if (!removed) {
                    owner.runSafely(Unit, BackoffRescheduleAction(owner, record))
                }
                owner.runUploadCycle()
            } else {
                owner.runSafely(Unit, PostponeEntryAction(owner, record))
            }
        }
    }
}

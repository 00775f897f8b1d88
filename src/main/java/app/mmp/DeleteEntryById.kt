/*
 * Deletes the upload_queue row whose id matches the entry, and returns true even when no row
 * matched.
 */
package app.mmp

class DeleteEntryById(
    private val queue: UploadScheduler,
    private val entry: QueueRecord,
) : () -> Boolean {
    override fun invoke(): Boolean {
        val localStore = queue.store.getOrCreate()
        localStore.dbHelper.writableDatabase.delete(
            "upload_queue",
            "id = ?",
            arrayOf(entry.id),
        )
        return true
    }
}

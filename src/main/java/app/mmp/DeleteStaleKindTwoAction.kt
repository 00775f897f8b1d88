/*
 * Deletes kind 2 upload_queue rows whose at precedes a cutoff one week before the given timestamp,
 * and returns the number of rows deleted.
 */
package app.mmp

class DeleteStaleKindTwoAction(
    private val queue: UploadScheduler,
    private val timestamp: Long,
) : () -> Int {
    override fun invoke(): Int {
        val localStore = queue.store.getOrCreate()
        // entries of kind 2 older than seven days are dropped
        val staleBefore = timestamp - 7L * 24L * 60L * 60L * 1000L
        return localStore.dbHelper.writableDatabase.delete(
            "upload_queue",
            "kind = ? AND at < ?",
            arrayOf(2.toString(), staleBefore.toString()),
        )
    }
}

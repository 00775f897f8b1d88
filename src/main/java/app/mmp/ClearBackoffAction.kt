/*
 * Zeroes next_at on every upload_queue row whose attempts are at most 10 and whose next_at is
 * positive, in one update against the store's writable database.
 */
package app.mmp

import android.content.ContentValues

class ClearBackoffAction(
    private val queue: UploadScheduler,
) : () -> Unit {
    override fun invoke() {
        val localStore = queue.store.getOrCreate()
        val values = ContentValues(1).apply {
            put("next_at", 0L)
        }
        // makes entries that may still be retried due immediately
        localStore.dbHelper.writableDatabase.update(
            "upload_queue",
            values,
            "attempts <= ? AND next_at > 0",
            arrayOf(10.toString()),
        )
    }
}

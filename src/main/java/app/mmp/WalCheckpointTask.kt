/*
 * Runs a passive WAL checkpoint on the installed store; it is skipped while no store exists, and
 * errors are ignored.
 */
package app.mmp

internal object WalCheckpointTask : () -> Unit {
    override fun invoke() {
        UploadQueueManager.store?.let {
            runCatching {
                val db = it.dbHelper.writableDatabase
                db.execSQL("PRAGMA wal_checkpoint(PASSIVE)")
            }
        }
    }
}

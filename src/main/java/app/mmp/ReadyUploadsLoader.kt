/*
 * Loads queue rows already due at nowMillis, up to the in-flight count plus extraLimit, highest
 * priority first and oldest at first within a priority.
 */
package app.mmp

class ReadyUploadsLoader(
    private val queue: UploadScheduler,
    private val nowMillis: Long,
    private val extraLimit: Int,
) : () -> List<QueueRecord> {
    override fun invoke(): List<QueueRecord> {
        val localStore = queue.store.getOrCreate()
        val capacity = queue.inFlight.size + extraLimit
        // A non-positive capacity returns without querying; for example, an inFlight size of 2 and
        // an extraLimit of 3 give a LIMIT of 5.
        if (capacity <= 0) {
            return emptyList()
        }

        val available = ArrayList<QueueRecord>(capacity)
        localStore.dbHelper.writableDatabase.rawQuery(
            "SELECT id,kind,priority,at,attempts,next_at,payload " +
                "FROM upload_queue WHERE next_at <= ? ORDER BY priority DESC, at ASC LIMIT ?",
            arrayOf(nowMillis.toString(), capacity.toString()),
        ).use { cursor ->
            while (cursor.moveToNext()) {
                // Column indexes follow the SELECT list order, so reordering that list requires
                // changing these reads.
                available += QueueRecord(
                    id = cursor.getString(0),
                    kind = cursor.getInt(1),
                    priority = cursor.getInt(2),
                    atMs = cursor.getLong(3),
                    attempts = cursor.getInt(4),
                    nextAtMs = cursor.getLong(5),
                    payload = cursor.getString(6),
                )
            }
        }
        return available
    }
}

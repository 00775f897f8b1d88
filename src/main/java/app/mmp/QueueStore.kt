/*
 * Performs the queue's writes on the shared helper's writable database. It trims each kind to its
 * row cap, records an upload attempt with its retry time, and inserts or replaces a record.
 */
package app.mmp

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

class QueueStore(context: Context) {
    /**
     * Public so WalCheckpointTask can checkpoint this same database.
     */
    val dbHelper = QueueDbHelper(context.applicationContext)

    // Keeps at most 5000 records of a kind by deleting the oldest; returns the number deleted.
    fun pruneKind(kind: Int): Int {
        val countCursor = dbHelper.writableDatabase.rawQuery(
            "SELECT count(*) FROM upload_queue WHERE kind = ?",
            arrayOf(kind.toString())
        )
        val count = countCursor.use { cursor ->
            if (cursor.moveToNext()) cursor.getInt(0) else 0
        }
        // For example, 5200 rows gives an overflow of 200. 4000 rows gives -1000, which is raised
        // to 0, so nothing is deleted.
        val overflow = (count - 5000).coerceAtLeast(0)
        if (overflow == 0) return 0

        val db = dbHelper.writableDatabase
        return db.delete(
            "upload_queue",
            "id IN (SELECT id FROM upload_queue WHERE kind = ? ORDER BY at ASC LIMIT ?)",
            arrayOf(kind.toString(), overflow.toString())
        )
    }

    /**
     * The increment happens inside SQL, so no read is needed first; an unknown id updates no row.
     */
    fun markAttempt(id: String, nextAt: Long) {
        dbHelper.writableDatabase.execSQL(
            "UPDATE upload_queue SET attempts = attempts + 1, next_at = ? WHERE id = ?",
            arrayOf(nextAt, id)
        )
    }

    fun insert(record: QueueRecord) {
        val db = dbHelper.writableDatabase
        val values = ContentValues(7).apply {
            put("id", record.id)
            put("kind", record.kind)
            put("priority", record.priority)
            put("at", record.atMs)
            put("attempts", record.attempts)
            put("next_at", record.nextAtMs)
            put("payload", record.payload)
        }
        // CONFLICT_REPLACE overwrites any row with the same id, so its attempts and next_at take
        // the record's values.
        db.insertWithOnConflict(
            "upload_queue",
            null,
            values,
            SQLiteDatabase.CONFLICT_REPLACE
        )
    }
}

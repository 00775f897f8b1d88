/*
 * Opens the upload queue database in write-ahead-log mode with synchronous NORMAL. On first
 * creation it builds the upload_queue table and its index.
 */
package app.mmp

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class QueueDbHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    /**
     * Runs before onCreate and onOpen, so WAL is enabled before any schema work.
     */
    override fun onConfigure(db: SQLiteDatabase) {
        db.enableWriteAheadLogging()
    }

    override fun onOpen(db: SQLiteDatabase) {
        db.execSQL("PRAGMA synchronous = NORMAL")
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Rows are unique by id; attempts and next_at default to 0 when not given.
        db.execSQL("CREATE TABLE IF NOT EXISTS upload_queue (id TEXT PRIMARY KEY,kind INTEGER NOT NULL,priority INTEGER NOT NULL,at INTEGER NOT NULL,attempts INTEGER NOT NULL DEFAULT 0,next_at INTEGER NOT NULL DEFAULT 0,payload TEXT NOT NULL)")
        // The index serves reads ordered by priority, highest first, then by at, oldest first.
        db.execSQL("CREATE INDEX IF NOT EXISTS upload_queue_pick_idx ON upload_queue(priority DESC, at ASC)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    companion object {
        private const val DB_NAME = "sc_dsp_queue.db"
        private const val DB_VERSION = 1
    }
}

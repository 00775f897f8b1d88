/*
 * Moves pending events from two SharedPreferences files into the upload queue as QueueRecords. The
 * first file holds tracking URLs and the second holds ILRD revenue events. Each file stores one
 * JSON array of rows shaped as {id, item}. Rows that cannot become a record are added to
 * queue.droppedCount. The stored key is removed unless an insert in that batch failed, so a failed
 * batch is read again in full on the next call.
 */
package app.mmp

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object PendingRecordRestorer {
    fun restorePending(context: Context, queue: UploadScheduler) {
        // Every record restored in this call gets the same atMs.
        val now = System.currentTimeMillis()

        val pendingTrackingJson = context
            .getSharedPreferences("sc_dsp_tracking", Context.MODE_PRIVATE)
            .getString("sc_tracking_pending", null)
        if (pendingTrackingJson != null) {
            // The JSONArray constructor throws on malformed text, and runCatching turns that into
            // null.
            val arr = runCatching { JSONArray(pendingTrackingJson) }.getOrNull()
            if (arr == null) {
                // An array that cannot be parsed counts as one drop, however many events it held.
                // It is then deleted so it is never parsed again.
                queue.droppedCount.addAndGet(1)
                context.getSharedPreferences("sc_dsp_tracking", Context.MODE_PRIVATE)
                    .edit()
                    .remove("sc_tracking_pending")
                    .apply()
            } else {
                var failed = false
                var dropped = 0
                for (i in 0 until arr.length()) {
                    val row = arr.optJSONObject(i)
                    // A missing row, or a row without an id, gives an empty id, and the row is
                    // dropped below.
                    val eventId = row?.optString("id").orEmpty()
                    val item = row?.optJSONObject("item")
                    val record = if (eventId.isNotEmpty() && item != null) {
                        val url = item.optString("url")
                        if (url.isNotEmpty()) {
                            // When appendEventId is true, kind 0 makes RecordDispatcher add
                            // event_id=<id> to the URL when it sends. Otherwise kind 2 sends the
                            // URL exactly as stored.
                            val kind = if (item.optBoolean("appendEventId")) 0 else 2
                            // kind is only 0 or 2 on this path, so priority always comes out 0.
                            val priority = if (kind == 1) 1 else 0
                            // Only the url survives into the payload, and the item's other fields
                            // are discarded.
                            val payload = JSONObject()
                                .put("url", url)
                            QueueRecord(
                                id = eventId,
                                kind = kind,
                                priority = priority,
                                atMs = now,
                                attempts = 0,
                                nextAtMs = 0L,
                                payload = payload.toString()
                            )
                        } else null
                    } else null
                    if (record == null) {
                        dropped++
                        continue
                    }
                    // ok is true only when runSafely returns the block's true, after the insert
                    // completed. The fallback value false marks the batch as failed, but the loop
                    // still tries the remaining rows.
                    val ok = queue.runSafely(false) {
                        queue.store.getOrCreate().insert(record)
                        true
                    }
                    if (!ok) {
                        failed = true
                    }
                }
                // Drops are counted once per batch, after the loop.
                if (dropped > 0) {
                    queue.droppedCount.addAndGet(dropped.toLong())
                }
                // Keeping the key on failure lets a later call retry. Rows that were inserted
                // before the failure are read again at that point as well.
                if (!failed) {
                    context.getSharedPreferences("sc_dsp_tracking", Context.MODE_PRIVATE)
                        .edit()
                        .remove("sc_tracking_pending")
                        .apply()
                }
            }
        }

        val pendingIlrdJson = context
            .getSharedPreferences("sc_dsp_ilrd", Context.MODE_PRIVATE)
            .getString("sc_ilrd_pending_events", null)
        if (pendingIlrdJson != null) {
            val arr = runCatching { JSONArray(pendingIlrdJson) }.getOrNull()
            if (arr == null) {
                queue.droppedCount.addAndGet(1)
                context.getSharedPreferences("sc_dsp_ilrd", Context.MODE_PRIVATE)
                    .edit()
                    .remove("sc_ilrd_pending_events")
                    .apply()
            } else {
                var failed = false
                var dropped = 0
                for (i in 0 until arr.length()) {
                    val row = arr.optJSONObject(i)
                    val eventId = row?.optString("id").orEmpty()
                    val item = row?.optJSONObject("item")
                    // An ILRD row must have a non-empty adUnitId inside its item, and also an id.
                    val record = if (eventId.isNotEmpty() && item != null && item.optString("adUnitId").isNotEmpty()) {
                        // The whole item object is stored as the payload.
                        // RecordDispatcher.parseIlrdEvent later reads it back by the same field
                        // names, such as adUnitId and revenue.
                        QueueRecord(
                            id = eventId,
                            kind = 1,
                            priority = 1,
                            atMs = now,
                            attempts = 0,
                            nextAtMs = 0L,
                            payload = item.toString()
                        )
                    } else null
                    if (record == null) {
                        dropped++
                        continue
                    }
                    val ok = queue.runSafely(false) {
                        queue.store.getOrCreate().insert(record)
                        true
                    }
                    if (!ok) {
                        failed = true
                    }
                }
                if (dropped > 0) {
                    queue.droppedCount.addAndGet(dropped.toLong())
                }
                if (!failed) {
                    context.getSharedPreferences("sc_dsp_ilrd", Context.MODE_PRIVATE)
                        .edit()
                        .remove("sc_ilrd_pending_events")
                        .apply()
                }
            }
        }
    }
}

/*
 * One queued upload; kind selects the send path in RecordDispatcher and payload holds JSON text.
 */
package app.mmp

data class QueueRecord(
    val id: String,
    val kind: Int,
    val priority: Int,
    val atMs: Long,
    val attempts: Int,
    val nextAtMs: Long,
    val payload: String
)

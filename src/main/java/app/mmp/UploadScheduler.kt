package app.mmp

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.min

class UploadScheduler(
    val store: LazyHolder,
    val io: ScheduledExecutorService,
    val uploadPool: ExecutorService,
    val config: UploadQueueConfig,
    val uploader: RecordDispatcher = UploadQueueManager.dispatcher,
    val nowMs: () -> Long = WallClockMillis,
    val monoNs: () -> Long = ElapsedRealtimeNanos,
    val makeId: () -> String = RandomUuid,
    val jitter: () -> Double = RandomJitter,
    val onStoreError: (RuntimeException) -> Unit = IgnoreExceptionLambda,
) {
    /**
     * Ids handed to the upload pool; one already listed here is not submitted again, and the set's
     * size limits uploads to four at a time.
     */
    val inFlight = HashSet<String>()

    /**
     * While false, the next cycle runs housekeeping at once, whatever time has passed.
     */
    var running = false
    var lastMonoMs = 0L
    var lastWallMs = 0L

    val droppedCount = AtomicLong(0)
    val evictedCount = AtomicLong(0)
    val errorCount = AtomicLong(0)

    // Runs a store operation; a RuntimeException is counted, reported and replaced by the fallback.
    fun <T> runSafely(fallback: T, block: () -> T): T = try {
        block()
    } catch (e: RuntimeException) {
        errorCount.incrementAndGet()
        runCatching { onStoreError(e) }
        fallback
    }

    fun runUploadCycle() {
        val nowWall = nowMs()
        // Nanoseconds to milliseconds, the unit of the wall clock and lastMonoMs.
        val nowMono = monoNs() / 1_000_000

        // Housekeeping runs at most once a minute, measured on both the monotonic and the wall clock.
        run {
            if (running) {
                val monoDelta = nowMono - lastMonoMs
                val wallDelta = nowWall - lastWallMs
                // Either clock passing a minute is enough, so a wall clock set backwards cannot
                // hold housekeeping off.
                if (maxOf(monoDelta, wallDelta) < 60_000L) return@run
            }

            running = true
            lastMonoMs = nowMono
            lastWallMs = nowWall

            val evicted = runSafely(0, DeleteStaleKindTwoAction(this, nowWall))
            if (evicted > 0) evictedCount.addAndGet(evicted.toLong())

            var dropped = 0
            // Each kind is pruned in its own runSafely, so a failure on one is counted and the
            // others still run.
            dropped += runSafely(0) { store.getOrCreate().pruneKind(1) }
            dropped += runSafely(0) { store.getOrCreate().pruneKind(0) }
            dropped += runSafely(0) { store.getOrCreate().pruneKind(2) }

            if (dropped > 0) droppedCount.addAndGet(dropped.toLong())
        }

        // At most four uploads run at the same time.
        val freeSlots = 4 - inFlight.size
        if (freeSlots <= 0) return

        val ready = runSafely(emptyList<QueueRecord>(), ReadyUploadsLoader(this, nowWall, freeSlots))
        // A record still uploading can come back from the query; skipping it may start fewer than
        // freeSlots uploads this cycle.
        val deduped = ready.filter { it.id !in inFlight }
        deduped.take(freeSlots).forEach { record ->
            inFlight += record.id
            val submitted = submit(uploadPool, ProcessRecordTask(this, record))
            if (!submitted) {
                // The pool rejected the task, so the slot is freed again.
                inFlight.remove(record.id)
            }
        }
    }

    // Exponential backoff from 30 s, capped at 6 h, scaled by the jitter factor.
    fun backoffMs(attempts: Int): Long {
        // Examples: attempts 3 gives 30_000 shl 3 = 240_000 ms; attempts 10 gives 30_720_000,
        // capped to 21_600_000.
        val clamped = attempts.coerceIn(0, 40)
        val capped = if (clamped >= 40) 21_600_000L else {
            val raw = (30_000L shl clamped)
            if (raw <= 0) 21_600_000L else min(raw, 21_600_000L)
        }
        val factor = jitter()
        val jittered = (factor * capped).toLong()
        // At least 1 ms, even when the jitter factor is zero or negative.
        return jittered.coerceAtLeast(1L)
    }

    companion object {
        fun runTask(task: () -> Unit) {
            task()
        }

        // Returns false when the executor rejects the task.
        fun submit(executor: Executor, task: () -> Unit): Boolean {
            // Any exception from execute, such as a rejection by a shut-down pool, gives false.
            return runCatching {
                executor.execute { runTask(task) }
            }.isSuccess
        }
    }
}

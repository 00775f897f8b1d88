/*
 * Starts the upload queue once per process. It builds a single-thread io executor, a four-thread
 * upload pool and one UploadScheduler, then restores pending records. After that, flushes are
 * triggered by a fixed timer, by lifecycle changes and by network availability. Flushes, the
 * restore and WAL checkpoints are all queued on that io executor, so they run one at a time in
 * order.
 */
package app.mmp

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

@Suppress("unused")
internal object UploadQueueManager {

    private const val FLUSH_INTERVAL_MS = 10_000L

    @Synchronized
    fun start(context: Context, config: UploadQueueConfig) {
        if (instance != null) return
        // scheduleWithFixedDelay rejects a non-positive delay, so the period is kept at 1 ms or
        // more.
        flushIntervalMs = FLUSH_INTERVAL_MS.coerceAtLeast(1L)
        val applicationContext = context.applicationContext
        val io = Executors.newSingleThreadScheduledExecutor(::newIoThread)
        val uploadPool = Executors.newFixedThreadPool(4, ::newUploadThread)
        val newStore = LazyHolder(applicationContext, StoreInstaller)
        val scheduler = UploadScheduler(newStore, io, uploadPool, config)
        instance = scheduler
        val initTask = restorePendingTask(applicationContext, scheduler)
        // The restore is queued before the first flush, so the single io thread runs it first.
        io.execute(initTask)
        UploadScheduler.submit(scheduler.io, FlushTask(scheduler))
        // This must be set before scheduleFlush, which reads ioExecutor; while it is null, no
        // periodic flush gets scheduled.
        ioExecutor = io
        scheduleFlush(scheduler)
        scheduleLifecycle(scheduler)
        // Without a ConnectivityManager, no network callback is registered.
        val cm = (applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)
                as? ConnectivityManager) ?: return
        val cb = NetworkAvailableCallback(scheduler)
        runCatching { cm.registerDefaultNetworkCallback(cb) }
    }

    fun registerLifecycle(scheduler: UploadScheduler) {
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver(scheduler))
    }

    fun runTask(task: () -> Unit) {
        task()
    }

    fun checkpointWal(scheduler: UploadScheduler, service: ScheduledExecutorService?, checkpoint: () -> Unit) {
        UploadScheduler.submit(scheduler.io, FlushTask(scheduler))
        if (service != null) {
            // When service is the io executor, the checkpoint runs after the flush queued just
            // above, and a rejection is ignored.
            runCatching { service.execute { runTask(checkpoint) } }
        }
    }

    fun restorePendingTask(context: Context, scheduler: UploadScheduler): () -> Unit {
        return { PendingRecordRestorer.restorePending(context, scheduler) }
    }

    // Registers the lifecycle observer on the main thread.
    fun scheduleLifecycle(scheduler: UploadScheduler) {
        val mainHandler = Handler(Looper.getMainLooper())
        // Lifecycle observers must be added on the main thread, so registration is posted there
        // and runs later.
        mainHandler.post { registerLifecycle(scheduler) }
    }

    fun scheduleFlush(scheduler: UploadScheduler) {
        // The first flush comes one interval after start, and each later flush comes one interval
        // after the previous run ends.
        flushTask = ioExecutor?.scheduleWithFixedDelay(
            { flushOnce(scheduler) },
            flushIntervalMs,
            flushIntervalMs,
            TimeUnit.MILLISECONDS
        )
    }

    fun flushOnce(scheduler: UploadScheduler) {
        // Going through submit keeps a rejection from escaping, because an exception from a
        // periodic task cancels all later runs.
        UploadScheduler.submit(scheduler.io, FlushTask(scheduler))
    }

    // Thread factory for the IO executor.
    fun newIoThread(runnable: Runnable): Thread {
        return Thread(runnable, "sc-dsp-queue-io")
    }

    // Thread factory for the upload pool.
    fun newUploadThread(runnable: Runnable): Thread {
        return Thread(runnable, "sc-dsp-queue-upload")
    }

    @Volatile
    var ioExecutor: ScheduledExecutorService? = null
    var flushTask: ScheduledFuture<*>? = null
    var flushIntervalMs: Long = FLUSH_INTERVAL_MS

    val dispatcher = RecordDispatcher()

    @Volatile
    var instance: UploadScheduler? = null

    @Volatile
    var store: QueueStore? = null
}

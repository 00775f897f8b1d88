package app.event

import android.content.Context
import app.ads.IdentitySnapshotLambda
import app.mmp.UploadQueueConfig
import app.mmp.UploadQueueManager

/**
 * App-side entry point that sets up the upload queue and registers this
 * app's uploader with it.
 *
 * ## Parameters
 *
 * @property context Application context used to initialize the upload queue.
 *
 * @property packageName Your app's base package name.
 *
 * @property identity Source of the device identity.
 *
 * @property callbackBaseUrl The server-side callback URL.
 */
class SdkInitializer(
    context: Context,
    val packageName: String,
    val identity: IdentitySnapshotLambda,
    val callbackBaseUrl: String,
) {
    init {
        UploadQueueManager.start(context, UploadQueueConfig())
        // Each new SdkInitializer replaces the uploader, so the last one constructed is used.
        UploadQueueManager.dispatcher.ilrdSender = ConfigHolder(this)
        // 30 seconds is 30000 ms.
        val intervalMs = 30 * 1000L
        // Locked so the compare, the update and the rescheduling happen as one step.
        synchronized(UploadQueueManager) {
            val interval = intervalMs.coerceAtLeast(1L)
            // Only ever shorten the flush interval; a running queue is rescheduled right away.
            if (interval < UploadQueueManager.flushIntervalMs) {
                UploadQueueManager.flushIntervalMs = interval
                val queue = UploadQueueManager.instance
                if (queue != null) {
                    // With false, an in-flight flush finishes and only the pending schedule is
                    // dropped.
                    UploadQueueManager.flushTask?.cancel(false)
                    UploadQueueManager.scheduleFlush(queue)
                }
            }
        }
    }
}

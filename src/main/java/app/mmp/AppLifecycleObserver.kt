/*
 * Drives the upload scheduler from the process lifecycle: foreground queues a housekeeping reset
 * and then a flush, and background queues a flush and a WAL checkpoint.
 */
package app.mmp

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

internal class AppLifecycleObserver(
    private val uploader: UploadScheduler
) : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            // Clearing running lets the next upload cycle do its housekeeping at once, without
            // waiting out the one-minute gap.
            UploadScheduler.submit(uploader.io) { uploader.running = false }
            UploadScheduler.submit(uploader.io, FlushTask(uploader))
        }
        override fun onStop(owner: LifecycleOwner) {
            UploadQueueManager.checkpointWal(
                uploader,
                UploadQueueManager.ioExecutor,
                WalCheckpointTask
            )
        }
    }

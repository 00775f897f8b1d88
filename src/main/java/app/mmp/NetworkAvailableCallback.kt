/*
 * Queues a ResetAndFlushAction on the scheduler's io executor each time the default network
 * becomes available.
 */
package app.mmp

import android.net.ConnectivityManager
import android.net.Network

internal class NetworkAvailableCallback(
    private val uploader: UploadScheduler
) : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            UploadScheduler.submit(uploader.io, ResetAndFlushAction(uploader))
        }
    }

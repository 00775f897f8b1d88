/*
 * Stores the given QueueStore in UploadQueueManager.store, where WalCheckpointTask finds it.
 */
package app.mmp

internal object StoreInstaller : (QueueStore) -> Unit {
    override fun invoke(store: QueueStore) {
        UploadQueueManager.store = store
    }
}

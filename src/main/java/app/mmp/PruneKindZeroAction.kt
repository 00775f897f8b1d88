package app.mmp

class PruneKindZeroAction(
    private val queue: UploadScheduler,
) : () -> Any {
    override fun invoke(): Any {
        val localStore = queue.store.getOrCreate()
        // Prunes kind 0; the other PruneKind actions prune kinds 1 and 2.
        return localStore.pruneKind(0)
    }
}

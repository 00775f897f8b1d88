package app.mmp

class PruneKindOneAction(
    private val queue: UploadScheduler,
) : () -> Any {
    override fun invoke(): Any {
        val localStore = queue.store.getOrCreate()
        // Prunes kind 1; the other PruneKind actions prune kinds 0 and 2.
        return localStore.pruneKind(1)
    }
}

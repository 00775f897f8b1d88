package app.mmp

class PruneKindTwoAction(
    private val queue: UploadScheduler,
) : () -> Any {
    override fun invoke(): Any {
        val localStore = queue.store.getOrCreate()
        // Prunes kind 2; the other PruneKind actions prune kinds 0 and 1.
        return localStore.pruneKind(2)
    }
}

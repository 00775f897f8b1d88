package app.mmp

class SecondSlotQuery(
    private val queue: UploadScheduler,
) : () -> Any {
    override fun invoke(): Any {
        val localStore = queue.store.getOrCreate()
        // Prunes kind 1; the other slot queries prune kinds 0 and 2.
        return localStore.pruneKind(1)
    }
}

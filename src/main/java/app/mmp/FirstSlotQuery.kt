package app.mmp

class FirstSlotQuery(
    private val queue: UploadScheduler,
) : () -> Any {
    override fun invoke(): Any {
        val localStore = queue.store.getOrCreate()
        // Prunes kind 0; the other slot queries prune kinds 1 and 2.
        return localStore.pruneKind(0)
    }
}

package app.mmp

class ThirdSlotQuery(
    private val queue: UploadScheduler,
) : () -> Any {
    override fun invoke(): Any {
        val localStore = queue.store.getOrCreate()
        // Prunes kind 2; the other slot queries prune kinds 0 and 1.
        return localStore.pruneKind(2)
    }
}

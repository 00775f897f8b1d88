/*
 * Builds the QueueStore on the first getOrCreate call and returns that same instance on every
 * later call. onCreated is called once, with the new store.
 */
package app.mmp

import android.content.Context

class LazyHolder(
    private val context: Context,
    private val onCreated: (QueueStore) -> Unit
) {
    private var instance: QueueStore? = null

    fun getOrCreate(): QueueStore {
        val existing = instance
        if (existing != null) {
            return existing
        }
        val created = QueueStore(context)
        // The field is set before onCreated runs, so a getOrCreate call made from inside the
        // callback gets this store back and does not build a second one.
        instance = created
        onCreated(created)
        return created
    }
}

package app.ads

import io.pririto.dsp.SCSDKOptions

/**
 * In-memory store for the [SCSDKOptions] passed to `initialize`.
 *
 * Null until [commit] has been called.
 */
internal object SCSDKOptionsStore {
    @Volatile
    var storedOptions: SCSDKOptions? = null
        private set

    /** Guards [commit]. */
    private val lock = Any()

    /**
     * Commits [options] once; later calls are ignored with a warning.
     */
    fun commit(options: SCSDKOptions) {
        // The check and the assignment share one lock, so concurrent commits cannot both pass the
        // null test; only the first is kept.
        synchronized(lock) {
            if (storedOptions != null) {
                System.err.println("SCSDKOptionsStore: commit ignored — options already committed at initialize().")
                return
            }
            storedOptions = options
        }
    }
}

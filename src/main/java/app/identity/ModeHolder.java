package app.identity;

/**
 * Holder for the current cache mode. Defaults to FOREGROUND_CACHED.
 */
public abstract class ModeHolder {
    /**
     * Volatile so a mode set on one thread is seen by readers on others without locking.
     */
    public static volatile CacheMode currentMode = CacheMode.FOREGROUND_CACHED;
}

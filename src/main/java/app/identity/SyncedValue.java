package app.identity;

/** Holds a value that is only replaced when the caller's generation is the current one. */
public abstract class SyncedValue {
    public static String value;
    public static long generation = 0;
    public static final Object lock = new Object();

    /**
     * Drops the write unless exp equals generation; both are checked under lock, so a caller
     * holding an older generation cannot overwrite the value.
     */
    public static void setValueIfGeneration(String newValue, long exp) {
        synchronized (lock) {
            if (exp != generation) {
                return;
            }
            value = newValue;
        }
    }
}

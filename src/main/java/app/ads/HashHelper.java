package app.ads;

/**
 * Helper for generating a rolling hash.
 */
public abstract class HashHelper {

    /**
     * Adds the value's hash to the accumulator, then multiplies; int overflow wraps silently.
     */
    public static int combineHash(long value, int accumulator, int prime) {
        return (Long.hashCode(value) + accumulator) * prime;
    }

}

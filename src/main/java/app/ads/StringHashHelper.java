package app.ads;

/**
 * Helper for generating a rolling string hash
 */
public abstract class StringHashHelper {

    /**
     * Throws NullPointerException on a null value; int overflow wraps silently.
     */
    public static int combineStringHash(String value, int accumulator, int prime) {
        return (value.hashCode() + accumulator) * prime;
    }

}

/*
 * Describes a fixed network configuration with no fields, so every instance equals every other
 * instance, and hashCode and toString report the same constant values.
 */
package app.ads;

/**
 * Configuration container for network-related settings.
 */
public final class NetworkConfig {

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NetworkConfig)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Hash of the fixed values bidTokenRequestTimeoutSec=5, nobidBackoffSec=600, adRequestTimeoutMs=500
        int result = HashHelper.combineHash(600L, Long.hashCode(5L) * 31, 31);
        // Folds 5, 600 and 500 as (600 + 5*31)*31 + 500, so every instance hashes to 23905.
        return Long.hashCode(500L) + result;
    }

    @Override
    public final String toString() {
        return "Network(bidTokenRequestTimeoutSec=5, nobidBackoffSec=600, adRequestTimeoutMs=500)";
    }
}

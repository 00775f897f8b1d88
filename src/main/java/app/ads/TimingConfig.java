/*
 * Describes a fixed timing configuration with no fields, so any two instances are equal, and
 * hashCode and toString expose the same six constant values in the same order.
 */
package app.ads;

/**
 * Configuration container for timing-related settings.
 */
public final class TimingConfig {

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimingConfig)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Hash of the fixed values listed in toString()
        int result = HashHelper.combineHash(10L,
                HashHelper.combineHash(30L,
                        HashHelper.combineHash(15L,
                                HashHelper.combineHash(5L, Long.hashCode(5L) * 31, 31), 31), 31), 31);
        // Folds 5, 5, 15, 30, 10 and 60 in toString order, each step computing (value +
        // accumulator) * 31 except this final add, so every instance hashes to 148239425.
        return Long.hashCode(60L) + result;
    }

    @Override
    public final String toString() {
        return "Timing(interstitialSkipDelaySec=5, playableSkipDelaySec=5, rewardedPlayableMinInteractionSec=15, bannerRefreshIntervalSec=30, renderTimeoutSec=10, playableTimeoutSec=60)";
    }
}

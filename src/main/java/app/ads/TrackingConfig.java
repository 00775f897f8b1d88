/*
 * Describes a fixed tracking configuration with no fields, so every instance equals every other
 * instance, and hashCode and toString report three false flags.
 */
package app.ads;

/**
 * Configuration container for tracking-related settings.
 */
public final class TrackingConfig {

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TrackingConfig)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // All three tracking flags are fixed to false
        int result = Boolean.hashCode(false) * 31;
        result = (Boolean.hashCode(false) + result) * 31;
        // Each false contributes 1237, so the hash is (1237*31 + 1237)*31 + 1237, which is 1228341
        // for every instance.
        return Boolean.hashCode(false) + result;
    }

    @Override
    public final String toString() {
        return "Tracking(enablePauseResumeTracking=false, enableMuteUnmuteTracking=false, enablePlayableInteractionTracking=false)";
    }
}

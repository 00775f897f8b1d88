/*
 * Describes a fixed set of upload queue settings with no fields. Equality treats every instance as
 * equal, and hashCode and toString use only constant values, so every instance gives the same hash
 * and the same text.
 */
package app.mmp;

import app.ads.HashHelper;

/** Fixed upload queue settings; all instances are equal. */
public final class UploadQueueConfig {
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UploadQueueConfig)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = Long.hashCode(604800000L) * 31;
        hash = (Integer.hashCode(5000) + hash) * 31;
        hash = HashHelper.combineHash(60000L, HashHelper.combineHash(21600000L, HashHelper.combineHash(30000L, (Integer.hashCode(4) + hash) * 31, 31), 31), 31);
        return Integer.hashCode(10) + hash;
    }

    @Override
    public final String toString() {
        return "Config(mmpFreshnessMs=604800000, maxPerKind=5000, maxConcurrent=4, backoffBaseMs=30000, backoffMaxMs=21600000, maintenanceIntervalMs=60000, backoffResetMaxAttempts=10)";
    }
}

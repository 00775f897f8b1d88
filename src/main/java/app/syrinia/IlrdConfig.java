/*
 * Immutable pair of batching settings, a maximum batch size and an upload interval in seconds,
 * with DEFAULT at 50 and 30. Equality and hashing compare both fields.
 */
package app.syrinia;

public final class IlrdConfig {
    public static final IlrdConfig DEFAULT = new IlrdConfig(50, 30);
    public final int maxBatchSize;
    public final int uploadIntervalSec;

    public IlrdConfig(int maxBatchSize, int uploadIntervalSec) {
        this.maxBatchSize = maxBatchSize;
        this.uploadIntervalSec = uploadIntervalSec;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IlrdConfig)) {
            return false;
        }
        IlrdConfig other = (IlrdConfig) o;
        if (maxBatchSize != other.maxBatchSize) {
            return false;
        }
        return uploadIntervalSec == other.uploadIntervalSec;
    }

    @Override
    public final int hashCode() {
        // Example: for DEFAULT, 50 * 31 + 30 = 1580.
        int hash = Integer.hashCode(maxBatchSize) * 31;
        return Integer.hashCode(uploadIntervalSec) + hash;
    }

    @Override
    public final String toString() {
        return "ILRDConfig(maxBatchSize=" + maxBatchSize + ", uploadIntervalSec=" + uploadIntervalSec + ")";
    }
}

package app.identity

/** Normalizes Google ad id: trim, lowercase compare with zero UUID, "-" when empty or zero. */
object AdIdNormalizer {
    private const val ZERO_AD_ID = "00000000-0000-0000-0000-000000000000"

    fun normalize(rawAdvertisingId: String): String {
        val trimmed = rawAdvertisingId.trim()
        // Lowercasing is only for the check. A real id comes back trimmed in its original case, so
        // "  AB " becomes "AB".
        return if (trimmed.isEmpty() || trimmed.lowercase() == ZERO_AD_ID) "-" else trimmed
    }
}

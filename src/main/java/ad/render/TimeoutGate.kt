package ad.render

/** Expires once the given number of seconds has passed on either the monotonic or the wall clock. */
internal class TimeoutGate(timeoutSeconds: Int) {
    private val clock = ClockSource(CurrentTimeSupplier, MonotonicNanoClock)
    /**
     * Negative timeouts become 0, so such a gate is never fresh; 30 gives 30000 ms.
     */
    private val timeoutMs = timeoutSeconds.coerceAtLeast(0).toLong() * 1_000L
    private val startMono = clock.monoNs()
    private val startWall = clock.wallMs()

    fun isFresh(): Boolean {
        val monoElapsedMs = ((clock.monoNs() - startMono).coerceAtLeast(0L)) / 1_000_000L
        val wallElapsedMs = clock.wallMs() - startWall
        // The larger elapsed time wins, so a forward wall-clock jump expires early and a backward
        // jump cannot extend it.
        return maxOf(monoElapsedMs, wallElapsedMs) < timeoutMs
    }
}

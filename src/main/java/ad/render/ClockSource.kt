package ad.render

/** Wall-clock (milliseconds) and monotonic (nanoseconds) time sources. */
internal class ClockSource(val wallMs: CurrentTimeSupplier2, val monoNs: MonotonicNanoClock)

package ad.render

/** Wall-clock (milliseconds) and monotonic (nanoseconds) time sources. */
internal class ClockSource(val wallMs: () -> Long, val monoNs: () -> Long)

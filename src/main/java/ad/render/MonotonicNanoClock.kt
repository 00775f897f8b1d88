package ad.render

import android.os.SystemClock

/** Monotonic nanosecond clock; falls back to System.nanoTime() if elapsed-realtime fails. */
internal object MonotonicNanoClock : () -> Long {
    /**
     * A fallback reading has a different origin and can't be compared with an elapsed-realtime
     * one.
     */
    override fun invoke(): Long = try { SystemClock.elapsedRealtimeNanos() } catch (e: Throwable) { System.nanoTime() }
}

/*
 * Reads nanoseconds from SystemClock.elapsedRealtimeNanos(), and returns System.nanoTime() instead
 * when that call throws.
 */
package app.mmp

import android.os.SystemClock

internal object ElapsedRealtimeNanos : () -> Long {
    override fun invoke(): Long = runCatching {
        SystemClock.elapsedRealtimeNanos()
    }.getOrDefault(System.nanoTime())
}

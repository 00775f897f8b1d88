/*
 * Returns the current wall-clock time in milliseconds.
 */
package app.mmp

internal object WallClockMillis : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}

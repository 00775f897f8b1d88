/*
 * Returns a random multiplier in the range [0.5, 1.5).
 */
package app.mmp

internal object RandomJitter : () -> Double {
    override fun invoke(): Double = 0.5 + Math.random()
}

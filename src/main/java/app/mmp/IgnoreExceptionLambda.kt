/*
 * Takes a RuntimeException and discards it, returning Unit.
 */
package app.mmp

internal object IgnoreExceptionLambda : (RuntimeException) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") it: RuntimeException) = Unit
}

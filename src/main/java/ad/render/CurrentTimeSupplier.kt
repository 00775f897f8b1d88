package ad.render

/**
 * Wall-clock milliseconds, supplied as () -> Long so AdTracker's ts values share one source.
 */
internal object CurrentTimeSupplier : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}

/** Supplies the current wall-clock time in milliseconds. */
val currentTimeSupplier: () -> Long = { System.currentTimeMillis() }

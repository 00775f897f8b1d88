package ad.render

/** Supplies the current wall-clock time in milliseconds. */
val currentTimeSupplier: () -> Long = { System.currentTimeMillis() }

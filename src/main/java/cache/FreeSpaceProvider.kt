/*
 * Reports usable bytes on the file's volume, or Long.MAX_VALUE on failure.
 */
package cache

import java.io.File

class FreeSpaceProvider(private val file: File) : () -> Long {
    override fun invoke(): Long = try {
        file.usableSpace
    } catch (t: Throwable) {
        Long.MAX_VALUE
    }
}

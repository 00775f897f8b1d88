/*
 * Returns a new random UUID as a string.
 */
package app.mmp

import java.util.UUID

internal object RandomUuid : () -> String {
    override fun invoke(): String = UUID.randomUUID().toString()
}

/*
 * Formats one byte as two lowercase hex digits for cache file names.
 */
package cache

object HexByteFormatter : (Byte) -> String {
    override fun invoke(byte: Byte): String = "%02x".format(byte)
}

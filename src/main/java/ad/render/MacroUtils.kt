/*
 * Builds URL-safe values for ad tracking templates: fillTemplate substitutes four bracketed macros
 * and percent-encodes the asset URI and playhead through encodeUrl; a playhead of 3723456 ms
 * becomes 01:02:03.456, and encoding then turns its colons into %3A.
 */
package ad.render

import kotlin.random.Random

object MacroUtils {

    /** Percent-encodes a string's UTF-8 bytes. RFC 3986 unreserved chars left as-is. */
    fun encodeUrl(s: String): String = buildString(s.length * 3 / 2) {
        for (b in s.toByteArray(Charsets.UTF_8)) {
            val c = b.toInt().toChar()
            // Any non-ASCII UTF-8 byte is negative and becomes a char above 127, so only ASCII
            // letters, digits and -._~ pass through; é (bytes C3 A9) becomes %C3%A9.
            if (c.isLetterOrDigit() && c.code < 128 || c in "-._~") append(c)
            else { append('%'); append("%02X".format(b.toInt() and 0xFF)) }
        }
    }

    /**
     * Replaces the [ERRORCODE], [ASSETURI], [ADPLAYHEAD] and [CACHEBUSTING] macros.
     * A negative playhead leaves [ADPLAYHEAD] empty.
     */
    fun fillTemplate(template: String, errorCode: Int, assetUri: String?, playheadMs: Long) =
        template
            .replace("[ERRORCODE]", errorCode.toString())
            .replace("[ASSETURI]", assetUri?.let { encodeUrl(it) } ?: "")
            .replace(
                "[ADPLAYHEAD]",
                if (playheadMs < 0) "" else encodeUrl(String.format(
                    "%02d:%02d:%02d.%03d",
                    playheadMs / 3_600_000,
                    (playheadMs % 3_600_000) / 60_000,
                    (playheadMs % 60_000) / 1_000,
                    playheadMs % 1_000,
                ))
            )
            .replace("[CACHEBUSTING]", String.format("%08d", Random.nextInt(100_000_000)))
}

/*
 * Computes a fixed text color by parsing a hex color, converting it to relative luminance and
 * comparing its contrast ratio against white and against black.
 */
package ad.render

// Picks white or black text for the brand color #5856D6, whichever has the higher WCAG contrast.
internal object ColorUtils {
    fun contrastTextColor(): String {
        val rgb = parseHexColor("#5856D6") ?: return "#FFFFFF"
        val lBg = linearLuminance(rgb.first, rgb.second, rgb.third)
        val ratioWhite = 1.05 / (lBg + 0.05)
        // White has luminance 1.0 and black 0.0, so the ratios are 1.05/(L+0.05) and
        // (L+0.05)/0.05, and a tie goes to white.
        val ratioBlack = (lBg + 0.05) / (0.0 + 0.05)
        return if (ratioWhite >= ratioBlack) "#FFFFFF" else "#000000"
    }

    private fun parseHexColor(hex: String): Triple<Int, Int, Int>? {
        var s = hex.trim()
        if (s.startsWith("#")) s = s.substring(1)
        // Three-digit shorthand is expanded, so "abc" becomes "aabbcc"; any length other than six
        // then yields null.
        if (s.length == 3) s = s.map { "$it$it" }.joinToString("")
        if (s.length != 6) return null
        val v = s.toLongOrNull(16) ?: return null
        return Triple(
            ((v shr 16) and 0xFF).toInt(),
            ((v shr 8) and 0xFF).toInt(),
            (v and 0xFF).toInt(),
        )
    }

    private fun linearLuminance(r: Int, g: Int, b: Int): Double {
        fun ch(c: Int): Double {
            val n = c / 255.0
            return if (n <= 0.03928) n / 12.92 else Math.pow((n + 0.055) / 1.055, 2.4)
        }
        return 0.2126 * ch(r) + 0.7152 * ch(g) + 0.0722 * ch(b)
    }
}

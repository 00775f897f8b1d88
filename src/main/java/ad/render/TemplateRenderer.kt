package ad.render

// Replaces every known `{{KEY}}` slot with its HTML-escaped value from `values`
// (empty if there is no entry). Unknown slots and an unclosed `{{` stay literal.
internal object TemplateRenderer {
    fun renderTemplate(template: String, values: Map<TemplateKey, String>): String {
        val sb = StringBuilder(template.length)
        var i = 0
        val n = template.length
        while (i < n) {
            val open = template.indexOf("{{", i)
            if (open < 0) {
                sb.append(template, i, n)
                break
            }
            sb.append(template, i, open)
            // The search starts after "{{", so the opening braces cannot also count as the closing
            // ones.
            val close = template.indexOf("}}", open + 2)
            if (close < 0) {
                // An unclosed "{{" and everything after it are copied unchanged.
                sb.append(template, open, n)
                break
            }
            // The literal includes both brace pairs, and it is matched against TemplateKey in that
            // form.
            val literal = template.substring(open, close + 2)
            val key = TemplateKey.fromLiteral(literal)
            if (key != null) {
                // A known key with no value renders as an empty string.
                val raw = values[key] ?: ""
                // Inline HTML-escape.
                val escaped = StringBuilder(raw.length)
                for (ch in raw) {
                    // Each value is escaped, so "a<b" becomes "a&lt;b".
                    when (ch) {
                        '&' -> escaped.append("&amp;")
                        '<' -> escaped.append("&lt;")
                        '>' -> escaped.append("&gt;")
                        '"' -> escaped.append("&quot;")
                        '\'' -> escaped.append("&#39;")
                        else -> escaped.append(ch)
                    }
                }
                sb.append(escaped.toString())
            } else {
                sb.append(literal)
            }
            // Scanning resumes after "}}", so substituted values are never re-expanded.
            i = close + 2
        }
        return sb.toString()
    }
}

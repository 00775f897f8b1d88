/*
 * Checks that TemplateRenderer.renderTemplate HTML-escapes known TemplateKey values only once,
 * empties a known slot that has no value, and leaves unknown, lowercase and unclosed placeholders,
 * and inserted text, as written.
 */
package ad.render

import org.junit.Assert.assertEquals
import org.junit.Test

class TemplateRendererTest {
    @Test
    fun knownSlotsAreEscapedOnceAndEverythingElseStaysLiteral() {
        val out = TemplateRenderer.renderTemplate(
            "<a title=\"{{CTA_TEXT}}\">{{ENDCARD_TITLE}}|{{NOPE}}|{{cta_text}}|{{CTA_IMAGE_URL}}|{{BRAND_COLOR",
            mapOf(TemplateKey.CTA_TEXT to "a<b & \"c\" 'd'>", TemplateKey.ENDCARD_TITLE to "{{CTA_TEXT}}"))
        assertEquals("<a title=\"a&lt;b &amp; &quot;c&quot; &#39;d&#39;&gt;\">{{CTA_TEXT}}|{{NOPE}}|{{cta_text}}||{{BRAND_COLOR", out)
    }
}

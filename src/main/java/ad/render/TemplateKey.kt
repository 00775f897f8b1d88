package ad.render

/** Template slots, written `{{NAME}}` in the CTA and end-card HTML. */
internal enum class TemplateKey {
    CTA_TEXT, CTA_IMAGE_URL, BRAND_COLOR, BRAND_TEXT_COLOR, END_CARD_IMAGE_URL, ENDCARD_TITLE;

    companion object {
        fun fromLiteral(literal: String): TemplateKey? = entries.firstOrNull { "{{${it.name}}}" == literal }
    }
}

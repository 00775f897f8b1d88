/*
 * Extracts the parts of a VAST XML string needed for playback and tracking into a ParsedVast.
 * parse reads the document with external entities and external DTD loading turned off where the
 * parser supports it. It then uses findElements to collect elements by tag name anywhere in the
 * tree, ignoring nesting. Any parse error yields null, as does a document with no MediaFile.
 */
package ad.render

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Node
import org.xml.sax.InputSource

internal object VastParser {
    /**
     * Only these event names are kept from Tracking elements; any other event attribute value is
     * dropped.
     */
    val validEvents = setOf("start", "firstQuartile", "midpoint",
        "thirdQuartile", "complete") + setOf("verificationNotExecuted")

    // Returns null when there is no MediaFile or the document cannot be parsed.
    fun parse(vast: String): ParsedVast? = runCatching {
        val factory = DocumentBuilderFactory.newInstance()
        // Keep external entities and DTDs out; features a parser does not support are skipped
        runCatching { factory.setFeature("http://xml.org/sax/features/external-general-entities", false) }
        runCatching { factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
        runCatching { factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false) }
        val doc = factory
            .newDocumentBuilder()
            .parse(InputSource(StringReader(vast)))
        doc.documentElement.normalize()

        // Only the first MediaFile in document order is used, whatever its attributes; with none,
        // the whole result is null.
        val mediaUrl    = doc.findElements("MediaFile").firstOrNull()?.textContent?.trim()
            ?: return null
        val impressions = doc.findElements("Impression")
            .map { it.textContent.trim() }
            .filter { it.isNotEmpty() }
        val clickThru   = doc.findElements("ClickThrough").firstOrNull()?.textContent?.trim()
        val clickTrack  = doc.findElements("ClickTracking")
            .map { it.textContent.trim() }.filter { it.isNotEmpty() }
        // Tracking URLs are grouped by their event attribute. Elements with no event or an
        // unlisted one are dropped, as are events whose URLs are all blank.
        val trackingMap = doc.findElements("Tracking")
            .groupBy { it.attributes.getNamedItem("event")?.nodeValue }
            .filterKeys { it != null && it in validEvents }
            .mapKeys { it.key!! }
            .mapValues { (_, nodes) ->
                nodes.map { it.textContent.trim() }.filter { it.isNotEmpty() }
            }.filterValues { it.isNotEmpty() }
        val errors = doc.findElements("Error")
            .map { it.textContent.trim() }.filter { it.isNotEmpty() }

        ParsedVast(mediaUrl, impressions, clickThru, clickTrack, trackingMap, errors)
    }.getOrNull()

    /**
     * Searches the whole document for the tag, so an element at any nesting depth is matched.
     */
    fun Document.findElements(tag: String): List<Node> {
        val nl = getElementsByTagName(tag)
        return (0 until nl.length).map { nl.item(it) }
    }
}

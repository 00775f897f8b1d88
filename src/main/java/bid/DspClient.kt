/*
 * Encodes a bid request as a Cap'n Proto message, posts it over HTTP and decodes the reply into a
 * BidResponse. requestBidResponse fills the message root, serializes it to a byte array and sends
 * it with country and SDK version as query parameters. parse reads the reply root as a Report and
 * maps each creative asset. toBidResponse then copies the parsed fields into the public result.
 */
package bid

import ad.render.AdType
import ad.render.BidResponse
import ad.render.CreativeAsset
import ads.response.ParsedAdResponse
import app.protocol.MessageList
import app.protocol.ReportList
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.nio.channels.Channels
import org.capnproto.MessageBuilder
import org.capnproto.Serialize
import org.capnproto.TextList
import sdk.net.HttpSender

/**
 * Sends a [BidRequest] as a Cap'n Proto Message to `{serverUrl}/v1/tr/bid` and decodes the Report
 * reply. Blocking; null for no bid (204 or the noBid flag); throws on transport or HTTP failure.
 */
class DspClient(private val serverUrl: String) {

    fun requestBidResponse(request: BidRequest): BidResponse? {
        val message = MessageBuilder()
        val root = message.initRoot(MessageList.factory)
        // Kotlin's toByteArray defaults to UTF-8, so the token goes into pointer 0 as its UTF-8
        // bytes.
        root.setDataPointer0(request.bidToken.toByteArray())
        root.setTextPointer1(request.requestId)
        root.setTextPointer2(request.adUnitId)
        root.setTextPointer3(request.adType)
        // Writes 0 into int slot 0; no BidRequest field feeds it.
        root.clearIntField0()
        val out = ByteArrayOutputStream()
        // Serialize.write emits the segment table and segments into the byte stream, and use
        // closes the channel afterwards.
        Channels.newChannel(out).use { Serialize.write(it, message) }
        // Both query values are form-encoded, so a space becomes '+' and an '&' in a value cannot
        // split the query.
        val url = "$serverUrl/v1/tr/bid?country_code=" + URLEncoder.encode(request.countryCode, "UTF-8") +
            "&sdk_version=" + URLEncoder.encode(request.sdkVersion, "UTF-8")
        val reply = HttpSender.post(url, "application/x-capnp", out.toByteArray())
        // 204 is checked before the 2xx range so that a no-bid reply returns null instead of being
        // parsed.
        if (reply.code == 204) return null
        if (reply.code !in 200..299) throw IOException("bid request failed: HTTP ${reply.code}")
        // A 2xx reply with a null body is a failure, not a no-bid.
        val parsed = parse(reply.body ?: throw IOException("bid request failed: empty body"))
        // A decoded Report whose noBid flag is set also yields null.
        return if (parsed.noBid) null else parsed.toBidResponse()
    }

    private fun parse(bytes: ByteArray): ParsedAdResponse {
        val r = Serialize.read(ByteBuffer.wrap(bytes)).getRoot(ReportList.factory)
        // Assets whose kindCode has no AdType are dropped. Codes are one-based, so code 1 maps to
        // the first entry, while 0 or any code past the last entry gives null.
        val assets = r.creativeAssets.mapNotNull { e ->
            val type = AdType.entries.getOrNull(e.kindCode - 1) ?: return@mapNotNull null
            CreativeAsset(
                type, e.url.toString(), e.adm.toString(),
                e.impressionTrackingUrls.strings(), e.clickTrackingUrls.strings(), e.clickDestinationUrl.toString(),
                e.playableTimeoutSec, e.closeAfterSec, e.isVastCtaEnabled,
                e.vastCtaText.toString(), e.vastCtaImageUrl.toString(), e.vastCtaTemplateHtml.toString(),
                e.endcardCtaText.toString(), e.endcardCtaImageUrl.toString(), e.endcardTemplateHtml.toString(),
                e.endcardTitle.toString(), e.endcardTitleImageUrl.toString(),
            )
        }
        // ttlSec is narrowed from Long to Int with toInt, which keeps only the low 32 bits.
        return ParsedAdResponse(
            r.adId.toString(), r.ttlSec.toInt(), r.impressionTrackingUrls.strings().toTypedArray(), r.clickTrackingUrls.strings().toTypedArray(),
            r.revenueMicroUsd, r.expectedRevenueMicroUsd, r.creativeAssetId.toString(), r.revenuePrecision.toString(), r.dspName.toString(),
            r.countryCode.toString(), r.clickDestinationUrl.toString(), assets.toTypedArray(), r.isNoBid,
        )
    }

    /**
     * Converts each Text element to a String, keeping list order.
     */
    private fun TextList.Reader.strings(): List<String> = map { it.toString() }

    private fun ParsedAdResponse.toBidResponse() = BidResponse(
        adId, ttlSec, impressionTrackingUrls.toList(), clickTrackingUrls.toList(), revenueMicroUsd,
        expectedRevenueMicroUsd, creativeAssetId, revenuePrecision, dspName, countryCode, clickDestinationUrl,
        ArrayList(creativeAssets.asList()),
    )
}

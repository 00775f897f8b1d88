/*
 * Sends one queued record and reports whether it counts as handled. Kind 1 payloads are parsed
 * into an SCILRDEvent and converted to SCILRDEventData with revenue in micro-USD. They are then
 * encoded as a Cap'n Proto RequestList together with the package name and identity fields, and
 * posted to callbackBaseUrl/v1/tr/ilrd. Other kinds read a URL from the payload and pass it to
 * Uploader.send. Both handler fields are volatile, so a value set on one thread is seen by the
 * thread that sends.
 */
package app.mmp

import ad.render.Uploader
import app.event.ConfigHolder
import app.event.SCILRDEvent
import app.event.SCILRDEventData
import app.event.SdkInitializer
import app.identity.IdentitySnapshot
import app.protocol.RequestList
import java.io.ByteArrayOutputStream
import java.nio.channels.Channels
import org.capnproto.MessageBuilder
import org.capnproto.Serialize
import org.json.JSONObject
import sdk.net.HttpSender

class RecordDispatcher {
    @Volatile
    var urlHandler: Uploader? = null

    @Volatile
    var ilrdSender: ConfigHolder? = null

    // Kind 1 carries an ILRD revenue event; every other kind carries a tracking URL.
    fun dispatch(record: QueueRecord): Boolean {
        return if (record.kind == 1) {
            val sender = ilrdSender ?: return false
            dispatchIlrd(record, sender)
        } else {
            // With no urlHandler set, a URL record counts as not sent and is kept for another try.
            urlHandler ?: return false
            val url = runCatching { JSONObject(record.payload).optString("url") }.getOrNull()
            if (url.isNullOrEmpty()) {
                // A missing or empty url returns true, which makes ProcessRecordTask delete the
                // record.
                true
            } else {
                // Kind 0 records get the record id appended as event_id.
                val target = if (record.kind == 0) {
                    // For example, url "/t?a=1" with id "e1" becomes "/t?a=1&event_id=e1", and
                    // "/t" becomes "/t?event_id=e1".
                    url + (if (url.contains("?")) "&" else "?") + "event_id=" + record.id
                } else url
                Uploader.send(target)
            }
        }
    }

    // A payload that cannot be parsed is treated as handled so it is not retried.
    private fun dispatchIlrd(record: QueueRecord, sender: ConfigHolder): Boolean {
        val event = runCatching { parseIlrdEvent(record) }.getOrNull() ?: return true
        val revenue = event.revenue
        // For example, revenue 0.0125 becomes Math.round(12500.0) = 12500. NaN or infinite revenue
        // is sent as 0 instead.
        val revenueMicroUsd = if (!revenue.isNaN() && !revenue.isInfinite()) Math.round(revenue * 1000000) else 0L
        val data = SCILRDEventData(
            record.id,
            event.adUnitId,
            event.adFormat,
            revenueMicroUsd,
            event.countryCode,
            event.platform,
            event.timestamp,
            event.mediationNetworkName,
            event.mediationCreativeId,
            event.mediationDspName,
            event.mediationNetworkPlacement,
            event.mediationRevenuePrecision,
            event.mediationAdUnit
        )
        // Each record is sent as a request list that holds exactly one event.
        return sendIlrdEvents(listOf(data), sender)
    }

    private fun parseIlrdEvent(record: QueueRecord): SCILRDEvent {
        val json = JSONObject(record.payload)
        // Missing fields become empty strings, revenue becomes 0.0 and timestamp becomes 0.
        // platform defaults to "android".
        return SCILRDEvent(
            adUnitId = json.optString("adUnitId"),
            adFormat = json.optString("adFormat"),
            revenue = json.optDouble("revenue", 0.0),
            countryCode = json.optString("countryCode"),
            platform = json.optString("platform", "android"),
            timestamp = json.optLong("timestamp"),
            mediationNetworkName = json.optString("mediationNetworkName"),
            mediationCreativeId = json.optString("mediationCreativeId"),
            mediationDspName = json.optString("mediationDspName"),
            mediationNetworkPlacement = json.optString("mediationNetworkPlacement"),
            mediationRevenuePrecision = json.optString("mediationRevenuePrecision"),
            mediationAdUnit = json.optString("mediationAdUnit")
        )
    }

    private fun sendIlrdEvents(
        events: List<SCILRDEventData>,
        sender: ConfigHolder
    ): Boolean {
        val config = sender.config
        // Identity is read at send time, not when the event was queued.
        val identity = config.identity.sdk.currentIdentitySnapshot()
        val requestBytes = serializeRequest(events, config, identity)
        return postRequestAndCheckStatus(requestBytes, config)
    }

    private fun serializeRequest(
        events: List<SCILRDEventData>,
        config: SdkInitializer,
        identity: IdentitySnapshot
    ): ByteArray? {
        val message = MessageBuilder()
        val request = message.initRoot(RequestList.factory)

        request.setPackageName(config.packageName)
        request.setMref(identity.mref)
        // Mmp name and extra tag are cleared rather than set, so the request carries neither
        // value.
        request.clearMmpName()
        request.setGaid(identity.gaid)
        request.clearExtraTag()

        // initEvents sizes the list up front, so index i of builders matches index i of events.
        val builders = request.initEvents(events.size)
        for ((index, event) in events.withIndex()) {
            val item = builders[index]
            item.setEventId(event.eventId)
            item.setAdUnitId(event.adUnitId)
            item.setAdFormat(event.adFormat)
            item.setRevenueMicroUsd(event.revenueMicroUsd)
            item.setCountryCode(event.countryCode)
            item.setPlatform(event.platform)
            item.setTimestampMs(event.timestampMs)
            item.setMediationNetworkName(event.mediationNetworkName)
            item.setMediationCreativeId(event.mediationCreativeId)
            item.setMediationDspName(event.mediationDspName)
            item.setMediationNetworkPlacement(event.mediationNetworkPlacement)
            item.setMediationRevenuePrecision(event.mediationRevenuePrecision)
            item.setMediationAdUnit(event.mediationAdUnit)
        }

        val output = ByteArrayOutputStream()
        // Serialize.write uses Cap'n Proto's standard stream framing, and use closes the channel
        // over the in-memory stream once writing is done.
        Channels.newChannel(output).use { channel -> Serialize.write(channel, message) }
        return output.toByteArray()
    }

    private fun postRequestAndCheckStatus(body: ByteArray?, config: SdkInitializer): Boolean {
        // A null body maps to status -1.
        val status = if (body == null) -1 else {
            HttpSender.post("${config.callbackBaseUrl}/v1/tr/ilrd", "application/x-capnp", body).code
        }
        // Only a 2xx response returns true. Any other code, or -1, leaves the record to be
        // postponed.
        return status in 200..299
    }
}

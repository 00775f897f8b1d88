/*
 * Decodes a Cap'n Proto message whose root is a ProfileList into an SdkInitResponse. Each batch
 * item's stream name, max batch and interval are copied into three parallel arrays. The ilrd batch
 * settings are then built in layers: the first "ilrd" item over the session values, and those over
 * IlrdConfig.DEFAULT. Any Throwable raised while reading or converting makes parse return null, so
 * the caller never sees a partly built response.
 */
package app.syrinia

import app.protocol.ProfileList
import java.io.ByteArrayInputStream
import java.nio.channels.Channels
import org.capnproto.Serialize

/**
 * SDK init 응답 (binary) → [SdkInitResponse] 변환.
 */
object SdkInitParser {

    /**
     * Malformed, truncated or empty input makes Serialize.read or a later getter throw, which
     * lands in the catch below and yields null.
     */
    fun parse(bytes: ByteArray): SdkInitResponse? {
        return try {
            val stream = ByteArrayInputStream(bytes)
            val msg = Serialize.read(Channels.newChannel(stream))
            val pl = msg.getRoot(ProfileList.factory)

            val items = pl.items
            val n = items.size()
            // Index i in streams, maxBatches and intervalSeconds always describes items[i], and
            // the arrays pass unchanged into batchStreams, batchMaxBatch and batchIntervalSec, so
            // they must stay the same length and order.
            val streams = Array(n) { items[it].stream.toString() }
            val maxBatches = IntArray(n) { items[it].maxBatch }
            val intervalSeconds = IntArray(n) { items[it].intervalSec }
            val session = pl.session
            // items 에서 ilrd stream override 추출 (없으면 session 기본값 사용)
            val sessionMax = session.maxBatch
            val sessionInterval = session.intervalSec
            // A session value counts only when it is positive, so a session maxBatch of 0 or -1
            // falls back to IlrdConfig.DEFAULT.maxBatchSize.
            val fallbackMax = if (sessionMax > 0) sessionMax else IlrdConfig.DEFAULT.maxBatchSize
            val fallbackInt = if (sessionInterval > 0) sessionInterval else IlrdConfig.DEFAULT.uploadIntervalSec
            var ilrdMax = fallbackMax
            var ilrdInt = fallbackInt
            // Only the first "ilrd" item is used, and its non-positive fields keep the fallback.
            // For example, maxBatch 0 and intervalSec 10 with an unset session give max 50 and interval 10.
            for (i in 0 until n) {
                if (streams[i] == "ilrd") {
                    if (maxBatches[i] > 0) ilrdMax = maxBatches[i]
                    if (intervalSeconds[i] > 0) ilrdInt = intervalSeconds[i]
                    break
                }
            }

            val tags = pl.tags
            // Only tags with isEnabled set contribute, in message order, and duplicate names are
            // kept.
            val enabledSignals = (0 until tags.size()).map { tags[it] }
                .filter { it.isEnabled }
                .map { it.name.toString() }

            val account = pl.account
            val pref = pl.preferences
            SdkInitResponse(
                ilrdConfig = IlrdConfig(ilrdMax, ilrdInt),
                callbackBaseUrl = session.callbackBaseUrl.toString(),
                eciesPublicKey = account.eciesPublicKey.value.toString(),
                rsaPublicKey = account.rsaPublicKey.value.toString(),
                trackingBaseUrl = pl.token.value.toString(),
                ctaHtmlVastTemplate = pref.vastTemplate.toString(),
                ctaHtmlEndCardTemplate = pref.endCardTemplate.toString(),
                ctaShowDelaySeconds = pref.showDelaySec,
                enabledSignals = enabledSignals.toTypedArray(),
                batchStreams = streams,
                batchMaxBatch = maxBatches,
                batchIntervalSec = intervalSeconds,
            )
        } catch (_: Throwable) {
            null
        }
    }
}

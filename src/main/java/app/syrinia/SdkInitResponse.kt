/*
 * Holds the parsed init configuration. Its own equals, hashCode and toString treat the four array
 * properties by content, not by reference. fetch joins the init request to SdkInitParser. EMPTY is
 * a blank value with default ilrd settings and no signals or batch streams.
 */
package app.syrinia

class SdkInitResponse(
    val ilrdConfig: IlrdConfig,
    val callbackBaseUrl: String,
    val eciesPublicKey: String,
    val rsaPublicKey: String,
    val trackingBaseUrl: String,
    val ctaHtmlVastTemplate: String,
    val ctaHtmlEndCardTemplate: String,
    val ctaShowDelaySeconds: Int,
    val enabledSignals: Array<String>,
    val batchStreams: Array<String>,
    val batchMaxBatch: IntArray,
    val batchIntervalSec: IntArray,
) {
    /**
     * contentEquals is used because each parse builds new arrays, so two responses decoded from
     * the same bytes would otherwise never be equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SdkInitResponse) return false
        if (ilrdConfig != other.ilrdConfig) return false
        if (callbackBaseUrl != other.callbackBaseUrl) return false
        if (eciesPublicKey != other.eciesPublicKey) return false
        if (rsaPublicKey != other.rsaPublicKey) return false
        if (trackingBaseUrl != other.trackingBaseUrl) return false
        if (ctaHtmlVastTemplate != other.ctaHtmlVastTemplate) return false
        if (ctaHtmlEndCardTemplate != other.ctaHtmlEndCardTemplate) return false
        if (ctaShowDelaySeconds != other.ctaShowDelaySeconds) return false
        if (!enabledSignals.contentEquals(other.enabledSignals)) return false
        if (!batchStreams.contentEquals(other.batchStreams)) return false
        if (!batchMaxBatch.contentEquals(other.batchMaxBatch)) return false
        if (!batchIntervalSec.contentEquals(other.batchIntervalSec)) return false
        return true
    }

    companion object {
        /** GET `/v1/tr/init` and parse it; null for a non-2xx reply, no body or an unreadable one. */
        fun fetch(serverUrl: String): SdkInitResponse? = app.identity.BidTokenClient.requestInit(serverUrl)
            .let { r -> r.body?.takeIf { r.code in 200..299 }?.let(SdkInitParser::parse) }

        /**
         * Arguments follow constructor order: IlrdConfig.DEFAULT, six empty strings, a delay of 0,
         * then empty arrays. Zero-length arrays have no elements to overwrite, so this shared
         * instance cannot be changed through them.
         */
        val EMPTY = SdkInitResponse(
            IlrdConfig.DEFAULT, "", "", "", "", "", "", 0,
            emptyArray(), emptyArray(),
            IntArray(0), IntArray(0),
        )
    }

    /**
     * This reads the same fields as equals, so equal responses hash alike. The arrays are mutable,
     * so changing an element after the object is stored in a hash set or map changes its hash.
     */
    override fun hashCode(): Int {
        var result = ilrdConfig.hashCode()
        result = 31 * result + callbackBaseUrl.hashCode()
        result = 31 * result + eciesPublicKey.hashCode()
        result = 31 * result + rsaPublicKey.hashCode()
        result = 31 * result + trackingBaseUrl.hashCode()
        result = 31 * result + ctaHtmlVastTemplate.hashCode()
        result = 31 * result + ctaHtmlEndCardTemplate.hashCode()
        // An Int is added directly because its hashCode is the value itself.
        result = 31 * result + ctaShowDelaySeconds
        result = 31 * result + enabledSignals.contentHashCode()
        result = 31 * result + batchStreams.contentHashCode()
        result = 31 * result + batchMaxBatch.contentHashCode()
        result = 31 * result + batchIntervalSec.contentHashCode()
        return result
    }

    /**
     * contentToString prints the array elements. A plain array interpolation would print only a
     * type and identity hash.
     */
    override fun toString(): String =
        "SdkInitResponse(ilrdConfig=$ilrdConfig, callbackBaseUrl=$callbackBaseUrl, eciesPublicKey=$eciesPublicKey, " +
            "rsaPublicKey=$rsaPublicKey, trackingBaseUrl=$trackingBaseUrl, ctaHtmlVastTemplate=$ctaHtmlVastTemplate, " +
            "ctaHtmlEndCardTemplate=$ctaHtmlEndCardTemplate, ctaShowDelaySeconds=$ctaShowDelaySeconds, " +
            "enabledSignals=${enabledSignals.contentToString()}, batchStreams=${batchStreams.contentToString()}, " +
            "batchMaxBatch=${batchMaxBatch.contentToString()}, batchIntervalSec=${batchIntervalSec.contentToString()})"
}

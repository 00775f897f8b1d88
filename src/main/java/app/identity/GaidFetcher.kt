package app.identity

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Reads Google Advertising ID via [AdvertisingIdClient] with a 2 s timeout.
 *
 * Returns a [AdIdStatus.PERMISSION_DENIED] result when not [permitted].
 */
internal class GaidFetcher(
    private val permitted: Boolean,
    private val context: Context,
) {
    suspend fun fetch(): GaidResult {
        if (!permitted) {
            return GaidResult(id = "", dnt = true, available = false, status = AdIdStatus.PERMISSION_DENIED)
        }
        // A null from the timeout means the lookup did not finish in time.
        val attempt = withTimeoutOrNull(2_000) {
            // runInterruptible lets the timeout interrupt the blocking lookup. runCatching keeps a
            // thrown error apart from the timeout's null.
            runInterruptible { runCatching { AdvertisingIdClient.getAdvertisingIdInfo(context) } }
        } ?: return GaidResult("", dnt = true, available = false, status = AdIdStatus.TIMEOUT)
        val info = attempt.getOrNull()
            ?: return GaidResult("", dnt = true, available = false, status = AdIdStatus.PROVIDER_UNAVAILABLE)
        // The all-zero id and an empty id count the same as limit-ad-tracking: an opt-out with dnt
        // set.
        if (info.isLimitAdTrackingEnabled || info.id == "00000000-0000-0000-0000-000000000000" || info.id.isNullOrEmpty()) {
            return GaidResult("", dnt = true, available = false, status = AdIdStatus.USER_OPT_OUT)
        }
        // The id is non-null here because the isNullOrEmpty check above returned first.
        return GaidResult(info.id!!, dnt = false, available = true, status = AdIdStatus.OK)
    }
}

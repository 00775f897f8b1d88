package app.session

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

/**
 * Tracks the current app session and its per-format impression counts.
 *
 * The session id is regenerated on every process-level `onStart` (via
 * [androidx.lifecycle.ProcessLifecycleOwner]) so a session maps roughly to a
 * foreground episode.
 *
 * @see recordImpression Increment a format counter after an impression.
 * @see snapshot Read a consistent view of all counters.
 */
class SessionTracker {

    /** Identifier of the current session; rotates each foreground. */
    @Volatile
    var sessionId: String = UUID.randomUUID().toString()

    /** Wall-clock millis at which the current session began. */
    @Volatile
    var sessionStartTs: Long = System.currentTimeMillis()

    /** Wall-clock millis of the most recent recorded impression. */
    val lastImpressionTs: AtomicLong = AtomicLong(0L)

    /**
     * Volatile lets unlocked readers see the latest count. Increments stay inside the synchronized
     * recordImpression because ++ on a volatile field is not atomic.
     */
    @Volatile
    var bannerImpressions: Int = 0

    @Volatile
    var mrecImpressions: Int = 0

    @Volatile
    var nativeImpressions: Int = 0

    @Volatile
    var interstitialImpressions: Int = 0

    @Volatile
    var rewardedImpressions: Int = 0

    /**
     * Lifecycle addObserver must run on the main thread; posting lets the tracker be built on any
     * thread. Until the post runs, the id from the field initializer stays in use.
     */
    init {
        // Register the ProcessLifecycle observer from the main thread.
        Handler(Looper.getMainLooper()).post { registerObserver(this) }
    }

    /**
     * Record a single impression against the matching format bucket.
     *
     * @param format The [AdFormat] of the shown ad.
     */
    @Synchronized
    fun recordImpression(format: AdFormat) {
        // Set for every format, including ones that fall into else, so the timestamp can advance
        // while no counter changes.
        lastImpressionTs.set(System.currentTimeMillis())
        when (format) {
            AdFormat.BANNER -> bannerImpressions++
            AdFormat.MREC -> mrecImpressions++
            AdFormat.NATIVE -> nativeImpressions++
            AdFormat.INTERSTITIAL -> interstitialImpressions++
            AdFormat.REWARDED_VIDEO -> rewardedImpressions++
            else -> {}
        }
    }

    /**
     * Produce a consistent point-in-time snapshot of the tracker.
     *
     * @return Immutable [SessionSnapshot].
     */
    @Synchronized
    fun snapshot(): SessionSnapshot =
        SessionSnapshot(
            sessionId = sessionId,
            sessionStartTs = sessionStartTs,
            lastImpressionTs = lastImpressionTs.get(),
            impBanner = bannerImpressions,
            impMrec = mrecImpressions,
            impNative = nativeImpressions,
            impInterstitial = interstitialImpressions,
            impRewarded = rewardedImpressions,
        )

    private companion object {
        /**
         * Register a [androidx.lifecycle.DefaultLifecycleObserver] against
         * [ProcessLifecycleOwner] that rotates [SessionTracker.sessionId] on
         * every process-level `onStart`.
         */
        private fun registerObserver(tracker: SessionTracker) {
            // The process lifecycle holds the observer and the observer holds the tracker, so the
            // tracker stays reachable while registered.
            ProcessLifecycleOwner.get().lifecycle.addObserver(
                SessionStartObserver(tracker),
            )
        }
    }
}

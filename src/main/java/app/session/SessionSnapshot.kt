package app.session

/**
 * Immutable copy of [SessionTracker] state.
 *
 * @property sessionId Identifier of the current session.
 * @property sessionStartTs Wall-clock millis when the session started.
 * @property lastImpressionTs Wall-clock millis of the most recent
 *   impression (0 if none yet).
 * @property impBanner Banner impressions counted by the tracker.
 * @property impMrec MREC impressions counted by the tracker.
 * @property impNative Native impressions counted by the tracker.
 * @property impInterstitial Interstitial impressions counted by the tracker.
 * @property impRewarded Rewarded impressions counted by the tracker.
 */
data class SessionSnapshot(
    val sessionId: String,
    val sessionStartTs: Long,
    val lastImpressionTs: Long,
    val impBanner: Int,
    val impMrec: Int,
    val impNative: Int,
    val impInterstitial: Int,
    val impRewarded: Int,
) {
    /**
     * Fields print in constructor order, e.g. Snapshot(sessionId=abc, sessionStartTs=1000,
     * lastImpressionTs=0, impBanner=2, ...). A lastImpressionTs of 0 means the tracker has
     * recorded no impression yet.
     */
    override fun toString(): String = buildString {
        append("Snapshot(")
        append("sessionId=").append(sessionId)
        append(", sessionStartTs=").append(sessionStartTs)
        append(", lastImpressionTs=").append(lastImpressionTs)
        append(", impBanner=").append(impBanner)
        append(", impMrec=").append(impMrec)
        append(", impNative=").append(impNative)
        append(", impInterstitial=").append(impInterstitial)
        append(", impRewarded=").append(impRewarded)
        append(')')
    }
}

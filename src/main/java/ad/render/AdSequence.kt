package ad.render

import android.view.View

// Plays the assets of a CreativeSet one after another for the ad activity and drives the
// close-button visibility and the reward.
internal class AdSequence(creativeSet: CreativeSet, val mode: AdMode, val host: SequencePlayer) {

    val creativeSet: CreativeSet
    /**
     * The index is -1 before the first advance and again after close.
     */
    var currentIndex = -1
    var finished = false

    /**
     * Both arrays are indexed like the deduped asset list.
     */
    val assetStarted: BooleanArray
    private val cardVisible: BooleanArray
    private var rewardReached = false

    val vastIndex: Int

    init {
        // Defensive dedupe by type — at most one asset per type reaches the playback path.
        val seen = HashSet<AdType>()
        // The first asset of each type is kept and later duplicates are dropped.
        val deduped = creativeSet.assets.filter { seen.add(it.type) }
        this.creativeSet = CreativeSet(
            deduped,
            creativeSet.commonImpressionUrls,
            creativeSet.commonClickUrls,
            creativeSet.commonClickDestinationUrl)

        assetStarted = BooleanArray(deduped.size)
        cardVisible = BooleanArray(deduped.size)

        // Index of the first VAST or PLAYABLE asset, or -1.
        var resolved = -1
        for ((i, asset) in deduped.withIndex()) {
            if (asset.type == AdType.VAST || asset.type == AdType.PLAYABLE) {
                resolved = i
                break
            }
        }
        // The index stays -1 when there is no VAST or PLAYABLE asset.
        vastIndex = resolved
    }

    fun advance() {
        if (finished) return
        val next = currentIndex + 1
        if (next >= creativeSet.assets.size) {
            // Completion counts as rewarded only in REWARDED mode after grantReward has run.
            close(completedRewarded = (mode == AdMode.REWARDED && rewardReached))
            return
        }
        currentIndex = next
        host.playSequenceItem(this, next)
        // playSequenceItem may close or move the sequence on. In that case this stale index is
        // left untouched.
        if (finished || currentIndex != next) return
        val closeAfterSec = creativeSet.assets[currentIndex].closeAfterSec
        // A value of 0 shows the close button at once. Both -1 and positive values hide it here.
        when (closeAfterSec) {
            -1 -> setCardVisible(false, currentIndex)
            0 -> setCardVisible(true, currentIndex)
            else -> setCardVisible(false, currentIndex)  // Positive: hidden for now.
        }
    }

    fun grantReward() {
        if (mode != AdMode.REWARDED || rewardReached) return
        rewardReached = true
        val state = host.activity
        // rewardDelivered is shared with close, so onReward fires at most once per activity.
        if (state.rewarded && !state.rewardDelivered) {
            state.rewardDelivered = true
            state.adListener?.onReward()
        }
    }

    fun setCardVisible(visible: Boolean, forIndex: Int) {
        if (forIndex < 0 || forIndex >= cardVisible.size) return
        // Returns without work when the state is unchanged, so repeated calls leave the view
        // alone.
        if (cardVisible[forIndex] == visible) return
        cardVisible[forIndex] = visible
        val st = host.activity
        // Every index drives the same single close button, so the last change wins.
        st.closeButton?.visibility = if (visible) View.VISIBLE else View.GONE
        st.closeButtonShown = visible
    }

    fun close(completedRewarded: Boolean) {
        // close is idempotent, and a second call does nothing.
        if (finished) return
        finished = true
        currentIndex = -1
        val st = host.activity
        st.layoutReady = true
        st.impressionPending = false
        st.pendingPlayer = null
        st.pendingIndex = null
        // Clear the field before stopping the old player.
        val oldPlayer: AdPlayback? = st.player
        st.player = null
        oldPlayer?.setListener(null)
        oldPlayer?.stop()
        if (completedRewarded && !st.rewardDelivered) {
            st.rewardDelivered = true
            st.adListener?.onReward()
        }
        AdTracker.instance.sendTrackingEvent("close", st.adId, "")
        st.adListener?.onClosed()
        // Callbacks run in a fixed order: reward, close tracking, onClosed, then finish.
        st.finish()
    }
}

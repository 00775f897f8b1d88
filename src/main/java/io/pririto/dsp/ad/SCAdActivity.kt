/*
 * Hosts a full-screen ad on a black root layout. onCreate builds a player container, a bottom
 * progress strip and a hidden close button, then hands the creative set to an AdSequence whose
 * SequencePlayer is given this activity. Internal helpers add mute and countdown labels, arm skip
 * and playable timers, and record per-item and whole-ad impressions. Lifecycle callbacks pause and
 * resume the player and timers. A queued impression is sent only once the activity is resumed and
 * focused and the player it was queued for is still current.
 */
package io.pririto.dsp.ad

import ad.render.AdListener
import ad.render.AdMode
import ad.render.AdPlayback
import ad.render.AdRenderer
import ad.render.AdSequence
import ad.render.AdState
import ad.render.AdTracker
import ad.render.SequencePlayer
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import java.lang.ref.WeakReference

/**
 * Full-screen ad activity: plays [AdState]'s creative set through [AdSequence] and [SequencePlayer],
 * records the impression once the ad is visible and closes through the sequence.
 */
class SCAdActivity : Activity() {

    /**
     * Read once at construction from AdState, so later changes to AdState do not reach this
     * activity; a missing response gives an empty ad id.
     */
    internal val adId: String = AdState.response?.adId ?: ""
    internal val adListener: AdListener? = AdState.listener
    internal val rewarded: Boolean = AdState.rewarded

    internal var sequence: AdSequence? = null
    internal var player: AdPlayback? = null
    internal var playerContainer: ViewGroup? = null
    private var root: FrameLayout? = null
    internal var closeButton: View? = null
    internal var muteButton: View? = null
    internal var muted = false
    internal var progressBar: View? = null
    internal var exoPlayer: ExoPlayer? = null
    internal var playerView: StyledPlayerView? = null

    /**
     * resumedOnce never goes back to false, while resumed follows onResume and onPause;
     * flushImpression needs both, plus window focus.
     */
    internal var resumed = false
    internal var resumedOnce = false
    internal var windowFocused = false
    internal var rewardDelivered = false
    internal var layoutReady = false
    /**
     * impressionPending, pendingPlayer and pendingIndex together describe an impression waiting
     * for visibility, and flushImpression clears all three when it sends it.
     */
    internal var impressionPending = false
    internal var pendingPlayer: AdPlayback? = null
    internal var pendingIndex: Int? = null
    private var impressionTracked = false
    /**
     * Indices of items whose impression URLs were already sent, so trackItemImpression acts at
     * most once per item.
     */
    private val trackedCards = HashSet<Int>()

    /** closable: a playable's skip timer is armed; closeButtonShown: the close button is shown. */
    internal var closable = false
    internal var closeButtonShown = false
    internal val skipHandler = Handler(Looper.getMainLooper())
    internal var skipTask: Runnable? = null
    /**
     * Uptime at which the armed skip task fires, which onPause uses to work out remainingSkipMs.
     */
    private var skipAt = 0L
    /**
     * -1 means no paused skip; onResume re-arms a skip only when this and pendingSkipIndex are
     * both non-negative.
     */
    internal var remainingSkipMs = -1L
    internal var pendingSkipIndex = -1

    /**
     * Timeout and countdown tasks share skipHandler's main-looper handler, so the single
     * removeCallbacksAndMessages in onDestroy clears all three kinds of task.
     */
    internal val timeoutHandler = skipHandler
    internal var playableTimeoutTask: Runnable? = null
    internal var playableTimedOut = false
    internal var rendered = false
    internal var startShow = false
    internal var playableLoadTracked = false
    internal var playableStartTracked = false
    internal var playableCompleteTracked = false

    internal val countdownHandler = skipHandler
    internal var countdownTask: Runnable? = null
    internal var countdownActive = false
    internal var countdownSeconds = 0
    internal var countdownView: View? = null
    internal val countdownEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a creative set the activity finishes at once and registers nothing in AdState.
        val set = AdState.creativeSet ?: return finish()
        // A weak reference lets the show methods detect an open ad without keeping this activity
        // alive after it is gone.
        AdState.activityRef = WeakReference(this)
        val dp = resources.displayMetrics.density
        val top = Gravity.TOP or Gravity.END
        val r = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        playerContainer = FrameLayout(this).also { r.addView(it, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)) }
        // The strip is 4 dp tall at the bottom and starts hidden; at density 2.75 it is
        // (4*2.75).toInt() = 11 px.
        val track = FrameLayout(this).apply { visibility = View.GONE }
        r.addView(track, FrameLayout.LayoutParams(MATCH_PARENT, (4 * dp).toInt(), Gravity.BOTTOM))
        // The bar starts with zero width inside the strip.
        progressBar = View(this).apply { setBackgroundColor(Color.WHITE) }
            .also { track.addView(it, FrameLayout.LayoutParams(0, MATCH_PARENT)) }
        closeButton = label("\u2715").apply {
            visibility = View.GONE
            // The close button goes through sequence.advance() rather than finish(), the same path
            // onBackPressed takes.
            setOnClickListener { sequence?.advance() }
        }.also { r.addView(it, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, top)) }
        root = r
        setContentView(r)
        // The sequence is built after setContentView, so the root is attached and returned by
        // findAdContainer by the time advance() runs.
        sequence = AdSequence(set, if (rewarded) AdMode.REWARDED else AdMode.INTERSTITIAL, SequencePlayer(this))
        sequence?.advance()
    }

    private fun label(text: String) = TextView(this).apply {
        this.text = text
        setTextColor(Color.WHITE)
        textSize = 20f
        // Padding is 12 dp on every side; at density 3.0 that is 36 px.
        val p = (12 * resources.displayMetrics.density).toInt()
        setPadding(p, p, p, p)
    }

    internal fun findAdContainer(): ViewGroup? = root

    /**
     * Stores the starting mute state and adds a top-left toggle label; each click flips muted,
     * swaps the label and applies the new state to whichever player is current.
     */
    internal fun addMuteButton(container: ViewGroup, muted: Boolean) {
        this.muted = muted
        val b = label(if (muted) "Unmute" else "Mute")
        b.setOnClickListener {
            this.muted = !this.muted
            b.text = if (this.muted) "Unmute" else "Mute"
            player?.setMuted(this.muted)
        }
        container.addView(b, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.START))
        muteButton = b
    }

    internal fun addCountdown(container: ViewGroup, seconds: Int) {
        val v = label(seconds.toString())
        container.addView(v, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        countdownView = v
        countdownSeconds = seconds
        countdownActive = true
        countdownTask = object : Runnable {
            override fun run() {
                // Ticks once a second. Starting at 5, the labels 4, 3, 2 and 1 show on the first
                // four ticks, and the fifth tick removes the label and ends the countdown.
                countdownSeconds--
                if (countdownSeconds > 0) {
                    v.text = countdownSeconds.toString()
                    // The task reposts itself. onPause removes it and onResume posts it again a
                    // full second later, so a partly elapsed second starts over.
                    countdownHandler.postDelayed(this, 1000)
                } else {
                    countdownActive = false
                    (v.parent as? ViewGroup)?.removeView(v)
                    countdownView = null
                }
            }
        }.also { countdownHandler.postDelayed(it, 1000) }
    }

    /** Shows the close button for item [index] after [delayMs]; paused while the activity is. */
    internal fun scheduleSkip(index: Int, delayMs: Long) {
        // Cancels any earlier skip task so that only one close timer is armed at a time.
        skipTask?.let { skipHandler.removeCallbacks(it) }
        val task = Runnable {
            skipTask = null
            remainingSkipMs = -1L
            pendingSkipIndex = -1
            // Firing clears the paused state so that a later onResume does not re-arm the skip.
            sequence?.setCardVisible(true, index)
        }
        skipTask = task
        // Uses the same uptime clock as Handler.postDelayed; a 5000 ms skip paused after 2000 ms
        // leaves 3000 ms for onResume.
        skipAt = SystemClock.uptimeMillis() + delayMs
        remainingSkipMs = -1L
        skipHandler.postDelayed(task, delayMs)
    }

    /** A playable nobody interacts with becomes closable after Timing playableTimeoutSec (60 s). */
    internal fun scheduleTimeout() {
        playableTimeoutTask?.let { timeoutHandler.removeCallbacks(it) }
        val task = Runnable {
            playableTimedOut = true
            // Shows the card for whichever item is current when the task fires, not the item that
            // was current when it was armed.
            sequence?.let { it.setCardVisible(true, it.currentIndex) }
        }
        playableTimeoutTask = task
        timeoutHandler.postDelayed(task, 60_000L)
    }

    /** Sends the impression URLs of item [index] (and a VAST's own), once per item. */
    internal fun trackItemImpression(index: Int) {
        val set = sequence?.creativeSet ?: return
        // Out-of-range indices are ignored, and HashSet.add returns false for an index already
        // present, so each item's URLs go out at most once.
        if (index !in set.assets.indices || !trackedCards.add(index)) return
        AdTracker.instance.sendUrls(set.assets[index].impressionTrackingUrls)
        (player as? AdRenderer)?.let { AdTracker.instance.sendUrls(it.impressionUrls) }
    }

    /** The ad's impression: `impression` tracking, the response's impression URLs and the show callback, once. */
    internal fun onVisibleImpression() {
        // Guarded apart from trackedCards: the ad-level impression and onShow fire once per
        // activity, whichever item is showing.
        if (impressionTracked) return
        impressionTracked = true
        AdTracker.instance.sendTrackingEvent("impression", adId, "")
        sequence?.let { AdTracker.instance.sendUrls(it.creativeSet.commonImpressionUrls) }
        adListener?.onShow()
    }

    private fun flushImpression() {
        val i = pendingIndex ?: return
        // Returns while the activity is not resumed and focused, and keeps the impression pending
        // while the player differs from the one it was queued for.
        if (!impressionPending || !(resumedOnce && resumed && windowFocused) || pendingPlayer !== player) return
        impressionPending = false
        pendingPlayer = null
        pendingIndex = null
        // Item impression URLs go out before the ad-level impression and onShow.
        trackItemImpression(i)
        onVisibleImpression()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        resumedOnce = true
        player?.resume()
        // Re-arms a skip paused by onPause, using only the time that was left.
        if (remainingSkipMs >= 0 && pendingSkipIndex >= 0) scheduleSkip(pendingSkipIndex, remainingSkipMs)
        if (countdownActive) countdownTask?.let { countdownHandler.postDelayed(it, 1000) }
        // Called from both onResume and onWindowFocusChanged, since either may arrive last.
        flushImpression()
    }

    override fun onPause() {
        resumed = false
        player?.pause()
        skipTask?.let {
            skipHandler.removeCallbacks(it)
            // The remaining time is clamped to 0, so a task already overdue at pause fires as soon
            // as the activity resumes.
            remainingSkipMs = (skipAt - SystemClock.uptimeMillis()).coerceAtLeast(0L)
        }
        skipTask = null
        countdownTask?.let { countdownHandler.removeCallbacks(it) }
        super.onPause()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        windowFocused = hasFocus
        // Passes window focus to the player as its visibility signal.
        player?.onVisibilityChanged(hasFocus)
        flushImpression()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back only works once the close button is shown, and closes through the sequence.
        if (closeButtonShown) sequence?.advance()
    }

    override fun onDestroy() {
        // The null token removes every pending skip, timeout and countdown task on the shared
        // handler before the player stops and ExoPlayer is released.
        skipHandler.removeCallbacksAndMessages(null)
        player?.stop()
        exoPlayer?.release()
        super.onDestroy()
    }

    companion object {
        /** Sends `click` tracking for the current item. */
        internal fun trackClick(activity: SCAdActivity) {
            val seq = activity.sequence
            // Falls back to -1 when there is no sequence, and the type is then empty.
            val i = seq?.currentIndex ?: -1
            // The type is the current asset's enum name in lower case, looked up by the current
            // index.
            val type = if (seq != null && i >= 0) seq.creativeSet.assets[i].type.name.lowercase() else ""
            AdTracker.instance.sendTrackingEvent("click", activity.adId, AdTracker.assetQueryParams(type, i, -1L))
        }
    }
}

/*
 * Drives SCBannerAdView's refresh timer on Robolectric's paused main looper. showAd and load
 * report to the listener and queue the next load 30 s later, and destroy drops the pending one. A
 * view detached before its load runs does nothing until reattached. The listener records each
 * callback so their order can be checked, and nextScheduledTaskTime gives when the earliest queued
 * task is due.
 */
package io.pririto.dsp.ad

import ad.render.AdType
import ad.render.BidResponse
import ad.render.CreativeAsset
import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SCBannerAdViewTest {

    @Test
    fun failedOrShownLoadRefreshesThirtySecondsLaterUntilDestroyed() {
        val calls = mutableListOf<String>()
        val view = SCBannerAdView(RuntimeEnvironment.getApplication())
        view.listener = object : SCBannerAdListener {
            override fun bannerAdDidLoad(view: SCBannerAdView) { calls += "loaded" }
            override fun bannerAdDidFailToLoad(view: SCBannerAdView, error: String) { calls += "failed" }
            override fun bannerAdDidClick(view: SCBannerAdView) {}
        }
        val looper = shadowOf(Looper.getMainLooper())
        // Gives the delay, relative to uptime, of the earliest task queued on the main looper.
        fun nextRefreshIn() = looper.nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis()
        // No banner-typed creative: the load fails and the next one is queued 30 s later on the main looper.
        view.showAd(BidResponse("b0", 60, emptyList(), emptyList(), 1))
        assertEquals(listOf("failed"), calls)
        assertEquals(30_000L, nextRefreshIn())
        // This stops one millisecond short of the 30 s refresh, so it has not run. If the second
        // showAd only added a task, the next one would be 1 ms away, not 30,000.
        looper.idleFor(Duration.ofMillis(29_999))
        // A shown MRAID creative refreshes 30 s later too, replacing the refresh still pending.
        val html = CreativeAsset(AdType.BANNER, "", "<html><body>ad</body></html>", emptyList(), emptyList(), null,
            0, 0, false, "", "", "", "", "", "", "", "")
        view.showAd(BidResponse("b1", 60, emptyList(), emptyList(), 1, creativeAssets = arrayListOf(html)))
        assertEquals(listOf("failed", "loaded"), calls)
        assertEquals(30_000L, nextRefreshIn())
        view.destroy()
        // With nothing queued, nextScheduledTaskTime is zero, so destroy removed the pending
        // refresh.
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
    }

    @Test
    fun aLoadCutOffByDetachingQueuesNothingAndRunsAgainOnReattach() {
        val calls = mutableListOf<String>()
        val root = Robolectric.buildActivity(Activity::class.java).setup().get().window.decorView as ViewGroup
        val view = SCBannerAdView(root.context)
        view.listener = object : SCBannerAdListener {
            override fun bannerAdDidLoad(view: SCBannerAdView) { calls += "loaded" }
            override fun bannerAdDidFailToLoad(view: SCBannerAdView, error: String) { calls += "failed" }
            override fun bannerAdDidClick(view: SCBannerAdView) {}
        }
        val looper = shadowOf(Looper.getMainLooper())
        root.addView(view)
        view.load()
        // The view is detached before the main looper runs the posted load.
        root.removeView(view)
        // 31 s would cover a 30 s refresh, yet no callback fires, so neither the load nor a
        // refresh ran while the view was detached.
        looper.idleFor(Duration.ofSeconds(31))
        assertEquals(emptyList<String>(), calls)
        // Reattached: the load runs (the SDK is not initialized here, so it fails) and queues its refresh.
        root.addView(view)
        looper.idle()
        assertEquals(listOf("failed"), calls)
        view.destroy()
    }
}

package io.pririto.dsp.ad

import ad.render.AdType
import ad.render.BidResponse
import ad.render.CreativeAsset
import android.os.Looper
import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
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
        // The SDK is not initialised, so every load fails and schedules the next one.
        view.load()
        looper.idle()
        assertEquals(listOf("failed"), calls)
        looper.idleFor(Duration.ofMillis(29_999))
        assertEquals(listOf("failed"), calls)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(listOf("failed", "failed"), calls)

        // A shown MRAID creative also refreshes 30 s later, replacing the pending refresh.
        val html = CreativeAsset(AdType.BANNER, "", "<html><body>ad</body></html>", emptyList(), emptyList(), null,
            0, 0, false, "", "", "", "", "", "", "", "")
        view.showAd(BidResponse("b1", 60, emptyList(), emptyList(), 1, creativeAssets = arrayListOf(html)))
        assertEquals(listOf("failed", "failed", "loaded"), calls)
        assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 30_000), looper.nextScheduledTaskTime)
        view.destroy()
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
    }
}

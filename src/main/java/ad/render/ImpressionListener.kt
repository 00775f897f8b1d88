package ad.render

import android.view.View
import io.pririto.dsp.ad.SCNativeAd
import io.pririto.dsp.ad.SCNativeAdView

/**
 * View-attach listener that fires `recordImpression()` once on `onViewAttachedToWindow`
 * and then self-detaches.
 */
internal class ImpressionListener(
    private val nativeAd: SCNativeAd,
    private val adView: SCNativeAdView
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        nativeAd.recordImpression()
        // Removed after the first attach, so re-attaching adView records no further impression.
        adView.removeOnAttachStateChangeListener(this)
    }

    override fun onViewDetachedFromWindow(v: View) = Unit
}

package io.pririto.dsp.ad

import ad.render.ImpressionListener
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Container for a native ad's views; the first attach after [bind] records the impression. */
class SCNativeAdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    var nativeAd: SCNativeAd? = null
        private set

    fun bind(ad: SCNativeAd) {
        nativeAd = ad
        addOnAttachStateChangeListener(ImpressionListener(ad, this))
    }
}

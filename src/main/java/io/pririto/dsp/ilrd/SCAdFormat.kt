package io.pririto.dsp.ilrd

import app.session.AdFormat

/** Maps the ad format name a mediation passes (e.g. "INTER", "rewarded") onto the [AdFormat] names. */
object SCAdFormat {
    fun normalize(adFormat: String): String = when (val name = adFormat.trim().uppercase()) {
        "INTER" -> AdFormat.INTERSTITIAL.name
        "REWARDED" -> AdFormat.REWARDED_VIDEO.name
        else -> AdFormat.entries.firstOrNull { it.name == name }?.name ?: adFormat
    }
}

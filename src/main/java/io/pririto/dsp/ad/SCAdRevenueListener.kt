package io.pririto.dsp.ad

/** Receives the revenue of a displayed ad. */
typealias SCAdRevenueListener = (SCAdInfo) -> Unit

fun SCAdRevenueListener.adDidPayRevenue(info: SCAdInfo) = invoke(info)

package io.pririto.dsp

import app.ads.NetworkConfig
import app.ads.TimingConfig
import app.ads.TrackingConfig
import app.ads.Ui
import app.ads.Ux

/** SDK options committed at [SCDspSDK.initialize]. */
data class SCSDKOptions(
    val timing: TimingConfig = TimingConfig(),
    val network: NetworkConfig = NetworkConfig(),
    val tracking: TrackingConfig = TrackingConfig(),
    val ui: Ui = Ui(),
    val ux: Ux = Ux(),
)

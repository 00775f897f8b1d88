/*
 * Builds one DeviceInfoList Cap'n Proto message that describes the device, its settings and the
 * current ad session, and returns it serialized as a byte array. The caller's advertising-ID
 * values and the shared privacy flags are written first. Independent groups then read display,
 * build, network, telephony, battery, power, memory, audio, captioning, sensor, storage, time-zone
 * and session data. Each group runs inside its own runCatching, so a failure in one group leaves
 * the fields it had not yet set at their defaults while the other groups are still filled.
 */
package app.identity

import android.app.ActivityManager
import android.content.Context
import android.hardware.Sensor
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.hardware.SensorManager
import android.telephony.TelephonyManager
import android.view.accessibility.CaptioningManager
import app.protocol.DeviceInfoList
import app.session.SessionTracker
import io.pririto.dsp.SCPrivacySettings
import java.io.ByteArrayOutputStream
import java.nio.channels.Channels
import java.util.TimeZone
import org.capnproto.MessageBuilder
import org.capnproto.Serialize

object BidRequestEncoder {

    /**
     * BidTokenClient encrypts and posts the returned bytes. When a system service is unavailable,
     * the as? cast yields null and that group writes nothing instead of failing the whole encode.
     */
    fun encodeBidRequest(
        context: Context,
        gaid: String,
        trackingLimited: Boolean,
        adIdStatus: AdIdStatus,
        session: SessionTracker
    ): ByteArray {
        val message = MessageBuilder()
        // initRoot allocates the root struct inside message. Every setter below writes into this
        // one builder, and the builder is serialized only at the end.
        val root = message.initRoot(DeviceInfoList.factory)

        root.setTextPointer16(gaid)
        root.clearTextPointer15()
        root.setBoolField0(trackingLimited)
        // adIdStatus.value is narrowed to a byte, so only its low eight bits are kept.
        root.setByteField112(adIdStatus.value.toByte())
        root.setBoolField7(SCPrivacySettings.isAgeRestrictedUser)
        root.setBoolField376(SCPrivacySettings.hasUserConsent)
        root.setBoolField377(SCPrivacySettings.isDoNotSell)
        root.setTextPointer6(SCPrivacySettings.tcfConsentString)
        root.setTextPointer7(SCPrivacySettings.usPrivacyString)

        runCatching {
            val res = context.resources
            res.displayMetrics.let { dm ->
                root.setFloatField7(dm.densityDpi.toFloat())
                root.setFloatField8(dm.density)
                root.setFloatField9(dm.xdpi)
                root.setFloatField10(dm.ydpi)
                root.setShortField13(dm.widthPixels.toShort())
                root.setShortField22(dm.heightPixels.toShort())
            }
            res.configuration.let { c ->
                root.setByteField25((if (c.orientation > 0) c.orientation - 1 else 0).toByte())
                // A smallest width of 600dp or more is encoded as 2 and anything narrower as 1.
                // For example, 411dp gives 1.
                root.setByteField24((if (c.smallestScreenWidthDp >= 600) 2 else 1).toByte())
                root.setFloatField13(c.fontScale)
                // Only the first locale in the user's list is used. An empty list leaves all three
                // language fields unset.
                c.locales.get(0)?.let { loc ->
                    root.setTextPointer0(loc.language ?: "")
                    val tag = loc.toLanguageTag()
                    root.setTextPointer8(tag)
                    root.setTextPointer13(tag)
                }
            }
        }

        runCatching {
            root.setTextPointer1(Build.VERSION.RELEASE ?: "")
            root.setTextPointer2(Build.MANUFACTURER ?: "")
            root.setTextPointer3(Build.MODEL ?: "")
            root.setTextPointer10(Build.HARDWARE ?: "")
            root.setTextPointer11Android()
            root.setTextPointer12(Build.BRAND ?: "")
            root.setTextPointer14(Build.HARDWARE ?: "")
            root.setLongField13(SystemClock.elapsedRealtime())
        }

        runCatching {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.let { cm ->
                val activeNetwork = cm.activeNetwork
                val caps = activeNetwork?.let { cm.getNetworkCapabilities(it) }
                if (caps != null) {
                    // Wi-Fi is tested first, so a network reporting both Wi-Fi and cellular
                    // transports is encoded as 1. Other transports, such as Ethernet, give 0.
                    val isWifi = caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    val isCell = caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    root.setByteField1(when {
                        isWifi -> 1
                        isCell -> 2
                        else -> 0
                    }.toByte())
                } else {
                    // This branch runs when there is no active network or its capabilities cannot
                    // be read.
                    root.setBoolField1True()
                }
            }
        }

        runCatching {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.let { tm ->
                val mnc = tm.networkOperator
                // networkOperator holds the MCC digits followed by the MNC digits. "310260" gives
                // 310 and 260, "31026" gives 310 and 26, and a three-character value gives MNC 0.
                // A non-numeric prefix makes toInt throw, which also skips the operator name
                // below.
                if (mnc != null && mnc.length >= 3) {
                    root.setShortField1(mnc.substring(0, 3).toInt().toShort())
                    root.setShortField2((mnc.substring(3).toIntOrNull() ?: 0).toShort())
                }
                root.setTextPointer4(tm.networkOperatorName ?: "")
            }
        }

        runCatching {
            (context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager)?.let { bm ->
                root.setByteField6(when (bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS)) {
                    BatteryManager.BATTERY_STATUS_CHARGING -> 1
                    BatteryManager.BATTERY_STATUS_DISCHARGING -> 2
                    BatteryManager.BATTERY_STATUS_FULL -> 3
                    else -> 0
                }.toByte())
                root.setByteField7Default()
            }
        }

        runCatching {
            (context.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.let { pm ->
                root.setBoolField2(pm.isPowerSaveMode)
            }
        }

        runCatching {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.let { am ->
                ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }.let { mi ->
                    root.setBoolField3(mi.lowMemory)
                    root.setLongField1(mi.threshold)
                    root.setLongField2(mi.totalMem)
                }
            }
        }

        runCatching {
            (context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.let { am ->
                val maxMusic = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                val curMusic = am.getStreamVolume(AudioManager.STREAM_MUSIC)
                // This is the music volume as a fraction of its maximum. For example, 5 of 15
                // gives about 0.333. A zero maximum gives 0 instead of dividing by zero.
                root.setFloatField12(if (maxMusic > 0) curMusic.toFloat() / maxMusic else 0f)
                // Silent maps to 2, vibrate to 1, and normal or any other mode to 0.
                root.setByteField46(when (am.ringerMode) {
                    AudioManager.RINGER_MODE_SILENT -> 2
                    AudioManager.RINGER_MODE_VIBRATE -> 1
                    else -> 0
                }.toByte())
            }
        }

        runCatching {
            (context.getSystemService(Context.CAPTIONING_SERVICE) as? CaptioningManager)?.let { cm ->
                root.setBoolField5(cm.isEnabled)
            }
        }

        runCatching {
            (context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager)?.let { sm ->
                root.setBoolField378(sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null)
            }
        }

        runCatching {
            // This is the total size in bytes of the volume holding the app's files directory, not
            // its free space.
            root.setLongField12(context.filesDir.totalSpace)
        }

        runCatching {
            // The offset is taken at the current instant, so daylight saving is included. UTC+5:30
            // gives 19,800,000 ms / 60000 = 330, and UTC−5 gives −300.
            root.setIntField23(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000)
        }

        runCatching {
            // All session values are read from this single snapshot object rather than from the
            // tracker directly.
            session.snapshot().let { snap ->
                root.setTextPointer5(snap.sessionId)
                root.setLongField7(snap.sessionStartTs)
                root.setLongField8(snap.lastImpressionTs)
                root.setIntField18(snap.impBanner)
                root.setIntField19(snap.impMrec)
                root.setIntField20(snap.impNative)
                root.setIntField21(snap.impInterstitial)
                root.setIntField22(snap.impRewarded)
            }
        }

        val out = ByteArrayOutputStream()
        // Serialize.write emits the Cap'n Proto stream framing, a segment table followed by the
        // segments. use closes the channel afterwards, and the in-memory bytes stay readable
        // through toByteArray.
        Channels.newChannel(out).use { Serialize.write(it, message) }
        return out.toByteArray()
    }
}

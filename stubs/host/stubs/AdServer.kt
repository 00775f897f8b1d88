// Stand-in for the SC DSP ad server (an outside service, not rebuilt). On loopback, ephemeral ports: plain HTTP for
// init, bid token, bids, creatives and tracking; HTTPS on ilrd.adnet.example (stubs/hosts maps it to loopback; the
// certificate is made at start and trusted through a trust store written then) for ILRD. Every reply is built from
// the request; everything received is recorded in [log] so a run can print it; [fail] makes a path answer 503.
package stubs

import ad.render.AdType
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import org.capnproto.MessageBuilder
import org.capnproto.Serialize

class AdServer : AutoCloseable {
    val log = CopyOnWriteArrayList<String>()
    val deviceInfos = CopyOnWriteArrayList<Map<String, Any>>()
    val ilrdEvents = CopyOnWriteArrayList<Map<String, Any>>()
    private var printed = 0
    private val fails = ConcurrentHashMap<String, Pair<Int, AtomicInteger>>()
    private val keys = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
    private val http = MockWebServer()
    private val tls = MockWebServer()
    val url: String get() = "http://localhost:${http.port}"
    val ilrdUrl: String get() = "https://$ILRD_HOST:${tls.port}"

    fun start(): AdServer {
        val cert = HeldCertificate.Builder().addSubjectAlternativeName(ILRD_HOST).build()
        val store = File.createTempFile("standin-trust", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("standin", cert.certificate) }
            .store(store.outputStream(), PASS.toCharArray())
        System.setProperty("javax.net.ssl.trustStore", store.path)
        System.setProperty("javax.net.ssl.trustStorePassword", PASS)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        tls.useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false)
        val d = object : Dispatcher() { override fun dispatch(request: RecordedRequest) = handle(request) }
        http.dispatcher = d; tls.dispatcher = d
        http.start(InetAddress.getByName("localhost"), 0); tls.start(InetAddress.getByName(ILRD_HOST), 0)
        return this
    }

    override fun close() { http.shutdown(); tls.shutdown() }

    /** The next [times] requests to [path] get [code] (503 unless told). */
    fun fail(path: String, times: Int, code: Int = 503) { fails[path] = code to AtomicInteger(times) }

    /** Lines recorded since the last call. */
    fun news(): List<String> = log.toList().drop(printed).also { printed += it.size }

    private fun note(s: String) { log += s }

    private fun handle(r: RecordedRequest): MockResponse {
        val u = r.requestUrl!!
        val p = u.encodedPath
        val q = u.query?.let { "?$it" } ?: ""
        val f = fails[p]
        if (f != null && f.second.getAndDecrement() > 0) return MockResponse().setResponseCode(f.first).also { note("${r.method} $p$q -> ${f.first} (told to fail)") }
        return runCatching { route(r, p, q) }.getOrElse { note("${r.method} $p -> 400 ($it)"); MockResponse().setResponseCode(400) }
    }

    private fun route(r: RecordedRequest, p: String, q: String): MockResponse {
        val u = r.requestUrl!!
        return when {
            p == "/v1/tr/init" -> bin(initConfig()).also { note("init $q ${r.headers.filter { it.first.startsWith("X-") }}") }
            p == "/v1/tr/bid-token" -> bidToken(r)
            p == BID_PATH -> bid(r)
            p.startsWith("/v1/tr/tracking/") -> ok().also { note("tracking ${p.substringAfterLast('/')} $q") }
            p == "/v1/tr/ilrd" -> ilrd(r.body.readByteArray(), r.handshake != null)
            p.startsWith("/3p/") -> ok().also { note("third-party ${p.removePrefix("/3p/")} $q") }
            p.startsWith("/c/") -> creative(p.removePrefix("/c/"), u.queryParameter("ad") ?: "")
            else -> MockResponse().setResponseCode(404).also { note("${r.method} $p$q -> 404") }
        }
    }

    private fun ok() = MockResponse().setBody("")
    private fun bin(b: ByteArray, type: String = "application/x-capnp") =
        MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(b))

    private fun write(m: MessageBuilder) = ByteArrayOutputStream().also { Serialize.write(Channels.newChannel(it), m) }.toByteArray()
    private fun read(b: ByteArray, d: Int, p: Int) = Serialize.read(ByteBuffer.wrap(b)).getRoot(sf(d, p))

    /** Profile (0 data, 10 pointers), laid out as SdkInitParser reads it. */
    private fun initConfig(): ByteArray {
        val m = MessageBuilder()
        val pr = m.initRoot(sf(0, 10))
        pr.list(2, 1, 1, 1)[0].apply { bool(0, true); text(0, "ilrd") }
        pr.struct(4, 1, 1).apply { text(0, ilrdUrl); int(0, 20); int(1, 30) }
        pr.struct(6, 0, 2).apply {
            struct(0, 0, 1).text(0, Base64.getUrlEncoder().withoutPadding().encodeToString(keys.public.encoded))
            struct(1, 0, 1).text(0, "")
        }
        pr.struct(7, 0, 1).text(0, url)
        pr.struct(8, 1, 2).apply {
            text(0, "<html><body style='background:{{BRAND_COLOR}}'><img src='{{END_CARD_IMAGE_URL}}'><h1>{{ENDCARD_TITLE}}</h1>" +
                "<button onclick=\"scBridge.event('click','{}')\">{{CTA_TEXT}}</button></body></html>")
            text(1, "<html><body><button style='color:{{BRAND_TEXT_COLOR}}'>{{CTA_TEXT}}</button></body></html>")
            int(0, 2)
        }
        pr.list(9, 1, 1, 1)[0].apply { int(0, 5); int(1, 10); text(0, "ilrd") }
        return write(m)
    }

    /** 0x01 | ephemeral P-256 point (65) | nonce (12) | AES-256-GCM(ct+tag); key = HKDF-SHA256(ECDH, salt = nonce). */
    private fun bidToken(r: RecordedRequest): MockResponse {
        val b = r.body.readByteArray()
        val dev = runCatching {
            require(b[0].toInt() == 1 && r.getHeader("X-CIPHER-METHOD") == "ecies")
            val spec = ECPublicKeySpec(ECPoint(BigInteger(1, b.copyOfRange(2, 34)), BigInteger(1, b.copyOfRange(34, 66))), (keys.public as ECPublicKey).params)
            val z = KeyAgreement.getInstance("ECDH").run { init(keys.private); doPhase(KeyFactory.getInstance("EC").generatePublic(spec), true); generateSecret() }
            val n = b.copyOfRange(66, 78)
            val prk = hmac(n, z)
            val key = hmac(prk, "sc-dsp-bid-token-v1".toByteArray() + 1.toByte())
            val plain = Cipher.getInstance("AES/GCM/NoPadding").run {
                init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, n)); doFinal(b, 78, b.size - 78)
            }
            deviceInfo(read(plain, 15, 17))
        }.getOrElse { note("bid-token undecryptable (${it.javaClass.simpleName}) -> 400"); return MockResponse().setResponseCode(400) }
        deviceInfos += dev
        val token = "tok-${deviceInfos.size}-${dev["sessionId"]}"
        note("bid-token $dev -> $token (mref header ${r.getHeader("X-SC-MREF")})")
        return MockResponse().setBody(token)
    }

    private fun hmac(k: ByteArray, v: ByteArray) = Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(k, "HmacSHA256")); doFinal(v) }

    /** DeviceInfo (15 data words, 17 pointers), the fields a server keys on. */
    private fun deviceInfo(d: SR) = mapOf(
        "gaid" to d.text(16), "dnt" to d.bool(0), "adIdStatus" to d.byte(112),
        "ageRestricted" to d.bool(7), "hasUserConsent" to d.bool(376), "doNotSell" to d.bool(377),
        "tcf" to d.text(6), "usPrivacy" to d.text(7), "sessionId" to d.text(5), "model" to d.text(3), "osv" to d.text(1),
        "lang" to d.text(0), "screen" to "${d.short(13)}x${d.short(22)}", "imps" to (18..22).map { d.int(it) })

    /** Request (0 data, 7 pointers) with a list of IlrdData (3 data, 13 pointers). */
    private fun ilrd(b: ByteArray, overTls: Boolean): MockResponse {
        val rq = read(b, 0, 7)
        val evs = rq.list(2, 3, 13)
        for (i in 0 until evs.size()) {
            val e = evs[i]
            val ev = mapOf("package" to rq.text(1), "mref" to rq.text(3), "gaid" to rq.text(5), "eventId" to e.text(0),
                "adUnitId" to e.text(3), "adFormat" to e.text(4), "revenueMicroUsd" to e.long(0), "country" to e.text(5),
                "platform" to e.text(6), "ts" to e.long(1), "network" to e.text(7), "creativeId" to e.text(8), "dsp" to e.text(9),
                "placement" to e.text(10), "precision" to e.text(11), "mediationAdUnit" to e.text(12))
            ilrdEvents += ev
            note("ilrd${if (overTls) " (tls)" else ""} $ev")
        }
        return ok()
    }

    /** Message (1 data, 4 ptrs): P0 bid token, P1 request id, P2 ad unit, P3 ad type. Reply: Report (4, 11) or 204. */
    private fun bid(r: RecordedRequest): MockResponse {
        val rq = read(r.body.readByteArray(), 1, 4)
        val (id, unit, type) = listOf(rq.text(1), rq.text(2), rq.text(3))
        val cc = r.requestUrl!!.queryParameter("country_code") ?: ""
        note("bid $type unit=$unit token=${String(rq.data(0)).ifEmpty { "(none)" }} cc=$cc request=$id")
        if ("nobid" in unit.lowercase()) return MockResponse().setResponseCode(204).also { note("bid $unit -> no bid") }
        val ad = "$type-${id.take(8)}"
        val land = "$url/3p/landing?ad=$ad"
        val m = MessageBuilder()
        val rp = m.initRoot(sf(4, 11)).apply {
            long(1, 3600); long(2, REVENUE[type] ?: 1000); long(3, (REVENUE[type] ?: 1000) * 11 / 10)
            text(0, ad); text(1, "cr-$unit"); text(5, "exact"); text(7, "standin-dsp"); text(8, cc); text(9, land)
            texts(2, listOf("$url/3p/impression?ad=$ad")); texts(3, listOf("$url/3p/click?ad=$ad"))
        }
        val assets = when (type) {
            "interstitial" -> listOf(AdType.VAST to "$url/c/vast.xml?ad=$ad", AdType.IMAGE to "$url/c/endcard.png?ad=$ad")
            "rewarded" -> listOf(AdType.VAST to "$url/c/vast.xml?ad=$ad", AdType.PLAYABLE to "$url/c/playable.html?ad=$ad",
                AdType.IMAGE to "$url/c/endcard.png?ad=$ad")
            "banner", "mrec" -> listOf((if (type == "mrec") AdType.MREC else AdType.BANNER) to "")
            else -> listOf(AdType.NATIVE to "")
        }
        val adm = when (type) {
            "banner", "mrec" -> "<html><head><script src=\"mraid.js\"></script></head><body style=\"margin:0\">" +
                "<img src=\"$url/c/$type.png?ad=$ad\" onclick=\"mraid.open('$land')\"></body></html>"
            "native" -> JSONObject(mapOf("title" to "Stand-in $unit", "body" to "A native ad for $unit", "cta" to "Install",
                "advertiser" to "Stand-in", "icon_url" to "$url/c/icon.png?ad=$ad", "image_url" to "$url/c/main.png?ad=$ad",
                "click_url" to land, "imp_urls" to JSONArray(listOf("$url/3p/native-impression?ad=$ad")),
                "click_trackers" to JSONArray(listOf("$url/3p/native-click?ad=$ad")))).toString()
            else -> ""
        }
        val l = rp.list(6, 2, 13, assets.size)
        assets.forEachIndexed { i, (t, u) ->
            l[i].apply {
                short(0, t.ordinal.toShort()); text(0, u); text(1, adm); text(4, land)
                int(2, (if (t == AdType.VAST) -1 else 2) xor -1) // closeAfterSec, stored XOR its default -1
                text(5, "Install"); text(8, "Get it"); text(11, "Stand-in $type for $unit")
            }
        }
        note("bid $unit -> $ad ${assets.map { it.first }}")
        return bin(write(m))
    }

    private fun creative(name: String, ad: String): MockResponse {
        note("creative $name${if (ad.isEmpty()) "" else " ad=$ad"}")
        return when (name.substringAfterLast('.')) {
            "xml" -> bin(vast(ad).toByteArray(), "application/xml")
            "mp4" -> bin(mp4(), "video/mp4")
            "html" -> bin(("<html><head><script>function go(){mraidBridge.ready()}</script></head><body onload='go()'>" +
                "<h1>$ad</h1><button onclick='mraidBridge.interaction();mraidBridge.reward();mraidBridge.close()'>Play</button>" +
                "<a href='#' onclick=\"mraidBridge.open('$url/3p/landing?ad=$ad')\">Install</a></body></html>").toByteArray(), "text/html")
            else -> bin(PNG, "image/png")
        }
    }

    private fun vast(ad: String) = """<?xml version="1.0" encoding="UTF-8"?><VAST version="3.0"><Ad id="$ad"><InLine>
        |<AdSystem>stand-in</AdSystem><AdTitle>$ad</AdTitle><Error>$url/3p/vast-error?ad=$ad&amp;code=[ERRORCODE]</Error>
        |<Impression>$url/3p/vast-impression?ad=$ad</Impression><Creatives><Creative><Linear><Duration>00:00:02</Duration>
        |<TrackingEvents>${listOf("start", "firstQuartile", "midpoint", "thirdQuartile", "complete").joinToString("") {
            "<Tracking event=\"$it\">$url/3p/vast-$it?ad=$ad</Tracking>" }}</TrackingEvents>
        |<VideoClicks><ClickThrough>$url/3p/landing?ad=$ad</ClickThrough><ClickTracking>$url/3p/vast-click?ad=$ad</ClickTracking></VideoClicks>
        |<MediaFiles><MediaFile delivery="progressive" type="video/mp4" width="16" height="16">$url/c/video.mp4</MediaFile></MediaFiles>
        |</Linear></Creative></Creatives></InLine></Ad></VAST>""".trimMargin()

    companion object {
        const val ILRD_HOST = "ilrd.adnet.example"
        const val BID_PATH = "/v1/tr/bid"
        private val REVENUE = mapOf("interstitial" to 12_000L, "rewarded" to 20_000L, "banner" to 1_500L, "mrec" to 2_500L, "native" to 3_000L)
        private const val PASS = "standin"
        private val PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")

        private fun box(t: String, vararg p: ByteArray): ByteArray {
            val body = p.fold(ByteArray(0)) { a, b -> a + b }
            return ByteBuffer.allocate(8 + body.size).putInt(8 + body.size).put(t.toByteArray()).put(body).array()
        }
        private fun ints(vararg v: Int) = ByteBuffer.allocate(v.size * 4).apply { v.forEach { putInt(it) } }.array()
        private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

        /** A 2 s, 16x16 H.264 MP4 with one sample: enough for ExoPlayer to read its tracks and prepare. */
        fun mp4(): ByteArray {
            val sps = bytes(0x67, 0x42, 0xC0, 0x0A, 0xDA, 0x79)
            val pps = bytes(0x68, 0xCE, 0x38, 0x80)
            val sample = ints(sps.size) + sps + ints(pps.size) + pps + ints(5) + bytes(0x65, 0x88, 0x84, 0x00, 0x33)
            val ftyp = box("ftyp", "isom".toByteArray(), ints(0x200), "isomavc1".toByteArray())
            val mdat = box("mdat", sample)
            val matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
            val avc1 = box("avc1", ByteArray(6), bytes(0, 1), ByteArray(16), bytes(0, 16, 0, 16), ints(0x480000, 0x480000, 0),
                bytes(0, 1), ByteArray(32), bytes(0, 0x18, 0xFF, 0xFF),
                box("avcC", bytes(1, 0x42, 0xC0, 0x0A, 0xFF, 0xE1, 0, sps.size), sps, bytes(1, 0, pps.size), pps))
            val stbl = box("stbl", box("stsd", ints(0, 1), avc1), box("stts", ints(0, 1, 1, 2000)), box("stsc", ints(0, 1, 1, 1, 1)),
                box("stsz", ints(0, 0, 1, sample.size)), box("stco", ints(0, 1, ftyp.size + 8)))
            val minf = box("minf", box("vmhd", ints(1), ByteArray(8)), box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl)
            val mdia = box("mdia", box("mdhd", ints(0, 0, 0, 1000, 2000), bytes(0x55, 0xC4, 0, 0)),
                box("hdlr", ints(0, 0), "vide".toByteArray(), ByteArray(13)), minf)
            val trak = box("trak", box("tkhd", ints(3, 0, 0, 1, 0, 2000), ByteArray(16), matrix, ints(16 shl 16, 16 shl 16)), mdia)
            val mvhd = box("mvhd", ints(0, 0, 0, 1000, 2000, 0x10000), bytes(1, 0, 0, 0), ByteArray(8), matrix, ByteArray(24), ints(2))
            return ftyp + mdat + box("moov", mvhd, trak)
        }
    }
}

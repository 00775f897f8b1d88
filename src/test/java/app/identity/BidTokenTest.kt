/*
 * Checks that BidRequestEncoder writes the privacy settings, ad-id state and session counters into
 * a Cap'n Proto bid request, and that a BidTokenEncrypter token can be opened with the EC private
 * key. SCPrivacySettings is global, so reset clears it after each test. The decrypt helper repeats
 * the receiving side step by step: ECDH with the sender's ephemeral point, an HMAC-SHA256 key
 * derivation salted with the nonce, and AES-GCM.
 */
package app.identity

import app.session.AdFormat
import app.session.SessionTracker
import io.pririto.dsp.SCPrivacySettings
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.capnproto.Serialize
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.sf

@RunWith(RobolectricTestRunner::class)
class BidTokenTest {
    @After fun reset() = with(SCPrivacySettings) {
        setAgeRestrictedUser(false); setHasUserConsent(false); setDoNotSell(false)
        setTcfConsentString(""); setUsPrivacyString("")
    }

    @Test
    fun encodesPrivacyStatusAndSession() {
        with(SCPrivacySettings) {
            setAgeRestrictedUser(true); setHasUserConsent(false); setDoNotSell(true)
            setTcfConsentString("TCF"); setUsPrivacyString("1YNN")
        }
        val session = SessionTracker()
        // Two MREC impressions and one rewarded impression, plus a banner count of -1, give the
        // counters read back in the last assertion.
        repeat(2) { session.recordImpression(AdFormat.MREC) }
        session.recordImpression(AdFormat.REWARDED_VIDEO)
        session.bannerImpressions = -1 // all bits set: must not reach the status byte
        val bytes = BidRequestEncoder.encodeBidRequest(
            RuntimeEnvironment.getApplication(), "gaid-1", true, AdIdStatus.PERMISSION_DENIED, session)
        // The decoded root is read by slot number in the assertions that follow.
        val d = Serialize.read(ByteBuffer.wrap(bytes)).getRoot(sf(15, 17))
        assertEquals("gaid-1", d.text(16))
        assertTrue(d.bool(0))
        assertEquals(AdIdStatus.PERMISSION_DENIED.value, d.byte(112))
        // These match the age-restricted, consent and do-not-sell values set above: true, false,
        // true.
        assertEquals(listOf(true, false, true), listOf(d.bool(7), d.bool(376), d.bool(377)))
        assertEquals(listOf("TCF", "1YNN", "android"), listOf(d.text(6), d.text(7), d.text(11)))
        val snap = session.snapshot()
        assertEquals(snap.sessionId, d.text(5))
        assertEquals(listOf(snap.sessionStartTs, snap.lastImpressionTs), listOf(d.long(7), d.long(8)))
        assertTrue(snap.lastImpressionTs > 0)
        // The counters come back exactly as written, the -1 banner count included.
        assertEquals(listOf(-1, 2, 0, 0, 1), (18..22).map { d.int(it) })
    }

    @Test
    fun tokenDecryptsWithServerKeyAndRejectsTampering() {
        val kp = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val plain = "device-info".toByteArray()
        val blob = BidTokenEncrypter.encrypt(plain, kp.public.encoded)!!
        // 1 version byte + 65-byte uncompressed EC point + 12-byte nonce + ciphertext as long as
        // the plaintext + 16-byte tag; for the 11-byte plaintext that is 105.
        assertEquals(1 + 65 + 12 + plain.size + 16, blob.size)
        assertEquals(1.toByte(), blob[0])

        // wire.md section 2
        fun decrypt(b: ByteArray): ByteArray {
            // Bytes 1..65 hold the ephemeral point as 0x04 followed by X and Y, 32 bytes each,
            // hence the slices at 1..33 and 33..65.
            val e = b.copyOfRange(1, 66)
            // The same 12 bytes are the HMAC salt and the GCM nonce.
            val n = b.copyOfRange(66, 78)
            val point = ECPoint(BigInteger(1, e.copyOfRange(1, 33)), BigInteger(1, e.copyOfRange(33, 65)))
            val pub = KeyFactory.getInstance("EC").generatePublic(ECPublicKeySpec(point, (kp.public as ECPublicKey).params))
            val z = KeyAgreement.getInstance("ECDH").apply { init(kp.private); doPhase(pub, true) }.generateSecret()
            fun hmac(key: ByteArray, v: ByteArray) = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(v)
            // HKDF with one output block: the extract step is HMAC(nonce, shared secret), and the
            // expand step is HMAC of the info string followed by the byte 1, giving a 32-byte AES
            // key.
            val aesKey = hmac(hmac(n, z), "sc-dsp-bid-token-v1".toByteArray(Charsets.US_ASCII) + 1)
            return Cipher.getInstance("AES/GCM/NoPadding").apply {
                init(Cipher.DECRYPT_MODE, SecretKeySpec(aesKey, "AES"), GCMParameterSpec(128, n))
            }.doFinal(b.copyOfRange(78, b.size))
        }
        assertArrayEquals(plain, decrypt(blob))
        // Fresh ephemeral key and nonce per call.
        assertTrue(!BidTokenEncrypter.encrypt(plain, kp.public.encoded)!!.copyOfRange(0, 78).contentEquals(blob.copyOfRange(0, 78)))
        // Byte 80 lies inside the ciphertext, which starts at 78, so flipping one bit there must
        // fail the GCM tag check.
        val tampered = blob.clone().also { it[80] = (it[80].toInt() xor 1).toByte() }
        try { decrypt(tampered); throw AssertionError("tampered token decrypted") } catch (_: AEADBadTagException) {}
        // Bytes that don't parse as a public key make encrypt return null instead of throwing.
        assertNull(BidTokenEncrypter.encrypt(plain, ByteArray(91) { 7 }))
    }
}

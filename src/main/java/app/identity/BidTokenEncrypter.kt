/*
 * Encrypts a payload so that only the holder of the private key for a given server EC public key
 * can read it. encrypt makes a one-off P-256 key pair and runs ECDH with the server key. It
 * derives an AES key from the shared secret through hkdf, using the random nonce as salt, and
 * seals the payload with AES-GCM. It packs version byte, ephemeral point, nonce and ciphertext in
 * that fixed order, so a reader can split the blob by offset.
 */
package app.identity

import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts with ECDH P-256 + HKDF + AES/GCM.
 * Produces opaque blob: `0x01 || P-256 uncompressed (65) || nonce (12) || ciphertext+tag`.
 */
object BidTokenEncrypter {
    /**
     * HKDF info label, so the derived key is tied to this label as well as to the shared secret.
     */
    private const val INFO = "sc-dsp-bid-token-v1"
    private const val VERSION_LEGACY = 0x01.toByte()

    /**
     * Any exception, such as malformed DER or a key on another curve, is swallowed and returned as
     * null.
     */
    fun encrypt(plaintext: ByteArray, serverPubDer: ByteArray): ByteArray? {
        return runCatching {
            val serverKey = KeyFactory.getInstance("EC")
                .generatePublic(X509EncodedKeySpec(serverPubDer))

            val secureRandom = SecureRandom()
            val keyGen = KeyPairGenerator.getInstance("EC").apply {
                initialize(ECGenParameterSpec("secp256r1"), secureRandom)
            }
            val ephemeral = keyGen.generateKeyPair()
            val ephemeralKey = ephemeral.public as ECPublicKey

            val wPoint = ephemeralKey.w
            // BigInteger.toByteArray is signed, so a coordinate can come out as 33 bytes with a
            // leading zero, in which case the last 32 are kept, or shorter than 32 bytes. A
            // 31-byte x is copied to offset 2, leaving byte 1 zero.
            val ephemeralPub = ByteArray(65).also { pub ->
                pub[0] = 0x04
                val xBytes = wPoint.affineX.toByteArray()
                when {
                    xBytes.size == 32 -> System.arraycopy(xBytes, 0, pub, 1, 32)
                    xBytes.size > 32 -> System.arraycopy(xBytes, xBytes.size - 32, pub, 1, 32)
                    else -> System.arraycopy(xBytes, 0, pub, 33 - xBytes.size, xBytes.size)
                }
                val yBytes = wPoint.affineY.toByteArray()
                when {
                    yBytes.size == 32 -> System.arraycopy(yBytes, 0, pub, 33, 32)
                    yBytes.size > 32 -> System.arraycopy(yBytes, yBytes.size - 32, pub, 33, 32)
                    else -> System.arraycopy(yBytes, 0, pub, 65 - yBytes.size, yBytes.size)
                }
            }

            val ka = KeyAgreement.getInstance("ECDH").apply {
                init(ephemeral.private)
                doPhase(serverKey, true)
            }
            val sharedSecret = ka.generateSecret()

            // The same 12 random bytes serve as HKDF salt and as the GCM IV.
            val nonce = ByteArray(12).also { secureRandom.nextBytes(it) }
            val infoBytes = INFO.toByteArray(Charsets.US_ASCII)
            val derivedKey = hkdf(sharedSecret, nonce, infoBytes)

            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(derivedKey, "AES"), GCMParameterSpec(128, nonce))
            val ciphertextAndTag = cipher.doFinal(plaintext)

            // Ciphertext starts at 1 + 65 + 12 = 78.
            ByteArray(1 + ephemeralPub.size + nonce.size + ciphertextAndTag.size).also { out ->
                out[0] = VERSION_LEGACY
                System.arraycopy(ephemeralPub, 0, out, 1, ephemeralPub.size)
                System.arraycopy(nonce, 0, out, 1 + ephemeralPub.size, nonce.size)
                System.arraycopy(
                    ciphertextAndTag,
                    0,
                    out,
                    1 + ephemeralPub.size + nonce.size,
                    ciphertextAndTag.size,
                )
            }
        }.getOrNull()
    }

    /**
     * Returns 32 bytes. HMAC-SHA256 yields 32 bytes per block, so the expand loop runs once,
     * computing HMAC(prk, info || 0x01). An empty salt is replaced by 32 zero bytes.
     */
    fun hkdf(ikm: ByteArray, salt: ByteArray, info: ByteArray): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        // Extract
        mac.init(SecretKeySpec(if (salt.isEmpty()) ByteArray(32) else salt, "HmacSHA256"))
        val prk = mac.doFinal(ikm)
        // Expand — 32 bytes, 1 block
        mac.init(SecretKeySpec(prk, "HmacSHA256"))
        val okm = ByteArray(32)
        var t = ByteArray(0)
        var offset = 0
        var blockIndex = 1
        while (offset < 32) {
            mac.update(t)
            mac.update(info)
            mac.update(blockIndex.toByte())
            t = mac.doFinal()
            val take = minOf(t.size, 32 - offset)
            System.arraycopy(t, 0, okm, offset, take)
            offset += take
            blockIndex++
        }
        return okm
    }
}

package com.example.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * PIN hashing and verification. Each PIN gets a random 16-byte salt; the
 * stored value embeds the KDF version, work factor, salt, and 32-byte derived key.
 */
object PinSecurityUtil {
    /**
     * Must stay within 100_000..1_000_000, the range verifyPin accepts, or newly stored hashes
     * will never verify.
     */
    private const val ITERATIONS = 210_000
    private const val KDF_PREFIX = "PBKDF2$"
    private const val PREFIX = "SHA256$"
    private val secureRandom = SecureRandom()

    /** Hashes [pin] with a fresh random salt. Use this whenever storing a new PIN. */
    fun hashPin(pin: String): String {
        require(pin.matches(Regex("[0-9]{4,12}"))) { "PIN must contain 4 to 12 digits" }
        val salt = ByteArray(16).also(secureRandom::nextBytes)
        val spec = PBEKeySpec(pin.toCharArray(), salt, ITERATIONS, 256)
        val hash = try {
            derive(pin, salt, ITERATIONS, spec)
        } finally {
            spec.clearPassword()
        }
        // Format is PBKDF2$210000$<32 hex salt>$<64 hex key>; verifyPin splits on '$' into exactly
        // these four parts.
        return "$KDF_PREFIX$ITERATIONS$${bytesToHex(salt)}$${bytesToHex(hash)}"
    }

    private fun derive(pin: String, salt: ByteArray, iterations: Int, spec: PBEKeySpec): ByteArray = try {
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
    } catch (e: NoSuchAlgorithmException) {
        // Only a missing algorithm falls back; both paths must yield identical bytes so a record
        // verifies on either runtime.
        deriveSoftware(pin, salt, iterations)
    }

    // Pure-JVM PBKDF2-HMAC-SHA256 (single block) for runtimes that lack
    // PBKDF2WithHmacSHA256.
    internal fun deriveSoftware(pin: String, salt: ByteArray, iterations: Int): ByteArray {
        require(iterations > 0)
        val passwordBytes = pin.toByteArray(Charsets.UTF_8)
        val mac = Mac.getInstance("HmacSHA256")
        try {
            mac.init(SecretKeySpec(passwordBytes, "HmacSHA256"))
        } finally {
            passwordBytes.fill(0)
        }
        // Block index INT(1), big-endian; one SHA-256 block is 32 bytes, the full key length, so
        // no further blocks are needed.
        var current = mac.doFinal(salt + byteArrayOf(0, 0, 0, 1))
        // Copied because result is XORed in place while current is replaced each round.
        val result = current.copyOf()
        // U1 is already computed, so iterations = 1 returns it unchanged.
        repeat(iterations - 1) {
            current = mac.doFinal(current)
            for (index in result.indices) result[index] = (result[index].toInt() xor current[index].toInt()).toByte()
        }
        current.fill(0)
        return result
    }

    /** True for records not yet stored in the PBKDF2 format (legacy SHA-256 or plaintext). */
    fun needsUpgrade(stored: String): Boolean = !stored.startsWith(KDF_PREFIX)

    /** Returns true when [enteredPin] matches [storedHashOrPin] (hashed or legacy plaintext). */
    fun verifyPin(enteredPin: String, storedHashOrPin: String): Boolean = when {
        // Any malformed field throws inside runCatching and becomes false rather than escaping to
        // the caller.
        storedHashOrPin.startsWith(KDF_PREFIX) -> runCatching {
            val parts = storedHashOrPin.split("$")
            require(parts.size == 4)
            val iterations = parts[1].toInt()
            // Caps the work a stored record can demand and rejects low counts.
            require(iterations in 100_000..1_000_000)
            val salt = parts[2].chunked(2).map { it.toInt(16).toByte() }.toByteArray()
            require(salt.size == 16)
            val spec = PBEKeySpec(enteredPin.toCharArray(), salt, iterations, 256)
            val expected = try {
                derive(enteredPin, salt, iterations, spec)
            } finally {
                spec.clearPassword()
            }
            // Hex comparison, so stored keys must be lowercase, as bytesToHex writes them.
            constantTimeEquals(bytesToHex(expected), parts[3])
        }.getOrDefault(false)
        storedHashOrPin.startsWith(PREFIX) -> {
            val parts = storedHashOrPin.split("$")
            if (parts.size != 3) {
                false
            } else {
                val salt = parts[1]
                val hash = parts[2]
                constantTimeEquals(sha256(salt + enteredPin), hash)
            }
        }
        else -> {
            // Legacy plaintext -- direct constant-time comparison
            constantTimeEquals(enteredPin, storedHashOrPin)
        }
    }

    /** Returns true if [stored] is already a hashed value (not legacy plaintext). */
    fun isHashed(stored: String): Boolean =
        stored.startsWith(PREFIX) || stored.startsWith(KDF_PREFIX)

    private fun sha256(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))
        return bytesToHex(digest)
    }

    private fun bytesToHex(bytes: ByteArray): String =
        bytes.joinToString("") { "%02x".format(it) }

    /** Constant-time string comparison to prevent timing attacks. */
    private fun constantTimeEquals(a: String, b: String): Boolean =
        MessageDigest.isEqual(a.toByteArray(Charsets.UTF_8), b.toByteArray(Charsets.UTF_8))
}

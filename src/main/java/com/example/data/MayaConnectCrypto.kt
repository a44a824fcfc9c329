/*
 * Encrypts and signs byte documents, and decrypts and checks them. A fresh AES-256-GCM key
 * encrypts the bytes, RSA-OAEP with SHA-256 wraps that key for the recipient, and the device's
 * keystore RSA key signs the plaintext's SHA-256. keyPair creates that one key under a fixed alias
 * when it is missing. All three public methods call keyPair, so whichever runs first creates the
 * key.
 */
package com.example.data

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec

object MayaConnectCrypto {
    private const val KEY_ALIAS = "maya_connect_retail_signing_v1"

    private fun keyPair(): Pair<PrivateKey, PublicKey> {
        val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // getEntry yields null when the alias is absent, so the cast falls through to generation;
        // the public key is read from the entry's certificate.
        val existing = ks.getEntry(KEY_ALIAS, null) as KeyStore.PrivateKeyEntry?
        if (existing != null) return existing.privateKey to existing.certificate.publicKey

        val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")
        // The one RSA key both signs and decrypts, so both purposes, the SHA-256 digest and both
        // paddings must be granted here, and the SHA-256 MGF1 digest that OAEP unwrapping uses
        // (grantable from API 35; before that the keystore allows only SHA-1 for MGF1).
        generator.initialize(
            KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_DECRYPT
            )
                .setKeySize(2048)
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                .apply { if (Build.VERSION.SDK_INT >= 35) setMgf1Digests(KeyProperties.DIGEST_SHA256) }
                .build()
        )
        // Generation stores the pair under KEY_ALIAS, so later calls find and reuse it.
        val pair = generator.generateKeyPair()
        return pair.private to pair.public
    }

    fun publicKeyPem(): String {
        val bytes = keyPair().second.encoded
        // A 2048-bit key with the usual exponent encodes to 294 bytes, or 392 Base64 characters,
        // giving six 64-character lines and one of 8.
        val b64 = Base64.encodeToString(bytes, Base64.NO_WRAP).chunked(64).joinToString("\n")
        return "-----BEGIN PUBLIC KEY-----\n$b64\n-----END PUBLIC KEY-----"
    }

    fun encryptAndSign(plaintext: ByteArray, recipientPublicKeyPem: String): EncryptedMayaDocument {
        // A new key per call, so each document's key travels only inside its wrapped copy.
        val aesKey = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        val gcm = Cipher.getInstance("AES/GCM/NoPadding")
        // No IV is passed, so the provider picks a random one, read back later from gcm.iv for the
        // nonce field.
        gcm.init(Cipher.ENCRYPT_MODE, aesKey)
        val encryptedWithTag = gcm.doFinal(plaintext)
        // GCM output ends with the 16-byte authentication tag
        val ciphertext = encryptedWithTag.copyOfRange(0, encryptedWithTag.size - 16)
        // A 100-byte plaintext gives 116 bytes: ciphertext is 0..100 and tag 100..116, matching
        // the 128-bit tag length decryptAndVerify uses.
        val tag = encryptedWithTag.copyOfRange(encryptedWithTag.size - 16, encryptedWithTag.size)

        // Only the PUBLIC KEY markers and whitespace are stripped; any other header stays in and
        // makes decoding fail.
        val recipientKey = KeyFactory.getInstance("RSA").generatePublic(
            X509EncodedKeySpec(
                Base64.decode(
                    recipientPublicKeyPem
                        .replace("-----BEGIN PUBLIC KEY-----", "")
                        .replace("-----END PUBLIC KEY-----", "")
                        .replace("\\s".toRegex(), ""),
                    Base64.DEFAULT
                )
            )
        )
        val oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        // SHA-256 is set explicitly for both OAEP and MGF1 so the parameters match those
        // decryptAndVerify uses with the keystore key.
        oaep.init(
            Cipher.ENCRYPT_MODE,
            recipientKey,
            OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT)
        )
        val wrappedKey = oaep.doFinal(aesKey.encoded)

        val hash = MessageDigest.getInstance("SHA-256").digest(plaintext)
        // The 32-byte hash, not the plaintext, is fed to SHA256withRSA, so the verifier must feed
        // the same hash.
        val signature = Signature.getInstance("SHA256withRSA").apply {
            initSign(keyPair().first)
            update(hash)
        }.sign()

        // contentSha256 is lowercase hex, 64 characters.
        return EncryptedMayaDocument(
            encryptedPayload = Base64.encodeToString(ciphertext, Base64.NO_WRAP),
            nonce = Base64.encodeToString(gcm.iv, Base64.NO_WRAP),
            authTag = Base64.encodeToString(tag, Base64.NO_WRAP),
            wrappedKey = Base64.encodeToString(wrappedKey, Base64.NO_WRAP),
            signature = Base64.encodeToString(signature, Base64.NO_WRAP),
            contentSha256 = hash.joinToString("") { "%02x".format(it) }
        )
    }

    fun decryptAndVerify(document: EncryptedMayaDocument, senderPublicKeyPem: String): ByteArray {
        val oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        oaep.init(
            Cipher.DECRYPT_MODE,
            keyPair().first,
            OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT)
        )
        // Unwrapping needs this device's private key, so only documents encrypted to
        // publicKeyPem's key open here.
        val aesKey = SecretKeySpec(oaep.doFinal(Base64.decode(document.wrappedKey, Base64.DEFAULT)), "AES")
        // GCM decryption expects the tag after the ciphertext, so the fields are rejoined in the
        // order encryptAndSign split them.
        val ciphertextAndTag = Base64.decode(document.encryptedPayload, Base64.DEFAULT) +
            Base64.decode(document.authTag, Base64.DEFAULT)
        val gcm = Cipher.getInstance("AES/GCM/NoPadding")
        gcm.init(Cipher.DECRYPT_MODE, aesKey, GCMParameterSpec(128, Base64.decode(document.nonce, Base64.DEFAULT)))
        // A wrong key, nonce, ciphertext or tag makes doFinal throw before any hash or signature
        // check.
        val plaintext = gcm.doFinal(ciphertextAndTag)
        val hash = MessageDigest.getInstance("SHA-256").digest(plaintext)
        // Case is ignored, so uppercase hex also passes; a mismatch throws
        // IllegalArgumentException.
        require(hash.joinToString("") { "%02x".format(it) }.equals(document.contentSha256, ignoreCase = true)) {
            "Invoice content hash mismatch"
        }
        val senderKey = KeyFactory.getInstance("RSA").generatePublic(
            X509EncodedKeySpec(
                Base64.decode(
                    senderPublicKeyPem
                        .replace("-----BEGIN PUBLIC KEY-----", "")
                        .replace("-----END PUBLIC KEY-----", "")
                        .replace("\\s".toRegex(), ""),
                    Base64.DEFAULT
                )
            )
        )
        val verified = Signature.getInstance("SHA256withRSA").apply {
            initVerify(senderKey)
            update(hash)
        }.verify(Base64.decode(document.signature, Base64.DEFAULT))
        // A returned array has passed the tag, hash and signature checks.
        require(verified) { "Invoice signature verification failed" }
        return plaintext
    }
}

// Stand-in for Android's "AndroidKeyStore" security provider (a device feature: hardware-backed keys),
// which Robolectric does not offer. It keeps keys in memory, for MayaConnectCrypto (RSA key pair for
// signing and decryption) and DeviceSecretStore (AES key): a KeyStore of that name plus the
// KeyPairGenerator ("RSA") and KeyGenerator ("AES") that the app initialises with a
// KeyGenParameterSpec, storing the new key under the spec's alias. Keys are plain JDK keys, so the
// JDK's Cipher and Signature use them. Tests and the start command call AndroidKeyStoreStub.install().
package com.example.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.SignatureException
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

class AndroidKeyStoreStub : Provider(NAME, "1.0", "In-memory stand-in for Android's keystore") {
    private val store = ConcurrentHashMap<String, KeyStore.Entry>()

    init {
        putService(service("KeyStore", NAME) { Store(store) })
        putService(service("KeyPairGenerator", "RSA") { RsaGenerator(store) })
        putService(service("KeyGenerator", "AES") { AesGenerator(store) })
    }

    private fun service(type: String, algorithm: String, create: () -> Any) =
        object : Service(this, type, algorithm, AndroidKeyStoreStub::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = create()
        }

    companion object {
        const val NAME = "AndroidKeyStore"

        /** Registers the provider; one left by another Robolectric sandbox (class loader) is replaced. */
        @JvmStatic
        fun install() {
            if (Security.getProvider(NAME)?.javaClass == AndroidKeyStoreStub::class.java) return
            Security.removeProvider(NAME)
            Security.addProvider(AndroidKeyStoreStub())
        }

        private fun spec(params: AlgorithmParameterSpec?) = params as? KeyGenParameterSpec
            ?: throw InvalidAlgorithmParameterException("AndroidKeyStore keys need a KeyGenParameterSpec")
    }

    /** Android hands back a self-signed certificate of the public key; this one only carries the key. */
    private class PublicKeyCertificate(private val key: PublicKey) : Certificate("X.509") {
        override fun getPublicKey(): PublicKey = key
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey) = throw SignatureException("no signature in this stand-in certificate")
        override fun verify(key: PublicKey, sigProvider: String) = verify(key)
        override fun toString() = "AndroidKeyStore certificate of ${key.algorithm} public key"
    }

    private class RsaGenerator(private val entries: MutableMap<String, KeyStore.Entry>) : KeyPairGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun initialize(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("use a KeyGenParameterSpec")
        override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) { spec = spec(params) }

        override fun generateKeyPair(): KeyPair {
            val spec = checkNotNull(spec) { "KeyPairGenerator not initialized" }
            val pair = KeyPairGenerator.getInstance("RSA")
                .apply { initialize(spec.keySize.takeIf { it > 0 } ?: 2048) }
                .generateKeyPair()
            // The private key here, like the AES key below, is a plain JDK key whose getEncoded
            // gives its bytes, whereas Android's keystore private and secret keys give null there.
            entries[spec.keystoreAlias] = KeyStore.PrivateKeyEntry(pair.private, arrayOf(PublicKeyCertificate(pair.public)))
            return pair
        }
    }

    private class AesGenerator(private val entries: MutableMap<String, KeyStore.Entry>) : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("use a KeyGenParameterSpec")
        override fun engineInit(keysize: Int, random: SecureRandom?) = engineInit(random)
        /**
         * Only the spec's alias and key size are used, and its purposes and other limits are
         * ignored, so the key serves any operation, whereas Android refuses a key used outside the
         * purposes it was made for.
         */
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) { spec = spec(params) }

        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "KeyGenerator not initialized" }
            val key = KeyGenerator.getInstance("AES").apply { init(spec.keySize.takeIf { it > 0 } ?: 128) }.generateKey()
            entries[spec.keystoreAlias] = KeyStore.SecretKeyEntry(key)
            return key
        }
    }

    private class Store(private val entries: MutableMap<String, KeyStore.Entry>) : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException("AndroidKeyStore is not exported")
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? = entries[alias]
        override fun engineGetKey(alias: String, password: CharArray?): Key? = when (val entry = entries[alias]) {
            is KeyStore.PrivateKeyEntry -> entry.privateKey
            is KeyStore.SecretKeyEntry -> entry.secretKey
            else -> null
        }
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = (entries[alias] as? KeyStore.PrivateKeyEntry)?.certificateChain
        override fun engineGetCertificate(alias: String): Certificate? = (entries[alias] as? KeyStore.PrivateKeyEntry)?.certificate
        /**
         * Gives the time of each call, not the time the key was made as Android does.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (alias in entries) Date() else null
        /**
         * Importing a key through setKeyEntry or setEntry throws here, whereas Android's keystore
         * can import keys.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException("keys are made by the generators")
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException("encoded keys are not imported")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException("certificate entries are not kept")
        override fun engineDeleteEntry(alias: String) { entries.remove(alias) }
        override fun engineAliases(): java.util.Enumeration<String> = Collections.enumeration(entries.keys.toList())
        override fun engineContainsAlias(alias: String) = alias in entries
        override fun engineSize() = entries.size
        override fun engineIsKeyEntry(alias: String) = alias in entries
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = entries.keys.firstOrNull { engineGetCertificate(it) == cert }
    }
}

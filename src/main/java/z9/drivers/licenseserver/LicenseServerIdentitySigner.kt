package z9.drivers.licenseserver

import java.security.PrivateKey
import java.security.PublicKey
import java.util.Base64

import z9.config.KeystoreConfig
import z9.util.KeystoreUtil

/**
 * License-server-specific adapter around the generic [KeystoreConfig]/[KeystoreUtil] provisioning helpers,
 * scoped to Z9's system identity key. Lazily generates and loads Z9's identity keypair the first time a
 * usage report needs to be signed.
 * Non-generating config-load failures fail closed: if the keystore object exists but cannot be opened or
 * lacks the expected usable key, returns null for every signing attempt rather than silently substituting a
 * different key. Only an absent keystore is treated as the first-run generation case.
 * Scoped to the single alias "mykey" in a single Z9-managed keystore.
 */
class LicenseServerIdentitySigner(
    private val keystoreConfig: KeystoreConfig,
    private val certificateSubject: String,
) {
    private val lock = Any()
    /**
     * Set once and never cleared, so the first outcome sticks for the life of this instance. A
     * failed load is not retried.
     */
    private var loadAttempted = false
    private var privateKey: PrivateKey? = null
    private var publicKey: PublicKey? = null

    /**
     * The extension alone picks the type: "id.p12" or "id.pfx" gives PKCS12, and anything else,
     * such as "id.keystore", gives JKS.
     */
    private fun keystoreTypeFor(keystorePath: String): String =
        if (keystorePath.endsWith(".pfx") || keystorePath.endsWith(".p12")) "PKCS12" else "JKS"

    /** Loads (generating on first run if needed) Z9's identity keypair. Returns true if a usable key is now available. */
    fun ensureProvisioned(): Boolean {
        synchronized(lock) {
            if (loadAttempted) {
                return privateKey != null
            }
            // Set before loading, so a load that throws still counts as attempted.
            loadAttempted = true
            return try {
                // Non-generating load failures must keep throwing through this try/catch. Only a missing keystore
                // object is the explicit first-run case where generation is allowed to succeed.
                KeystoreUtil.generateKeystoreIfMissing(keystoreConfig, certificateSubject, KeystoreUtil.KeyAlgorithmType.EC)
                val keyStore = KeystoreUtil.loadKeyStore(
                    keystoreConfig.keystore,
                    keystoreConfig.keystorePassword,
                    keystoreTypeFor(keystoreConfig.keystore)
                )
                // The key password is the keystore password.
                val key = keyStore.getKey("mykey", keystoreConfig.keystorePassword.toCharArray())
                if (key is PrivateKey) {
                    privateKey = key
                    // Null when "mykey" has no certificate. Signing still works then, but
                    // getPublicKeyPem returns null.
                    publicKey = keyStore.getCertificate("mykey")?.publicKey
                    logger.info("LicenseServerIdentitySigner: loaded system identity key from ${keystoreConfig.keystore}")
                    true
                } else {
                    logger.error("LicenseServerIdentitySigner: keystore ${keystoreConfig.keystore} has no private key under alias mykey; usage report signing unavailable")
                    false
                }
            } catch (e: Exception) {
                logger.error("LicenseServerIdentitySigner: unable to provision/load the system identity key (${keystoreConfig.keystore}); usage report signing unavailable: $e", e)
                false
            }
        }
    }

    fun sign(payload: ByteArray): ByteArray? {
        if (!ensureProvisioned()) {
            return null
        }
        return try {
            // ensureProvisioned returns true only after privateKey was set, and it is never
            // cleared.
            LicenseServerCrypto.signSha256Ecdsa(payload, privateKey!!)
        } catch (e: Exception) {
            logger.error("LicenseServerIdentitySigner: signing failed: $e", e)
            null
        }
    }

    fun getPublicKeyPem(): String? {
        if (!ensureProvisioned()) {
            return null
        }
        val pub = publicKey ?: return null
        // The body is one unwrapped Base64 line of the key's encoded form, with no 64-character
        // line breaks.
        return "-----BEGIN PUBLIC KEY-----\n" +
            Base64.getEncoder().encodeToString(pub.encoded) +
            "\n-----END PUBLIC KEY-----\n"
    }
}

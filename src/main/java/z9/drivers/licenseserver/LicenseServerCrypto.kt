package z9.drivers.licenseserver

import java.security.PrivateKey
import java.security.Signature

/**
 * The signatures of the license server's messages.
 */
object LicenseServerCrypto {

    /** Signs [payload] with [privateKey], SHA256withECDSA. */
    fun signSha256Ecdsa(payload: ByteArray, privateKey: PrivateKey): ByteArray {
        val signature = Signature.getInstance("SHA256withECDSA")
        signature.initSign(privateKey)
        signature.update(payload)
        return signature.sign()
    }
}

/*
 * Tests that the identity signer has created its keystore file by the time its first signature is
 * made, and that its signatures verify against the public key it exports as PEM. A second test
 * opens an existing keystore with the wrong password. It expects sign to return null and the file
 * to stay byte for byte as it was.
 */
package z9.drivers.licenseserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import z9.config.KeystoreConfig;

class LicenseServerIdentitySignerTest {
    private static final String SUBJECT = "CN=Test System Identity";

    @TempDir
    Path dir;

    @Test
    void provisionsKeystoreAndSignaturesVerify() throws Exception {
        Path keystore = dir.resolve("id.p12");
        LicenseServerIdentitySigner signer = new LicenseServerIdentitySigner(
                new KeystoreConfig(keystore.toString(), "secret"), SUBJECT);
        byte[] payload = "usage report".getBytes();
        byte[] signature = signer.sign(payload);
        assertTrue(Files.exists(keystore));

        String pem = signer.getPublicKeyPem();
        // Strips the PEM header and footer lines to leave the Base64 body of an X.509 public key,
        // which the EC key factory then decodes.
        String body = pem.replace("-----BEGIN PUBLIC KEY-----\n", "").replace("\n-----END PUBLIC KEY-----\n", "");
        PublicKey publicKey = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(body)));
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(publicKey);
        verifier.update(payload);
        assertTrue(verifier.verify(signature));
    }

    @Test
    void wrongPasswordGivesNoSignatureAndKeepsTheFile() throws Exception {
        Path keystore = dir.resolve("id.keystore");
        // The first signer has the right password and writes the keystore. Its bytes are kept to
        // prove that the later failure neither rewrites nor replaces the file.
        new LicenseServerIdentitySigner(new KeystoreConfig(keystore.toString(), "secret"), SUBJECT).sign(new byte[1]);
        byte[] before = Files.readAllBytes(keystore);

        LicenseServerIdentitySigner signer = new LicenseServerIdentitySigner(
                new KeystoreConfig(keystore.toString(), "wrong"), SUBJECT);
        assertNull(signer.sign(new byte[1]));
        assertArrayEquals(before, Files.readAllBytes(keystore));
    }
}

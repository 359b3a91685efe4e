package z9.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;

import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import z9.config.KeystoreConfig;

/**
 * Creates and opens keystores.
 */
public final class KeystoreUtil {
    private static final Logger logger = UnobfuscatedLoggerFactory.getLogger(
            KeystoreUtil.class, "z9.util", "KeystoreUtil");

    private static final long CERTIFICATE_VALIDITY_MILLIS = 100L * 365 * 24 * 60 * 60 * 1000;

    /** Key pair algorithms, with the algorithm that signs their certificates. */
    public enum KeyAlgorithmType {
        EC("SHA256withECDSA");

        final String signatureAlgorithm;

        KeyAlgorithmType(String signatureAlgorithm) {
            this.signatureAlgorithm = signatureAlgorithm;
        }
    }

    private KeystoreUtil() {
    }

    /**
     * Does nothing when the keystore file exists. Else makes a key pair and a self-signed
     * certificate for the subject, and stores them under alias "mykey", with the keystore password
     * as key password. A ".p12" or ".pfx" path gives a PKCS12 keystore, anything else JKS.
     */
    public static void generateKeystoreIfMissing(KeystoreConfig keystoreConfig, String subject,
            KeyAlgorithmType keyAlgorithmType) throws Exception {
        String path = keystoreConfig.getKeystore();
        if (new File(path).exists()) {
            return;
        }
        logger.info("Generating keystore " + path + " for " + subject);
        KeyPair keyPair = KeyPairGenerator.getInstance(keyAlgorithmType.name()).generateKeyPair();
        X500Name name = new X500Name(subject);
        long now = System.currentTimeMillis();
        Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now),
                        new Date(now + CERTIFICATE_VALIDITY_MILLIS), name, keyPair.getPublic())
                .build(new JcaContentSignerBuilder(keyAlgorithmType.signatureAlgorithm).build(keyPair.getPrivate())));
        char[] password = keystoreConfig.getKeystorePassword().toCharArray();
        KeyStore keyStore = KeyStore.getInstance(path.endsWith(".pfx") || path.endsWith(".p12") ? "PKCS12" : "JKS");
        keyStore.load(null, password);
        keyStore.setKeyEntry("mykey", keyPair.getPrivate(), password, new Certificate[] { certificate });
        try (OutputStream os = new FileOutputStream(path)) {
            keyStore.store(os, password);
        }
    }

    /** Opens the keystore file at path, of the given type. */
    public static KeyStore loadKeyStore(String path, String password, String type) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(type);
        try (InputStream is = new FileInputStream(path)) {
            keyStore.load(is, password.toCharArray());
        }
        return keyStore;
    }
}

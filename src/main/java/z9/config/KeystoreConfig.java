package z9.config;

/**
 * Where a keystore is and the password that opens it.
 */
public class KeystoreConfig {
    private final String keystore;
    private final String keystorePassword;

    public KeystoreConfig(String keystore, String keystorePassword) {
        this.keystore = keystore;
        this.keystorePassword = keystorePassword;
    }

    /** The keystore file's path. */
    public String getKeystore() {
        return keystore;
    }

    /** The password of the keystore and of its keys. */
    public String getKeystorePassword() {
        return keystorePassword;
    }
}

package z9.daemon;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The daemon's settings as the tests use them: daemon.properties, with the tables created anew.
 */
public final class TestSettings {
    private TestSettings() {
    }

    public static Properties load() throws Exception {
        Properties settings = new Properties();
        try (InputStream is = new FileInputStream("daemon.properties")) {
            settings.load(is);
        }
        settings.setProperty("hibernate.hbm2ddl.auto", "create");
        return settings;
    }
}

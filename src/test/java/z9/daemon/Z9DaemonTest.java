/*
 * Starts a whole daemon from a settings file in a temporary directory, with freshly created tables
 * and a free port. It expects GET /healthCheck to answer 200, then stops the daemon.
 */
package z9.daemon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Z9DaemonTest {
    @Test
    void startAnswersHealthCheckThenStops(@TempDir Path dir) throws Exception {
        Properties settings = TestSettings.load();
        // Binding port 0 lets the operating system pick a free port. The socket is closed right
        // away so that the daemon can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            settings.setProperty("healthCheck.port", String.valueOf(s.getLocalPort()));
        }
        Path settingsFile = dir.resolve("daemon.properties");
        try (OutputStream os = Files.newOutputStream(settingsFile)) {
            settings.store(os, null);
        }
        Z9Daemon daemon = Z9Daemon.start(settingsFile.toString());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
                    + settings.getProperty("healthCheck.port") + "/healthCheck").openConnection();
            assertEquals(200, connection.getResponseCode());
        } finally {
            // stop runs in finally, so a failed assertion still shuts down the HTTP server, the
            // drivers and the SessionFactory.
            daemon.stop();
        }
    }
}

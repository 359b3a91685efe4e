package z9.daemon;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Properties;

import org.apache.logging.log4j.Logger;

import com.sun.net.httpserver.HttpServer;

import z9.drivers.diagnostics.HealthCheckHandler;
import z9.drivers.policy.PolicyDriver;
import z9.util.UnobfuscatedLoggerFactory;

/**
 * The daemon's start: reads the settings, starts the drivers and answers GET /healthCheck.
 */
public class Z9Daemon {
    private static final Logger logger = UnobfuscatedLoggerFactory.getLogger(
            Z9Daemon.class, "z9.daemon", "Z9Daemon");

    private final Z9DaemonGlobals daemonGlobals;
    private final HealthCheckHandler healthCheckHandler;
    private final HttpServer httpServer;

    /**
     * @param args the settings file, by default daemon.properties in the working directory
     */
    public static void main(String[] args) throws Exception {
        Z9Daemon daemon = start(args.length > 0 ? args[0] : "daemon.properties");
        Runtime.getRuntime().addShutdownHook(new Thread(daemon::stop, "Z9DaemonShutdown"));
    }

    /** Starts the daemon with the settings file at settingsPath. */
    public static Z9Daemon start(String settingsPath) throws Exception {
        Properties settings = new Properties();
        try (InputStream is = new FileInputStream(settingsPath)) {
            settings.load(is);
        }
        return new Z9Daemon(settings);
    }

    private Z9Daemon(Properties settings) throws Exception {
        daemonGlobals = new Z9DaemonGlobals(settings);
        daemonGlobals.driverContainers.register(new PolicyDriver(daemonGlobals));
        daemonGlobals.driverCoordinator.startDrivers();
        healthCheckHandler = new HealthCheckHandler(daemonGlobals);
        int port = Integer.parseInt(settings.getProperty("healthCheck.port"));
        httpServer = HttpServer.create(new InetSocketAddress(port), 0);
        httpServer.createContext("/healthCheck", exchange -> {
            int status = "GET".equals(exchange.getRequestMethod()) ? healthCheckHandler.handleGetHealthCheck(logger) : 405;
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        httpServer.start();
        logger.info("Z9 daemon running; health check on port " + httpServer.getAddress().getPort());
    }

    /** Stops the HTTP server, the health check, the drivers and the database, in that order. */
    public void stop() {
        logger.info("Z9 daemon stopping");
        httpServer.stop(0);
        healthCheckHandler.shutdown();
        daemonGlobals.driverCoordinator.stopDrivers();
        daemonGlobals.sessionFactory.close();
    }
}

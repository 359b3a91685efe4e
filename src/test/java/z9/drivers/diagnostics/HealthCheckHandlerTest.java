/*
 * Checks the health-check status codes. With a policy driver registered and started the handler
 * answers 200, and after the drivers stop it answers 500. With the database URL pointed where
 * nothing answers it also answers 500. Each test builds its own daemon globals from the test
 * settings and, in a finally block, shuts the handler down and closes the session factory.
 */
package z9.drivers.diagnostics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.Test;

import z9.daemon.TestSettings;
import z9.daemon.Z9DaemonGlobals;
import z9.drivers.policy.PolicyDriver;

class HealthCheckHandlerTest {
    private final Logger logger = LogManager.getLogger(HealthCheckHandlerTest.class);

    @Test
    void passesWhileDriversRunFailsOnceStopped() throws Exception {
        Z9DaemonGlobals daemonGlobals = new Z9DaemonGlobals(TestSettings.load());
        daemonGlobals.driverContainers.register(new PolicyDriver(daemonGlobals));
        daemonGlobals.driverCoordinator.startDrivers();
        HealthCheckHandler handler = new HealthCheckHandler(daemonGlobals);
        try {
            assertEquals(200, handler.handleGetHealthCheck(logger));
            // The same handler instance is reused, so the move from 200 to 500 can only come from
            // stopping the drivers.
            daemonGlobals.driverCoordinator.stopDrivers();
            assertEquals(500, handler.handleGetHealthCheck(logger));
        } finally {
            handler.shutdown();
            daemonGlobals.sessionFactory.close();
        }
    }

    @Test
    void failsWhenTheDatabaseDoesNotAnswer() throws Exception {
        Properties settings = TestSettings.load();
        settings.setProperty("hibernate.connection.url", "jdbc:postgresql://127.0.0.1:1/test");
        // Schema generation is off and the pool opens no connections up front, so building the
        // globals should not need the database; the failure has to show up through the health
        // check instead.
        settings.setProperty("hibernate.hbm2ddl.auto", "none");
        settings.setProperty("hibernate.connection.initial_pool_size", "0");
        Z9DaemonGlobals daemonGlobals = new Z9DaemonGlobals(settings);
        HealthCheckHandler handler = new HealthCheckHandler(daemonGlobals);
        try {
            assertEquals(500, handler.handleGetHealthCheck(logger));
        } finally {
            handler.shutdown();
            daemonGlobals.sessionFactory.close();
        }
    }
}

package z9.drivers;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Logger;

import z9.util.UnobfuscatedLoggerFactory;

/**
 * Starts and stops the registered drivers, and tells whether all of them are running.
 */
public class DriverCoordinator {
    private static final Logger logger = UnobfuscatedLoggerFactory.getLogger(
            DriverCoordinator.class, "z9.drivers", "DriverCoordinator");

    private final DriverContainers driverContainers;
    private final Set<Driver> runningDrivers = ConcurrentHashMap.newKeySet();

    public DriverCoordinator(DriverContainers driverContainers) {
        this.driverContainers = driverContainers;
    }

    /** Starts each registered driver; one that throws is logged and not running. */
    public void startDrivers() {
        for (Driver d : driverContainers.getDrivers()) {
            try {
                d.start();
                runningDrivers.add(d);
            } catch (Exception e) {
                logger.error("Unable to start driver " + d.getClass().getSimpleName() + ": " + e, e);
            }
        }
    }

    public void stopDrivers() {
        for (Driver d : driverContainers.getDrivers()) {
            runningDrivers.remove(d);
            try {
                d.stop();
            } catch (Exception e) {
                logger.error("Unable to stop driver " + d.getClass().getSimpleName() + ": " + e, e);
            }
        }
    }

    /** True only while every registered driver started without an exception and has not been stopped. */
    public boolean healthCheck() {
        return runningDrivers.containsAll(driverContainers.getDrivers());
    }
}

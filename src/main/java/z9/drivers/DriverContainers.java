package z9.drivers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The drivers registered in the daemon.
 */
public class DriverContainers {
    private final List<Driver> drivers = new CopyOnWriteArrayList<Driver>();

    public void register(Driver driver) {
        drivers.add(driver);
    }

    public List<Driver> getDrivers() {
        return drivers;
    }

    /**
     * @return the registered driver of the given class
     * @throws IllegalStateException if none is registered
     */
    public <T extends Driver> T getDriver(Class<T> clazz) {
        for (Driver d : drivers) {
            if (clazz.isInstance(d)) {
                return clazz.cast(d);
            }
        }
        throw new IllegalStateException("No driver registered: " + clazz.getName());
    }
}

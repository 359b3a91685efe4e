package z9.drivers;

/**
 * A part of the daemon that the {@link DriverCoordinator} starts and stops.
 */
public interface Driver {
    void start() throws Exception;

    void stop() throws Exception;
}

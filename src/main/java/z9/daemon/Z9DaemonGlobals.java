/*
 * Holds what the daemon's parts share: the driver registry, the coordinator that starts and stops
 * the drivers in it, and the Hibernate SessionFactory built from the settings with the four entity
 * classes mapped. Z9Daemon creates one and passes it to the drivers and the health check.
 */
package z9.daemon;

import java.util.Properties;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

import z9.drivers.DriverContainers;
import z9.drivers.DriverCoordinator;
import z9.om.GeneralConfig;
import z9.om.policy.Policy;
import z9.om.policy.PolicyTrigger;
import z9.om.policy.TcpPolicyTrigger;

/**
 * What the daemon's parts share.
 */
public class Z9DaemonGlobals {
    public final DriverContainers driverContainers = new DriverContainers();
    /**
     * Field initializers run in order, so driverContainers already exists here and the coordinator
     * works on the same registry that drivers are registered into.
     */
    public final DriverCoordinator driverCoordinator = new DriverCoordinator(driverContainers);
    public final SessionFactory sessionFactory;

    /**
     * @param settings the daemon's settings; the hibernate.* keys configure the database
     */
    public Z9DaemonGlobals(Properties settings) {
        sessionFactory = new Configuration()
                .addProperties(settings)
                .addAnnotatedClass(GeneralConfig.class)
                .addAnnotatedClass(Policy.class)
                .addAnnotatedClass(PolicyTrigger.class)
                .addAnnotatedClass(TcpPolicyTrigger.class)
                .buildSessionFactory();
    }
}

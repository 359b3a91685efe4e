package z9.db;

import java.util.List;

import org.apache.logging.log4j.Logger;
import org.hibernate.Session;

import z9.daemon.Z9DaemonGlobals;
import z9.om.policy.Policy;

/**
 * Database access for the daemon's parts, each call in a session of its own.
 */
public class DbFacade {
    private final Logger logger;
    private final Logger sqlLogger;
    private final Z9DaemonGlobals daemonGlobals;

    /**
     * @param logger the caller's logger
     * @param sqlLogger the logger for the queries that are run
     * @param daemonGlobals holds the SessionFactory
     */
    public DbFacade(Logger logger, Logger sqlLogger, Z9DaemonGlobals daemonGlobals) {
        this.logger = logger;
        this.sqlLogger = sqlLogger;
        this.daemonGlobals = daemonGlobals;
    }

    /** Runs a trivial query; throws when the database does not answer. */
    public void healthCheck() {
        sqlLogger.trace("healthCheck: select 1");
        try (Session session = daemonGlobals.sessionFactory.openSession()) {
            session.createNativeQuery("select 1").getSingleResult();
        }
    }

    /** Reads every persisted policy with its start triggers. */
    public List<Policy> getPolicies() {
        try (Session session = daemonGlobals.sessionFactory.openSession()) {
            List<Policy> policies = session.createQuery(
                    "select distinct p from Policy p left join fetch p.startTriggers", Policy.class).getResultList();
            logger.debug("getPolicies: read " + policies.size() + " policies");
            return policies;
        }
    }
}

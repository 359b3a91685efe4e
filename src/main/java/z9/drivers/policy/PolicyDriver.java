/*
 * Reads the policies and their start triggers from the database when started, hands them to a TCP
 * trigger detector, and matches each triggering source against them. The policy list starts empty,
 * so processPolicyTriggeringSource finds nothing until start has run. stop does nothing if start
 * never created the detector.
 */
package z9.drivers.policy;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;

import z9.config.PolicyDriverConfig;
import z9.daemon.Z9DaemonGlobals;
import z9.db.DbFacade;
import z9.drivers.Driver;
import z9.drivers.policy.detectors.tcp.TcpPolicyTriggerDetector;
import z9.meta.ObjectModel;
import z9.om.policy.Policy;
import z9.om.policy.PolicyTrigger;
import z9.om.policy.PolicyTriggerType;
import z9.om.policy.TcpPolicyTrigger;
import z9.util.UnobfuscatedLoggerFactory;

/**
 * Starts policies when their start triggers are detected.
 */
public class PolicyDriver implements Driver {
    private static final Logger logger = UnobfuscatedLoggerFactory.getLogger(
            PolicyDriver.class, "z9.drivers.policy", "PolicyDriver");

    private final Z9DaemonGlobals daemonGlobals;
    private final PolicyDriverConfig policyDriverConfig = new PolicyDriverConfig();
    /**
     * volatile so that a thread other than the one running start sees the list that start assigns.
     */
    private volatile List<Policy> policies = new ArrayList<Policy>();
    private TcpPolicyTriggerDetector tcpPolicyTriggerDetector;

    public PolicyDriver(Z9DaemonGlobals daemonGlobals) {
        this.daemonGlobals = daemonGlobals;
    }

    /** Reads the policies and starts detecting their triggers. */
    @Override public void start() throws Exception {
        // The same logger serves as both the caller's logger and the SQL logger.
        DbFacade dbFacade = new DbFacade(logger, logger, daemonGlobals);
        policies = dbFacade.getPolicies();
        tcpPolicyTriggerDetector = new TcpPolicyTriggerDetector();
        // The detector's contract needs init to run before start.
        tcpPolicyTriggerDetector.init(daemonGlobals, dbFacade, policyDriverConfig, new ThreadGroup("PolicyDriver"));
        tcpPolicyTriggerDetector.start(policies);
    }

    @Override public void stop() {
        if (tcpPolicyTriggerDetector != null) {
            tcpPolicyTriggerDetector.stop();
        }
    }

    /**
     * Starts each policy with a start trigger that the source matches.
     * @return the policies started
     */
    public List<Policy> processPolicyTriggeringSource(PolicyTriggeringSource source) {
        List<Policy> started = new ArrayList<Policy>();
        for (Policy p : policies) {
            for (PolicyTrigger t : p.getStartTriggers()) {
                if (matches(t, source)) {
                    logger.info("Starting policy \"" + p.getName() + "\" for " + source + ", TCP data: " + source.tcpData);
                    started.add(p);
                    // Leaves the trigger loop at the first match, so a policy with several
                    // matching triggers is started and listed only once.
                    break;
                }
            }
        }
        return started;
    }

    /**
     * A trigger matches only a source of the same type. Any type but TCP matches on type alone. A
     * TCP trigger also needs its port to equal the source's, with a null trigger port meaning
     * DEFAULT_LISTEN_PORT. For example, a trigger with a null port matches a source whose port is
     * DEFAULT_LISTEN_PORT, and a source with no port never matches.
     */
    private static boolean matches(PolicyTrigger t, PolicyTriggeringSource source) {
        if (t.getType() != source.type) {
            return false;
        }
        if (t.getType() != PolicyTriggerType.TCP) {
            return true;
        }
        // The trigger may be a Hibernate proxy of PolicyTrigger, so a plain cast to
        // TcpPolicyTrigger could fail; proxySafeCast unwraps it first.
        Integer listenPort = ObjectModel.proxySafeCast(t, TcpPolicyTrigger.class).getListenPort();
        int port = listenPort == null ? TcpPolicyTriggerDetector.DEFAULT_LISTEN_PORT : listenPort;
        // The null test comes first because comparing with the int port unboxes tcpListenPort.
        return source.tcpListenPort != null && port == source.tcpListenPort;
    }
}

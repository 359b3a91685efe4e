package z9.drivers.policy;

import java.util.List;

import z9.config.PolicyDriverConfig;
import z9.daemon.Z9DaemonGlobals;
import z9.db.DbFacade;
import z9.om.policy.Policy;

/**
 * Detects sources that trigger policies and hands them to {@link PolicyDriver}.
 */
public interface PolicyTriggerDetector {
    /**
     * Called once before {@link #start(List)}.
     * @param threadGroup the group of the threads the detector starts
     */
    void init(Z9DaemonGlobals daemonGlobals, DbFacade dbFacade,
            PolicyDriverConfig policyDriverConfig, ThreadGroup threadGroup) throws Exception;

    /** Starts detecting the triggers of the given policies. */
    void start(List<Policy> policies);

    /** Stops detecting and frees what {@link #start(List)} took. */
    void stop();
}

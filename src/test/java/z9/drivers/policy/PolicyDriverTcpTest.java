/*
 * Runs a real policy driver on the database and checks that data arriving on a TCP trigger port
 * starts only the policy bound to that port. Two policies are saved with start triggers on two
 * different free ports. The recording subclass queues each source's started list, and the test
 * polls that queue after its bytes have been read. Teardown stops the drivers, closes the session
 * factory and then waits until the trigger port can be bound again.
 */
package z9.drivers.policy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;

import z9.daemon.TestSettings;
import z9.daemon.Z9DaemonGlobals;
import z9.om.policy.Policy;
import z9.om.policy.TcpPolicyTrigger;

class PolicyDriverTcpTest {
    /** Hands on the policies that each source started. */
    static class RecordingPolicyDriver extends PolicyDriver {
        /**
         * A thread-safe queue, so the test thread can wait with a timeout for whichever thread
         * processes the source.
         */
        final BlockingQueue<List<Policy>> started = new LinkedBlockingQueue<List<Policy>>();

        RecordingPolicyDriver(Z9DaemonGlobals daemonGlobals) {
            super(daemonGlobals);
        }

        @Override public List<Policy> processPolicyTriggeringSource(PolicyTriggeringSource source) {
            List<Policy> result = super.processPolicyTriggeringSource(source);
            started.add(result);
            return result;
        }
    }

    @Test
    void bytesOnTheTriggerPortStartThatPolicyOnly() throws Exception {
        Z9DaemonGlobals daemonGlobals = new Z9DaemonGlobals(TestSettings.load());
        // freePort closes its probe socket, so two calls can return the same number. The loop
        // repeats until the ports differ; otherwise both policies would share one listener.
        int port = freePort();
        int otherPort;
        do {
            otherPort = freePort();
        } while (otherPort == port);
        try (Session session = daemonGlobals.sessionFactory.openSession()) {
            session.beginTransaction();
            session.save(tcpPolicy("Open front door", port));
            session.save(tcpPolicy("Open back door", otherPort));
            session.getTransaction().commit();
        }
        RecordingPolicyDriver policyDriver = new RecordingPolicyDriver(daemonGlobals);
        daemonGlobals.driverContainers.register(policyDriver);
        daemonGlobals.driverCoordinator.startDrivers();
        try {
            try (Socket socket = new Socket("127.0.0.1", port); OutputStream os = socket.getOutputStream()) {
                os.write("open".getBytes());
                // Half-closing the output tells the daemon the data is complete. The read below
                // returns -1 only once the daemon closes its side, and throws if that takes more
                // than 10 seconds.
                socket.shutdownOutput();
                // The daemon closes its side once it has read the data.
                socket.setSoTimeout(10000);
                assertEquals(-1, socket.getInputStream().read());
            }
            // poll returns null if nothing arrives within 10 seconds, and the size check would
            // then throw a NullPointerException rather than fail an assertion.
            List<Policy> started = policyDriver.started.poll(10, TimeUnit.SECONDS);
            assertEquals(1, started.size());
            assertEquals("Open front door", started.get(0).getName());
        } finally {
            daemonGlobals.driverCoordinator.stopDrivers();
            daemonGlobals.sessionFactory.close();
        }
        // stop closes the listener, but the port frees only when its accept() thread wakes up.
        for (long deadline = System.currentTimeMillis() + 5000; ; Thread.sleep(50)) {
            try (ServerSocket listener = new ServerSocket(port)) {
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
            }
        }
    }

    private static Policy tcpPolicy(String name, int port) {
        TcpPolicyTrigger trigger = new TcpPolicyTrigger();
        trigger.setListenPort(port);
        Policy policy = new Policy();
        policy.setName(name);
        policy.getStartTriggers().add(trigger);
        return policy;
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}

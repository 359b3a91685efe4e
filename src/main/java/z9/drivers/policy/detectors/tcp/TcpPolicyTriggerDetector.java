/*
 * Gathers the listen ports of the TCP start triggers of the given policies and opens one server
 * socket per distinct port, each served by its own accepting thread. Each accepted connection gets
 * a worker thread that reads the data, turns it into a string and hands it to an observer. The
 * observer wraps the string as a TCP PolicyTriggeringSource stamped with the current time and
 * passes it to the PolicyDriver found in the daemon globals. init must run before start, because
 * start uses the saved thread group and the observer uses the saved globals; stop closes every
 * port's socket and empties the detector map.
 */
package z9.drivers.policy.detectors.tcp;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

import z9.config.PolicyDriverConfig;
import z9.daemon.Z9DaemonGlobals;
import z9.db.DbFacade;
import z9.drivers.policy.PolicyDriver;
import z9.drivers.policy.PolicyTriggerDetector;
import z9.drivers.policy.PolicyTriggeringSource;
import z9.meta.ObjectModel;
import z9.obfuscation.Obfuscate;
import z9.om.policy.Policy;
import z9.om.policy.PolicyTrigger;
import z9.om.policy.PolicyTriggerType;
import z9.om.policy.TcpPolicyTrigger;
import z9.util.Streams;
import z9.util.Strings;
import z9.util.UnobfuscatedLoggerFactory;

/**
 * Policy trigger detector that listens on TCP ports for incoming data
 * and presents it to {@link PolicyDriver} as {@link PolicyTriggeringSource} instances.
 */
@Obfuscate
public class TcpPolicyTriggerDetector implements PolicyTriggerDetector {
    private static final Logger logger = UnobfuscatedLoggerFactory.getLogger(
            TcpPolicyTriggerDetector.class, "z9.drivers.policy.detectors.tcp", "TcpPolicyTriggerDetector");

    /**
     * Used for any TCP trigger whose listen port is null.
     */
    public static final int DEFAULT_LISTEN_PORT = 50000;

    /** TcpPolicyTriggerDetector does not need the services of DbFacade */
    @NonNull private Z9DaemonGlobals daemonGlobals; // from init()
    /**
     * Parent group of every accepting thread, and of every worker thread too, since workers take
     * the accepting thread's group.
     */
    private ThreadGroup threadGroup; // from init()
    /**
     * The TreeSet removes duplicate ports, so two policies on port 6000 share one detector. It is
     * null until start, which stop checks for.
     */
    private TreeSet<Integer> listenPorts;
    /**
     * One detector per port, keyed by port; filled by start and emptied by stop.
     */
    private final Map<Integer, SinglePortDetector> singlePortDetectors = new HashMap<Integer, SinglePortDetector>();

    /** {@inheritDoc} */
    @Override public void init(
            @NonNull Z9DaemonGlobals daemonGlobals,
            @NonNull DbFacade dbFacade,
            @NonNull PolicyDriverConfig policyDriverConfig,
            @NonNull ThreadGroup threadGroup) throws Exception {
        // Kept so the observer can look up the PolicyDriver each time input arrives.
        this.daemonGlobals = daemonGlobals;
        this.threadGroup = threadGroup;
    }
    
    /** {@inheritDoc} */
    @Override public void start(List<Policy> policies) {
        // Compute all listen ports
        listenPorts = new TreeSet<Integer>();
        // Only start triggers are scanned; other trigger lists never open a port.
        for (Policy p : policies) {
            for (PolicyTrigger t : p.getStartTriggers()) {
                if (t.getType() == PolicyTriggerType.TCP) {
                    TcpPolicyTrigger tcpPolicyTrigger = ObjectModel.proxySafeCast(t, TcpPolicyTrigger.class);
                    // A trigger with a null port maps to 50000 and one with port 6000 maps to
                    // 6000.
                    int port = tcpPolicyTrigger.getListenPort() == null ? DEFAULT_LISTEN_PORT : tcpPolicyTrigger.getListenPort();
                    listenPorts.add(port);
                }
            }
        }

        // Instantiate detectors
        for (int listenPort : listenPorts) {
            // Every detector is created before any is started, so the map holds each port even if
            // a later start fails, and stop can reach all of them.
            SinglePortDetector d = new SinglePortDetector(threadGroup, listenPort);
            singlePortDetectors.put(listenPort, d);
        }

        // Start detectors
        for (int listenPort : listenPorts) {
            // A failure on one port, such as an IOException from a port already in use, is logged
            // and the remaining ports still start.
            try {
                singlePortDetectors.get(listenPort).start();
            } catch (Exception e) {
                logger.error("Unable to start detector on port: "+listenPort+": "+e, e);
            }
        }
    }

    /** {@inheritDoc} */
    @Override public void stop() {
        if (listenPorts != null) {
            for (Integer listenPort : listenPorts) {
                if (listenPort != null) {
                    singlePortDetectors.get(listenPort).stop();
                }
            }
        }
        // Emptied so that a later start begins with no leftover detectors; start also replaces
        // listenPorts.
        singlePortDetectors.clear();
    }

    /**
     * Listens on a single TCP port.
     */
    class SinglePortDetector {
        final ThreadGroup threadGroup;
        final int listenPort;
        ServerSocket serverSocket;
        ServerSocketThread serverSocketThread;
        public SinglePortDetector(ThreadGroup threadGroup, int listenPort) {
            this.threadGroup = threadGroup;
            this.listenPort = listenPort;
        }
        void start() throws IOException {
            logger.info("Listening on port "+listenPort);
            // Binds the port on all local addresses; a bind failure throws here and is caught in
            // the outer start loop.
            serverSocket = new ServerSocket(listenPort);
            // The observer carries the port so each triggering source records where its data
            // arrived.
            serverSocketThread = new ServerSocketThread(threadGroup, serverSocket, new MySocketWorkerThreadObserver(listenPort));
            serverSocketThread.start();
        };
        void stop() {
            // Both null checks cover a start that failed before the thread or the socket was
            // created.
            if (serverSocketThread != null) {
                serverSocketThread.shutdown();
            }
            // shutdown has usually closed this socket already; closing a closed ServerSocket has
            // no effect.
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (Exception e) {
                logger.warn(e, e);
            }
        }
    }

    /**
     * Passes data received on a listen port to the {@link PolicyDriver}.
     */
    class MySocketWorkerThreadObserver implements SocketWorkerThreadObserver {
        final int listenPort;
        public MySocketWorkerThreadObserver(int listenPort) {
            this.listenPort = listenPort;
        }
        /**
         * Runs on the worker thread, so policy processing for a connection happens on that
         * connection's thread.
         */
        @Override public void onSocketInput(String s) {
            logger.info("onSocketInput: port="+listenPort+": \""+Strings.toJavaString(s)+"\"");
            // The timestamp is taken when the whole message has been read, not when the connection
            // was accepted.
            PolicyTriggeringSource policyTriggeringSource = PolicyTriggeringSource.buildForTcpData(new DateTime(), listenPort, s);
            try {
                // The driver is looked up on every call rather than stored in a field.
                PolicyDriver policyDriver = daemonGlobals.driverContainers.getDriver(PolicyDriver.class);
                policyDriver.processPolicyTriggeringSource(policyTriggeringSource);
            } catch (Exception e) {
                // Rethrown unchecked; SocketWorkerThread.run catches it as a Throwable and logs it
                // as an error.
                throw new RuntimeException(e);
            }
        }
    }
    
    /**
     * Accepts connections on a server socket and starts a worker thread for each.
     */
    class ServerSocketThread extends Thread {
        private final ServerSocket serverSocket;
        private final String logPrefix;
        private final SocketWorkerThreadObserver observer;
    
        public ServerSocketThread(ThreadGroup threadGroup, ServerSocket serverSocket, SocketWorkerThreadObserver observer) {
            super(threadGroup, String.format("ServerSocketThread[%s]", serverSocket.getInetAddress()));
            this.serverSocket = serverSocket;
            // Built after super so the prefix uses the thread name set there.
            this.logPrefix = getName()+": ";
            this.observer = observer;
        }
        /**
         * Volatile so the accepting thread sees the flag that a stopping thread sets.
         */
        private volatile boolean shuttingDown = false;
        public void shutdown() {
            logger.info(logPrefix+"Stopping");
            shuttingDown = true;
            try {
                // accept then throws, the loop sees shuttingDown, logs at info level and exits.
                serverSocket.close(); // Blow out of accept()
            } catch (Exception e) {
                logger.warn(e, e);
            }
        }
        @Override public void run() {
            try {
                logger.info(logPrefix+"Started");
                // An accept error while not shutting down is logged as a warning and the loop
                // accepts again.
                while (!shuttingDown) {
                    Socket s = null;
                    SocketWorkerThread socketWorkerThread = null;
                    try {
                        s = serverSocket.accept();
                        logger.info(logPrefix+String.format("Accepted connection from %s", s.getInetAddress()));
                        // Workers are not tracked, so stopping the detector does not stop reads
                        // that are still in progress.
                        socketWorkerThread = new SocketWorkerThread(getThreadGroup(), s, logPrefix, observer);
                        socketWorkerThread.start();
                    } catch (Exception e) {
                        if (shuttingDown) {
                            logger.info(logPrefix+e);
                        } else {
                            logger.warn(logPrefix+e, e);
                        }
                        // This cleanup runs only when accept or the worker start fails; once the
                        // worker has started, it owns the socket.
                        try {
                            if (s != null) {
                                s.close();
                                s = null;
                            }
                        } catch (Exception ex) {
                            logger.warn(logPrefix+ex, ex);
                        }
                        try {
                            if (socketWorkerThread != null && socketWorkerThread.isAlive()) {
                                logger.info(logPrefix+String.format("Closing socket worker thread %s", socketWorkerThread.getName()));
                                socketWorkerThread.shutdown();
                            }
                        } catch (Exception ex) {
                            logger.warn(logPrefix+ex, ex);
                        }
                    }
                }
            } finally {
                logger.info(logPrefix+"Stopped.");
            }
        }
    }

    /**
     * Observes on events of a {@link SocketWorkerThread}.
     */
    interface SocketWorkerThreadObserver {
        /**
         * Indicates when a new string has arrived on this socket.
         * @param s the data read from the socket
         */
        void onSocketInput(String s);
    }

    /**
     * Thread that reads all data arriving on a socket and passes it to its observer.
     */
    static class SocketWorkerThread extends Thread {
        private Socket socket;
        private String logPrefix;
        private SocketWorkerThreadObserver observer;
        public SocketWorkerThread(@NonNull ThreadGroup threadGroup, @NonNull Socket socket, String logPrefix, SocketWorkerThreadObserver observer) {
            super(threadGroup, SocketWorkerThread.class.getSimpleName());
            this.socket = socket;
            this.logPrefix = logPrefix;
            this.observer = observer;
        }
        /**
         * Volatile so the worker sees the flag that another thread sets.
         */
        private volatile boolean shuttingDown = false;
        /**
         * Closing the socket makes a blocked read throw, and run then logs that exception at debug
         * level instead of error.
         */
        public void shutdown() {
            logger.info(logPrefix+"Stopping");
            shuttingDown = true;
            try {
                logger.info(logPrefix+"Closing socket");
                socket.close(); // Blow out of read
            } catch (Exception e) {
                logger.warn(logPrefix+e, e);
            }
        }
        @Override public void run() {
            // Closing the input stream closes the socket, once the data is read or reading fails.
            try (InputStream is = socket.getInputStream()) {
                logger.info(logPrefix+"Reading");
                // The observer is called only after readAll returns, so one connection yields at
                // most one onSocketInput call.
                byte[] bytes = Streams.readAll(is);
                // Decoded with the platform default charset.
                String s = new String(bytes);
                logger.info(logPrefix+"Read: \""+Strings.toJavaString(s)+"\"");
                observer.onSocketInput(s);
            } catch (Throwable t) {
                if (shuttingDown) {
                    logger.debug(logPrefix+"shuttingDown: "+t, t);
                    return;
                } else {
                    logger.error(logPrefix+t, t);
                }
            } finally {
                // The check skips building the message when debug logging is off.
                if (logger.isDebugEnabled()) {
                    logger.debug(logPrefix+"exiting");
                }
            }
        }
    }
}

package z9.drivers.policy;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.List;

import org.joda.time.DateTime;

import z9.obfuscation.Obfuscate;
import z9.om.evt.Evt;
import z9.om.evt.EvtKeypadCommandRef;
import z9.om.incident.IncidentDelta;
import z9.om.policy.PolicyTriggerType;
import z9.util.Logging;

/**
 * Represents a source of information for triggering policies.
 * <br>
 * Examples are Evt objects, a set of parameter values bound to a keypad command
 * or data received on a TCP port.
 * <br>
 * A {@link PolicyTriggerDetector} might produce instances of this class
 * and pass them in to {@link PolicyDriver#processPolicyTriggeringSource(PolicyTriggeringSource)}.
 */
@Obfuscate
public final class PolicyTriggeringSource {
    /** The type of PolicyTriggeringSource. Other fields will describe the trigger. */
    @NonNull public final PolicyTriggerType type;
    /** The timestamp of the triggering source */
    @NonNull public final DateTime dateTime;
    /** The Evt instance that caused this trigger, or null if there is none */
    @CheckForNull public final Evt evt;
    /** The Keypad Command reference that caused this trigger, or null if there is none */
    @CheckForNull public final EvtKeypadCommandRef evtKeypadCommandRef;
    /** The parameter values that triggered this source, or null if there are none */
    @CheckForNull public final BoundKeypadCommandParameters boundKeypadCommandParameters;
    /** TCP listen port */
    @CheckForNull public final Integer tcpListenPort;
    /** TCP incoming string data */
    @CheckForNull public final String tcpData;

    /** Incident Deltas */
    public List<IncidentDelta> incidentDeltas = null;

    // Instances are built through the static build methods
    private PolicyTriggeringSource(
            @NonNull PolicyTriggerType type, @NonNull DateTime dateTime,
            @CheckForNull Evt evt, 
            @CheckForNull EvtKeypadCommandRef evtKeypadCommandRef,
            @CheckForNull BoundKeypadCommandParameters boundKeypadCommandParameters,
            @CheckForNull Integer tcpListenPort,
            @CheckForNull String tcpData) {
        if (type == null) { throw new NullPointerException("type"); }
        if (dateTime == null) { throw new NullPointerException("dateTime"); }
        this.type = type;
        this.dateTime = dateTime;
        this.evt = evt;
        this.evtKeypadCommandRef = evtKeypadCommandRef;
        this.boundKeypadCommandParameters = boundKeypadCommandParameters;
        this.tcpListenPort = tcpListenPort;
        this.tcpData = tcpData;
    }
    
    /**
     * Builds a {@link PolicyTriggeringSource} with a given {@link Evt}.
     * @param evt The nonnull Evt reference. Its hardware date/time
     * is used as the policy triggering date/time.
     * @return a PolicyTriggerSource instance. Never null.
     */
    public static final PolicyTriggeringSource buildForEvt(@NonNull Evt evt) {
        return new PolicyTriggeringSource(PolicyTriggerType.EVT, evt.getHwDateTime(), evt, null, null, null, null);
    }

    /**
     * Builds a {@link PolicyTriggeringSource} with an explicit date/time.
     * @param dateTime The trigger date/time. This is required.
     * @return a PolicyTriggerSource instance. Never null.
     */
    public static final PolicyTriggeringSource buildExplicit(@NonNull DateTime dateTime) {
        return new PolicyTriggeringSource(PolicyTriggerType.EXPLICIT, dateTime, null, null, null, null, null);
    }

    /**
     * Builds a {@link PolicyTriggeringSource} with a given Keypad Command invocation.
     * @param dateTime Timestamp of the invocation
     * @param evtKeypadCommandRef The reference to the Keypad Command
     * @param boundKeypadCommandParameters Actual parameter values passed at the time of invocation.
     */
    public static final PolicyTriggeringSource buildForKeypadCommand(
            @NonNull DateTime dateTime,
            @NonNull EvtKeypadCommandRef evtKeypadCommandRef, 
            @NonNull BoundKeypadCommandParameters boundKeypadCommandParameters) {
        return new PolicyTriggeringSource(PolicyTriggerType.KEYPAD_COMMAND,
                dateTime, null, evtKeypadCommandRef, boundKeypadCommandParameters, null, null);
    }

    /**
     * Builds a {@link PolicyTriggeringSource} with data received over TCP.
     * @param dateTime Message receipt timestamp
     * @param listenPort The listen port on which this message was received.
     * @param data Message data
     */
    public static final PolicyTriggeringSource buildForTcpData(
            @NonNull DateTime dateTime,
            int listenPort,
            String data) {
        return new PolicyTriggeringSource(PolicyTriggerType.TCP,
                dateTime, null, null, null, listenPort, data);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        if (evt != null) {
            return type+" "+Logging.evtToString(evt);
        }
        return type+" "+dateTime;
    }
}

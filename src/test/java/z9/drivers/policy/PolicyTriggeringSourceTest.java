/*
 * Checks the PolicyTriggeringSource factory methods. An event source takes its time from the
 * event, a TCP source keeps its port and data, and an explicit source refuses a null time.
 */
package z9.drivers.policy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

import z9.om.evt.Evt;
import z9.om.policy.PolicyTriggerType;
import z9.util.Logging;

class PolicyTriggeringSourceTest {
    @Test
    void buildForEvtTakesTheHardwareTime() {
        DateTime hwDateTime = new DateTime(2020, 1, 2, 3, 4);
        Evt evt = new Evt(hwDateTime);
        PolicyTriggeringSource source = PolicyTriggeringSource.buildForEvt(evt);
        assertEquals(PolicyTriggerType.EVT, source.type);
        // assertSame requires the very DateTime object handed to the Evt, not an equal copy.
        assertSame(hwDateTime, source.dateTime);
        // The string form is the type name, a space, and then the event's logging form.
        assertEquals("EVT " + Logging.evtToString(evt), source.toString());
    }

    @Test
    void buildForTcpDataKeepsPortAndData() {
        PolicyTriggeringSource source = PolicyTriggeringSource.buildForTcpData(new DateTime(), 4242, "open");
        assertEquals(PolicyTriggerType.TCP, source.type);
        assertEquals(4242, source.tcpListenPort);
        assertEquals("open", source.tcpData);
    }

    @Test
    void nullDateTimeIsRefused() {
        assertThrows(NullPointerException.class, () -> PolicyTriggeringSource.buildExplicit(null));
    }
}

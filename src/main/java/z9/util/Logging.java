package z9.util;

import z9.om.evt.Evt;

/**
 * Formats objects for log lines.
 */
public final class Logging {
    private Logging() {
    }

    public static String evtToString(Evt evt) {
        return "Evt[hwDateTime=" + evt.getHwDateTime() + "]";
    }
}

package z9.om.evt;

import org.joda.time.DateTime;

/**
 * An event reported by a device.
 */
public class Evt
{
    private DateTime hwDateTime;

    public Evt(DateTime hwDateTime)
    {
        this.hwDateTime = hwDateTime;
    }

    /** The date/time at which the hardware saw the event. */
    public DateTime getHwDateTime()
    {
        return hwDateTime;
    }
}

package z9.om.evt;

/**
 * A reference, carried by an event, to the keypad command that was invoked.
 */
public class EvtKeypadCommandRef
{
}

package z9.drivers.policy;

/**
 * The parameter values passed to a keypad command when it was invoked.
 */
public class BoundKeypadCommandParameters {
}

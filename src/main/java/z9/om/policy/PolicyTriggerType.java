package z9.om.policy;

/**
 * What kind of source starts a policy.
 */
public enum PolicyTriggerType
{
    EVT,
    EXPLICIT,
    KEYPAD_COMMAND,
    TCP,
}

package z9.om.incident;

/**
 * A change to an incident.
 */
public class IncidentDelta
{
}

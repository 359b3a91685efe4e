package z9.om;

/**
 * Base class of the versioned, change-tracked, partitioned and node-linked objects.
 */
public abstract class Versioned_ChangeTracked_Partitioned_NodeLinked
{
}

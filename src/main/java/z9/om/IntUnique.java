package z9.om;

/**
 * An object identified by an integer unique ID.
 */
public interface IntUnique
{
    Integer getUnid();

    void setUnid(Integer unid);
}

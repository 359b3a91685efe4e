package z9.om.policy;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Something that starts a policy. Subclasses add what a type of trigger needs; all are stored in
 * the one table PolicyTrigger.
 */
@Entity
public class PolicyTrigger
{
    private Integer unid;
    private PolicyTriggerType type;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getUnid()
    {
        return unid;
    }

    public void setUnid(Integer unid)
    {
        this.unid = unid;
    }

    @Enumerated(EnumType.STRING)
    public PolicyTriggerType getType()
    {
        return type;
    }

    public void setType(PolicyTriggerType type)
    {
        this.type = type;
    }
}

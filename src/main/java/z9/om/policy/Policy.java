/*
 * JPA entity for a named policy whose start triggers, of any PolicyTrigger subclass, are loaded
 * and saved with it. The mapping annotations sit on the getters, so Hibernate reads and writes
 * every property through its getter and setter.
 */
package z9.om.policy;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

/**
 * A named policy, started by any of its start triggers.
 */
@Entity
public class Policy
{
    private Integer unid;
    private String name;
    /**
     * Starts as an empty list, so a new policy has no triggers rather than null. The cascade on
     * the getter saves and deletes these triggers together with the policy.
     */
    private List<PolicyTrigger> startTriggers = new ArrayList<PolicyTrigger>();

    /**
     * AUTO leaves the way the id is generated to Hibernate.
     */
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

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    // Stored as the column startPolicy of each trigger.
    @OneToMany(cascade = CascadeType.ALL)
    @JoinColumn(name = "startPolicy")
    public List<PolicyTrigger> getStartTriggers()
    {
        return startTriggers;
    }

    public void setStartTriggers(List<PolicyTrigger> startTriggers)
    {
        this.startTriggers = startTriggers;
    }
}

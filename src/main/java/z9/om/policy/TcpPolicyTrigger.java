package z9.om.policy;

import javax.persistence.Entity;

/**
 * Starts a policy when data arrives on a TCP port.
 */
@Entity
public class TcpPolicyTrigger extends PolicyTrigger
{
    private Integer listenPort;

    public TcpPolicyTrigger()
    {
        setType(PolicyTriggerType.TCP);
    }

    /** The TCP port to listen on, or null for TcpPolicyTriggerDetector.DEFAULT_LISTEN_PORT. */
    public Integer getListenPort()
    {
        return listenPort;
    }

    public void setListenPort(Integer listenPort)
    {
        this.listenPort = listenPort;
    }
}

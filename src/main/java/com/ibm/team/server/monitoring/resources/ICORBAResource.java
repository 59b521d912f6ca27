package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.jmx.beans.CORBAInstanceMBean;

/**
 * CORBA servant resource. It records whether the servant extends the InvokeImpl interface.
 */
public interface ICORBAResource extends CORBAInstanceMBean, IActiveResource
{
    /**
     * Set if the object extends InvokeImpl interface
     * 
     * @param val
     */
    public void setInvoked(boolean val);

    /**
     * 
     * @return true if a Servant has extended the InvokeImpl interface
     */
    public boolean isInvoked();

}

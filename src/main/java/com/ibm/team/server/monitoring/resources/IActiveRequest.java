package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.jmx.beans.ActiveRequestMBean;

/**
 * Service request.
 * 
 * 
 * 
 */
public interface IActiveRequest extends ActiveRequestMBean, IActiveScenarioResource, IRootResource
{

    /**
     * @param size
     */
    public void setSize(long size);

}

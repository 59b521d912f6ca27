package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.jmx.beans.DBConnectionMBean;
import com.ibm.team.server.monitoring.management.IManagedItem;

/**
 * Database connection kept as a managed item, linked to its owning active resource.
 */
public interface IDBConnectionResource extends DBConnectionMBean, IManagedItem
{
    /**
     * Register the active resource that owns the connection
     * 
     * @param ownerResource
     */
    public void setOwnerResource(IActiveResource ownerResource);

}

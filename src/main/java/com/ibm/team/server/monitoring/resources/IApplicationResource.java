package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.jmx.beans.SystemMBean;
import com.ibm.team.server.monitoring.management.IManagedResource;

/**
 * Resource that aggregates system-wide resources, typically associated with the application server
 */
public interface IApplicationResource extends SystemMBean, IManagedResource
{

}

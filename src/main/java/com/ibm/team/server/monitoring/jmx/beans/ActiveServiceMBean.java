package com.ibm.team.server.monitoring.jmx.beans;

/**
 * The service instance MBean
 */
public interface ActiveServiceMBean extends ResourceInstanceMBean
{
    
    /**
     *
     * @return the service package name associated with this service
     */
    String getServicePkg();
    
    /**
     *
     * @return the service name associated with this service
     */
    String getServiceName();
}

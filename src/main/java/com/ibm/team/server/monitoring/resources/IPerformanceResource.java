package com.ibm.team.server.monitoring.resources;

/**
 * Resource that needs to be measured and monitored over time using statistical measures
 * 
 */
public interface IPerformanceResource
{
    /**
     * Get URI of the resource
     * 
     * @return
     */
    public String getURI();

    /**
     * Resource was changed by application
     * 
     * @return
     */
    public boolean isDirty();

    /**
     * Get resource type
     * 
     * @return
     */
    public String getType();
}

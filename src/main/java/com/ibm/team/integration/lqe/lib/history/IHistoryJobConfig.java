package com.ibm.team.integration.lqe.lib.history;

import com.ibm.team.integration.lqe.lib.history.schedule.ISchedule;

/**
 * getId keys the scheduler's job map, and getQueryPartition names the dataset that is queried. A
 * null or disabled schedule leaves the job unscheduled. A null global configuration means no scope
 * is set on the query.
 */
public interface IHistoryJobConfig {

    /**
     * The id of the job
     */
    public String getId();
    
    /**
     * A name for the query task
     */
    public String getName();
    
    /**
     * The actual sparql query
     */
    public String getSparql();
    
    /**
     * RRC or other resource domain
     */
    public String getResourceShape();

    /**
     * uri for datasource
     */
    public String getQueryPartition();
    
    /**
     * rrc or other RM domain for saving history
     */
    public String getStoragePartition();
    
    /**
     * for RRC project
     */
    public String getGlobalConfiguration();
    
    /**
     * How often to collect the data
     */
    public ISchedule getSchedule();
    
    
    public String getCloudantId();

}

package com.ibm.team.enterprise.scd.common.model;

/**
 * Model object
 * 
 * Used to configure the scan schedule
 * 
 */
public interface IScanScheduleEntry {
    
    /**
     * Returns the interval in which to scan
     */
    public long getScanInterval();
    
    /**
     * Sets the interval in which to scan
     */
    public void setScanInterval(long scanInterval);
}

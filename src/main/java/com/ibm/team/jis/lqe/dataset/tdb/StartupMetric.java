/*
 * Records a TDB startup outcome as a JSON object with a status string and an end time under fixed
 * keys, read back through typed getters.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.beans.ConstructorProperties;

public class StartupMetric extends JSONObject {
    
    private static final long serialVersionUID = 1L;

    /** TDB startup status. */
    public static final String STATUS = "status";
    
    /** End of startup. */
    public static final String END_TIME = "endTime";
    
    /**
     * Names the two constructor parameters so bean-based tools can rebuild an instance from its
     * status and endTime properties.
     */
    @ConstructorProperties({"status", "endTime"})
    public StartupMetric(String status, long endTime) {
        put(STATUS, status);
        put(END_TIME, Long.valueOf(endTime));
    }
    
    /**
     * Startup status.
     */
    public String getStatus() {
        return (String)get(STATUS);
    }
    
    /**
     * End time.
     */
    public long getEndTime() {
        return ((Long)get(END_TIME)).longValue();
    }
        
}

/*
 * Holds one snapshot of server health: a timestamp, the database ping time and connection status,
 * the number of services in error, the server state, a build id and three memory figures. Every
 * field is set once in the constructor and read only through getters, and the class has no
 * setters.
 */
package com.ibm.team.repository.service.internal.serviceability;

import java.sql.Timestamp;

public class ServerInformationData {
    private Timestamp timestamp;
    private int dbPingTime;
    private int noOfServicesWithErrorStatus;
    /**
     * Each status value is paired with a matching message string, and the constructor takes them
     * in those pairs.
     */
    private String noOfServicesWithErrorStatusMsg;
    private String dbConnectionStatus;
    private String dbConnectionStatusMsg;
    private String serverstateId;
    private String serverstateIdMsg;
    private String buildId;
    /**
     * The three memory values are stored as passed, and the class derives nothing from them.
     */
    private long freeMemory;
    private long totalMemory;
    private long maxMemory;
    

    /**
     * The parameters follow the field order. With twelve positional arguments, including runs of
     * adjacent Strings and three longs in a row, two swapped arguments of the same type still
     * compile, so callers must keep the order exactly.
     */
    public ServerInformationData(Timestamp timestamp, int dbPingTime, int noOfServicesWithErrorStatus,
            String noOfServicesWithErrorStatusMsg, String dbConnectionStatus, String dbConnectionStatusMsg,
            String serverstateId, String serverstateIdMsg, String buildId, long freeMemory, 
            long totalMemory, long maxMemory) {
        super();
        this.timestamp = timestamp;
        this.dbPingTime = dbPingTime;
        this.noOfServicesWithErrorStatus = noOfServicesWithErrorStatus;
        this.noOfServicesWithErrorStatusMsg = noOfServicesWithErrorStatusMsg;
        this.dbConnectionStatus = dbConnectionStatus;
        this.dbConnectionStatusMsg = dbConnectionStatusMsg;
        this.serverstateId = serverstateId;
        this.serverstateIdMsg = serverstateIdMsg;
        this.buildId = buildId;
        this.freeMemory = freeMemory;
        this.totalMemory = totalMemory;
        this.maxMemory = maxMemory;
    }

    
    
    /**
     * @return buildId
     */
    public String getBuildId() {
        return buildId;
    }



    public Timestamp getTimestamp() {
        return timestamp;
    }

    public int getDbPingTime() {
        return dbPingTime;
    }

    public int getNoOfServicesWithErrorStatus() {
        return noOfServicesWithErrorStatus;
    }

    public String getNoOfServicesWithErrorStatusMsg() {
        return noOfServicesWithErrorStatusMsg;
    }

    public String getDbConnectionStatus() {
        return dbConnectionStatus;
    }

    public String getDbConnectionStatusMsg() {
        return dbConnectionStatusMsg;
    }

    public String getServerstateId() {
        return serverstateId;
    }

    public String getServerstateIdMsg() {
        return serverstateIdMsg;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public long getMaxMemory() {
        return maxMemory;
    }

    
}

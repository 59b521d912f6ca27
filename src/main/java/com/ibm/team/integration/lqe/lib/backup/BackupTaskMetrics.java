/*
 * JSON object recording one backup run. The constructor stores status, start and end times, size,
 * location, node id, details and reason under the keys declared below, and the getters read them
 * back. The ConstructorProperties list names the constructor parameters in order, so bean tooling
 * can map each property to its argument.
 */
package com.ibm.team.integration.lqe.lib.backup;

import java.beans.ConstructorProperties;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class BackupTaskMetrics extends JSONObject {

    private static final long serialVersionUID = 1L;

    public static final String STATUS = "status";

    public static final String START_TIME = "startTime";

    public static final String END_TIME = "endTime";

    public static final String SIZE = "size";

    public static final String LOCATION = "location";

    /**
     * Stored under nodeId, which getNodId reads.
     */
    public static final String NODE = "nodeId";

    public static final String DETAILS = "details";

    public static final String REASON = "reason";

    @ConstructorProperties({
        STATUS, START_TIME, END_TIME, SIZE, LOCATION, NODE, DETAILS, REASON
    }) public BackupTaskMetrics(String status, long startTime, long endTime, String size, String location, String nodeId, String details, String reason)
    {
        try {
            put(STATUS, status);
            // Times are boxed to Long before being stored as JSON values.
            put(START_TIME, new Long(startTime));
            put(END_TIME, new Long(endTime));
            put(SIZE, size);
            put(LOCATION, location);
            put(NODE, nodeId);
            put(DETAILS, details);
            put(REASON, reason);
        } catch (JSONException e) {
            // A checked JSONException from put is rethrown as IllegalArgumentException, so a
            // failed construction surfaces as a bad argument.
            throw new IllegalArgumentException(e);
        }
    }

    public String getNodId()
    {
        return optString(NODE);
    }

    public String getStatus()
    {
        return optString(STATUS);
    }

    public long getStartTime()
    {
        try {
            // A JSONException from reading the time becomes IllegalStateException, as in
            // getEndTime below.
            return optLong(START_TIME);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getEndTime()
    {
        try {
            return optLong(END_TIME);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSize()
    {
        return optString(SIZE);
    }

    public String getLocation()
    {
        return optString(LOCATION);
    }

    public String getDetails()
    {
        return optString(DETAILS);
    }

    public String getReason()
    {
        return optString(REASON);
    }

}

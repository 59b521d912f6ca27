/*
 * JSON object recording one restore run with a status, start and end times, and details. The
 * constructor stores each under its key, and the getters read them back.
 */
package com.ibm.team.integration.lqe.lib.backup;

import java.beans.ConstructorProperties;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class RestoreTaskMetrics extends JSONObject {

    private static final long serialVersionUID = 1L;

    public static final String STATUS = "status";

    public static final String START_TIME = "startTime";

    public static final String END_TIME = "endTime";

    public static final String DETAILS = "details";

    @ConstructorProperties({
        STATUS, START_TIME, END_TIME, "size", "location", DETAILS
    }) public RestoreTaskMetrics(String status, long startTime, long endTime, String details)
    {
        try {
            put(STATUS, status);
            // Times are boxed to Long before being stored as JSON values.
            put(START_TIME, new Long(startTime));
            put(END_TIME, new Long(endTime));
            put(DETAILS, details);
        } catch (JSONException e) {
            // A put failure surfaces as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    public String getStatus()
    {
        return optString(STATUS);
    }

    public long getStartTime()
    {
        try {
            // A JSONException from the read becomes IllegalStateException, as does the end-time
            // read below.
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

    public String getDetails()
    {
        return optString(DETAILS);
    }

}

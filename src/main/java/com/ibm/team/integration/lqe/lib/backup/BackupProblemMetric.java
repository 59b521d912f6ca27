/*
 * JSON object describing a backup problem. The constructor stores a status that is always
 * warnings, plus a start time, a location and a reason, and the getters read those keys back with
 * json4j's optional accessors.
 */
package com.ibm.team.integration.lqe.lib.backup;

import java.beans.ConstructorProperties;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class BackupProblemMetric extends JSONObject {

    private static final long serialVersionUID = 1L;

    public static final String STATUS = "status";

    public static final String START_TIME = "startTime";

    public static final String LOCATION = "location";

    public static final String REASON = "reason";

    /**
     * Reason values available to callers; the constructor accepts any reason string.
     */
    public static final String REASON_INTERRUPT = "interrupt";

    public static final String REASON_MISSING = "missing";

    public static final String STATUS_WARNINGS = "warnings";

    @ConstructorProperties({
        STATUS, START_TIME, LOCATION, REASON
    }) public BackupProblemMetric(long startTime, String location, String reason)
    {
        try {
            put(STATUS, STATUS_WARNINGS);
            put(START_TIME, new Long(startTime));
            put(REASON, reason);
            put(LOCATION, location);
        } catch (JSONException e) {
            // json4j reports put failures as a checked JSONException, which is rethrown here
            // unchecked.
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
            // A checked JSONException from the read becomes IllegalStateException.
            return optLong(START_TIME);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getReason()
    {
        return optString(REASON);
    }

    public String getLocation()
    {
        return optString(LOCATION);
    }

}

/*
 * Holds a startup outcome, a status and an end time, as a two-key JSON object.
 */
package com.ibm.team.integration.lqe.lib.dataset.tdb;

import java.beans.ConstructorProperties;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class StartupMetric extends JSONObject {

    private static final long serialVersionUID = 1L;

    public static final String STATUS = "status";

    public static final String END_TIME= "endTime";

    /**
     * ConstructorProperties maps the constructor parameters, in order, to the named bean
     * properties. Because the names are the JSON key constants, a bean tool sees the same names as
     * the JSON.
     */
    public @ConstructorProperties({
            STATUS, END_TIME
    }) StartupMetric(String status, long endTime) {
        try {
            put(STATUS, status);
            put(END_TIME, endTime);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getStatus() {
        return optString(STATUS);
    }

    /**
     * Throws IllegalStateException if END_TIME is missing or not readable as a long.
     */
    public long getEndTime() {
        try {
            return getLong(END_TIME);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

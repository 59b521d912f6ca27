/*
 * Holds a deletion task's metrics as a JSONObject under fixed keys: status, start and end times,
 * deleted count and optional error info. Callers either build one from values or copy those keys
 * from another JSON object. Typed getters then read the values back with opt lookups.
 */
package com.ibm.team.integration.lqe.lib.indexer.metrics;

import java.beans.ConstructorProperties;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class DeletionTaskMetrics extends JSONObject {
    
    /**
     * The key constants double as the JSON field names and the bean property names in the
     * annotation below.
     */
    private static final long serialVersionUID = 1L;
    public static final String STATUS = "status";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String DELETE_COUNT = "deletedCount";
    public static final String ERROR_INFO = "errorInfo";

    /**
     * The annotation names the parameters after the JSON keys so java.beans-style tooling can
     * match properties to constructor arguments. The error info is stored only when non-null, so a
     * task without an error has no errorInfo key.
     */
    @ConstructorProperties({ STATUS, START_TIME, END_TIME, DELETE_COUNT, ERROR_INFO})
    public DeletionTaskMetrics(String status, long startTime, long endTime, long deletedCount, String errorInfo) {
        try {
            this.put(STATUS, status);
            this.put(START_TIME, Long.valueOf(startTime));
            this.put(END_TIME, Long.valueOf(endTime));
            this.put(DELETE_COUNT, Long.valueOf(deletedCount));
            if (errorInfo != null){
                this.put(ERROR_INFO, errorInfo);
            }
        } catch (JSONException e) {
            // The checked JSONException is rethrown as an unchecked IllegalArgumentException, so
            // callers need no checked handling.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Copies only the five known keys from the source; any other keys in it are not carried over.
     * As in the value constructor, errorInfo is added only when the source has one.
     */
    public DeletionTaskMetrics(JSONObject json) {
        try {
            this.put(STATUS, json.opt(STATUS));
            this.put(START_TIME, json.opt(START_TIME));
            this.put(END_TIME, json.opt(END_TIME));
            this.put(DELETE_COUNT, json.opt(DELETE_COUNT));
            if (json.opt(ERROR_INFO) != null){
                this.put(ERROR_INFO, json.opt(ERROR_INFO));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getStatus() {
        return this.optString(STATUS);
    }

    /**
     * Each long getter rethrows JSONException as IllegalStateException, so a stored value that
     * cannot be read as a long fails loudly.
     */
    public long getStartTime() {
        try {
            return this.optLong(START_TIME);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getEndTime() {
        try {
            return this.optLong(END_TIME);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getDeletedCount() {
        try {
            return this.optLong(DELETE_COUNT);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getErrorInfo() {
        return this.optString(ERROR_INFO);
    }
}

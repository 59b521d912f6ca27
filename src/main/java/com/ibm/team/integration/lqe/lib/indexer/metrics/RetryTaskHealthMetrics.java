/*
 * A JSON object with typed access to retry-task metrics: status, start and end times, fetch counts
 * and timings, skipped and committed counts, total resources and optional error info, each under a
 * fixed key. One constructor takes each value as a parameter; the other copies the known keys from
 * any JSON object. Numeric getters read through optLong and rethrow JSONException as
 * IllegalStateException. Error info is stored only when present, which lets getErrorInfo return
 * null for its absence.
 */
package com.ibm.team.integration.lqe.lib.indexer.metrics;

import java.beans.ConstructorProperties;

public class RetryTaskHealthMetrics extends org.apache.wink.json4j.JSONObject {

    private static final long serialVersionUID = 1L;
    public static final String STATUS = "status"; //$NON-NLS-1$
    public static final String START_TIME = "startTime"; //$NON-NLS-1$
    public static final String END_TIME = "endTime"; //$NON-NLS-1$
    public static final String FETCH_COUNT = "fetchCount"; //$NON-NLS-1$
    public static final String FETCH_TIME_MIN = "fetchTimeMin"; //$NON-NLS-1$
    public static final String FETCH_TIME_AVG = "fetchTimeAvg"; //$NON-NLS-1$
    public static final String FETCH_TIME_MAX = "fetchTimeMax"; //$NON-NLS-1$
    public static final String FETCH_TIME_STD_DEV = "fetchTimeStdDev"; //$NON-NLS-1$
    public static final String SKIPPED_COUNT = "skippedCount"; //$NON-NLS-1$
    public static final String COMMITTED = "committed"; //$NON-NLS-1$
    public static final String TOTAL_RESOURCES = "totalResources"; //$NON-NLS-1$
    public static final String ERROR_INFO = "errorInfo"; //$NON-NLS-1$

    /**
     * The names must follow the constructor's parameter order, not the order of the constants; for
     * example, TOTAL_RESOURCES is fifth because totalResources is the fifth parameter.
     */
    @ConstructorProperties({ STATUS, START_TIME, END_TIME, FETCH_COUNT, TOTAL_RESOURCES, FETCH_TIME_MIN, FETCH_TIME_AVG, FETCH_TIME_MAX, FETCH_TIME_STD_DEV, SKIPPED_COUNT, COMMITTED, ERROR_INFO })
    public RetryTaskHealthMetrics(String status, long startTime, long endTime, long fetchCount, long totalResources, long fetchTimeMin, long fetchTimeAvg,
        long fetchTimeMax, long fetchTimeStdDev, long skippedCount, long committed, String errorInfo) {
        super();
        try {
            this.put(STATUS, status);
            // The primitives are boxed as Long so that each key maps to an object value.
            this.put(START_TIME, new Long(startTime));
            this.put(END_TIME, new Long(endTime));
            this.put(FETCH_COUNT, new Long(fetchCount));
            this.put(FETCH_TIME_MIN, new Long(fetchTimeMin));
            this.put(FETCH_TIME_AVG, new Long(fetchTimeAvg));
            this.put(FETCH_TIME_MAX, new Long(fetchTimeMax));
            this.put(FETCH_TIME_STD_DEV, new Long(fetchTimeStdDev));
            this.put(SKIPPED_COUNT, new Long(skippedCount));
            this.put(COMMITTED, new Long(committed));
            this.put(TOTAL_RESOURCES, new Long(totalResources));
            // A null error is left out instead of stored, so containsKey(ERROR_INFO) means an
            // error was reported.
            if (errorInfo != null)
                this.put(ERROR_INFO, errorInfo);
        } catch (org.apache.wink.json4j.JSONException e) {
            // JSONException is checked, so it is rethrown unchecked to keep the constructor free
            // of throws clauses.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Only the listed keys are taken from the source; any other entries in it are not carried
     * over.
     */
    public RetryTaskHealthMetrics(org.apache.wink.json4j.JSONObject metrics) {
        super();
        try {
            this.put(STATUS, metrics.opt(STATUS));
            this.put(START_TIME, metrics.opt(START_TIME));
            this.put(END_TIME, metrics.opt(END_TIME));
            this.put(FETCH_COUNT, metrics.opt(FETCH_COUNT));
            this.put(FETCH_TIME_MIN, metrics.opt(FETCH_TIME_MIN));
            this.put(FETCH_TIME_AVG, metrics.opt(FETCH_TIME_AVG));
            this.put(FETCH_TIME_MAX, metrics.opt(FETCH_TIME_MAX));
            this.put(FETCH_TIME_STD_DEV, metrics.opt(FETCH_TIME_STD_DEV));
            this.put(SKIPPED_COUNT, metrics.opt(SKIPPED_COUNT));
            this.put(COMMITTED, metrics.opt(COMMITTED));
            this.put(TOTAL_RESOURCES, metrics.opt(TOTAL_RESOURCES));
            // As in the other constructor, the error key is added only when the source has a value
            // for it.
            if (metrics.opt(ERROR_INFO) != null) {
                this.put(ERROR_INFO, metrics.opt(ERROR_INFO));
            }
        } catch (org.apache.wink.json4j.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Callers such as the formatter treat zero or below as "not set", so a missing start time
     * suppresses the duration output.
     */
    public long getStartTime() {
        try {
            return optLong(START_TIME);
        } catch (org.apache.wink.json4j.JSONException e) {
            // The checked exception is rethrown unchecked so that getters can be used in plain
            // expressions.
            throw new IllegalStateException(e);
        }
    }

    public long getEndTime() {
        try {
            return optLong(END_TIME);
        } catch (org.apache.wink.json4j.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getFetchCount() {
        try {
            return optLong(FETCH_COUNT);
        } catch (org.apache.wink.json4j.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getTotalResources() {
        try {
            return optLong(TOTAL_RESOURCES);
        } catch (org.apache.wink.json4j.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getFetchTimeMin() {
        try {
            return optLong(FETCH_TIME_MIN);
        } catch (org.apache.wink.json4j.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getFetchTimeAvg() {
        try {
            return optLong(FETCH_TIME_AVG);
        } catch (org.apache.wink.json4j.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getFetchTimeMax() {
        try {
            return optLong(FETCH_TIME_MAX);
        } catch (org.apache.wink.json4j.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getFetchTimeStdDev() {
        try {
            return optLong(FETCH_TIME_STD_DEV);
        } catch (org.apache.wink.json4j.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getSkippedCount() {
        try {
            return optLong(SKIPPED_COUNT);
        } catch (org.apache.wink.json4j.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getCommitted() {
        try {
            return optLong(COMMITTED);
        } catch (org.apache.wink.json4j.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null rather than an empty string when no error was recorded; the formatter checks
     * for null to decide whether to write an error line.
     */
    public String getErrorInfo() {
        if (this.containsKey(ERROR_INFO))
            return optString(ERROR_INFO);
        return null;
    }

    /**
     * Read through optString, with no wrapping of exceptions.
     */
    public String getStatus() {
        return optString(STATUS);
    }
}

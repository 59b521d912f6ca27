/*
 * Records one suspension as a JSON object keyed by the constants below. The constructor sets the
 * status to "warnings" with the suspended and timeout flags false. setStarted then stamps the
 * start, and setSuspended, setTimeoutElapsed or setError closes the record by stamping the finish
 * time and elapsed seconds. Memory pool, memory notification and transaction-state details can be
 * attached as extra keys. Each finishing call throws IllegalStateException unless setStarted ran
 * first.
 */
package com.ibm.team.integration.lqe.lib.dataset.tdb;

import com.ibm.team.integration.lqe.lib.utils.DateUtil;

import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class SuspensionMetric extends JSONObject {

    private static final long serialVersionUID = 1L;

    // count of seconds has 3 digits after the decimal point
    private static final DecimalFormat elapsed_format = new DecimalFormat("0.000");

    public static final String STATUS = "status";

    public static final String TIME_STARTED = "timeStarted";

    public static final String TIME_STARTED_MS = "timeStartedMS";

    public static final String TIME_FINISHED = "timeFinished";

    public static final String TIME_FINISHED_MS = "timeFinishedMS";

    public static final String TIME_ELAPSED = "timeElapsed";

    public static final String REASON = "reason";

    public static final String MEM_NOTIFICATION_INFO = "memNotificationInfo";

    public static final String MEM_POOL = "memPool";

    public static final String TDB_TXN_STATE = "tdbTxnState";

    public static final String SUSPENDED = "suspended";

    public static final String TIMEOUT_ELAPSED = "timeoutElapsed";

    public static final String ERROR = "error";

    /**
     * Monotonic start reading taken by setStarted; elapsed time comes from it, not from wall-clock
     * time. A value of 0 means setStarted was never called.
     */
    long nsStarted = 0L;

    /**
     * Starts every record as a warning. Only setTimeoutElapsed and setError raise the status to
     * "failed".
     */
    public SuspensionMetric(String reason) {
        try {
            put(STATUS, "warnings");
            put(SUSPENDED, false);
            put(TIMEOUT_ELAPSED, false);
            put(REASON, reason);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Throws IllegalStateException until a finishing call has stored TIME_FINISHED_MS.
     */
    public long getTimeFinished() {
        try {
            return getLong(TIME_FINISHED_MS);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getReason() {
        return optString(REASON);
    }

    public void setMemoryNotificationInfo(MemoryNotificationInfo info) {
        try {
            put(MEM_NOTIFICATION_INFO, JSONUtil.toObject(info));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setMemoryPool(MemoryPoolMXBean pool) {
        try {
            JSONObject obj = JSONUtil.toObject(pool, false);
            put(MEM_POOL, obj);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Wall-clock milliseconds go into the JSON as a raw value and as ISO 8601 text. The separate
     * nanoTime reading is kept only for measuring duration.
     */
    public void setStarted() {
        try {
            this.nsStarted = System.nanoTime();
            long msStarted = System.currentTimeMillis();
            put(TIME_STARTED_MS, msStarted);
            put(TIME_STARTED, DateUtil.formatTimeISO8601(new Date(msStarted)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stamps the finish before raising the flag, so a missing setStarted throws before SUSPENDED
     * turns true.
     */
    public void setSuspended() {
        try {
            setFinished();
            put(SUSPENDED, true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Example: with 1,234,567,890 ns between start and finish, toMillis gives 1234 and dividing by
     * 1000 gives 1.234, stored as "1.234s". Time below one millisecond is dropped before
     * formatting.
     */
    private void setFinished() {
        long nsFinished = System.nanoTime();
        long msFinished = System.currentTimeMillis();
        // Both clocks are read before this check, but nothing is stored when the start is missing.
        if (nsStarted == 0) {
            throw new IllegalStateException("nsStarted == 0");
        }

        try {
            synchronized (elapsed_format) {
                put(TIME_ELAPSED, elapsed_format.format((double)TimeUnit.NANOSECONDS.toMillis((nsFinished - nsStarted))/1000.0)+"s");
            }
            put(TIME_FINISHED_MS, msFinished);
            put(TIME_FINISHED, DateUtil.formatTimeISO8601(new Date(msFinished)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * setFinished runs outside the try because it throws its own IllegalStateException.
     */
    public void setTimeoutElapsed() {
        setFinished();
        try {
            put(STATUS, "failed");
            put(TIMEOUT_ELAPSED, true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Like setTimeoutElapsed, this marks the record failed, and it also stores the given error
     * text.
     */
    public void setError(String error) {
        setFinished();
        try {
            put(STATUS, "failed");
            put(ERROR, error);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setTxnState(TdbTxnState txnState) {
        try {
            JSONObject obj = txnState.toJSON();
            put(TDB_TXN_STATE, obj);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

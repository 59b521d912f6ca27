package com.ibm.team.jis.lqe.dataset.tdb;

import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.DateUtil;

import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Wrap useful TDB suspension stats.
 */
public class SuspensionMetric extends JSONObject {
    private static final long serialVersionUID = 1L;
    /**
     * DecimalFormat is not thread-safe and this instance is shared by all metrics, so every use
     * must synchronize on it.
     */
    private static final DecimalFormat elapsed_format = new DecimalFormat("0.000");
    
    /** Suspension status (warnings, failed). */
    public static final String STATUS                  = "status";
    /** Start of suspension execution; ISO 8601 time string. */
    public static final String TIME_STARTED            = "timeStarted";
    /** Start of suspension execution; epoch MS. */
    public static final String TIME_STARTED_MS         = "timeStartedMS";
    /** End of suspension execution; ISO 8601 time string. */
    public static final String TIME_FINISHED           = "timeFinished";
    /** End of suspension execution; epoch MS. */
    public static final String TIME_FINISHED_MS        = "timeFinishedMS";
    /** Elapsed suspension time (seconds), as a string. */
    public static final String TIME_ELAPSED            = "timeElapsed";
    /** Reason for the reported event. */
    public static final String REASON                  = "reason";
    /** MemoryNotificationInfo provided by the JVM. */
    public static final String MEM_NOTIFICATION_INFO   = "memNotificationInfo";
    /** MemoryPoolMXBean provided by the JVM. */
    public static final String MEM_POOL                = "memPool";
    /** TdbTxnState */
    public static final String TDB_TXN_STATE           = "tdbTxnState";
    /** Did the suspension occur? */
    public static final String SUSPENDED               = "suspended";
    /** Did the timeout time elapse before TDB could suspend the JVM. */
    public static final String TIMEOUT_ELAPSED         = "timeoutElapsed";
    /** Error message, if an unexpected error aborted the suspension attempt. */
    public static final String ERROR                   = "error";
    
    /**
     * Zero means setStarted has not run; setFinished rejects that.
     */
    long nsStarted = 0;
    
    /**
     * Defaults until a finalizer runs: status warnings, not suspended, no timeout.
     */
    public SuspensionMetric(String reason) {
        put(STATUS, "warnings");
        put(SUSPENDED, Boolean.FALSE);
        put(TIMEOUT_ELAPSED, Boolean.FALSE);
        put(REASON, reason);
    }
    
    /**
     * Time the event completed (suspension happened, attempt failed, etc).
     */
    public long getTimeFinished() {                    
        // Valid only after setSuspended, setTimeoutElapsed or setError; before that the key is
        // absent and unboxing fails.
        return ((Long)get(TIME_FINISHED_MS)).longValue();
    }

    
    /**
     * Reason for attempted suspension.
     */
    public String getReason() {
        return (String)get(REASON);
    }
    
    /**
     * MemoryNotificationInfo returned by JVM.
     */
    public void setMemoryNotificationInfo(MemoryNotificationInfo info) {
        put(MEM_NOTIFICATION_INFO, JSONUtil.toObject(info));
    }
    
    /**
     * Which MemoryPoolMXBean caused the suspension?
     */
    public void setMemoryPool(MemoryPoolMXBean pool) {
        JSONObject obj = JSONUtil.toObject(pool, false);
        put(MEM_POOL, obj);
    }

    /**
     * Record time when suspension request started.
     */
    public void setStarted() {
        // nanoTime measures the elapsed time because it is not affected by wall-clock changes;
        // currentTimeMillis gives the reported timestamps.
        nsStarted = System.nanoTime();
        long msStarted = System.currentTimeMillis();
        put(TIME_STARTED_MS, msStarted);
        put(TIME_STARTED, DateUtil.formatTimeISO8601(new Date(msStarted)));
    }
    
    /**
     * Finalize metric with success info.
     */
    public void setSuspended() {
        setFinished();
        put(SUSPENDED, Boolean.TRUE);
    }
    
    /**
     * Record completion and elapsed time as string.
     */
    private void setFinished() {
        final long nsFinished = System.nanoTime();        
        long msFinished = System.currentTimeMillis();
        // Every finalizer goes through here, so setStarted must be called first or an
        // IllegalStateException is thrown.
        if (nsStarted == 0)
            throw new IllegalStateException("nsStarted == 0");
        synchronized (SuspensionMetric.elapsed_format) {
            // Elapsed time in seconds, with millisecond precision.
            put(TIME_ELAPSED, SuspensionMetric.elapsed_format.format( (double)TimeUnit.NANOSECONDS.toMillis(nsFinished - nsStarted) / 1000) + "s");
        }
        put(TIME_FINISHED_MS, msFinished);
        put(TIME_FINISHED, DateUtil.formatTimeISO8601(new Date(msFinished)));        
    }
    
    /**
     * Finalize metric with timeout info.
     */
    public void setTimeoutElapsed() {
        setFinished();
        // A timeout or an error overrides the default status; a successful suspension keeps
        // "warnings".
        put(STATUS, "failed");
        put(TIMEOUT_ELAPSED, Boolean.TRUE);
    }
    
    /**
     * Set error info.
     */
    public void setError(String error) {
        setFinished();
        put(STATUS, "failed");
        put(ERROR, error);
    }
    
    /**
     * Set current TDB transaction state.
     */
    public void setTxnState(TdbTxnState txnState) {
        JSONObject obj = txnState.toJSON();
        put(TDB_TXN_STATE, obj);
    }
    
}

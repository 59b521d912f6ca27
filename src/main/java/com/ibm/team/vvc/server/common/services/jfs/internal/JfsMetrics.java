/*
 * Collects diagnostic counters and timings for HTTP, storage and query work in static long fields
 * that callers address by field name through reflection. One owning thread claims the metrics with
 * lock(). On any other thread, increase, increment and reset do nothing, and getMetrics returns an
 * empty list. unlock() releases ownership so another thread can lock. Each long field's Counter or
 * Time annotation supplies the label that getMetrics and print show. A typical sequence is lock,
 * reset, record, print, unlock.
 */
package com.ibm.team.vvc.server.common.services.jfs.internal;

import java.io.PrintStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class JfsMetrics {

    /**
     * Runtime retention is required so getMetrics can read the label by reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Counter {
        String value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Time {
        String value();
    }

    //
    // HTTP, common

    @Counter("Request Execution Count")
    protected static long http_RequestExecutionCount;

    @Time("Request Execution Time")
    protected static long http_RequestExecutionTime;
    @Time("Request Outh Waiting Time")
    protected static long http_RequestOuthWaitingTime;

    //
    // Storage

    @Counter("Storage : Number Of Created Resources")
    protected static long storage_numberOfCreatedResources;
    @Counter("Storage : Number Of Bulk Created Resources")
    protected static long storage_numberOfBulkCreatedResources;

    @Counter("Storage : Number Of Saved Resources")
    protected static long storage_numberOfSavedResources;
    @Counter("Storage : Number Of Bulk Saved Resources")
    protected static long storage_numberOfBulkSavedResources;

    @Counter("Storage : Number Of Loaded Resources")
    protected static long storage_numberOfLoadedResources;
    @Counter("Storage : Number Of Bulk Loaded Resources")
    protected static long storage_numberOfBulkLoadedResources;

    //
    // Query

    @Counter("Number Of Queries")
    protected static long query_numberOfQueries;

    @Time("Total Query Execution Time")
    protected static long query_totalQueryExecutionTime;

    @Time("Time, Waiting For Indexing")
    protected static long query_waitingForIndexingTime;

    //
    // utility methods

    public static String formatCounter(long value) {
        return String.format("%,d", value);
    }

    /**
     * Takes milliseconds and renders minutes:seconds, dropping the remainder: 125000 gives 125
     * seconds, shown as 02:05. Minutes are not wrapped into hours.
     */
    public static String formatTime(long value) {
        long seconds = value / 1000L;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void increment(String fieldName) {
        increase(fieldName, 1L);
    }

    // only the thread that called lock() records and reads metrics
    private static Thread LOCK;

    /**
     * Adds the value to the static long field with the given name. A name that does not exist, or
     * that names a field that is not a long, fails inside the try, and the change is dropped
     * without notice.
     */
    public static void increase(String fieldName, long value) {
        if (LOCK != Thread.currentThread()) {
            return;
        }
        try {
            Field field = JfsMetrics.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            long current = field.getLong(null);
            current += value;
            field.setLong(null, current);
        } catch (Exception ex) {
            // ignore;
        }
    }

    /**
     * Zeroes every declared long field. The LOCK field is a Thread, so the type check skips it.
     */
    public static void reset() {
        if (LOCK != Thread.currentThread()) {
            return;
        }
        try {
            for (Field field : JfsMetrics.class.getDeclaredFields()) {
                if (field.getType().equals(Long.TYPE)) {
                    field.setAccessible(true);
                    field.setLong(null, 0L);
                }
            }
        } catch (Exception ex) {
            // ignore;
        }
    }

    /**
     * Lists only nonzero fields, as "label : value". A field with neither annotation is labeled
     * "?", and Time wins if both are present. Time values are printed as raw numbers, not through
     * formatTime.
     */
    public static List<String> getMetrics() {
        List<String> res = new LinkedList<String>();
        if (LOCK != Thread.currentThread()) {
            return res;
        }
        try {
            for (Field field : JfsMetrics.class.getDeclaredFields()) {
                if (field.getType().equals(Long.TYPE)) {
                    long value = field.getLong(null);
                    if (value != 0) {
                        String label = "?";
                        Counter counterAnn = field.getAnnotation(Counter.class);
                        if (counterAnn != null) {
                            label = counterAnn.value();
                        }
                        Time timerAnn = field.getAnnotation(Time.class);
                        if (timerAnn != null) {
                            label = timerAnn.value();
                        }

                        // The %-,6d pattern groups thousands and left-justifies to width six, so
                        // 1234 prints as "1,234 ".
                        res.add(String.format("%s : %-,6d", label, value));
                    }
                }
            }
            return res;
        } catch (Exception ex) {
            // ignore;
        }
        return res;
    }

    /**
     * On a thread that is not the owner, only the two blank lines are printed.
     */
    public static void print(PrintStream stream) {
        stream.println();
        for (String s : getMetrics()) {
            stream.println(s);
        }
        stream.println();
    }

    /**
     * Claims ownership only if no thread holds it. A call from a second thread leaves the first
     * owner in place, and that second thread's recording calls are then ignored.
     */
    public static void lock() {
        if (LOCK == null) {
            LOCK = Thread.currentThread();
        }
    }

    /**
     * Only the owning thread can release, so unlock from any other thread has no effect.
     */
    public static void unlock() {
        if (LOCK == Thread.currentThread()) {
            LOCK = null;
        }
    }

}

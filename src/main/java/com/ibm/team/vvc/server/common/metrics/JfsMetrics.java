/*
 * Collects request-handling counters and times on one shared instance, with fields grouped by
 * prefix into HTTP, storage and query metrics. A thread must call lock before its increase, reset
 * and report calls take effect. Calls from any other thread are silently dropped, and report then
 * returns an empty list. When the holding thread calls unlock, the instance is free for the next
 * thread.
 */
package com.ibm.team.vvc.server.common.metrics;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds metrics of current HTTP request handling.
 */
public class JfsMetrics extends VvcMetrics {

    // --- Instance ---
    public static final JfsMetrics instance = new JfsMetrics();

    // --- HTTP ---
    @Counter("Request Execution Count") 
    protected long http_RequestExecutionCount;
    
    @Time("Request Execution Time")
    protected long http_RequestExecutionTime;
    
    @Time("Request Outh Waiting Time")
    protected long http_RequestOuthWaitingTime;
    
    // --- Storage ---
    @Counter("Storage : Number Of Created Resources")
    protected long storage_numberOfCreatedResources;

    @Counter("Storage : Number Of Bulk Created Resources")
    protected long storage_numberOfBulkCreatedResources;

    @Counter("Storage : Number Of Saved Resources")
    protected long storage_numberOfSavedResources;

    @Counter("Storage : Number Of Bulk Saved Resources")
    protected long storage_numberOfBulkSavedResources;

    @Counter("Storage : Number Of Loaded Resources")
    protected long storage_numberOfLoadedResources;

    @Counter("Storage : Number Of Bulk Loaded Resources")
    protected long storage_numberOfBulkLoadedResources;

    @Time("Bulk-saving resources time")
    protected long storage_timeForBulkSavingResources;

    @Time("Bulk-loading resources time")
    protected long storage_timeForBulkLoadingResources;

    @Time("Bulk-creating resources time")
    protected long storage_timeForBulkCreatingResources;

    // --- Query ---
    @Counter("Number Of Queries")
    protected long query_numberOfQueries;

    @Time("Total Query Execution Time")
    protected long query_totalQueryExecutionTime;

    @Time("Time, Waiting For Indexing")
    protected long query_waitingForIndexingTime;

    private JfsMetrics() {
    }

    /**
     * Holds the thread that called lock while the instance was free. Null means there is no owner,
     * so every increase, reset and report call is ignored.
     */
    private Thread threadLock;

    @Override
    public void increase(String field, long amount) {
        if (threadLock != Thread.currentThread()) {
            return;
        }
        super.increase(field, amount);
    }

    @Override
    public void reset() {
        if (threadLock != Thread.currentThread()) {
            return;
        }
        super.reset();
    }

    @Override
    public List<String> report() {
        List<String> res = new LinkedList<String>();
        if (threadLock != Thread.currentThread()) {
            return res;
        }
        return super.report();
    }

    public void lock() {
        // A thread that calls lock while another thread holds it gets no error and still has no
        // access.
        if (threadLock == null) {
            threadLock = Thread.currentThread();
        }
    }

    public void unlock() {
        // A call from a thread that does not hold the lock leaves the owner unchanged.
        if (threadLock == Thread.currentThread()) {
            threadLock = null;
        }
    }

}

/*
 * Shares query results between threads under string keys, letting one thread compute a missing
 * entry while other threads asking for the same key block until it is stored. getCachedResults
 * either returns a live entry or leaves a lock-backed pending marker under the key, and a caller
 * that got null is expected to hand over the result through putCachedResults, which wakes the
 * waiters. Entries drop out after their timeout, when the query was modified later, when their
 * endpoint is cleared, or on explicit removal, and a background thread sweeps expired ones every
 * ten minutes. Map and key-set access happens while synchronized on the cache map; disposal runs
 * after leaving that block.
 */
package com.ibm.team.integration.reporting.data.cache;

import com.ibm.team.integration.reporting.common.configs.BaseContextBuilder;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.data.utils.ExportUtil;
import com.ibm.team.integration.reporting.model.beans.QueryBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class QueryResultsCache {

    public static final String QueryResults_Folder = "QueryResultsCache"; //$NON-NLS-1$

    /**
     * A finished cache entry: the results plus the time they were stored and how long they stay
     * valid, used by both the lookup and the sweep to judge expiry.
     */
    private static class ResultsWithTime {
        private IQueryResults queryResults;
        private String endpointURL;
        private Date timeStamp;
        private long timeout;

        public ResultsWithTime(IQueryResults results, int timeoutInSeconds) {
            queryResults = results;
            timeStamp = Calendar.getInstance().getTime();
            // Stored in milliseconds so it compares directly with the age in milliseconds: 300
            // seconds gives 300000.
            timeout = timeoutInSeconds * 1000;
            QueryBean query = results.getQuery();
            // Kept so clear(endpointURL) can find entries by source; an entry whose results carry
            // no query keeps null here and never matches a named endpoint.
            endpointURL = (query != null) ? query.getEndpoint().getEndpointURL() : null;
        }
    }

    /**
     * Marker for a result still being computed. The creating thread holds the lock from
     * construction, so any other thread calling waitForResults blocks until resultsReady releases
     * it; each released waiter then owns the lock and must release it in turn.
     */
    private static class ResultsPending {
        private final ReentrantLock lock = new ReentrantLock();

        public ResultsPending() {
            lock.lock();
        }

        public void waitForResults() {
            lock.lock();
        }

        public void resultsReady() {
            lock.unlock();
        }
    }

    /**
     * Each key maps to either a finished ResultsWithTime or a ResultsPending placeholder, never
     * anything else; guarded by synchronizing on this map.
     */
    private final Map<String, Object /* ResultsWithTime || ResultsPending */> cache = new HashMap<String, Object>();
    private final Thread cacheCleanupThread;
    private final int CacheCleanupThreadInterval = 600000; /* milliseconds -> 10 minutes */
    /**
     * Keys that currently hold a finished entry, so the sweep visits only completed results and
     * skips pending placeholders.
     */
    private final Set<String> activeCacheKeys;

    public static QueryResultsCache INSTANCE = new QueryResultsCache();

    private QueryResultsCache() {
        // Files left in the results folder from an earlier run are deleted at startup; only
        // entries directly inside the folder are touched.
        File resultsFolder = ExportUtil.createTempFolder(QueryResults_Folder, true);
        if (resultsFolder.isDirectory()) {
            /* delete any existing files */
            for (File file : resultsFolder.listFiles()) {
                file.delete();
            }
        }
        activeCacheKeys = new HashSet<String>();
        // Runs the expiry-only sweep every CacheCleanupThreadInterval milliseconds; an interrupt
        // during sleep ends the loop and the thread.
        cacheCleanupThread = new Thread("JRS Query Results Cache cleanup") { //$NON-NLS-1$
            @Override
            public void run() {
                boolean running = true;
                while (running) {
                    try {
                        sleep(CacheCleanupThreadInterval);
                        performCacheCleanup(null);
                    } catch (InterruptedException e) {
                        running = false;
                    }
                }
            }
        };
        BaseContextBuilder.startBackgroundJob(cacheCleanupThread);
    }

    public void clear(String endpointURL) {
        performCacheCleanup(endpointURL);
    }

    /**
     * Returns the cached results if present and fresh, otherwise null. A null return means the
     * calling thread now owns the pending marker for this key and must call putCachedResults for
     * it, or other threads asking for the key stay blocked.
     */
    public IQueryResults getCachedResults(String cacheKey, Date queryModTime) {

        long currentTime = System.currentTimeMillis();
        IQueryResults resultsToDelete = null;
        IQueryResults resultsToReturn = null;
        ResultsPending resultsPending = null;
        Object cachedData;

        synchronized (cache) {
            cachedData = cache.get(cacheKey);
            if (cachedData instanceof ResultsPending) {
                resultsPending = (ResultsPending) cachedData;
            } else if (cachedData instanceof ResultsWithTime) {
                ResultsWithTime resultsWithTime = (ResultsWithTime) cachedData;
                // Stale if older than its timeout or if the query changed after storing: stored at
                // 1000 ms with timeout 5000, a lookup at 6001 ms removes it, as does a
                // queryModTime of 1500.
                if ((currentTime - resultsWithTime.timeStamp.getTime()) > resultsWithTime.timeout ||
                    /* cache is stale if query has been modified since the last update */
                    (queryModTime != null && queryModTime.getTime() > resultsWithTime.timeStamp.getTime())) {
                    resultsToDelete = resultsWithTime.queryResults;
                    activeCacheKeys.remove(cacheKey);
                    cache.remove(cacheKey);
                } else {
                    resultsToReturn = resultsWithTime.queryResults;
                }
            }
            // No usable entry and nobody computing it: this thread installs a placeholder it holds
            // locked, making it the producer for this key.
            if (resultsToReturn == null && resultsPending == null) {
                cache.put(cacheKey, new ResultsPending());
            }
        }

        if (resultsToDelete != null) {
            // Disposed outside the synchronized block so a slow dispose does not stall other cache
            // users.
            resultsToDelete.dispose();
        }

        /* wait while results are being fetched by another thread */
        while (resultsPending != null) {
            // Blocks until the producer releases the marker; afterwards this thread holds the lock
            // and must decide what to do with it.
            resultsPending.waitForResults();
            synchronized (cache) {
                cachedData = cache.get(cacheKey);
                // Result arrived: take it and release the lock at once so the next waiter in line
                // can also proceed.
                if (cachedData instanceof ResultsWithTime) {
                    resultsToReturn = ((ResultsWithTime) cachedData).queryResults;
                    resultsPending.resultsReady();
                    resultsPending = null;
                } else if (cachedData == null) {
                    // Key vanished: reinstall the marker this thread already holds, so it becomes
                    // the producer and returns null.
                    cache.put(cacheKey, resultsPending);
                    resultsPending = null;
                } else if (cachedData instanceof ResultsPending) {
                    // Same marker still present means the producer finished without storing
                    // results; this thread keeps the held lock and takes over as producer.
                    if (resultsPending.equals(cachedData)) {
                        resultsPending = null;
                    } else {
                        // A different placeholder replaced ours: release the old lock and loop to
                        // wait on the new one.
                        resultsPending.resultsReady();
                        resultsPending = (ResultsPending) cachedData;
                    }
                }
            }
        }

        return resultsToReturn;
    }

    /**
     * Stores results for the key and releases any thread waiting on its placeholder. With null
     * results nothing is stored and the placeholder stays, so the next waiter becomes the
     * producer.
     */
    public void putCachedResults(String cacheKey, IQueryResults results, int timeoutInSeconds) {
        ResultsWithTime resultsToCache = null;

        if (results != null) {
            resultsToCache = new ResultsWithTime(results, timeoutInSeconds);
        }

        ResultsPending resultsPending = null;
        synchronized (cache) {
            Object cachedData = cache.get(cacheKey);
            if (cachedData instanceof ResultsPending) {
                resultsPending = (ResultsPending) cachedData;
            }
            if (resultsToCache != null) {
                cache.put(cacheKey, resultsToCache);
                activeCacheKeys.add(cacheKey);
            }
        }

        if (resultsPending != null) {
            // Released outside the synchronized block; the woken waiter re-reads the map under the
            // lock before acting.
            resultsPending.resultsReady();
        }
    }

    /**
     * Removes only a finished entry; a pending placeholder for the key is left alone so waiters
     * are not disturbed.
     */
    public void removeCachedResults(String cacheKey) {
        IQueryResults queryResults = null;

        synchronized (cache) {
            Object cachedData = cache.get(cacheKey);
            if (cachedData instanceof ResultsWithTime) {
                ResultsWithTime resultsWithTime = (ResultsWithTime) cachedData;
                queryResults = resultsWithTime.queryResults;
                activeCacheKeys.remove(cacheKey);
                cache.remove(cacheKey);
            }
        }

        if (queryResults != null) {
            queryResults.dispose();
        }
    }

    /**
     * Removes every finished entry past its timeout, and when endpointURL is non-null also every
     * entry from that endpoint regardless of age; the timer passes null, clear passes an endpoint.
     */
    private void performCacheCleanup(String endpointURL) {

        long currentTime = System.currentTimeMillis();
        List<IQueryResults> resultsToDelete = new ArrayList<IQueryResults>();

        synchronized (cache) {
            // Iterates a copy because matching keys are removed from activeCacheKeys inside the
            // loop.
            Set<String> cacheKeys = new HashSet<String>(activeCacheKeys);
            for (String cacheKey : cacheKeys) {
                Object cachedData = cache.get(cacheKey);
                if (cachedData instanceof ResultsWithTime) {
                    ResultsWithTime resultsWithTime = (ResultsWithTime) cachedData;
                    if ((currentTime - resultsWithTime.timeStamp.getTime()) > resultsWithTime.timeout ||
                        /* If endpointURL is supplied, then it is used only when clearing the cache for that source endpoint. */
                        (endpointURL != null && endpointURL.equals(resultsWithTime.endpointURL))) {
                        resultsToDelete.add(resultsWithTime.queryResults);
                        activeCacheKeys.remove(cacheKey);
                        cache.remove(cacheKey);
                    }
                }
            }
        }

        // Results are disposed after the lock is released, as in the other removal paths.
        for (IQueryResults queryResults : resultsToDelete) {
            queryResults.dispose();
        }
    }
}

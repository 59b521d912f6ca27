/*
 * Reads dataset tuning settings from an Apache Commons Configuration object and wraps JVM memory
 * management calls. Each getter returns its DEFAULT_ constant when the configuration is null or
 * lacks the key, so callers may pass null. The memory helpers find the largest heap pool that
 * supports collection usage thresholds, set a threshold on a pool as a fraction of its maximum,
 * list all pools as JSON, and add or remove a listener for memory notifications. Setting the
 * threshold is what makes the JVM emit a notification once usage after a garbage collection
 * crosses it.
 */
package com.ibm.team.jis.lqe.dataset;

import com.ibm.team.jis.lqe.dataset.tdb.JSONUtil;
import com.ibm.team.jis.lqe.resource.json.JSONArray;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;

import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DatasetUtil
{
    private static Log _log = LogFactory.getLog(DatasetUtil.class);

    /**
     * These defaults are returned whenever the configuration is null or the key is missing.
     */
    public static final long DEFAULT_SPARQL_RESULT_SET_LIMIT = 1000;
    public static final int DEFAULT_LQE_ACP_METRICS_SLOW_THRESHOLD = 100;
    public static final int DEFAULT_LQE_ACP_METRICS_MAX_SLOW_DETAILS = 10;
    public static final int DEFAULT_LQE_ACP_METRICS_MAX_ERROR_DETAILS = 10;
    public static final long DEFAULT_SPARQL_QUERY_TIMEOUT = 60;
    /**
     * 10 * 1024 gives 10240.
     */
    public static final int DEFAULT_SPARQL_QUERY_LOG_STRING_LIMIT = 10 * 1024;
    public static final int DEFAULT_METRICS_GRAPH_COUNT_PERIOD = 60 * 1000;
    public static final long DEFAULT_TDB_MAX_PENDING_WRITEBACKS = 20;
    /**
     * 20 * 60 gives 1200, read as seconds according to the key lqe.tdb.suspendTimeoutSeconds.
     */
    public static final long DEFAULT_TDB_SUSPEND_TIMEOUT_SECONDS = 20 * 60;
    /**
     * With 0.7, setHeapUsageThreshold places the threshold at seven tenths of a pool's maximum.
     */
    public static final float DEFAULT_TDB_HEAP_USAGE_THRESHOLD = 0.7f;
    /**
     * Both kinds of suspension stay off unless the configuration turns them on.
     */
    public static final boolean DEFAULT_TDB_STACK_SUSPENSION_ENABLED = false;
    public static final boolean DEFAULT_TDB_HEAP_SUSPENSION_ENABLED = false;

    /**
     * Every getter below follows this pattern. The null check comes first because calling the
     * configuration on null would throw, and the default argument covers a missing key. A key that
     * is present but cannot be converted still raises the library's ConversionException.
     */
    public static long getResultSetLimit(Configuration config)
    {
        return (config == null)
            ? DEFAULT_SPARQL_RESULT_SET_LIMIT
            : config.getLong("lqe.sparql.resultSetLimit", DEFAULT_SPARQL_RESULT_SET_LIMIT);
    }

    public static int getSlowAcpThreshold(Configuration config)
    {
        return (config == null)
            ? DEFAULT_LQE_ACP_METRICS_SLOW_THRESHOLD
            : config.getInt("lqe.quadFilter.acpMetricsSlowThreshold", DEFAULT_LQE_ACP_METRICS_SLOW_THRESHOLD);
    }

    public static int getMaxSlowAcpReports(Configuration config)
    {
        return (config == null)
            ? DEFAULT_LQE_ACP_METRICS_MAX_SLOW_DETAILS
            : config.getInt("lqe.quadFilter.acpMetricsMaxSlowDetails", DEFAULT_LQE_ACP_METRICS_MAX_SLOW_DETAILS);
    }

    public static int getMaxFailedAcpReports(Configuration config)
    {
        return (config == null)
            ? DEFAULT_LQE_ACP_METRICS_MAX_ERROR_DETAILS
            : config.getInt("lqe.quadFilter.acpMetricsMaxErrorDetails", DEFAULT_LQE_ACP_METRICS_MAX_ERROR_DETAILS);
    }

    /**
     * Streaming is on both when the configuration is null and when the key is absent.
     */
    public static boolean getStreamResultSet(Configuration config)
    {
        return (config == null)
            ? true
            : config.getBoolean("lqe.sparql.streamResults", true);
    }

    public static long getQueryTimeout(Configuration config)
    {
        return (config == null)
            ? DEFAULT_SPARQL_QUERY_TIMEOUT
            : config.getLong("lqe.sparql.queryTimeout", DEFAULT_SPARQL_QUERY_TIMEOUT);
    }

    /**
     * Returns a long, although the default constant is an int; the int widens without loss.
     */
    public static long getMetricsTimerPeriod(Configuration config)
    {
        return (config == null)
            ? DEFAULT_METRICS_GRAPH_COUNT_PERIOD
            : config.getLong("lqe.metrics.graphCountPeriod", DEFAULT_METRICS_GRAPH_COUNT_PERIOD);
    }

    /**
     * getInteger returns an Integer object that is then unboxed. Because the default passed in is
     * non-null, the unboxing does not meet a null here.
     */
    public static int getQueryLogStringLimit(Configuration config)
    {
        return (config == null)
            ? DEFAULT_SPARQL_QUERY_LOG_STRING_LIMIT
            : config.getInteger("lqe.sparql.queryLogStringLimit", DEFAULT_SPARQL_QUERY_LOG_STRING_LIMIT).intValue();
    }

    public static long getMaxPendingWritebacks(Configuration config)
    {
        return (config == null)
            ? DEFAULT_TDB_MAX_PENDING_WRITEBACKS
            : config.getLong("lqe.tdb.maxPendingWritebacks", DEFAULT_TDB_MAX_PENDING_WRITEBACKS);
    }

    public static long getSuspendTimeout(Configuration config)
    {
        return (config == null)
            ? DEFAULT_TDB_SUSPEND_TIMEOUT_SECONDS
            : config.getLong("lqe.tdb.suspendTimeoutSeconds", DEFAULT_TDB_SUSPEND_TIMEOUT_SECONDS);
    }

    public static float getHeapUsageThreshold(Configuration config)
    {
        return (config == null)
            ? DEFAULT_TDB_HEAP_USAGE_THRESHOLD
            : config.getFloat("lqe.tdb.heapUsageThreshold", DEFAULT_TDB_HEAP_USAGE_THRESHOLD);
    }

    public static boolean isHeapSuspensionEnabled(Configuration config)
    {
        return (config == null)
            ? DEFAULT_TDB_HEAP_SUSPENSION_ENABLED
            : config.getBoolean("lqe.tdb.heapSuspensionEnabled", DEFAULT_TDB_HEAP_SUSPENSION_ENABLED);
    }

    public static boolean isStackSuspensionEnabled(Configuration config)
    {
        return (config == null)
            ? DEFAULT_TDB_STACK_SUSPENSION_ENABLED
            : config.getBoolean("lqe.tdb.stackSuspensionEnabled", DEFAULT_TDB_STACK_SUSPENSION_ENABLED);
    }

    /**
     * Computes the threshold as the pool maximum times the fraction. The long is widened to float
     * for the product, and the cast truncates toward zero: a maximum of 1,073,741,824 bytes with
     * 0.5 gives 536,870,912. A fraction above 1 yields a value above the maximum, which the pool
     * rejects with IllegalArgumentException. A pool without collection threshold support throws
     * UnsupportedOperationException, but pools returned by getTenuredPool pass that check.
     */
    public static void setHeapUsageThreshold(MemoryPoolMXBean pool, float threshold)
    {
        if (pool == null)
        {
            throw new IllegalArgumentException("pool == null");
        }

        long maxMemory = pool.getUsage().getMax();
        long warningThreshold = (long) (maxMemory*threshold);

        pool.setCollectionUsageThreshold(warningThreshold);
    }

    /**
     * Appends one JSON object per JVM memory pool, built by JSONUtil.toObject, to the caller's
     * array. Nothing here clears the array first.
     */
    public static void enumPools(JSONArray pools)
    {
        if (pools == null)
        {
            throw new IllegalArgumentException("pools == null");
        }

        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans())
        {
            pools.add(JSONUtil.toObject(pool, true));
        }
    }

    /**
     * Picks, among heap pools that support collection usage thresholds, the one with the largest
     * reported maximum. The first qualifying pool seeds the search, and a later pool replaces it
     * only if strictly larger, so a tie keeps the earlier pool; pools with maxima 100 and 800
     * yield the 800 one. Returns null when no pool qualifies, so callers must check the result
     * before passing it to setHeapUsageThreshold, which rejects null.
     */
    public static MemoryPoolMXBean getTenuredPool()
    {
        MemoryPoolMXBean tenuredPool = null;

        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans())
        {
            if (pool.isCollectionUsageThresholdSupported() && MemoryType.HEAP.equals(pool.getType()))
            {
                if (tenuredPool == null || pool.getUsage().getMax() > tenuredPool.getUsage().getMax())
                {
                    tenuredPool = pool;
                }
            }
        }

        return tenuredPool;
    }

    public static void registerMemoryNotificationListener(NotificationListener listener)
    {
        if (listener == null)
        {
            throw new IllegalArgumentException("listener == null");
        }

        // The platform MemoryMXBean is always a NotificationEmitter under the java.lang.management
        // specification, so the cast holds.
        MemoryMXBean mbean = ManagementFactory.getMemoryMXBean();
        NotificationEmitter emitter = (NotificationEmitter) mbean;

        // No filter and no handback are given, so the listener receives every memory notification,
        // including threshold crossings for thresholds set by setHeapUsageThreshold.
        emitter.addNotificationListener(listener, null, null);
    }

    public static void unregisterMemoryNotificationListener(NotificationListener listener)
    {
        if (listener == null)
        {
            throw new IllegalArgumentException("listener == null");
        }

        // Removing the listener is best effort; any failure is only logged.
        try
        {
            MemoryMXBean mbean = ManagementFactory.getMemoryMXBean();
            NotificationEmitter emitter = (NotificationEmitter) mbean;

            // Throws ListenerNotFoundException if the listener was never added. The catch below
            // turns that into a debug log, so a second call, or a call without a prior register,
            // does not throw.
            emitter.removeNotificationListener(listener);
        }
        catch (Throwable t)
        {
            _log.debug("Error removing MemoryMXBean listenter", t);
        }
    }
}

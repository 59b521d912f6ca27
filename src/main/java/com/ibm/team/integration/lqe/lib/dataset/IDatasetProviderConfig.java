/*
 * Declares typed configuration keys for the dataset providers, each pairing a property name with
 * its default value. They cover full-text search limits and language, TDB write-back and
 * suspension, graph-count metrics, and removal or filtering of internal properties; the interface
 * inherits IPropertiesConfig.
 */
package com.ibm.team.integration.lqe.lib.dataset;

import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;
import com.ibm.team.integration.lqe.lib.utils.props.IPropertiesConfig;

/**
 * 
 * Some config properties used by the dataset providers
 * 
 */
public interface IDatasetProviderConfig extends IPropertiesConfig {

    /**
     * Defaults to 1024 clauses per full-text query.
     */
    public static final ConfigPropertyId<Integer> LQE_FTS_MAX_CLAUSES = new ConfigPropertyId<Integer>(
        "lqe.fts.maxClauses", 1024); //$NON-NLS-1$
    /**
     * Has no default, so the value stays null unless the property is set.
     */
    public static final ConfigPropertyId<String> LQE_FTS_LANG = new ConfigPropertyId<String>("lqe.fts.lang", null); //$NON-NLS-1$

    /**
     * Defaults to 200 pending write-backs.
     */
    public static final ConfigPropertyId<Integer> LQE_TDB_MAX_PENDING_WRITEBACKS = new ConfigPropertyId<Integer>(
        "lqe.tdb.maxPendingWritebacks", 200); //$NON-NLS-1$

    /**
     * Defaults to 90, in seconds as the property name states.
     */
    public static final ConfigPropertyId<Integer> LQE_TDB_SUSPEND_TIMEOUT_SECONDS = new ConfigPropertyId<Integer>(
        "lqe.tdb.suspendTimeoutSeconds", 90); //$NON-NLS-1$
    /**
     * A Float defaulting to 0.85.
     */
    public static final ConfigPropertyId<Float> LQE_TDB_HEAP_USAGE_THRESHOLD = new ConfigPropertyId<Float>(
        "lqe.tdb.heapUsageThreshold", 0.85f); //$NON-NLS-1$
    /**
     * Heap suspension and stack suspension are separate switches, and both are off by default.
     */
    public static final ConfigPropertyId<Boolean> LQE_TDB_HEAP_SUSPENSION_ENABLED = new ConfigPropertyId<Boolean>(
        "lqe.tdb.heapSuspensionEnabled", false); //$NON-NLS-1$
    public static final ConfigPropertyId<Boolean> LQE_TDB_STACK_SUSPENSION_ENABLED = new ConfigPropertyId<Boolean>(
        "lqe.tdb.stackSuspensionEnabled", false); //$NON-NLS-1$

    /**
     * A Long period with a default of 60000.
     */
    public static final ConfigPropertyId<Long> LQE_METRICS_GRAPH_COUNT_PERIOD = new ConfigPropertyId<Long>(
        "lqe.metrics.graphCountPeriod", 60000L); //$NON-NLS-1$

    /**
     * Both this flag and the one below default to true.
     */
    public static final ConfigPropertyId<Boolean> LQE_TDB_REMOVE_TEMP_PROPERTIES = new ConfigPropertyId<Boolean>(
        "lqe.tdb.removeTempProperties", true); //$NON-NLS-1$

    public static final ConfigPropertyId<Boolean> LQE_TDB_FILTER_INTERNAL_PROPERTIES = new ConfigPropertyId<Boolean>(
        "lqe.tdb.filterInternalProperties", true); //$NON-NLS-1$
}

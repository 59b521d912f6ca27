/*
 * Exposes an indexing agent's metrics as an MXBean: initial index, removal, current and last
 * change log, and replayed skipped-task metrics.
 */
package com.ibm.team.integration.lqe.lib.indexer.metrics;

/**
 * Interface of Indexing Agent Metrics MBean
 *
 */
public interface IIndexingAgentMetricsMXBean {
    public InitialIndexMetrics getInitialIndexMetrics();
    
    public DeletionTaskMetrics getRemoveMetrics();
    
    public ChangeLogTaskMetrics getChangeLogMetrics();
    
    public ChangeLogTaskMetrics getLastChangeLogMetrics();
    
    public RetryTaskMetrics getReplaySkippedTaskMetrics();

}

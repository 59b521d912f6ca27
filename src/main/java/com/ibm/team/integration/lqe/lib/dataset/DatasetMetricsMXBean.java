package com.ibm.team.integration.lqe.lib.dataset;

/**
 * MXBean API for accessing dataset metrics
 */
public interface DatasetMetricsMXBean
{

    /**
     * Get a static snapshot of the current metrics.
     * @return a static snapshot of the current metrics.
     */
    DatasetMetrics getDatasetMetrics();

    /**
     * Reset all of the numerical dataset metrics (e.g. resets all values such that they've been
     * accumulated since the last reset).
     */
    void resetDatasetMetrics();
    
    /**
     * A convenience method for getting a snapshot of current metrics and then resetting those
     * metrics as a single operation.
     * @return a static snapshot of the current metrics.
     */
    DatasetMetrics atomicGetAndResetMetrics();

}

package com.ibm.team.integration.lqe.lib.history;

import java.util.concurrent.Callable;

/**
 * Creates the Callable that runs one metric config for one execution config and one global
 * configuration.
 */
public interface IHistoryJobFactory {

     /**
     * Factory method to create one instance of the history job
     * based on the given job config, execution config and global configuration
     */
    public Callable<HistoryJobHealthMetric>  createNew(IHistoryAdvisor advisor, String jobConfigId, IHistoryMetricExecutionConfig executionConfig,
    		                                           String globalConfigId);
}

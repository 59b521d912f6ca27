/*
 * Supplies the scheduler with one job per metric configuration. Each call to createNew builds a
 * new HistoryMetricJob around the given advisor, metric config id and execution configuration, so
 * no job instance is ever reused between runs.
 */
package com.ibm.team.integration.lqe.lib.history;

import java.util.concurrent.Callable;

public class HistoryJobFactory implements IHistoryJobFactory {

    /* (non-Javadoc)
     * @see com.ibm.team.integration.lqe.lib.history.IHistoryJobFactory#createNew(com.ibm.team.integration.lqe.lib.history.IHistoryAdvisor, java.lang.String, com.ibm.team.integration.lqe.lib.history.IHistoryMetricExecutionConfig)
     */
    @Override
    public Callable<HistoryJobHealthMetric> createNew(IHistoryAdvisor advisor, String configId,
            IHistoryMetricExecutionConfig executionConfig) {
        return new HistoryMetricJob(advisor, configId, executionConfig);
    }

}

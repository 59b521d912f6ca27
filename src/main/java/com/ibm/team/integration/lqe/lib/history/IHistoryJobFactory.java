package com.ibm.team.integration.lqe.lib.history;

import java.util.concurrent.Callable;

/**
 * Builds one Callable per job ID each time an execution is scheduled. The scheduler never reuses a
 * returned Callable.
 */
public interface IHistoryJobFactory {

  /**
  * Create a new task represented by a Callable that produces {@link HistoryJobHealthMetric} upon execution
  * 
  * @param advisor
  *          - the advisor that should be used to retrieve the {@link IHistoryMetricConfig}, dataset and dispatcher
  * @param configId
  *          - the Id of the {@link IHistoryMetricConfig} to run
  * @param executionConfig
  *          - the {@link IHistoryMetricExecutionConfig} the job belongs to
  * @return callable that produces a {@link HistoryJobHealthMetric} upon execution
  */
  Callable<HistoryJobHealthMetric> createNew(IHistoryAdvisor advisor, String configId,
      IHistoryMetricExecutionConfig executionConfig);

}

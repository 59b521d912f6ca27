package com.ibm.team.integration.lqe.lib.history;

/**
 * Both methods are keyed by execution config ID. Unknown IDs are ignored.
 */
public interface IHistoryMetricExecutionScheduler {

  /**
   * Run the specified execution now.
   * 
   * @param executionConfigId
   *          - the ID of the {@link IHistoryMetricExecutionConfig} to run
   */
  void scheduleNow(String executionConfigId);

  /**
   * Abort a running execution
   * 
   * @param executionConfigId
   *          - the ID of the {@link IHistoryMetricExecutionConfig} to cancel
   */
  void cancelExecution(String executionConfigId);
}

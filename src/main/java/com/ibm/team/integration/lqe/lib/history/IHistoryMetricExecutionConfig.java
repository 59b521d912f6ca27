package com.ibm.team.integration.lqe.lib.history;

import com.ibm.team.integration.lqe.lib.history.schedule.ISchedule;

import java.util.Set;

/**
 * One scheduled run of several metric jobs. The ID keys the scheduler's tracking, and every
 * enabled job ID becomes one task per run. A null schedule means the execution runs only through
 * scheduleNow.
 */
public interface IHistoryMetricExecutionConfig {

  /**
   * @return {@link String} that represents the ID of the {@link IHistoryMetricExecutionConfig}
   */
  String getId();

  /**
   * the schedule that is associated with the {@link IHistoryMetricExecutionConfig}
   * 
   * @return {@link ISchedule} or null if none is provided
   */
  ISchedule getSchedule();

  /**
   * the global configuration that will be used when the {@link IHistoryMetricConfig} is executed
   * 
   * @return {@link String} that represents the ID of the Global Configuration or null
   */
  String getGlobalConfiguration();

  /**
   * the set of jobs to execute that are associated with the {@link IHistoryMetricExecutionConfig}
   * 
   * @return set of the IDs of the {@link IHistoryMetricConfig} jobs to run
   */
  Set<String> getEnabledJobIds();

  /**
   * the Id of the dataset provider that should execute the {@link IHistoryMetricConfig}
   * 
   * @return {@link String} that will resolve to a dataset provider
   */
  String getQueryPartition();

  /**
   * the ID of the storage partition where the results of the {@link IHistoryMetricConfig} will be stored
   * 
   * @return {@link String} that identifies the storage partition
   */
  String getStoragePartition();

  /**
   * The ID of the Cloudant storage configuration.
   * 
   * @return Id of the Cloudant storage.
   */
  String getCloudantId();

}

package com.ibm.team.integration.lqe.lib.history;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;

import java.util.Collection;

/**
 * Supplies configurations, datasets and the dispatcher to the scheduler and its jobs. Several
 * methods may return null. An unknown ID passed to scheduleNow is skipped, and a missing dataset
 * or dispatcher fails the job without retry. The history root URL is used as a prefix: jobs append
 * a UUID or a formatted date directly to it.
 */
public interface IHistoryAdvisor {

  /**
  * default data set root for history harvesting. This will be used to by implementations for things like default
  * history meta graph
  * 
  * @return a fully qualified absolute URL.
  */
  public abstract String getHistoryRootUrl();

  /**
   * Retrieve the {@link IHistoryMetricConfig} for the specifed configuration Id
   * 
   * @param mcId
   *          - the ID of the {@link IHistoryMetricConfig} to retrieve
   * @return {@link IHistoryMetricConfig} associated with the specified config Id or null if not found
   */
  public abstract IHistoryMetricConfig getMetricConfig(String mcId);

  /**
   * Retrieve the {@link IHistoryMetricExecutionConfig} for the Id
   * 
   * @param executionConfigId
   *          - the Id of the execution config
   * @return execution config for specified executionConfigId or null if not found.
   */
  public abstract IHistoryMetricExecutionConfig getExecutionConfig(String executionConfigId);

  /**
   * Retrieve all {@link IHistoryMetricExecutionConfig} that can be scheduled, as available at the time of the call.
   * 
   * @return a Collection of {@link IHistoryMetricExecutionConfig} executions configuration
   */
  public abstract Collection<IHistoryMetricExecutionConfig> getAllExecutionConfigs();

  /**
   * Retrieve a {@link IDatasetProvider} based on it's id
   * 
   * @param datasetId
   *          - the ID of the dataset associated for the {@link IDatasetProvider}
   * @return instance of an IDatasetProvider or null if no instance is available
   */
  public abstract IDatasetProvider getDataset(String datasetId);

  /**
   * Retrieve a {@link ICloudantConnection} based on it's id
   * 
   * @param cloudantid
   *          - the ID of the cloudant connection
   * @return instance of an ICloudantConnection or null if no instance is available
   */
  public abstract ICloudantConnection getCloudantConfig(String cloudantid);

  /**
   * the dispatcher to receive a {@link HistoryMetric}
   * 
   * @return the dispatcher for {@link HistoryMetric} instances
   */
  public abstract IDispatcher<HistoryMetric> getDispatcher();

}

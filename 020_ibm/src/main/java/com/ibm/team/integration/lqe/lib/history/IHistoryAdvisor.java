package com.ibm.team.integration.lqe.lib.history;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.history.util.ExecutionPreconditionFailedException;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;

import java.util.Collection;

/**
 * This is the main class which contains methods to decipher when a metric
 * should be executed and where the results should be stored.
 * The implementation should also hold the list of all metric configs and a list of all execution configs
 */
public interface IHistoryAdvisor {

	public String getHistoryRootUrl();

	public IHistoryMetricConfig getMetricConfig(String id);

	/**
	 * HistoryMetricJob formats this value with MetricVocab.formatDate and uses it in both the
	 * metric date URI and the graph URI.
	 */
	public long getApplicableDateTime(String configId);

	public IHistoryMetricExecutionConfig getExecutionConfig(String id);
	public Collection<IHistoryMetricExecutionConfig> getAllExecutionConfigs();

	/**
	 * Callers treat null as meaning no partition has that name.
	 */
	public IDatasetProvider getDataset(String name);
	public ICloudantConnection getCloudantConfig(String name);

	public IDispatcher<HistoryMetric> getDispatcher();

	public IHistoryMetricExecutionConfig getFollowup(IHistoryMetricExecutionConfig executionConfig);

	/**
	 * The value may be of any type; callers check it before use.
	 */
	public Object getConfigurationPropertyValue(String name);

	/**
	 * Throwing stops the job, and the exception message becomes the failure explanation.
	 */
	public void checkPreconditionsForExecution(IHistoryMetricConfig config, IHistoryMetricExecutionConfig executionConfig) throws ExecutionPreconditionFailedException;
}

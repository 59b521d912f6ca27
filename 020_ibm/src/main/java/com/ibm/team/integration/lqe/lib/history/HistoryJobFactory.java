/*
 * Picks the job class for a metric config: METRIC_QUERY configs get a HistoryMetricJob and
 * ENUMERATION_QUERY configs a HistoryEnumJob, each returned as a Callable that yields the run's
 * health metric.
 */
package com.ibm.team.integration.lqe.lib.history;

import java.text.MessageFormat;
import java.util.concurrent.Callable;

/**
 * Factory for creation of {@link HistoryMetricJob} instances
 *
 */
public class HistoryJobFactory implements IHistoryJobFactory {

	@Override
	public Callable<HistoryJobHealthMetric> createNew(IHistoryAdvisor advisor,
			String configId, IHistoryMetricExecutionConfig executionConfig,
			String gc) {
		// The config is looked up here only to choose the class; the job receives the ID, not this
		// object.
		IHistoryMetricConfig config = advisor.getMetricConfig(configId);
		if (config == null) {
			throw new IllegalArgumentException(MessageFormat.format("Cannot create job for missing config with ID {0}", configId));
		}

		if (config.getType() == IHistoryMetricConfig.MetricConfigType.METRIC_QUERY) {
			return new HistoryMetricJob(advisor, configId, executionConfig, gc);
		}
		else if (config.getType() == IHistoryMetricConfig.MetricConfigType.ENUMERATION_QUERY) {
			return new HistoryEnumJob(advisor, configId, executionConfig, gc);
		}
		else {
			// Any other type, including null, is rejected rather than given a default job class.
			throw new IllegalArgumentException(MessageFormat.format("Unknown metric config type {0}", config.getType()));
		}

	}

}

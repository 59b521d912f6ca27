package com.ibm.team.integration.lqe.lib.history;

import com.hp.hpl.jena.rdf.model.Model;

/**
 * One result of a history metric's run, on its way to the storage destinations: the model of the
 * result, the URI of the graph it is saved as, the metric's configuration and the configuration
 * of the run (which names the partition or connection the result goes to).
 */
public class HistoryMetric {

	private final String graphUri;
	private final Model model;
	private final IHistoryMetricConfig jobConfig;
	private final IHistoryMetricExecutionConfig executionConfig;

	/**
	 * @param graphUri the URI of the graph the result is saved as
	 * @param model the result
	 * @param jobConfig the configuration of the metric
	 * @param executionConfig the configuration of the run
	 */
	public HistoryMetric(String graphUri, Model model, IHistoryMetricConfig jobConfig,
			IHistoryMetricExecutionConfig executionConfig) {
		if (graphUri == null) {
			throw new IllegalArgumentException("graphUri must not be null"); //$NON-NLS-1$
		}
		if (model == null) {
			throw new IllegalArgumentException("model must not be null"); //$NON-NLS-1$
		}
		this.graphUri = graphUri;
		this.model = model;
		this.jobConfig = jobConfig;
		this.executionConfig = executionConfig;
	}

	public String getGraphUri() {
		return graphUri;
	}

	public Model getModel() {
		return model;
	}

	public IHistoryMetricConfig getJobConfig() {
		return jobConfig;
	}

	public IHistoryMetricExecutionConfig getExecutionConfig() {
		return executionConfig;
	}

	/**
	 * @return the graph URI and the ids of the metric and of the run, for logs
	 */
	@Override
	public String toString() {
		return "HistoryMetric [graphUri=" + graphUri //$NON-NLS-1$
				+ ", metric=" + (jobConfig == null ? null : jobConfig.getId()) //$NON-NLS-1$
				+ ", execution=" + (executionConfig == null ? null : executionConfig.getId()) + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}

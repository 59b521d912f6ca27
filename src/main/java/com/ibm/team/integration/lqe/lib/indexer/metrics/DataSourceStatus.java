package com.ibm.team.integration.lqe.lib.indexer.metrics;

/**
 * The status of a data source, and its JSON form ({@link #toJson}): a
 * {@link com.ibm.team.jis.lqe.espresso.metrics.DataSourceStatus}.
 */
public class DataSourceStatus extends com.ibm.team.jis.lqe.espresso.metrics.DataSourceStatus implements IDataSourceStatus {

	public DataSourceStatus(String status, String title, String details, Action[] requiredActions) {
		super(status, title, details, requiredActions);
	}
}

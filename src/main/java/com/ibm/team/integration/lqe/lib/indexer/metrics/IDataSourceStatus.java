package com.ibm.team.integration.lqe.lib.indexer.metrics;

/**
 * The status of a data source, with its title, details and the actions it asks of an
 * administrator ({@link Action}): a {@link com.ibm.team.jis.lqe.espresso.metrics.IDataSourceStatus}.
 */
public interface IDataSourceStatus extends com.ibm.team.jis.lqe.espresso.metrics.IDataSourceStatus {
}

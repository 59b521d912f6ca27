package com.ibm.team.jis.lqe.metrics;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.metrics.Metric;

import org.apache.commons.lang.NotImplementedException;

/**
 * An IMetricsKV implementation that allows to fetch metrics only.
 */
public class AllMetricsKVReader extends MetricsKV {

	/**
	 * Creates an AllMetricsKVReader instance
	 * @param kvstore IKeyValueStore<MetricsStoreId>
	 */
	public AllMetricsKVReader(final IKeyValueStore<MetricsStoreId> kvstore) {
		// "%" is passed as the nodeId, so lookup keys built by MetricsKV carry "%" where a node id
		// would be and match metrics pushed by any node.
		super("%", kvstore); //$NON-NLS-1$
	}

	
	/**
	 * Rejects any push operation.
	 * @param metric Metric
	 * @returns boolean
	 */
	@Override
	public boolean push(final Metric metric) {
		// Always throws, so this instance can only serve reads and must not be given to code that
		// pushes metrics.
		throw new NotImplementedException("This is a read only implementation of IMetricsKV"); //$NON-NLS-1$
	}
	
}

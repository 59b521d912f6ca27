/*
 * Read-only view over all health metrics in the metrics store: the parent gets '%' as its metric
 * selector, and push always throws NotImplementedException.
 */
package com.ibm.team.jis.lqe.health.metrics;

import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;

import org.apache.commons.lang.NotImplementedException;

public class AllHealthMetricsKVReader extends HealthMetricsKV {

	public AllHealthMetricsKVReader(IKeyValueStore<MetricsStoreId> kvstore) {
		super("%", kvstore); //$NON-NLS-1$
	}

	@Override
	public boolean push(HealthMetric metric) {
		throw new NotImplementedException("This is a read only implementation of IMetricsKV"); //$NON-NLS-1$
	}

}

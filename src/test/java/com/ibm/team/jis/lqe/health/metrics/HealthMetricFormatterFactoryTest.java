package com.ibm.team.jis.lqe.health.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;

import org.junit.Test;

import com.ibm.team.integration.lqe.lib.health.IHealthMetricFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.DeletionTaskMetrics;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

public class HealthMetricFormatterFactoryTest {

	@Test
	public void aFailedRemovalIsReportedForItsDataSource() throws Exception {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("datasource", "https://host/ccm/trs");
		params.put("datasource_label", "CCM");
		params.put("nodeId", "node1");
		String key = StorageKeyFactory.createStorageKey("remove", params);
		DeletionTaskMetrics metric = new DeletionTaskMetrics("failed", 1000L, 5000L, 12L, null);

		HealthMetricFormatterFactory factory = new HealthMetricFormatterFactory();
		IHealthMetricFormatter formatter = factory.getFormatter(key, metric);

		assertTrue(factory.isEnabled(key));
		assertEquals("Remove failed: CCM", formatter.titleAsText());
	}
}

package com.ibm.team.jis.lqe.metrics;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;

import org.apache.wink.json4j.JSONObject;
import org.junit.Test;

import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.metrics.IMetricFormatter;

public class MetricFormatterFactoryTest {

	private static String key(String type) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put(MetricsKV.NODEID, "node1");
		return StorageKeyFactory.createStorageKey(type, params);
	}

	@Test
	public void aHighLoadEventIsTitledByItsLevel() throws Exception {
		JSONObject metric = new JSONObject();
		metric.put("load", "HIGH");

		IMetricFormatter formatter = new MetricFormatterFactory().getFormatter(key("loadEvt"), metric);

		assertEquals("Load is high", formatter.titleAsText());
	}
}

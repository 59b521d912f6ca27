package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;

import org.apache.wink.json4j.JSONObject;
import org.junit.Test;

import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.entities.TRSStateEntity;

public class TrsStateTransformerTest {

	@Test
	public void aLegacyTrsStateBecomesAJsonStateUnderTheTrsUrl() throws Exception {
		TRSStateEntity entity = new TRSStateEntity();
		entity.setPaused(true);
		entity.setInitialIndexingRequired(false);
		byte[] legacy = ModelUtil.serializeModel(entity.getModel());

		LinkedHashMap<String, String> legacyParams = new LinkedHashMap<String, String>();
		legacyParams.put("url", "http://host/trs");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("trsUrl", "http://host/trs");

		TrsStateTransformer transformer = new TrsStateTransformer();
		String key = transformer.transformKey("node1", "state", StorageKeyFactory.createStorageKey("trsstate", legacyParams));
		JSONObject state = new JSONObject(new ByteArrayInputStream(
				transformer.transformValue("node1", "state", "trsstate", new ByteArrayInputStream(legacy))));

		assertEquals(StorageKeyFactory.createStorageKey("trsState", params), key);
		assertTrue(state.getBoolean("paused"));
		assertFalse(state.has("lastProcessed"));
		assertFalse(state.has("requestedOperation"));
	}
}

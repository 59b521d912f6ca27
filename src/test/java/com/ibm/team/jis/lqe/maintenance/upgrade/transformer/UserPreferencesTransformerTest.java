package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import org.junit.Test;

import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.jis.lqe.config.entities.UserEntity;
import com.ibm.team.jis.lqe.config.pojo.UserPreferences;
import com.ibm.team.jis.lqe.config.pojo.UserPreferencesKey;

public class UserPreferencesTransformerTest {

	@Test
	public void aUsersIgnoredDataSourcesAreKept() throws Exception {
		UserEntity entity = new UserEntity("alice");
		entity.setIgnoreList(Collections.singleton("https://jts.example.com/trs"));

		byte[] stored = new UserPreferencesTransformer().transformValue("node1", "userprefs",
				new UserPreferencesKey("alice").toString(),
				new ByteArrayInputStream(ModelUtil.serializeModel(entity.getModel())));

		UserPreferences preferences = new UserPreferences(stored);
		assertTrue(preferences.isInIgnoreList("https://jts.example.com/trs"));
		assertEquals(1, preferences.getIgnoreList().size());
	}
}

/*
 * Builds a legacy backup schedule as a serialized BackupConfigEntity model and passes it through
 * BackupConfigTransformer.transformValue. With the key backupconfig, the result must parse as a
 * BackupConfig holding the node id and the copied fields. With another key, the transformer must
 * throw TransformException naming that key.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.jis.lqe.config.entities.BackupConfigEntity;
import com.ibm.team.jis.lqe.config.pojo.BackupConfig;

public class BackupConfigTransformerTest {

	/**
	 * The schedule runs at 2:30 on Sunday and Wednesday, compressed, into the given folder; every
	 * day is set explicitly.
	 */
	private static byte[] legacyRecord() throws Exception {
		BackupConfigEntity entity = new BackupConfigEntity();
		entity.setEnabled(true);
		entity.setHour(Integer.valueOf(2));
		entity.setMinute(Integer.valueOf(30));
		entity.setSunday(true);
		entity.setMonday(false);
		entity.setTuesday(false);
		entity.setWednesday(true);
		entity.setThursday(false);
		entity.setFriday(false);
		entity.setSaturday(false);
		entity.setCompressed(true);
		entity.setBackupDirectoryPath("/var/backups/lqe");
		return ModelUtil.serializeModel(entity.getModel());
	}

	@Test
	public void aLegacyBackupScheduleBecomesTheNodesConfiguration() throws Exception {
		// The first argument is the node id that the result must carry, since the entity itself
		// has none.
		byte[] stored = new BackupConfigTransformer().transformValue("node1", "config", "backupconfig",
				new ByteArrayInputStream(legacyRecord()));
		BackupConfig config = new BackupConfig(stored);
		assertEquals("node1", config.getNodeId());
		assertTrue(config.isEnabled());
		assertEquals(2, config.getHour());
		assertEquals(30, config.getMinute());
		assertTrue(config.isSunday());
		assertTrue(config.isWednesday());
		assertFalse(config.isMonday());
		assertTrue(config.isCompressed());
		assertEquals("/var/backups/lqe", config.getBackupDirectoryPath());
	}

	@Test
	public void aRecordOfAnotherTypeIsRefused() throws Exception {
		try {
			new BackupConfigTransformer().transformValue("node1", "config", "backupstate",
					new ByteArrayInputStream(legacyRecord()));
			fail();
		} catch (TransformException expected) {
			// The message is "Key: " followed by the refused key.
			assertEquals("Key: backupstate", expected.getMessage());
		}
	}
}

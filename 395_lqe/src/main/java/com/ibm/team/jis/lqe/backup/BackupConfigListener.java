/*
 * Keeps a BackupScheduler's configuration in step with the stored backup configuration. Additions
 * and updates to BackupConfig.KEY are parsed from JSON and passed to setConfig, removal of that
 * key passes null, and changes to any other key are ignored.
 */
package com.ibm.team.jis.lqe.backup;

import com.ibm.team.integration.lqe.lib.backup.BackupScheduler;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.jis.lqe.config.pojo.BackupConfig;
import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

/**
 * Listens to changes to backup configuration. When a new configuration is pushed, the new configuration is immediately used for future scheduled
 * runs.
 */
public class BackupConfigListener implements IKVStoreChangeListener {
	private static final Log logger = LogFactory.getLog(BackupConfigListener.class);
	private final BackupScheduler scheduler;

	public BackupConfigListener(final BackupScheduler scheduler) {
		if (scheduler == null) {
			throw new IllegalArgumentException("scheduler can not be null");
		}
		this.scheduler = scheduler;
	}

	@Override
	public void added(final KeyValuePair added) {
		// An added key takes the same path as an update.
		updated(added);
	}

	@Override
	public void updated(final KeyValuePair updated) {
		if (!updated.key.equals(BackupConfig.KEY)) {
			return;
		}
		try {
			// If the value is not valid JSON, the error is logged and setConfig is not called, so
			// the scheduler keeps its previous configuration.
			final BackupConfig config = new BackupConfig(updated.value);
			scheduler.setConfig(config);
		} catch (final JSONException e) {
			logger.error(Messages.getServerString("BackupConfigListener.json"), e);
		}
	}

	@Override
	public void removed(final String keyRemoved) {
		if (keyRemoved.equals(BackupConfig.KEY)) {
			// Passing null clears the scheduler's configuration.
			scheduler.setConfig(null);
		}
	}
}

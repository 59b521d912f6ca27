/*
 * Mirrors the stored backup state into a BackupScheduler. Additions and updates of BackupState.KEY
 * are parsed and passed to setState, removal of that key passes null, and any other key is
 * ignored.
 */
package com.ibm.team.jis.lqe.backup;

import com.ibm.team.integration.lqe.lib.backup.BackupScheduler;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.jis.lqe.config.pojo.BackupState;
import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

/**
 * Listens to changes to backup state, and notifies the scheduler.
 */
public class BackupStateListener implements IKVStoreChangeListener {
	private static final Log logger = LogFactory.getLog(BackupStateListener.class);
	private final BackupScheduler scheduler;

	public BackupStateListener(final BackupScheduler scheduler) {
		if (scheduler == null) {
			throw new IllegalArgumentException("scheduler can not be null");
		}
		this.scheduler = scheduler;
	}

	@Override
	public void added(final KeyValuePair added) {
		// Additions follow the same path as updates.
		updated(added);
	}

	@Override
	public void updated(final KeyValuePair updated) {
		if (!updated.key.equals(BackupState.KEY)) {
			return;
		}
		try {
			// Unparsable JSON is logged, and setState is not called, so the scheduler's state
			// stays as it was.
			final BackupState state = new BackupState(updated.value);
			scheduler.setState(state);
		} catch (final JSONException e) {
			logger.error(Messages.getServerString("BackupStateListener.json"), e);
		}
	}

	@Override
	public void removed(final String keyRemoved) {
		if (keyRemoved.equals(BackupState.KEY)) {
			// Removing the key resets the scheduler's state to null.
			scheduler.setState(null);
		}
	}
}

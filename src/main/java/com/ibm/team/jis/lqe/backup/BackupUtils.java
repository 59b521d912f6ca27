/*
 * Reads and writes the backup state and configuration records in the config key-value store, and
 * at startup checks for a backup that was interrupted or missed. getState and getConfig fall back
 * to defaults when their key is absent and turn unparsable JSON into IOException. setState
 * overwrites the state record. reviewBackupStateAtStartup builds on getState and setState and
 * reports problems as "diagnostic" metrics instead of throwing.
 */
package com.ibm.team.jis.lqe.backup;

import com.ibm.team.integration.lqe.lib.backup.BackupProblemMetric;
import com.ibm.team.integration.lqe.lib.backup.IBackupConfig;
import com.ibm.team.integration.lqe.lib.backup.IBackupState;
import com.ibm.team.integration.lqe.lib.backup.SchedulerUtils;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.metrics.IMetrics;
import com.ibm.team.integration.lqe.lib.metrics.Metric;
import com.ibm.team.jis.lqe.config.pojo.BackupConfig;
import com.ibm.team.jis.lqe.config.pojo.BackupState;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

public final class BackupUtils {
	public static final Log logger = LogFactory.getLog(BackupUtils.class);

	public static IBackupState getState(final IKeyValueStore<ConfigStoreId> lqeConfigStore) throws IOException {
		if (lqeConfigStore == null) {
			throw new IllegalArgumentException("store can not be null");
		}
		KeyValuePair kvp = null;
		// A missing key is not an error here: kvp stays null and the default state is returned.
		try {
			kvp = lqeConfigStore.get(BackupState.KEY);
		} catch (final KeyNotFoundException e) {
		}
		try {
			return (kvp == null) ? BackupState.DEFAULT_STATE : new BackupState(kvp.value);
		} catch (final JSONException e) {
			throw new IOException("An internal error occured while deserializing metadata.", e);
		}
	}

	public static IBackupConfig getConfig(final IKeyValueStore<ConfigStoreId> reader) throws IOException {
		if (reader == null) {
			throw new IllegalArgumentException("store can not be null");
		}
		KeyValuePair kvp = null;
		try {
			// As in getState, an absent key yields BackupConfig.DEFAULT_CONFIG.
			kvp = reader.get(BackupConfig.KEY);
		} catch (final KeyNotFoundException e) {
		}
		try {
			return (kvp == null) ? BackupConfig.DEFAULT_CONFIG : new BackupConfig(kvp.value);
		} catch (final JSONException e) {
			throw new IOException("An internal error occured while deserializing metadata.", e);
		}
	}

	public static void reviewBackupStateAtStartup(final IKeyValueStore<ConfigStoreId> lqeStore, final IMetrics metrics) {
		if (lqeStore == null) {
			throw new IllegalArgumentException("lqeStore can not be null");
		}
		if (metrics == null) {
			throw new IllegalArgumentException("metrics can not be null");
		}
		try {
			final IBackupState backupState = getState(lqeStore);
			// A state still marked running at startup means the previous run never cleared it. An
			// "interrupt" diagnostic is pushed, and the record is rewritten with running and
			// waiting set to false, keeping the other fields but with a null node id.
			if (backupState.isRunning()) {
				logger.warn(Messages.getServerString("BackupUtils.interruped"));
				final BackupProblemMetric metric = new BackupProblemMetric(backupState.getLastStartTime(), backupState.getLastLocation(), "interrupt");
				final Metric m = new Metric("diagnostic", metric.toString(false), System.currentTimeMillis());
				metrics.push(m);
				setState(lqeStore, false, false, backupState.getLastStartTime(), backupState.getLastLocation(), backupState.getBackupNowDirectoryPath(), backupState.isBackupNowCompressed(), null);
			} else {
				final long lastRun = backupState.getLastStartTime();
				KeyValuePair kvp = null;
				try {
					kvp = lqeStore.get(BackupConfig.KEY);
				} catch (final KeyNotFoundException e2) {
				}
				// A last start time of 0 or less, or no stored configuration, skips the missed-run
				// check.
				if ((lastRun > 0) && (kvp != null)) {
					final IBackupConfig config = new BackupConfig(kvp.value);
					final long nextRun = SchedulerUtils.computeNextRun(lastRun, config);
					// A result of -1 is treated as no next run. Otherwise, if lastRun 1000 yields
					// a nextRun of 5000 while the clock reads 9000, the planned run is reported as
					// "missing" with its planned time.
					if ((nextRun != -1) && (nextRun < System.currentTimeMillis())) {
						final DateFormat df = SimpleDateFormat.getDateTimeInstance();
						logger.warn(MessageFormat.format(Messages.getServerString("BackupUtils.missed"), df.format(nextRun)));
						final BackupProblemMetric metric = new BackupProblemMetric(nextRun, "", "missing");
						final Metric m = new Metric("diagnostic", metric.toString(false), System.currentTimeMillis());
						metrics.push(m);
					}
				}
			}
		} catch (final IOException e) {
			// Read and parse failures are only logged, so a bad record does not stop startup.
			logger.warn(Messages.getServerString("BackupUtils.io"), e);
		} catch (final JSONException e) {
			logger.warn(Messages.getServerString("BackupUtils.json"), e);
		}
	}

	public static IBackupState setState(final IKeyValueStore<ConfigStoreId> store, final boolean running, final boolean waiting, final long startTime, final String location, final String dir, final boolean compress, final String nodeId)
			throws IOException, JSONException {
		if (store == null) {
			throw new IllegalArgumentException("store can not be null");
		}
		final BackupState state = new BackupState(running, waiting, startTime, location, dir, compress, nodeId);
		// forceSet replaces the stored record whole, and the same state object is returned to the
		// caller.
		store.forceSet(BackupState.KEY, state.toBytes());
		return state;
	}
}

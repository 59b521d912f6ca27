/*
 * Links backup events to the indexer stored in the servlet context under "lqe.indexer" and to the
 * stored backup state. The expected order is prepareForBackup to shut the indexer down, isPrepared
 * polled until termination has finished, and backupDone to start the indexer again. These three
 * methods are synchronized on the listener, so they do not interleave. statusChanged writes the
 * latest status into the config store.
 */
package com.ibm.team.jis.lqe.backup;

import com.ibm.team.integration.lqe.lib.backup.IBackupListener;
import com.ibm.team.integration.lqe.lib.indexer.IIndexer;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.config.pojo.BackupState;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;

import javax.servlet.ServletContext;

import org.apache.wink.json4j.JSONException;

/**
 * Handles the backup event. Shuts down indexer for backup, and restarts it afterwards.
 */
public class BackupListener implements IBackupListener {
	private final ServletContext sc;

	public BackupListener(final ServletContext sc) {
		this.sc = sc;
	}

	@Override
	public synchronized void prepareForBackup() {
		// The indexer is read from the context on each call rather than cached, and its absence
		// raises IllegalStateException.
		final IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer");
		if (indexer == null) {
			throw new IllegalStateException("Indexer was not found in the servlet context");
		}
		indexer.shutdown();
	}

	@Override
	public synchronized boolean isPrepared() {
		final IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer");
		if (indexer == null) {
			throw new IllegalStateException("Indexer was not found in the servlet context");
		}
		// Returns true once the indexer no longer reports that it is terminating.
		return !indexer.isTerminating();
	}

	@Override
	public synchronized void backupDone() {
		final IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer");
		if (indexer == null) {
			throw new IllegalStateException("Indexer was not found in the servlet context");
		}
		// Restarting is allowed only when the indexer reports that it is fully shut down.
		if (!indexer.isShutdown()) {
			throw new IllegalStateException("Indexer was not found in the servlet context");
		}

		indexer.start();
	}

	@Override
	public void statusChanged(final boolean running, final boolean waiting, final long startTime, final String location, final String nodeId) throws IOException {
		final IKeyValueStore<ConfigStoreId> lqeStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		// The directory and compress flag are written as null and false, and forceSet replaces the
		// whole stored record, so any earlier values for them are dropped; a JSON failure is
		// rethrown as IOException.
		final BackupState state = new BackupState(running, waiting, startTime, location, null, false, nodeId);
		try {
			lqeStore.forceSet(BackupState.KEY, state.toBytes());
		} catch (final JSONException e) {
			throw new IOException("An internal error occured while deserializing metadata.", e);
		}
	}
}

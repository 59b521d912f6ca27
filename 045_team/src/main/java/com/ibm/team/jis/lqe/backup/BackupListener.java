/*
 * Lets the backup framework stop and restart the indexer held in the servlet context, check
 * whether compaction is running on a node, and record backup status in the Config store.
 * backupDone requires the indexer to report that it is shut down, so it has to follow
 * prepareForBackup. The indexer methods and the compaction check are synchronized on this listener
 * and never overlap one another, while statusChanged is not synchronized.
 */
package com.ibm.team.jis.lqe.backup;

import com.ibm.team.integration.lqe.lib.backup.IBackupListener;
import com.ibm.team.integration.lqe.lib.indexer.IIndexer;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.compaction.CompactionWebUtil;
import com.ibm.team.jis.lqe.config.pojo.BackupState;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;

import javax.servlet.ServletContext;

import org.apache.wink.json4j.JSONException;

public class BackupListener implements IBackupListener {
    private final ServletContext sc;

    public BackupListener(ServletContext sc) {
        this.sc = sc;
    }

    @Override
    public synchronized void prepareForBackup() {
        // Each indexer method looks the indexer up afresh in the context and throws
        // IllegalStateException when it is absent.
        IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer");

        if (indexer == null) {
            throw new IllegalStateException("Indexer was not found in the servlet context");
        }

        // Starts a graceful shutdown; backupDone later checks isShutdown before restarting.
        indexer.shutdownGracefully();
    }

    @Override
    public synchronized boolean isPrepared() {
        IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer");

        if (indexer == null) {
            throw new IllegalStateException("Indexer was not found in the servlet context");
        }
        // True whenever the indexer does not report that it is terminating.
        return !indexer.isTerminating();
    }

    @Override
    public synchronized boolean isCompactionRunning(String nodeId) throws IOException {
        @SuppressWarnings("unchecked")

        IKeyValueStore<ConfigStoreId> lqeConfigStore = (IKeyValueStore<ConfigStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

        // The compaction state for the given node is read from the Config store.
        return CompactionWebUtil.isCompactionRunningOnNode(lqeConfigStore, nodeId);
    }

    @Override
    public synchronized void backupDone() {
        IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer");

        if (indexer == null) {
            throw new IllegalStateException("Indexer was not found in the servlet context");
        }

        // check if indexer has indeed been shutdown
        if (!indexer.isShutdown()) {
            throw new IllegalStateException("Indexer was not found in the servlet context");
        }

        // re-start indexer here
        indexer.start();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void statusChanged(boolean running, boolean waiting, long startTime, String location, String nodeId) throws IOException {
        IKeyValueStore<ConfigStoreId> lqeStore = (IKeyValueStore<ConfigStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        // The fifth and sixth state fields are always null and false here; only the flags, start
        // time, location and node id come from the caller.
        BackupState state = new BackupState(running, waiting, startTime, location, null, false, nodeId);
        try {
            // Every call writes under the same BackupState.KEY; a JSONException raised here is
            // rethrown as IOException.
            lqeStore.forceSet(BackupState.KEY, state.toBytes());
        } catch (JSONException jsone) {
            throw new IOException("An internal error occured while deserializing metadata.", jsone);
        }
    }
}

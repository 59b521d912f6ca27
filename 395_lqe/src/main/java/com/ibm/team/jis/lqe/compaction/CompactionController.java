/*
 * Coordinates index compaction on a node through objects held as servlet context attributes: the
 * indexer under "lqe.indexer", the dataset providers under "lqe.indexDatasetProviders" and an
 * optional configuration data provider. prepareForCompaction refuses to run during a backup and
 * shuts the indexer down, and closeDatasetProviders closes open stores. compactionDone reopens the
 * providers and then restarts the indexer. statusChanged writes the node's compaction state to the
 * Config store, and doSizeCheck and getMaxHeapMB supply space and heap limits. Most lifecycle
 * methods synchronize on this instance, so two of them never interleave on one controller.
 */
package com.ibm.team.jis.lqe.compaction;

import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationDataProvider;
import com.ibm.team.integration.lqe.lib.indexer.IIndexer;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.utils.IBackgroundService;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.BackupUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.apache.wink.json4j.JSONException;

public class CompactionController implements ICompactionController {
    private final ServletContext sc;
    public boolean compaction_state = false;
    static List<IBackgroundService> services = new ArrayList<IBackgroundService>(10);

    public CompactionController(ServletContext sc) {
        this.sc = sc;
    }

    @Override
    public synchronized void isBackupRunning(IKeyValueStore<ConfigStoreId> lqeConfigStore, String nodeId)
        throws IOException, InterruptedException {
        // wait for backup to finish
        while (BackupUtil.isBackupRunningOnNode(lqeConfigStore, nodeId)) {
            Thread.sleep(1000);
        }
    }

    @Override
    public synchronized void prepareForCompaction(final IKeyValueStore<ConfigStoreId> lqeConfigStore, String nodeId)
        throws CompactionException, IOException {
        // Fails fast instead of waiting, unlike isBackupRunning, so a caller can report the BACKUP
        // reason.
        if (BackupUtil.isBackupRunningOnNode(lqeConfigStore, nodeId)) {
            throw new CompactionException(CompactionException.Reason.BACKUP);
        }

        final IIndexer indexer = (IIndexer) this.sc.getAttribute("lqe.indexer");
        if (indexer == null) {
            throw new IllegalStateException("Indexer was not found in the servlet context");
        }

        // Graceful shutdown is only requested here; isPrepared reports when the indexer is no
        // longer terminating.
        if (!indexer.isShutdown()) {
            indexer.shutdownGracefully();
        }

    }

    @Override
    public void doSizeCheck(List<File> indexLocs) throws CompactionException {
        if (indexLocs == null) {
            throw new IllegalStateException("indexTdbs cannot be null");
        }

        // Each index directory is checked on its own against the free space of its parent's file
        // system. For example, a 5 GB index with 4 GB usable gives NO_SPACE. Sizes of several
        // indexes on one disk are not summed.
        for (File indexLoc : indexLocs) {
            long sizeNeeded = FileUtils.sizeOfDirectory(indexLoc);
            long sizeAvailable = indexLoc.getParentFile().getUsableSpace();

            if (sizeAvailable < sizeNeeded) {
                throw new CompactionException(CompactionException.Reason.NO_SPACE);
            }
        }
    }

    @Override
    public synchronized boolean isPrepared() {
        final IIndexer indexer = (IIndexer) this.sc.getAttribute("lqe.indexer");
        if (indexer == null) {
            throw new IllegalStateException("Indexer was not found in the servlet context");
        }

        // True when the indexer is not in the middle of terminating, which includes an indexer
        // that was never shut down.
        return !indexer.isTerminating();
    }

    @Override
    public synchronized void closeDatasetProviders() throws DatasetProviderException {
        final Map<String, IDatasetProvider> indexDatasetProviders =
            (Map<String, IDatasetProvider>) this.sc.getAttribute("lqe.indexDatasetProviders");
        if (indexDatasetProviders == null) {
            throw new IllegalStateException("Dataset provider was not found in the servlet context");
        }
        for (IDatasetProvider indexDatasetProvider : indexDatasetProviders.values()) {
            // Only open providers are closed, so calling this twice does not close a provider a
            // second time.
            if (indexDatasetProvider.isOpen()) {
                indexDatasetProvider.close();
            }
        }

        IConfigurationDataProvider cdp =
            (IConfigurationDataProvider) this.sc.getAttribute("lqe.configurationDataProvider");

        // The configuration data provider is optional; its absence is not an error, unlike the
        // indexer and dataset providers.
        if (cdp != null) {
            cdp.close();
        }
    }

    @Override
    public void statusChanged(boolean running, boolean waiting, long startTime, String nodeId) throws IOException {
        @SuppressWarnings("unchecked")
        final IKeyValueStore<ConfigStoreId> lqeStore =
            (IKeyValueStore<ConfigStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

        // The waiting flag is stored as the preparing field, and progress is null, which
        // CompactionState turns into an empty string.
        CompactionState state = new CompactionState(running, waiting, startTime, nodeId, null);

        try {
            // forceSet writes under a key derived from nodeId, so each node has one compaction
            // state entry that every call overwrites.
            lqeStore.forceSet(new CompactionStateKey(nodeId).toString(), state.toBytes());
        } catch (JSONException e) {
            throw new IOException("An internal error occured while deserializing metadata.", e);
        }
    }

    @Override
    public synchronized void compactionDone() throws DatasetProviderException {
        final IIndexer indexer = (IIndexer) this.sc.getAttribute("lqe.indexer");
        final Map<String, IDatasetProvider> indexDatasetProviders =
            (Map<String, IDatasetProvider>) this.sc.getAttribute("lqe.indexDatasetProviders");
        if (indexer == null) {
            throw new IllegalStateException("Indexer was not found in the servlet context");
        }
        if (indexDatasetProviders == null) {
            throw new IllegalStateException("Dataset Provider was not found in the servlet context");
        }

        IConfigurationDataProvider cdp =
            (IConfigurationDataProvider) this.sc.getAttribute("lqe.configurationDataProvider");
        // Providers are reopened before the indexer is started, so the indexer restarts only after
        // its datasets are open again.
        if (cdp != null) {
            cdp.open();
        }
        for (IDatasetProvider indexDatasetProvider : indexDatasetProviders.values()) {
            if (!indexDatasetProvider.isOpen()) {
                indexDatasetProvider.open();
            }
        }

        // Starting only a shut-down indexer lets this run after a compaction that never stopped
        // it.
        if (indexer.isShutdown()) {
            indexer.start();
        }

    }

    @Override
    public int getMaxHeapMB() {
        final IKVStoreReader<ConfigStoreId> lqeConfigReader =
            (IKVStoreReader<ConfigStoreId>) SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
        try {
            final IAppConfig appConfig = ConfigUtil.getAppConfig(lqeConfigReader);
            return (Integer) appConfig.get(IAppConfig.LQE_COMPACTION_MAX_HEAP_MB);
        } catch (JSONException e) {
            // Any JSONException reading the app config falls back to the setting's default instead
            // of failing the compaction.
            return (Integer) IAppConfig.LQE_COMPACTION_MAX_HEAP_MB.getDefaultValue();
        }
    }
}

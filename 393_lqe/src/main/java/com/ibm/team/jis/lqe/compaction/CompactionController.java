/*
 * Gives compaction controlled access to the indexer, dataset providers and configuration data
 * provider held as servlet context attributes, and to the shared config store.
 * prepareForCompaction refuses to start while a backup runs on the node and shuts the indexer
 * down, and closeDatasetProviders closes whatever is open. compactionDone undoes both by reopening
 * the providers and restarting the indexer. statusChanged publishes per-node progress into the
 * config store, and getMaxHeapMB reads the heap limit from the app config. The synchronized
 * methods share this controller's monitor, so they never interleave with each other.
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
import com.ibm.team.integration.lqe.lib.utils.service.IBackgroundService;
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

/**
 * responsible for providing all controlled access to the LQE instance
 */
public class CompactionController implements ICompactionController {

    private final ServletContext sc;

    public boolean compaction_state = false;

    static List<IBackgroundService> services = new ArrayList<IBackgroundService>(10);

    public CompactionController(ServletContext sc) {
        this.sc = sc;
    }

    @Override
    public synchronized void isBackupRunning(IKeyValueStore<ConfigStoreId> lqeConfigStore, String nodeId) throws IOException, InterruptedException {
        // Polls once a second until no backup is reported for the node. The monitor is held the
        // whole time, so other synchronized calls on this controller wait until the loop ends.
        while (BackupUtil.isBackupRunningOnNode(lqeConfigStore, nodeId)) {
            Thread.sleep(1000l);
        }
    }

    @Override
    public synchronized void prepareForCompaction(IKeyValueStore<ConfigStoreId> lqeConfigStore, String nodeId) throws CompactionException, IOException {
        // The backup is checked before the indexer is touched, so a refusal leaves indexing
        // running.
        if (BackupUtil.isBackupRunningOnNode(lqeConfigStore, nodeId))
            throw new CompactionException(CompactionException.Reason.BACKUP);

        IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer");
        if (indexer == null)
            throw new IllegalStateException("Indexer was not found in the servlet context");

        // Skipping an indexer that is already shut down lets this be called more than once.
        if (!indexer.isShutdown())
            indexer.shutdownGracefully();
    }

    @Override
    public void doSizeCheck(List<File> indexLocs) throws CompactionException {
        if (indexLocs == null)
            throw new IllegalStateException("indexTdbs cannot be null");
        // Each index directory needs at least its own current size free on its parent's file
        // system; for example, a 5 GB directory with 4 GB usable fails with NO_SPACE. The first
        // directory that fails stops the loop, and an empty list passes.
        for (File indexLoc : indexLocs) {
            long sizeNeeded = FileUtils.sizeOfDirectory(indexLoc);
            long sizeAvailable = indexLoc.getParentFile().getUsableSpace();
            if (sizeAvailable >= sizeNeeded)
                continue;
            else
                throw new CompactionException(CompactionException.Reason.NO_SPACE);
        }
    }

    @Override
    public synchronized boolean isPrepared() {
        IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer");
        if (indexer == null)
            throw new IllegalStateException("Indexer was not found in the servlet context");
        // Returns true unless the indexer reports it is terminating; a missing indexer throws
        // rather than returning false.
        return !indexer.isTerminating();
    }

    @Override
    public synchronized void closeDatasetProviders() throws DatasetProviderException {
        @SuppressWarnings("unchecked")
        Map<String, IDatasetProvider> indexDatasetProviders = ((Map<String, IDatasetProvider>) sc.getAttribute("lqe.indexDatasetProviders"));
        if (indexDatasetProviders == null)
            throw new IllegalStateException("Dataset provider was not found in the servlet context");

        for (IDatasetProvider indexDatasetProvider : indexDatasetProviders.values()) {
            // Only open providers are closed, so repeated calls never close a provider twice.
            if (indexDatasetProvider.isOpen())
                indexDatasetProvider.close();
        }
        final IConfigurationDataProvider cdp = (IConfigurationDataProvider) sc.getAttribute("lqe.configurationDataProvider");
        // The configuration data provider is optional: without that attribute only the dataset
        // providers are closed.
        if (cdp != null)
            cdp.close();

    }

    @Override
    public void statusChanged(boolean running, boolean waiting, long startTime, String nodeId) throws IOException {
        IKeyValueStore<ConfigStoreId> lqeStore = (IKeyValueStore<ConfigStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        CompactionState state = new CompactionState(running, waiting, startTime, nodeId, null);
        try {
            // forceSet writes under this node's CompactionStateKey, so each node's status has its
            // own entry. The last CompactionState argument is always null here.
            lqeStore.forceSet(new CompactionStateKey(nodeId).toString(), state.toBytes());
        } catch (JSONException e) {
            throw new IOException("An internal error occured while deserializing metadata.", e);
        }
    }

    @Override
    public synchronized void compactionDone() throws DatasetProviderException {
        IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer");
        @SuppressWarnings("unchecked")
        Map<String, IDatasetProvider> indexDatasetProviders = ((Map<String, IDatasetProvider>) sc.getAttribute("lqe.indexDatasetProviders"));
        // Both attributes are checked before anything is opened, so a missing one throws without
        // reopening any provider.
        if (indexer == null)
            throw new IllegalStateException("Indexer was not found in the servlet context");
        if (indexDatasetProviders == null)
            throw new IllegalStateException("Dataset Provider was not found in the servlet context");
        final IConfigurationDataProvider cdp = (IConfigurationDataProvider) sc.getAttribute("lqe.configurationDataProvider");
        // Reopening runs in the reverse of the shutdown done by prepareForCompaction and then
        // closeDatasetProviders: configuration provider first, then dataset providers, then the
        // indexer last.
        if (cdp != null)
            cdp.open();

        for (IDatasetProvider indexDatasetProvider : indexDatasetProviders.values()) {
            if (!indexDatasetProvider.isOpen())
                indexDatasetProvider.open();
        }

        if (indexer.isShutdown()) {
            indexer.start();
        }
    }

    @Override
    public int getMaxHeapMB() {
        final IKVStoreReader<ConfigStoreId> lqeConfigReader = (IKVStoreReader<ConfigStoreId>) SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
        try {
            IAppConfig appConfig = ConfigUtil.getAppConfig(lqeConfigReader);
            return appConfig.get(IAppConfig.LQE_COMPACTION_MAX_HEAP_MB);
        } catch (JSONException e) {
            return IAppConfig.LQE_COMPACTION_MAX_HEAP_MB.getDefaultValue();
        }
    }
}

/*
 * Coordinates the servlet-side steps around an index compaction, using the indexer, dataset
 * providers and configuration data provider stored as servlet context attributes. A caller waits
 * for or checks that no backup is running on the node, shuts the indexer down, polls isPrepared
 * until shutdown has finished, closes the providers, and after compaction calls compactionDone to
 * reopen everything and restart the indexer. Most of these steps are synchronized on the
 * controller, so they run one at a time. Progress is recorded in the config key-value store as a
 * per-node CompactionState, and the compaction heap limit is read from the app config.
 */
package com.ibm.team.jis.lqe.compaction;

import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationDataProvider;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationHelper;
import com.ibm.team.integration.lqe.lib.indexer.IIndexer;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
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

public class CompactionController implements ICompactionController {

    /**
     * Holds the lqe.indexer, lqe.indexDatasetProviders and lqe.configurationDataProvider
     * attributes that the methods below look up on every call.
     */
    private final ServletContext sc;
    public boolean compaction_state = false;
    static List<IBackgroundService> services = new ArrayList<IBackgroundService>(10);

    public CompactionController(ServletContext sc){
        this.sc = sc;
    }

    @Override
    public synchronized boolean waitForBackup(
            IKeyValueStore<ConfigStoreId> lqeConfigStore, String nodeId,
            int waitTime) throws IOException, InterruptedException {
        //wait for the backups to finish
        for (int i = 0; i < waitTime; ++i) {
            // Polls once a second for up to waitTime seconds and returns as soon as no backup is
            // running on the node.
            if (!BackupUtil.isBackupRunningOnNode(lqeConfigStore, nodeId, true)) {
                return true;
            }
            Thread.sleep(1000);
        }
        // One last check after the loop; with waitTime 0 this is the only check, and with waitTime
        // 3 there are up to three polls and about three seconds of sleep before it.
        if (BackupUtil.isBackupRunningOnNode(lqeConfigStore, nodeId, true)) {
            return false;
        }
        return true;
    }

    @Override
    public synchronized void prepareForCompaction(IKeyValueStore<ConfigStoreId> lqeConfigStore, String nodeId) throws CompactionException,
            IOException {
        // Refuses with reason BACKUP before touching the indexer, so a running backup never sees
        // the index shut down underneath it.
        if (BackupUtil.isBackupRunningOnNode(lqeConfigStore, nodeId, true)) {
            throw new CompactionException(CompactionException.Reason.BACKUP);
        }
        IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer");
        if( indexer==null){
            throw new IllegalStateException("Indexer was not found in the servlet context");
        }
        // Only starts a graceful shutdown and does not wait for it; isPrepared reports when it has
        // finished.
        if( !indexer.isShutdown()){
            indexer.shutdownGracefully();
        }
    }

    @Override
    public void doSizeCheck(List<File> indexLocs) throws CompactionException {
        if( indexLocs==null){
            throw new IllegalStateException("indexTdbs cannot be null");
        }
        if( indexLocs.isEmpty()){
            // no index TDBs, no compaction
            return;
        }
        // The required space is the total size of all index directories, since compaction needs
        // room for a full copy; for example, 3 GB plus 2 GB needs 5 GB free.
        long sizeNeeded = 0;
        for (File indexLoc : indexLocs){
            sizeNeeded += FileUtils.sizeOfDirectory(indexLoc);
        }
        // Free space is measured only on the first index's parent volume, so the check assumes
        // every index directory is on that volume.
        long sizeAvailable = indexLocs.get(0).getParentFile().getUsableSpace();
        if (sizeAvailable < sizeNeeded) {
            throw new CompactionException(CompactionException.Reason.NO_SPACE);
        }
    }


    @Override
    public synchronized boolean isPrepared() {
        IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer");
        if( indexer==null){
            throw new IllegalStateException("Indexer was not found in the servlet context");
        }
        // Ready only once shutdown has fully finished: shut down and no longer terminating.
        if( !indexer.isTerminating() && indexer.isShutdown()){
            return true;
        }
        return false;
    }


    @Override
    public synchronized void closeDatasetProviders() throws DatasetProviderException {
        @SuppressWarnings("unchecked")
        Map<String, IDatasetProvider> indexDatasetProviders = (Map<String, IDatasetProvider>) sc.getAttribute("lqe.indexDatasetProviders");
        if( indexDatasetProviders==null){
            throw new IllegalStateException("Dataset provider was not found in the servlet context");
        }
        // Closes only providers that are still open; the configuration data provider is optional
        // and closed after the dataset providers.
        for (IDatasetProvider indexDatasetProvider : indexDatasetProviders.values()) {
            if( indexDatasetProvider.isOpen()){
                indexDatasetProvider.close();
            }
        }
        IConfigurationDataProvider cdp = (IConfigurationDataProvider) sc.getAttribute("lqe.configurationDataProvider");
        if( cdp != null){
            cdp.close();
        }
    }


    @Override
    public void statusChanged(boolean running, boolean waiting, long startTime, String nodeId) throws IOException {
        IKeyValueStore<ConfigStoreId> lqeStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        // Records running, waiting, start time and node under a per-node key; forceSet writes the
        // value whatever is already stored.
        CompactionState state = new CompactionState(running, waiting, startTime, nodeId, null);
        try {
            lqeStore.forceSet(new CompactionStateKey(nodeId).toString(), state.toBytes());
        } catch (JSONException e) {
            // A serialization failure reaches the caller as an IOException with the JSON error as
            // cause.
            throw new IOException("An internal error occured while deserializing metadata.",e);
        }
    }

    @Override
    public synchronized void compactionDone() throws DatasetProviderException {
        IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer");
        @SuppressWarnings("unchecked")
        Map<String,IDatasetProvider> indexDatasetProviders = (Map<String, IDatasetProvider>) sc.getAttribute("lqe.indexDatasetProviders");
        if( indexer==null){
            throw new IllegalStateException("Indexer was not found in the servlet context");
        }
        if( indexDatasetProviders ==null){
            throw new IllegalStateException("Dataset Provider was not found in the servlet context");
        }
        // reopen the data provider
        IConfigurationDataProvider cdp = (IConfigurationDataProvider) sc.getAttribute("lqe.configurationDataProvider");
        // reopened configDataProvider
        if (cdp != null) {
            // The configuration data provider is reopened first, before the dataset providers.
            cdp.open();
        }
        // reopen the dataset provider(s)
        for (IDatasetProvider indexDatasetProvider : indexDatasetProviders.values() ){
               if( !indexDatasetProvider.isOpen()){
                   indexDatasetProvider.open();
               }
        }
        // reopen the configuration helper and repopulate its caches
        if (cdp != null) {
            IConfigurationHelper helper = cdp.getConfigHelper();
            if (helper != null) {
                // The helper is opened and its caches rebuilt only after every dataset provider is
                // open again.
                helper.open();
                helper.repopulateCaches();
            }
        }
        // The indexer restarts last, once all providers are usable, and only if it is still shut
        // down.
        if( indexer.isShutdown()){
            indexer.start();
        }
    }

    @Override
    public int getMaxHeapMB() {
        //  get the max heap size required for compaction
        IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
        try {
            IAppConfig appConfig = ConfigUtil.getAppConfig(lqeConfigReader);
            return appConfig.get(IAppConfig.LQE_COMPACTION_MAX_HEAP_MB).intValue();
        } catch (JSONException e) {
            // If the app config cannot be parsed, the setting's default value is used, so the heap
            // size is always returned.
            return IAppConfig.LQE_COMPACTION_MAX_HEAP_MB.getDefaultValue().intValue();
        }
    }
}

/*
 * Pushes changes of the stored indexer configuration into the live indexer kept in the servlet
 * context under "lqe.indexer". The listener holds the last parsed config. On each add or update of
 * the indexer config key, it parses the new value and compares eight settings one by one with the
 * held copy. It calls the matching indexer setter only for settings that are present and differ.
 * Changes are applied only while the indexer exists and is neither shut down nor terminating, but
 * the held copy is replaced after every successful parse. Removal of the key is ignored.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.indexer.IIndexer;
import com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.jis.lqe.config.pojo.IndexerConfig;
import com.ibm.team.jis.lqe.nls.Messages;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

/**
 * A KV store change listener which updates an existing indexer whenever the indexer config is modified.
 * 
 */
public class IndexerConfigListener implements IKVStoreChangeListener {

    private static Log logger = LogFactory.getLog(IndexerConfigListener.class);
    /**
     * Baseline for the diff. It starts as the constructor's config and is replaced after each
     * parsed update, so it is never null.
     */
    private IIndexerConfig previousConfig;
    private final ServletContext sc;

    /**
     * Makes an IndexerConfigListener
     * 
     * @param initialConfig
     *            The initially loaded indexer config
     * @param sc
     *            The servlet context holding the indexer
     */
    public IndexerConfigListener(IIndexerConfig initialConfig, ServletContext sc) {

        // Both arguments are required: previousConfig is dereferenced on every update of the
        // config key, and sc on every change event.
        if (initialConfig == null) {
            throw new IllegalArgumentException("initialConfig must not be null"); //$NON-NLS-1$
        }

        if (sc == null) {
            throw new IllegalArgumentException("sc must not be null"); //$NON-NLS-1$
        }

        this.sc = sc;
        this.previousConfig = initialConfig;
    }

    @Override
    public void added(KeyValuePair added) {
        // An added key is handled the same as an update, so the first write of the config key also
        // goes through the diff.
        updated(added);
    }

    @Override
    public void updated(KeyValuePair updated) {
        // Looked up on each event rather than cached, so it reflects whatever the context holds at
        // that moment; it may be null, which the running check below allows for.
        IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer"); //$NON-NLS-1$
        // Events for other keys in the same store are ignored and leave previousConfig untouched.
        if (IndexerConfig.KEY.equals(updated.key)) {
            try {
                // A value that fails to parse throws JSONException before previousConfig changes,
                // so the next valid update is still diffed against the last good config.
                IIndexerConfig updatedConfig = new IndexerConfig(updated.value);
                // compare previous and updated settings
                Integer pBatchSize = previousConfig.getBatchSize();
                Integer uBatchSize = updatedConfig.getBatchSize();
                Integer pBatchDescriptorQueueSize = previousConfig.getBatchDescriptorQueueSize();
                Integer uBatchDescriptorQueueSize = updatedConfig.getBatchDescriptorQueueSize();
                Integer pDeletionTaskQueryLimit = previousConfig.getDeletionTaskQueryLimit();
                Integer uDeletionTaskQueryLimit = updatedConfig.getDeletionTaskQueryLimit();
                Integer pFetcherTaskQueueSize = previousConfig.getFetcherTaskQueueSize();
                Integer uFetcherTaskQueueSize = updatedConfig.getFetcherTaskQueueSize();
                Integer pNamedGraphUpdateQueueSize = previousConfig.getNamedGraphUpdateQueueSize();
                Integer uNamedGraphUpdateQueueSize = updatedConfig.getNamedGraphUpdateQueueSize();
                Boolean pUseDynamicThreadCount = previousConfig.useDynamicThreadCount();
                Boolean uUseDynamicThreadCount = updatedConfig.useDynamicThreadCount();
                Boolean pUseStrictSyntaxFetcher = previousConfig.useFetcherStrictSyntax();
                Boolean uUseStrictSyntaxFetcher = updatedConfig.useFetcherStrictSyntax();
                Integer pBatchesBetweenStatusWrites = previousConfig.getBatchesBetweenStatusWrites();
                Integer uBatchesBetweenStatusWrites = updatedConfig.getBatchesBetweenStatusWrites();
                // only apply changes while the indexer is running
                if (indexer != null && !indexer.isShutdown() && !indexer.isTerminating()) {
                    // A null updated value means the indexer keeps its current setting. A previous
                    // null with a new value counts as a change. Example: previous batch size 100
                    // and updated 200 calls setBatchSize(200); updated 100 or null calls nothing.
                    if (uBatchSize != null && !uBatchSize.equals(pBatchSize)) {
                        indexer.setBatchSize(uBatchSize);
                    }
                    if (uBatchDescriptorQueueSize != null && !uBatchDescriptorQueueSize.equals(pBatchDescriptorQueueSize)) {
                        indexer.setBatchDescriptorQueueSize(uBatchDescriptorQueueSize);
                    }
                    if (uDeletionTaskQueryLimit != null && !uDeletionTaskQueryLimit.equals(pDeletionTaskQueryLimit)) {
                        indexer.setDeletionTaskQueryLimit(uDeletionTaskQueryLimit);
                    }
                    if (uFetcherTaskQueueSize != null && !uFetcherTaskQueueSize.equals(pFetcherTaskQueueSize)) {
                        indexer.setFetcherTaskQueueSize(uFetcherTaskQueueSize);
                    }
                    if (uNamedGraphUpdateQueueSize != null && !uNamedGraphUpdateQueueSize.equals(pNamedGraphUpdateQueueSize)) {
                        indexer.setNamedGraphUpdateQueueSize(uNamedGraphUpdateQueueSize);
                    }
                    // Boolean settings follow the same rule; equals compares by value, so two
                    // distinct Boolean objects both holding true count as unchanged.
                    if (uUseDynamicThreadCount != null && !uUseDynamicThreadCount.equals(pUseDynamicThreadCount)) {
                        indexer.setUseDynamicThreadCount(uUseDynamicThreadCount);
                    }
                    if (uUseStrictSyntaxFetcher != null && !uUseStrictSyntaxFetcher.equals(pUseStrictSyntaxFetcher)) {
                        indexer.setUseFetcherStrictSyntax(uUseStrictSyntaxFetcher);
                    }
                    if (uBatchesBetweenStatusWrites != null && !uBatchesBetweenStatusWrites.equals(pBatchesBetweenStatusWrites)) {
                        indexer.setBatchesBetweenStatusWrites(uBatchesBetweenStatusWrites);
                    }
                }
                // Also replaced when a null setting was skipped. Example: previous batch size 100,
                // then an update with null, then one with 100 again: the last compares 100 against
                // null and calls setBatchSize(100).
                previousConfig = updatedConfig;
            } catch (JSONException e) {
                // Parse failures are only logged; the event is dropped and the indexer keeps its
                // settings.
                logger.error(Messages.getServerString("IndexerConfigListener.json0"), e); //$NON-NLS-1$
            }
        }
    }

    /**
     * Deleting the config key leaves both the running indexer and previousConfig as they are.
     */
    @Override
    public void removed(String keyRemoved) {
        // do nothing
    }

}

/*
 * Reacts to changes in a key-value store by applying new indexer tuning values to the running
 * indexer. Only changes to the indexer configuration key are handled; each one is parsed, compared
 * setting by setting with the last configuration seen, and only changed, non-null values are
 * pushed to the indexer found in the servlet context. The last seen configuration is the
 * listener's only state, and it is replaced after every successful parse.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.indexer.IIndexer;
import com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreChangeListener;
import com.ibm.team.jis.lqe.config.pojo.IndexerConfig;
import com.ibm.team.jis.lqe.nls.Messages;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

public class IndexerConfigListener implements IKVStoreChangeListener {

    private static Log logger = LogFactory.getLog(IndexerConfigListener.class);
    
    /**
     * Holds the configuration the next update is compared against; it starts as the constructor's
     * initial config and is never null.
     */
    private IIndexerConfig previousConfig;
    private final ServletContext sc;
    
    /**
     * Both arguments are required; null throws IllegalArgumentException, so previousConfig can be
     * dereferenced without checks.
     */
    public IndexerConfigListener(IIndexerConfig initialConfig, ServletContext sc) {
        if (initialConfig == null)
            throw new IllegalArgumentException("initialConfig must not be null");
        if (sc == null)
            throw new IllegalArgumentException("sc must not be null");
        
        this.sc = sc;
        this.previousConfig = initialConfig;
    }
    
    @Override
    public void added(KeyValuePair added) {
        // An added key is handled exactly like an update, so the first write of the config key is
        // applied too.
        updated(added);
    }

    @Override
    public void removed(String keyRemoved) {
    }

    @Override
    public void updated(KeyValuePair updated) {
        // The indexer is looked up on every call because it may be absent, or replaced, in the
        // context.
        IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer");
        
        // Changes to any other key are ignored.
        if (IndexerConfig.KEY.equals(updated.key)) {
            try {
                IIndexerConfig updatedConfig = new IndexerConfig(updated.value);
                
                // Each setting is read from both configs. For example, a previous batch size of
                // 100 and an updated 200 calls setBatchSize(200). An updated null, meaning the
                // setting is absent, keeps the current value. A previous null and an updated 50
                // applies 50, because equals(null) is false.
                Integer pBatchSize = previousConfig.get(IIndexerConfig.LQE_BATCH_SIZE);
                Integer uBatchSize = updatedConfig.get(IIndexerConfig.LQE_BATCH_SIZE);
                
                Integer pBatchDescriptorQueueSize = previousConfig.get(IIndexerConfig.LQE_BATCH_DESCRIPTOR_QUEUE_SIZE);
                Integer uBatchDescriptorQueueSize = updatedConfig.get(IIndexerConfig.LQE_BATCH_DESCRIPTOR_QUEUE_SIZE);
                
                Integer pDeletionTaskQueryLimit = previousConfig.get(IIndexerConfig.LQE_DELETION_TASK_QUERY_LIMIT);
                Integer uDeletionTaskQueryLimit = updatedConfig.get(IIndexerConfig.LQE_DELETION_TASK_QUERY_LIMIT);
                
                Integer pFetcherTaskQueueSize = previousConfig.get(IIndexerConfig.LQE_FETCHER_TASK_QUEUE_SIZE);
                Integer uFetcherTaskQueueSize = updatedConfig.get(IIndexerConfig.LQE_FETCHER_TASK_QUEUE_SIZE);
                
                Integer pNamedGraphUpdateQueueSize = previousConfig.get(IIndexerConfig.LQE_NAMED_GRAPH_UPDATE_QUEUE_SIZE);
                Integer uNamedGraphUpdateQueueSize = updatedConfig.get(IIndexerConfig.LQE_NAMED_GRAPH_UPDATE_QUEUE_SIZE);
                
                Boolean pUseDynamicThreadCount = previousConfig.get(IIndexerConfig.LQE_USE_DYNAMIC_THREAD_COUNT);
                Boolean uUseDynamicThreadCount = updatedConfig.get(IIndexerConfig.LQE_USE_DYNAMIC_THREAD_COUNT);
                
                Boolean pUseStrictSyntaxFetcher = previousConfig.get(IIndexerConfig.LQE_FETCHER_STRICT_SYNTAX);
                Boolean uUseStrictSyntaxFetcher = updatedConfig.get(IIndexerConfig.LQE_FETCHER_STRICT_SYNTAX);
                
                Integer pBatchesBetweenStatusWrites = previousConfig.get(IIndexerConfig.LQE_BATCHES_BETWEEN_STATUS_WRITES);
                Integer uBatchesBetweenStatusWrites = updatedConfig.get(IIndexerConfig.LQE_BATCHES_BETWEEN_STATUS_WRITES);

                // Settings are pushed only to an indexer that exists and is neither shut down nor
                // terminating; otherwise nothing is applied for this change.
                if (indexer != null && !indexer.isShutdown() && !indexer.isTerminating()) {
                    if (uBatchSize != null && !uBatchSize.equals(pBatchSize))
                        indexer.setBatchSize(uBatchSize);
                    
                    if (uBatchDescriptorQueueSize != null && !uBatchDescriptorQueueSize.equals(pBatchDescriptorQueueSize))
                        indexer.setBatchDescriptorQueueSize(uBatchDescriptorQueueSize);
                    
                    if (uDeletionTaskQueryLimit != null && !uDeletionTaskQueryLimit.equals(pDeletionTaskQueryLimit))
                        indexer.setDeletionTaskQueryLimit(uDeletionTaskQueryLimit);
                    
                    if (uFetcherTaskQueueSize != null && !uFetcherTaskQueueSize.equals(pFetcherTaskQueueSize))
                        indexer.setFetcherTaskQueueSize(uFetcherTaskQueueSize);
                    
                    if (uNamedGraphUpdateQueueSize != null && !uNamedGraphUpdateQueueSize.equals(pNamedGraphUpdateQueueSize))
                        indexer.setNamedGraphUpdateQueueSize(uNamedGraphUpdateQueueSize);
                    
                    if (uUseDynamicThreadCount != null && !uUseDynamicThreadCount.equals(pUseDynamicThreadCount))
                        indexer.setUseDynamicThreadCount(uUseDynamicThreadCount);
                    
                    if (uUseStrictSyntaxFetcher != null && !uUseStrictSyntaxFetcher.equals(pUseStrictSyntaxFetcher))
                        indexer.setUseFetcherStrictSyntax(uUseStrictSyntaxFetcher);
                    
                    if (uBatchesBetweenStatusWrites != null
                            && !uBatchesBetweenStatusWrites.equals(pBatchesBetweenStatusWrites))
                        indexer.setBatchesBetweenStatusWrites(uBatchesBetweenStatusWrites);
                }
                
                // previousConfig is replaced even when the indexer was skipped above, so a value
                // received while the indexer was unavailable is not pushed on a later change
                // unless it differs again.
                previousConfig = updatedConfig;
            } catch (JSONException e) {
                // On a parse failure, previousConfig stays as it was, so the next valid update is
                // compared against the last good config.
                logger.error(Messages.getServerString("IndexerConfigListener.json0"), e);
            }
        }
    }

}

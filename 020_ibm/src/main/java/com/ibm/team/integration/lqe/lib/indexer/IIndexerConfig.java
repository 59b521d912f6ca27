/*
 * Declares typed configuration property ids, each with a key and a default value, for the
 * indexer's batching, queues, fetching, TRS response caching and selection updates. The indexer
 * defaults are a batch size of 2500, 25 queued batch descriptors, 100 queued fetcher tasks, 500
 * queued named-graph updates and a deletion query limit of 1000.
 */
package com.ibm.team.integration.lqe.lib.indexer;

import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;
import com.ibm.team.integration.lqe.lib.utils.props.IPropertiesConfig;

public interface IIndexerConfig extends IPropertiesConfig {

    ConfigPropertyId<Integer> LQE_BATCH_DESCRIPTOR_QUEUE_SIZE = new ConfigPropertyId<Integer>("lqe.batchDescriptorQueueSize", 25);
    ConfigPropertyId<Integer> LQE_BATCH_SIZE = new ConfigPropertyId<Integer>("lqe.batchSize", 2500);
    /**
     * Defaults to 0, unlike the other size properties here.
     */
    ConfigPropertyId<Integer> LQE_BATCHES_BETWEEN_STATUS_WRITES = new ConfigPropertyId<Integer>("lqe.batchesBetweenStatusWrites", 0);    
    ConfigPropertyId<Integer> LQE_FETCHER_TASK_QUEUE_SIZE = new ConfigPropertyId<Integer>("lqe.fetcherTaskQueueSize", 100);
    ConfigPropertyId<Boolean> LQE_FETCHER_STRICT_SYNTAX = new ConfigPropertyId<Boolean>("lqe.fetcherStrictSyntax", false);
    ConfigPropertyId<Boolean> LQE_USE_DYNAMIC_THREAD_COUNT = new ConfigPropertyId<Boolean>("lqe.useDynamicThreadCount", false);
    ConfigPropertyId<Integer> LQE_NAMED_GRAPH_UPDATE_QUEUE_SIZE = new ConfigPropertyId<Integer>("lqe.namedGraphUpdateQueueSize", 500);
    ConfigPropertyId<Integer> LQE_DELETION_TASK_QUERY_LIMIT = new ConfigPropertyId<Integer>("lqe.deletionTaskQueryLimit", 1000);

    /**
     * The TRS HTTP response cache is on by default, with an entry limit defaulting to 100.
     */
    ConfigPropertyId<Boolean> LQE_TRS_HTTP_RESPONSE_CACHE_ENABLED = new ConfigPropertyId<Boolean>("lqe.trsHttpResponseCacheEnabled", true);
    ConfigPropertyId<Integer> LQE_TRS_HTTP_RESPONSE_CACHE_MAX_ENTRIES = new ConfigPropertyId<Integer>("lqe.trsHttpResponseCacheMaxEntries", 100);

    /**
     * The batch size to use when updating selections
     */
    ConfigPropertyId<Integer> LQE_SELECTIONS_RDB_BATCH_SIZE = new ConfigPropertyId<Integer>("lqe.indexer.selectionsBatchSize", 425);
    
    /**
     * Option to turn off selections batching support
     */
    ConfigPropertyId<Boolean> LQE_SELECTIONS_RDB_BATCH_ENABLED = new ConfigPropertyId<Boolean>("lqe.indexer.selectionsBatchEnabled", true);
    
}

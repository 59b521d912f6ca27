package com.ibm.team.integration.lqe.lib.indexer;

/**
 * Indexer specific configuration parameters.
 *
 */
public interface IIndexerConfig 
{
  /** 
   * The default indexer batch size. 
   */
  static final int DEFAULT_BATCH_SIZE = 50;

  /**
   * The default batch descriptor queue size.
   */
  static final int DEFAULT_BATCH_DESCRIPTOR_QUEUE_SIZE = 25;
  
  /**
   * The default deletion task query limit.
   */
  final static int DEFAULT_DELETION_TASK_QUERY_LIMIT = 1000;
  
  /**
   * The default indexer task queue size.
   */
  static final int DEFAULT_FETCHER_TASK_QUEUE_SIZE = 100;

  /**
   * The default named graph update queue size.
   */
  static final int DEFAULT_NAMED_GRAPH_UPDATE_QUEUE_SIZE = 500;

  /**
   * The default setting to use a strict syntax when requesting resources from the RDF source
   */
  static final boolean DEFAULT_USE_FETCHER_STRICT_SYNTAX = false;
  
  /**
   * The default setting to use dynamic thread count
   */
  static final boolean DEFAULT_USE_DYNAMIC_THREAD_COUNT = false;
  
  /**
   * The default setting for batch param status writes disabled
   */
  static final int DEFAULT_BATCHES_BETWEEN_STATUS_WRITES = 0;
  
  /**
   * The default setting for enabling the TRS HTTP response cache.
   */
  static final boolean DEFAULT_TRS_HTTP_RESPONSE_CACHE_ENABLED = true;
  
  /**
   * The default maximum number of HTTP response cache entries.
   */
  int DEFAULT_TRS_HTTP_RESPONSE_CACHE_MAX_ENTRIES = 100;
  
  /**
   * @return the indexer batch size
   */
  Integer getBatchSize();

  /**
   * @return the size of the batch descriptor processing queue.
   */
  Integer getBatchDescriptorQueueSize();
  
  /**
   * @return the limit in number of query results per url to get deletion processing tasks.
   */
  Integer getDeletionTaskQueryLimit();
  
  /**
   * @return the size of the fetcher queue used by the indexer
   */
  Integer getFetcherTaskQueueSize();

  /**
   * @return whether a strict syntax should be used when requesting resources from an RDF source
   */
  Boolean useFetcherStrictSyntax();

  /**
   * @return the size of the named graph update queues.
   */
  Integer getNamedGraphUpdateQueueSize();
  
  /**
   * @return whether to use a dynamic number of threads
   */
  Boolean useDynamicThreadCount();
  
  /**
   * @return the number of batches between status writes during indexing (zero disables them)
   */
  Integer getBatchesBetweenStatusWrites();
  
  /**
   * Set the new maximum batch size for changelog processing
   * @param batchSize
   */
  public void setBatchSize(Integer batchSize);

  /**
   * Set the batch descriptor queue size.
   * @param batchDescriptorQueueSize
   */
  public void setBatchDescriptorQueueSize(Integer batchDescriptorQueueSize);
  
  /**
   * Set the limit in number of query results per url to get deletion processing tasks.
   * @param deletionTaskQueryLimit
   */
  public void setDeletionTaskQueryLimit(Integer deletionTaskQueryLimit);
  
  /**
   * Set the new maximum fetcher task queue size for changelog processing
   * @param fetcherTaskQueueSize
   */
  public void setFetcherTaskQueueSize(Integer fetcherTaskQueueSize);

  /**
   * Set whether to use a strict syntax when requesting resources from an RDF source
   * @param useFetcherStrictSyntax
   */
  public void setUseFetcherStrictSyntax(Boolean useFetcherStrictSyntax);
  
  /**
   * Set the size of the named graph update queues.
   * @param namedGraphUpdateQueueSize
   */
  public void setNamedGraphUpdateQueueSize(Integer namedGraphUpdateQueueSize);
  
  /**
   * Set whether to use a dynamic number of threads
   * @param useDynamicThreadCount
   */
  public void setUseDynamicThreadCount(Boolean useDynamicThreadCount);
  
  /**
   * Set the number of batches between status writes during indexing
   * @param batchesBetweenStatusWrites
   */
  public void setBatchesBetweenStatusWrites(Integer batchesBetweenStatusWrites);
  
  /**
   * @return whether the TRS HTTP response cache is enabled.
   */
  Boolean getTrsResponseCacheEnabled();
  
  /**
   * Sets whether the TRS HTTP response cache is enabled.
   */
  void setTrsResponseCacheEnabled(Boolean trsHttpResponseCacheEnabled);

  /**
   * @return the maximum number of TRS HTTP response cache entries.
   */
  Integer getTrsResponseCacheMaxEntries();

  /**
   * Sets the maximum number of TRS HTTP response cache entries.
   */
  void setTrsResponseCacheMaxEntries(Integer trsHttpResponseCacheMaxEntries);
  
}

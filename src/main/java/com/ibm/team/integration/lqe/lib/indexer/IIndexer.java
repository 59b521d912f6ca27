package com.ibm.team.integration.lqe.lib.indexer;

/**
 * Top level control API for managing the Tracked Resource Set (TRS) indexer. The Indexer coordinates all indexing
 * activity for all tracked resource sets by providing the logic needed to spawn and manage one indexer agent per
 * tracking resource set registered with the engine.
 * 
 */
public interface IIndexer 
{
  /**
   * Requests an immediate indexer shutdown. Although still resource intensive, an operation is allowed to run to completion
   * the Indexer cleans up all resources and terminates execution.
   */
  void shutdownNow();

  /**
   * Requests a full shutdown of the indexer. One indexer is responsible for the processing of multiple indexing agents
   * and agents must be given the chance to either finish processing, pause processing or shut down immediately.  This 
   * termination is carried out at some later time.
   */
  void shutdown();
  
  /**
   * Indicates that the Indexer has shutdown or will shortly shutdown and all indexing agents should shutdown.  All
   * indexing agents should shutdown when this becomes true.
   * 
   * @return true if shutdown is in progress or has been completed; false otherwise
   */
  boolean isShutdown();
  
  /**
   * Indicates that the Indexer is being terminated (shutdown).  All indexing agents should either pause (if there is 
   * activity in progress) or shutdown if there is no activity in progress.
   * 
   * @return true if the Indexer is in the process of shutting down; false if the Indexer is running 
   * normallly.
   */
  boolean isTerminating();
  
  /**
   * Pauses an indexing agent associated with the given trsSourceUrl.  The indexing agent will interrupt all 
   * operations currently in progress and suspend processing. All indexer agent state will be recorded to 
   * persistent storage for use in recovery. Any call to resume following a pause, but not associated with a call to 
   * shutdown will initiate a full recovery at the point in indexing the agent previously reached.
   * 
   * @param trsSourceUrl - The url of the Tracked Resource Set
   * @throws IllegalStateException - if the Indexer has been shutdown or is in the process of shutting down.
   */
  void pause(String trsSourceUrl) throws IllegalStateException;
  
  /**
   * Given a url for a Tracked Resource Set / trsSourceUrl, answer whether its indexing agent is paused.
   * @param trsSourceUrl The URL of Tracked Resource Set to look for
   * @return True if the Indexer contains an indexing agent for the given TRS url and its indexing agent is paused, else false
   * @throws IllegalStateException if indexer has been shutdown
   */
  public boolean isPaused(String trsSourceUrl);

  /**
   * Resumes indexing for the associated trsDescriptionUrl.  Resume indexing after this action is intialized starting
   * at the previous failure or pause point. Any call to resume following a pause, but not associated with a call to
   * shutdown will initiate a full recovery at the point in indexing the agent previously reached. 
   * 
   * @param trsDescriptionUrl - The Url of the TRS Description object associated with the TRS to resume indexing on
   * @throws IllegalStateException if indexer has been shutdown or is in the process of shutting down.
   */
  void resume(String trsDescriptionUrl) throws IllegalStateException;
  
  /**
   * Issued to the indexer on creation or when resuming from shutdown. The indexer creates and issues and maintains an indexer agent for each
   * Tracked Resource.
   */
  void start();

  
  /**
   * Set the maximum number of triples to add to JENA in one batch operation. This is not the number of query requests but
   * the number of triples that are accumulated and placed in the model for any one indexer batch set.
   * 
   * @param size
   */
  void setBatchSize(int size);

  /**
   * Set the maximum size of the Indexer batch descriptor queue.
   * 
   * @param batchDescriptorQueueSize
   */
  void setBatchDescriptorQueueSize(int batchDescriptorQueueSize);
  
  /**
   * Set the limit in number of query results per url to get deletion processing tasks.  This ensures
   * that no overly large queries to the LDE occur.
   * @param limit
   */
  void setDeletionTaskQueryLimit(int limit);
  
  /**
   * Set the size of the Indexer task queue.
   * 
   * @param taskQueueSize
   */
  void setFetcherTaskQueueSize(int taskQueueSize);

  /**
   * Set the size of the Dataset Manager Named Graph update queues.
   * @param namedGraphUpdateQueueSize
   */
  void setNamedGraphUpdateQueueSize(int namedGraphUpdateQueueSize);
  
  /**
   * Set whether to use dynamic thread count
   * @param useDynamicThreadCount
   */
  void setUseDynamicThreadCount(boolean useDynamicThreadCount);
  
  /**
   * Set whether to use a strict syntax when requesting resources from the RDF source
   * @param useFetcherStrictSyntax
   */
  void setUseFetcherStrictSyntax(boolean useFetcherStrictSyntax);
  
  /**
   * Set to zero to never write back status updates during indexing, or to a non-zero value to 
   * periodically write back status updates based on the number of batches completed.
   * @param batchesBetweenStatusWrites
   */
  void setBatchesBetweenStatusWrites(int batchesBetweenStatusWrites);
  
  /**
   * Check if the indexer has any paused activity, that is any paused indexing agent
   * that has not been shut down.
   * @return true if the indexer has paused activity, false otherwise
   */
  public boolean hasPausedActivity();
  
}

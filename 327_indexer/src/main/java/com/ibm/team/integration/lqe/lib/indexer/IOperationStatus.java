package com.ibm.team.integration.lqe.lib.indexer;

/**
 * An immutable snapshot of a requested indexing agent operation.
 * This class will have no corresponding bean.
 * 
 * It is a single write object that is used to communicate indexer state.
 * 
 */
public interface IOperationStatus extends IOperation 
{

  /**
   * This enum represents the various operation statuses the indexer tracks.
   *
   */
  enum OpStatus 
  {
    /** indexer has received request to perform the indicated operation  */
    SCHEDULED,      
    /**  the task has started, whether the indexer has picked it up or not */
    IN_PROGRESS,   
    /**  the task has finished execution, all retry operations have been exhausted*/
    COMPLETED,      
    /**  the task has finished execution, all retry operations have been exhausted, but some problem (typically a temporary failure to access TRS data) occurred during the process, so the task may not be considered complete */
    COMPLETED_WITH_ERRORS, 
    /** the user has requested that the task be aborted */
    ABORTED,        
    /** the user has requested that the task be aborted, and it will not perform any further retries.  Requires user action to resolve the problem and restart indexing */
    ABORTED_UNRECOVERABLE 
  }
  
  /**
   * Phase of the operation. OperationStatus rejects a null task, so every status carries DELETE or
   * INDEX. Indexer removes a data source only for REMOVE with COMPLETED; COMPLETED_WITH_ERRORS or
   * ABORTED keep the agent.
   */
  enum OpTask {
    DELETE,
    INDEX
  }

  
  /**
   * Get the current state of the corresponding operation.
   * @return OpStatus
   */
  OpStatus getStatus();
  
  /**
   * Get the type of task (DELETE or INDEX) associated with this operation.
   * @return OpTask
   */
  OpTask getTaskInProgress();
  
}

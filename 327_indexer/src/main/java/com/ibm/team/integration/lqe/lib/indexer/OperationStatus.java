package com.ibm.team.integration.lqe.lib.indexer;

/**
 * An immutable snapshot of the last operation issued to the indexer agent. This class will have no corresponding bean.
 * 
 */
public class OperationStatus implements IOperationStatus
{

  private final String uniqueId;
  private final OpType type;
  /**
   * Not null-checked; holds whatever requestedOp returned.
   */
  private final Long scheduledTime;
  private final OpStatus status;
  private final OpTask taskInProgress;
  
  /**
   * Create a new operation status class that records the status of a requested operation. The scheduled time is pulled
   * from the operation argument.
   * 
   * @param requestedOp - The original operation with a defined scheduled time
   * @param status - A status for the operation. See OpStatus
   * @param taskInProgress - The task associated with the operation
   */
  public OperationStatus(IOperation requestedOp, OpStatus status, OpTask taskInProgress)
  {
    // All three arguments are required. Id, type and scheduled time are read from requestedOp
    // once, here, so changes to requestedOp afterwards are not reflected.
    if (requestedOp == null)
    {
      throw new IllegalArgumentException("Argument requestedOp must not be null"); //$NON-NLS-1$
    }
    if (status == null)
    {
      throw new IllegalArgumentException("Argument status must not be null"); //$NON-NLS-1$
    }
    if(taskInProgress == null) {
    	throw new IllegalArgumentException("Argument taskInProgress must not be null"); //$NON-NLS-1$
    }
    
    this.uniqueId = requestedOp.getUniqueId();
    this.type = requestedOp.getType();
    this.scheduledTime = requestedOp.getScheduledTime();
    this.status = status;
    this.taskInProgress = taskInProgress;
  }

  @Override
  public String getUniqueId()
  {
    return uniqueId;
  }

  @Override
  public OpType getType()
  {
    return type;
  }

  @Override
  public Long getScheduledTime()
  {
    return scheduledTime;
  }

  @Override
  public OpStatus getStatus()
  {
    return status;
  }
  
  public OpTask getTaskInProgress() {
	  return taskInProgress;
  }
}

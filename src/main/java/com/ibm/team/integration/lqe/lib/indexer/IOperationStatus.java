package com.ibm.team.integration.lqe.lib.indexer;

public interface IOperationStatus extends IOperation {

    /**
     * @return operation status
     */
    public OpStatus getStatus();

    /**
     * @return task in progress
     */
    public OpTask getTaskInProgress();
    
    /**
     * @return timestamp of last update
     */
    public long getTimestamp();
    
    /**
     * Code that switches on this enum must cover all three ABORTED variants and
     * COMPLETED_WITH_ERRORS.
     */
    public enum OpStatus {
        SCHEDULED,
        IN_PROGRESS,
        COMPLETED,
        COMPLETED_WITH_ERRORS,
        ABORTED,
        ABORTED_UNRECOVERABLE,
        ABORTED_RETRY
    }

    /**
     * getTaskInProgress reports which of these two phases is running.
     */
    public enum OpTask {
        DELETE,
        INDEX
    }
    
}

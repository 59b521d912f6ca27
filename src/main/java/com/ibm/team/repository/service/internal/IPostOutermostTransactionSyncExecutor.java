package com.ibm.team.repository.service.internal;

/**
 * Notified after the outermost transaction has ended, whether or not it was committed.
 */
public interface IPostOutermostTransactionSyncExecutor {

    /**
     * @param committed True if the outermost transaction was committed.
     */
    public void transactionSucceeded(boolean committed);

    /**
     * Takes no committed flag. Only transactionSucceeded reports whether a commit happened.
     */
    public void transactionFailed();
    
    
}

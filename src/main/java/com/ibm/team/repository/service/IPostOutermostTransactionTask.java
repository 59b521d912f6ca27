package com.ibm.team.repository.service;

import org.eclipse.emf.ecore.EObject;

/**
 * A task that the scheduler runs after the outermost transaction that queued it has ended. It is
 * told whether the transaction committed, and receives the data that was queued with it.
 */
public interface IPostOutermostTransactionTask extends IAsynchronousTask {

    /**
     * Called when the transaction failed, with the data queued with the task.
     */
    void transactionFailed(EObject[] data);

    /**
     * Called when the transaction committed, with the data queued with the task and whether the
     * transaction was read-only.
     */
    void transactionSucceeded(EObject[] data, boolean wasReadOnly);
}

package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;

import org.eclipse.emf.ecore.EObject;

/**
 * Methods intended for internal use by trusted services in the server only.
 */
public interface IInternalTransactionService {

    /**
     * This method queues a task to be asynchronously executed when the current outermost transaction is
     * committed.
     */
    public void queuePostOutermostTransactionTask(String taskName, String description, EObject[] modelObjects);

    /**
     * This method queues an executor to be notified when the current outermost transaction has ended,
     * within the calling thread.
     */
    public void queuePostOutermostTransactionSyncExecutor(IPostOutermostTransactionSyncExecutor executor);

    /**
     * @return The type of the current transaction (if any). Only meaningful if there has been a transaction already started.
     */
    public int currentTransactionType();

    /**
     * @return The type of the top-level transaction (if any). Only meaningful if there has been a transaction already started.
     */
    public int outermostTransactionType();

    /**
     * The runInTransaction, runInNewTransaction and runExclusive callbacks below may run more than
     * once. Any side effect outside the transaction must be safe to repeat.
     */
    public void checkValidTransaction(int checkType);

    /**
     * The callback argument is a runnable that must support being run as many times as the code executing in it requests
     */
    public <E> E runInTransaction(boolean declaresWriteOperation, IRepositoryRunnable<E> callable) throws TeamRepositoryException;

    /**
     * The callback argument is a runnable that must support being run as many times as the code executing in it requests
     */
    public <E> E runInNewTransaction(boolean declaresWriteOperation, ITransactionRunnable<E> runnable) throws TeamRepositoryException;

    /**
     * A Read Uncommitted transaction
     */
    public <E> E runReadUncommittedTransaction(IRepositoryRunnable<E> runnable) throws TeamRepositoryException;

    /**
     * The callback argument is a runnable that must support being run as many times as the code executing in it requests.  This
     * transaction is isolated as much as possible from other transactions.
     */
    public <E> E runExclusive(IRepositoryRunnable<E> callable) throws TeamRepositoryException;

    /**
     * Returns null outside a transaction, as documented for the same method in
     * IInternalPrimitiveTransactionService, so callers must check for null.
     */
    public ITransactionStatus getCurrentTransactionStatus();

    /**
     * @return true if configured for Row-Level-Versioning.
     */
    public boolean isDBRowVersioned() throws TeamRepositoryException;

    /**
     * @return timestamp of earliest transaction in flight but which declared write (as opposed to read-only) semantics
     */
    public long getEarliestWriteTransactionStartTime();
}

package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

/**
 * Methods intended for internal use by trusted services in the server only.
 */
public interface IInternalPrimitiveTransactionService {

    /**
     * The executor is told once the current outermost transaction has ended, through
     * transactionSucceeded or transactionFailed.
     */
    public void queuePostOutermostTransactionSyncExecutor(IPostOutermostTransactionSyncExecutor executor);

    /**
     * Run the specified ITransactionRunnable in a new Repository transaction.
     * @param declaresWriteOperation - whether the runnable declares write semantics
     * @param runnable - The runnable to be executed in the new transaction
     */
    public <E> E runInNewTransaction(boolean declaresWriteOperation, ITransactionRunnable<E> runnable) throws TeamRepositoryException;


    /**
     * Run the specified runnable in a transaction.
     * @throws TeamRepositoryException
     */
    public <E> E runInTransaction(boolean declaresWriteOperation, IRepositoryRunnable<E> callable) throws TeamRepositoryException;

    /**
     * A Read Uncommitted transaction
     */
    public <E> E runReadUncommittedTransaction(IRepositoryRunnable<E> runnable) throws TeamRepositoryException;

    /**
     * A Serializable transaction
     */
    public <E> E runExclusive(IRepositoryRunnable<E> callable) throws TeamRepositoryException;

    /**
     * transactionType is an int of the same kind returned by currentTransactionType and
     * outermostTransactionType.
     */
    public void checkValidTransaction(int transactionType);

    /**
     * @return The type of the current transaction (if any). Only meaningful if there has been a transaction already started.
     */
    public int currentTransactionType() ;

    /**
     * Only this interface exposes the RepositoryDatabase. IInternalTransactionService has no
     * equivalent.
     */
    public RepositoryDatabase getRepositoryDatabase();

    /**
     * @return The type of the top-level transaction (if any). Only meaningful if there has been a transaction already started.
     */
    public int outermostTransactionType();

    /**
     * @return ITransactionStatus if within a transaction, null otherwise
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

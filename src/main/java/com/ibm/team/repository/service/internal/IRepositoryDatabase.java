package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdb.ITransactionStatusSource;

import org.eclipse.emf.ecore.EObject;

/**
 * Supports top-level management and execution of repository database operations.
 *
 */
public interface IRepositoryDatabase {

    /**
     * Start a repository transaction. This starts a top-level txn and executes the given routine. If the txn is
     * modified, it is committed. In the case of a runtime exception, the txn is rolled back.
     *
     * @param readOnly true if the transaction should be read-only, false otherwise. A read-only transaction will be started even
     * if another transaction (of any type) is not currently active; a non read-only transaction will be bound to any currently-active
     * transaction, including a read-only one.
     * @param runnable the operation to be performed inside an active transaction
     * @return the result of the the specified operation.
     * @throws TeamRepositoryException if there is a data store error, or some commit preparation problem.
     */
    <E> E runInTransaction(boolean readOnly, IRepositoryRunnable<E> runnable) throws TeamRepositoryException;

    /**
     * Start a repository read transaction that enables reading uncommitted data.
     * This starts a top-level txn and executes the given routine.
     *
     * @param runnable the operation to be performed inside an active transaction
     * @return the result of the the specified operation.
     * @throws TeamRepositoryException if there is a data store error, or some commit preparation problem.
     */
    <E> E runInReadUncommittedTransaction(IRepositoryRunnable<E> runnable) throws TeamRepositoryException;

    /**
     * Runs the specified runnable so that other transactions with this method specified will complete first and others
     * will not be allowed to execute until this runnable completes or fails.
     *
     * @param runnable the operation to be performed that should not conflict with other runExclusive operations.
     * @return the result of the the specified operation.
     * @throws TeamRepositoryException if there is a data store error, or some commit preparation problem.
     */
    <E> E runExclusive(IRepositoryRunnable<E> runnable) throws TeamRepositoryException;

    /**
     * Adds a task to the set of tasks to run after the outermost transaction is committed successfully.
     *
     * @return false if no such transaction is active.
     */
    boolean queuePostOutermostTransactionTask(String operationId, String params, EObject[] handles);

    /**
     * Adds a sync executor to the set of tasks to run after the outermost transaction is committed successfully.
     *
     * This is the same as {@link #queuePostOutermostTransactionTask(String, String, EObject[])}
     * but the handler is executed directly.  This is more risky (if execution takes too long, the request-thread
     * will be hung) than using a queued task, but it is also more efficient.  Use this when performance is more
     * critical than failure tolerance.
     *
     * @return false if no such transaction is active.
     */
    boolean queuePostOutermostTransactionSyncExecutor(IPostOutermostTransactionSyncExecutor executor);

    /**
     * Adds a task to the set of exclusive tasks to run after the outermost transaction is committed successfully.
     * The exclusive task does not run until at most one exclusive task is running.
     * This is typically used for scheduling work which requires exclusive access to things. If the scheduled work
     * fails, it may block processing of future exclusive tasks, but not general tasks.
     *
     * @return false if no such transaction is active.
     * @see #queuePostOutermostTransactionTask(String, String, EObject[]) queuePostOutermostTransactionTask
     */
    boolean queueExclusivePostOutermostTransactionTask(String operationId, String params, EObject[] handles);

    /**
     * Return class of current transaction.
     *
     * @return
     *      {@link #TXN_NONE}
     *      {@link #TXN_READ}
     *      {@link #TXN_WRITE}
     */
    byte currentTransactionType();

    /**
     * Return the type of the outermost transaction
     *
     * @return
     *      {@link #TXN_NONE}
     *      {@link #TXN_READ}
     *      {@link #TXN_WRITE}
     *      {@link #TXN_READ_UNCOMMITTED}
     */
    byte outermostTransactionType();

    /**
     * @return a {@link ITransactionStatus} if one exists for the current transaction
     */
    ITransactionStatus getCurrentTransactionStatus();

    /**
     * @return the database level ITransactionStatusSource for this database.
     */
    ITransactionStatusSource getStatusSource();

    /**
     * Gets the database layer specific implementation (driver).
     *
     * @return The database provider.
     */
    IDbProvider getDbProvider();

    /**
     * Byte constant indicating there is no active transaction
     */
    public static final byte TXN_NONE = 1;

    /**
     * Byte constant indicating there is an active read transaction
     */
    public static final byte TXN_READ = 1 << 1;

    /**
     * Byte constant indicating there is an active write transaction
     */
    public static final byte TXN_WRITE = 1 << 2;

    /**
     * Read-uncommitted transaction, the kind started by runInReadUncommittedTransaction. Each TXN_
     * constant is a distinct bit (1, 2, 4, 8), so several types can be tested with one mask. For
     * example, (type & (TXN_READ | TXN_READ_UNCOMMITTED)) != 0 is true for both read kinds. The
     * javadoc lists this value only for outermostTransactionType, not for currentTransactionType.
     * A further flag 1 << 4 (16) still fits in a byte, but 1 << 7 (128) would not compile as a
     * byte constant.
     */
    public static final byte TXN_READ_UNCOMMITTED = 1 << 3;

    /**
     *  Returns whether or not the repository has JPI mappings to table-column
     *  @return true if there are JPIs, false otherwise
     * @throws TeamRepositoryException
     */
    boolean hasJPIMappings() throws TeamRepositoryException;

    // Runs the given runnable in a new transaction.
    <E> E runInNewTransaction(boolean readOnly, IRepositoryRunnable<E> runnable) throws TeamRepositoryException;

}

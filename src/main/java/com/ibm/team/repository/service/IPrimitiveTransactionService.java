package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Runs code in database transactions. To fail a transaction, throw from the runnable rather than
 * checking its status. A read-only transaction uses only the read connection and reports its type
 * as READ_UNCOMMITTED. For that reason, the type passed to the runnable cannot tell read-only work
 * apart from read-uncommitted work. Inside runReadUncommittedTransaction, nested read-only
 * transactions keep the lower isolation level and nested write transactions fail.
 * checkValidTransaction throws when the type differs from the expected one. It also throws when a
 * type other than READ_UNCOMMITTED is expected inside a read-only transaction.
 */
public interface IPrimitiveTransactionService {
    
    /**
     * Run a transaction. A read-only transaction will only have its read connection in the database 
     * connection pool, not the write (in EAR, the read connection). Nested transactions will satisfy the read or write context of the calling context.
     * Transaction status should not be checked, that is, throw an exception to fail the transaction.
     * The transaction type passed to the runnable has no meaning for read-only transaction, and will be reported
     * as READ_UNCOMMITTED; use the read-write transaction to get the appropriate transaction type.
     * @param readOnly true for a read-only transaction, false for a read-write transaction
     * @param transactable the runnable code to run in the transaction (the transactable per the TransactionService
     */
    public <T> T runInTransaction(boolean readOnly, ITransactionRunnable<T> transactable) throws TeamRepositoryException;

    /**
     * Run a transaction with a lower isolation level than normal. Read-only transactions run within
     * this transaction will have the same isolation level. Nested write transactions will fail. 
     * Transaction status should not be checked, that is, throw an exception to fail the transaction.
     * The transaction type passed to the runnable is always reported as READ_UNCOMMITTED.
     * @param transactable the runnable code to run in the transaction (the transactable per the TransactionService
     */
    public <T> T runReadUncommittedTransaction(ITransactionRunnable<T> transactable) throws TeamRepositoryException;
    
    /**
     * Find the type of the currently active transaction.
     * <p>
     * See the {@link ITransactionService} service for a list of available values:  any transaction type more than 
     * <code>TRANSACTION_NONE</code> is a transaction.
     * </p>
     * @return the current transaction type as defined in ITransactionService
     * note: no transaction type is defined for a read-only transaction, the current read-only transaction is
     * ITransactionService.TRANSACTION_READ_UNCOMMITTED
     */
    public int currentTransactionType();
    
    /**
     * Check that the expected transaction type is the current type
     * @throws MultipleTransactionException if the current transaction type is different than the one expected
     * @throws MultipleTransactionException if this transaction was opened within a read only transaction 
     *         and the expected transaction is <em>not</em> <code>ITransactionService.TRANSACTION_READ_UNCOMMITTED</code>
     * @throws TransactionFailedException if the current transaction status indicates the transaction needs to fail.  See 
     *         the {@link ITransactionService} interface for how to alter the transaction status.
     */    
    public void checkValidTransaction(int expectedTransactionType);
}

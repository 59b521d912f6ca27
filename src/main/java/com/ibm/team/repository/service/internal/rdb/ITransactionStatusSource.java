package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.ITransactionStatus;

/**
 * Source of transaction statuses.
 */
public interface ITransactionStatusSource {

    /**
     * Gets the named transaction status.
     *
     * @param transactionType
     *            the name of the transaction.
     * @return The transaction status
     * @throws TeamRepositoryException
     *             on error
     * @see ITransactionStatus
     */
    public ITransactionStatus getStatus(String transactionType) throws TeamRepositoryException;

    /**
     * Registers a distributed transaction status.
     * 
     * @param t
     *            the transaction status to register.
     * @throws TeamRepositoryException
     *             on failure.
     * @see #getStatus(String)
     */
    public void registerDistributedStatus(ITransactionStatus t) throws TeamRepositoryException;

}

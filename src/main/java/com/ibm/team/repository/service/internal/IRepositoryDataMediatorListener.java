package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Listener which can be used to receive transaction lifecycle notifications.
  */
public interface IRepositoryDataMediatorListener {

    /**
     * Pre-transaction commit notification providing a chance for the listener to perform last-minute updates to the
     * database.
     * <p>
     * Guaranteed to be invoked before {@code writtenPendingChanges} is called.
     *
     * @throws TeamRepositoryException to indicate a problem that should abort the transaction.
     */
    void preTransactionCommit() throws TeamRepositoryException;

    /**
     * Notification that pending changes have been written to the database, but that no other relevant action has yet
     * been performed.
     * <p>
     * Guaranteed to be invoked before {@code transactionCommitted} is called.
     *
     * @throws TeamRepositoryException to indicate a problem that should abort the transaction.
     */
    void writtenPendingChanges() throws TeamRepositoryException;

    /**
     * Notification that the transaction has successfully committed.
     */
    void transactionCommitted();

    /**
     * Notification that the transaction has failed and been rolled-back.
     */
    void transactionRolledBack();
}

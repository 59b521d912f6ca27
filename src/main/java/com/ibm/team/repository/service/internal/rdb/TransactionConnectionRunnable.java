/*
 * Installs a connection handed over by a deferred connection provider into a repository
 * transaction: stores it on the transaction, clears its warnings, lets the transaction prepare it,
 * and rethrows any SQLException as an internal repository exception.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;

import java.sql.Connection;
import java.sql.SQLException;

class TransactionConnectionRunnable implements IDeferredConnectionProvider.IRunnable {
    final RepositoryDatabase.Transaction transaction;

    TransactionConnectionRunnable(RepositoryDatabase.Transaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public void run(Connection conn) throws InternalRepositoryException {
        // The connection is stored before the SQL calls, so the transaction keeps it even if
        // clearing warnings or preparing fails.
        this.transaction.txConnection = conn;
        try {
            this.transaction.txConnection.clearWarnings();
            this.transaction.prepareConnection(this.transaction.txConnection);
            return;
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(e.getMessage(), e);
        }
    }
}

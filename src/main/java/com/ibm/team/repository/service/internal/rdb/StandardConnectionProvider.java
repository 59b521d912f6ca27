package com.ibm.team.repository.service.internal.rdb;

import java.sql.Connection;

/**
 * A connection provider for a connection that is already open, such as the connection a write
 * transaction takes up front. It always hands out that connection and is not deferred.
 */
public class StandardConnectionProvider implements IConnectionProvider {

    private final Connection connection;

    public StandardConnectionProvider(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public boolean isConnectionAvailable() {
        return connection != null;
    }

    /**
     * @throws ClassCastException always, since the connection is not deferred
     */
    public IDeferredConnectionProvider assertDeferred() throws ClassCastException {
        throw new ClassCastException("The connection provider is not deferred"); //$NON-NLS-1$
    }

}

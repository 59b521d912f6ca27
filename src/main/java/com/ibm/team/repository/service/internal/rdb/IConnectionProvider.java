package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;

import java.sql.Connection;

/**
 * Provides access to a low-level SQL connection.
 */
public interface IConnectionProvider {
    /**
     * Retrieve the connection for this data provider. The connection is not closed by the caller with
     * the exception of the /setup servlet during maintenance which relies on discarding connections 
     * to flush out missed table creations.
     */
    public Connection getConnection() throws InternalRepositoryException;
    
    /**
     * True if the connection can be used to create a new IConnectionProvider ({@link IConnectionPool#getConnection()}).
     * @return true if and only if the connection can be used to create a new IConnectionProvider. 
     */
    public boolean isConnectionAvailable();

    /**
     * Assert that this connection is a deferred connection, and return it with the correct casting.
     * Throws ClassCastException if the connection is not a deferred connection.
     */
    public IDeferredConnectionProvider assertDeferred() throws ClassCastException;
}

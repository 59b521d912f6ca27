package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;

/**
 * Maintains a pool of JDBC connections. We define this simple interface to allow for
 * alternative implementations.
 */
public interface IConnectionPool {
    /**
     * Fetch a new connection to the database. This connection must be returned to the
     * pool by calling one of {@link #releaseConnection(Connection)} or
     * {@link #discardConnection(Connection)}. The releaseConnection method should
     * only be used if the caller is certain that there is no pending
     * transaction state on the connection at the time the connection is returned
     * to the connection pool.
     */
    public abstract Connection getConnection() throws TeamRepositoryException;

    /**
     * Release the connection back into the pool for reuse. 
     * <b>This method should not be called if there is pending transaction data on the
     * connection.</b> For example, once you call Connection.commit or Connection.rollback,
     * it is safe to call this method. Otherwise, use {@link #discardConnection(Connection)}.
     * Failure to follow this rule may result in unexpected SQL errors.
     * @param connection the connection instance to return to the pool
     */
    public abstract void releaseConnection(Connection connection);

    /**
     * Discard the connection without reusing it. This method should be called if 
     * the caller is not (or cannot) be sure that the connection has no pending
     * transaction data.
     */
    public abstract void discardConnection(Connection connection) throws InternalRepositoryException;

    /**
     * Retrieve a string identifying the database location where connections
     * are made. Be sure to hide any credential (password) information to 
     * avoid exposing the information in log files.
     */
    public abstract String getLoggableDatabaseLocation();
    
    /**
     * Close all connection resources and free up memory. 
     * The pool will be unusable after this method is called.
     */
    public abstract void close();

    /**
     * Idle timeout of pooled connections. IConnectionPoolService documents this getter and setter
     * pair as seconds, and the getter returns the value in the unit the setter accepts.
     */
    public abstract long getIdleTime();
    
    /**
     * Takes seconds, matching IConnectionPoolService.setIdleTime.
     */
    public abstract void setIdleTime(long seconds);
    
}

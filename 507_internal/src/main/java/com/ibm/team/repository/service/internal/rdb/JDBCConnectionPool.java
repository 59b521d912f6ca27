/*
 * Pools JDBC connections on top of AbstractPool, creating entries through the IConnectionFactory
 * and closing them in flushEntry. Callers take a connection with getConnection, which rejects a
 * missing or closed one, then either return it with releaseConnection or drop it with
 * discardConnection. The IDbProvider decides which SQLExceptions mean the database was lost, and
 * runs the keep-alive used by checkIdleConnections on connections idle past the threshold set with
 * setIdleTime. close flushes all entries before closing the factory.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;

public class JDBCConnectionPool extends AbstractPool implements IConnectionPool {
    private static final String DATABASE_CONNECTION_CLOSED = Messages.getServerString("JDBCConnectionPool.databaseConnectionClosed"); //$NON-NLS-1$
    private static final String DATABASE_CONNECTION_FAILING = Messages.getServerString("JDBCConnectionPool.databaseConnectionFailing"); //$NON-NLS-1$
    private static final String KEEP_ALIVE_FAILED = Messages.getServerString("JDBCConnectionPool.keepAliveFailed"); //$NON-NLS-1$

    private static final String JDBC_CONNECTION_POOL_NAME = "JDBC connection pool";

    private final IConnectionFactory connectionFactory;
    private IDbProvider fDbProvider;
    /**
     * Idle threshold read by checkIdleConnections; it stays -1 until setIdleTime is called.
     */
    private long fConnectionIdleTime= -1;

    /**
     * @param connectionFactory connections will be constructed via this factory
     * @param maxEntries the maximum number of connections held by this pool
     * @param maxWaitMs the time [ms] we wait for a connection, if currently all connections are in use
     * @param aDbProvider the database provider used for keep alive and disconnect detection
     */
    public JDBCConnectionPool(final IConnectionFactory connectionFactory, int maxEntries, int maxWaitMs, IDbProvider aDbProvider) {
        // The pool name is a fixed label, so every instance reports under the same name.
        super(maxEntries, maxWaitMs, JDBC_CONNECTION_POOL_NAME);
        this.connectionFactory = connectionFactory;
        this.fDbProvider=aDbProvider;
    }

    @Override
    protected Object createEntry() throws TeamRepositoryException {
        Connection conn = connectionFactory.createConnection();
        return conn;
    }

    public String getLoggableDatabaseLocation() {
        return this.connectionFactory.getLoggableDatabaseLocation();
    }

    @Override
    protected void flushEntry(Object entry) {
        if(entry==null) {
            return;
        }
        final Connection conn = (Connection) entry;
        try {
        	// With auto-commit off, uncommitted work is rolled back before closing so it is not
        	// left pending on the closed connection.
        	if (!conn.getAutoCommit()) {
        	    conn.rollback();
	        }
            conn.close();
        }
        catch (SQLException e) {
            // Errors the provider classifies as a disconnect are dropped silently, since a lost
            // connection is expected to fail on rollback or close; any other failure is logged,
            // and no exception leaves this method.
            if(!dbProvider().isDisconnectedException(e)) {
                final String msg = NLS.bind("Failure during entry flush.  SQLState:  {0}, Error code:  {1}", e.getSQLState(), e.getErrorCode());
                getLog().error(msg, e);
            }
        }
        catch (Exception e) {
            getLog().error("Failure during entry flush.", e);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.rdb.IConnectionPool#getConnection()
     */
    public Connection getConnection() throws TeamRepositoryException {
        Connection conn = (Connection) super.getEntry();

        // push a meaningful error message for this
        if(conn==null) {
            final String serverMessage = NLS.bind(Messages.getServerString("JDBCConnectionPool.databaseConnectionNotAvailable"), getMaxWaitMilliseconds()); //$NON-NLS-1$
            getLog().error(serverMessage);

            final String clientMessage = NLS.bind(Messages.getClientString("JDBCConnectionPool.databaseConnectionNotAvailable"), getMaxWaitMilliseconds()); //$NON-NLS-1$
            throw new InternalRepositoryException(clientMessage);
        }

        // A connection that was closed while pooled is reported here rather than handed to the
        // caller.
        checkConnection(conn);
        return conn;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.rdb.IConnectionPool#releaseConnection(java.sql.Connection)
     */
    public void releaseConnection(final Connection conn) {
        super.releaseEntry(conn);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.rdb.IConnectionPool#discardConnection(java.sql.Connection)
     */
    public void discardConnection(final Connection conn) throws InternalRepositoryException {
        // The entry is removed from the pool first, so if checkConnection then throws for a closed
        // or failing connection, flushEntry is not reached and the connection is not closed again.
        super.discardEntry(conn);
        checkConnection(conn);
        flushEntry(conn);
    }

    public void close() {
        flushAll();
        connectionFactory.close();
    }

    /**
     *
     * @param c the object to check
     * @throws InternalRepositoryException if connection is closed or invalid
     * @throws IllegalArgumentException if c is null
     */
    private void checkConnection(final Connection c) throws InternalRepositoryException {
        // Collects at most one failure: a closed connection gives the closed message; an
        // SQLException from isClosed gives the failing message with the cause attached. Either one
        // is logged and then thrown.
        InternalRepositoryException newExp = null;

        if (c == null)
            throw new IllegalArgumentException("The connection parameter must not be null.");

        try {
            if (c.isClosed()) {
                newExp = new InternalRepositoryException(DATABASE_CONNECTION_CLOSED);
            }
        } catch (SQLException e) {
            newExp = new InternalRepositoryException(DATABASE_CONNECTION_FAILING, e);
        }

        if (newExp == null)
            return;

        getLog().error(newExp.getLocalizedMessage(), newExp);
        throw newExp;
    }

    public final Log getLog() {
        // Looks up the logger on every call instead of caching it in a field.
        final Log log = LogFactory.getLog(JDBCConnectionPool.class.getName());
        return log;
    }

    /**
     * find idle connections, and perform a keep alive operation
     * @param idleTimeSec the check is skipped unless this is positive
     * @throws TeamRepositoryException
     */
    public void checkIdleConnections(long idleTimeSec) throws TeamRepositoryException {
        // idleTimeSec only switches the check on; the threshold actually compared is the value
        // from getIdleTime.
        if(idleTimeSec<=0) {
            return;
        }
        if(getLog().isTraceEnabled()) {
            getLog().trace(NLS.bind("max pool size: {0}, current pool size: {1}, allocated count: {2}", getMaxPoolSize(), getCurrentPoolSize(), getAllocatedCount()));
        }
        apply(new AbstractPool.VoidFunction() {

            // Each entry is cast to both IJazzConnection and Connection, so pooled connections
            // must implement both. For example, with setIdleTime(60000), an entry idle for 75000
            // ms is checked and kept alive, while one idle for 30000 ms is skipped.
            public void value(final Object o) throws InternalRepositoryException {
                if(((IJazzConnection)o).idleTime()>=getIdleTime()) {
                    // checkConnection runs before the keep-alive so a closed connection fails with
                    // its own message rather than as a keep-alive failure.
                    checkConnection((Connection) o);
                    try {
                        if(getLog().isTraceEnabled()) {
                            getLog().trace(NLS.bind("found idle connection, idle for (ms): {0}", ((IJazzConnection)o).idleTime()));
                        }
                        dbProvider().performKeepAliveOperation((Connection) o);
                    } catch (SQLException e) {
                        // A failed keep-alive is wrapped and thrown, which ends
                        // checkIdleConnections with that exception.
                        throw new InternalRepositoryException(KEEP_ALIVE_FAILED, e);
                    }
                }
            }
        });
    }

    public IDbProvider dbProvider() {
        return this.fDbProvider;
    }

    public long getIdleTime() {
        return this.fConnectionIdleTime;
    }

    public void setIdleTime(long ms) {
        this.fConnectionIdleTime=ms;
    }
}

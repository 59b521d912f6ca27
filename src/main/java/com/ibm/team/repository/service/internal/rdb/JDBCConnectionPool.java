/*
 * Pools JDBC connections on top of AbstractPool, creating entries through a connection factory and
 * judging each one taken against age, idleness and closed state before handing it out.
 * getConnection loops: pool failures are retried a second apart up to ten attempts, an empty
 * result raises a retryable exception and can trigger javacore dumps, and unusable entries are
 * discarded before trying again. releaseConnection rolls back and restores auto-commit before
 * returning an entry, while discardConnection and flushEntry close it. The database provider
 * classifies disconnect errors and performs keep-alive checks.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.RetryableDatabaseException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.JavaCoreUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;

public class JDBCConnectionPool extends AbstractPool<IConnectionLeakWrapper> implements IConnectionPool {

    /**
     * Warning logged when asking a connection whether it is closed fails with an error the
     * provider does not classify as a disconnect.
     */
    private static final String DATABASE_CONNECTION_FAILING = Messages.getServerString("JDBCConnectionPool.databaseConnectionFailing"); //$NON-NLS-1$

    /**
     * System property read by maybeProduceJavacore; its integer value is how many javacores to
     * request, and an absent value or 0 turns dumping off.
     */
    private static final String JAVACORE_DUMP_PROPERTY = "com.ibm.team.repository.service.internal.rdb.JDBCConnectionPool.javacoreOnTimeout";

    private static final String JDBC_CONNECTION_POOL_NAME = "JDBC connection pool";

    /**
     * Counts failures from the pool, not unusable entries; the tenth failure is rethrown without
     * sleeping, so at most nine one-second sleeps come before it.
     */
    private static final int MAX_CONNECTION_RETRIES = 10;
    private static final int CONNECTION_RETRY_SLEEP = 1000;

    private final IConnectionFactory<IConnectionLeakWrapper> connectionFactory;
    /**
     * Set only in the constructor; supplies disconnect classification for flushEntry and
     * keep-alive checks for isUsable.
     */
    private IDbProvider fDbProvider;

    /**
     * Only stored and returned through getIdleTime and setIdleTime, starting at -1; isUsable
     * applies its own fixed one-minute idle threshold.
     */
    private long fConnectionIdleTime = -1;

    /** The minimum time in ms between consecutive javacores */
    private static final long MIN_SINCE_LAST_JAVACORE = 5L * 1000L;

    /**
     * A negative maximum age turns the age check in isUsable off.
     */
    public static interface IConnectionConfigurationProvider {
        /**
         * @return the maximum age of a connection.
         */
        public long getConnectionMaxAgeInMs();
    }

    private final IConnectionConfigurationProvider connectionConfigurationProvider;

    public JDBCConnectionPool(IConnectionFactory<IConnectionLeakWrapper> connectionFactory, int maxEntries, int maxWaitMs,
            IDbProvider aDbProvider, IConnectionConfigurationProvider connectionConfigurationProvider) {
        super(maxEntries, maxWaitMs, JDBC_CONNECTION_POOL_NAME);
        this.connectionFactory = connectionFactory;

        fDbProvider = aDbProvider;
        this.connectionConfigurationProvider = connectionConfigurationProvider;

    }

    /**
     * Uses a fixed maximum age of 3,600,000 ms, so a connection created 61 minutes ago is closed
     * the next time it is taken.
     */
    public JDBCConnectionPool(IConnectionFactory<IConnectionLeakWrapper> connectionFactory, int maxEntries, int maxWaitMs,
            IDbProvider aDbProvider) {
        this(connectionFactory, maxEntries, maxWaitMs, aDbProvider, new IConnectionConfigurationProvider() {
            @Override
            public long getConnectionMaxAgeInMs() {
                // default to one hour
                return 1000l * 60 * 60;
            }
        });

    }

    /**
     * No checks happen here; whether the new connection works is judged later by isUsable in
     * getConnection.
     */
    @Override
    protected IConnectionLeakWrapper createEntry() throws TeamRepositoryException {
        IConnectionLeakWrapper conn = connectionFactory.createConnection();
        return conn;
    }

    @Override
    public String getLoggableDatabaseLocation() {
        return connectionFactory.getLoggableDatabaseLocation();
    }

    /**
     * Rolls back first so an open transaction is abandoned, then closes in the finally block so
     * the connection is closed even when the rollback throws; no exception escapes this method.
     */
    @Override
    protected void flushEntry(IConnectionLeakWrapper entry) {
        if (entry == null) {
            return;
        }
        Connection conn = entry;

        try {
            try {
                if (!conn.getAutoCommit()) {
                    conn.rollback();
                }
            } finally {
                /*
                 * Close the connection to release its resources (connection and
                 * statement handle)
                 */
                conn.close();
            }
        } catch (SQLException e) {
            // SQL errors the provider classifies as a disconnect are dropped silently; other ones
            // are logged with SQL state and error code.
            if (!dbProvider().isDisconnectedException(e)) {
                String msg = NLS.bind("Failure during entry flush.  SQLState:  {0}, Error code:  {1}", e.getSQLState(),
                        Integer.valueOf(e.getErrorCode()));
                getLog().error(msg, e);
            }
            // no need to report to the client - it has failed
        } catch (Exception e) {
            getLog().error("Failure during entry flush.", e);
        }
    }

    private void maybeProduceJavacore() {
        // The property is read on every timeout, so it can change while the server runs; the
        // utility is given a five-second minimum gap between dumps.
        int numberToProduce = Integer.getInteger(JAVACORE_DUMP_PROPERTY, 0);
        if (numberToProduce > 0) {
            JavaCoreUtil.generateJavaCore(JDBCConnectionPool.class.getSimpleName(), numberToProduce, MIN_SINCE_LAST_JAVACORE);
        }
    }

    @Override
    public Connection getConnection() throws TeamRepositoryException {
        int numFailedAttempts = 0;
        // Leaves only by returning a usable connection or by throwing.
        while (true) {
            IConnectionLeakWrapper conn = null;
            boolean errorOccurred = false;
            try {
                conn = super.getEntry();
            } catch (TeamRepositoryException e) {
                errorOccurred = true;
                // Pre-increment makes the tenth failed attempt rethrow the pool's exception.
                if (++numFailedAttempts >= MAX_CONNECTION_RETRIES) {
                    throw e;
                }
                if (getLog().isDebugEnabled()) {
                    // Joins the message of the exception and each cause with "; ", for example
                    // "Failed connection attempt #3: outer message; cause message".
                    StringBuilder sb = new StringBuilder("Failed connection attempt #").append(numFailedAttempts).append(": ");
                    Throwable t = e;
                    while (t != null) {
                        sb.append(t.getLocalizedMessage());
                        t = t.getCause();
                        if (t != null) {
                            sb.append("; ");
                        }
                    }
                    System.err.println(sb.toString());
                }
                try {
                    Thread.sleep(CONNECTION_RETRY_SLEEP);
                } catch (InterruptedException ie) {
                    // An interrupt during the retry sleep ends the loop with the interruption
                    // wrapped.
                    throw new TeamRepositoryException(ie);
                }
            }
            if (!errorOccurred) {
                // A null entry is reported as no connection becoming available within the pool's
                // maximum wait, logged on the server and raised as retryable to the client.
                if (conn == null) {
                    String serverMessage = NLS.bind(Messages
                            .getServerString("JDBCConnectionPool.databaseConnectionNotAvailable"), Integer.valueOf(getMaxWaitMilliseconds())); //$NON-NLS-1$
                    getLog().error(serverMessage);
                    maybeProduceJavacore();
                    String clientMessage = NLS.bind(Messages
                            .getClientString("JDBCConnectionPool.databaseConnectionNotAvailable"), Integer.valueOf(getMaxWaitMilliseconds())); //$NON-NLS-1$
                    // no connection became available in time; the caller may retry
                    throw new RetryableDatabaseException(clientMessage);
                } else if (!isUsable(conn)) {
                    // Discarding does not count as a failed attempt, so the loop keeps taking
                    // entries as long as the pool hands out unusable ones.
                    super.discardEntry(conn);
                } else {
                    return conn;
                }
            }
        }
    }

    @Override
    public void releaseConnection(Connection conn) {
        // The cast requires the connection to have come from this pool's factory.
        IConnectionLeakWrapper wrappedConnection = (IConnectionLeakWrapper) conn;
        wrappedConnection.reportOpenStatements("Returning connection to the pool");
        // Stays true unless releaseEntry completed, so the finally block discards the connection
        // whenever rollback, setAutoCommit or release fails.
        boolean shouldBeDiscarded = true;
        try {
            /*
             * Roll back any open transaction and restore auto-commit before
             * returning the connection to the pool. On failure the connection
             * is discarded.
             */
            if (!conn.getAutoCommit()) {
                conn.rollback();
            }
            conn.setAutoCommit(true);
            releaseEntry(wrappedConnection);
            shouldBeDiscarded = false;
        } catch (SQLException e) {
            getLog().warn("SQLException during cleanup of transaction.", e);
            // The return still runs the finally block, which discards the connection.
            return;
        } finally {
            if (shouldBeDiscarded) {
                discardEntry(wrappedConnection);
            }
        }
    }

    @Override
    public void discardConnection(Connection conn) throws InternalRepositoryException {
        // The pool entry is discarded first and the connection is then closed by flushEntry.
        IConnectionLeakWrapper wrappedConnection = (IConnectionLeakWrapper) conn;
        wrappedConnection.reportOpenStatements("Returning connection to the pool");
        // remove the connection from active count
        super.discardEntry(wrappedConnection);
        // flush the entry to close the connection
        flushEntry(wrappedConnection);
    }

    @Override
    public void close() {
        // Flushes pooled entries before closing the factory that created them.
        flushAll();
        connectionFactory.close();
    }

    /**
     * @param c
     * @return true is usable
     */
    private boolean isUsable(IJazzConnection c) {
        // Applies three checks in order: age over the maximum closes the connection, an idle time
        // over one minute triggers a keep-alive, and otherwise only the closed state is checked.
        if (c == null) {
            throw new IllegalArgumentException("The connection parameter must not be null.");
        }

        Log log = getLog();
        // For example, with the default maximum, a connection whose creation started 3,700,000 ms
        // ago exceeds 3,600,000 and is closed and reported unusable.
        long ageMs = System.currentTimeMillis() - c.getCreationStart();
        long maxAgeInMs = connectionConfigurationProvider.getConnectionMaxAgeInMs();
        if (maxAgeInMs >= 0 && ageMs > maxAgeInMs) {
            if (log.isDebugEnabled()) {
                String cid = c.toString();
                if (cid.indexOf('@') != -1) {
                    // Keeps only the text from the last '@' to shorten the identifier in debug
                    // output.
                    cid = cid.substring(cid.lastIndexOf('@'));
                }
                String msg = String.format("[%s,%s] Closing connection [%s] that is %s ms old", getCurrentPoolSize(), getAllocatedCount(),
                        cid, ageMs);
                System.err.println(msg);
            }

            try {
                // A failure to close is only reported in debug mode; the connection is unusable
                // either way.
                c.close();
            } catch (SQLException e) {
                if (log.isDebugEnabled()) {
                    System.err.println("Closing old connection caused exception:  " + e.getLocalizedMessage());
                }
            }
            return false;

        } else if (c.idleTime() > 60 * 1000) {
            // We will test everything idle longer than a minute.
            if (log.isDebugEnabled()) {
                String cid = c.toString();
                if (cid.indexOf('@') != -1) {
                    cid = cid.substring(cid.lastIndexOf('@'));
                }
                String msg = String.format("[%s,%s] Revalidation connection [%s] that has idled for %s ms", getCurrentPoolSize(),
                        getAllocatedCount(), cid, c.idleTime());
                System.err.println(msg);
            }
            try {
                // A successful keep-alive operation is taken as proof that the idle connection
                // still works.
                dbProvider().performKeepAliveOperation(c);
                return true;
            } catch (SQLException e) {
                if (log.isDebugEnabled()) {
                    System.err.println("Revalidating connection caused exception:  " + e.getLocalizedMessage());
                }
                try {
                    // A connection that failed revalidation is closed before being reported
                    // unusable.
                    c.close();
                } catch (SQLException closeException) {
                    if (log.isDebugEnabled()) {
                        System.err.println("Closing bad connection caused exception:  " + closeException.getLocalizedMessage());
                    }
                }
                return false;
            }
        } else {
            try {
                // Connections young and recently used get only this closed-state check, without a
                // round trip to the database.
                if (!c.isClosed()) {
                    return true;
                }
                if (log.isDebugEnabled()) {
                    System.err.println("Database connection is closed.  Will be removed from pool.");
                }
                return false;
            } catch (SQLException e) {
                // In debug mode the failure is only printed, so the warning below is logged only
                // when debug is off and the error is not a disconnect.
                if (log.isDebugEnabled()) {
                    System.err.println("Checking connection closed status caused exception:  " + e.getLocalizedMessage());
                } else {
                    // Log anything other than a disconnected condition.
                    if (!c.getProvider().isDisconnectedException(e)) {
                        // Uses the connection's own provider to classify the error, not the pool's
                        // field.
                        log.warn(DATABASE_CONNECTION_FAILING, e);
                    }
                }

                return false;
            }
        }
    }

    public final Log getLog() {
        // Looks up the logger on each call instead of caching it.
        Log log = LogFactory.getLog(JDBCConnectionPool.class.getName());
        return log;
    }

    /**
     * @return Returns the database provider.
     */
    public IDbProvider dbProvider() {
        // Used by flushEntry and isUsable to classify SQL errors and perform keep-alive
        // operations.
        return fDbProvider;
    }

    @Override
    public long getIdleTime() {
        // Returns -1 until setIdleTime is called.
        return fConnectionIdleTime;
    }

    @Override
    public void setIdleTime(long ms) {
        fConnectionIdleTime = ms;

    }
}

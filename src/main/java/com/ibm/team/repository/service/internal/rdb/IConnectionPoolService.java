package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;

/**
 * Choose by transaction needs. withCurrentConnection joins the current transaction and never
 * commits. withNewConnection commits or rolls back on its own connection. The deferred variants
 * work apart from pending changes and commit immediately.
 */
public interface IConnectionPoolService {
    
    /**
     * Configuration keys read from the configuration file. getLoggableDatabaseLocation reflects
     * the on-disk location value, which may differ from the location in use and may hold
     * credentials.
     */
    public static final String PROPERTY_DB_JDBC_LOCATION = "db.jdbc.location"; 	
    public static final String PROPERTY_DB_JDBC_VENDOR = "db.vendor"; 	 
    /**
     * Marked as not to be translated, unlike the two keys above, though all three are plain
     * configuration keys.
     */
    public static final String OVERRIDE_DB_VERSION_CHECK = "db.override.versioncheck"; //$NON-NLS-1$
    
    /**
     * Provides access to a connection pool for the default database used by the repository.
     * In most cases it is better to use {@link #withCurrentConnection(IConnectionRunnable)} unless
     * you have a specific need for connections that are separate from the current transaction context.
     */
    public IConnectionPool getConnectionPool();
    
    /**
     * Retrieves the JDBC connection location from the configuration file. This can be modified during 
     * restoration or server upgrade and may point to different data than the current in-memory representation.
     * Please be sure to hide any credential (password) information to avoid exposing the information in log files
     * or user interfaces.      
     * @see #getCanonicalDatabaseLocation()
     */
    public String getLoggableDatabaseLocation();
    
    /**
     * Retrieve the location of the canonical repository database. This is the location actually in use by the Jazz system.
     * This may differ from the value of {@link #getLoggableDatabaseLocation()}, which will reflect the value in the configuration
     * file on disk. 
     * <b> Be sure to remove credential information (ie passwords) when displaying this information to users or writing it to log files.</b> 
     */
    public String getCanonicalDatabaseLocation() throws TeamRepositoryException;

    /**
     * Retrieves the current database provider.
     */
    public IDbProvider getProvider();

    /**
     * Executes the callback on the best transaction connection known to the connection pool layer. In order of preference,
     * this service will look for a joinable connection in the following order:
     * <gl><li>ITransactionContext</li><li>IConnectionContext</li><li>New connection</li></gl>
     * 
     * Connections provided within an anonymous {@link ITransactionContext} are transactional and will be committed or rolled back
     * by the transaction manager. Connections provided within an anonymous {@link IConnectionContext} or from a new 
     * connection should not be changed beyond read-only operations.
     *  
     * This method does not perform a commit.
     */
	public <E>E withCurrentConnection(IConnectionRunnable<E> r) throws TeamRepositoryException;
	
    /**
     * Get the idle timeout in seconds of shared connections in the connection pool 
     */
    public long getIdleTime();
    
    /**
     * Set the idle timeout in seconds of shared connections in the connection pool
     */
    public void setIdleTime(long seconds);
    
    /**
     * Executes the callback on a new connection, using the following steps:
     * <ul> 
     * <li> obtains a connection </li>
     * <li> disables connection autocommit </li>
     * <li> executes the callback </li>
     * <li> commits or rolls back depending on whether the execution threw an exception </li>
     * <li> sets connection autocommit to enabled </li>
     * <li> Throws back into exception </li>
     * <li> returns the value returned by the runnable</li>
     * <li> closes the connection </li>
     * </ul>
     * The callback will execute in a new transactional context, and will be connected to by an independent database connection.
     */
    public <E>E withNewConnection(IConnectionRunnable<E> r) throws TeamRepositoryException; 
    
    /**
     * Creates a new deferred connection. Deferred connections are connections that
     * are isolated from the current transaction, i.e. from the <code>withCurrentConnection</code> connection. 
     * It will not represent
     * any pending changes, but it has no foreign key issues when inserting a new item causing the 
     * item to not be visible in future calls on the main transaction connection.
     * E.g. when a lock table grows too large a deadlock may occur when it happens to be written to both on
     * the main connection and on the deferred connection. Cleanup occurs within the deferred connection
     * context so it is independent of pending changes in the transaction.
     * 
     * Changes made to the database via the deferred connection are immediately committed.
     * 
     * When the callback returns, the deferred connection, if it was opened, is committed and
     * closed (rolled back and closed when the callback throws). The thread's current connection
     * is left open: a running transaction keeps the connection it holds.
     */
    public <E> E withNewDeferredConnection(IDeferredConnectionRunnable<E> runnable) throws TeamRepositoryException;

    /**
     * Executes the callback on the current deferred connection.
     */
	public <E> E withCurrentDeferredConnection(IDeferredConnectionRunnable<E> runnable) throws TeamRepositoryException;

}

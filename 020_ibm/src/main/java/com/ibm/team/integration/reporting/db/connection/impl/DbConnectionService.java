package com.ibm.team.integration.reporting.db.connection.impl;

import com.ibm.team.integration.reporting.db.connection.DbAccessProperties;
import com.ibm.team.integration.reporting.db.connection.IDbConnection;
import com.ibm.team.integration.reporting.db.connection.IDbConnectionFactory;
import com.ibm.team.integration.reporting.db.connection.IDbConnectionPool;
import com.ibm.team.integration.reporting.db.connection.IDbConnectionRunnable;
import com.ibm.team.integration.reporting.db.connection.IDbConnectionService;
import com.ibm.team.integration.reporting.db.connection.wrapper.DbConnection;
import com.ibm.team.integration.reporting.db.exception.DbAccessException;
import com.ibm.team.integration.reporting.db.jdbcdriver.DbDriverRegistry;
import com.ibm.team.integration.reporting.db.jdbcdriver.IDbDriver;
import com.ibm.team.integration.reporting.db.l10n.DbAccessMessages;

import java.sql.Connection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Singleton service used by the reporter to obtain a connection to the
 * database.  Permanent connection pools are reused based on the location
 * of the database server.
 */
public class DbConnectionService implements IDbConnectionService {
	/**
	 * Placeholder in the configured location that getConnectionFactory replaces with the password.
	 */
	static final String PASSWORD_PATTERN = "{password}"; //$NON-NLS-1$
	
    private static IDbConnectionService instance = null;
    
    private static final Object LOCK = new Object();

    /**
     * Creates the single instance on first call. Later calls return the same object.
     */
    public static synchronized IDbConnectionService getInstance() {
        synchronized ( LOCK ) {
            if ( instance == null )
                instance = new DbConnectionService();
        }
		
        return instance;		
	} //getInstance
    
    private static final Logger logger = Logger.getLogger( DbConnectionService.class.getName() );
    
	/// Hold connection pools for permanent connections, keyed by the
	/// trimmed database location.
	private final Map<String, IDbConnectionPool> connectionPools;
	/// Hold connection pools for temp connections.  These live in
	/// this set until they are destroyed.
	private final Set<IDbConnectionPool> tempConnectionPools;
    
    private DbConnectionService() {
    	this.connectionPools = new HashMap<String, IDbConnectionPool>();
    	this.tempConnectionPools = new HashSet<IDbConnectionPool>();
    } //constructor

    @Override
    public IDbConnection getConnection(DbAccessProperties dbProperties) throws DbAccessException {
    	return this.getConnection(dbProperties, true);
    }
    
    @Override
	public IDbConnection getTempConnection(DbAccessProperties dbAccessProperties) throws DbAccessException {
    	return this.getConnection(dbAccessProperties, false);
	}
    
    /**
     * Returns null, without throwing, when the properties are null or no pool could be built. Any
     * DbAccessException from the pool destroys the whole pool before rethrowing, so the next call
     * builds a new one.
     */
    private IDbConnection getConnection(DbAccessProperties dbProperties, boolean permConnection) throws DbAccessException {
    	IDbConnection dbConnection= null;
    	
		if ( dbProperties != null ) {
			IDbConnectionPool pool = getConnectionPool(dbProperties, permConnection);
    		
			if ( pool != null ) {
    			try {
    				dbConnection = pool.getConnection();
    				
    				// Set on every checkout because a pooled wrapper may be reused with other
    				// properties.
    				if ( dbConnection != null )
    					((DbConnection) dbConnection).setSchemaPrefix(dbProperties.getSchemaPrefix());
    			} catch ( DbAccessException e ) {
    				this.destroyConnectionPool(pool);
    				
    				throw e;
    			}
    		}
    	}
    	
    	return dbConnection;
    } //getConnection

	/**
	 * The pool comes from the wrapper, not from the properties. A temp pool is closed as soon as
	 * its connection is released.
	 */
	public void releaseConnection( IDbConnection dbConnection ) throws DbAccessException {
		if ( dbConnection != null ) {
			IDbConnectionPool connectionPool = ((DbConnection) dbConnection).getConnectionPool(); 
			connectionPool.releaseConnection(dbConnection);
			
			// If this was a temp pool, then destroy it now to close it.
			if ( this.tempConnectionPools.contains(connectionPool) )
				this.destroyConnectionPool(connectionPool);
		}
	} //releaseConnection

	/**
	 * Returns null without running the runnable when the connection or its JDBC connection is
	 * null. Any Throwable, Errors included, is logged and wrapped in DbAccessException.
	 */
	public Object executeAsRead(final IDbConnection dbConnection, final IDbConnectionRunnable runnable) throws DbAccessException {
        Object result = null;
        
        if ( dbConnection != null ) {
            final Connection sqlConnection = dbConnection.getConnection();
            try {
                if ( sqlConnection != null ) {
                    /*
                     * Clear the warnings so that old warnings are not
                     * reported when the connections are returned to the
                     * database from the runnable.  This will ensure
                     * that only the "new" warnings that occurred within
                     * this run are logged.
                     */
                    sqlConnection.clearWarnings();

                    /*
                     * In the context of this application, there is no need
                     * to perform a 'commit' after the workflow run.  Use
                     * the default mode of 'false' for the auto-commit to
                     * ensure that DB-rollback is issued when executing
                     * DB-connection is returned to the pool.
                     */
                    sqlConnection.setAutoCommit(false);
					

                    // Auto-commit off means releaseConnection rolls back. Release resets only
                    // auto-commit, so read-only and isolation stay set on the pooled connection.
                    // The vendor name must equal "oracle" exactly to get read-committed; every
                    // other vendor gets read-uncommitted.
                    sqlConnection.setReadOnly(true);
					if ("oracle".equals(dbConnection.getDbDriver().getVendorName()))
						sqlConnection.setTransactionIsolation(dbConnection.getDbDriver().readCommitted());
					else
						sqlConnection.setTransactionIsolation((dbConnection.getDbDriver().readUncommitted()));
					
                    /*
                     * Perform the database session operation.
                     */
                    result = runnable.run(dbConnection);
                }
            } catch ( Throwable e ) {
                final String message = DbAccessMessages.getString( "ERROR_DbConnectionService_executeFailed", //$NON-NLS-1$
                													dbConnection.getLoggableDatabaseLocation() );
                logger.error( message, e ); 
                throw new DbAccessException( message, e );
            }
        }
        
        return result;
	} //executeAsRead
	
	/**
	 * The location is trimmed, so values that differ only in surrounding spaces share one
	 * permanent pool. The key is the location before password substitution. Temp requests never
	 * reuse a pool and always get a new one.
	 */
	private IDbConnectionPool getConnectionPool(DbAccessProperties dbProperties, boolean permConnection) throws DbAccessException {
    	IDbConnectionPool connectionPool = null;
    	
    	// We attempt to reuse perm connections if possible.  If it is a temp pool, we don't
    	// look for it in the cache of pools.
    	String dbLocation = dbProperties.getLocation().trim();
    	
		// Lookup and creation happen under one lock, so concurrent permanent requests for a
		// location share a single pool.
		synchronized ( this.connectionPools ) {
			
			if ( permConnection ) {
				connectionPool = this.connectionPools.get(dbLocation);
			}
			
			// Create a new pool if needed.
			if ( connectionPool == null ) {
				
				// An unknown vendor gives no driver, which leads to no factory, no pool and a null
				// connection.
				final IDbDriver dbDriver = DbDriverRegistry.getInstance().getDriverByVendorName(dbProperties.getVendorName());
				
				// Determine if a new connection needs to be created.
	        	IDbConnectionFactory connectionFactory =  this.getConnectionFactory(dbDriver, dbProperties);
				if ( connectionFactory != null ) {
					connectionPool = new DbConnectionPool(connectionFactory, 
							dbProperties.getPoolSize(), 
							dbProperties.getConnectionWait(),
							dbProperties.getConnectionMaxAge(),
							dbDriver);
				}

				if ( connectionPool != null ) {
					if ( permConnection )
						this.connectionPools.put(dbLocation, connectionPool);
					else
						this.tempConnectionPools.add(connectionPool);
				}
				
			}

		}
		
		return connectionPool;
	}
	
	/**
	 * Returns null for a missing driver or a blank location. Every occurrence of the placeholder
	 * is replaced. A null password leaves the placeholder in place.
	 */
	private IDbConnectionFactory getConnectionFactory(IDbDriver dbDriver, DbAccessProperties dbProperties) throws DbAccessException {
		IDbConnectionFactory factory = null;
		
		String jdbcLocation = dbProperties.getLocation().trim();
		String password = dbProperties.getPassword();
		
		if ( dbDriver != null && jdbcLocation != null && jdbcLocation.trim().length() > 0 ) {
			
			if ( password != null ) {
		    	if ( jdbcLocation.contains(PASSWORD_PATTERN) ) {
		    		jdbcLocation = jdbcLocation.replace(PASSWORD_PATTERN, password);
		    	}
			}
	    	
	    	factory = new DbConnectionFactory(dbDriver, jdbcLocation);
		}
		
		return factory;
	} //getConnectionFactory 
	
	/**
	 * Holds the same lock as getConnectionPool, so no caller can receive a pool that is being
	 * removed. The pool is closed whether or not it was found in either collection.
	 */
	private void destroyConnectionPool(IDbConnectionPool connectionPool) {
		synchronized ( this.connectionPools ) {
			// Determine if this is a perm connection pool or temp
			// pool.  If it is "not" a temp pool, then we look for it
			// in the mapping using the location description.
			if ( !this.tempConnectionPools.contains(connectionPool) ) {
	
				// Iterate through the pools and find the matching entry.
				String poolKey = null;
				for ( String key : this.connectionPools.keySet() ) {
					// The map is keyed by location, so finding a permanent pool needs a scan by
					// value.
					if ( connectionPool.equals(this.connectionPools.get(key)) ) {
						poolKey = key;
						break;
					}
				}
	
				if ( poolKey != null ) {
					this.connectionPools.remove(poolKey);
				}
			}
			else {
				this.tempConnectionPools.remove(connectionPool);
			}

			connectionPool.close();

		}
	}
} //class DbConnectionService

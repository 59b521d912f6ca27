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
 * Singleton that hands out connections from per-database pools. Permanent pools are shared and
 * keyed by the trimmed location. Temporary pools are created for every request and are closed as
 * soon as a connection they gave out is released.
 */
public class DbConnectionService implements IDbConnectionService {
    /**
     * Placeholder in the location that is replaced with the password only when the connection
     * factory is built. Pool keys keep the placeholder, so the password never becomes part of a
     * map key.
     */
    static final String PASSWORD_PATTERN = "{password}"; //$NON-NLS-1$
    
    private static IDbConnectionService instance = null;

    private static final Object LOCK = new Object();
    private static final Logger logger = Logger.getLogger(DbConnectionService.class.getName());

    /**
     * Both the method lock and LOCK are held, so only one instance is ever created, even with
     * concurrent first calls.
     */
    public static synchronized IDbConnectionService getInstance() {
        synchronized(LOCK) {
            //
            // This Service is lazily initialized. It is created by the first client to perform an operation on it.
            //
            if (instance == null) {
                instance = new DbConnectionService();
            }
        }
        return instance;
    }

    //
    // All permanent DbConnectionPool instances owned by this Service:
    //   key   : database location that uniquely identifies the database
    //   value : IDbConnectionPool instance created for the database location
    //
    // This Map works in tandem with tempConnectionPools, which holds the temporary IDbConnectionPool instances that
    // get closed when a connection they gave out is released.
    //
    private final Map<String, IDbConnectionPool> connectionPools = new HashMap<String, IDbConnectionPool>();
    
    //
    // All DbConnectionPool instances owned by this Service that need to be closed when a connection they 
    // gave out is released.
    //
    private final Set<IDbConnectionPool> tempConnectionPools = new HashSet<IDbConnectionPool>();
    
    
    //
    // Hide constructor to force the only access to the service to be through getInstance method
    // so only one instance is ever created
    //
    private DbConnectionService() {
    }

    @Override
    public IDbConnection getConnection(DbAccessProperties dbProperties) throws DbAccessException {
        return getConnection(dbProperties, true);
    }

    @Override
    public IDbConnection getTempConnection(DbAccessProperties dbProperties) throws DbAccessException {
        return getConnection(dbProperties, false);
    }

    /**
     * Returns null, not an exception, when dbProperties is null or no pool could be built (no
     * driver for the vendor, or a blank location).
     */
    private IDbConnection getConnection(DbAccessProperties dbProperties, boolean permConnection) throws DbAccessException {
        IDbConnection dbConnection = null;
        
        if (dbProperties != null) {
            //
            // Lookup the connection pool for the database
            //
            IDbConnectionPool pool = getConnectionPool(dbProperties, permConnection); 
        
            if (pool != null) {
                try {
                    //
                    // Get a connection from the connection pool
                    //
                    dbConnection = pool.getConnection();
                    
                    // The cast assumes the pool hands out DbConnection wrappers; the schema prefix
                    // is set again on every checkout.
                    if (dbConnection != null) {
                        //
                        // Set the schema prefix onto the connection for use in sql builders
                        //
                        ((DbConnection)dbConnection).setSchemaPrefix(dbProperties.getSchemaPrefix());
                    }
                } catch (DbAccessException e) {
                    //
                    // If getting a connection failed, destroy this IDbConnectionPool so it can
                    // be recreated to provide connections for a retry attempt to get a IDbConnection.
                    //
                    destroyConnectionPool(pool);
                    // The failed pool is removed and closed before rethrowing, so the next call
                    // for the same location builds a fresh pool.
                    throw e;
                }
            }
        }
        
        return dbConnection;
    }

    @Override
    public void releaseConnection(IDbConnection dbConnection) throws DbAccessException {
        if (dbConnection != null) {
            // The connection carries its owning pool, so release needs no location lookup.
            IDbConnectionPool connectionPool = ((DbConnection)dbConnection).getConnectionPool();
            
            //
            // Release the connection back into the connection pool
            //
            connectionPool.releaseConnection(dbConnection);
            
            //
            // If this is a temporary IDbConnectionPool, ensure that it gets closed now.
            //
            if (tempConnectionPools.contains(connectionPool)) {
                // A temporary pool is closed right after its connection comes back, so each
                // temporary pool serves one checkout and release.
                destroyConnectionPool(connectionPool);
            }
        }
    }

    @Override
    public Object executeAsRead(IDbConnection dbConnection, IDbConnectionRunnable runnable) throws DbAccessException {
        Object result = null;
        
        if (dbConnection != null) {
            //
            // Get the jdbc connection from the connection
            //
            Connection sqlConnection = dbConnection.getConnection();

            try {
                // A timeout of 0 means no timeout for isValid. A null or invalid connection skips
                // the runnable and returns null without an exception.
                if ((sqlConnection != null) && sqlConnection.isValid(0)) {
                    //
                    // Clear any warnings
                    //
                    sqlConnection.clearWarnings();
                    
                    //
                    // Set the auto commit mode as false so we access the database in a single transaction
                    //
                    sqlConnection.setAutoCommit(false);
                
                    //
                    // Set the read only mode as true to indicate that we aren't writing to the database
                    //
                    sqlConnection.setReadOnly(true);
                    
                    // Exact, case-sensitive match on the vendor name set by the driver subclass.
                    if("oracle".equals(dbConnection.getDbDriver().getVendorName())) //$NON-NLS-1$
                       {
                          //
                          // Oracle does not support transaction isolation level of READ_UNCOMMITED
                          //
                          sqlConnection.setTransactionIsolation(dbConnection.getDbDriver().readCommitted());
                       }
                       else
                       {
                          //
                          // Set the transaction to READ_UNCOMMITED for all other vendors
                          //
                          sqlConnection.setTransactionIsolation(dbConnection.getDbDriver().readUncommitted());
                       }
                 
                    //
                    // Make the callback and execute the runnable from the client
                    //
                    result = runnable.run(dbConnection);
                }
            } catch (Exception e) {
                // Any exception, including one thrown by the client runnable, is logged and
                // wrapped in a DbAccessException.
                String message = DbAccessMessages.getString("ERROR_DbConnectionService_executeFailed", dbConnection.getLoggableDatabaseLocation() ); //$NON-NLS-1$
                logger.error(message, e);
                throw new DbAccessException(message, e);
            }
        }
        // Null here means either the runnable returned null or it never ran because the connection
        // was missing or invalid.
        return result ;
    }
    
    //
    // This method will find the connection pool for the database identified by dbProperties. If one isn't found, or a
    // temporary pool is requested, a new connection pool is created.
    //    
    private IDbConnectionPool getConnectionPool(DbAccessProperties dbProperties, boolean permConnection) throws DbAccessException {
        IDbConnectionPool connectionPool = null;
        
        // Trimmed so locations differing only in surrounding whitespace share one permanent pool.
        String dbLocation = dbProperties.getLocation().trim();

        // This lock guards both connectionPools and tempConnectionPools. Lookup and insert happen
        // under it, so one location never gets two permanent pools.
        synchronized (connectionPools) {
            // Temporary requests skip the lookup and always get a new pool.
            if(permConnection) {
                //
                // First see if we already have a IDbConnectionPool instance for this database location
                //
                connectionPool = connectionPools.get(dbLocation);
            }
            
            //
            // If there is no connection pool for this database then we need to create one
            //
            if (connectionPool == null) {
                //
                // Obtain the driver used for performing all JDBC calls for this database
                //
                IDbDriver dbDriver = DbDriverRegistry.getInstance().getDriverByVendorName(dbProperties.getVendorName());
                
                //
                // Create an IDbConnectionFactory that connects to the database and creates the java.sql.Connection instances
                //
                IDbConnectionFactory connectionFactory = getConnectionFactory(dbDriver, dbProperties);
                
                //
                // Create the connection pool
                //
                if (connectionFactory != null) {
                    connectionPool = new DbConnectionPool(connectionFactory, dbProperties.getPoolSize(), dbProperties.getConnectionWait(),
                        dbProperties.getConnectionMaxAge(), dbDriver);
                }
                
                if(connectionPool != null) {
                    if(permConnection) {
                        // Only permanent pools are registered by location; temporary ones are
                        // tracked only so releaseConnection and destroyConnectionPool can tell
                        // them apart.
                        connectionPools.put(dbLocation, connectionPool);
                    } else {
                        tempConnectionPools.add(connectionPool);
                    }
                }
            }
        }
        
        return connectionPool;
    }

    //
    // Create an IDbConnectionFactory to use in the creation of java.sql.Connection instances for the IDbConnectionPool.
    //
    private IDbConnectionFactory getConnectionFactory(IDbDriver dbDriver, DbAccessProperties dbProperties) throws DbAccessException {
        IDbConnectionFactory factory = null;
        String jdbcLocation = dbProperties.getLocation().trim();
        String password = dbProperties.getPassword();
        
        //
        // Replace the password pattern in the URL with the password before going to the vendor
        //
        if((dbDriver != null) && (jdbcLocation != null && jdbcLocation.trim().length() > 0)) {
            // Every occurrence is replaced. For example, "...;password={password}" with password
            // "pw" becomes "...;password=pw". A null password leaves the placeholder in the URL.
            if((password != null) && (jdbcLocation.contains(DbConnectionService.PASSWORD_PATTERN))) {
                jdbcLocation = jdbcLocation.replace(DbConnectionService.PASSWORD_PATTERN, password);
            }
            // A null factory, from a missing driver or a blank location, leaves getConnectionPool
            // returning null.
            factory = new DbConnectionFactory(dbDriver, jdbcLocation);
        }
        
        return factory;
    }
    
    //
    // Close the connection pool and remove it from this Service.
    //
    private void destroyConnectionPool(IDbConnectionPool connectionPool) {
        // Removal and close happen under the same lock as lookup, so a later lookup cannot find a
        // pool that is being closed.
        synchronized (connectionPools) {
            //
            // First remove the connection pool from this Service, either from the permanent pools
            // or from the temporary pools.
            //
            if(!tempConnectionPools.contains(connectionPool)) {
                // The key is not known here, so the map is scanned for the pool using equals.
                String poolKey = null;
                for (String key : connectionPools.keySet()) {
                    if(connectionPool.equals(connectionPools.get(key))) {
                        poolKey = key;
                        break;
                    }
                }
                
                if(poolKey != null) {
                    connectionPools.remove(poolKey);
                }    
            } else {
                tempConnectionPools.remove(connectionPool);
            }
            
            //
            // Close the connection pool to free up the database resources hanging onto the java.sql.Connection. We will be
            // recreating the connection pool in any future calls to getConnection.
            //
            connectionPool.close();
        }
    }
}

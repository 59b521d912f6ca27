package com.ibm.team.integration.reporting.db.connection.impl;

import com.ibm.team.integration.reporting.db.connection.IDbConnection;
import com.ibm.team.integration.reporting.db.connection.IDbConnectionFactory;
import com.ibm.team.integration.reporting.db.connection.IDbConnectionPool;
import com.ibm.team.integration.reporting.db.connection.wrapper.DbConnection;
import com.ibm.team.integration.reporting.db.exception.DbAccessException;
import com.ibm.team.integration.reporting.db.jdbcdriver.IDbDriver;
import com.ibm.team.integration.reporting.db.l10n.DbAccessMessages;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Db connection factory used to create connections and disconnect the
 * database driver.
 */
public class DbConnectionFactory implements IDbConnectionFactory {
	/**
	 * All logging below passes through getLoggableDatabaseLocation(), never databaseLocation,
	 * because the service may have substituted a password into databaseLocation.
	 */
	private static final Logger logger = Logger.getLogger(DbConnectionFactory.class.getName());

	/// Set to true during the first connection to log the product name and
	/// version of the database server and the driver name and version of
	/// the JDBC drivers that are used to connect.
	private Boolean logFirstConnectionAttempt = true;
	/**
	 * Both flags are read and cleared only inside synchronized(this), so each message is logged
	 * once per factory even when several threads connect at the same time.
	 */
	private Boolean logFirstConnectionSuccess = true;
	private final IDbDriver dbDriver;
	private final String databaseLocation;

	/**
	 * Constructor for this factory.  Also expects a database URI (e.g.,
	 * jdbc:suppported-driver//database-server:port?connection-params.
	 * 
	 * @param dbLocation			A JDBC URI to the database server
	 */
	public DbConnectionFactory(IDbDriver dbDriver, String dbLocation) {
	    this.dbDriver = dbDriver;
		this.databaseLocation = dbLocation;
	} //constructor

	/**
	 * Order matters: log the attempt, connect, check the connection, check the version, log
	 * success, wrap, then run keep-alive. Any SQLException on the way, including from the metadata
	 * calls, becomes a DbAccessException. DbAccessException from the checks passes through
	 * unchanged.
	 */
	@Override
	public IDbConnection createConnection(IDbConnectionPool connectionPool) throws DbAccessException {

		try {
		    /*
		     * Log an "attempt" message prior to attempting to connect to the
		     * database, but only log it once as an indication that the system
		     * has started a database session.  If the system fails the
		     * connection this message serves as a basic root-cause analysis
		     * for the failure.  This message also logs connection
		     * configuration information for reference.
		     */
		    synchronized ( this ) {
		    	// Logged before connecting, so a failed first connection still leaves a trace of
		    	// the target location in the log.
		    	if ( logFirstConnectionAttempt ) {
					final String message = DbAccessMessages.getString( "INFO_DbConnectionFactory_connectAttempt", //$NON-NLS-1$
																	    getLoggableDatabaseLocation() );
					logger.info( message );
					logFirstConnectionAttempt = false;
		    	}
		    }
		    /*
		     * Create the connection.
		     */
			final Connection baseConnection = dbDriver.getConnection(this.databaseLocation);
			
			/*
			 * Verify that the connection is created and configured to work
			 * with this reporter.
			 */
			checkConnection(baseConnection);
			// Runs after checkConnection, so the version check never sees a null or closed
			// connection.
			dbDriver.checkDbVersion(baseConnection);
			
			/*
			 * Log an "success" message immediately after the connection is
			 * established.
			 */
		    synchronized ( this ) {
		    	// Cleared only after a success, so if the first attempts fail, the first later
		    	// success is still logged.
		    	if ( logFirstConnectionSuccess ) {
		    		final String message = DbAccessMessages.getString( "INFO_DbConnectionFactory_connectSuccess", //$NON-NLS-1$
		    							baseConnection.getMetaData().getDatabaseProductName(),
										baseConnection.getMetaData().getDatabaseProductVersion(),
										dbDriver.getConnectionURL(getLoggableDatabaseLocation()),
										baseConnection.getMetaData().getDriverName(),
										baseConnection.getMetaData().getDriverVersion() );
		    		logger.info( message );
		    		logFirstConnectionSuccess = false;
		    	}
		    }
		    /*
		     * Wrap the connection in the "reportal" wrapper class.
		     */
			final IDbConnection wrappedConnection = new DbConnection(baseConnection,
					dbDriver,
					connectionPool);
			     
		    dbDriver.performKeepAliveOperation(baseConnection);

			
			return wrappedConnection;
		} catch ( SQLException e ) {
			final String msg = DbAccessMessages.getString( "ERROR_DbConnectionFactory_failedToConnect", //$NON-NLS-1$
																getLoggableDatabaseLocation(),
																e.getMessage() );
			throw new DbAccessException(msg, e);
		}
	} //createConnection

	public String getLoggableDatabaseLocation() {
		return dbDriver.getLoggableDatabaseLocation(this.databaseLocation);
	}
	
	/**
	 * Only disconnects the driver for this location. Closing pooled connections is left to the
	 * pool.
	 */
	public void close() {
		// disconnect the db driver
		dbDriver.disconnect(this.databaseLocation);
	}
	
	/**
	 * Verifies that the specified connection is not null and has not been
	 * closed.
	 * 
	 * @param connection
	 */
	private void checkConnection(Connection connection) throws DbAccessException {
	    // Collects at most one exception and throws it at the end. A null connection means not
	    // created, a closed one means closed, and an isClosed() failure means failing, with the
	    // SQLException as its cause.
	    DbAccessException newExp = null;
		if ( connection == null ) {
            final String message = DbAccessMessages.getString("ERROR_DbConnectionFactory_connectionNotCreated",
            										            dbDriver.getVendorName(),
            										            getLoggableDatabaseLocation() ); //$NON-NLS-1$
            newExp = new DbAccessException(message);
		} else {
		    try {
		        if ( connection.isClosed() ) {
    	            final String message = DbAccessMessages.getString("ERROR_DbConnectionFactory_connectionClosed",
                    													getLoggableDatabaseLocation() ); //$NON-NLS-1$
    	            newExp = new DbAccessException(message);
    	        }
		    } catch ( SQLException e ) {
	            final String message = DbAccessMessages.getString("ERROR_DbConnectionFactory_connectionFailing", //$NON-NLS-1$
				    													getLoggableDatabaseLocation() );
	            newExp = new DbAccessException(message, e);            
		    }
		}
		if ( newExp != null )
		    throw newExp;
		
		return;
	} //checkConnection
} //class DbConnectionFactory

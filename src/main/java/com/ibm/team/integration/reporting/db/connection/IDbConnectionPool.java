package com.ibm.team.integration.reporting.db.connection;

import com.ibm.team.integration.reporting.db.exception.DbAccessException;
import com.ibm.team.integration.reporting.db.jdbcdriver.IDbDriver;

/**
 * Application level connection pool.  By default, this application manages
 * a pool through the {@link com.ibm.team.integration.reporting.db.connection.impl.DbConnectionPool} class.
 */
public interface IDbConnectionPool {

	/**
	 * Returns a connection.
	 * 
	 * @return connection from the pool
	 * @throws DbAccessException
	 */
	public IDbConnection getConnection() throws DbAccessException;

	/**
	 * Release resources of the specified connection to the pool.
	 *
	 * @param dbConnection IDbConnection
	 */
	public void releaseConnection(IDbConnection dbConnection);

	/**
	 * Discard connection in the lifecycle of the application.  It is important
	 * to discard connections when they can no longer be used due to exception.
	 * It is important to release all open resources (prepared statements,
	 * statements, resultsets) prior to discarding, unless they are no longer
	 * accessible via the exceptions.
	 *
	 * @param dbConnection IDbConnection
	 */
	public void discardConnection(IDbConnection dbConnection) throws DbAccessException;
	
	/**
	 * Returns a logging-ready database name
	 * 
	 * @return loggable database location
	 */
	public String getLoggableDatabaseLocation();
	
	/**
	 * Shutdown the entire connection pool.
	 */
	public void close();
	
	/**
	 * Returns the instance of the database driver, which matches the
	 * JDBC URL.
	 * 
	 * @return drv {@link IDbDriver}
	 */
	public IDbDriver getDbDriver();
} //interface IDbConnectionPool

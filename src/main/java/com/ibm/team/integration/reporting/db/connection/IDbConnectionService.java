package com.ibm.team.integration.reporting.db.connection;

import com.ibm.team.integration.reporting.db.exception.DbAccessException;

/**
 * Hands out connections to reporting databases from pools kept per database location.
 */
public interface IDbConnectionService {

	/**
	 * A connection from the lasting pool of the properties' location.
	 */
	public IDbConnection getConnection(DbAccessProperties dbProperties) throws DbAccessException;

	/**
	 * A connection from a pool of its own, which is closed when the connection is released.
	 */
	public IDbConnection getTempConnection(DbAccessProperties dbAccessProperties) throws DbAccessException;

	/**
	 * Gives the connection back to its pool.
	 */
	public void releaseConnection(IDbConnection dbConnection) throws DbAccessException;

	/**
	 * Runs the work on the connection in a read-only transaction and returns its result.
	 */
	public Object executeAsRead(IDbConnection dbConnection, IDbConnectionRunnable runnable) throws DbAccessException;
}

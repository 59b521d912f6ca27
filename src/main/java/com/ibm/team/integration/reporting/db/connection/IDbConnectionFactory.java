package com.ibm.team.integration.reporting.db.connection;

import com.ibm.team.integration.reporting.db.exception.DbAccessException;

/**
 * Makes the connections of a connection pool to one database location.
 */
public interface IDbConnectionFactory {

	/**
	 * A new connection owned by the given pool.
	 */
	public IDbConnection createConnection(IDbConnectionPool connectionPool) throws DbAccessException;

	/**
	 * The database location with user and password masked, for messages.
	 */
	public String getLoggableDatabaseLocation();

	/**
	 * Lets go of what the factory holds for its location.
	 */
	public void close();
}

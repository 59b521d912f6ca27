package com.ibm.team.integration.reporting.db.connection;

/**
 * Work done on a database connection, run by IDbConnectionService.executeAsRead.
 */
public interface IDbConnectionRunnable {

	/**
	 * Does the work on the connection; the result is handed back to the caller of executeAsRead.
	 */
	public Object run(IDbConnection connection);
}

package com.ibm.team.integration.reporting.db.connection;

import java.sql.ResultSet;

/**
 * The result of a query run through a pooled connection; it knows its statement and its connection,
 * so that whoever reads it to the end can close the statement and give the connection back.
 */
public interface IDbResultSet extends ResultSet {

	/**
	 * The pooled connection the query ran on.
	 */
	public IDbConnection getDbConnection();

	/**
	 * The statement that ran the query.
	 */
	public IDbStatement getDbStatement();
}

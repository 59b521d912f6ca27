/*
 * Wraps one JDBC connection that it obtains by name from the DBConnectionManager singleton and
 * releases through that manager on close. Commit, rollback and auto-commit changes are skipped
 * once the connection is closed. Every SQL string passes through getQuery, which fills the %s
 * placeholder, before a statement is prepared. Warnings raised at prepare time are traced, not
 * thrown.
 */
package com.ibm.es.nuvo.crawler.web.db;

import com.ibm.es.nuvo.crawler.web.error.ArgCheck;
import com.ibm.es.nuvo.crawler.web.error.WCException;
import com.ibm.es.nuvo.logging.ExtendedLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.logging.Level;

public class DBConnection
{
 	private static final String  copyright = "Acme Confidential OCO Source Materials 5724-R21 \u00a9 Copyright Acme Software  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";
    private static final ExtendedLogger tracer = ExtendedLogger.getLogger("NuvoTracer." + DBConnection.class.getName());

	private String id;
	private Connection connection;

	DBConnection(String name) throws WCException
	{
		// The name is kept so close can tell the manager which connection to release.
		id = name;
		connection = DBConnectionManager.instance().makeConnection(name);
	}

	/** Close this DBConnection. */
	public void close() throws SQLException
	{
		// Closing twice does nothing extra: the second call sees isClosed true and neither closes
		// nor notifies the manager again.
		if(connection != null && !isClosed())
		{
			connection.close();
			DBConnectionManager.instance().closeConnection(id);
		}
	}

	public boolean isClosed() throws SQLException
	{
		return connection.isClosed();
	}

	/** Commit all work since the beginning or since the last call to commit(). */
	public void commit() throws SQLException
	{
		if(connection != null && !isClosed())
		{
			connection.commit();
		}
	}

	/** Rollback to the last commit. */
	public void rollback() throws SQLException
	{
		if(connection != null && !isClosed())
		{
			connection.rollback();
		}
	}

	public void setAutoCommit(boolean yn) throws SQLException
	{
		if(connection != null && !isClosed())
		{
			connection.setAutoCommit(yn);
		}
	}

	Connection getConnection()
	{
		return connection;
	}

	/** Create a PreparedStatement with the given SQL. */
	public PreparedStatement prepareStatement(String query) throws WCException, SQLException
	{
		ArgCheck.notNull("sql", query);
		ArgCheck.notNull("connection", connection);

		query = getQuery(query);
		PreparedStatement preparedStatement = connection.prepareStatement(query);

		// Warnings do not stop preparation; they are logged only when FINE tracing is on.
		SQLWarning warnings = preparedStatement.getWarnings();
		if(warnings != null && tracer.isLoggable(Level.FINE))
		{
			tracer.log(Level.FINE, "The SQL statement cannot be prepared. An SQL statement is a command for the database where crawled documents are stored.", warnings);
		}

		return preparedStatement;
	}

	/**
	 * Create a PreparedStatement with the given SQL suitable for updating rows
	 * in a ResultSet under the control of the caller.
	 */
	public PreparedStatement prepareStatementForUpdate(String query) throws WCException, SQLException
	{
		ArgCheck.notNull("sql", query);
		ArgCheck.notNull("connection", connection);

		query = getQuery(query);
		// Forward-only, updatable result sets let the caller change rows in place while stepping
		// through them once.
		PreparedStatement preparedStatement = connection.prepareStatement(
				query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);

		SQLWarning warnings = preparedStatement.getWarnings();
		if(warnings != null && tracer.isLoggable(Level.FINE))
		{
			tracer.log(Level.FINE, "The SQL statement cannot be prepared. An SQL statement is a command for the database where crawled documents are stored.", warnings);
		}

		return preparedStatement;
	}

	private String getQuery(String macroQuery) throws WCException
	{
		ArgCheck.notNull("sql", macroQuery);

		// replaceAll reads %s as a regex, but neither character is special, so every occurrence is
		// replaced; for example, "SELECT * FROM %s.URL" becomes "SELECT * FROM whitney.URL".
		String query = macroQuery.replaceAll("%s", "whitney");

		if(tracer.isLoggable(Level.FINEST))
		{
			tracer.finest(query);
		}

		return query;
	}

	/** Create a Statement. */
	public Statement createStatement() throws WCException, SQLException
	{
		ArgCheck.notNull("connection", connection);

		return connection.createStatement();
	}
}

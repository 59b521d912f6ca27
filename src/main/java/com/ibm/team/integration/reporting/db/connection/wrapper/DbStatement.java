/*
 * Wraps a JDBC statement handed out by a DbConnection so that closing it is reported back to that
 * connection. The constructor only stores the pair, and every JDBC method then delegates straight
 * to the driver's statement. The exceptions are executeQuery and getResultSet, which pass their
 * results through wrap so the caller gets result sets tied to this statement. Closing must go
 * through this object: closing the driver's statement directly, for example after unwrap, never
 * reaches statementClosed.
 */
package com.ibm.team.integration.reporting.db.connection.wrapper;

import com.ibm.team.integration.reporting.db.connection.IDbConnection;
import com.ibm.team.integration.reporting.db.connection.IDbStatement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * A statement made through a DbConnection: it passes every call on to the JDBC statement and tells
 * the connection when it is closed, so that the connection can report the statements left open.
 * The result sets it makes are DbResultSets, which know the statement and the connection.
 */
public class DbStatement extends DbLeakWrapper implements IDbStatement {

	/**
	 * Kept as the concrete DbConnection rather than the interface because close needs its
	 * statementClosed callback; getDbConnection hands the same object out.
	 */
	private final DbConnection connection;
	/**
	 * The driver's statement that every call goes to; this class adds no other fields besides it
	 * and the connection.
	 */
	private final Statement statement;

	/**
	 * Neither argument is checked: a null statement fails on the first delegated call, and a null
	 * connection fails in close.
	 */
	public DbStatement(DbConnection connection, Statement statement) {
		this.connection = connection;
		this.statement = statement;
	}

	/**
	 * The pooled connection the statement was made on.
	 */
	public IDbConnection getDbConnection() {
		return connection;
	}

	/**
	 * The result set as a DbResultSet of this statement; null stays null.
	 */
	protected ResultSet wrap(ResultSet resultSet) {
		// A new DbResultSet is made on each call, so calling getResultSet twice gives two wrappers
		// over the same driver result set.
		return resultSet == null ? null : new DbResultSet(this, resultSet);
	}

	/**
	 * Closes the JDBC statement; the connection no longer counts it as open, even when closing
	 * fails.
	 */
	@Override
	public void close() throws SQLException {
		// The finally block runs statementClosed even when the driver throws, and the driver's
		// SQLException still reaches the caller afterwards; if statementClosed itself throws, that
		// exception replaces the driver's.
		try {
			statement.close();
		} finally {
			connection.statementClosed(this);
		}
	}

	@Override
	public void addBatch(String p0) throws SQLException {
		statement.addBatch(p0);
	}

	@Override
	public void cancel() throws SQLException {
		statement.cancel();
	}

	@Override
	public void clearBatch() throws SQLException {
		statement.clearBatch();
	}

	@Override
	public void clearWarnings() throws SQLException {
		statement.clearWarnings();
	}

	@Override
	public void closeOnCompletion() throws SQLException {
		statement.closeOnCompletion();
	}

	@Override
	public boolean execute(String p0, int[] p1) throws SQLException {
		return statement.execute(p0, p1);
	}

	@Override
	public boolean execute(String p0, String[] p1) throws SQLException {
		return statement.execute(p0, p1);
	}

	@Override
	public boolean execute(String p0, int p1) throws SQLException {
		return statement.execute(p0, p1);
	}

	@Override
	public boolean execute(String p0) throws SQLException {
		return statement.execute(p0);
	}

	@Override
	public int[] executeBatch() throws SQLException {
		return statement.executeBatch();
	}

	@Override
	public long[] executeLargeBatch() throws SQLException {
		return statement.executeLargeBatch();
	}

	@Override
	public long executeLargeUpdate(String p0, int[] p1) throws SQLException {
		return statement.executeLargeUpdate(p0, p1);
	}

	@Override
	public long executeLargeUpdate(String p0, String[] p1) throws SQLException {
		return statement.executeLargeUpdate(p0, p1);
	}

	@Override
	public long executeLargeUpdate(String p0, int p1) throws SQLException {
		return statement.executeLargeUpdate(p0, p1);
	}

	@Override
	public long executeLargeUpdate(String p0) throws SQLException {
		return statement.executeLargeUpdate(p0);
	}

	@Override
	public ResultSet executeQuery(String p0) throws SQLException {
		// Wrapped, so the result set leads back to this statement and its connection; a null from
		// the driver stays null.
		return wrap(statement.executeQuery(p0));
	}

	@Override
	public int executeUpdate(String p0, int[] p1) throws SQLException {
		return statement.executeUpdate(p0, p1);
	}

	@Override
	public int executeUpdate(String p0, String[] p1) throws SQLException {
		return statement.executeUpdate(p0, p1);
	}

	@Override
	public int executeUpdate(String p0, int p1) throws SQLException {
		return statement.executeUpdate(p0, p1);
	}

	@Override
	public int executeUpdate(String p0) throws SQLException {
		return statement.executeUpdate(p0);
	}

	@Override
	public Connection getConnection() throws SQLException {
		// Returns the driver's own Connection, not the DbConnection; callers that need the pooled
		// wrapper must use getDbConnection.
		return statement.getConnection();
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return statement.getFetchDirection();
	}

	@Override
	public int getFetchSize() throws SQLException {
		return statement.getFetchSize();
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		// The generated keys come back as the driver's own result set; unlike executeQuery, this
		// call does not go through wrap.
		return statement.getGeneratedKeys();
	}

	@Override
	public long getLargeMaxRows() throws SQLException {
		return statement.getLargeMaxRows();
	}

	@Override
	public long getLargeUpdateCount() throws SQLException {
		return statement.getLargeUpdateCount();
	}

	@Override
	public int getMaxFieldSize() throws SQLException {
		return statement.getMaxFieldSize();
	}

	@Override
	public int getMaxRows() throws SQLException {
		return statement.getMaxRows();
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		return statement.getMoreResults();
	}

	@Override
	public boolean getMoreResults(int p0) throws SQLException {
		return statement.getMoreResults(p0);
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		return statement.getQueryTimeout();
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		// Wrapped like executeQuery; the null that JDBC returns when the current result is an
		// update count or there are no more results stays null.
		return wrap(statement.getResultSet());
	}

	@Override
	public int getResultSetConcurrency() throws SQLException {
		return statement.getResultSetConcurrency();
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		return statement.getResultSetHoldability();
	}

	@Override
	public int getResultSetType() throws SQLException {
		return statement.getResultSetType();
	}

	@Override
	public int getUpdateCount() throws SQLException {
		return statement.getUpdateCount();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return statement.getWarnings();
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		return statement.isCloseOnCompletion();
	}

	@Override
	public boolean isClosed() throws SQLException {
		// Reflects only the driver's state and says nothing about whether the connection has been
		// told of the close.
		return statement.isClosed();
	}

	@Override
	public boolean isPoolable() throws SQLException {
		return statement.isPoolable();
	}

	@Override
	public boolean isWrapperFor(Class<?> p0) throws SQLException {
		// Answers for the driver's statement only, not for this wrapper's own types.
		return statement.isWrapperFor(p0);
	}

	@Override
	public void setCursorName(String p0) throws SQLException {
		statement.setCursorName(p0);
	}

	@Override
	public void setEscapeProcessing(boolean p0) throws SQLException {
		statement.setEscapeProcessing(p0);
	}

	@Override
	public void setFetchDirection(int p0) throws SQLException {
		statement.setFetchDirection(p0);
	}

	@Override
	public void setFetchSize(int p0) throws SQLException {
		statement.setFetchSize(p0);
	}

	@Override
	public void setLargeMaxRows(long p0) throws SQLException {
		statement.setLargeMaxRows(p0);
	}

	@Override
	public void setMaxFieldSize(int p0) throws SQLException {
		statement.setMaxFieldSize(p0);
	}

	@Override
	public void setMaxRows(int p0) throws SQLException {
		statement.setMaxRows(p0);
	}

	@Override
	public void setPoolable(boolean p0) throws SQLException {
		statement.setPoolable(p0);
	}

	@Override
	public void setQueryTimeout(int p0) throws SQLException {
		statement.setQueryTimeout(p0);
	}

	@Override
	public <T> T unwrap(Class<T> p0) throws SQLException {
		// Asks only the driver's statement, so the objects it returns come from the driver rather
		// than from this wrapper.
		return statement.unwrap(p0);
	}

}

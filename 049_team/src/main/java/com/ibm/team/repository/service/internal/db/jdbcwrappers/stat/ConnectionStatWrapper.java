/*
 * Wraps a JDBC Connection so that connection-level operations are timed and reported to a
 * statistics collector, while most other calls go straight to the driver connection. Each
 * statement or call handed out is itself wrapped, with this connection as its owner and the moment
 * the request began. It stays in a shared open-statements list until statementClosed removes it.
 * close, and commit under close-at-commit holdability, walk that list to tell every recorded
 * statement wrapper that its result sets are gone. A cached holdability value decides the commit
 * behaviour, so it must stay in step with the driver.
 */
package com.ibm.team.repository.service.internal.db.jdbcwrappers.stat;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class ConnectionStatWrapper extends AbstractStatWrapper implements Connection {
	
	/**
	 * Raw wall-clock milliseconds without the per-wrapper never-backwards guard of now(); it is on
	 * the same clock as getCreationStart(), so it can be taken before connecting and passed as the
	 * startTime of the two-argument constructor.
	 */
	public static long staticNow() { return rawNow(); }

    private final Connection theConnection;
    /**
     * Cached cursor holdability of the driver connection, read by commit instead of asking the
     * driver each time; if the driver cannot report it, HOLD_CURSORS_OVER_COMMIT stays in force
     * and commit leaves statements alone.
     */
    private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    /**
     * Statement wrappers created here and not yet reported closed; add and remove synchronize on
     * the list itself.
     */
    private final List openStatements = new ArrayList();

	public ConnectionStatWrapper(Connection theConnection) {
		super();
		this.theConnection = theConnection;
		// Holdability is read once up front; a failure is logged rather than thrown, so wrapping
		// never fails for this reason and the default above is kept.
		try {
			holdability = theConnection.getHoldability();
		} catch (SQLException e) {
			sqlTxLogger.error("Unable to get cursor holdability", e);
		}
	}
	public ConnectionStatWrapper(Connection theConnection, long startTime) {
		this(theConnection);
		// Time from the caller's start to this wrapper's creation, recorded as the connect cost;
		// e.g. startTime 1000 and creation at 1250 give 250 ms.
		long duration = getCreationStart() - startTime;
		collect("connect", (int) duration, 0l);
	}
    
    /**
     * Tells each recorded statement wrapper that its result sets are closed; it neither takes the
     * list lock nor removes entries, so statements stay recorded until statementClosed is called
     * for them.
     */
    public void implicitlyCloseOpenStatements() {
    	Iterator iter = openStatements.iterator();
    	while (iter.hasNext()) {
    		StatementStatWrapper wrapper = (StatementStatWrapper)iter.next();
    		wrapper.openResultSetsClosed();
    	}
    }
    
    private void recordStatement(StatementStatWrapper wrapped)
    {
    	synchronized(openStatements) {
    		openStatements.add(wrapped);
    	}
    }
    
    /**
     * Each wrap overload builds the matching wrapper type with this connection as owner and the
     * caller's start time, then records it in the open list; the two SQL-taking overloads also
     * give the wrapper the SQL text.
     */
    private Statement wrap(Statement stmt, long start)
    {
    	StatementStatWrapper wrapped = new StatementStatWrapper(this, stmt, start);
    	recordStatement(wrapped);
        return wrapped;
    }
    private PreparedStatement wrap(PreparedStatement stmt, String sql, long start)
    {
    	PreparedStatementStatWrapper wrapped = new PreparedStatementStatWrapper(this, stmt, sql, start);
    	recordStatement(wrapped);
        return wrapped;
    }
    private CallableStatement wrap(CallableStatement stmt, String sql, long start)
    {
    	CallableStatementStatWrapper wrapped = new CallableStatementStatWrapper(this, stmt, sql, start);
    	recordStatement(wrapped);
        return wrapped;
    }
    /**
     * Drops a wrapper from the open list; a wrapper that is not in the list leaves it unchanged.
     */
    public void statementClosed(StatementStatWrapper stmt)
    {
    	synchronized(openStatements) {
    		openStatements.remove(stmt);
    	}
    }
	public void clearWarnings() throws SQLException {
		theConnection.clearWarnings();
	}

	public void close() throws SQLException {
		final long start = now();
		// Only the driver close is timed, but the finally block runs even if that close throws, so
		// statement wrappers are still notified and a close sample is still recorded.
		try {
			theConnection.close();
		} finally {
			implicitlyCloseOpenStatements();
			final long duration = now() - start;
			collect("close", (int) duration, 0L);
    	}
	}

	public void commit() throws SQLException {
		// The debug message is built only when debug logging is on, since it includes the
		// connection's string form.
		if (sqlTxLogger.isDebugEnabled()) {
    		StringBuffer b = new StringBuffer();
    		b.append("----------------->COMMIT: ").append(theConnection);
    		sqlTxLogger.debug(b);
		}
		// With close-at-commit holdability the driver closes cursors, so statement wrappers are
		// notified first; this happens before the commit call, so they are notified even if the
		// commit then throws.
		if (holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT) {
			implicitlyCloseOpenStatements();
		}
		// The recorded time covers only the driver commit, not the logging or notification above;
		// if commit throws, nothing is recorded.
		final long start = now();
		theConnection.commit();
		final long duration = now() - start;
		collect("commit", (int) duration, 0L);
	}

	public Statement createStatement() throws SQLException {
		// The start is taken before the driver call, so the time handed to the wrapper includes
		// the driver's own creation work.
		final long start = now();
		return wrap(theConnection.createStatement(), start);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		final long start = now();
		return wrap(theConnection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability), start);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		final long start = now();
		return wrap(theConnection.createStatement(resultSetType, resultSetConcurrency), start);
	}

	public boolean getAutoCommit() throws SQLException {
		return theConnection.getAutoCommit();
	}

	public String getCatalog() throws SQLException {
		return theConnection.getCatalog();
	}

	/**
	 * Refreshes the cache from the driver, so a holdability changed by other means is picked up
	 * here.
	 */
	public int getHoldability() throws SQLException {
		holdability = theConnection.getHoldability();
		return holdability;
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return theConnection.getMetaData();
	}

	public int getTransactionIsolation() throws SQLException {
		return theConnection.getTransactionIsolation();
	}

	public Map getTypeMap() throws SQLException {
		return theConnection.getTypeMap();
	}

	public SQLWarning getWarnings() throws SQLException {
		return theConnection.getWarnings();
	}

	public boolean isClosed() throws SQLException {
		return theConnection.isClosed();
	}

	public boolean isReadOnly() throws SQLException {
		return theConnection.isReadOnly();
	}

	public String nativeSQL(String sql) throws SQLException {
		return theConnection.nativeSQL(sql);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		final long start = now();
		final CallableStatement result = theConnection.prepareCall(sql, resultSetType,
				resultSetConcurrency, resultSetHoldability);
		return wrap(result, sql, start);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		final long start = now();
		final CallableStatement result = theConnection.prepareCall(sql, resultSetType, resultSetConcurrency);
		return wrap(result, sql, start);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		final long start = now();
		final CallableStatement result = theConnection.prepareCall(sql);
		return wrap(result, sql, start);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		final long start = now();
		final PreparedStatement result = theConnection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		return wrap(result, sql, start);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		final long start = now();
		final PreparedStatement result = theConnection.prepareStatement(sql, resultSetType, resultSetConcurrency);
		return wrap(result, sql, start);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
		final long start = now();
		final PreparedStatement result = theConnection.prepareStatement(sql, autoGeneratedKeys);
		return wrap(result, sql, start);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
		final long start = now();
		final PreparedStatement result = theConnection.prepareStatement(sql, columnIndexes);
		return wrap(result, sql, start);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
		final long start = now();
		final PreparedStatement result = theConnection.prepareStatement(sql, columnNames);
		return wrap(result, sql, start);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		final long start = now();
		PreparedStatement result = null;
		
		// On failure the SQL text is logged and the same exception rethrown; wrap is not reached,
		// so nothing is added to the open list.
		try {
			result = theConnection.prepareStatement(sql);
		} catch (SQLException ex) {
			// If something bad happens in the prepare we log the statement
			sqlTxLogger.error(new StringBuilder("Exception preparing SQL: ").append(sql).toString());
			throw ex;
		}
		
		return wrap(result, sql, start);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		theConnection.releaseSavepoint(savepoint);
	}

	/**
	 * Unlike commit, rollback never notifies statement wrappers, whatever the holdability, and
	 * records its time with the one-duration form of collect.
	 */
	public void rollback() throws SQLException {
		if (sqlTxLogger.isDebugEnabled()) {
    		StringBuffer b = new StringBuffer();
    		b.append("----------------->ROLLBACK: ").append(theConnection);
    		sqlTxLogger.debug(b);
		}
		final long start = now();
		theConnection.rollback();
		final long duration = now() - start;
		collect("commit", (int) duration);
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		theConnection.rollback(savepoint);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		theConnection.setAutoCommit(autoCommit);
	}

	public void setCatalog(String catalog) throws SQLException {
		theConnection.setCatalog(catalog);
	}

	public void setHoldability(int holdability) throws SQLException {
		// The cache is updated only after the driver accepts the value, so a rejected value leaves
		// the old cached holdability.
		theConnection.setHoldability(holdability);
		this.holdability = holdability;
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		theConnection.setReadOnly(readOnly);
	}

	public Savepoint setSavepoint() throws SQLException {
		return theConnection.setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return theConnection.setSavepoint(name);
	}

	public void setTransactionIsolation(int level) throws SQLException {
		theConnection.setTransactionIsolation(level);
	}

	public void setTypeMap(Map map) throws SQLException {
		theConnection.setTypeMap(map);
	}

	// Following is for JDBC4:
	public Array createArrayOf(final String typeName, final Object[] elements) throws SQLException {
		return theConnection.createArrayOf(typeName, elements);
	}
	public Blob createBlob() throws SQLException {
		return theConnection.createBlob();
	}
	public Clob createClob() throws SQLException {
		return theConnection.createClob();
	}
	public NClob createNClob() throws SQLException {
		return theConnection.createNClob();
	}
	public SQLXML createSQLXML() throws SQLException {
		return theConnection.createSQLXML();
	}
	public Struct createStruct(final String typeName, final Object[] attributes) throws SQLException {
		return theConnection.createStruct(typeName, attributes);
	}
	public Properties getClientInfo() throws SQLException {
		return theConnection.getClientInfo();
	}
	public String getClientInfo(final String name) throws SQLException {
		return theConnection.getClientInfo(name);
	}
	public boolean isValid(final int timeout) throws SQLException {
		return theConnection.isValid(timeout);
	}
	public void setClientInfo(final Properties properties) throws SQLClientInfoException {
		theConnection.setClientInfo(properties);
	}
	public void setClientInfo(final String name, final String value) throws SQLClientInfoException {
		theConnection.setClientInfo(name, value);
	}
	@SuppressWarnings("unchecked")
	public boolean isWrapperFor(final Class iface) throws SQLException {
		return theConnection.isWrapperFor(iface);
	}
	@SuppressWarnings("unchecked")
	public Object unwrap(final Class iface) throws SQLException {
		return theConnection.unwrap(iface);
	}

	// Following is for JDBC41
    public void abort(final Executor executor) throws SQLException {
    	// abort goes straight to the driver; unlike close it neither notifies the open statement
    	// wrappers nor records a timing.
    	theConnection.abort(executor);
    }
    public String getSchema() throws SQLException {
    	return theConnection.getSchema();
    }
    public void setSchema(final String schema) throws SQLException {
    	theConnection.setSchema(schema);
    }
    public void setNetworkTimeout(final Executor executor, final int milliseconds) throws SQLException {
    	theConnection.setNetworkTimeout(executor, milliseconds);
    }
    public int getNetworkTimeout() throws SQLException {
    	return theConnection.getNetworkTimeout();
    }

}

/*
 * Wraps a JDBC Statement so that each SQL execution is timed, logged through sqlTxLogger and
 * reported to collect() as SQL text, duration and row count, while every call is still forwarded
 * to the wrapped statement. Each execute method follows the same sequence: startExecute records
 * any pending figures from the previous execution and resets the counters, setThreadName tags the
 * current thread with the SQL, the driver call runs, one of the completeExecute overloads stamps
 * the end time, and the finally block restores the thread name. Figures for a non-query execution
 * are held in executeStart, executeComplete and rowsAffected until the next execution, close() or
 * completeExecute(int) records them, so getUpdateCount can still add to the row count in between.
 * Result sets are handed to wrap() with a start time, so their timing is handled outside this
 * class.
 */
package com.ibm.team.repository.service.internal.db.jdbcwrappers.stat;

import com.ibm.team.repository.service.internal.rdb.IJazzStatement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StatementStatWrapper extends ResultSetProducer implements IJazzStatement {
	/**
	 * The owning connection wrapper, which getConnection returns and close() notifies through
	 * statementClosed.
	 */
	private final ConnectionStatWrapper theConnection;
	private final Statement theStatement;
	/**
	 * executeComplete is zero whenever there is nothing left to record, and recordData relies on
	 * that.
	 */
	private long executeStart=0, executeComplete=0;
	private int rowsAffected=0;
	
	/** The SQL of the statement being executed, or the tab-separated SQL of the current batch. */
	protected String querySql = ""; //$NON-NLS-1$
	
	/**
	 * Read once from the JVM system property named after this class plus ".useSimpleThreadNames".
	 * It is false unless that property is set to "true".
	 */
	private static final Boolean useSimpleThreadNames = Boolean.getBoolean(StatementStatWrapper.class.getName() + ".useSimpleThreadNames"); //$NON-NLS-1$

	// create a formatter for converting timestamps to string
	private static final ThreadLocal<SimpleDateFormat> timeFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("HH:mm:ss.SSS"); //$NON-NLS-1$
		}
	};
	
	/**
	 * Starts idle, with an empty querySql and no pending execution, so the first startExecute has
	 * nothing to record.
	 */
	public StatementStatWrapper (ConnectionStatWrapper conn, Statement stmt, long creationStart) {
		super(conn, creationStart);
		theConnection = conn;
		theStatement = stmt;
	}

	/** Complete construction in a subclass. */
	protected StatementStatWrapper(ConnectionStatWrapper conn, Statement stmt, String sql, long creationStart) {
		super(conn, creationStart);
		theConnection = conn;
		theStatement = stmt;
		this.executeStart = creationStart;
		this.querySql = sql;
		sqlTxLogger.logStatement(sql, theConnection);
		
	}
	
	/**
	 * Must run before the driver call. Recording first keeps the previous execution's SQL,
	 * duration and row count from being overwritten by the resets below.
	 */
	private void startExecute(String sql) {
		// There may be pending results from the previous execute; record them first.
		recordData();

		// The driver may close the previous ResultSet too, without telling us.
		// Assume that's fair play, and close them to avoid leaking memory.
		openResultSetsClosed();
		
		sqlTxLogger.logStatement(sql, theConnection);
		executeComplete = 0;
		rowsAffected = 0;
		querySql = sql;
		executeStart = now();
	}
	
	/**
	 * Update the thread's name to include <code>sql</code>. The existing name is returned; use
	 * {@link #resetThreadName(String)} to restore it after running <code>sql</code>.
	 */
	protected String setThreadName(String sql) {
		Thread t = Thread.currentThread();
		String oldName = t.getName();
		if (useSimpleThreadNames) {
			t.setName(sql);
		} else {
			StringBuilder sb = new StringBuilder(sql.length()+oldName.length()+30);
			sb.append("[SQL@"); //$NON-NLS-1$
			sb.append(timeFormat.get().format(new Date()));
			sb.append("], ").append(sql).append("; ").append(oldName); //$NON-NLS-1$ //$NON-NLS-2$ 
			t.setName(sb.toString()); 
		}
		return oldName;
	}
	protected void resetThreadName(String oldName) {
		Thread.currentThread().setName(oldName);
	}
	
	/**
	 * Sets a nonzero executeComplete, which marks the execution as pending for recordData, and
	 * reports the time to the connection.
	 */
	protected void completeExecute() {
		executeComplete = now();
		lastUse(executeComplete);
	}
	
	
	/**
	 * Notify the connection of the time it was last used.
	 */
	protected void lastUse(long t) {
		((ConnectionStatWrapper)getConnection()).lastUse(t);
	}
	
	/**
	 * Records the figures at once instead of leaving them pending, then passes the count back to
	 * the caller unchanged.
	 */
	protected int completeExecute(int _rowsAffected) {
		completeExecute();
		rowsAffected = _rowsAffected;	
		recordData();
		return _rowsAffected;
	}
	
	/**
	 * Clears executeComplete so that recordData does not also record this query. Its timing is
	 * left to the wrapped result set, which starts from executeStart, and only the execution time
	 * is logged here.
	 */
	protected ResultSet completeExecute(ResultSet rs) {
		ResultSet wrapped = wrap(rs, querySql, executeStart);
		executeComplete = 0;
		long stop = now();
		lastUse(stop);
		sqlTxLogger.logExecutionTime(timeToMilliseconds(stop-executeStart));
		return wrapped;
	}
	
	/**
	 * For example, executeStart=1000 and executeComplete=1250 give a duration of 250 in the now()
	 * unit, converted only for the log. A negative duration, from a clock that stepped back, is
	 * clamped to 0. Resetting executeComplete prevents a second call from recording the same
	 * execution again.
	 */
	private void recordData() {
		if ( executeComplete == 0 ) {
			// No previous execute to be completed; nothing to do.
			return;
		}
		long duration = executeComplete - executeStart;
		if (duration<0) duration = 0; 
		sqlTxLogger.logResultSetTime(timeToMilliseconds(duration), rowsAffected);
		collect(querySql, (int)duration, rowsAffected);
		executeComplete = 0;
	}
	
	/**
	 * Builds the batch text for executeBatch: the first SQL replaces the empty string, and each
	 * later one is appended after a tab.
	 */
	@Override
	public void addBatch(String sql) throws SQLException {
		theStatement.addBatch(sql);
		if (this.querySql.length() == 0) {
			this.querySql = sql;
		} else {
			this.querySql += "\t" + sql; //$NON-NLS-1$
		}
	}
	
	@Override
	public void cancel() throws SQLException {
		theStatement.cancel();
	}
	
	/**
	 * Empties querySql so that the next addBatch starts a fresh tab-joined text.
	 */
	@Override
	public void clearBatch() throws SQLException {
		this.querySql = ""; //$NON-NLS-1$
		theStatement.clearBatch();
	}
	
	@Override
	public void clearWarnings() throws SQLException {
		theStatement.clearWarnings();
	}
	
	/**
	 * The finally block records pending figures, closes tracked result sets and unregisters from
	 * the connection, even when the driver's close throws.
	 */
	@Override
	public void close() throws SQLException {
		try {
			theStatement.close();
		} finally {
			recordData();
			openResultSetsClosed();
			theConnection.statementClosed(this);
		}
	}
	
	@Override
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		startExecute(sql);
		String oldName = setThreadName(sql);
		try {
			boolean result = theStatement.execute(sql, autoGeneratedKeys);
			completeExecute();
			return result;
		} finally {
			resetThreadName(oldName);
		}
	}
	
	@Override
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		startExecute(sql);
		String oldName = setThreadName(sql);
		try {
			boolean result = theStatement.execute(sql, columnIndexes);
			completeExecute();
			return result;
		} finally {
			resetThreadName(oldName);
		}
	}
	
	@Override
	public boolean execute(String sql, String[] columnNames) throws SQLException {
		startExecute(sql);
		String oldName = setThreadName(sql);
		try {
			boolean result = theStatement.execute(sql, columnNames);
			completeExecute();
			return result;
		} finally {
			resetThreadName(oldName);
		}
	}
	
	@Override
	public boolean execute(String sql) throws SQLException {
		startExecute(sql);
		String oldName = setThreadName(sql);
		try {
			boolean result = theStatement.execute(sql);
			completeExecute();
			return result;
		} finally {
			resetThreadName(oldName);
		}
	}
	
	/**
	 * The batch text collected by addBatch serves as the SQL for logging, the thread name and
	 * collect().
	 */
	@Override
	public int[] executeBatch() throws SQLException {
		startExecute(querySql);
		String oldName = setThreadName(querySql);
		try {
			int[] result = theStatement.executeBatch();
			theConnection.markDirty();

			// The update counts are summed into a single row count; for example, [3, 1, 0] records
			// 4 rows. A null array records 0.
			int sum = 0;
			if ( result!=null ) {
				for ( int i=0; i<result.length; i++ ) {
					sum += result[i];
				}
			}
			completeExecute(sum);
		
			return result;
		} finally {
			resetThreadName(oldName);
		}
	}
	
	/**
	 * No completeExecute() here: completeExecute(ResultSet) hands the timing to the wrapped result
	 * set instead of leaving it pending.
	 */
	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		startExecute(sql);
		String oldName = setThreadName(sql);
		try {
			ResultSet result = theStatement.executeQuery(sql);
			return completeExecute(result);
		} finally {
			resetThreadName(oldName);
		}
	}
	
	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		startExecute(sql);
		String oldName = setThreadName(sql);
		try {
			int result = theStatement.executeUpdate(sql, autoGeneratedKeys);
			return result;
		} finally {
			resetThreadName(oldName);
		}
	}
	
	@Override
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		startExecute(sql);
		String oldName = setThreadName(sql);
		try {
			int result = theStatement.executeUpdate(sql, columnIndexes);
			return result;
		} finally {
			resetThreadName(oldName);
		}
	}
	
	@Override
	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		startExecute(sql);
		String oldName = setThreadName(sql);
		try {
			int result = theStatement.executeUpdate(sql, columnNames);
			return result;
		} finally {
			resetThreadName(oldName);
		}
	}
	
	@Override
	public int executeUpdate(String sql) throws SQLException {
		startExecute(sql);
		String oldName = setThreadName(sql);
		try {
			int result = theStatement.executeUpdate(sql);
			return result;
		} finally {
			resetThreadName(oldName);
		}
	}

	@Override
	public Connection getConnection() {
		return theConnection;
	}
	
	@Override
	public int getFetchDirection() throws SQLException {
		return theStatement.getFetchDirection();
	}
	
	@Override
	public int getFetchSize() throws SQLException {
		return theStatement.getFetchSize();
	}
	
	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		return theStatement.getGeneratedKeys();
	}

	@Override
	public int getMaxFieldSize() throws SQLException {
		return theStatement.getMaxFieldSize();
	}

	@Override
	public int getMaxRows() throws SQLException {
		return theStatement.getMaxRows();
	}
	
	@Override
	public boolean getMoreResults() throws SQLException {
		// The driver may close the previous ResultSet, so mark them closed.
		openResultSetsClosed();
		return theStatement.getMoreResults();
	}
	
	/**
	 * The tracked result sets are marked closed unless the caller asked to keep the current result
	 * open.
	 */
	@Override
	public boolean getMoreResults(int current) throws SQLException {
		// With KEEP_CURRENT_RESULT the current result sets stay open.
		if ( current!=Statement.KEEP_CURRENT_RESULT ) {
			openResultSetsClosed();
		}
		return theStatement.getMoreResults(current);
	}
	
	@Override
	public int getQueryTimeout() throws SQLException {
		return theStatement.getQueryTimeout();
	}
	
	/**
	 * Rebuilds the start time so that the wrapped result set's timing covers only the execution
	 * and not the gap before this call. For example, with an execute duration of 250 and
	 * now()=5000, the operation start is 4750. Zeroing both fields first stops recordData from
	 * also recording the execution.
	 */
	@Override
	public ResultSet getResultSet() throws SQLException {
		long executeDuration;
		if ( executeComplete>executeStart ) {
			executeDuration = executeComplete - executeStart;
		} else {
			executeDuration = 0L;
		}
		executeStart = executeComplete = 0;
		long now = now(); 
		long operationStart = now-executeDuration;
		return wrap(theStatement.getResultSet(), querySql, operationStart);
	}
	
	@Override
	public int getResultSetConcurrency() throws SQLException {
		return theStatement.getResultSetConcurrency();
	}
	
	@Override
	public int getResultSetHoldability() throws SQLException {
		return theStatement.getResultSetHoldability();
	}
	
	@Override
	public int getResultSetType() throws SQLException {
		return theStatement.getResultSetType();
	}
	
	@Override
	public int getUpdateCount() throws SQLException {
		// Only positive counts are added; -1 (no more results) and 0 leave rowsAffected as it is.
		// The sum is recorded at the next startExecute or close.
		int result	= theStatement.getUpdateCount();
		if ( result>0 ) {
			rowsAffected += result;
		}
		return result;
	}
	
	@Override
	public SQLWarning getWarnings() throws SQLException {
		return theStatement.getWarnings();
	}
	
	@Override
	public void setCursorName(String name) throws SQLException {
		theStatement.setCursorName(name);
	}
	
	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException {
		theStatement.setEscapeProcessing(enable);
	}
	
	@Override
	public void setFetchDirection(int direction) throws SQLException {
		theStatement.setFetchDirection(direction);
	}
	
	@Override
	public void setFetchSize(int rows) throws SQLException {
		theStatement.setFetchSize(rows);
	}
	
	@Override
	public void setMaxFieldSize(int max) throws SQLException {
		theStatement.setMaxFieldSize(max);
	}
	
	@Override
	public void setMaxRows(int max) throws SQLException {
		theStatement.setMaxRows(max);
	}
	
	@Override
	public void setQueryTimeout(int seconds) throws SQLException {
		theStatement.setQueryTimeout(seconds);
	}

	@Override
	public boolean isClosed() throws SQLException {
		return theStatement.isClosed();
	}

	@Override
	public boolean isPoolable() throws SQLException {
		return theStatement.isPoolable();
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return theStatement.isWrapperFor(iface);
	}

	@Override
	public void setPoolable(boolean poolable) throws SQLException {
		theStatement.setPoolable(poolable);
	}

	/**
	 * If the wrapped statement is itself an IJazzStatement, the request is delegated to it.
	 * Otherwise it is cast directly, and Class.cast throws ClassCastException if the statement is
	 * not of the requested type.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (theStatement instanceof IJazzStatement) {
			return theStatement.unwrap(iface);
		} else {
			return iface.cast(theStatement); 
		}
	}
}

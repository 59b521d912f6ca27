package com.ibm.team.repository.service.internal.dataaccess;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Runs a query whose parameter list may be longer than one IN list takes. The list is cut into
 * blocks of at most {@link #BLOCK_SIZE} values. A block's query is
 * <code>queryBeforeParamList + "(?,?,...)" + queryAfterParamList</code>, one "?" per value of the
 * block (callers end the text before the list with " IN "), run with paramsBeforeParamList first
 * and then the block's values.
 * <p>
 * {@link #asResultSet()} gives one result set over all blocks: the first block's query runs on the
 * first call, the next block's when the current block's rows are exhausted, and every other
 * ResultSet method (the column getters, getMetaData...) goes to the current block's result set.
 * close closes the current block's result set and statement. An empty list runs no query and
 * has no rows. Blocks of the same length share one prepared statement.
 */
class JDBC4QueryByBlocks implements InvocationHandler {

	/**
	 * The most values one block binds: 1000, the IN-list length the data access layer keeps
	 * elsewhere (AbstractSerializedDocumentMediatorService.MAX_IN_CLAUSE_LENGTH,
	 * LocalConfigMgmtCommonUtil.MAX_IN_CLAUSE_VALUES). The connection alone does not tell the
	 * provider's own block size.
	 */
	static final int BLOCK_SIZE = 1000;

	private final Connection conn;
	private final String queryBeforeParamList;
	private final Object[] paramsBeforeParamList;
	private final Object[] params;
	private final String queryAfterParamList;

	/** Index in params of the first value of the next block. */
	private int nextBlockStart = 0;
	private PreparedStatement stmt;
	/** The number of list values stmt was prepared for. */
	private int stmtBlockLength;
	private ResultSet rs;
	private boolean closed = false;

	public JDBC4QueryByBlocks(Connection conn, String queryBeforeParamList, Object[] paramsBeforeParamList, Object[] params, String queryAfterParamList) {
		this.conn = conn;
		this.queryBeforeParamList = queryBeforeParamList;
		this.paramsBeforeParamList = paramsBeforeParamList;
		this.params = params;
		this.queryAfterParamList = queryAfterParamList == null ? "" : queryAfterParamList; //$NON-NLS-1$
	}

	/**
	 * The result set over all blocks, as the callers of QueryByBlocksFactory.exec read it.
	 */
	ResultSet asResultSet() {
		return (ResultSet) Proxy.newProxyInstance(JDBC4QueryByBlocks.class.getClassLoader(), new Class<?>[] { ResultSet.class }, this);
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		if (method.getDeclaringClass() == Object.class) {
			if (name.equals("equals")) //$NON-NLS-1$
				return proxy == args[0];
			if (name.equals("hashCode")) //$NON-NLS-1$
				return System.identityHashCode(proxy);
			return toString();
		}
		if (args == null) {
			if (name.equals("next")) //$NON-NLS-1$
				return next();
			if (name.equals("close")) { //$NON-NLS-1$
				close();
				return null;
			}
			if (name.equals("isClosed")) //$NON-NLS-1$
				return closed;
		}
		try {
			return method.invoke(current(), args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private boolean next() throws SQLException {
		while (!closed) {
			if (rs != null && rs.next())
				return true;
			if (!runNextBlock())
				return false;
		}
		return false;
	}

	/**
	 * Closes the current block's result set and runs the next block's query. Returns false, with
	 * the statement closed, when no block is left.
	 */
	private boolean runNextBlock() throws SQLException {
		if (rs != null) {
			ResultSet done = rs;
			rs = null;
			done.close();
		}
		int length = Math.min(BLOCK_SIZE, params.length - nextBlockStart);
		if (length <= 0) {
			closeStatement();
			return false;
		}
		if (stmt == null || length != stmtBlockLength) {
			closeStatement();
			StringBuilder sql = new StringBuilder(queryBeforeParamList).append("(?"); //$NON-NLS-1$
			for (int i = 1; i < length; i++)
				sql.append(",?"); //$NON-NLS-1$
			sql.append(')').append(queryAfterParamList);
			stmt = conn.prepareStatement(sql.toString());
			stmtBlockLength = length;
		}
		int index = 1;
		if (paramsBeforeParamList != null) {
			for (Object param : paramsBeforeParamList)
				stmt.setObject(index++, param);
		}
		for (int i = 0; i < length; i++)
			stmt.setObject(index++, params[nextBlockStart + i]);
		nextBlockStart += length;
		rs = stmt.executeQuery();
		return true;
	}

	/**
	 * The current block's result set; before the first next, the first block's query runs here so
	 * that getMetaData and the like can be asked first.
	 */
	private ResultSet current() throws SQLException {
		if (rs == null && !closed && nextBlockStart == 0)
			runNextBlock();
		if (rs == null)
			throw new SQLException(closed ? "The result set is closed" : "No block is open: the result set is exhausted or the list is empty"); //$NON-NLS-1$ //$NON-NLS-2$
		return rs;
	}

	private void close() throws SQLException {
		closed = true;
		try {
			if (rs != null)
				rs.close();
		} finally {
			rs = null;
			closeStatement();
		}
	}

	private void closeStatement() throws SQLException {
		if (stmt != null) {
			PreparedStatement done = stmt;
			stmt = null;
			done.close();
		}
	}
}

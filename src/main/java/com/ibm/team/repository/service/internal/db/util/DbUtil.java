package com.ibm.team.repository.service.internal.db.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Small helpers for JDBC statements, result sets and connections.
 */
public final class DbUtil {

	private DbUtil() {
	}

	/**
	 * Closes the statements that are not null. Called where the work with them is over, so a
	 * failure to close one does not hide the outcome of that work: it is ignored.
	 */
	public static void close(Statement... statements) {
		for (Statement statement : statements) {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					// the outcome of the work is what counts
				}
			}
		}
	}

	/**
	 * Closes the result set if it is not null, ignoring a failure to close it.
	 */
	public static void close(ResultSet resultSet) {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException e) {
				// the outcome of the work is what counts
			}
		}
	}

	/**
	 * Rolls the connection back, ignoring a failure to do so: called where the work has failed
	 * already, and the failure of the work is the one to report.
	 */
	public static void rollback(Connection connection) {
		if (connection != null) {
			try {
				connection.rollback();
			} catch (SQLException e) {
				// the failure of the work is what counts
			}
		}
	}

	/**
	 * Sets the parameters of the statement to the values, in order, and adds it to its batch.
	 */
	public static void addBatch(PreparedStatement statement, Object... values) throws SQLException {
		for (int i = 0; i < values.length; i++) {
			statement.setObject(i + 1, values[i]);
		}
		statement.addBatch();
	}

	/**
	 * Describes the exception and the exceptions chained to it: the message, the SQL state and
	 * the error code of each.
	 */
	public static String sqlExceptionString(SQLException exception) {
		StringBuilder result = new StringBuilder();
		for (SQLException e = exception; e != null; e = e.getNextException()) {
			if (result.length() > 0) {
				result.append("; "); //$NON-NLS-1$
			}
			result.append(e.getMessage());
			result.append(" (SQL state: ").append(e.getSQLState()); //$NON-NLS-1$
			result.append(", error code: ").append(e.getErrorCode()).append(')'); //$NON-NLS-1$
		}
		return result.toString();
	}
}

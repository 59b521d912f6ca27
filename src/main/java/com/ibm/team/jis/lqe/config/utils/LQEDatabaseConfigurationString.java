package com.ibm.team.jis.lqe.config.utils;

import com.ibm.team.jis.lqe.util.JDBCUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLRecoverableException;
import java.sql.SQLTransientException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;

import javax.sql.DataSource;

import org.apache.commons.configuration.ConfigurationRuntimeException;
import org.apache.commons.configuration.ConfigurationUtils;
import org.apache.commons.configuration.DatabaseConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LQEDatabaseConfigurationString extends DatabaseConfiguration
		implements ILQEDatabaseConfiguration {

	// Logging
	@SuppressWarnings("hiding")
	private static final Log logger = LogFactory
			.getLog(LQEDatabaseConfigurationString.class);

	/** Used to access the database. */
	private DataSource _datasource;

	/** The name of the table. */
	private String _table;

	/** The column's name with the configuration name, if any. */
	private String _nameColumn;

	/** The column's name with the configuration keys. */
	private String _keyColumn;

	/** The column's name with the configuration values. */
	private String _valueColumn;

	/** The column's name with the configuration timestamps. */
	private String _timestampColumn;

	/** The name of the configuration. */
	private String _name;

	/**
	 * Validation can only run after super, because Java requires the super call first. nameColumn
	 * and name may be null. A null nameColumn drops the name filter from every query, so the whole
	 * table acts as one configuration.
	 */
	public LQEDatabaseConfigurationString(DataSource datasource, String table,
			String nameColumn, String keyColumn, String valueColumn,
			String timestampColumn, String name) {
		super(datasource, table, nameColumn, keyColumn, valueColumn, name);
		if (datasource == null) {
			throw new IllegalArgumentException(
					"Argument datasource must not be null"); //$NON-NLS-1$
		}

		if (table == null || table.length() == 0) {
			throw new IllegalArgumentException("Argument must not be null"); //$NON-NLS-1$
		}

		if (keyColumn == null || keyColumn.length() == 0) {
			throw new IllegalArgumentException(
					"Argument keyColumn must not be null"); //$NON-NLS-1$
		}

		if (valueColumn == null || valueColumn.length() == 0) {
			throw new IllegalArgumentException(
					"Argument valueColumn must not be null"); //$NON-NLS-1$
		}
		if (timestampColumn == null || timestampColumn.length() == 0) {
			throw new IllegalArgumentException(
					"Argument dateColumn must not be null"); //$NON-NLS-1$
		}

		_datasource = datasource;
		_table = table;
		_nameColumn = nameColumn;
		_keyColumn = keyColumn;
		_valueColumn = valueColumn;
		_timestampColumn = timestampColumn;
		_name = name;

		// Registers a listener that turns every fireError call into a
		// ConfigurationRuntimeException carrying the SQLException. The catch blocks below
		// therefore end by throwing after their finally blocks run, and the return after them is
		// reached only on success. setProperty relies on this to see the constraint violation as
		// the cause.
		ConfigurationUtils.enableRuntimeExceptions(this);
	}

	/**
	 * Create a new instance of <code>DatabaseConfiguration</code> that will
	 * used a table for key/value configuration entries.
	 * 
	 * @param datasource The datasource for this <code>DatabaseConfiguration</code>.
	 * @param table The table containing the configuration entries.
	 * @param keyColumn The configuration key column.
	 * @param valueColumn The configuration value column.
	 * @param timestampColumn The timestamp column for when the configuration was
	 *            set.
	 */
	public LQEDatabaseConfigurationString(DataSource datasource, String table,
			String keyColumn, String valueColumn, String timestampColumn) {
		// With no name column, every row in the table belongs to this configuration.
		this(datasource, table, null, keyColumn, valueColumn, timestampColumn,
				null);
	}

	/**
	 * Finds all values for a given key pattern. The pattern uses "%" as a
	 * wildcard character.
	 * The returned HashMap is a result of one or more
	 * DB requests at the time of calling this method and is not updated in any
	 * way.
	 * @param keyLike The key to be matched, using "%" as a wildcard. Not
	 *            escaped.
	 * @return A map containing the matched keys and their values
	 */
	@Override
	public LinkedHashMap<String, Object> find(String keyLike) {
		// A null timestamp drops the time condition, so all matches are returned, oldest first.
		return find(keyLike, null);
	}

	/**
	 * Finds all values for a given key pattern with a newer timestamp. The
	 * pattern uses "%" as a wildcard character.
	 * The returned HashMap is a result of one or more
	 * DB requests at the time of calling this method and is not updated in any
	 * way.  The entries in the result list are sorted based on the timestamp, oldest first.
	 * @param keyLike The key to be matched, using "%" as a wildcard. Not escaped.
	 * @param since The timestamp cutoff. Only values with a timestamp
	 *            *newer* than the supplied timestamp will be returned.
	 * @return A map containing the matched keys and their values
	 */
	@Override
	public LinkedHashMap<String, Object> find(String keyLike, Timestamp since) {
		LinkedHashMap<String, Object> likeMap = new LinkedHashMap<String, Object>();

		// Only key, name and timestamp are bound as parameters. Table and column names come from
		// the constructor.
		StringBuffer query = new StringBuffer("SELECT " + _keyColumn + "," //$NON-NLS-1$ //$NON-NLS-2$
				+ _valueColumn + " FROM " + _table + " WHERE " + _keyColumn //$NON-NLS-1$ //$NON-NLS-2$
				+ " LIKE ?"); //$NON-NLS-1$

		if (_nameColumn != null) {
			query.append(" AND " + _nameColumn + "=?"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (since != null) {
			query.append(" AND " + _timestampColumn + ">?"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Ascending order puts the oldest rows first. If one key appears in several rows, the map
		// keeps the key's first position but holds the newest value.
		query.append(" ORDER BY " + _timestampColumn);
		logger.trace("Find query: " + query.toString()); //$NON-NLS-1$

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long startTime = System.nanoTime();
		try {
			// Placeholders are bound in the same order the clauses were appended: key, then name,
			// then timestamp. Changing one order without the other misbinds values.
			int index = 1;
			conn = getConnection();
			pstmt = conn.prepareStatement(query.toString());
			// These are 1 indexed in JDBC
			pstmt.setString(index++, keyLike);
			if (_nameColumn != null) {
				pstmt.setString(index++, _name);
			}
			if (since != null) {
				pstmt.setTimestamp(index++, since);
			}

			rs = pstmt.executeQuery();
			while (rs.next()) {
				likeMap.put(rs.getString(1), rs.getString(2));
			}
		} catch (SQLException e) {
			logger.error("There was a SQLException finding the key pattern"); //$NON-NLS-1$
			JDBCUtilities.debugSQLExceptionInfo(logger, e);
			e.printStackTrace();

			fireError(EVENT_READ_PROPERTY, null, null, e);
		} finally {
			JDBCUtilities.close(conn, Arrays.asList(rs),
					Arrays.asList(pstmt));

			if (logger.isDebugEnabled()) {
				logger.debug(JDBCUtilities.formatDatabaseActivity(
						MessageFormat.format(
								"SQL: {0}; key: {1}; property: {2}", //$NON-NLS-1$
								query.toString(), keyLike, _name), startTime,
						System.nanoTime()));
			}
		}
		return likeMap;
	}

	/**
	 * Finds all values for a given key pattern in the newest order. The pattern uses "%" as a
	 * wildcard character. The
	 * returned HashMap is a result of one or more DB requests at the time of
	 * calling this method and is not updated in any way. An
	 * IllegalArgumentException is thrown if limit is less than 1.
	 * @param keyLike The key to be matched, using "%" as a wildcard. Not
	 *            escaped.
	 * @param limit The maximum number of rows to return.
	 * @return A map containing the matched keys and their values
	 */
	@Override
	public LinkedHashMap<String, Object> find(String keyLike, int limit) {
		// Rejected before any database access, so no connection is opened for a bad limit.
		if (limit < 1) {
			throw new IllegalArgumentException(
					"The limit must be greater than 0");
		}
		logger.trace("Find keyLike: " + keyLike + " limit: "	+ Integer.toString(limit)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		LinkedHashMap<String, Object> likeMap = new LinkedHashMap<String, Object>();

		StringBuffer query = new StringBuffer("SELECT " + _keyColumn + "," //$NON-NLS-1$ //$NON-NLS-2$
				+ _valueColumn + " FROM " + _table + " WHERE " + _keyColumn //$NON-NLS-1$ //$NON-NLS-2$
				+ " LIKE ?"); //$NON-NLS-1$

		if (_nameColumn != null) {
			query.append(" AND " + _nameColumn + "=?"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Newest rows come first, and setMaxRows cuts after ordering. Example: 10 matches with
		// limit 3 give the 3 newest rows.
		query.append(" ORDER BY " + _timestampColumn + " DESC");
		logger.trace("Find query: " + query.toString()); //$NON-NLS-1$

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long startTime = System.nanoTime();
		try {
			conn = getConnection();
			int index = 1;
			pstmt = conn.prepareStatement(query.toString());

			// These are 1 indexed in JDBC
			pstmt.setString(index++, keyLike);
			if (_nameColumn != null) {
				pstmt.setString(index++, _name);
			}
			pstmt.setMaxRows(limit);

			rs = pstmt.executeQuery();
			while (rs.next()) {
				likeMap.put(rs.getString(1), rs.getString(2));
			}
		} catch (SQLException e) {
			logger.error("There was a SQLException finding the key pattern"); //$NON-NLS-1$
			JDBCUtilities.debugSQLExceptionInfo(logger, e);
			e.printStackTrace();

			fireError(EVENT_READ_PROPERTY, null, null, e);
		} finally {
			JDBCUtilities.close(conn, Arrays.asList(rs),
					Arrays.asList(pstmt));
			if (logger.isDebugEnabled()) {
				logger.debug(JDBCUtilities.formatDatabaseActivity(
						MessageFormat.format(
								"SQL: {0}; key: {1}; property: {2}", //$NON-NLS-1$
								query.toString(), keyLike, _name), startTime,
						System.nanoTime()));
			}
		}
		return likeMap;
	}

	/**
	 * Returns the timestamp of an operation
	 * @param key The key to be queried. NOTE: Not escaped
	 * @return A timestamp. Returns null if no entry with that key is found
	 */
	@Override
	public Timestamp getTimestamp(String key) {
		// An exact match is used, not LIKE, so "%" and "_" are literal here.
		if (key == null) {
			throw new IllegalArgumentException("key must not be null"); //$NON-NLS-1$
		}

		Timestamp result = null;
		StringBuffer query = new StringBuffer("SELECT " + _timestampColumn //$NON-NLS-1$
				+ " FROM " + _table + " WHERE " + _keyColumn + "=?"); //$NON-NLS-1$ //$NON-NLS-2$

		if (_nameColumn != null) {
			query.append(" AND " + _nameColumn + "=?"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		logger.trace("GetTimestamp query: " + query.toString()); //$NON-NLS-1$

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long startTime = System.nanoTime();
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement(query.toString());
			pstmt.setString(1, key); // These are 1 indexed in JDBC.
			if (_nameColumn != null) {
				pstmt.setString(2, _name);
			}

			rs = pstmt.executeQuery();
			// Only the first returned row is read. result stays null when no row matches.
			if (rs.next()) {
				result = rs.getTimestamp(1);
			}

		} catch (SQLException e) {
			logger.error("There was a SQLException finding the timestamp"); //$NON-NLS-1$
			JDBCUtilities.debugSQLExceptionInfo(logger, e);
			e.printStackTrace();

			fireError(EVENT_READ_PROPERTY, null, null, e);
		} finally {
			JDBCUtilities.close(conn, Arrays.asList(rs),
					Arrays.asList(pstmt));

			if (logger.isDebugEnabled()) {
				logger.debug(JDBCUtilities.formatDatabaseActivity(
						MessageFormat.format(
								"SQL: {0}; key: {1}; property: {2}", //$NON-NLS-1$
								query.toString(), key, _name), startTime,
						System.nanoTime()));
			}
		}
		return result;
	}

	/**
	 * Clears all values for a given key pattern. The pattern uses "%" as a
	 * wildcard character.
	 * @param keyLike The key to be matched, using "%" as a wildcard. Not escaped.
	 */
	@Override
	public void clearProperties(String keyLike) {
		// A null timestamp deletes every matching row for this name.
		clearProperties(keyLike, null);
	}

	/**
	 * Clears older values for a given key pattern. The pattern uses "%" as a
	 * wildcard character.
	 * @param keyLike The key to be matched, using "%" as a wildcard. Not escaped.
	 * @param olderThan Values *older* than the supplied timestamp will be
	 *            cleared. Equal timestamps will not be cleared.
	 */
	@Override
	public void clearProperties(String keyLike, Timestamp olderThan) {
		StringBuffer query = new StringBuffer("DELETE FROM " + _table //$NON-NLS-1$
				+ " WHERE " + _keyColumn + " LIKE ?"); //$NON-NLS-1$ //$NON-NLS-2$

		if (_nameColumn != null) {
			query.append(" AND " + _nameColumn + "=?"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (olderThan != null) {
			// A strict comparison keeps rows whose timestamp equals olderThan.
			query.append(" AND " + _timestampColumn + "< ?"); //$NON-NLS-1$//$NON-NLS-2$
		}
		logger.trace("ClearProperties query: " + query.toString()); //$NON-NLS-1$

		Connection conn = null;
		PreparedStatement pstmt = null;
		long startTime = System.nanoTime();
		try {
			int index = 1;

			conn = getConnection();
			pstmt = conn.prepareStatement(query.toString());

			// These are 1 indexed in JDBC
			pstmt.setString(index++, keyLike);
			if (_nameColumn != null) {
				pstmt.setString(index++, _name);
			}
			if (olderThan != null) {
				pstmt.setTimestamp(index++, olderThan);
			}
			pstmt.executeUpdate();

		} catch (SQLException e) {
			logger.error("There was an SQLException finding the key pattern"); //$NON-NLS-1$
			JDBCUtilities.debugSQLExceptionInfo(logger, e);
			e.printStackTrace();

			fireError(EVENT_READ_PROPERTY, null, null, e);
		} finally {
			JDBCUtilities.close(conn, null,
					Arrays.asList(pstmt));
			if (logger.isDebugEnabled()) {
				logger.debug(JDBCUtilities.formatDatabaseActivity(
						MessageFormat.format(
								"SQL: {0}; key: {1}; property: {2}", //$NON-NLS-1$
								query.toString(), keyLike, _name), startTime,
						System.nanoTime()));
			}
		}
	}

	/**
	 * Clears values for a given key pattern. This method will keep a certain
	 * number of entries. It will always keep the newest entries for a pattern.
	 * The cutoff timestamp is searched by halving steps within the given age
	 * range. The pattern uses "%" as a wildcard character.
	 * @param keyLike The key to be matched, using "%" as a wildcard. Not
	 *            escaped.
	 * @param keepLast The number of entries to keep
	 * @param maxAge The age range used to search for the cutoff timestamp.
	 */
	@Override
	public void clearProperties(String keyLike, int keepLast, long maxAge) {
		// keepLast 0 means delete every matching row, with no counting.
		if (keepLast == 0) {
			clearProperties(keyLike);
			return;
		}
		long totalCount = getCount(keyLike);

		// Also avoids the search below when nothing needs deleting.
		if (totalCount <= keepLast) {
			return; // We don't delete anything
		}

		long now = System.currentTimeMillis();
		long step = maxAge / 2;
		long cutoff = now - step;
		// Binary search for a cutoff that leaves exactly keepLast rows newer than it. Too many
		// newer rows move the cutoff later, too few move it earlier. The search stops on an exact
		// count or once step reaches 1 ms. Example: maxAge 8000 starts at now-4000 with step 2000,
		// then 1000, 500 and so on. The total of all moves stays below maxAge/2, so the cutoff
		// stays between now-maxAge and now. If the keepLast-th newest row is older than
		// now-maxAge, fewer than keepLast rows remain. When maxAge is below 4 the loop never runs,
		// and the cutoff is now-maxAge/2.
		while (totalCount != keepLast && step > 1) {
			totalCount = getCount(keyLike, new Timestamp(cutoff));
			step = step / 2;
			if (totalCount < keepLast) {
				cutoff -= step;
			}

			if (totalCount > keepLast) {
				cutoff += step;
			}
		}
		// Rows stamped exactly at the cutoff are neither counted above nor deleted here, so ties
		// are kept in addition to keepLast.
		clearProperties(keyLike, new Timestamp(cutoff));
	}

	/**
	 * Counts the entries matching a key pattern, optionally only those newer
	 * than a timestamp.
	 */
	private long getCount(String keyLike, Timestamp since) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer query = new StringBuffer("SELECT COUNT(*) FROM " + _table //$NON-NLS-1$
				+ " WHERE " + _keyColumn + " LIKE ?"); //$NON-NLS-1$//$NON-NLS-2$


		if (_nameColumn != null) {
			query.append(" AND " + _nameColumn + "=?"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (since != null) {
			query.append(" AND " + _timestampColumn + ">?"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		long startTime = System.nanoTime();
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement(query.toString());
			int index = 1;

			// These are 1 indexed in JDBC
			pstmt.setString(index++, keyLike);
			if (_nameColumn != null) {
				pstmt.setString(index++, _name);
			}
			if (since != null) {
				pstmt.setTimestamp(index++, since);
			}

			rs = pstmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
			}
		} catch (SQLException e) {
			logger.error("There was an SQLException finding the key pattern"); //$NON-NLS-1$
			JDBCUtilities.debugSQLExceptionInfo(logger, e);
			e.printStackTrace();

			fireError(EVENT_READ_PROPERTY, null, null, e);
		} finally {
			JDBCUtilities.close(conn, Arrays.asList(rs),
					Arrays.asList(pstmt));
			if (logger.isDebugEnabled()) {
				logger.debug(JDBCUtilities.formatDatabaseActivity(
						MessageFormat.format(
								"SQL: {0}; key: {1}; property: {2}", //$NON-NLS-1$
								query.toString(), keyLike, _name), startTime,
						System.nanoTime()));
			}
		}
		return 0;
	}

	/**
	 * Counts all entries matching a key pattern.
	 * @param keyLike The key to be matched, using "%" as a wildcard.
	 * @return The number of matching entries
	 */
	private long getCount(String keyLike) {
		return getCount(keyLike, null);
	}

	@Override
	public String getName() {
		return _name;
	}

	/**
	 * Return the datasource
	 * 
	 * @return DataSource
	 */
	public DataSource getDatasource() {
		return _datasource;
	}

	/**
	 * Sets the value of a particular property. Updates an existing entry and
	 * adds a new one if none was updated.
	 */
	@Override
	public void setProperty(String key, Object value) {
		// Also rejects null, since instanceof is false for null.
		if (!(value instanceof String)) {
			throw new IllegalArgumentException(
					"The object to be added must be a String"); //$NON-NLS-1$
		}
		fireEvent(EVENT_SET_PROPERTY, key, value, true);

		// Suppresses detail events from the nested addProperty, so listeners see one set-property
		// operation.
		setDetailEvents(false);

		StringBuffer query = new StringBuffer("UPDATE " + _table + " SET " //$NON-NLS-1$ //$NON-NLS-2$
				+ _valueColumn + "=?, " + _timestampColumn //$NON-NLS-1$
				+ "=CURRENT_TIMESTAMP WHERE " + _keyColumn + "=?"); //$NON-NLS-1$//$NON-NLS-2$

		if (_nameColumn != null) {
			query.append(" AND " + _nameColumn + "=?"); //$NON-NLS-1$//$NON-NLS-2$
		}
		logger.trace("SetProperty query: " + query.toString()); //$NON-NLS-1$

		Connection conn = null;
		PreparedStatement pstmt = null;
		int updateCount = 0;
		long startTime = System.nanoTime();
		try {
			// Auto-commit is turned off so that the update is committed explicitly.
			conn = _datasource.getConnection();
			// commit manually
			conn.setAutoCommit(false);

			pstmt = conn.prepareStatement(query.toString());
			int index = 1;
			pstmt.setString(index++, (String) value);

			// These are 1 indexed in JDBC
			pstmt.setString(index++, key);
			if (_nameColumn != null) {
				pstmt.setString(index++, _name);
			}
			updateCount = pstmt.executeUpdate();
			// Commit after each update
			conn.commit();
		} catch (SQLException e) {
			try {
				// check whether we need to roll back
				if (conn != null) {
					if (updateCount > 0) {
						conn.rollback();
					}
				}
			} catch (SQLException ex1) {
				logger.error("An SQLException occurred when backing out a key/value update"); //$NON-NLS-1$
				JDBCUtilities.debugSQLExceptionInfo(logger, e);
			}

			// Both kinds are reported through fireError. Only the log level differs.
			if (e instanceof SQLTransientException
					|| e instanceof SQLRecoverableException) {
				logger.info("A recoverable SQLException occurred when adding a string object to the LQE Database"); //$NON-NLS-1$
			} else {
				logger.error("An SQLException occurred when adding a string object to the LQE Database"); //$NON-NLS-1$
			}

			fireError(EVENT_SET_PROPERTY, key, value, e);
			return;
		} catch (Exception e) {
			fireError(EVENT_SET_PROPERTY, key, value, e);
			return;
		} finally {
			try {
				// restore the auto commit flag
				if (conn != null) {
					// Auto-commit is switched back on before close, so the connection is not left
					// in manual-commit mode.
					conn.setAutoCommit(true);

					JDBCUtilities.close(conn, null,
							Arrays.asList(pstmt));
				}

				if (logger.isDebugEnabled()) {
					logger.debug(JDBCUtilities.formatDatabaseActivity(
							MessageFormat.format(
									"SQL: {0}; key: {1}; property: {2}", //$NON-NLS-1$
									query.toString(), key, _name), startTime,
							System.nanoTime()));
				}
			} catch (SQLException sqle) {
				logger.error("An error occurred on closing the statement"); //$NON-NLS-1$
				JDBCUtilities.debugSQLExceptionInfo(logger, sqle);
			}
			// updateCount is 0 when no row had this key and name. It also stays 0 if the update
			// threw, so the insert is tried in that case as well. The insert goes through the base
			// class addProperty.
			if (updateCount == 0) {
				try {
					// This is the first time we are adding a value for that key
					addProperty(key, value);
				} catch (ConfigurationRuntimeException e) {
					// A concurrent writer may insert the same key between the UPDATE and this
					// insert, and the unique constraint then rejects the second insert.
					if (e.getCause() instanceof SQLIntegrityConstraintViolationException) {
						// Intentionally letting this one slide, as it means
						// that some other
						// user or thread has successfully added the same setting
						// before use
						logger.debug(MessageFormat.format(
								"A SQLIntegrityConstraintViolationException occurred when adding a string object to the LQE Database. It appears another user/thread successfully added the same object. The property was being added to config: {0}. Property key is: {1}.", //$NON-NLS-1$
								_name, key));
					} else {
						logger.error(
								MessageFormat
										.format(
												"An Exception occurred when adding a string object to the LQE Database. The property was being added to config: {0}. Property key is: {1}.", //$NON-NLS-1$
												_name, key), e.getCause());
						throw e;
					}
				}
			} else {
				fireEvent(EVENT_SET_PROPERTY, key, value, false);
			}
			// Restores detail events that were switched off at the start of this method.
			setDetailEvents(true);
		}
	}

	/**
	 * Values containing the list delimiter are stored as one string instead of being split into a
	 * list.
	 */
	public boolean isDelimiterParsingDisabled() {
		// Always return true
		return true;
	}
}

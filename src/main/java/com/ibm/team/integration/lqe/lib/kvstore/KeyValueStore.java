/*
 * Stores byte-array values under string keys in one database table via JDBC, each row scoped by
 * the store's name and carrying a version and a change timestamp. Each database operation lazily
 * obtains the SQL provider, takes its statement, opens a connection from the data source, binds
 * parameters, executes, then commits or rolls back before closing everything in a finally block.
 * Versioned writes treat the expected version as an optimistic check. When no row changes, they
 * probe for the key on the same connection to tell a missing key from a conflict. Force variants
 * skip the version check and insert absent keys.
 */
package com.ibm.team.integration.lqe.lib.kvstore;

import com.ibm.team.integration.lqe.lib.jdbc.JDBCUtilities;
import com.ibm.team.integration.lqe.lib.kvstore.nls.Messages;
import com.ibm.team.integration.lqe.lib.kvstore.sql.ISqlProvider;
import com.ibm.team.integration.lqe.lib.kvstore.sql.SqlConstants;
import com.ibm.team.integration.lqe.lib.kvstore.sql.SqlProviderFactory;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of {@link IKeyValueStore}
 */
public class KeyValueStore<S extends IKeyValueStoreId> implements IKeyValueStore<S> {

	/**
	 * Shared by every instance; here it logs a rollback failure together with the exception that
	 * triggered it, plus one debug line in the timestamp-limited find.
	 */
	static final Log logger = LogFactory.getLog(KeyValueStore.class.getName());
	/**
	 * A fresh connection is taken from this for each operation; it is also passed to
	 * SqlProviderFactory together with the table name when the provider is first needed.
	 */
	private final DataSource dataSource;
	/**
	 * Created on first use by ensureProvider rather than in the constructor, so constructing a
	 * store does not touch the database; every generate*Sql call must come after ensureProvider.
	 */
	private ISqlProvider provider;
	/**
	 * Only handed to the provider factory; this class never puts it into SQL itself.
	 */
	private final String tableName;
	/**
	 * Bound in every statement, first for reads, inserts and deletes, after the value (and version
	 * or timestamp) for updates, so all work stays within this store's rows.
	 */
	private final String name;
	/**
	 * Returned by getStoreId; its name is cached in the name field at construction.
	 */
	private final S storeId;

	/**
	 * @param datasource Must not be <code>null</code>.
	 * @throws IllegalArgumentException if datasource is <code>null</code>
	 */
	public KeyValueStore(DataSource datasource, String tableName, S storeId) {
		// Only the data source is checked; a null storeId fails with a NullPointerException at
		// getName, and tableName is not validated before the provider is created.
		if (datasource == null) {
			throw new IllegalArgumentException("Argument datasource must not be null");
		}
		this.dataSource = datasource;
		// Left null so the provider is built lazily, on the first database operation.
		this.provider = null;
		this.storeId = storeId;
		this.name = storeId.getName();
		this.tableName = tableName;
	}

	@Override
	public KeyValuePair get(String key) throws KeyValueStoreException, KeyNotFoundException {
		if (key == null) {
			throw new IllegalArgumentException("Key must not be null");
		}
		ensureProvider();
		String sql = provider.generateSelectSinglePairSql();
		JDBCUtilities.logStart(sql, name, key);
		KeyValuePair row = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			pstmt = conn.prepareStatement(sql);
			// Fetch size 100 is only a hint to the driver; at most the first row of the result is
			// read.
			pstmt.setFetchSize(100);
			int index = 1;
			pstmt.setString(index++, this.name);
			pstmt.setString(index++, key);
			rs = pstmt.executeQuery();
			// Only the first matching row is used; row stays null when the key is absent.
			if (rs.next()) {
				row = getPairFromCurrentRow(rs);
			}
			// Reads also commit, so the connection's transaction is ended before it is closed.
			conn.commit();
		} catch (SQLException e) {
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
		}
		// The missing-key check runs after the finally block, so the connection and statement are
		// already closed when KeyNotFoundException is thrown.
		if (row == null) {
			throw new KeyNotFoundException(MessageFormat.format(Messages.getServerString("KeyValueStore.get.missing"), //$NON-NLS-1$
					key));
		}
		return row;
	}

	@Override
	public long add(String key, byte[] value) throws KeyValueStoreException, KeyAlreadyExistsException {
		if (key == null) {
			throw new IllegalArgumentException("Key must not be null");
		}
		if (value == null) {
			throw new IllegalArgumentException("Value must not be null");
		}
		ensureProvider();

		// The insert binds three parameters in the order store name, key, value; version and
		// timestamp columns are left to the provider's SQL.
		String sql = provider.generateInsertSinglePairSql();
		JDBCUtilities.logStart(sql, this.name, key, value);
		Connection conn = null;
		PreparedStatement pstmt = null;
		int count = 0;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, this.name);
			pstmt.setString(index++, key);
			// The value is bound as a stream of exactly value.length bytes; an empty array binds a
			// zero-length value.
			pstmt.setBinaryStream(index++, new ByteArrayInputStream(value), value.length);
			count = pstmt.executeUpdate();
			conn.commit();
		} catch (SQLIntegrityConstraintViolationException e) {
			// Rollback is attempted only when executeUpdate had already returned a positive count;
			// a failing rollback is logged with the original exception, and the original is still
			// the one wrapped and thrown.
			if (conn != null && count > 0) {
				try {
					conn.rollback();
				} catch (SQLException ex1) {
					logger.error("", e); //$NON-NLS-1$
					logger.error("", ex1); //$NON-NLS-1$
				}
			}
			throw new KeyAlreadyExistsException( //
					MessageFormat.format( //
							Messages.getServerString("KeyValueStore.insert.conflict"), key), e); //$NON-NLS-1$
		} catch (SQLException e) {
			if (conn != null && count > 0) {
				try {
					conn.rollback();
				} catch (SQLException ex1) {
					logger.error("", e); //$NON-NLS-1$
					logger.error("", ex1); //$NON-NLS-1$
				}
			}
			// Drivers that report a duplicate key through a plain SQLException are recognised by
			// SqlConstants.isConstraintViolation and mapped to the same KeyAlreadyExistsException;
			// any other failure becomes KeyValueStoreException.
			if (SqlConstants.isConstraintViolation(e)) {
				throw new KeyAlreadyExistsException( //
						MessageFormat.format( //
								Messages.getServerString("KeyValueStore.insert.conflict"), key), e); //$NON-NLS-1$
			}
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
		}
		// Returns 1 on every successful insert; the timestamped add binds that same number
		// explicitly as its last parameter.
		return 1;
	}

	@Override
	public void delete(String key, long expectedVersion) throws KeyNotFoundException, KeyValueStoreException,
			VersionMismatchException {
		if (key == null) {
			throw new IllegalArgumentException("Argument key must not be null");
		}
		ensureProvider();

		String sql = provider.generateDeleteSinglePairSql();
		JDBCUtilities.logStart(sql, this.name, key, expectedVersion);
		Connection conn = null;
		PreparedStatement pstmt = null;
		int count = 0;
		long start = System.currentTimeMillis();
		boolean keyExists = false;
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, this.name);
			pstmt.setString(index++, key);
			// The expected version is the third condition, so a row is removed only when store
			// name, key and version all match.
			pstmt.setLong(index++, expectedVersion);
			count = pstmt.executeUpdate();
			// Timing is closed right after the delete so that exists can run its own
			// logStart/logEnd pair.
			JDBCUtilities.logEnd(start);
			// Zero rows means either no such key or a different version; exists runs on the same
			// connection before the rollback to tell these apart. Example: the key holds version 3
			// and expectedVersion is 2, so nothing is deleted, exists returns true and
			// VersionMismatchException follows.
			if (count <= 0) {
				keyExists = exists(conn, key);
				conn.rollback();
			} else {
				conn.commit();
			}
		} catch (SQLException e) {
			if (conn != null && count > 0) {
				try {
					conn.rollback();
				} catch (SQLException ex1) {
					logger.error("", e); //$NON-NLS-1$
					logger.error("", ex1); //$NON-NLS-1$
				}
			}
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
		}
		// Exceptions are raised after the finally block so the connection is closed first; a
		// successful delete returns normally.
		if (count <= 0) {
			if (!keyExists) {
				throw new KeyNotFoundException(Messages.getServerString("KeyValueStore.delete.missing")); //$NON-NLS-1$
			}
			throw new VersionMismatchException(Messages.getServerString("KeyValueStore.delete.conflict")); //$NON-NLS-1$
		}
	}

	@Override
	public long set(String key, byte[] value, long expectedVersion) throws KeyNotFoundException,
			KeyValueStoreException, VersionMismatchException {
		if (key == null) {
			throw new IllegalArgumentException("Key must not be null");
		}
		if (value == null) {
			throw new IllegalArgumentException("Value must not be null");
		}
		// An expected version below 1 is reported as a conflict before any connection is opened,
		// without checking whether the key exists.
		if (expectedVersion < 1) {
			throw new VersionMismatchException(Messages.getServerString("KeyValueStore.update.conflict")); //$NON-NLS-1$
		}
		ensureProvider();
		String sql = provider.generateUpdateSinglePairSql();
		JDBCUtilities.logStart(sql, value, expectedVersion + 1, this.name, key, expectedVersion);
		Connection conn = null;
		PreparedStatement pstmt = null;
		int count = 0;
		boolean keyExists = false;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			// Parameter order follows the update SQL: new value, new version, then the matching
			// values store name, key and expected version.
			pstmt.setBinaryStream(index++, new ByteArrayInputStream(value), value.length);
			// The new version is the expected one plus 1; for example expectedVersion 4 writes
			// version 5, and 5 is what the method returns.
			pstmt.setLong(index++, expectedVersion + 1);
			pstmt.setString(index++, this.name);
			pstmt.setString(index++, key);
			pstmt.setLong(index++, expectedVersion);
			count = pstmt.executeUpdate();
			JDBCUtilities.logEnd(start);
			// As in delete, a zero count is split into missing key versus version conflict by
			// probing on the same connection before rolling back.
			if (count <= 0) {
				keyExists = exists(conn, key);
				conn.rollback();
			} else {
				conn.commit();
			}
		} catch (SQLException e) {
			if (conn != null && count > 0) {
				try {
					conn.rollback();
				} catch (SQLException ex1) {
					logger.error("", e); //$NON-NLS-1$
					logger.error("", ex1); //$NON-NLS-1$
				}
			}
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
		}
		if (count <= 0) {
			if (!keyExists) {
				throw new KeyNotFoundException(Messages.getServerString("KeyValueStore.update.missing")); //$NON-NLS-1$
			}
			throw new VersionMismatchException(Messages.getServerString("KeyValueStore.update.conflict")); //$NON-NLS-1$
		}
		return expectedVersion + 1;
	}

	@Override
	public void setAll(Map<String, byte[]> entries, Map<String, Long> expectedVersions) throws KeyNotFoundException,
			KeyValueStoreException, VersionMismatchException {
		if (entries == null) {
			throw new IllegalArgumentException("entries must not be null");
		}
		if (expectedVersions == null) {
			throw new IllegalArgumentException("expectedVersions must not be null");
		}
		// Both maps must hold exactly the same keys, and every key needs a non-null value and
		// version, so the batch loop can read both maps without further checks.
		if (!entries.keySet().equals(expectedVersions.keySet())) {
			throw new IllegalArgumentException("entries and expectedVersions key sets must be equal");
		}
		for (String key : entries.keySet()) {
			if (entries.get(key) == null) {
				throw new IllegalArgumentException("Each key must have a value");
			}
			if (expectedVersions.get(key) == null) {
				throw new IllegalArgumentException("Each key must have an expected version");
			}
		}
		ensureProvider();
		// Collects every statement prepared here, the update and possibly one key query, so the
		// finally block closes all of them.
		ArrayList<PreparedStatement> stmts = new ArrayList<PreparedStatement>(2);
		String sql = provider.generateUpdateSinglePairSql();
		Connection conn = null;
		PreparedStatement pstmt = null;
		int[] counts = null;
		boolean failed = false;
		boolean allKeysExist = true;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			pstmt = conn.prepareStatement(sql);
			stmts.add(pstmt);
			// All updates go into one batch on one connection and one transaction, so either every
			// entry is written or, on any failed entry, none is.
			for (String key : entries.keySet()) {
				byte[] value = entries.get(key);
				Long expectedVersion = expectedVersions.get(key);
				int index = 1;
				pstmt.setBinaryStream(index++, new ByteArrayInputStream(value), value.length);
				// Each entry's new version is its expected version plus 1, as in set; unlike set,
				// versions below 1 are not rejected up front.
				pstmt.setLong(index++, expectedVersion + 1);
				pstmt.setString(index++, this.name);
				pstmt.setString(index++, key);
				pstmt.setLong(index++, expectedVersion);
				pstmt.addBatch();
			}
			JDBCUtilities.logStart(pstmt.toString());
			counts = pstmt.executeBatch();
			// The first entry whose count is zero or less triggers one query for all keys of this
			// store; no further counts are inspected after it.
			for (int count : counts) {
				if (count <= 0) {
					// Check if a key is missing.
					sql = provider.generateSelectAllKeysSql();
					pstmt = conn.prepareStatement(sql);
					stmts.add(pstmt);
					int index = 1;
					pstmt.setString(index++, this.name);
					// Holds every key stored under this store name; only membership is tested.
					Set<String> list = new HashSet<String>();
					ResultSet rs = pstmt.executeQuery();
					while (rs.next()) {
						list.add(rs.getString("akey")); //$NON-NLS-1$
					}
					// Determine if a key of the entries map does not exist in the store.
					for (String key : entries.keySet()) {
						// One absent key is enough to report KeyNotFoundException for the whole
						// batch; if all keys exist the failure is a version conflict. Example:
						// entries a and b, the store holds only a, so allKeysExist becomes false.
						if (!list.contains(key)) {
							allKeysExist = false;
							break;
						}
					}
					failed = true;
					break;
				}
			}
			// The rollback-or-commit decision is made once for the whole batch.
			if (failed) {
				conn.rollback();
			} else {
				conn.commit();
			}
			JDBCUtilities.logEnd(start);
		} catch (SQLException e) {
			// Rollback on error is attempted only once the batch has run; a failure while
			// preparing or binding skips it.
			if (conn != null && counts != null) {
				try {
					conn.rollback();
				} catch (SQLException ex1) {
					logger.error("", e); //$NON-NLS-1$
					logger.error("", ex1); //$NON-NLS-1$
				}
			}
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.close(conn, null, stmts);
		}
		if (failed) {
			if (!allKeysExist) {
				throw new KeyNotFoundException(Messages.getServerString("KeyValueStore.update.missing")); //$NON-NLS-1$
			}
			throw new VersionMismatchException(Messages.getServerString("KeyValueStore.update.conflict")); //$NON-NLS-1$
		}
	}

	@Override
	public List<KeyValuePair> find(String keyLike, int offset, int limit) throws KeyValueStoreException {
		if (keyLike == null) {
			throw new IllegalArgumentException("keyLike must not be null");
		}
		if (offset < 0) {
			throw new IllegalArgumentException("Offset must be greater then or equal to 0");
		}
		if (limit <= 0) {
			throw new IllegalArgumentException("Limit must be greater then 0");
		}
		ensureProvider();
		String sql = provider.generateSelectOffsetSql();
		JDBCUtilities.logStart(sql, this.name, keyLike, offset, limit);

		// Providers that page with ROW_NUMBER expect an end row number as the fourth parameter
		// instead of a row count; the check looks only for that text in the SQL.
		boolean rowNumSql = sql.contains("ROW_NUMBER"); //$NON-NLS-1$

		List<KeyValuePair> list = new ArrayList<KeyValuePair>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			pstmt = conn.prepareStatement(sql);
			// Max rows and fetch size are reset to 0, which JDBC treats as no limit and
			// driver-chosen fetch size, before the limit-specific values are applied.
			pstmt.setMaxRows(0);
			pstmt.setFetchSize(0);
			// A fetch size of 100 is set only for limits above 100; smaller pages keep the
			// driver's default.
			if (limit > 100) {
				pstmt.setFetchSize(100);
			}
			int index = 1;
			pstmt.setString(index++, this.name);
			pstmt.setString(index++, keyLike);
			pstmt.setInt(index++, offset);
			// Example: offset 20 and limit 10 bind 20 and 30 for ROW_NUMBER SQL, or 20 and 10
			// otherwise.
			pstmt.setInt(index++, limit + (rowNumSql ? offset : 0));
			// setMaxRows also caps the rows the driver returns at limit, whichever paging form the
			// SQL uses.
			pstmt.setMaxRows(limit);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				KeyValuePair row = getPairFromCurrentRow(rs);
				list.add(row);
			}
			conn.commit();
		} catch (SQLException e) {
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
		}
		return list;
	}

	@Override
	public List<KeyValuePair> find(String keyLike, Timestamp since, Integer limit) throws KeyValueStoreException {
		if (keyLike == null) {
			throw new IllegalArgumentException("keyLike must not be null");
		}
		// A null limit means no limit; only a non-null limit must be positive.
		if (limit != null && limit <= 0) {
			throw new IllegalArgumentException("Limit must be greater then 0");
		}
		ensureProvider();
		String sql = null;
		// Without since the SQL has no timestamp placeholder, so the timestamp is bound below only
		// when since is given; the two branches must stay in step.
		if (since == null) {
			sql = provider.generateSelectAllPairsSql();
			JDBCUtilities.logStart(sql, this.name, keyLike);
		} else {
			sql = provider.generateSelectAllPairsNewerThenSql();
			JDBCUtilities.logStart(sql, this.name, keyLike, since);
		}
		List<KeyValuePair> list = new ArrayList<KeyValuePair>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			pstmt = conn.prepareStatement(sql);
			pstmt.setMaxRows(0);
			pstmt.setFetchSize(0);
			if (limit != null && limit > 100) {
				pstmt.setFetchSize(100);
			}

			int index = 1;
			pstmt.setString(index++, this.name);
			pstmt.setString(index++, keyLike);
			if (since != null) {
				pstmt.setTimestamp(index++, since);
			}
			// A null limit becomes setMaxRows(0), which JDBC treats as no limit.
			pstmt.setMaxRows(limit != null ? limit : 0);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				KeyValuePair row = getPairFromCurrentRow(rs);
				list.add(row);
			}
			conn.commit();
			if (logger.isDebugEnabled()) {
				logger.debug(String
						.format(
								"find: limit: %d ; setFetchSize: %d ; getFetchSize: %d ; getMaxRows: %d ;", limit, 100, pstmt.getFetchSize(), pstmt.getMaxRows())); //$NON-NLS-1$
			}
		} catch (SQLException e) {
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
		}
		return list;
	}

	@Override
	public long count(String keyLike) throws KeyValueStoreException {
		if (keyLike == null) {
			throw new IllegalArgumentException("keyLike must not be null");
		}
		ensureProvider();
		String sql = provider.generateCountAllPairsSql();
		JDBCUtilities.logStart(sql, this.name, keyLike);
		long count = 0;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, this.name);
			pstmt.setString(index++, keyLike);
			rs = pstmt.executeQuery();
			// The count query yields a single row read from column akeycount; 0 is returned if no
			// row comes back.
			if (rs.next()) {
				count = rs.getLong("akeycount"); //$NON-NLS-1$
			}
			conn.commit();
		} catch (SQLException e) {
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
		}
		return count;
	}

	@Override
	public List<String> findKeys(String keyLike) throws KeyValueStoreException {
		if (keyLike == null) {
			throw new IllegalArgumentException("keyLike must not be null");
		}
		ensureProvider();
		String sql = provider.generateFindKeysSql();
		JDBCUtilities.logStart(sql, this.name, keyLike);
		List<String> list = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, this.name);
			pstmt.setString(index++, keyLike);
			rs = pstmt.executeQuery();
			// Keys come back in the order the query produces them; no values are loaded.
			while (rs.next()) {
				list.add(rs.getString("akey")); //$NON-NLS-1$
			}
			conn.commit();
		} catch (SQLException e) {
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
		}
		return list;
	}

	@Override
	public List<KeyValuePair> findBetween(String keyLike, Timestamp since, Timestamp olderThan)
			throws KeyValueStoreException {
		if (keyLike == null) {
			throw new IllegalArgumentException("keyLike must not be null");
		}
		if (since == null) {
			throw new IllegalArgumentException("since must not be null");
		}
		if (olderThan == null) {
			throw new IllegalArgumentException("olderThan must not be null");
		}
		ensureProvider();
		String sql = provider.generateSelectAllPairsBetweenThenSql();
		JDBCUtilities.logStart(sql, this.name, keyLike, olderThan);
		List<KeyValuePair> list = new ArrayList<KeyValuePair>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			pstmt = conn.prepareStatement(sql);
			pstmt.setMaxRows(0);
			pstmt.setFetchSize(0);
			int index = 1;
			pstmt.setString(index++, this.name);
			pstmt.setString(index++, keyLike);
			// since and olderThan are bound in that order as the two bounds of the between query;
			// neither may be null.
			pstmt.setTimestamp(index++, since);
			pstmt.setTimestamp(index++, olderThan);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				KeyValuePair row = getPairFromCurrentRow(rs);
				list.add(row);
			}
			conn.commit();
		} catch (SQLException e) {
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
		}
		return list;
	}

	@Override
	public List<KeyValuePair> find(String keyLike, Timestamp olderThan) throws KeyValueStoreException {
		if (keyLike == null) {
			throw new IllegalArgumentException("keyLike must not be null");
		}
		if (olderThan == null) {
			throw new IllegalArgumentException("olderThan must not be null");
		}
		ensureProvider();
		String sql = provider.generateSelectAllPairsOlderThenSql();
		JDBCUtilities.logStart(sql, this.name, keyLike, olderThan);
		List<KeyValuePair> list = new ArrayList<KeyValuePair>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			pstmt = conn.prepareStatement(sql);
			pstmt.setMaxRows(0);
			pstmt.setFetchSize(0);
			int index = 1;
			pstmt.setString(index++, this.name);
			pstmt.setString(index++, keyLike);
			// Only one timestamp is bound; the provider's SQL decides whether rows stamped exactly
			// at olderThan are included.
			pstmt.setTimestamp(index++, olderThan);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				KeyValuePair row = getPairFromCurrentRow(rs);
				list.add(row);
			}
			conn.commit();
		} catch (SQLException e) {
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
		}
		return list;
	}

	@Override
	public void deleteAll(String keyLike, Timestamp olderThan) throws KeyValueStoreException {
		if (keyLike == null) {
			throw new IllegalArgumentException("keyLike must not be null");
		}
		ensureProvider();
		// A null olderThan widens the call to deleting every pair of this store that matches
		// keyLike, through the private deleteAll, which needs ensureProvider to have run first as
		// it has here.
		if (olderThan == null) {
			deleteAll(keyLike);
			return;
		}
		String sql = provider.generateDeleteAllPairsOlderThenSql();
		JDBCUtilities.logStart(sql, this.name, keyLike, olderThan);
		Connection conn = null;
		PreparedStatement pstmt = null;
		int count = 0;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, this.name);
			pstmt.setString(index++, keyLike);
			// Rebuilding from getTime keeps millisecond precision and drops any finer nanoseconds
			// of the caller's Timestamp.
			pstmt.setTimestamp(index++, new Timestamp(olderThan.getTime()));
			count = pstmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			if (conn != null && count > 0) {
				try {
					conn.rollback();
				} catch (SQLException ex1) {
					logger.error("", e); //$NON-NLS-1$
					logger.error("", ex1); //$NON-NLS-1$
				}
			}
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
		}
	}

	@Override
	public void deleteAll(String keyLike, int keepMax) throws KeyValueStoreException {
		if (keyLike == null) {
			throw new IllegalArgumentException("keyLike must not be null");
		}
		if (keepMax < 0) {
			throw new IllegalArgumentException("keepMax must not be >= 0");
		}
		ensureProvider();
		// keepMax 0 keeps nothing, so every matching pair is deleted.
		if (keepMax == 0) {
			deleteAll(keyLike);
			return;
		}

		// The select returns pairs of this store matching keyLike after skipping a number of rows;
		// the timestamp of the first row after the skip becomes the cutoff for the delete.
		String sql = provider.generateSelectTimestampForLimitSql();
		// Counting placeholders lets the same code bind SQL that takes the skip count once or
		// twice.
		int parameterCount = StringUtils.countMatches(sql, "?"); //$NON-NLS-1$
		JDBCUtilities.logStart(sql, this.name, keyLike, keepMax - 1);
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmt2 = null;
		ResultSet rs = null;
		int count = 0;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, this.name);
			pstmt.setString(index++, keyLike);
			// Skipping keepMax - 1 rows lands on the row at position keepMax in the provider's
			// order. Example: keepMax 5 skips 4 rows and reads the fifth row's changetimestamp.
			int rowsToSkip = keepMax - 1;
			pstmt.setInt(index++, rowsToSkip);
			// After three bindings index is 4, so a statement with four placeholders receives the
			// skip count again.
			if (parameterCount == index) {
				// The statement expects the skip count a second time.
				pstmt.setInt(index++, rowsToSkip);
			}
			// Only the cutoff row is needed, so at most one row is fetched.
			pstmt.setMaxRows(1);
			rs = pstmt.executeQuery();
			JDBCUtilities.logEnd(start);
			// If fewer than keepMax pairs match, no cutoff row exists and nothing is deleted; the
			// transaction is still committed.
			if (rs.next()) {
				Timestamp cutoff = rs.getTimestamp("changetimestamp"); //$NON-NLS-1$
				start = System.currentTimeMillis();
				sql = provider.generateDeleteAllPairsOlderThenSql();
				JDBCUtilities.logStart(sql, this.name, keyLike, cutoff);
				pstmt2 = conn.prepareStatement(sql);
				index = 1;
				pstmt2.setString(index++, this.name);
				pstmt2.setString(index++, keyLike);
				// The cutoff goes through the same older-than delete as deleteAll(keyLike,
				// olderThan), reduced to millisecond precision the same way, on the same
				// connection and transaction as the select.
				pstmt2.setTimestamp(index++, new Timestamp(cutoff.getTime()));
				count = pstmt2.executeUpdate();
				JDBCUtilities.logEnd(start);
			}
			conn.commit();
		} catch (SQLException e) {
			if (conn != null && count > 0) {
				try {
					conn.rollback();
				} catch (SQLException ex1) {
					logger.error("", e); //$NON-NLS-1$
					logger.error("", ex1); //$NON-NLS-1$
				}
			}
			throw new KeyValueStoreException(e);
		} finally {
			// pstmt2 is still null here when no cutoff row was found.
			JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt, pstmt2));
		}
	}

	/**
	 * Every query whose rows go through here must return the columns avalue, akey, aversion and
	 * changetimestamp; the value comes from getBytes, so a SQL NULL value yields a null array.
	 */
	private static KeyValuePair getPairFromCurrentRow(ResultSet rs) throws SQLException {
		byte[] b = rs.getBytes("avalue"); //$NON-NLS-1$
		KeyValuePair pair = new KeyValuePair(rs.getString("akey"), rs.getLong("aversion"), b, rs //$NON-NLS-1$ //$NON-NLS-2$
				.getTimestamp("changetimestamp")); //$NON-NLS-1$
		return pair;
	}

	/**
	 * Runs on the caller's open connection and inside its transaction, closing only its own
	 * statement and result set; callers invoke it after a zero-row update and before rolling back.
	 * True when the single-key query returns any row.
	 */
	private boolean exists(Connection conn, String key) throws SQLException {
		String sql = provider.generateSelectSingleKeySql();
		JDBCUtilities.logStart(sql, this.name, key);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean exists = false;
		long start = System.currentTimeMillis();
		try {
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, this.name);
			pstmt.setString(index++, key);
			rs = pstmt.executeQuery();
			exists = rs.next();
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(null, Arrays.asList(rs), Arrays.asList(pstmt));
		}
		return exists;
	}

	/**
	 * Deletes every pair of this store whose key matches keyLike. It does not call ensureProvider,
	 * so callers must have done so; both public deleteAll overloads call it first.
	 */
	private void deleteAll(String keyLike) throws KeyValueStoreException {
		if (keyLike == null) {
			throw new IllegalArgumentException("keyLike must not be null");
		}
		String sql = provider.generateDeleteAllPairsSql();
		JDBCUtilities.logStart(sql, this.name, keyLike);
		Connection conn = null;
		PreparedStatement pstmt = null;
		int count = 0;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, this.name);
			pstmt.setString(index++, keyLike);
			count = pstmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			if (conn != null && count > 0) {
				try {
					conn.rollback();
				} catch (SQLException ex1) {
					logger.error("", e); //$NON-NLS-1$
					logger.error("", ex1); //$NON-NLS-1$
				}
			}
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
		}
	}

	/**
	 * Builds the provider once from table name and data source and reuses it afterwards; if the
	 * factory throws, the field stays null and the next call tries again.
	 */
	private void ensureProvider() throws KeyValueStoreException {
		if (this.provider == null) {
			this.provider = SqlProviderFactory.createProvider(this.tableName, this.dataSource);
		}
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public long add(String key, byte[] value, Timestamp timestamp) throws KeyValueStoreException,
			KeyAlreadyExistsException {
		if (key == null) {
			throw new IllegalArgumentException("Key must not be null");
		}
		if (value == null) {
			throw new IllegalArgumentException("Value must not be null");
		}
		if (timestamp == null) {
			throw new IllegalArgumentException("timestamp must not be null");
		}
		ensureProvider();

		// The import statement takes five parameters: store name, key, value, the caller's
		// timestamp and a version fixed at 1.
		String sql = provider.generateImportSinglePairSql();
		JDBCUtilities.logStart(sql, this.name, key, value);
		Connection conn = null;
		PreparedStatement pstmt = null;
		int count = 0;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, this.name);
			pstmt.setString(index++, key);
			pstmt.setBinaryStream(index++, new ByteArrayInputStream(value), value.length);
			pstmt.setTimestamp(index++, timestamp);
			pstmt.setLong(index++, 1);
			count = pstmt.executeUpdate();
			conn.commit();
		} catch (SQLIntegrityConstraintViolationException e) {
			if (conn != null && count > 0) {
				try {
					conn.rollback();
				} catch (SQLException ex1) {
					logger.error("", e); //$NON-NLS-1$
					logger.error("", ex1); //$NON-NLS-1$
				}
			}
			throw new KeyAlreadyExistsException( //
					MessageFormat.format( //
							Messages.getServerString("KeyValueStore.insert.conflict"), key), e); //$NON-NLS-1$
		} catch (SQLException e) {
			boolean isConstraintViolation = SqlConstants.isConstraintViolation(e);
			if (conn != null && count > 0) {
				try {
					conn.rollback();
				} catch (SQLException ex1) {
					logger.error("", e); //$NON-NLS-1$
					logger.error("", ex1); //$NON-NLS-1$
				}
			}
			if (isConstraintViolation) {
				throw new KeyAlreadyExistsException( //
						MessageFormat.format( //
								Messages.getServerString("KeyValueStore.insert.conflict"), key), e); //$NON-NLS-1$
			}
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
		}
		return 1;
	}

	/**
	 * Tries a plain insert first and, only if the key already exists, overwrites it with forceSet,
	 * which ignores versions; other failures from add propagate unchanged.
	 */
	@Override
	public void forceAdd(String key, byte[] value) throws KeyValueStoreException {
		try {
			add(key, value);
		} catch (KeyAlreadyExistsException e) {
			forceSet(key, value);
		}
	}

	@Override
	public void forceSet(String key, byte[] value) throws KeyValueStoreException {
		if (key == null) {
			throw new IllegalArgumentException("Key must not be null");
		}
		if (value == null) {
			throw new IllegalArgumentException("Value must not be null");
		}
		ensureProvider();
		// The forced update matches on store name and key only, binding the value before them; no
		// expected version takes part.
		String sql = provider.generateForceUpdateSinglePairSql();
		JDBCUtilities.logStart(sql, value, this.name, key);
		Connection conn = null;
		PreparedStatement pstmt = null;
		int count = 0;
		boolean keyExists = false;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setBinaryStream(index++, new ByteArrayInputStream(value), value.length);
			pstmt.setString(index++, this.name);
			pstmt.setString(index++, key);
			count = pstmt.executeUpdate();
			JDBCUtilities.logEnd(start);
			// When nothing was updated, exists on the same connection decides whether an insert is
			// needed; the update transaction is rolled back either way.
			if (count <= 0) {
				keyExists = exists(conn, key);
				conn.rollback();
			} else {
				conn.commit();
			}
		} catch (SQLException e) {
			if (conn != null && count > 0) {
				try {
					conn.rollback();
				} catch (SQLException ex1) {
					logger.error("", e); //$NON-NLS-1$
					logger.error("", ex1); //$NON-NLS-1$
				}
			}
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
		}
		// A missing key is inserted through add in a separate transaction. If another writer
		// created the key in between, add reports a duplicate and this call fails with
		// KeyValueStoreException instead of retrying the update. When no row changed yet the key
		// exists, the method returns without error.
		if (count <= 0 && !keyExists) {
			try {
				add(key, value);
			} catch (KeyAlreadyExistsException e) {
				throw new KeyValueStoreException(
						Messages.getServerString("KeyValueStore.update.force")); //$NON-NLS-1$
			}
		}
	}

	@Override
	public void forceSet(String key, byte[] value, Timestamp timestamp) throws KeyValueStoreException {
		if (key == null) {
			throw new IllegalArgumentException("Key must not be null");
		}
		if (value == null) {
			throw new IllegalArgumentException("Value must not be null");
		}
		if (timestamp == null) {
			throw new IllegalArgumentException("Timestamp must not be null");
		}
		ensureProvider();
		// Same flow as forceSet, but the update also writes the caller's timestamp and the
		// fallback insert uses add with that timestamp, so a new row gets version 1 and the given
		// change time.
		String sql = provider.generateForceUpdateWithTimestampSinglePairSql();
		JDBCUtilities.logStart(sql, value, this.name, key);
		Connection conn = null;
		PreparedStatement pstmt = null;
		int count = 0;
		boolean keyExists = false;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setBinaryStream(index++, new ByteArrayInputStream(value), value.length);
			pstmt.setTimestamp(index++, timestamp);
			pstmt.setString(index++, this.name);
			pstmt.setString(index++, key);
			count = pstmt.executeUpdate();
			JDBCUtilities.logEnd(start);
			if (count <= 0) {
				keyExists = exists(conn, key);
				conn.rollback();
			} else {
				conn.commit();
			}
		} catch (SQLException e) {
			if (conn != null && count > 0) {
				try {
					conn.rollback();
				} catch (SQLException ex1) {
					logger.error("", e); //$NON-NLS-1$
					logger.error("", ex1); //$NON-NLS-1$
				}
			}
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
		}
		if (count <= 0 && !keyExists) {
			try {
				add(key, value, timestamp);
			} catch (KeyAlreadyExistsException e) {
				throw new KeyValueStoreException(
						Messages.getServerString("KeyValueStore.update.force")); //$NON-NLS-1$
			}
		}
	}

	@Override
	public void forceSetAll(Map<String, byte[]> entries) throws KeyValueStoreException {
		if (entries == null) {
			throw new IllegalArgumentException("entries must not be null");
		}
		ensureProvider();
		// Unlike forceSet, updates and inserts for all entries share one connection and one
		// transaction, committed once at the end.
		String sqlForceUpdate = provider.generateForceUpdateSinglePairSql();
		String sqlInsertSingle = provider.generateInsertSinglePairSql();

		Connection conn = null;
		// Holds both statements so the finally block closes them.
		ArrayList<PreparedStatement> stmts = new ArrayList<PreparedStatement>(2);
		long start = 0;
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			PreparedStatement forceUpdateStmt = conn.prepareStatement(sqlForceUpdate);
			PreparedStatement insertSingleStmt = conn.prepareStatement(sqlInsertSingle);
			stmts.add(forceUpdateStmt);
			stmts.add(insertSingleStmt);
			for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
				String key = entry.getKey();
				// Keys and values are checked while iterating, after earlier entries may already
				// be written; the IllegalArgumentException is not an SQLException, so it bypasses
				// the rollback handler and leaves the method without a commit.
				if (key == null) {
					throw new IllegalArgumentException("Key must not be null"); //$NON-NLS-1$
				}
				byte[] value = entry.getValue();
				if (value == null) {
					throw new IllegalArgumentException("Value must not be null"); //$NON-NLS-1$
				}

				int index = 1;
				// Both statements are reused for every entry, so parameters are cleared before
				// rebinding.
				forceUpdateStmt.clearParameters();
				forceUpdateStmt.setBinaryStream(index++, new ByteArrayInputStream(value), value.length);
				forceUpdateStmt.setString(index++, this.name);
				forceUpdateStmt.setString(index++, key);

				int count = 0;
				try {
					start = System.currentTimeMillis();
					JDBCUtilities.logStart(sqlForceUpdate, this.name, key, value);
					count = forceUpdateStmt.executeUpdate();
				} finally {
					JDBCUtilities.logEnd(start);
				}
				// An entry that updates no row and whose key is absent is inserted with the plain
				// insert SQL; a key that exists but updated no row is left as is.
				if (count <= 0) {
					if (!exists(conn, key)) {
						index = 1;
						insertSingleStmt.clearParameters();
						insertSingleStmt.setString(index++, this.name);
						insertSingleStmt.setString(index++, key);
						insertSingleStmt.setBinaryStream(index++, new ByteArrayInputStream(value), value.length);
						try {
							start = System.currentTimeMillis();
							JDBCUtilities.logStart(sqlInsertSingle, this.name, key, value);
							insertSingleStmt.executeUpdate();
						} finally {
							JDBCUtilities.logEnd(start);
						}
					}
				}
			}
			conn.commit();
		} catch (SQLException e) {
			// Any SQL failure rolls back every entry written so far in this call, since all share
			// one transaction.
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException ex1) {
					logger.error("", e); //$NON-NLS-1$
					logger.error("", ex1); //$NON-NLS-1$
				}
			}
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.close(conn, null, stmts);
		}
	}

	@Override
	public int forceDelete(String key) throws KeyValueStoreException {
		if (key == null) {
			throw new IllegalArgumentException("Argument key must not be null");
		}
		ensureProvider();
		// Deletes by store name and key only and returns the number of rows removed; 0 means the
		// key was absent, which is not an error, and the empty transaction is rolled back.
		String sql = provider.generateForceDeleteSinglePairSql();
		JDBCUtilities.logStart(sql, this.name, key);
		Connection conn = null;
		PreparedStatement pstmt = null;
		int count = 0;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, this.name);
			pstmt.setString(index++, key);
			count = pstmt.executeUpdate();
			JDBCUtilities.logEnd(start);
			if (count <= 0) {
				conn.rollback();
			} else {
				conn.commit();
			}
		} catch (SQLException e) {
			if (conn != null && count > 0) {
				try {
					conn.rollback();
				} catch (SQLException ex1) {
					logger.error("", e); //$NON-NLS-1$
					logger.error("", ex1); //$NON-NLS-1$
				}
			}
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
		}
		return count;
	}

	@Override
	public Map<String, Long> getAllKeys() throws KeyValueStoreException {
		ensureProvider();
		// Returns every key of this store, with no keyLike filter, mapped to its current version;
		// the HashMap keeps no order.
		String sql = provider.generateSelectAllKeysSql();
		Map<String, Long> list = new HashMap<String, Long>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			pstmt = conn.prepareStatement(sql);
			pstmt.setFetchSize(100);
			int index = 1;
			pstmt.setString(index++, this.name);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				list.put(rs.getString("akey"), rs.getLong("aversion")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			conn.commit();
		} catch (SQLException e) {
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
		}
		return list;
	}

	@Override
	public S getStoreId() {
		return this.storeId;
	}

	@Override
	public Map<String, Timestamp> getKeys(String keyLike, Timestamp olderThen, int limit) throws KeyValueStoreException {
		if (keyLike == null) {
			throw new IllegalArgumentException("keyLike must not be null");
		}
		if (olderThen == null) {
			throw new IllegalArgumentException("olderThen must not be null");
		}
		if (limit <= 0) {
			throw new IllegalArgumentException("Limit must be greater then 0");
		}
		ensureProvider();
		// Returns up to limit keys matching keyLike with their change timestamps, filtered against
		// olderThen by the provider's SQL; the same fetch-size rule as the paged find applies.
		String sql = provider.generateSelectKeyOffsetSql();
		JDBCUtilities.logStart(sql, this.name, keyLike, olderThen, limit);
		// LinkedHashMap keeps the keys in the order the query returns them, and setMaxRows below
		// enforces the limit.
		Map<String, Timestamp> list = new LinkedHashMap<String, Timestamp>(limit);
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(this.dataSource);
			pstmt = conn.prepareStatement(sql);
			pstmt.setFetchSize(0);
			if (limit > 100) {
				pstmt.setFetchSize(100);
			}
			int index = 1;
			pstmt.setString(index++, this.name);
			pstmt.setString(index++, keyLike);
			pstmt.setTimestamp(index++, olderThen);
			pstmt.setMaxRows(limit);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				list.put(rs.getString("akey"), rs.getTimestamp("changetimestamp")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			conn.commit();
		} catch (SQLException e) {
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
		}
		return list;
	}

}

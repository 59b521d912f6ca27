package com.ibm.team.integration.lqe.lib.kvstore;

import com.ibm.team.integration.lqe.lib.jdbc.JDBCUtilities;
import com.ibm.team.integration.lqe.lib.kvstore.sql.ISqlProvider;
import com.ibm.team.integration.lqe.lib.kvstore.sql.SqlProviderFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers that check, wait for, create or drop the store table through a data source, each
 * building the vendor-specific SQL provider for that table name.
 */
public class KeyValueStoreTable {

	private static final Log logger = LogFactory.getLog(KeyValueStoreTable.class.getName());

	/**
	 * Return once the table exists. Recheck for existence of the table every interval until the table is found.
	 * 
	 * @param dataSource
	 *            the JDBC data source
	 * @param tableName
	 *            the name the key value store
	 * @param interval
	 *            the number of milliseconds to wait between checks for the table existence
	 * @throws InterruptedException
	 */
	public static void waitForTableToExist(DataSource dataSource, String tableName, long interval)
			throws InterruptedException {
		if (dataSource == null)
			throw new IllegalArgumentException("Argument dataSource must not be null");
		// Empty names are rejected as well as null ones.
		if (tableName == null || tableName.length() == 0)
			throw new IllegalArgumentException("Argument tableName must not be null");
		if (interval <= 0)
			throw new IllegalArgumentException("Argument interval must be > 0");

		// Only a found table or an interrupt ends this loop; lookup failures keep it polling.
		while (true) {
			// Check for interrupt.
			if (Thread.currentThread().isInterrupted())
				throw new InterruptedException("Exiting waiting for table to exist.");

			// Check for existence.
			try {
				if (exists(dataSource, tableName)) {
					logger.debug(MessageFormat.format("Found table {0}", tableName));
					return;
				}
			} catch (KeyValueStoreException e) {
				// A failed lookup is logged and treated as "not there yet", so a broken data
				// source makes this poll indefinitely.
				logger.error("", e);
			}

			// rest
			logger.debug(MessageFormat.format("Waiting {0} milliseconds before retrying check for table {1}.",
					interval, tableName));
			// An interrupt during the sleep also ends the wait, as Thread.sleep throws
			// InterruptedException.
			Thread.sleep(interval);
		}
	}

	/**
	 * Whether or not the table exists
	 * 
	 * @param dataSource
	 *            the JDBC data source
	 * @param tableName
	 *            the name the key value store
	 * @return true if the table exists
	 * @throws KeyValueStoreException
	 */
	public static boolean exists(DataSource dataSource, String tableName) throws KeyValueStoreException {
		if (dataSource == null)
			throw new IllegalArgumentException("Argument dataSource must not be null");
		if (tableName == null || tableName.length() == 0)
			throw new IllegalArgumentException("Argument tableName must not be null");

		Boolean exists = false;
		Connection con = null;

		logger.trace("Looking up table metadata");
		long start = System.currentTimeMillis();
		try {
			con = JDBCUtilities.getConnection(dataSource);
			DatabaseMetaData dmd = con.getMetaData();
			// The provider supplies the name as the catalog stores it, e.g. lowercased on
			// PostgreSQL; otherwise the metadata lookup could miss an existing table.
			ISqlProvider provider = SqlProviderFactory.createProvider(tableName, JDBCUtilities.getVendor(dataSource));
			ResultSet rs = dmd
					.getTables(null, null, provider.getTableName(), new String[] { "TABLE" });
			// Catalog and schema are null, so a table with this name in any schema counts as
			// existing.
			if (rs.next()) {
				logger.debug("LQE Database tables have already been created");
				exists = true;
			}
			// Ends the transaction the metadata read ran in before the connection is closed.
			con.commit();
		} catch (SQLException e) {
			if (con != null) {
				try {
					con.rollback();
				} catch (SQLException e1) {
					logger.trace("An SQLException occurred when attempting to cleanup the connection.");
				}
			}
			// A rollback failure is only traced; the original SQLException is the one rethrown.
			throw new KeyValueStoreException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(con, null, null);
		}
		return exists;
	}

	/**
	 * Create the key value store if missing.
	 * 
	 * @return true if the table was created.
	 * @throws KeyValueStoreException
	 */
	public static boolean createIfMissing(DataSource dataSource, String tableName) throws KeyValueStoreException {
		if (dataSource == null)
			throw new IllegalArgumentException("Argument dataSource must not be null");
		if (tableName == null || tableName.length() == 0)
			throw new IllegalArgumentException("Argument tableName must not be null");

		// Check and create are separate steps; if the table appears in between, the CREATE fails
		// and surfaces as KeyValueStoreException.
		if (!exists(dataSource, tableName)) {
			try {
				ISqlProvider provider = SqlProviderFactory.createProvider(tableName,
						JDBCUtilities.getVendor(dataSource));
				JDBCUtilities.executeStatement(dataSource, provider.generateCreateStorageTableSql());
				// True only when this call issued the CREATE.
				return true;
			} catch (SQLException e) {
				throw new KeyValueStoreException(e);
			}
		}
		return false;
	}

	/**
	 * Drop the store.
	 * 
	 * @throws KeyValueStoreException
	 */
	public static void dropIfExists(DataSource dataSource, String tableName) throws KeyValueStoreException {
		if (dataSource == null)
			throw new IllegalArgumentException("Argument dataSource must not be null");
		if (tableName == null || tableName.length() == 0)
			throw new IllegalArgumentException("Argument tableName must not be null");

		if (exists(dataSource, tableName)) {
			try {
				ISqlProvider provider = SqlProviderFactory.createProvider(tableName,
						JDBCUtilities.getVendor(dataSource));
				JDBCUtilities.executeStatement(dataSource, provider.generateDropStorageTableSql());
			} catch (SQLException e) {
				throw new KeyValueStoreException(e);
			}
		}
	}

}

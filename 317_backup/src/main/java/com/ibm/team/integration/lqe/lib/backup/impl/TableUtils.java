package com.ibm.team.integration.lqe.lib.backup.impl;

import com.ibm.team.integration.lqe.lib.jdbc.JDBCUtilities;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.sql.ISqlProvider;
import com.ibm.team.integration.lqe.lib.kvstore.sql.SqlProviderFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class gives static utility functions to backup/restore KV-Store tables.
 */
class TableUtils {

	/**
	 * Internal Logger.
	 */
	private static final Log logger = LogFactory.getLog(TableUtils.class);

	/**
	 * BLOCK_SIZE used to import/export table rows
	 */
	private static final int BLOCK_SIZE = 650;

	/**
	 * This method gets the whole SQL table and writes them to the given file in
	 * a CSV format.
	 *
	 * @param tableName
	 *            The name of the table (not null or empty).
	 * @param ds
	 *            The DataSource as the db interface (not null).
	 * @param destination
	 *            The destination file to store the content (not null).
	 * @throws SQLException
	 *             if reading from the database fails
	 * @throws IOException
	 *             if writting to the file fails
	 */
	static void exportTableToFile(final String tableName,
			final String[] columnNames, final DataSource ds,
			final File destination) throws SQLException, IOException {

		if (tableName == null || tableName.isEmpty()) {
			throw new IllegalArgumentException(
					"tableName must not be null or empty");
		}
		if (columnNames == null || columnNames.length == 0) {
			throw new IllegalArgumentException(
					"columnNames must not be null or empty");
		}
		if (ds == null) {
			throw new IllegalArgumentException("ds must not be null");
		}
		if (destination == null) {
			throw new IllegalArgumentException("destination must not be null");
		}
		// Refuses to overwrite an existing file, because TableWriter truncates its destination.
		if (destination.exists()) {
			throw new IllegalArgumentException(
					"destination must not already exist");
		}

		TableWriter writer = null;

		try {
			// The header line is written here, so even an empty table produces a file holding just
			// the column names.
			writer = new TableWriter(destination, columnNames);
			int processed = 0;
			int offset = 0;
			// Pages through the table in blocks of BLOCK_SIZE rows, advancing the offset by the
			// rows actually returned. The loop ends only on a block of zero rows, so 1300 rows
			// take three queries: 650, 650 and 0.
			do {

				processed = exportRows(tableName, columnNames, ds, offset,
						BLOCK_SIZE, writer);

				offset += processed;

			} while (processed > 0); // if processed == 0, no more rows
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (final IOException e) {
					// A close failure is logged rather than thrown, so it cannot replace an
					// exception raised by the export loop.
					TableUtils.logger.error("", e);
				}
			}
		}
	}

	/**
	 * This method imports the full table for the given file to the whole SQL
	 * table.
	 *
	 * @param tableName
	 *            The name of the table (not null or empty).
	 * @param ds
	 *            The DataSource as the db interface (not null).
	 * @param destination
	 *            The destination file to read the content (not null).
	 * @throws SQLException
	 *             if writing to the database fails
	 * @throws IOException
	 *             if reading from file fails
	 */
	static void importTableFromFile(final String tableName, final DataSource ds,
			final File destination) throws SQLException, IOException {

		if (tableName == null || tableName.isEmpty()) {
			throw new IllegalArgumentException(
					"tableName must not be null or empty");
		}
		if (ds == null) {
			throw new IllegalArgumentException("ds must not be null");
		}
		if (destination == null) {
			throw new IllegalArgumentException("destination must not be null");
		}

		if (!destination.exists() || !destination.isFile()) {
			throw new IllegalArgumentException(
					"destination must be an existing file");
		}

		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(destination));

			// read first line from file, just names of the columns separated by
			// comma ","
			String line = br.readLine();

			// An empty file leaves the table untouched.
			if (line == null) {
				// Empty file, nothing to do
				return;
			}

			// columnNames to import
			final String[] columnNames = StringUtils.split(line, ",");
			// Column names are joined straight into the insert statement text, so each one must be
			// a plain identifier before any SQL is built.
			for (final String columnName : columnNames) {
				if (!isColumnName(columnName)) {
					throw new IllegalArgumentException("Invalid column name: "
							+ columnName);
				}
			}

			// buffer with lines (rows) to import
			final int linesInBlock = TableUtils.BLOCK_SIZE * columnNames.length;
			// The file holds one value per line, so one block of rows spans BLOCK_SIZE times the
			// column count lines. With 3 columns that is 1950 lines per insert.
			final List<String> lineBuffer = new ArrayList<String>(linesInBlock);
			// read each line line by line
			while ((line = br.readLine()) != null) {

				// ignore blank lines
				if (line.isEmpty()) {
					continue;
				}

				// Reverses the escapeCsv applied by TableWriter, one value per line.
				lineBuffer.add(StringEscapeUtils.unescapeCsv(line));

				// Each full block is inserted and committed on its own, so a failure in a later
				// block leaves earlier blocks in the table.
				if (lineBuffer.size() == linesInBlock) {
					// lineBuffer is full, perform DB insert
					insertRows(tableName, ds, columnNames, lineBuffer);
					lineBuffer.clear();
				}
			}

			// Insert what's in lineBuffer
			if (lineBuffer.size() > 0) {
				// Inserts the final partial block, which may hold fewer than BLOCK_SIZE rows.
				insertRows(tableName, ds, columnNames, lineBuffer);
			}

		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (final IOException e) {
				TableUtils.logger.error("", e);
			}
		}
	}

	/**
	 * Checks that the given name is a plain SQL column identifier made of
	 * letters, digits and underscores.
	 *
	 * @param name
	 *            The column name to check.
	 * @return true if the name is a plain column identifier
	 */
	private static boolean isColumnName(final String name) {
		// A leading digit is rejected, as SQL identifiers cannot start with one.
		if (name == null || name.isEmpty()
				|| Character.isDigit(name.charAt(0))) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			final char c = name.charAt(i);
			// Character.isLetterOrDigit also accepts non-ASCII letters and digits.
			if (!Character.isLetterOrDigit(c) && c != '_') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Clear all rows of the given table
	 * 
	 * @param tableName
	 *            The name of the table (not null or empty).
	 * @param ds
	 *            The DataSource as the db interface (not null).
	 * @throws IllegalArgumentException
	 *             if tableName is null or empty or ds is null
	 * @throws SQLException
	 *             if a database access error occurs
	 * @throws KeyValueStoreException
	 */
	static void clearTable(String tableName, DataSource ds)
			throws IllegalArgumentException, SQLException,
			KeyValueStoreException {
		if (tableName == null || tableName.isEmpty()) {
			throw new IllegalArgumentException(
					"tableName must not be null or empty");
		}
		if (ds == null) {
			throw new IllegalArgumentException("ds must not be null");
		}

		ISqlProvider provider = SqlProviderFactory.createProvider(tableName, ds);

		String sql = provider.generateDeleteAllRowsSql();

		JDBCUtilities.executeStatement(ds, sql);

	}

	/**
	 * This method inserts a block of rows.
	 *
	 * @param tableName
	 *            table name to insert your datas
	 * @param ds
	 *            DataSource to insert were to insert them
	 * @param columnNames
	 *            column names for the ordering of the next param
	 * @param values
	 *            row values to insert in the table, size must be a multiple of
	 *            the number of column names
	 */
	private static void insertRows(final String tableName, final DataSource ds,
			final String[] columnNames, final List<String> values)
			throws KeyValueStoreException, SQLException {

		final ISqlProvider provider = SqlProviderFactory.createProvider(
				tableName, ds);

		// One placeholder per column, so 3 columns give "?, ?, ?".
		final String sql = provider.generateInsertFullRowSql(
				StringUtils.join(columnNames, ", "),
				StringUtils.repeat("?", ", ", columnNames.length));
		JDBCUtilities.logStart(sql);
		Connection conn = null;
		PreparedStatement pstmt = null;
		final long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(ds);
			pstmt = conn.prepareStatement(sql);

			// Integer division drops a trailing incomplete row. For example, 7 values with 3
			// columns insert 2 rows and ignore the last value.
			final int nRows = values.size() / columnNames.length;
			int lineNumber = 0;
			for (int i = 0; i < nRows; i++) {
				int index = 1;
				for (int colIndex = 0; colIndex < columnNames.length; colIndex++) {

					// Values are consumed in order: value k goes to row k / columns, column k %
					// columns. Every value is bound as a string.
					pstmt.setString(index++, values.get(lineNumber++));
				}
				pstmt.addBatch();
			}
			pstmt.executeBatch();

			// The whole batch is committed together, and the rollbacks below undo it as a unit.
			conn.commit();

		} catch (final BatchUpdateException bue) {
			// Logs the exception chained to the batch failure before rolling back and rethrowing.
			TableUtils.logger.error("", bue.getNextException());

			if (conn != null) {
				try {
					// A rollback failure is ignored so that the original exception is the one
					// rethrown.
					conn.rollback();
				} catch (final SQLException re) {
					// ignore
				}
			}

			throw bue;
		} catch (final SQLException e) {
			if (conn != null) {
				try {
					conn.rollback();
				} catch (final SQLException re) {
					// ignore
				}
			}

			throw e;
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, null,
					Arrays.asList(new PreparedStatement[] { pstmt }));
		}
	}

	/**
	 * Export to rows of the table
	 * 
	 * @param tableName
	 *            The name of the table (not null or empty).
	 * @param columnNames
	 *            The list of columns to export (not null or empty).
	 * @param ds
	 *            The DataSource as the db interface (not null).
	 * @param offset
	 *            The start row.
	 * @param limit
	 *            The maximum of rows to retrieve.
	 * @param handler
	 *            The handler to write the rows (not null).
	 * @throws IOException
	 * @throws SQLException
	 * @return The size of returned rows
	 */
	private static int exportRows(final String tableName,
			final String[] columnNames, final DataSource ds, final int offset,
			final int limit, final ITableRowHandler handler) throws IOException,
			SQLException {

		if (offset < 0) {
			throw new IllegalArgumentException(
					"Offset must be greater then or equal to 0");
		}

		if (limit <= 0) {
			throw new IllegalArgumentException("Limit must be greater then 0");
		}

		final ISqlProvider provider = SqlProviderFactory.createProvider(
				tableName, ds);
		final String sql = provider.generateSelectAllOffsetLimitSql(StringUtils
				.join(columnNames, ","));

		JDBCUtilities.logStart(sql, offset, limit);

		// For SQL using ROW_NUMBER the second parameter is an upper row bound, not a count. Offset
		// 650 with limit 650 binds 650 and 1300.
		final boolean rowNumSql = sql.contains("ROW_NUMBER");

		int size = 0;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		final long start = System.currentTimeMillis();
		try {

			conn = JDBCUtilities.getConnection(ds);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, offset);
			pstmt.setInt(index++, limit + (rowNumSql ? offset : 0)); // ROW_NUMBER
																		// LIMIT

			pstmt.setMaxRows(limit); // LIMIT for other DB's

			rs = pstmt.executeQuery();
			final int count = columnNames.length;

			final List<String> row = new ArrayList<String>(count);
			while (rs.next()) {
				row.clear();
				for (int i = 0; i < count; i++) {
					// Values are read by name in columnNames order, which matches the header
					// written to the file.
					row.add(rs.getString(columnNames[i]));
				}

				// The same list is reused for every row, so the handler must not keep a reference
				// to it.
				handler.handleRow(row);
				size++;
			}

			conn.commit();

		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn,
					Arrays.asList(new ResultSet[] { rs }),
					Arrays.asList(new PreparedStatement[] { pstmt }));
		}

		// Returns the number of rows handed to the handler; zero ends the export loop.
		return size;
	}
}

/*
 * Copies database tables to and from a line-based CSV file for backup and restore. Export writes a
 * header line of comma-joined column names through TableWriter, then every value of every row on
 * its own line, escaped as CSV. It pages through the table in blocks of EXPORT_BLOCK_SIZE rows,
 * either by seeking past the last primary key values seen or by a numeric offset, whichever the
 * table's ISqlProvider reports it is optimized for. Import reads the header to learn the column
 * count, regroups the following lines into rows of that many values, and inserts them in batches
 * of IMPORT_BLOCK_SIZE rows. If a batch hits a constraint violation, it falls back to row-by-row
 * inserts that skip the violating rows. Each operation gets its SQL text from a provider created
 * for the table and data source, and it commits or rolls back its connections explicitly.
 */
package com.ibm.team.integration.lqe.lib.backup.impl;

import com.ibm.team.integration.lqe.lib.jdbc.JDBCUtilities;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.sql.ISqlProvider;
import com.ibm.team.integration.lqe.lib.kvstore.sql.SqlConstants;
import com.ibm.team.integration.lqe.lib.kvstore.sql.SqlProviderFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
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
 * Utility for dealing with tables as files
 */
public class TableUtils {

    private static final Log logger = LogFactory.getLog(TableUtils.class);
    /**
     * Rows fetched per export query, default 1000000; a non-integer system property makes class
     * initialization fail with NumberFormatException.
     */
    private static final int EXPORT_BLOCK_SIZE = Integer.valueOf(System.getProperty("lqe.backup.table.blocksize", "1000000"));

    /**
     * Number of rows inserted per batch on restore.
     */
    private static final int IMPORT_BLOCK_SIZE = Integer.valueOf(System
                    .getProperty("lqe.restore.table.blocksize", "650"));

    /**
     * Exports the table specified to the destination, with the columns and primary keys specified
     *
     * @param tableName
     * @param columnNames
     * @param ds
     * @param destination file that must not already exist
     * @param primaryKeys
     * @throws SQLException
     * @throws IOException
     */
    public static void exportTableToFile(String tableName, String[] columnNames, DataSource ds,
                                         File destination, String... primaryKeys)
            throws SQLException, IOException {
        // Validates every argument up front, then delegates to the seek or offset strategy; the
        // two public strategies repeat these checks because they can be called directly.
        if (tableName == null || tableName.isEmpty()) {
            throw new IllegalArgumentException("tableName must not be null or empty");
        }
        if (columnNames == null || columnNames.length == 0) {
            throw new IllegalArgumentException("columnNames must not be null or empty");
        }
        if (ds == null) {
            throw new IllegalArgumentException("ds must not be null");
        }
        if (destination == null) {
            throw new IllegalArgumentException("destination must not be null");
        }
        // The destination must be new, so a file left by an earlier failed export blocks a retry
        // until it is removed.
        if (destination.exists()) {
            throw new IllegalArgumentException("destination must not already exist");
        }
        // Primary keys are required even though the offset path does not use them.
        if (primaryKeys == null || primaryKeys.length == 0) {
            throw new IllegalArgumentException("primaryKeys must not be null or empty");
        }

        ISqlProvider provider = SqlProviderFactory.createProvider(tableName, ds);
        // Seek paging resumes from the last keys read, while offset paging re-counts rows from the
        // start for each block.
        if (provider.optimizedForSeek()) {
            exportTableToFileWithSeek(tableName, columnNames, ds, destination, primaryKeys);
        } else {
            exportTableToFileWithOffset(tableName, columnNames, ds, destination);
        }
    }

    /**
     * Exports the table specified to the destination with the columns and primary key specified
     * using seek
     *
     * @param tableName
     * @param columnNames
     * @param ds
     * @param destination
     * @param primaryKeys
     * @throws SQLException
     * @throws IOException
     */
    public static void exportTableToFileWithSeek(String tableName, String[] columnNames, DataSource ds,
                                                 File destination, String... primaryKeys)
            throws SQLException, IOException {
        if (tableName == null || tableName.isEmpty()) {
            throw new IllegalArgumentException("tableName must not be null or empty");
        }
        if (columnNames == null || columnNames.length == 0) {
            throw new IllegalArgumentException("columnNames must not be null or empty");
        }
        if (ds == null) {
            throw new IllegalArgumentException("ds must not be null");
        }
        if (destination == null) {
            throw new IllegalArgumentException("destination must not be null");
        }
        if (destination.exists()) {
            throw new IllegalArgumentException("destination must not already exist");
        }
        if (primaryKeys == null || primaryKeys.length == 0) {
            throw new IllegalArgumentException("primaryKeys must not be null or empty");
        }

        // The writer writes the header on construction, so the destination exists from here on,
        // even if a query fails.
        TableWriter writer = null;
        try {
            writer = new TableWriter(destination, columnNames);

            // seeks on up to two primary keys
            String last1 = "z";
            // Both cursor values start at the same seed and are afterwards replaced by the key
            // values of the last row read.
            String last2 = "z";
            String key1 = primaryKeys[0];
            // Only the first two primary keys drive the cursor; any further keys are passed to SQL
            // generation but never bound.
            String key2 = primaryKeys.length > 1 ? primaryKeys[1] : null;
            int processed = 0;

            // The loop stops only when a query returns no rows, so 2500000 rows with the default
            // block size take queries of 1000000, 1000000, 500000 and 0 rows.
            do {
                ISqlProvider provider = SqlProviderFactory.createProvider(tableName, ds);
                String sql = provider.generateSelectAllSeekSql(StringUtils.join(columnNames, ","),
                                                               EXPORT_BLOCK_SIZE, primaryKeys);
                JDBCUtilities.logStart(sql, key1, key2);
                int size = 0;
                Connection conn = null;
                PreparedStatement pstmt = null;
                ResultSet rs = null;
                long start = System.currentTimeMillis();

                try {
                    conn = JDBCUtilities.getConnection(ds);

                    pstmt = conn.prepareStatement(sql);
                    int index = 1;
                    // Binding order: last1 alone, or last1 then last2 when row values are
                    // supported, or last1, last1, last2 when they are not; the generated SQL must
                    // declare its parameters in that order.
                    pstmt.setString(index++, last1);
                    if (key2 != null) {
                        if (!provider.supportsRowValues()) {
                            pstmt.setString(index++, last1);
                        }
                        pstmt.setString(index++, last2);
                    }
                    // Caps the result at one block in addition to the limit already built into the
                    // generated SQL.
                    pstmt.setMaxRows(EXPORT_BLOCK_SIZE);
                    rs = pstmt.executeQuery();

                    int count = columnNames.length;
                    List<String> row = new ArrayList<String>(count);
                    while (rs.next()) {
                        row.clear();
                        for (int i = 0; i < count; i++) {
                            String value = rs.getString(columnNames[i]);
                            // Null columns are written as empty strings, so null and empty cannot
                            // be told apart after a round trip.
                            if (value == null) {
                                value = ""; //$NON-NLS-1$
                            }
                            row.add(value);
                        }
                        writer.handleRow(row);
                        size++;
                        // Reads the key columns by name from the current row, so they advance the
                        // cursor whether or not they are among the exported columns.
                        last1 = rs.getString(key1);
                        if (key2 != null) {
                            last2 = rs.getString(key2);
                        }
                    }
                    // The connection is committed even though it only read rows.
                    conn.commit();
                } finally {
                    JDBCUtilities.logEnd(start);
                    JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
                }
                // Rows in this block only; it decides whether another query is issued.
                processed = size;
            } while (processed > 0);
        } finally {
            if (writer != null) {
                try {
                    // Close errors, including the final flush of buffered output, are logged and
                    // not rethrown, so the method can return normally after a failed flush.
                    writer.close();
                } catch (IOException e) {
                    logger.error("", e); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Exports the table specified to the destination with the columns specified
     * using offset
     *
     * @param tableName
     * @param columnNames
     * @param ds
     * @param destination
     * @throws SQLException
     * @throws IOException
     */
    public static void exportTableToFileWithOffset(String tableName, String[] columnNames, DataSource ds,
                                                   File destination)
            throws SQLException, IOException {
        // Same checks as the seek variant, minus primary keys, which offset paging does not need.
        if (tableName == null || tableName.isEmpty()) {
            throw new IllegalArgumentException("tableName must not be null or empty");
        }
        if (columnNames == null || columnNames.length == 0) {
            throw new IllegalArgumentException("columnNames must not be null or empty");
        }
        if (ds == null) {
            throw new IllegalArgumentException("ds must not be null");
        }
        if (destination == null) {
            throw new IllegalArgumentException("destination must not be null");
        }
        if (destination.exists()) {
            throw new IllegalArgumentException("destination must not already exist");
        }

        TableWriter writer = null;
        try {
            writer = new TableWriter(destination, columnNames);

            int processed = 0;
            int offset = 0;
            do {
                // Each call fetches one block starting at the running offset, so offsets go 0,
                // 1000000, 2000000 until a block comes back empty.
                processed = exportRows(tableName, columnNames, ds, offset, EXPORT_BLOCK_SIZE, writer);
                offset += processed;
            } while (processed > 0);
        } finally {
            // As with seek export, close errors are only logged.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    logger.error("", e); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Imports the values in the file into the table specified. If there is an existing row, it is
     * not updated. The column names should be in the first line of the file. All further lines are
     * the values, one value per line
     *
     * @param tableName
     * @param ds
     * @param destination file that should already exist
     * @throws SQLException
     * @throws IOException
     */
    public static void importTableFromFile(String tableName, DataSource ds, File destination)
            throws SQLException, IOException {
        if (tableName == null || tableName.isEmpty()) {
            throw new IllegalArgumentException("tableName must not be null or empty");
        }
        if (ds == null) {
            throw new IllegalArgumentException("ds must not be null");
        }
        if (destination == null) {
            throw new IllegalArgumentException("destination must not be null");
        }
        // The file must already exist as a regular file; a directory or a missing path is rejected
        // before any read.
        if (!destination.exists() || !destination.isFile()) {
            throw new IllegalArgumentException("destination must be an existing file");
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(destination));

            // An empty file (no header) returns without touching the table; a header with no
            // values also inserts nothing.
            String firstLine = br.readLine();
            if (firstLine == null) {
                // file is empty, nothing to do
                return;
            }

            // StringUtils.split merges adjacent commas, so a header "a,,b" yields two names, and
            // that count decides how the value lines are grouped into rows.
            String[] names = StringUtils.split(firstLine, ",");
            // Value lines per batch: 650 rows times 3 columns gives 1950 lines per insert call.
            int linesInBlock = IMPORT_BLOCK_SIZE * names.length;
            List<String> lines = new ArrayList<String>(linesInBlock);

            String line;
            while ((line = br.readLine()) != null) {
                // Each line holds one value and is unescaped before being stored, reversing
                // TableWriter's escapeCsv.
                lines.add(StringEscapeUtils.unescapeCsv(line));
                // A full block is inserted and cleared at once, so memory holds at most one block
                // of values.
                if (lines.size() == linesInBlock) {
                    insertRows(tableName, ds, names, lines);
                    lines.clear();
                }
            }

            // The final partial block is flushed; leftover values that do not fill a whole row are
            // dropped by insertRows' whole-row count.
            if (lines.size() > 0) {
                insertRows(tableName, ds, names, lines);
            }
        } finally {
            try {
                // Close errors are logged only; insert failures have already propagated.
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                logger.error("", e); //$NON-NLS-1$
            }
        }
    }

    /**
     * Deletes all rows from the indicated table
     *
     * @param tableName
     * @param ds
     * @throws IllegalArgumentException
     * @throws SQLException
     * @throws KeyValueStoreException
     */
    public static void clearTable(String tableName, DataSource ds) throws IllegalArgumentException, SQLException,
                                                                         KeyValueStoreException {
        // Deletes every row through the provider's delete-all statement; column layout is not
        // needed.
        if (tableName == null || tableName.isEmpty()) {
            throw new IllegalArgumentException("tableName must not be null or empty");
        }
        if (ds == null) {
            throw new IllegalArgumentException("ds must not be null");
        }
        ISqlProvider provider = SqlProviderFactory.createProvider(tableName, ds);
        String sql = provider.generateDeleteAllRowsSql();
        // Connection handling and commit for the delete are left to
        // JDBCUtilities.executeStatement.
        JDBCUtilities.executeStatement(ds, sql);
    }

    /**
     * Inserts the rows provided in the list of values. The lines list is a hybrid. It is values
     * packed one after the other. There are names.length number of values expected per row
     *
     * @param tableName
     * @param ds
     * @param names
     * @param lines
     * @throws KeyValueStoreException
     * @throws SQLException
     */
    private static void insertRows(String tableName, DataSource ds, String[] names, List<String> lines)
            throws KeyValueStoreException, SQLException {
        // Builds one insert for all columns; for names a, b, c it passes "a, b, c" and "?, ?, ?"
        // to the provider.
        ISqlProvider provider = SqlProviderFactory.createProvider(tableName, ds);
        String sql = provider.generateInsertFullRowSql(
                        StringUtils.join(names, ", "), StringUtils.repeat("?", ", ", names.length));
        JDBCUtilities.logStart(sql);
        // Set only when the batch fails with a constraint violation, which switches to the
        // row-by-row path below.
        boolean constraintViolation = false;
        Connection conn = null;
        PreparedStatement pstmt = null;
        long start = System.currentTimeMillis();

        try {
            conn = JDBCUtilities.getConnection(ds);
            pstmt = conn.prepareStatement(sql);

            // Values are packed row after row, so 1950 lines over 3 columns give 650 rows.
            int nRows = lines.size() / names.length;
            int lineNumber = 0;
            for (int i = 0; i < nRows; i++) {
                int index = 1;
                for (int n = 0; n < names.length; n++) {
                    // lineNumber runs on across rows, so row i takes lines i*3 to i*3+2 for three
                    // columns.
                    pstmt.setString(index++, lines.get(lineNumber++));
                }
                pstmt.addBatch();
            }
            // The whole batch is committed as one unit, so either every row in it persists or none
            // does.
            pstmt.executeBatch();
            conn.commit();
        } catch (SQLException e) {
            // The error type decides between rethrowing and retrying row by row.
            constraintViolation = SqlConstants.isConstraintViolation(e);

            if (conn != null) {
                try {
                    // The rollback removes any partial batch before the retry, and a rollback
                    // failure is only logged.
                    conn.rollback();
                } catch (SQLException ex1) {
                    // rollback exception log but ignore
                    logger.error("", ex1); //$NON-NLS-1$
                }
            }

            // Any other SQL error is logged and rethrown after rollback, and the finally block
            // still closes the statement and connection.
            if (!constraintViolation) {
                logger.error("", e); //$NON-NLS-1$
                throw e;
            }
        } finally {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
        }

        // Each row gets its own connection, statement and commit, so a violating row is rolled
        // back and skipped while the rest persist.
        if (constraintViolation) {
            // batch failed because of a constraint violation, so insert the rows one by one
            // and skip the ones that violate it
            int nRows = lines.size() / names.length;
            for (int i = 0; i < nRows; i++) {
                try {
                    conn = JDBCUtilities.getConnection(ds);
                    pstmt = conn.prepareStatement(sql);
                    int lineNumber = i * names.length;

                    int index = 1;
                    for (int n = 0; n < names.length; n++) {
                        pstmt.setString(index++, lines.get(lineNumber++));
                    }
                    pstmt.executeUpdate();
                    conn.commit();
                } catch (SQLException e) {
                    constraintViolation = SqlConstants.isConstraintViolation(e);

                    if (conn != null) {
                        try {
                            conn.rollback();
                        } catch (SQLException ex1) {
                            // rollback exception log but ignore
                            logger.error("", ex1); //$NON-NLS-1$
                        }
                    }

                    // A non-constraint error aborts the retry; rows committed earlier in the loop
                    // remain.
                    if (!constraintViolation) {
                        logger.error("", e); //$NON-NLS-1$
                        throw e;
                    }
                } finally {
                    // The start time is from before the batch, so each logged duration counts from
                    // then, not from this row.
                    JDBCUtilities.logEnd(start);
                    JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
                }
            } // end (for 0 to numRows)
        }
    }

    /**
     * Exports the rows from offset for limit rows to the writer specified.
     *
     * @param tableName
     * @param names
     * @param ds
     * @param offset
     * @param limit
     * @param handler
     * @return the number of rows exported
     * @throws IOException
     * @throws SQLException
     */
    private static int exportRows(String tableName, String[] names, DataSource ds, int offset, int limit,
                                  ITableRowHandler handler)
            throws IOException, SQLException {

        // Guards the private pager; a negative offset or non-positive limit is rejected before any
        // SQL is built.
        if (offset < 0) {
            throw new IllegalArgumentException("Offset must be greater then or equal to 0");
        }
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be greater then 0");
        }
        ISqlProvider provider = SqlProviderFactory.createProvider(tableName, ds);
        // The first column name is passed to the provider along with the column list for building
        // the paged query.
        String sql = provider.generateSelectAllOffsetLimitSql(StringUtils.join(names, ","), names[0]);
        JDBCUtilities.logStart(sql, offset, limit);
        // When the generated SQL uses ROW_NUMBER, the second parameter is an upper row bound
        // rather than a count: offset 2000 and limit 1000 bind 2000 and 3000; otherwise they bind
        // 2000 and 1000.
        boolean rowNumSql = sql.contains("ROW_NUMBER");

        int size = 0;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        long start = System.currentTimeMillis();

        try {
            conn = JDBCUtilities.getConnection(ds);

            pstmt = conn.prepareStatement(sql);
            int index = 1;
            pstmt.setInt(index++, offset);
            pstmt.setInt(index++, limit + (rowNumSql ? offset : 0));

            // Also caps the driver-side fetch at limit rows, whichever form the SQL takes.
            pstmt.setMaxRows(limit);
            rs = pstmt.executeQuery();

            int count = names.length;
            List<String> row = new ArrayList<String>(count);
            while (rs.next()) {
                row.clear();
                for (int i = 0; i < count; i++) {
                    String value = rs.getString(names[i]);
                    // As in seek export, nulls become empty strings before the row reaches the
                    // handler.
                    if (value == null) {
                        value = ""; //$NON-NLS-1$
                    }
                    row.add(value);
                }
                handler.handleRow(row);
                size++;
            }
            conn.commit();
        } finally {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
        }
        // Returns the number of rows handed to the handler; zero ends the caller's offset loop.
        return size;
    }
}

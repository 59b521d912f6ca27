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
 * Backs up and restores single tables as text files, moving BLOCK_SIZE rows per query or batch so
 * a whole table is never held in memory.
 */
public class TableUtils {
    private static final Log logger = LogFactory.getLog(TableUtils.class);
    /**
     * Rows per export query and per import batch. On import a block holds BLOCK_SIZE *
     * column-count values, e.g. 1950 values for 3 columns.
     */
    private static final int BLOCK_SIZE = 650;


    /**
     * Export a table to a CSV file.
     *
     * @param ds the DataSource used to access the index database
     * @param columnNames set of column names to include in the export
     *
     * @param tableName The name of the table to export
     * @param destination the file to save the exported table
     *
     * @throws SQLException if an error occurs creating the connection
     * @throws IOException if an error occurs writing to file
     * @throws IllegalArgumentException if any of the arguments are invalid
     */
    static void exportTableToFile(String tableName, String[] columnNames, DataSource ds, File destination)
            throws SQLException, IOException {

        // Check the arguments
        if (tableName == null || tableName.isEmpty()) {
            throw new IllegalArgumentException("tableName must not be null or empty");
        }
        if (columnNames == null || columnNames.length == 0) {
            throw new IllegalArgumentException("columnNames must not be null or empty"); //$NON-NLS-1$
        }
        if (ds == null) {
            throw new IllegalArgumentException("ds must not be null");
        }
        if (destination == null) {
            throw new IllegalArgumentException("destination must not be null");
        }
        // Refuses to overwrite, so an existing backup file is never replaced.
        if (destination.exists()) {
            throw new IllegalArgumentException("destination must not already exist");
        }

        TableWriter writer = null;

        try {
            // Create the file writer
            writer = new TableWriter(destination, columnNames);

            int processed = 0;
            int offset = 0;
            // The offset advances by the rows actually returned, and the loop stops only when a
            // block comes back empty. An empty table therefore still costs one query.
            do {
                processed = exportRows(tableName, columnNames, ds, offset, BLOCK_SIZE, writer);
                offset += processed;
            } while (processed > 0);
        } finally {
            // Close failures are logged, not thrown, so they cannot hide an exception from the
            // export itself.
            if (writer != null) {
                try {
                    writer.close();
                }
                catch (IOException e) {
                    logger.error("", e);//$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Import a table from CSV.
     *
     * @param ds the DataSource used to access the index database
     *
     * @param tableName The name of the table to import into
     * @param destination the file to containing data to import
     *
     * @throws SQLException if an error occurs creating the connection
     * @throws IOException if an error occurs reading the file
     * @throws IllegalArgumentException if any of the arguments are invalid
     */
    public static void importTableFromFile(String tableName, DataSource ds, File destination) throws SQLException, IOException {
        // Check arguments
        if (tableName == null || tableName.isEmpty()) {
            throw new IllegalArgumentException("tableName must not be null or empty");
        }
        if (ds == null) {
            throw new IllegalArgumentException("ds must not be null");
        }
        if (destination == null) {
            throw new IllegalArgumentException("destination must not be null");
        }
        if (!destination.exists() || !destination.isFile()) {
            throw new IllegalArgumentException("destination must be an existing file");
        }

        BufferedReader br = null;

        try {
            // Open the file
            br = new BufferedReader(new FileReader(destination));

            // Get the set of column names
            String firstLine = br.readLine();
            // An empty file imports nothing and leaves the table as it is.
            if (firstLine == null) {
                return;
            }
            // The header fixes the column count and order used for every following value. Empty
            // tokens are dropped by the split.
            String[] names = StringUtils.split(firstLine, ",");
            // Each non-empty line after the header holds one value, not one row. Every
            // names.length consecutive lines form one row.
            int linesInBlock = BLOCK_SIZE * names.length;
            List<String> lines = new ArrayList<String>(linesInBlock);

            // Read each of the remaining lines
            String line;
            while ((line = br.readLine()) != null) {
                // An empty line is dropped rather than read as a value.
                if (line.isEmpty())
                    continue;
                lines.add(StringEscapeUtils.unescapeCsv(line));

                if (lines.size() == linesInBlock) {
                    insertRows(tableName, ds, names, lines);
                    lines.clear();
                }
            }
            // Write any remaining rows
            if (lines.size() > 0) {
                insertRows(tableName, ds, names, lines);
            }
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            }
            catch (IOException e) {
                logger.error("", e);//$NON-NLS-1$
            }
        }
    }

    /**
     * Clear the specified table.
     *
     * @param ds the DataSource used to access the index database
     * @param tableName name of the table to erase
     *
     * @throws IllegalArgumentException if any of the arguments are invalid
     */
    public static void clearTable(String tableName, DataSource ds) throws IllegalArgumentException, SQLException, KeyValueStoreException {
        // Check arguments
        if (tableName == null || tableName.isEmpty()) {
            throw new IllegalArgumentException("tableName must not be null or empty");
        }
        if (ds == null) {
            throw new IllegalArgumentException("ds must not be null");
        }

        ISqlProvider provider = SqlProviderFactory.createProvider(tableName, ds);
        String sql = provider.generateDeleteAllRowsSql();

        // Execute the statement
        JDBCUtilities.executeStatement(ds, sql);
    }

    /**
     * Insert a set of rows into the specified table.
     */
    private static void insertRows(String tableName, DataSource ds, String[] names, List<String> lines) throws KeyValueStoreException, SQLException {
        // Generate a SQL statement to insert the data
        ISqlProvider provider = SqlProviderFactory.createProvider(tableName, ds);
        // There is one placeholder per header column, in header order, e.g. "?, ?, ?" for three
        // columns.
        String sql = provider.generateInsertFullRowSql(
                StringUtils.join(names, ", "),
                StringUtils.repeat("?", ", ", names.length));

        JDBCUtilities.logStart(sql);
        Connection conn = null;
        PreparedStatement pstmt = null;
        long start = System.currentTimeMillis();

        try {
            // Create a connection
            conn = JDBCUtilities.getConnection(ds);
            // Each block is committed on its own. A failure rolls back only the current block, and
            // earlier blocks stay committed.
            pstmt = conn.prepareStatement(sql);

            // Insert each row of data
            int nRows = lines.size() / names.length;
            int lineNumber = 0;
            for (int i = 0; i < nRows; ++i) {
                int index = 1;
                for (int n = 0; n < names.length; ++n) {
                    pstmt.setString(index++, lines.get(lineNumber++));
                }
                pstmt.addBatch();
            }

            // Execute the batched statements
            pstmt.executeBatch();

            // Commit the results
            conn.commit();
        }
        catch (BatchUpdateException e) {
            // Logs the chained next exception, which may be null.
            logger.error("", e.getNextException());//$NON-NLS-1$
            if (conn != null) {
                try {
                    // A failed rollback is ignored so that the original exception is the one
                    // rethrown.
                    conn.rollback();
                }
                catch (SQLException ee) {
                }
            }
            throw e;
        } catch (SQLException e) {
            if (conn != null) {
                try {
                    conn.rollback();
                }
                catch (SQLException ee) {
                }
            }
            throw e;
        }
        finally {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
        }
    }

    /**
     * Export a set of rows from a table.
     */
    private static int exportRows(String tableName, String[] names, DataSource ds, int offset, int limit, ITableRowHandler handler) throws IOException, SQLException {
        // Check the arguments
        if (offset < 0)
            throw new IllegalArgumentException("Offset must be greater then or equal to 0");
        if (limit <= 0)
            throw new IllegalArgumentException("Limit must be greater then 0");

        // Generate the row select SQL
        ISqlProvider provider = SqlProviderFactory.createProvider(tableName, ds);
        String sql = provider.generateSelectAllOffsetLimitSql(StringUtils.join(names, ","), names[0]);
        JDBCUtilities.logStart(sql, offset, limit);
        boolean rowNumSql = sql.contains("ROW_NUMBER");

        int size = 0;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        long start = System.currentTimeMillis();

        try {
            // Create a connection
            conn = JDBCUtilities.getConnection(ds);

            // Prepare the SQL command with an upper limit
            pstmt = conn.prepareStatement(sql);

            // Bind the offset and limit parameters; ROW_NUMBER based SQL takes an end row instead of a count
            int index = 1;
            pstmt.setInt(index++, offset);
            pstmt.setInt(index++, limit + (rowNumSql ? offset : 0));
            // Caps the rows read at limit, whatever form the provider's SQL takes. With
            // ROW_NUMBER, offset 1300 and limit 650 bind 1300 and 1950; otherwise they bind 1300
            // and 650.
            pstmt.setMaxRows(limit);

            // Issue the query
            rs = pstmt.executeQuery();

            // Calc of the expected columns
            int count = names.length;
            List<String> row = new ArrayList<String>(count);

            // Process the results one at at time
            while (rs.next()) {
                // Write out the row
                row.clear();
                for (int i = 0; i < count; ++i) {
                    // Every value is exported as a string since nothing is known about the table
                    row.add(rs.getString(names[i]));
                }
                // The same list is cleared and refilled for every row, so a handler that keeps it
                // must copy it.
                handler.handleRow(row);
                ++size;
            }

            // Commit the connection
            conn.commit();

            // The number of rows handled. A return of 0 ends the export loop.
            return size;
        }
        finally {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
        }
    }
}

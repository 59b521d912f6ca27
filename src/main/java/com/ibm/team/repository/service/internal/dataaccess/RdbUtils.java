package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.UnmanagedItemHandle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class contains generic SQL operations which may be useful for any RDB-based service.  These
 * operations should never depend on any repository objects, and should not be specific to any particular
 * database engine.  It effectively just encapsulates some JDBC operations which embody coding practices
 * that we like which are not specifically part of the JDBC API standard, but which we use a lot.
 * 
 * <em>This class is intended to support other services.  These methods are not considered 
 * "API" level supported methods. They could be moved or deleted arbitrarily as time goes on,
 * so any other services which use them must be prepared for this.</em>
 */
public class RdbUtils implements IDataAccessConstants {
    
    /**
     * Labels for the debug trace written by both prepareParameterizedQuery variants.
     */
    static final String PREPAREPARMQUERY = "RdbRepositoryDataMediator.prepareParameterizedQuery"; //$NON-NLS-1$
    static final String HANDELS = "handles: "; //$NON-NLS-1$
    static final String MILLISECONDS = "milliseconds: "; //$NON-NLS-1$
    static Log logger = LogFactory.getLog(RdbUtils.class);

    /**
     * This method prepares an uninstantiated parameterized query from a SQL
     * string, plus parameters in UUID object form. The UUID objects are
     * converted to sql strings and substituted into the parameterized slots.
     * The string "?" represents a parameterized slot in the SQL.
     * 
     * @param query A SQL string where the string "?" represents a parameterized
     * slot in the SQL.
     * @param conn The connection to be used.
     * @param param1 The first parameterized input, or null if no slot.
     * @param handles An optional array of UnmanagedItemHandles which are used by
     * the service in a "business kind of way".
     * @return the parameterized query with properly rendered parameters
     * @throws SQLException
     */
    public static PreparedStatement prepareParameterizedQuery(String query,
            Connection conn, UUID param1, UnmanagedItemHandle[] handles)
            throws SQLException {
        long startTime = System.currentTimeMillis();
        PreparedStatement ps = conn.prepareStatement(query);
        // param1 is always bound to slot 1, as SQL NULL when it is null, so the query needs at
        // least one "?". Handles fill slots 2 onward, e.g. two handles go into slots 2 and 3.
        setUuidParam(ps, 1, param1);
        if (handles != null) {
            for (int ndx = 0; ndx < handles.length; ndx++) {
                // getItemId() is called on every element, so handles must hold no null entries.
                setUuidParam(ps, ndx + 2, handles[ndx].getItemId());
            }
        }
        // The elapsed time covers only preparing and binding, not running the statement.
        long endTime = System.currentTimeMillis();
        if (logger.isDebugEnabled()) {
            logger.debug(PREPAREPARMQUERY);
            logger.debug(query);
            logger.debug(HANDELS + (handles == null ? 0 : handles.length));
            logger.debug(MILLISECONDS + (endTime - startTime));
            logger.debug(""); //$NON-NLS-1$
        }
        return ps;
    }

    /**
     * This method prepares an uninstantiated parameterized query from a SQL
     * string, plus some more parameters in UUID object form. The UUID objects
     * are converted to sql strings and substituted into the parameterized
     * slots. The string "?" represents a parameterized slot in the SQL.
     * 
     * @param query A SQL string where the string "?" represents a parameterized
     * slot in the SQL.
     * @param conn The connection to be used.
     * @param parameters An optional array of UUId objects.
     * @return the parameterized query with properly rendered parameters
     * @throws SQLException
     */
    public static PreparedStatement prepareParameterizedQuery(String query,
            Connection conn, UUID[] parameters) throws SQLException {
        long startTime = System.currentTimeMillis();
        PreparedStatement ps = conn.prepareStatement(query);
        if (parameters != null) {
            for (int ndx = 0; ndx < parameters.length; ndx++) {
                // JDBC slots are 1-based, so parameters[0] goes into slot 1.
                setUuidParam(ps, ndx + 1, parameters[ndx]);
            }
        }
        long endTime = System.currentTimeMillis();
        if (logger.isDebugEnabled()) {
            logger.debug(PREPAREPARMQUERY);
            logger.debug(query);
            logger.debug(HANDELS + (parameters == null ? 0 : parameters.length));
            logger.debug(MILLISECONDS + (endTime - startTime));
            logger.debug(""); //$NON-NLS-1$
        }
        return ps;
    }

    /**
     * Set a UUID property in a prepared statement. If the UUID is null, the
     * property is set to null within the prepared statement.
     * 
     * @param ps The parameterized query to set.
     * @param parm The (1 based) parameter position.
     * @param uuid The UUID to be assigned to the parameter slot.
     */
    public static void setUuidParam(PreparedStatement ps, int parm, UUID uuid)
            throws SQLException {
        if (uuid == null) {
            // A null UUID is bound as a CHAR null; otherwise its string value is bound.
            ps.setNull(parm, Types.CHAR);
        } else {
            ps.setString(parm, uuid.getUuidValue());
        }
    }
    
    /**
     * Appends a bracketed list of placeholders. For example, listLength 3 gives "(?, ?, ?)". A
     * length of 0 or less still gives "(?)".
     */
    public static void appendParameterList(StringBuffer b, int listLength) {
        b.append("(").append("?"); //$NON-NLS-1$ //$NON-NLS-2$
        for (int ndx = 1; ndx < listLength; ndx++) {
            b.append(", ").append("?"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        b.append(")"); //$NON-NLS-1$
    }
    
    /**
     * Generate a parameter list using the insert parameter substitution
     * macro ("?").
     * 
     * @param listLength The number of elements in the list
     * @return A list of the length specified.
     */
    public static String generateParameterList(int listLength) {
        StringBuffer b = new StringBuffer();
        appendParameterList(b, listLength);
        return b.toString();
    }

    /**
     * Given a result set, return a string which formats the results
     * into a multi-line character form, suitable for trace logging.
     * 
     * @param rs
     * @param nullIfEmpty if true, then return
     * null if there are no entries in the resultset.
     * @return A formatted string form of the result set.
     */
    public static String formatResultSet(ResultSet rs, boolean nullIfEmpty)
            throws SQLException {
        // This consumes the result set: it is read to the end and cannot be formatted again.
        ResultSetMetaData md = rs.getMetaData();
        int numColumns = md.getColumnCount();

        List<List<String>> rows = new ArrayList<List<String>>();
        addHeader(rows, md, numColumns);
        while (rs.next()) {
            addData(rows, rs, numColumns);
        }
        // rows always holds the header, so a size of 1 means there were no data rows.
        if (rows.size() == 1 && nullIfEmpty) {
            return null;
        }
        List<Integer> widths = measureColumns(rows);

        StringBuilder buffer = new StringBuilder();
        printHeader(buffer, rows, widths);
        // Starts at 1 because printHeader has already printed row 0, the header.
        for (int rowNdx = 1; rowNdx < rows.size(); rowNdx++) {
            List<String> row = rows.get(rowNdx);
            printRow(buffer, row, widths);
        }
        
        String result = buffer.toString();
        return result;
    }
    
    /**
     * Helper to format result set
     * 
     * @param rows the rows (which may contain one row) to be 
     * updated.
     * @param md the metadata describing the result set
     * @param numColumns the number of columns in the result set
     */
    private static void addHeader(List<List<String>> rows, ResultSetMetaData md, int numColumns) throws SQLException {
        List<String> row = new ArrayList<String>(numColumns);
        for (int col = 1; col <= numColumns; col++) {
            String s = md.getColumnLabel(col);
            // The header falls back from column label to column name to "?", so blank headers
            // never shorten a column.
            if (s == null || s.trim().length() == 0) {
                s = md.getColumnName(col);
            }
            if (s == null || s.trim().length() == 0) {
                s = "?"; //$NON-NLS-1$
            }
            row.add(s);
        }
        rows.add(row);

    }
    
    /**
     * Helper to format result set
     * 
     * @param rows the rows (which may contain one row) to be
     * updated.
     * @param rs the result set containing the data
     * @param numColumns the number of columns per row.
     */
    private static void addData(List<List<String>> rows, ResultSet rs, int numColumns) throws SQLException {
        List<String> row = new ArrayList<String>(numColumns);
        for (int col = 1; col <= numColumns; col++) {
            String s = rs.getString(col);
            if (s == null) {
                // A SQL NULL prints as an empty cell, so measureColumns never sees a null.
                s = ""; //$NON-NLS-1$
            }
            row.add(s);
        }
        rows.add(row);
    }    
    
    /**
     * Helper to format result set
     * 
     * @param rows the row data
     * @return A list the same size as the number of elements in a row,
     * which contains the max width of each row item (among header label
     * and all row elements).
     */
    private static List<Integer> measureColumns(List<List<String>> rows) {
        int numRows = rows.size();
        // The column count is taken from the header row; every data row has the same number of
        // columns.
        int numColumns = rows.get(0).size();
        List<Integer> widths = new ArrayList<Integer>(rows.size());
        for (int colNdx = 0; colNdx < numColumns; colNdx++) {
            int width = 0;
            for (int rowNdx = 0; rowNdx < numRows; rowNdx++) {
                List<String> row = rows.get(rowNdx);
                String text = row.get(colNdx);
                if (width < text.length()) {
                    width = text.length();
                }
            }
            widths.add(width);
        }
        return widths;
    }
  
    /**
     * Helper to format result set. Prints the header (label) for each column,
     * followed by an underline, using the buffer provided.
     * 
     * @param widths the width of each column
     */
    private static void printHeader(StringBuilder buffer, List<List<String>> rows, List<Integer> widths) {
        List<String> row = rows.get(0);
        printRow(buffer, row, widths);
        // Underlines each column to its full width, with single spaces between. For example,
        // widths [2, 4] give "-- ----".
        for (int colNdx = 0; colNdx < widths.size(); colNdx++) {
            int width = widths.get(colNdx);
            if (colNdx > 0) {
                buffer.append(' ');
            }
            while (width-- > 0) {
                buffer.append("-"); //$NON-NLS-1$
            }
        }
        buffer.append("\n"); //$NON-NLS-1$
    }
    
    /**
     * Helper to format result set. Prints the values of one row, padded to
     * the column widths, using the buffer provided.
     * 
     * @param widths the width of each column
     */
    private static void printRow(StringBuilder buffer, List<String> row, List<Integer> widths) {
        for (int colNdx = 0; colNdx < row.size(); colNdx++) {
            String text = row.get(colNdx);
            int width = widths.get(colNdx);
            if (colNdx > 0) {
                buffer.append(" "); //$NON-NLS-1$
            }
            buffer.append(text);
            width -= text.length();
            // Pads each cell to its column width, including the last one, so lines may end in
            // spaces.
            while (width-- > 0) {
                buffer.append(" "); //$NON-NLS-1$
            }
        }
        buffer.append("\n"); //$NON-NLS-1$
    }

}

/*
 * Runs one SQL query and hands each result row to a subclass's processRow. A constructor either
 * prepares the statement and binds parameters (untyped through setObject, or typed through
 * populateArg by a type code) or adopts a ResultSet that is already open. execute can cap the row
 * count, runs the query if no result set exists yet, advances row by row calling processRow, and
 * closes the result set and statement when it finishes or fails. processRow reads the current row
 * through the protected getters. rowNumber counts processed rows; execute returns it, and every
 * error message carries it along with the query text. When the current database provider stores
 * timestamps as longs, both binding and reading convert between Timestamp and epoch milliseconds.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * This class is a wrapper for the common call pattern:
 * 
 * <pre>
 *   Connection conn;
 *   PreparedStatement stmt = conn.prepareStatement(...);
 *   ResultSet rs = stmt.executeQuery();
 *   while(rs.next()) {
 *   }
 * </pre>
 */
public abstract class FetchRows {
    /**
     * Localized message bases; generateMsg appends the query text and the current row number to
     * each before it is thrown.
     */
    static final String MAX_ROWS_NOT_SET_MSG = Messages.getServerString("FetchRows.cannotSetMaxRows"); //$NON-NLS-1$
    
    static final String ERROR_SETTING_ROW_LIMIT = Messages.getServerString("FetchRows.errorSettingRowLimit"); //$NON-NLS-1$
    
    static final String ERROR_EXECUTING_QUERY = Messages.getServerString("FetchRows.errorExecutingQuery"); //$NON-NLS-1$
    
    static final String ERROR_STEPPING_INTO_NEXT_ROW_MSG = Messages.getServerString("FetchRows.errorSteppingToNextRow"); //$NON-NLS-1$
    
    static final String ERROR_PROCESSING_ROW_MSG = Messages.getServerString("FetchRows.errorProcessingRow"); //$NON-NLS-1$
    
    static final String ERROR_CLOSING_MSG = Messages.getServerString("FetchRows.errorAfterFetchingRow"); //$NON-NLS-1$

    static final String DBID_COULD_NOT_BE_FOUND_MSG = Messages.getServerString("FetchRows.DbidNotFound"); //$NON-NLS-1$

    /**
     * Prefixes that generateMsg puts before the query text and the row number; the leading newline
     * puts each on its own line of the message.
     */
    static final String STMT = "\n   stmt = "; //$NON-NLS-1$
    
    static final String ROW_NUMBER = "\n   row = "; //$NON-NLS-1$
    
    /**
     * Null when built from a ResultSet, so error messages then leave out the statement part.
     */
    private final String query;

    /**
     * Null after a failed bind, after execute closes it, or when built from a ResultSet; in those
     * cases execute has no statement to run or limit.
     */
    private PreparedStatement stmt;
    
    private ResultSet rs;

    /**
     * Number of rows handed to processRow so far; it is never reset, so it also counts rows across
     * the object's whole life.
     */
    private int rowNumber;
    
    /**
     * Constructs a new FetchRows object. Throws SQLException if Statement cannot be created.
     */
    public FetchRows(Connection conn, String query, Object[] parameters) throws SQLException {
        this.query = query;
        this.stmt = conn.prepareStatement(this.query);
        
        if (parameters != null) {
            try {
                // JDBC placeholders are 1-based, so array element i-1 is bound to placeholder i;
                // for example, parameters[0] goes to the first '?'.
                for (int i = 1; i <= parameters.length; i++) {
                    Object parameter = parameters[i - 1];
                    // In long-timestamp mode a Timestamp is bound as its millisecond value, so one
                    // that is 1500 ms after the epoch is bound as the Long 1500; getTimestamp
                    // reverses this when rows are read.
                    if (parameter instanceof Timestamp &&
                        RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps()) {
                        stmt.setObject(i, Long.valueOf(((Timestamp) parameter).getTime()));
                    } else {
                        stmt.setObject(i, parameter);
                    }
                }
            }
            catch (SQLException ex) {
                // On a bind failure the statement is closed and dropped before the original
                // exception is rethrown; an error from close is swallowed so that the caller sees
                // the bind error.
                try {
                    stmt.close();
                }
                catch (SQLException ignore) {
                }
                finally {
                    stmt = null;
                }
                throw ex;
            }
        }
    }

    /**
     * Constructs a new typed FetchRows object. Throws SQLException if Statement cannot be created.
     * 
     * Relies on these PreparedStatement methods:
     * 
     * @see PreparedStatement#setInt(int, int)
     * @see PreparedStatement#setBoolean(int, boolean)
     * @see PreparedStatement#setString(int, String)
     * @see PreparedStatement#setLong(int, long)
     * @see PreparedStatement#setObject(int, Object)
     * @see PreparedStatement#setBigDecimal(int, java.math.BigDecimal)
     * @see PreparedStatement#setTimestamp(int, Timestamp)
     * @see PreparedStatement#setFloat(int, float)
     * @see PreparedStatement#setDouble(int, double)
     * @see PreparedStatement#setNull(int, int)
     */
    public FetchRows(Connection conn, String query, int[] parmTypes, Object[] parameters) throws SQLException {
        this.query = query;
        // parmTypes is read in step with parameters, so it must hold at least as many type codes
        // as there are parameters.
        stmt = conn.prepareStatement(this.query);
        
        if (parameters != null) {
            try {
                for (int i = 1; i <= parameters.length; i++) {
                    Object parameter = parameters[i - 1];
                    // The type code decides which setter is used and how null is bound; see
                    // populateArg.
                    populateArg(stmt, parmTypes[i - 1], i, parameter);
                }
            }
            catch (SQLException ex) {
                try {
                    stmt.close();
                }
                catch (SQLException ignore) {
                }
                finally {
                    stmt = null;
                }
                throw ex;
            }
        }
    }
    
    /**
     * This is useful when a statement is encapsulated in a row reader.
     */
    public FetchRows(ResultSet rs) {
        // With no statement of its own, execute only iterates and closes this result set, and a
        // row limit cannot be applied.
        this.rs = rs;
        this.query = null;
    }

    //--------------------------------------------------------------------------
    //
    //  Execute
    //
    //--------------------------------------------------------------------------

    public final int execute() throws InternalRepositoryException {
        // A limit of 0 fails the maxRows > 0 test in the overload, so no row cap is set.
        return execute(0);
    }

    /**
     * Returns the number of rows processed; an empty result returns 0.
     */
    public final int execute(int maxRows) throws InternalRepositoryException {
        try {
            if ( maxRows > 0 ) {
                try {
                	// A cap can only be set on a statement this object prepared and has not run
                	// yet; otherwise it throws. That exception is not a SQLException, so the catch
                	// below passes it on unchanged.
                	if ( stmt == null || rs != null ) {
                        throw new InternalRepositoryException( generateMsg( MAX_ROWS_NOT_SET_MSG ) );
                	}
                    stmt.setMaxRows(maxRows);
                }
                catch ( SQLException ex ) {
                    throw new InternalRepositoryException( generateMsg( ERROR_SETTING_ROW_LIMIT ), ex );
                }
            }
            
    		// The query runs only when no result set exists, so an adopted result set is iterated
    		// from wherever its cursor already stands.
    		if ( rs == null ) {
    		    try {
		            rs = stmt.executeQuery();
    		    }
    		    catch ( SQLException ex ) {
                    throw new InternalRepositoryException( generateMsg( ERROR_EXECUTING_QUERY ), ex );
    		    }
    		}
                    
    		// rs is tested on every pass because processRow may call close(), which sets it to
    		// null.
    		while ( rs != null ) {
	            try {
        		    if ( !rs.next() ) {
        		        break;
        		    }
	            }
    		    catch ( SQLException ex ) {
    	            throw new InternalRepositoryException( generateMsg( ERROR_STEPPING_INTO_NEXT_ROW_MSG ), ex );
    		    }
                // Incremented before processRow, so getRow and error messages give the 1-based
                // number of the current row; a failure in the third row reports "row = 3".
                rowNumber++;
                
                try {
                    processRow();
                }
                catch ( InternalRepositoryException ex ) {
                    // Both kinds of failure from processRow are wrapped with the same message,
                    // which adds the query and the row number.
                    throw new InternalRepositoryException( generateMsg( ERROR_PROCESSING_ROW_MSG ), ex );
                }
                catch ( SQLException ex ) {
                    throw new InternalRepositoryException( generateMsg( ERROR_PROCESSING_ROW_MSG ), ex );
                }
            }
        			    
	        // On the normal path both resources are closed here and set to null, so the finally
	        // block finds nothing left to close; close errors on this path are reported.
	        try {
	            rs.close();
	        	rs = null;
	        	if ( stmt != null ) {
	        	    stmt.close();
	        	    stmt = null;
	        	}
            }
		    catch ( SQLException ex ) {
	            throw new InternalRepositoryException( generateMsg( ERROR_CLOSING_MSG ), ex );
		    }
        }
        finally {
            // On any exceptional exit, whatever is still open is closed, and close errors are
            // ignored so the original exception propagates.
            if ( rs != null ) {
                try {
	                rs.close();
	                rs = null;
                }
        		catch ( SQLException ignore ) {
                }
            }
            if ( stmt != null ) {
    			try {
    			    stmt.close();
    			    stmt = null;
			    }
        		catch ( SQLException ignore ) {
                }
            }
        }

        return rowNumber;
    }
    
    /**
     * Builds, for example, base + "\n   stmt = SELECT ..." + "\n   row = 3". The query part is
     * left out when query is null, and the row part before the first row; 32 is only the builder's
     * starting spare capacity.
     */
    private String generateMsg( String base ) {
        StringBuilder sb = new StringBuilder( 32 + base.length() );
        sb.append( base );
        
        if ( query != null ) {
            sb.append( FetchRows.STMT );
            sb.append( query );
        }
        
        if ( rowNumber > 0 ) {
            sb.append( FetchRows.ROW_NUMBER );
            sb.append( rowNumber );
        }
        
        return sb.toString();
    }

    //--------------------------------------------------------------------------
    //
    //  Process Row
    //
    //--------------------------------------------------------------------------
    
    protected abstract void processRow() throws InternalRepositoryException, SQLException;

	//--------------------------------------------------------------------------
	//
	//  ResultSet
	//
	//--------------------------------------------------------------------------
    
    protected final void close() throws SQLException {
    	// The field is cleared before closing, so even if close throws, execute's finally block
    	// will not try to close the same result set again.
    	if ( rs != null ) {
    		ResultSet tmp = rs;
    		rs = null;
    		tmp.close();
    	}
    }
    
    /**
     * Filled lazily from the metadata on first use and kept afterwards; every later lookup reuses
     * the column types of that first result set.
     */
    private int[] columnTypes = null;
    protected final int getColumnType(int columnIndex) throws SQLException {
        if (columnTypes == null) {
            ResultSetMetaData md = rs.getMetaData();
            int count = md.getColumnCount();
            columnTypes = new int[count];
            for (int i=0; i<count; i++) {
                columnTypes[i] = md.getColumnType(i+1);
            }
        }
        // columnIndex is 1-based like JDBC, while the cache is 0-based; column 1 reads
        // columnTypes[0].
        return columnTypes[columnIndex -1];
    }
    
    protected final boolean isClob(int i) throws SQLException {
        int type = getColumnType(i);
        // Only the exact CLOB type code counts; other large-text types return false.
        if (type == java.sql.Types.CLOB) {
            return true;
        } else {
            return false;
        }        
    }
    
    protected final boolean isTimestamp(int i) throws SQLException {
        int type = getColumnType(i);
        if (type == java.sql.Types.TIMESTAMP) {
            return true;
        } else {
            return false;
        }        
    }    

    protected final boolean isString(int i) throws SQLException {
        int type = getColumnType(i);
        // Only VARCHAR and CHAR count as strings; types such as LONGVARCHAR or NVARCHAR return
        // false.
        if (type == java.sql.Types.VARCHAR || type == java.sql.Types.CHAR) {
            return true;
        } else {
            return false;
        }        
    }
    
    // generic methods for ResultSet
    protected final Array getArray(int i) throws SQLException {
        return rs.getArray(i);
    }

    protected final InputStream getAsciiStream(int columnIndex) throws SQLException {
        return rs.getAsciiStream(columnIndex);
    }

    protected final BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return rs.getBigDecimal(columnIndex);
    }

    protected final InputStream getBinaryStream(int columnIndex) throws SQLException {
        return rs.getBinaryStream(columnIndex);
    }

    protected final Blob getBlob(int i) throws SQLException {
        return rs.getBlob(i);
    }

    protected final boolean getBoolean(int columnIndex) throws SQLException {
        return rs.getBoolean(columnIndex);
    }

    protected final byte getByte(int columnIndex) throws SQLException {
        return rs.getByte(columnIndex);
    }

    protected final byte[] getBytes(int columnIndex) throws SQLException {
        return rs.getBytes(columnIndex);
    }

    protected final Reader getCharacterStream(int columnIndex) throws SQLException {
        return rs.getCharacterStream(columnIndex);
    }

    protected final Clob getClob(int i) throws SQLException {
        return rs.getClob(i);
    }

    protected final Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return rs.getDate(columnIndex, cal);
    }

    protected final Date getDate(int columnIndex) throws SQLException {
        return rs.getDate(columnIndex);
    }

    protected final double getDouble(int columnIndex) throws SQLException {
        return rs.getDouble(columnIndex);
    }

    protected final float getFloat(int columnIndex) throws SQLException {
        return rs.getFloat(columnIndex);
    }

    protected final int getInt(int columnIndex) throws SQLException {
        return rs.getInt(columnIndex);
    }

    protected final long getLong(int columnIndex) throws SQLException {
        return rs.getLong(columnIndex);
    }

    protected final Object getObject(int i, Map map) throws SQLException {
        return rs.getObject(i, map);
    }

    protected final Object getObject(int columnIndex) throws SQLException {
        return rs.getObject(columnIndex);
    }

    protected final Ref getRef(int i) throws SQLException {
        return rs.getRef(i);
    }

    protected final short getShort(int columnIndex) throws SQLException {
        return rs.getShort(columnIndex);
    }

    protected final String getString(int columnIndex) throws SQLException {
        return rs.getString(columnIndex);
    }

    /**
     * While processRow runs, this is the 1-based number of the current row; after execute it is
     * the total processed.
     */
    protected final int getRow() {
		return rowNumber;
    }
    
    protected final Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return rs.getTime(columnIndex, cal);
    }

    protected final Time getTime(int columnIndex) throws SQLException {
        return rs.getTime(columnIndex);
    }

    protected final Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return rs.getTimestamp(columnIndex, cal);
    }

    protected final Timestamp getTimestamp(int columnIndex) throws SQLException {
        // This mirrors the binding rule: in long-timestamp mode the column is read as milliseconds
        // and wrapped in a new Timestamp; otherwise the driver's own timestamp is returned.
        if (RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps()) {
            return new Timestamp(rs.getLong(columnIndex));
        } else {
        return rs.getTimestamp(columnIndex);
        }
    }

    protected final URL getURL(int columnIndex) throws SQLException {
        return rs.getURL(columnIndex);
    }

    protected final SQLWarning getWarnings() throws SQLException {
        return rs.getWarnings();
    }

    protected final boolean isFirst() throws SQLException {
        return rs.isFirst();
    }

    protected final boolean isLast() throws SQLException {
        return rs.isLast();
    }

    protected final boolean wasNull() throws SQLException {
        return rs.wasNull();
    }
    
    //--------------------------------------------------------------------------
    //
    //  Statement
    //
    //--------------------------------------------------------------------------

    // The type code selects the setter; null values are bound as SQL NULL of the matching JDBC type.
    private void populateArg(PreparedStatement ps, int type, int position, Object value) throws SQLException {
        // Codes 0 to 9 bind Integer, Boolean, String, date/timestamp, UUID, BigDecimal, Long, item
        // type, Float and Double. Any other code binds nothing for that position. A non-null value
        // must be of the type its code expects, or the cast fails.
        switch (type) {
            case 0:
                if (value != null) {
                    ps.setInt(position, (Integer) value);
                } else {
                    ps.setNull(position, java.sql.Types.INTEGER);
                }
                break;
            case 1:
                if (value != null) {
                    ps.setBoolean(position, (Boolean) value);
                } else {
                    ps.setNull(position, java.sql.Types.BIT);
                }
                break;
            case 2:
                if (value != null) {
                    // Before binding, strings are passed through the provider's
                    // convertInputStringData.
                    String arg = RepositoryDatabase.getCurrentDatabase().getDbProvider().convertInputStringData((String) value);
                    ps.setString(position, arg);
                } else {
                    ps.setNull(position, java.sql.Types.VARCHAR);
                }
                break;
            case 3:
                if (value != null) {
                    // In long mode the value is cast to java.util.Date (Timestamp is a subclass)
                    // and bound as its epoch milliseconds.
                    if(RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps()){
                        ps.setLong(position, ((java.util.Date) value).getTime());
                    } else {                    
                        // This test is also true for a Timestamp, so any Date, including a
                        // Timestamp, is copied into a new Timestamp built from its millisecond
                        // value.
                        if (value instanceof java.util.Date) {
                            Timestamp ts = new Timestamp(((java.util.Date) value).getTime());
                            ps.setTimestamp(position, ts);
                        } else {
                            ps.setTimestamp(position, (Timestamp) value);
                        }
                    }
                } else {
                    // A null timestamp is bound as BIGINT in long mode, so its type matches the
                    // column type used for the long values.
                    if(RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps()){
                        ps.setNull(position, java.sql.Types.BIGINT);
                    } else {
                        ps.setNull(position, java.sql.Types.TIMESTAMP);
                    }
                }
                break;
            case 4:
                if (value != null) {
                    // A UUID is bound as the string from getUuidValue.
                    ps.setString(position, ((com.ibm.team.repository.common.UUID) value).getUuidValue());
                } else {
                    ps.setNull(position, java.sql.Types.VARCHAR);
                }
                break;
            case 5:
                if (value != null) {
                    ps.setBigDecimal(position, (BigDecimal) value);
                } else {
                    ps.setNull(position, java.sql.Types.DECIMAL);
                }
                break;
            case 6:
                if (value != null) {
                    ps.setLong(position, (Long) value);
                } else {
                    ps.setNull(position, java.sql.Types.BIGINT);
                }
                break;
            case 7:
                if (value != null) {
                    try {
                        // The item type is translated to its integer database id. If the lookup
                        // fails, it is rethrown as a SQLException, so the constructor's handler
                        // closes the statement.
                        Integer val = ItemTypesToDBIDs.INSTANCE.getDBID((IItemType) value);
                        ps.setObject(position, val);
                    }
                    catch (InternalRepositoryException ie) {
                        throw new SQLException(NLS.bind(DBID_COULD_NOT_BE_FOUND_MSG, new Object[]{value}), ie.getLocalizedMessage());
                    }
                } else {
                    ps.setNull(position, java.sql.Types.INTEGER);
                }
                break;
            case 8:
                if (value != null) {
                    ps.setFloat(position, (Float) value);
                } else {
                    ps.setNull(position, java.sql.Types.FLOAT);
                }
                break;
            case 9:
                if (value != null) {
                    ps.setDouble(position, (Double) value);
                } else {
                    ps.setNull(position, java.sql.Types.DOUBLE);
                }
                break;
        }
    }
}

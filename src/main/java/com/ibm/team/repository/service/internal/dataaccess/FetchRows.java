/*
 * Runs one SQL query and passes each result row to a subclass's processRow, which reads columns
 * through the typed getters. The constructors either prepare a statement on a connection and bind
 * parameters, or wrap a ResultSet that already exists. Parameters are bound either through plain
 * setObject calls or through the numeric type codes handled by populateArg. execute(maxRows)
 * applies the row limit, runs the query unless a result set is already held, steps through the
 * rows while counting them, and always closes the result set and statement in a finally block.
 * Timestamps are bound and read as millisecond longs whenever the current database provider
 * reports that it stores longs for timestamps.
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
 * Subclasses implement processRow and call the protected getters from it. execute closes and
 * clears the statement and result set when it finishes, and the row counter is never reset.
 */
public abstract class FetchRows {

    /**
     * Base texts for error messages; generateMsg appends the query text and current row number to
     * whichever one is used.
     */
    static final String MAX_ROWS_NOT_SET_MSG= Messages.getServerString("FetchRows.cannotSetMaxRows"); //$NON-NLS-1$
    static final String ERROR_SETTING_ROW_LIMIT=  Messages.getServerString("FetchRows.errorSettingRowLimit"); //$NON-NLS-1$
    static final String ERROR_EXECUTING_QUERY= Messages.getServerString("FetchRows.errorExecutingQuery"); //$NON-NLS-1$
    static final String ERROR_STEPPING_INTO_NEXT_ROW_MSG= Messages.getServerString("FetchRows.errorSteppingToNextRow"); //$NON-NLS-1$
    static final String ERROR_PROCESSING_ROW_MSG=  Messages.getServerString("FetchRows.errorProcessingRow"); //$NON-NLS-1$
    static final String ERROR_CLOSING_MSG= Messages.getServerString("FetchRows.errorAfterFetchingRow"); //$NON-NLS-1$
    static final String DBID_COULD_NOT_BE_FOUND_MSG=  Messages.getServerString("FetchRows.DbidNotFound"); //$NON-NLS-1$
    static final String ERROR_PREPARING_QUERY= Messages.getServerString("FetchRows.errorPreparingQuery"); //$NON-NLS-1$

    /**
     * Separators that generateMsg puts in front of the query text and the row number.
     */
    static final String STMT= "\n   stmt = "; //$NON-NLS-1$

    static final String ROW_NUMBER= "\n   row = "; //$NON-NLS-1$

    /**
     * Compared case-insensitively with the current provider's name in isDB2z.
     */
    static final String DB2Z= "DB2Z"; //$NON-NLS-1$

    private  String query;

    private PreparedStatement stmt;

    private ResultSet rs;

    /**
     * Number of rows advanced so far, starting at 0; execute returns it and error messages report
     * it.
     */
    private int rowNumber;

    /**
     * JDBC type codes of the result columns, filled on the first getColumnType call; slot 0 holds
     * column 1.
     */
    private int[] columnTypes= null;



    /**
     * Stores the query before preparing, because prepareStmt reads it back through sqlQuery();
     * with no type codes, every parameter goes through setObject.
     */
    public FetchRows(Connection c, String query,  Object[] parameters) throws SQLException {
        sqlQuery( query);
        prepareStmt( c, null, parameters);
    }

    /**
     * parmTypes holds one populateArg code per parameter, matched by position, so it must be at
     * least as long as parameters.
     */
    public FetchRows(Connection c, String query, int[] parmTypes, Object[] parameters) throws SQLException {
        sqlQuery( query);
        prepareStmt( c, parmTypes,parameters);
    }

    /**
     * As the four-argument form; a positive maxQueryTime (seconds) bounds how long the statement may
     * run, and zero or less leaves the driver's default.
     */
    public FetchRows(Connection c, String query, int[] parmTypes, Object[] parameters, int maxQueryTime) throws SQLException {
        // The timeout is applied after the parameters are bound, and only when positive.
        this( c, query, parmTypes, parameters);
        if (maxQueryTime > 0)
            stmt().setQueryTimeout( maxQueryTime);
    }

    /**
     * No statement is held, so executeQuery skips execution and closeResources closes only this
     * result set. Because a result set is already present, setMaxRows throws for any positive
     * limit, and messages omit the statement text because the query is null.
     */
    public FetchRows(ResultSet rs) {
        resultSet( rs);
        sqlQuery( null);
    }

    public final int execute() throws InternalRepositoryException {
        // A limit of 0 is ignored by setMaxRows, so every row is processed.
        return execute( 0);
    }


    /**
     * Null parmTypes falls back to setObject binding, and null parameters binds nothing. If any
     * bind fails, the statement is closed and cleared, and the original exception is rethrown; an
     * error during that close is dropped so it cannot hide the first one.
     */
    protected void setParms(int[] parmTypes, Object[] parameters) throws SQLException {
        if (parmTypes == null) {
            setParms( parameters);
            return;
        }
        if (parameters == null)
            return;
        try{
        for (int i= 1; i <= parameters.length; i++) {
            Object parameter= parameters[i - 1];
            // JDBC positions are 1-based, while the arrays are 0-based, hence i - 1.
            populateArg(stmt, parmTypes[i - 1], i, parameter);
        }
        } catch (SQLException e) {
            try {
                stmt().close();
            } catch (SQLException e1) {
            } finally {
                stmt(null);
            }
            throw e;
        }
    }

    /**
     * Iterate through each method parameter and add it to a prepared statement.
     * @param parameters
     * @throws SQLException
     */
    protected void setParms(Object[] parameters) throws SQLException {
    	if (parameters == null)
    		return;
    	try{
	    	for (int i= 1; i <= parameters.length; i++) {
	    		Object parameter= parameters[i - 1];
                // Under long storage a Timestamp becomes its epoch milliseconds, so a Timestamp
                // 1000 ms after the epoch binds as 1000L; every other value goes to setObject
                // unchanged.
                if (parameter instanceof Timestamp && RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps()) {
                    stmt().setObject(i,Long.valueOf(((Timestamp)parameter).getTime()));
                } else {
                    stmt().setObject(i, parameter);
                }
	    	}
    	} catch (SQLException e) {
            try {
                stmt().close();
            } catch (SQLException e1) {
            } finally {
                stmt(null);
            }
    		throw e;
    	}
    }

    /**
     * The limit must be set after the statement is prepared and before any result set exists; zero
     * or negative means no limit. SQLExceptions from the driver are wrapped with the query text.
     */
    protected void setMaxRows(int maxRows) throws InternalRepositoryException {
        if (maxRows <= 0)
            return;
        try {
            if ((stmt() == null) || (resultSet() != null))
                throw new InternalRepositoryException(generateMsg(MAX_ROWS_NOT_SET_MSG));
                stmt().setMaxRows(maxRows);
        } catch (SQLException sqle) {
            throw new InternalRepositoryException(generateMsg(ERROR_SETTING_ROW_LIMIT), sqle);
        }
    }

    protected void executeQuery() throws InternalRepositoryException {
        // A result set supplied through the constructor, or one left by an earlier call, is used
        // as it is.
        if (resultSet() != null)
                return;
        try {
            resultSet(stmt().executeQuery());
        } catch (SQLException sqle) {
            throw new InternalRepositoryException(generateMsg(ERROR_EXECUTING_QUERY), sqle);
        }
    }

    //  Converts SQLException to InternalRepositoryException.
    protected void processResultSet() throws InternalRepositoryException {
        while (resultSet() != null) {
            try {
                if (!resultSet().next()) {
                    return;
                }
            } catch (SQLException sqle) {
                throw new InternalRepositoryException(generateMsg(ERROR_STEPPING_INTO_NEXT_ROW_MSG), sqle);
            }
            incrRowNumber();
            try {
                processRow();
            } catch (InternalRepositoryException e) {
                // Both exception kinds from processRow are wrapped, which adds the query text and
                // the failing row number.
                throw new InternalRepositoryException(generateMsg(ERROR_PROCESSING_ROW_MSG), e);
            } catch (SQLException e) {
                throw new InternalRepositoryException(generateMsg(ERROR_PROCESSING_ROW_MSG), e);
            }
        }
    }

    /**
     * The result set is closed before its statement, and each reference is cleared after closing,
     * so a second call does nothing. If closing the result set throws, the statement is left open.
     */
    public void closeResources() throws InternalRepositoryException {
        try {
            if (resultSet() != null) {
                resultSet().close();
                resultSet(null);
            }
            if (stmt() != null) {
                stmt().close();
                stmt(null);
            }
        } catch (SQLException e) {
            throw new InternalRepositoryException(generateMsg(ERROR_CLOSING_MSG), e);
        }
    }

    /**
     * Releases the result set and statement, as closeResources does.
     */
    public void close() throws InternalRepositoryException {
        closeResources();
    }


    /**
     * The finally block releases resources on success and on failure. The value returned is the
     * number of rows stepped through, including rows with no effect in processRow.
     */
    public final int execute(int maxRows) throws InternalRepositoryException {
       int n= 0;
       try {
           setMaxRows(maxRows);
           executeQuery();
           processResultSet();
           n= getRowNumber();
       } finally {
           closeResources();
       }

       return n;
    }

    /**
     * For example, base B with query Q at row 3 gives B + "\n   stmt = Q" + "\n   row = 3". Each
     * part is omitted when the query is null or no row has been reached yet.
     */
    protected String generateMsg(String base) {
        StringBuilder sb= new StringBuilder(base.length() + 32);
        sb.append(base);
        if (query != null) {
            sb.append(STMT);
            sb.append(query);
        }
        if (getRowNumber() > 0) {
            sb.append(ROW_NUMBER);
            sb.append(getRowNumber());
        }

       return sb.toString();
    }

    /**
     * Called once per row, with the cursor positioned on that row.
     */
    protected abstract void processRow() throws InternalRepositoryException, SQLException;

    /**
     * columnIndex is 1-based. Metadata is read only once, so later calls reuse the cached codes
     * for the life of the object.
     */
    protected final int getColumnType(int columnIndex) throws SQLException {
        if (columnTypes == null) {
            ResultSetMetaData md= rs.getMetaData();
            int count= md.getColumnCount();
            columnTypes= new int[count];
            for (int i= 0; i < count; i++){
                columnTypes[i]= md.getColumnType(i + 1);
            }
        }
        return columnTypes[columnIndex - 1];
    }

    /**
     * True only for the CLOB type code.
     */
    protected final boolean isClob(int i) throws SQLException{
        int type= getColumnType( i);
        if (type == java.sql.Types.CLOB)
            return true;
        else
            return false;
    }

    /**
     * True only for the TIMESTAMP type code of the column.
     */
    protected boolean isTimestamp(int i) throws SQLException{
 	    int type= getColumnType( i);
 	    if (type == java.sql.Types.TIMESTAMP)
 	    	return true;
 	    else
 	    	return false;
 	}

    /**
     * Counts VARCHAR and CHAR as strings; other character types return false.
     */
    protected final boolean isString(int i) throws SQLException{
        int type= getColumnType( i);
     	 if (type == java.sql.Types.VARCHAR || type == java.sql.Types.CHAR)
     		 return true;
     	 else
     		 return false;
     }

    /**
     * This getter and the ones below delegate to the current result set with 1-based column
     * indexes. They need a result set positioned on a row, as it is during processRow.
     */
    protected final Array getArray(int i) throws SQLException{
    	return rs.getArray( i);
    }

    protected final InputStream getAsciiStream(int columnIndex) throws SQLException{
        return rs.getAsciiStream( columnIndex);
    }

    protected final BigDecimal getBigDecimal(int columnIndex) throws SQLException{
        return rs.getBigDecimal( columnIndex);
    }

    protected final InputStream getBinaryStream(int columnIndex) throws SQLException{
        return rs.getBinaryStream( columnIndex);
    }

    protected final Blob getBlob(int i) throws SQLException{
        return rs.getBlob( i);
    }

    protected final boolean getBoolean(int columnIndex) throws SQLException{
        return rs.getBoolean( columnIndex);
    }

    protected final byte getByte(int columnIndex) throws SQLException{
        return rs.getByte( columnIndex);
    }

    protected final byte[] getBytes(int columnIndex) throws SQLException{
        return rs.getBytes( columnIndex);
    }

    protected final Reader getCharacterStream(int columnIndex) throws SQLException{
        return rs.getCharacterStream( columnIndex);
    }

    protected final Clob getClob(int i) throws SQLException{
    	return rs.getClob( i);
    }

    protected final Date getDate(int columnIndex, Calendar cal) throws SQLException{
        return rs.getDate( columnIndex, cal);
    }

    protected final Date getDate(int columnIndex) throws SQLException{
        return rs.getDate( columnIndex);
    }

    protected final double getDouble(int columnIndex) throws SQLException{
        return rs.getDouble( columnIndex);
    }

    protected final float getFloat(int columnIndex) throws SQLException{
        return rs.getFloat( columnIndex);
    }

    protected final int getInt(int columnIndex) throws SQLException{
        return rs.getInt( columnIndex);
    }

    protected final long getLong(int columnIndex) throws SQLException{
        return rs.getLong( columnIndex);
    }

    protected final Object getObject(int i, Map map) throws SQLException{
        return rs.getObject( i, map);
    }

    protected final Object getObject(int columnIndex) throws SQLException{
        return rs.getObject( columnIndex);
    }

    protected final Ref getRef(int i) throws SQLException{
        return rs.getRef( i);
    }

    protected final short getShort(int columnIndex) throws SQLException{
        return rs.getShort( columnIndex);
    }

    protected final String getString(int columnIndex) throws SQLException{
        return rs.getString( columnIndex);
    }

    protected final int getRowNumber() {
        return rowNumber;
    }

    protected final Time getTime(int columnIndex, Calendar cal)throws SQLException{
         return rs.getTime( columnIndex, cal);
    }

    protected final Time getTime(int columnIndex) throws SQLException {
          return rs.getTime( columnIndex);
    }

    /**
     * Unlike getTimestamp(int), this form always reads a native timestamp and never converts from
     * long storage.
     */
    protected final Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException{
          return rs.getTimestamp( columnIndex, cal);
    }

    protected final Timestamp getTimestamp(int columnIndex) throws SQLException{
          // Under long storage the column holds epoch milliseconds, so 1000 reads as one second
          // after the epoch. A SQL NULL reads as 0 and so gives the epoch itself; use wasNull to
          // tell the two apart.
          if (RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps()) {
              return new Timestamp(rs.getLong(columnIndex));
          } else {
              return  rs.getTimestamp( columnIndex);
          }
    }

    protected final URL getURL(int columnIndex) throws SQLException{
        return rs.getURL( columnIndex);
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

    /**
     * Reports on the column read by the most recent getter call.
     */
    protected final boolean wasNull() throws SQLException {
         return rs.wasNull();
    }


    private boolean isDB2z() {
        return RepositoryDatabase.getCurrentDatabase().getDbProvider().getName().equalsIgnoreCase(DB2Z);
    }


    /**
     * Type codes: 0 int, 1 boolean, 2 string, 3 date-time, 4 UUID, 5 BigDecimal, 6 long, 7 item
     * type, 8 float, 9 double. Null values are bound as SQL NULL of the matching type. A non-null
     * value of a different class fails its cast with a ClassCastException.
     */
    private void populateArg(PreparedStatement ps, int type, int position, Object value) throws SQLException {
        switch (type) {
        case 0:
        if ( value != null)
            ps.setInt( position, ((Integer)value).intValue());
        else
            ps.setNull( position, java.sql.Types.INTEGER);
        break;
        case 1:
        if ( value != null)
            ps.setBoolean( position, ((Boolean)value).booleanValue());
        else
            ps.setNull( position, java.sql.Types.BIT);
        break;
        case 2:
            if ( value != null){
                // The provider may rewrite the string before it is bound.
                String arg= RepositoryDatabase.getCurrentDatabase().getDbProvider().convertInputStringData((String)value);
                ps.setString( position, arg);
            } else
                ps.setNull( position, java.sql.Types.VARCHAR);
            break;
        case 3:
            if (value != null) {
            	// Timestamp extends java.util.Date, so both yield epoch milliseconds here. Outside
            	// long storage the value is rebuilt as a Timestamp; DB2Z gets setObject with an
            	// explicit TIMESTAMP type, and other providers get setTimestamp.
            	if (RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps()){
            		ps.setLong(position, ((java.util.Date) value).getTime());
            	} else {
	            	if (value instanceof java.util.Date)
	            	{
	            		Timestamp ts = new Timestamp(((java.util.Date)value)
	            				.getTime());
	            		if (isDB2z()) {
	            			ps.setObject(position, ts,
	            					java.sql.Types.TIMESTAMP);
	            		} else {
	            			ps.setTimestamp(position, ts);
	            		}
	            	}
            	}
            } else {
            	// The NULL's SQL type follows the storage form: BIGINT for longs, TIMESTAMP
            	// otherwise.
            	if (RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps()){
            		ps.setNull( position, java.sql.Types.BIGINT);
            	} else {
            		ps.setNull(position, java.sql.Types.TIMESTAMP);
            	}
            }
        break;
        case 4:
        // UUIDs are stored as their string form.
        if ( value != null)
            ps.setString( position, ((UUID)value).getUuidValue());
        else
            ps.setNull( position, java.sql.Types.VARCHAR);
        break;
        case 5:
            if ( value != null)
                ps.setBigDecimal( position, (BigDecimal)value);
            else
                ps.setNull( position, java.sql.Types.DECIMAL);
            break;
        case 6:
            if ( value != null)
                ps.setLong( position, ((Long)value).longValue());
            else
                ps.setNull( position, java.sql.Types.BIGINT);
            break;
        case 7:
            if  (value != null) {
                try {
                    // The item type is bound as its integer database id. A failed lookup becomes
                    // an SQLException, so setParms closes the statement; note that the cause's
                    // localized message goes into the SQLState argument.
                    Integer val= ItemTypesToDBIDs.INSTANCE.getDBID((IItemType)value);
                    ps.setObject( position, val);
                } catch (InternalRepositoryException e) {
                    throw new SQLException(NLS.bind(DBID_COULD_NOT_BE_FOUND_MSG,value), e.getLocalizedMessage());
                }
            } else
                ps.setNull( position, java.sql.Types.INTEGER);
            break;
        case 8:
            if (value != null)
                ps.setFloat( position, ((Float)value).floatValue());
            else
                ps.setNull( position, java.sql.Types.FLOAT);
            break;
        case 9:
            if (value != null)
                ps.setDouble( position, ((Double)value).doubleValue());
            else
                ps.setNull( position, java.sql.Types.DOUBLE);
            break;
        // Unrecognised codes bind nothing at this position.
        default:
            break;
        }
    }


    protected String sqlQuery() {
        return query;
    }

    protected void sqlQuery(String aQuery) {
        query= aQuery;
    }

    /**
     * Subclasses may replace or clear the statement through this pair; closeResources closes
     * whatever is held here.
     */
    protected PreparedStatement stmt() {
        return stmt;
    }

    protected void stmt(PreparedStatement aStmt) {
        stmt= aStmt;
    }

    /**
     * Clearing the result set through the setter ends the processResultSet loop at its next check.
     */
    protected ResultSet resultSet() {
        return rs;
    }

    protected void resultSet(ResultSet aResultSet) {
        rs= aResultSet;
    }

    /**
     * processResultSet is the only caller, and it calls this once per row reached.
     */
    protected void incrRowNumber() {
        rowNumber++ ;
    }

    /**
     * Binding reads the prepared statement through stmt(), so the statement has to be stored
     * before setParms runs.
     */
    private void prepareStmt(Connection c, int[] parmTypes, Object[] parameters) throws SQLException {
        stmt(c.prepareStatement(sqlQuery()));
        setParms(parmTypes, parameters);
    }

}

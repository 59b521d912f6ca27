package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.db.util.InListValueTempTableManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A utility class to fetch the rows returned by a query.
 * 
 */
public class QueryFetchRows extends FetchRows {

    private final IDbProvider fDbProvider;
    private final int[] fOutputTypes;
    private final InListValueTempTableManager fTempTableManager;
    private final Connection fConnection;
    private final int fMaxRows;
    /**
     * Holds one of three states: null before the first call to next(), an empty array once the
     * rows are used up, otherwise the row last read. hasStarted() and hasFinished() depend on
     * this.
     */
    private Object[] fCurrentRow;

    private int maxRows() {
       return fMaxRows;
    }
    
    /**
     * @param row The current row value.
     */
    private void currentRow(Object[] row) {
        fCurrentRow = row;
    }
    
    /**
     * @return The db provider.
     */
    protected IDbProvider dbProvider() {
        return fDbProvider;
    }
    
    /**
     * @return This current row value.
     */
    public Object[] currentRow() {
        return fCurrentRow;
    }    
    
    /**
     * Constructor.
     * 
     * @param connection The db connection to use.
     * @param sqlQuery The sql query to execute.
     * @param parmTypes The parameter types
     * @param parameters The query parameters
     * @param outputTypes The types of the output fields.
     * @param dbProvider The dbProvider to use.
     * @throws SQLException
     */
    public QueryFetchRows(Connection connection, String sqlQuery, int[] parmTypes,
            Object[] parameters, int[] outputTypes, IDbProvider dbProvider)
            throws SQLException {
        // Delegates with maxRows 0, no temp table manager and maxQueryTime -1.
        this(connection, sqlQuery, parmTypes, parameters, outputTypes,
                dbProvider, 0, null, -1);
    }

    /**
     * Constructor.
     * 
     * @param connection The db connection to use.
     * @param sqlQuery The sql query to execute.
     * @param parmTypes The parameter types
     * @param parameters The query parameters
     * @param outputTypes The types of the output fields.
     * @param dbProvider The dbProvider to use.
     * @param maxRows max number of rows to fetch
     * @param tempTableManager a manager for any temp tables that need to be dropped when this object is closed
     * @param maxQueryTime the maximum query time
     * @throws SQLException
     */
    public QueryFetchRows(Connection connection, String sqlQuery, int[] parmTypes,
            Object[] parameters, int[] outputTypes, IDbProvider dbProvider, int maxRows, InListValueTempTableManager tempTableManager, int maxQueryTime)
            throws SQLException {
        super(connection, sqlQuery, parmTypes, parameters, maxQueryTime);
        fOutputTypes = outputTypes;
        fMaxRows = maxRows;
        fDbProvider = dbProvider;
        fConnection = connection;
        fTempTableManager = tempTableManager;
    }

    @Override
    public void closeResources() throws InternalRepositoryException {
        // The superclass resources are closed first, then the temp tables are dropped on the same
        // connection. A failed drop is rethrown as an InternalRepositoryException.
        super.closeResources();
        if(fTempTableManager != null ) {
            try {
                fTempTableManager.drop(fConnection);
            } catch (TeamRepositoryException e) {
                throw new InternalRepositoryException( "The temp tables associated with the query could not be cleaned up.", e );
            }
        }
    }
    
    public boolean next() throws InternalRepositoryException {
        // The query runs lazily on the first call to next(), after the row limit has been applied.
        if( resultSet() == null ) {
            setMaxRows(maxRows());
            executeQuery();
        }
        try {
            boolean result = resultSet().next();
            if( result ) {
                // processRow() runs before incrRowNumber(), so the row number counts only rows
                // that were read without error.
                processRow();
                incrRowNumber();
            }
            else {
                // The empty array marks the query as finished for hasFinished(). Resources are
                // released as soon as the rows run out, so a caller that reads to the end does not
                // have to close them.
                currentRow( new Object[0] );
                closeResources();
            }
            return result;
        }
        catch( SQLException e ) {
            throw TeamRepositoryExceptionHelper.wrapInternalException( e );
        }
    }

    @Override
    protected boolean isTimestamp(int columnIndex) throws SQLException {
        // columnIndex is 1-based and fOutputTypes is 0-based. An output type of 3 forces timestamp
        // handling; any other type is decided by the superclass.
        if (fOutputTypes[columnIndex - 1] == 3)
            return true;
        return super.isTimestamp(columnIndex);
    }
    
    @Override
    protected void processRow() throws SQLException {
        // The row width comes from fOutputTypes, not from the result set metadata. The type checks
        // run in a fixed order: clob, then timestamp, then string, then plain object.
        Object[] row = new Object[fOutputTypes.length];
        for (int i = 0; i < fOutputTypes.length; i++) {
            int colIndex = i + 1;
            if (isClob(colIndex))
            {
                row[i] = getString(colIndex);
            }
            else if (isTimestamp(colIndex)) {
                row[i] = getTimestamp(colIndex);
            }
            else if (isString(colIndex))
            {
                String value = getString(colIndex);
                row[i] = dbProvider().convertOutputStringData(value);
            }
            else {
                row[i] = getObject(colIndex);
            }
        }
        currentRow(row);
    }
    
    /**
     * Return the data from all records. This causes next to be invoked until no more rows are returned.
     * Use of this is only suggested for 'select distinct <attr>' queries because of the huge amount of memory
     * that could be consumed otherwise.
     * 
     * @return A list which has an entry for each row.  Each row is simple a list which has a a location for each
     * attribute value (for the requested fields).
     * 
     * @throws InternalRepositoryException
     */
    public List<Object[]> allData() throws InternalRepositoryException {
        // Once finished, the result set has been closed, so nothing more can be read.
        if( hasFinished() ) {
            return Collections.emptyList();
        }
        List<Object[]> results = new LinkedList<Object[]>();
        try {
            // If next() was already called, its row is not in the list yet, so it is added first
            // to keep it. The finally block closes resources even when fetching fails.
            if( hasStarted() ) results.add(currentRow());
            while( next() ) {
                results.add(currentRow());
            }     
        } finally {
            closeResources();
        }
        return results;
    }
    
    /**
     *@return True if the query has been executed and all the data has been fetched using next().
     */
    public boolean hasFinished() {
        if( currentRow() != null && currentRow().length == 0) {
            return true;
        }
        return false;
    }
 
    /**
     * @return true if the query has started
     */
    public boolean hasStarted() {
        if( currentRow() != null ) {
            return true;
        }
        return false;
    }
    
}

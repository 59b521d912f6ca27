package com.ibm.team.integration.reporting.db.connection.wrapper;

import com.ibm.team.integration.reporting.db.connection.IDbConnection;
import com.ibm.team.integration.reporting.db.connection.IDbConnectionPool;
import com.ibm.team.integration.reporting.db.exception.DbAccessException;
import com.ibm.team.integration.reporting.db.jdbcdriver.IDbDriver;
import com.ibm.team.integration.reporting.db.l10n.DbAccessMessages;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Wraps a JDBC connection so that it and every statement created through it are recorded with
 * their creation stacks. Leaks can then be reported later.
 */
public class DbConnection extends DbLeakWrapper implements IDbConnection {
    
    /** all known connections in the system */
    private static Map<DbConnection, Exception> openConnections = new WeakHashMap<DbConnection, Exception>();
    
    private final Connection sqlConnection;
    private final IDbDriver dbDriver;
    /* the pool that created this connection */
    private final IDbConnectionPool connectionPool;
    
    /* The prefix of the schema in which it is safe to create, alter, and drop tables. */
    private String schemaPrefix = null;
    private static final String UNDERSCORE = "_";

    /* Open statements are kept in order to make it easy to find cursor leaks.
     * Open statements are organized using their hashCode().
     */
    private final Map<DbStatement, Exception> openStatements = new WeakHashMap<DbStatement, Exception>();

    /* system time of most recent usage */
    private long lastUsed;
    
    /**
     * Idle time is counted from creation until setLastUsedTime is called again. The connection
     * registers itself in the shared static map, so it stays listed until close() or garbage
     * collection.
     */
    public DbConnection(Connection sqlConnection, IDbDriver dbDriver, IDbConnectionPool connectionPool) {
        this.sqlConnection = sqlConnection;
        this.dbDriver = dbDriver;
        this.connectionPool = connectionPool;
        
        setLastUsedTime(getCreationTime());
        
        // The map is static and shared by every connection, and a WeakHashMap is not synchronized,
        // so all access to it locks on the map.
        synchronized (openConnections) {
            openConnections.put(this, getCreationStack());
        }
    }
   
    public Connection getConnection() {
        return sqlConnection;
    }

    public IDbConnectionPool getConnectionPool() {
        return connectionPool;
    }

    public IDbDriver getDbDriver() {
        return dbDriver;
    }
    
    /**
     * Sets a prefix to be matched against schema names before the connection can be used to
     * create, alter, or drop tables.  An underscore is appended if missing; e.g., a value of "madm"
     * allows schemas such as "madm_14" to be altered, but no other schemas.
     * 
     * @param schemaPrefix Prefix for identifying which schema(s) may be created, altered,
     * and/or dropped using this connection
     */
    public void setSchemaPrefix(String schemaPrefix) {
        // A null or empty value leaves any earlier prefix unchanged, so a prefix cannot be cleared
        // this way. Both "madm" and "madm_" end up stored as "madm_".
        if (schemaPrefix != null && schemaPrefix.length() > 0) {
        	if (!schemaPrefix.endsWith(UNDERSCORE)) {
        	    schemaPrefix += UNDERSCORE;
        	}
            this.schemaPrefix = schemaPrefix;
        }
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.integration.reporting.db.connection.IDbConnection#getSchemaPrefix()
     */
    public String getSchemaPrefix() {
        return this.schemaPrefix;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.integration.reporting.db.connection.IDbConnection#getLoggableDatabaseLocation()
     */
    public String getLoggableDatabaseLocation() {
        /*
         * The connection pool created the connection, so it is asked for the location.
         */

        String location = null;
        if (connectionPool != null) {
            location = connectionPool.getLoggableDatabaseLocation();
        }
        return location;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.integration.reporting.db.connection.IDbConnection#getSchemas()
     */
    public Set<String> getSchemas() throws DbAccessException {
        // With no prefix every schema is returned. With prefix "madm_" the case-sensitive match
        // keeps "madm_14" and drops "madm14" and "MADM_14".
        Set<String> schemaNames = new HashSet<String>();
        try {
            DatabaseMetaData metaData = getConnection().getMetaData();
            ResultSet rs = metaData.getSchemas();
            try {
                while (rs.next()) {
                    String schemaName = rs.getString("TABLE_SCHEM");
                    if (getSchemaPrefix() == null || schemaName.startsWith(getSchemaPrefix())) {
                    	schemaNames.add(schemaName);
                    }
                }
                return schemaNames;
            } finally {
                // The result set is closed on both the normal and the error path. A failure while
                // closing is also reported as a DbAccessException.
                rs.close();
            }
        } catch (SQLException e) {
            String message = DbAccessMessages.getString("ERROR_DbConnection_getMetadataFailed", 
                    getLoggableDatabaseLocation());
            throw new DbAccessException(message, e);
        }
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.integration.reporting.db.connection.IDbConnection#tablesInSchema(java.lang.String)
     */
    public Set<String> tablesInSchema(String schemaName) throws DbAccessException {
        Set<String> tableNames = new HashSet<String>();
        try {
            DatabaseMetaData metaData = getConnection().getMetaData();
            // A null catalog and a null table pattern apply no filter on those fields. Only type
            // "TABLE" is requested, so views and other table types are left out.
            ResultSet rs = metaData.getTables(null, schemaName, null, new String[] { "TABLE" });
            try {
                while (rs.next()) {
                    tableNames.add(rs.getString("TABLE_NAME"));
                }
                return tableNames;
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            String message = DbAccessMessages.getString("ERROR_DbConnection_getMetadataFailed", 
                    getLoggableDatabaseLocation());
            throw new DbAccessException(message, e);
        }
    }
    
    /**
     * Returns the column names and types for the given schema and table.
     */
    public List<ColumnData> columnsInTable(String schemaName, String tableName, String columnName) throws DbAccessException {
        List<ColumnData> columnData = new ArrayList<ColumnData>();
        try {
            DatabaseMetaData metaData = getConnection().getMetaData();
            // The schema, table and column arguments are JDBC search patterns, and null means no
            // filter. A null columnName returns every column of the matching tables.
            ResultSet rs = metaData.getColumns(null, schemaName, tableName, columnName);
            try {
                while (rs.next()) {
                    ColumnData data = new ColumnData();
                    data.name = rs.getString("COLUMN_NAME");
                    data.dataType = rs.getInt("DATA_TYPE");
                    data.dataTypeName = rs.getString("TYPE_NAME");
                    // If COLUMN_SIZE cannot be read, the size falls back to 1. A readable SQL NULL
                    // instead comes back from getInt as 0.
                    try {
                        data.columnSize = rs.getInt("COLUMN_SIZE");
                    } catch (Exception e) {
                        data.columnSize = 1;
                    }
                    try {
                        data.defaultValue = rs.getString("COLUMN_DEF");
                    } catch (Exception e) {
                        data.defaultValue = null;
                    }
                    try {
                    	// Drivers that do not supply IS_GENERATEDCOLUMN throw here, and the column
                    	// is then treated as not generated. Any value other than "yes" in any
                    	// letter case also counts as not generated.
                    	String generated = rs.getString("IS_GENERATEDCOLUMN");
                        data.isGenerated = "yes".equalsIgnoreCase(generated);
                    } catch (Exception e) {
                        data.isGenerated = false;
                    }
                    
                    columnData.add(data);
                }
                return columnData;
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            String message = DbAccessMessages.getString("ERROR_DbConnection_getMetadataFailed", 
                    getLoggableDatabaseLocation());
            throw new DbAccessException(message, e);
        }
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.integration.reporting.db.connection.IDbConnection#getIdleTime()
     */
    public long getIdleTime() {
        // The result uses the units of getCurrentTime and depends on callers keeping lastUsed up
        // to date.
        return getCurrentTime() - lastUsed;
    }

    /** records the system time at which the connection was/is/will be used.
     * 
     * @param lastUsed system time of most recent use 
     */
    public void setLastUsedTime(long lastUsed) {
        this.lastUsed = lastUsed;
    }
    
    /**
     * closes the underlying connection
     */
    public void close() throws SQLException {
        // Removal sits in finally, so the connection is unregistered even when closing the driver
        // connection throws.
        try {
            getConnection().close();
        } finally {
            synchronized (openConnections) {
                openConnections.remove(this);
            }
        }
    }

    /**
     * remove the given statement from the open statements table.
     * Call when the statement is closed.
     */
    public void statementClosed(DbStatement stmt) {
        // Entries also disappear on their own once a statement is garbage collected, because the
        // map holds weak keys.
        synchronized (openStatements) {
            openStatements.remove(stmt);
        }
    }
    
    /**
     * Reports any remaining open statements in the "open statements" table,
     * including their creation stack traces.
     *
     * This function is intended primarily for debugging cursor leaks.
     * It is not very thread-safe, and should be called when it is expected
     * that there should be *no* open cursors.
     * 
     * @param reasonForReport String to put in the report.  Can explain where this method was called from.
     */
    public void reportOpenStatements(String reasonForReport) {
        if (openStatements.isEmpty()) {
            return;
        }

        wrapperWarnWithCreationStack(reasonForReport + " Connection #" + getWrapperSequenceNumber() + " has "
                + openStatements.size() + " open statements");

        Iterator<DbStatement> iter = openStatements.keySet().iterator();
        while (iter.hasNext()) {
            DbStatement wrapped = iter.next();
            wrapped.wrapperWarnWithCreationStack("Open statement #" + wrapped.getWrapperSequenceNumber());
        }
    }

    
    // convenience functions used in places that create new statements.
    private void recordStatement(DbStatement wrapped) {
        // Statements can be created from several threads, so each insertion locks the same map
        // that statementClosed locks.
        synchronized(openStatements) {
            openStatements.put(wrapped, wrapped.getCreationStack());
        }
    }

    
    /**
     * Every statement handed out is recorded here. It stays listed as open until statementClosed
     * is called for it or it is collected.
     */
    private Statement wrap(Statement stmt) {
        DbStatement wrapped = new DbStatement(this, stmt);
        recordStatement(wrapped);
        return wrapped;
    }

    /**
     * Prepared statements share the open-statement map with plain statements, so one report covers
     * both kinds.
     */
    private PreparedStatement wrap(PreparedStatement stmt) {
        DbPreparedStatement wrapped = new DbPreparedStatement(this, stmt);
        recordStatement(wrapped);
        return wrapped;
    }

    public Statement createStatement() throws SQLException {
        return wrap(getConnection().createStatement());
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return wrap(getConnection().createStatement(resultSetType, resultSetConcurrency));
    }
    
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return wrap(getConnection().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    
    /**
     * Metadata is passed through unwrapped and is not tracked.
     */
    public DatabaseMetaData getMetaData() throws SQLException {
        return getConnection().getMetaData();
    }
    
    public boolean isClosed() throws SQLException {
        return getConnection().isClosed();
    }
    
     public boolean isReadOnly() throws SQLException {
        return getConnection().isReadOnly();
    }

    public PreparedStatement prepareStatement(String sqlString) throws SQLException {
        return wrap(getConnection().prepareStatement(sqlString));
    }


}

package com.ibm.team.repository.service.db.provider;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * The IDbProvider interface provides the API for writing an interface
 * to the data store. In addition to performing database
 * creations and deletions, providers may adapt their
 * behaviour to the database in use.
 */
public interface IDbProvider {

	/**
	 * The value returned by whenAreContraintsValidated.
	 */
	public static enum ConstraintValidation {
		onEachRow,
		onEachBatch
	}
	public String getDefaultConnectionLocation();

	/**
	 * A user friendly name to identify this instance.
	 */
	public String getName();

	public void setName(String name);

	/**
	 * Get a java.sql.Connection instance for use with this data store.
	 *
	 * @param dbLocation  The location of the data source. This is provider specific data.
	 * @return a java.sql.Connection instance
	 * @throws SQLException
	 */
	public Connection getConnection(String dbLocation) throws SQLException;

	/**
	 * Disconnects the jdbc database with the provided connection url
	 *
	 * @param dbLocation
	 */
	public void disconnect(String dbLocation);

	/**
	 * Return the necessary statements to create the given schema in the
	 * data store.
	 *
	 * @param schema
	 */
	public String[] getCreateStatements(ISchema schema);

	/**
	 * Return a list of the necessary statements to create the indexes in the
	 * given schema.
	 *
	 * @param schema
	 */
	public List<IIndexStatement> getCreateIndexStatements(ISchema schema);

	/**
	 * Get the necessary statement to drop the given index.
	 *
	 * @param index
	 */
	public IIndexStatement getDropIndexStatement(IIndex index);

	/**
	 * Get a list of the necessary statements to drop the indexes of the
	 * tables in the given schema.
	 *
	 * @param schema
	 */
	public List<IIndexStatement> getDropIndexStatements(ISchema schema);

	/**
	 * Perform any necessary connection preparations.
	 *
	 * @param connection should be non-null
	 * @throws TeamRepositoryException
	 */
	public void prepareDbForInitialization(Connection connection) throws TeamRepositoryException;

	/**
	 * Drop the given schema.
	 * @param schemaName
	 * @param connection should be non-null
	 * @param includeTables True if the tables are to be dropped first
	 */
	public void dropSchema(final String schemaName, Connection connection, boolean includeTables) throws TeamRepositoryException;

	/**
	 * Drop the given table.
	 * @param schemaName
	 * @param tableName
	 * @param connection should be non-null
	 */
	public void dropTable(final String schemaName, final String tableName, Connection connection) throws TeamRepositoryException;

	/**
	 * Drop the given view.
	 * @param schemaName
	 * @param viewName
	 * @param connection should be non-null
	 */
	public void dropView(final String schemaName, final String viewName, Connection connection) throws TeamRepositoryException;
	
	/**
	 * Returns true if the database should store the data in a single schema
	 *
	 * @return true if the data store prefers a single schema
	 */
	public boolean useSingleSchema();

	/**
	 * Returns the name of the single schema used for all tables.
	 *
	 * @return A schema name, or null
	 */
	public String getSingleSchemaName();
    
    /**
     * Return the fully qualified name of the passed in table.
     * 
     * @param table Table to get the fully qualified name for.
     * @return Fully qualified name of the table.
     */
    public String getQualifiedName(ITable table);
    
    /**
     * Return the fully qualified name of the passed in index.
     * 
     * @param index Index to get the fully qualified name for.
     * @return Fully qualified name of the index.
     */
    public String getQualifiedName(IIndex index);
    
    /**
     * These existence checks report database errors as TeamRepositoryException, not SQLException.
     */
    public boolean doesTableExist(ITable table, Connection connection) throws TeamRepositoryException;
    public boolean doesIndexExist(IIndex index, Connection connection) throws TeamRepositoryException;
    
    /**
     * If it is OK to use the TABLE table.
     */
    public boolean canUseTableTable() ;
    
    /**
     * Returns the statements to be executed in order to lock the table storing the schema version or null if the database
     * does not allow
     *
     */
    public String[]  getLockTableQueries();
        
    /**
     * When are constraints validated.  Returns one of onEachRow or onEachBatch.
     */
    public ConstraintValidation whenAreContraintsValidated();
    
    /**
     * Given an exception, decides whether or not the operation 
     * the exception arose from should be re-tried.
     * @param ex The SQL exception the retry/rollback decision is made on.
     * @return true if the operation to which the exception pertains should be re-tried.
     */
    public boolean isRetryable(SQLException ex);

    /**
     * Given an exception, decides whether or not it is because the authorisation itself is insufficient.
     * @param ex The SQL exception
     * @param connection The database connection being used
     * @return true if the exception represents an insufficient level of authority.
     */
    public boolean isInsufficientAuthorityException(SQLException ex, Connection connection);
    /**
     * Extract a message from the exception that is more suitable for people to read.
     * @param ex The SQL exception
     * @param connection
     * @return a String that explains the exception in a way that is appropriate to display to a user
     * @throws SQLException
     */
    public String getHumanReadableMessage(SQLException ex, Connection connection) throws SQLException;

    /**
     * Return the set of words that cannot be used for database object names. 
     */
    public Set<String> getReservedWords();
    
    /**
     * Return the keyword used to declare the data type of a column
     * @param type
     */
    public String getColumnType(int type);

    /**
     * Return the type string to use for variable length String column.
     * @param length The maximum size of the column.
     * @return The type string to use for this string column.
     */
    public String getVariableStringColumnType(int length);
    
    /**
     * Asks the provider whether a column of the given type can be indexed.
     *
     * @param columnType The database column type.
     * @return true if it is OK to index the column of this type.
     */

     public boolean okToIndex(String columnType);

    /**
     * Return the type string to use for a fixed length String column.
     * @param length The maximum size of the column.
     * @return The type string to use for this string column.
     */
    public String getFixedStringColumnType(int length);
    
    /**
     * @return The maximum length of an index name.
     */
    public int getMaxIndexNameLength();
    
    /**
     * @return The maximum length of a column name.
     */
    public int getMaxColumnNameLength();
    
    /**
     * @return The maximum length of a table name.
     */
    public int getMaxTableNameLength();

    /**
     * @return The maximum length of a schema name.
     */
    public int getMaxSchemaNameLength();

    /**
     * Return the names of the tables in the passed in schema.
     * 
     * @param connection Connection to the provider.
     * @param schemaName Schema to get tables for.
     * @return Set of tables in the schema.
     */
    public Set<String> tablesInSchema(Connection connection, String schemaName) throws SQLException;
    
    /**
     * Return a set of zero or more jdbc connection properties for this provider.
     */
    public Properties dbConnectionProperties();
    
    /**
     * Return a version of the location that is suitable for printing to console or logs.
     * 
     * @param location
     */
    public String getLoggableDatabaseLocation(String location);

    
    /**
     * @return the Connection.TRANSACTION_READ_UNCOMMITTED setting for providers
     */
    public int readUncommitted();

    /**
     * @return the Connection.TRANSACTION_READ_COMMITTED setting for providers
     */
    public int readCommitted();

    /**
      * @return the Connection.TRANSACTION_REPEATABLE_READ setting for providers
     */
    public int repeatableRead();

    /**
      * @return the Connection.TRANSACTION_SERIALIZABLE setting for providers
     */
     public int serializable();
     
     /**
      * Collect and store statistical information.
      * @param schema
      * @param connection
      */
     public void collectStatistics(ISchema schema, Connection connection);
    
    /**
     * Return true if the prepared statement should be closed after each executeUpdate.
     */
    public boolean closePreparedStatementAfterEachExecuteUpdate();
   
    /**
     * Return if the prepared statement supports batch update with row count information.
     * @param connection jdbc connection to database
     */
    public boolean supportsBatchUpdatesWithRowCounts(Connection connection) throws SQLException;
    
    /**
     * Process a string for output to the database.
     * @param value The string value to convert.
     * @return The converted string.
     */
    public String convertOutputStringData(String value);
    
    /**
     * Process a string read from the database back to the original data.
     * @param value The previously converted string value from the database 
     * @return The converted string. 
     */
    public String convertInputStringData(String value);
    
    /**
     * @return The block size. 
     */
    public int getBlockSize();
    
    /**
     * @return The name for the UUID type. 
     */
    public String getUuidTypeName();
    
    /**
     * Create a JDBCLocation from a String that identifies a database.
     * @param location identifier for database
     * @return jdbc location
     */
    public IJDBCLocation createLocation(String location) throws TeamRepositoryException;

    /**
     * Return true if this database provider stores longs for timestamps.
     */
    public boolean storesLongsForTimestamps();
    
    /**
     * Return true if this database uses setBytes for BLOB types.
     */
    public boolean usesSetBytesForBlobTypes();
    
    /**
     * @return The maximum number of users for this database provider.
     */
    public int getMaximumUserCount();
    
    /**
     * Return the key word to use to get the length of a string.
     */
    public String lengthFunctionName ();

}

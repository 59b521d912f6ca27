package com.ibm.team.repository.service.db.provider;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.internal.IDbProviderInfo;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.schemagen.IndexDescriptor;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Database-specific SQL text, JDBC handling, limits and capability flags, so callers build
 * statements through the provider instead of hard-coding one database's syntax.
 */
public interface IDbProvider {
	
	/**
	 * Metadata about the dbProvider.
	 */
	public IDbProviderInfo getProviderInfo();
	
	/**
	 * This info will be used to construct a connection location when no database location is provided
	 */
	public String getDefaultConnectionLocation();
	
	/**
	 * The name of this provider.
	 */
	public String getName();
	
	/**
	 * Counterpart of getName.
	 */
	public void setName(String dbProviderName);
	
	/**
	 * Get the JDBC connection. The caller must disconnect() the connection after its use, e.g.
	 * in a finally{} block after use.
	 * @param dbLocation The database's location.
	 * If null a default value is provided by the vendor
	 * @return the DB connection.
	 */
	public Connection getConnection(String dbLocation) throws SQLException;

	/**
	 * Disconnect the connection based on the given dbLocation. 
	 */
	public void disconnect(String dbLocation);
	
	/**
	 * Each array element is one separate SQL statement.
	 */
	public String [] getCreateStatements(ISchema schema) throws TeamRepositoryException;
	
	public String [] getCreateTableStatements(ITable table) throws TeamRepositoryException;
	
	public String [] getCreateViewStatements(IView view) throws TeamRepositoryException;
	
	/**
	 * return a list of create index statements for the given schema.
	 * @param schema
	 */
	public List<IIndexStatement> getCreateIndexStatements(ISchema schema);
	
	/**
	 * return a list of create index statements for the given table.
	 * @param table
	 */
	public List<IIndexStatement> getCreateIndexStatements(ITable table);

	/**
	 * Builds grant statements covering every schema in the list, for dbOwnerId.
	 */
	public List<String> getGrantStatements(List<ISchema> schemas, String dbOwnerId) throws TeamRepositoryException;

	/**
	 * return a dropIndex statement for the given index.
	 * 
	 * @param index
	 */
	public IIndexStatement getDropIndexStatement(IIndex index);

	/**
	 * Clears any cached metadata for the given index.
	 * @param index the index whose cached metadata is cleared
	 */
	public void clearIndexMetadataCache( IIndex index);

	/**
	 * return a list of drop statements for the given schema's indices.
	 * @param schema
	 */
	public List<IIndexStatement> getDropIndexStatements(ISchema schema);
	
	public void prepareDbForInitialization(Connection c) throws TeamRepositoryException;
	
	/**
	 * isClustered tells the provider whether the database is clustered when dropping the schema.
	 */
	public void dropSchema(String name, Connection dbConn, boolean isClustered) throws TeamRepositoryException;
 	
	/**
	 * This overload names the table by schema and table strings; the next one takes an ITable.
	 */
	public void dropTable(String schemaName, String tableName, Connection c) throws TeamRepositoryException;
	
	public void dropTable (ITable table, Connection con) throws TeamRepositoryException;
	
	public void dropView(String schemaName, String viewName, Connection dbConn) throws TeamRepositoryException;

	public int getTableSize(ITable table, Connection dbConn) throws TeamRepositoryException;

	/* Whether the underlying DB uses a single schema for all tables.
	 */
	public boolean useSingleSchema();
	/* the single schema name to use if {@link #useSingleSchema()} is true.
	 */
	public String getSingleSchemaName();
	
	public List<String> getColumnNames(ITable table, Connection conn) throws TeamRepositoryException;

	/**
	 * columnType is the SQL type text for the new column; addNotNullToSyntax decides whether a NOT
	 * NULL clause goes into the statement alongside defaultValue.
	 */
	public void addColumn(IColumn column, Object defaultValue,
			String columnType, boolean addNotNullToSyntax, Connection conn)
			throws TeamRepositoryException;

	public void modifyColumnType(IColumn column, Connection conn)
			throws TeamRepositoryException;

	public void modifyColumnNonNullable(IColumn column, Connection conn) throws TeamRepositoryException;

	public void updateAllValuesInColumn(IColumn column, Object newValue, Connection conn)
			throws TeamRepositoryException;
	
	/**
	 * Unlike updateAllValuesInColumn, this returns an int and targets only rows whose value is
	 * null.
	 */
	public int updateNullValuesInColumn(IColumn column, Object newValue, Connection conn)
	throws TeamRepositoryException;

	/**
	 * Unlike the other column methods, this takes the rdbmodel Column class rather than IColumn.
	 */
	public boolean isColumnNullable(Column column, Connection conn)
			throws TeamRepositoryException;

	/**
	 * getUnqualifiedNameForIndex gives the bare index name back from a qualified one for a given
	 * table.
	 */
	public String getQualifiedName(ITable table);
	
	public String getQualifiedName(IIndex index);

	/**
	 * Returns the unqualified version of the index name for a specified table. 
	 */
	public String getUnqualifiedNameForIndex(String indexName, ITable table);
	

	public String getQualifiedName(IView view);

	public boolean doesTableExist(ITable table, Connection conn)
	throws TeamRepositoryException;

	/**
	 * Unlike doesTableExist, a view also counts; doNotUseJDBCTest chooses a check that does not
	 * use the JDBC test.
	 */
	public boolean doesTableOrViewExist(ITable table, Connection conn, boolean doNotUseJDBCTest) 
	throws TeamRepositoryException;
	
	public boolean doesIndexExist(IIndex index, Connection conn)
	throws TeamRepositoryException;

	public boolean isIndexUnique(IIndex index, Connection conn)
	throws TeamRepositoryException;
	
	public boolean doesPrimaryKeyIndexExist(IPrimaryKey primaryKey, Connection conn)
	throws TeamRepositoryException;
	
	public String createPK(IPrimaryKey primaryKey);
	
	/**
	 * If false, then tables requiring auto generated self IDs will default to using
	 * a sequence or similar for self-ID generation
	 */
	public boolean canUseTableTable();

	/**
	 * Returns the queries that should be used to lock the tables when a set of tables should be exclusively locked.
	 */
	public String [] getLockTableQueries();
	
	/**	
	 * enumeration indicating when DB constraints are validated.
	 * {@link ConstraintValidation#onEachRow} means constraints are validated on sending a row to the DB.
	 * {@link ConstraintValidation#onEachBatch} means constraints are validated after sending a batch.
	 */
	public enum ConstraintValidation {onEachRow, onEachBatch};
	
	/**
	 * Get the validation method.
	 * @return the constraint validation method.
	 */
	public ConstraintValidation whenAreContraintsValidated();
	
	/**
	 * Returns true if the exception is retryable
	 * @param e
	 * @return true if the exception is retryable
	 */
	public boolean isRetryable(SQLException e);
	
	/**
	 * @param e
	 * @return True if the SQLException is an integrity constraint violation exception
	 */
	public boolean isIntegrityConstraintViolationException(SQLException e);
	
	/**
	 * @param e
	 * @return True if the SQLException indicates the connection to the DB was lost.
	 */
	public boolean isDisconnectedException(SQLException e);

	/**
	 * Takes a live connection and can throw SQLException itself, so it can fail while reporting an
	 * earlier SQLException.
	 */
	public String getHumanReadableMessage(SQLException e, Connection con) throws SQLException;

	/** 
	 * @param e
	 * @return True if the SQLException indicates insufficient permission to create or delete a table or index.
	 */
	public boolean isInsufficientAuthorityException(SQLException e);
	
	public Set<String> getReservedWords();

	/**
	 * constantForColumnType is an int code mapped to this database's column type name.
	 */
	public String getColumnType(int constantForColumnType);

	/**
	 * size is the requested length; getVariableStringColumnSize returns the size this database
	 * uses for that request, which may differ.
	 */
	public String getVariableStringColumnType(int size);

	public int getVariableStringColumnSize(int size);

	/**
	 * Tells whether the named column may be indexed on this database.
	 */
	public boolean okToIndex(String columnName);

	public int getVarcharTypeSize(String decoration);

	/**
	 * Reads the varchar size of an existing column through the connection, whereas
	 * getVarcharTypeSize works from a decoration string.
	 */
	public int getVarcharColumnSize(IColumn column, Connection con)
			throws SQLException;

	public String getFixedStringColumnType(int length);

	/**
	 * the max index name length
	 */
	public int getMaxIndexNameLength();
	
	
	/**
	 * the max column name length
	 */
	public int getMaxColumnNameLength();
	
	
	/**
	 * the max table name length
	 */
	public int getMaxTableNameLength();
	
	/**
	 * the max schema name length
	 */
	public int getMaxSchemaNameLength();

	/**
	 * Determines the tables in the specified schema or catalog
	 * @param aConnection
	 * @param aSchema
	 * @return a Set of String name of created tables
	 * @throws SQLException
	 */
	public Set<String> tablesInSchema(Connection aConnection, String aSchema) throws SQLException;

	/**
	 * Returns an isolation level value; the repeatableRead() and serializable() contracts expect
	 * the java.sql.Connection TRANSACTION_* constants.
	 */
	public int readUncommitted();

	/**
	 * Same kind of value as readUncommitted(), for the read-committed level.
	 */
	public int readCommitted();

	
	/**
	 * This value should come from one of the transaction isolation levels in java.sql.Connection.
	 * TRANSACTION_READ_UNCOMMITTED, TRANSACTION_READ_COMMITTED, TRANSACTION_REPEATABLE_READ, TRANSACTION_SERIALIZABLE
	 * @return the preferred transaction isolation level for this DB.
	 */
	public int repeatableRead();
	
	/**
	 * This value should come from one of the transaction isolation levels in java.sql.Connection.
	 * TRANSACTION_READ_UNCOMMITTED, TRANSACTION_READ_COMMITTED, TRANSACTION_REPEATABLE_READ, TRANSACTION_SERIALIZABLE
	 * @return the preferred serializable level for this DB.
	 */
	public int serializable();

	/**
	 * @return true if a byte[] should be used for BLOBs, false if it should be an InputStream
	 */
	public boolean usesSetBytesForBlobTypes();

	/**
	 * Checks if a version of the DB supports addBatch and getUpdateCounts, which is a better
	 * alternate to executeBatch().
	 * @param conn the database connection
	 * @return false if addBatch and getUpdateCounts don't exist, or don't behave properly.
	 */
	public boolean supportsBatchUpdatesWithRowCounts(Connection conn) throws SQLException;

	/**
	 * checks if a DB supports addBatch and executeBatch().
	 * @param conn the dbconnection to check.
	 * @return true if batch updates are supported.
	 */
	public boolean supportsBatchUpdates(Connection conn) throws SQLException ;

	/**
	 * For some DBs the string field will not match exactly with what was stored. By using this
	 * method, the stored value can be properly wrapped in the desired encoding noted by this
	 * provider
	 * 
	 * @return the correctly encoded string
	 */
	public String convertOutputStringData(String val);

	public String convertInputStringData(String val);

	/**
	 * Whether this type of database stores longs for timestamps.
	 * 
	 * @return <code>true</code> if the provider stores longs for timestamps.
	 */
	public boolean storesLongsForTimestamps();
	
	/**
	 * Dates, timestamps and decimals are bound and read through the provider rather than with the
	 * plain JDBC setters and getters, since storesLongsForTimestamps() may report that this
	 * database keeps timestamps as longs.
	 */
	public void setDateArg(PreparedStatement preparedStatement, int parameterIndex, Date arg0) throws SQLException;

	public Date getDate(ResultSet resultSet, int columnIndex) throws SQLException;
	
	public void setTimestampArg(PreparedStatement preparedStatement, int parameterIndex, Timestamp timestamp) throws SQLException;
	
	public Timestamp getTimestamp(ResultSet resultSet, int columnIndex)	throws SQLException;
	
	public String getTimestampLiteral(Timestamp timestamp);

	public void setBigDecimalArg(PreparedStatement decimalExec, int parameterIndex, BigDecimal arg0) throws SQLException; 

	/**
	 * Declares no checked exception, unlike most schema operations here.
	 */
	public void collectStatistics(ISchema schema, Connection conn);
	
	/**
	 * true means a PreparedStatement is closed after each executeUpdate rather than reused.
	 */
	public boolean closePreparedStatementAfterEachExecuteUpdate();

	public int getBlockSize();

	public Properties dbConnectionProperties();

	/**
	 * Use this form of dbLocation when writing it to logs, rather than the raw location.
	 */
	public String getLoggableDatabaseLocation(String dbLocation);
	
	/**
	 * The number of users this DB can support
	 * @return i where 0 < i <= Integer.MAX_VALUE;
	 */
	public int getMaximumUserCount();
	
	/**
	 * SQL type name used for UUID columns on this database.
	 */
	public String getUuidTypeName();
	
	/**
	 * Creates an IJDBCLocation.
	 * @param dbLocation a DB location such as a file path, or URL
	 * @return an IJDBCLocation
	 */
	public IJDBCLocation createLocation(String dbLocation) throws TeamRepositoryException;

	public String getUpdateItemCurrentRowStmt();
	
	public void setAutoCommitForReadTransactions(Connection conn) throws SQLException;
	
	/**
	 * Override the results of the database version check
	 * @param override
	 */
	public void overrideDbVersionCheck(boolean override);
	
	/**
	 * Determines whether the database version is supported by this provider and throws an
	 * exception if it is not supported.
	 * @param conn
	 * @throws TeamRepositoryException
	 * @throws SQLException
	 */
	public void checkDbVersion(Connection conn) throws TeamRepositoryException, SQLException;
	
	/**
	 * Determines whether the database version is supported by this provider and throws an
	 * exception if it is not supported.
	 * 
	 * @param conn
	 * @param singleNode - on clustered DBs, if this is true, just check the node being connected to
	 * @throws TeamRepositoryException - if the DB version is not supported by this provider
	 * @throws SQLException
	 */
	public void checkDbVersion(Connection conn, boolean singleNode) throws TeamRepositoryException, SQLException;
	
	/**
	 * Determines whether the JDBC Driver version is supported by this provider and throws an
	 * exception if it is not supported.
	 * @param conn
	 * @throws TeamRepositoryException
	 * @throws SQLException
	 */
	public void checkJDBCDriverVersion(Connection conn) throws TeamRepositoryException, SQLException;
	
	/**
	 * @param conn
	 * @return the DB version as a string
	 */
	public String getDbVersion(Connection conn) throws TeamRepositoryException, SQLException;
	
	/**
	 * @param conn
	 * @return the JDBC Driver version as a well formatted string
	 */
	public String getJDBCDriverVersion(Connection conn) throws TeamRepositoryException, SQLException;
	
	/**
	 * Determines whether a DB supports the SQL statement "SET SCHEMA"
	 * 
	 * @return True if it does; False otherwise
	 */
	public boolean supportsSetSchema();
	
	/**
	 * Value type of the elements held in a large in-list temp table; passed to
	 * newLargeInListValueTempTable.
	 */
	public static enum IN_LIST_SOURCE_TYPE {STRING, UUID, INT};
	
	/**
	 * Creates a temporary table to hold the individual elements of a very large in list.
	 * @param type the type of the values held in the table
	 * @param paramCount the number of values
	 * @param conn the connection to use
	 * @return the name of the temp table
	 */
	public String newLargeInListValueTempTable(IN_LIST_SOURCE_TYPE type, int paramCount, Connection conn) throws SQLException, TeamRepositoryException;
	
	/**
	 * drops the temp table created via {@link #newLargeInListValueTempTable(IN_LIST_SOURCE_TYPE, int, Connection)}
	 */
	public void dropTempTable(String tableName, Connection conn) throws TeamRepositoryException;
	
	/**
	 * tableName is the name returned by newLargeInListValueTempTable.
	 */
	public abstract String createInsertForInLargeListTempTable(final String tableName);
	
	/**
	 * If this DB allows for temporary connection data (such as a temp table)
	 * to be set on a connection, this is the method to do that.
	 * 
	 * @param conn
	 * @return true if the temp table needs to be cleaned up before reuse. false if this is not necessary.
	 * @throws SQLException
	 */
	public abstract boolean prepareConnectionForLargeInListValueTempTable(Connection conn) throws SQLException;
	
	/**
	 * performCleanup corresponds to the result of prepareConnectionForLargeInListValueTempTable on
	 * the same connection, which reports whether the temp table must be cleaned up before the
	 * connection is reused.
	 */
	public abstract void resetConnectionForLargeInListValueTempTable(Connection conn, boolean performCleanup) throws SQLException;

	/**
	 * Performs any operation necessary to determine the connection is still alive.
	 * @param conn
	 */
	public abstract void performKeepAliveOperation(Connection conn) throws SQLException;
	
	/**
	 * @return the type to use to store a big variable string
	 */
	public String getVariableStringTypeName();
	
	public boolean isRowVersioned(Connection con) throws SQLException;

	public void postDropAllObjects(Connection conn) throws TeamRepositoryException;
	
	public int executeUpdate(PreparedStatement updateStatement) throws SQLException;
	
	/**
	 * Results are written into the two caller-supplied maps rather than returned; indexDescriptors
	 * is keyed by String, and each inner map goes from an IndexDescriptor to a String.
	 */
	public void getIndexDescriptorAndKeyMapForSchema(Connection conn, String catalog, String schema, String table, String indexName, Map<String, Map<IndexDescriptor, String>> indexDescriptors,
			Map<String, String> oracleIndexContainsConstraintMap) throws SQLException;
	
	/**
	 * Returns the concrete IndexStatement, whereas the other index statement methods return
	 * IIndexStatement.
	 */
	public IndexStatement createIndex(IIndex index);
	
	/**
	 * Find the JDBC driver file that matches the version expected by this provider.
	 * @return JDBC driver file path
	 */
	public String getJDBCDriverFilePath();
	
	/**
	 * Returns JDBC URL for given database location. The URL will include the driver name. E.g.:
	 * <code>jdbc:<driver-name>:<location></code>
	 * @param dbLocation
	 * @return the connection URL with the name of the driver included
	 */
	public String getConnectionURL(String dbLocation);
	
	/**
	 * Checks if the provider requires a commit to a current transaction such that the
	 * pending change will to be cleared on the DB.
	 * @return <code>true</code> if the change will not take effect until the
	 * end of the pending transaction.
	 */
	public boolean requiresCommitToClearPendingDrop();
	
	/**
	 * Set a provider specific connection property.
	 * @param key Name of the connection property.
	 * @param value Value of the connection property.
	 */
	public void setConnectionProperty(String key, String value);
	
	/**
	 * Determines whether a connection changed property will affect the creation of
	 * a new connection to the DB.
	 * 
	 * @param key Name of the connection property.
	 * @return <code>true</code> if the connection must be rebuilt.
	 */
	public boolean isConnectionAffectedByServiceProperties(String key);
	
	/**
	 * Returns a map from ISO 639 language codes to collation names applicable on this database.
	 * @return Map using keys that match language codes and values that are collation names.
	 * @throws TeamRepositoryException 
	 */
	public Map<String,String> getISO639LanguageToCollationNames() throws TeamRepositoryException;
	
	/**
	 * Indicates whether this provider permits the use of its driver in a clustered environment
	 * @return true if the JDBC driver is appropriate to use in a cluster
	 */
	public boolean isAllowedInCluster();
	
	/**
	 * Returns string to allow templating the statement that inserts rows into a mapping table.
	 * 
	 * @param tableOrSelectProcName
	 * @param itemIDColName
	 * @param valueIDColName
	 * @return the template statement
	 */
	public String getTemplateStmtToInsertQueryableMappings(String tableOrSelectProcName, String itemIDColName, String valueIDColName);
	
	/**
	 * Similar to getTemplateStmtToInsertQueryableMappings except with a SELECT queryable mapping
	 * @param tableOrSelectProcName
	 * @param itemIDColName
	 * @param valueIDColName
	 * @return the template select statement
	 */
	public String getTemplateSelectStmtToInsertQueryableMappings(String tableOrSelectProcName, String itemIDColName, String valueIDColName);
	
	/**
	 * Returns the statements needed to update queryable mappings
	 * 
	 * @param mappingTableOrSelectProcName
	 * @return the statements needed to update queryable mappings
	 */
	public List<String> getStatementsToUpdateQueryableMappings(String mappingTableOrSelectProcName, String tableMappingId, String valueMappingId, String mappingTableOrSelectProcNameTemplateFromClause, String itemIdRef, String valueIdRef);
	
	/**
	 * Returns the select statements needed to update queryable mappings.
	 * @param mappingTableOrSelectProcName
	 * @return the select statements needed to update queryable mappings
	 */
	public List<String> getSelectStatementsToUpdateQueryableMappings(String mappingTableOrSelectProcName);
	
	public String getStatementToInsertQueryableMapping(String table, String itemIDColName, String valueIDColName,
	String value);
	
	public String getTemplateStmtToInsertURLToURLQueryableMappings(
			String mappingTableOrSelectProcName);
	
	public String getTemplateSelectStmtToInsertURLToURLQueryableMappings(
			String mappingTableOrSelectProcName);
	
	public String getStatementToInsertURLToURLQueryableMappings(
			String mappingTableOrSelectProcName, String fromItemIDColNamePrefixColName,
			String fromURLHashColName, String fromURLValuePrefixColName);
	
	/**
	 * Returns a query matching rows where a column value starts with another column's value.
	 * @param columnOrTableName
	 * @param columnName
	 * @param otherColumnName
	 * @param value
	 * @return the query
	 */
	public String getColumnValueStartsWithAnotherColumnValueQuery(String columnOrTableName, String columnName, String otherColumnName, String value);
	
	/**
	 * These return this database's SQL spelling of each operator or type, for splicing into
	 * generated statements.
	 */
	public String getConcatOperator();
	
	public String getLengthOperator();
	
	public String getLengthOperatorForVariableString();
	
	public String getByteLengthOperator();
	
	public String getSubstringOperator();
	
	public String getTrimOperator();
	
	public String getBigIntType();
	
	public String getCoalesceOperator();

	/**
	 * values is a list of rows, each row a list of column texts; for example [[a, b], [c, d]]
	 * gives two rows of two columns.
	 */
	public String getValuesTableExpression(List<List<String>> values);

	/**
	 * Takes the same row-list shape as getValuesTableExpression, rendered as a select.
	 */
	public String selectValuesTableExpression(List<List<String>> values);
	
	/**
	 * Some DBs may not allow for dropping an index without dropping the constraint that made it.
	 * If so, this method should execute those drop constraint statements and return the rest of
	 * the index drop statement.
	 * 
	 * @param con
	 * @param index
	 * @return the rest of the index drop statement or null.
	 */
	public String dropConstraintsBeforeDroppingIndexIfNecessary(Connection con, IIndex index) throws SQLException;

	/**
	 * Provides a select statement that essentially provides a dual table of a given length.
	 *  
	 * @param length the length of the dual table.
	 */
	public String getPseudoSelect(int length);
	
	/**
	 * Read together with getSqlConvertToHash, which builds the hash SQL for URL values.
	 */
	public boolean needsUrlHashes();
	
	/**
	 * Provides the hash SQL statement for a given String for use on URL hashes.
	 * 
	 * @param stringToHash String (e.g., a URL) to hash
	 * @param fullWidth whether the full width is required for the hash.
	 * @return a SQL statement that computes the hash
	 */
	public String getSqlConvertToHash(String stringToHash, boolean fullWidth);

	/**
	 * The length at which string values in queryable columns are truncated.
	 */
	public int getQueryableStringColumnTruncationLimit();

	public List<IndexDescriptor> getIndices(ITable table, Connection aConnection) throws TeamRepositoryException;

	/**
	 * Takes schema and table names plus an IIndex; the dropIndices methods below take index names
	 * as strings.
	 */
	public abstract void dropIndex(String schemaName, String tableName, IIndex index, Connection con) throws TeamRepositoryException;
	
	/**
	 * Utility method to assist in mass index deletion during schema update.
	 * @param schemaName
	 * @param tableName
	 * @param indices
	 * @param con
	 * @throws TeamRepositoryException
	 */
	public void dropIndices(final String schemaName, final String tableName, final List<String> indices, final Connection con) throws TeamRepositoryException;

	/**
	 * Utility method to assist in mass index deletion during schema update.
	 * @param schemaName
	 * @param table
	 * @param indices
	 * @param con
	 * @throws TeamRepositoryException
	 */
	public void dropIndices(final String schemaName, final ITable table, final List<String> indices, final Connection con) throws TeamRepositoryException;

	/**
	 * Drops the primary key index by name, whereas dropPrimaryKey(ITable, Connection) works from
	 * the table.
	 */
	public abstract void dropPrimaryKeyIndex(String schemaName, String tableName, String primaryKeyName, Connection con) throws TeamRepositoryException;

	public abstract void setPrimaryKey(ITable table, Connection conn) throws TeamRepositoryException;
	
	/**
	 * Checks that the newLength is larger than any of the existing data found in the given column
	 * @param newLength >= 0
	 * @param column not null
	 * @param conn
	 * @return if proposed newLength is larger, returns false
	 * @throws TeamRepositoryException
	 */
	public boolean isExistingDataLengthGreaterThan(int newLength, IColumn column, Connection conn) throws TeamRepositoryException;
	
	public String getStatementForPotentialJPIs(String schemaName, String tableName, boolean justSaturated);
	
	/**
	 * @return the statements to update a heart beat item.
	 */
	public String [] getHeartBeatUpdateSql();
	
	/**
	 * Paired with getHeartBeatUpdateSql: that returns several update statements, this returns a
	 * single query.
	 */
	public String getHeartBeatQuerySql();

	/**
	 * Returns the top N records clause.  It is expected to be used in the select
	 * clause before selecting columns.
	 * 
	 * @param n >= 0
	 * @return the top N clause
	 */
	public String topNClause(int n);
	
	/**
	 * Returns a clause limiting the result to the first N rows.  It is
	 * expected to be used at the end of the statement as the final
	 * clause.
	 * 
	 * @param n >= 0
	 * @return the fetch first N rows clause
	 */
	public String fetchFirstNRowsClause(int n);
	
	/**
	 * Returns a clause that limits a select statement to a maximum row number.
	 * 
	 * @param n >= 0
	 * @return the maximum row number clause
	 */
	public String maxRowNumClause(final int n);

	public boolean isAddForMixedDataOn32kCastOnInputArgs();

	/**
	 * @return true if logging can be disabled on the current transaction
	 */
	public boolean supportsDisablingLoggingOnCurrentTransaction();
	
	/**
	 * Check supportsDisablingLoggingOnCurrentTransaction() first, and pair each call with
	 * reenableLogging on the same tableName and connection.
	 */
	public boolean disableLoggingOnCurrentTransaction(String tableName, Connection conn) throws SQLException;
	
	/**
	 * Undoes disableLoggingOnCurrentTransaction for the same tableName and connection.
	 */
	public boolean reenableLogging(final String tableName, final Connection conn) throws SQLException;

	/**
	 * Returns text, with a cast added where this database needs one.
	 */
	public String getArgumentWithCastIfNecessary(String text);

	/**
	 * Same for a NULL in a select list, where a type may be needed.
	 */
	public String getNullForSelectWithCastIfNecessary(String arg);

	/**
	 * Gets the primary key columns for the given schema and table.
	 * @param schema
	 * @param tableName
	 * @param con database connection to use
	 * @return the primary key column names
	 * @throws SQLException
	 */
	public Collection<String> getPrimaryKeyColumns(String schema, String tableName, Connection con) throws SQLException;

	/**
	 * Drops the primary key for the table
	 * @param table
	 * @param c database connection to use
	 * @throws TeamRepositoryException
	 */
	public void	dropPrimaryKey(ITable table, Connection c) throws TeamRepositoryException;
	
	/**
	 * Returns true if there is a primary key defined for this table
	 * @param table
	 * @param c database connection to use
	 * @throws TeamRepositoryException
	 */
	public boolean	doesPrimaryKeyExist(ITable table, Connection c) throws TeamRepositoryException;

	/**
	 * Capability flag for narrowing a column with modifyColumnType;
	 * isExistingDataLengthGreaterThan reports whether existing data is longer than a proposed
	 * length.
	 */
	public boolean 	canNarrowColumns();
	
	/**
	 * Capability flag for modifyColumnNonNullable; isExistingNullValue and
	 * updateNullValuesInColumn deal with nulls already in the column.
	 */
	public boolean  canMakeColumnsNonNullable();

	/**
	 * Checks whether the given column contains a null value.
	 * @param column
	 * @param conn
	 * @throws TeamRepositoryException 
	 */
	public boolean isExistingNullValue(IColumn column, Connection conn) throws TeamRepositoryException;
}

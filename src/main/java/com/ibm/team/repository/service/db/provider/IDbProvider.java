package com.ibm.team.repository.service.db.provider;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Database-specific behaviour behind repository schema creation, connections, SQL error handling
 * and large IN-list temp tables.
 */
public interface IDbProvider {
	
	/**
	 * Returned by whenAreContraintsValidated: constraints are checked either per row or only per
	 * batch.
	 */
	enum ConstraintValidation {
		onEachRow,
		onEachBatch
	}
	/**
	 * Kind of value stored in a temp table made by newLargeInListValueTempTable.
	 */
	enum IN_LIST_SOURCE_TYPE{
		STRING,
		UUID,
		INT
	}

	
	public String getDefaultConnectionLocation();
	public String getName();
	public void setName(String dbname);
	public Connection getConnection(String location) throws SQLException;
	/**
	 * location is the same kind of string passed to getConnection.
	 */
	public void disconnect(String location);
	public String[] getCreateStatements(ISchema schemaDef);
	public String[] getCreateTableStatements(ITable tableDef);
	public List<IIndexStatement> getCreateIndexStatements(ISchema schemaDef);
	public IIndexStatement getDropIndexStatement(IIndex indexDef);
	public List<IIndexStatement> getDropIndexStatements(ISchema schemaDef);
	public void prepareDbForInitialization(Connection conn) throws TeamRepositoryException;
	public void dropSchema(String schemaname, Connection conn, boolean removeSchemaFromDatabase) throws TeamRepositoryException;
	public void dropTable(String schemaname, String tablename, Connection conn) throws TeamRepositoryException;
	public void dropView(String location, String viewname, Connection conn) throws TeamRepositoryException;
	public boolean useSingleSchema();
	public String getSingleSchemaName();
	public String getQualifiedName(ITable tableDef);
	public String getQualifiedName(IIndex indexDef);
	public boolean doesTableExist(ITable tableDef, Connection conn) throws TeamRepositoryException;
	public boolean doesIndexExist(IIndex indexDef, Connection conn) throws TeamRepositoryException;
	public boolean canUseTableTable();
	public String[] getLockTableQueries();
	/**
	 * Tells callers which ConstraintValidation timing applies to this database.
	 */
	public ConstraintValidation whenAreContraintsValidated();
	/**
	 * Indicates whether the given SQL exception can be retried.
	 * @param se the exception being tested
	 * @return whether it's a transient failure that should be retried
	 */
	public boolean isRetryable(SQLException se);
	
	/**
	 * Consolidates the database specific details of the given exception
	 * into a human readable message, useful for manual error investigation.
	 */
	public String getHumanReadableMessage(SQLException se, Connection conn) throws SQLException;
	
	//used to test whether an exception maps to error case of not having privilege to run dbms job
	public boolean isInsufficientAuthorityException(SQLException se, Connection conn);
	
	/**
	 * Returns the complete list of reserved words
	 * @return the list
	 */
	public Set<String> getReservedWords();
	
	/**
	 * Returns the column type for the given length.
	 */
	public String getColumnType(int length);
	
	/**
	 * return the type string to be used in defining variable length string columns (vs.
	 * fixed length, which is handled by getColumnType) of the indicated length
	 * 
	 * @return column type string for use in db schema commands
	 */
	public abstract String getVariableStringColumnType(int length);
	
	/**
	 * Takes no length, unlike getVariableStringColumnType(int).
	 */
	public String getVariableStringTypeName();
	
	public boolean isRowVersioned(Connection conn) throws SQLException;
	
	/**
	 * Determines whether an index may be created on the given column.
	 */
	public abstract boolean okToIndex(String columnName);
	
	/**
	 * Returns the type string to be used for fixed length string columns
	 * of the indicated length.
	 */
	public String getFixedStringColumnType(int length);
	
	/**
	 * Returns the maximum index name length supported.
	 */
	public int getMaxIndexNameLength();
	
	/**
	 * Returns the maximum column name length supported.
	 */
	public int getMaxColumnNameLength();
	
	/**
	 * Returns the maximum table name length supported.
	 */
	public int getMaxTableNameLength();
	
	/**
	 * Returns the maximum schema name length supported.
	 */
	public int getMaxSchemaNameLength();
	
	/**
	 * Gets the tables for a given schema
	 * @param c connection
	 * @param schemaName schemaName
	 * @return Set of table names
	 * @throws SQLException 
	 */
	public Set<String> tablesInSchema(Connection c, String schemaName) throws SQLException;
	
	/**
	 * get the transaction isolation level dirty reads allowed.
	 */
	public int readUncommitted();
	
	/**
	 * get the isolation level for reads that are only commited records.
	 */
	public int readCommitted();
	
	/**
	 * get the isolation level for read repeatable
	 */
	public int repeatableRead();
	
	/**
	 * Get isolation level for strict serializable transactions.
	 * @return returns a Connection level defined in Connection
	 */
	public int serializable();
	
	/**
	 * Returns true if blob columns are to be written with setBytes.
	 */
	public boolean usesSetBytesForBlobTypes();
	
	/**
	 * Takes a connection, so the answer may differ per driver or connection rather than being
	 * fixed per provider.
	 */
	public boolean supportsBatchUpdatesWithRowCounts(Connection conn) throws SQLException;
	
	/**
	 * Separate from supportsBatchUpdatesWithRowCounts: batching may be available without usable
	 * per-statement row counts.
	 */
	public boolean supportsBatchUpdates(Connection conn) throws SQLException;
	
	/**
	 * Paired with convertInputStringData; the two act on opposite directions of string data.
	 */
	public String convertOutputStringData(String data);
	
	public String convertInputStringData(String data);
	
	public boolean storesLongsForTimestamps();
	
	public void collectStatistics(ISchema schemaDef, Connection conn);
	
	public boolean closePreparedStatementAfterEachExecuteUpdate();
	
	/**
	 * Returns the block size for partitioned infrastructure
	 * @return block size to be used for partitioning
	 */
	public int getBlockSize();
	
	/**
	 * Returns the connection properties specific to the current db
	 * @return properties
	 */
	public Properties dbConnectionProperties();
	
	/**
	 * Remove user id and password from connection string for logging
	 */
	public String getLoggableDatabaseLocation(String location);
	
	/**
	 * Returns the maximum user count supported.
	 */
	public int getMaximumUserCount();
	
	/**
	 * Returns the name of the UUID type for this database.
	 */
	public String getUuidTypeName();
	
	public IJDBCLocation createLocation(String location) throws TeamRepositoryException;
	
	public String getUpdateItemCurrentRowStmt();
	
	public void setAutoCommitForReadTransactions(Connection conn) throws SQLException;
	
	public void overrideDbVersionCheck(boolean overrideDbVersionCheck);
	
	public void checkDbVersion(Connection conn) throws TeamRepositoryException, SQLException;
	
	//does the database allow you to change a your active schema?
	public boolean supportsSetSchema();
	/**
	 * Builds a temp table for IN lists too large to inline, typed by sourceKind, and returns a
	 * table name as a String; dropTempTable and createInsertForInLargeListTempTable take a table
	 * name.
	 */
	public String newLargeInListValueTempTable(IN_LIST_SOURCE_TYPE sourceKind, int bogusDigitCount, Connection conn) throws SQLException, TeamRepositoryException;
	public void dropTempTable(String tableName, Connection conn) throws TeamRepositoryException;
	public String createInsertForInLargeListTempTable(String tableName);
	/**
	 * Meant to be paired with resetConnectionForLargeInListValueTempTable on the same connection.
	 */
	public boolean prepareConnectionForLargeInListValueTempTable(Connection conn) throws SQLException;
	/**
	 * The caller passes originalAutocommit, the auto-commit state this reset restores.
	 */
	public void resetConnectionForLargeInListValueTempTable(Connection conn,
			boolean originalAutocommit) throws SQLException;
	
	
	//make a non-business query to avoid this connection being killed by db after unused for a while
	public void performKeepAliveOperation(Connection conn) throws SQLException;

}

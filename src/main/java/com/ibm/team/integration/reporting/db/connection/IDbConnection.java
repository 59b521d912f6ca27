package com.ibm.team.integration.reporting.db.connection;

import com.ibm.team.integration.reporting.db.connection.wrapper.ColumnData;
import com.ibm.team.integration.reporting.db.exception.DbAccessException;
import com.ibm.team.integration.reporting.db.jdbcdriver.IDbDriver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Set;

/**
 * A pooled connection to a reporting database: the JDBC connection with its driver, its age and
 * idle time, and the schemas it may reach.
 */
public interface IDbConnection {

	/**
	 * The JDBC connection underneath.
	 */
	public Connection getConnection();

	public IDbDriver getDbDriver();

	/**
	 * The database location with user and password masked, for messages.
	 */
	public String getLoggableDatabaseLocation();

	/**
	 * System time (milliseconds) at which the connection was made.
	 */
	public long getCreationTime();

	/**
	 * Milliseconds since the connection was last used.
	 */
	public long getIdleTime();

	public boolean isClosed() throws SQLException;

	/**
	 * The prefix of the schemas the connection may change, or null.
	 */
	public String getSchemaPrefix();

	/**
	 * The database's schemas whose names start with the schema prefix (all of them without one).
	 */
	public Set<String> getSchemas() throws DbAccessException;

	/**
	 * The names of the tables of a schema.
	 */
	public Set<String> tablesInSchema(String schemaName) throws DbAccessException;

	/**
	 * The columns of a table (those of the given name, or all of them when the name is null).
	 */
	public List<ColumnData> columnsInTable(String schemaName, String tableName, String columnName) throws DbAccessException;

	/**
	 * A statement on the connection, watched for being left open.
	 */
	public Statement createStatement() throws SQLException;

	/**
	 * A prepared statement on the connection, watched for being left open.
	 */
	public PreparedStatement prepareStatement(String sqlString) throws SQLException;
}

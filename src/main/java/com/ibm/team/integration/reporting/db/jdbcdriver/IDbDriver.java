package com.ibm.team.integration.reporting.db.jdbcdriver;

import com.ibm.team.integration.reporting.db.exception.DbAccessException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A database vendor's JDBC driver as the reporting database layer uses it: connecting to a
 * location, checking the database's and the driver's versions, telling which errors may be retried,
 * and the vendor's transaction isolation levels.
 */
public interface IDbDriver {

	/**
	 * The vendor's short name ("oracle", "sqlserver" ...).
	 */
	public String getVendorName();

	/**
	 * The vendor's name for display.
	 */
	public String getDisplayName();

	/**
	 * The name and version of the JDBC driver of a connection.
	 */
	public String getJDBCDriverVersion(Connection connection) throws DbAccessException, SQLException;

	/**
	 * A new JDBC connection to the location.
	 */
	public Connection getConnection(String location) throws SQLException;

	/**
	 * The properties passed to the JDBC driver with each connection.
	 */
	public Properties getConnectionProperties();

	/**
	 * The JDBC URL of a location.
	 */
	public String getConnectionURL(String location);

	public IJDBCLocation createJDBCLocation(String location) throws DbAccessException;

	/**
	 * Lets go of what the driver holds for the location.
	 */
	public void disconnect(String location);

	/**
	 * Whether the statement that failed with the exception may be run again.
	 */
	public boolean isRetryable(SQLException exception);

	/**
	 * Whether the exception means the connection to the database is lost.
	 */
	public boolean isDisconnectedException(SQLException exception);

	/**
	 * Runs a cheap statement on the connection, to keep it open or to check it.
	 */
	public void performKeepAliveOperation(Connection connection) throws SQLException;

	public int readUncommitted();

	public int readCommitted();

	public int repeatableRead();

	public int serializable();

	/**
	 * Whether the database stores timestamps as numbers (longs).
	 */
	public boolean storesLongsForTimestamps();

	/**
	 * The location with user and password masked, for messages.
	 */
	public String getLoggableDatabaseLocation(String location);

	/**
	 * Whether a database or driver of an unsupported version is let through with a warning.
	 */
	public void overrideDbVersionCheck(boolean override);

	public void checkDbVersion(Connection connection) throws DbAccessException, SQLException;

	public void checkJDBCDriverVersion(Connection connection) throws DbAccessException, SQLException;

	/**
	 * The database's product name and version.
	 */
	public String getDbVersion(Connection connection) throws DbAccessException, SQLException;
}

/*
 * Configures Microsoft SQL Server connections for the reporting database layer. It names the JDBC
 * driver class, builds "jdbc:sqlserver:" URLs, enables adaptive response buffering and parses
 * connection strings case-insensitively into locations from fixed templates. Checking the server
 * version also runs the JDBC driver check. Both checks work on version strings from connection
 * metadata: the server's major version must be at least 10 and the driver's leading three
 * characters must read as 2.0 or higher.
 */
package com.ibm.team.integration.reporting.db.jdbcdriver.sqlserver;

import com.ibm.team.integration.reporting.db.exception.DbAccessException;
import com.ibm.team.integration.reporting.db.jdbcdriver.AbstractDbDriver;
import com.ibm.team.integration.reporting.db.jdbcdriver.BasicJDBCLocation;
import com.ibm.team.integration.reporting.db.jdbcdriver.IJDBCLocation;
import com.ibm.team.integration.reporting.db.l10n.DbAccessMessages;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Properties;

public class SqlServerDriver extends AbstractDbDriver {
	public static final String PRODUCT_NAME= "Microsoft SQL Server"; //$NON-NLS-1$
	public static final String RESPONSEBUFFERING= "responseBuffering"; //$NON-NLS-1$
	public static final String ADAPTIVE= "adaptive"; //$NON-NLS-1$
	/**
	 * The placeholders ${1} and ${2} capture any properties before and after the password segment;
	 * the masked template repeats this with xxxxx for the password.
	 */
	private static final String PARSE_STRING_TEMPLATE= "${0}//${address};databasename=${schema};${1}password=${password};${2}"; //$NON-NLS-1$
	private static final String JDBC_STRING_TEMPLATE= null;
	private static final String UNIQUE_STRING_TEMPLATE= "sqlserver:/${address}/${schema}"; //$NON-NLS-1$
	private static final String MASKED_STRING_TEMPLATE= "${0}//${address};databasename=${schema};${1}password=xxxxx;${2}"; //$NON-NLS-1$
	private static final String SQLSERVER_JDBC_DRIVER_FILE_PROPERTY_NAME= "SQLSERVER_JDBC_DRIVER_FILE"; //$NON-NLS-1$

	public SqlServerDriver() {
		super.setNames("sqlserver", DbAccessMessages.getString("DbDriverRegistry_Vendor_SqlServer")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected String getDriverClassname() {
		return "com.microsoft.sqlserver.jdbc.SQLServerDriver"; //$NON-NLS-1$
	}

	/**
	 * @return the path to the jdbc driver file if it is specified via system
	 *         property, null otherwise
	 */
	@Override
	protected String getJDBCDriverFilePath() {
		return System.getProperty(SQLSERVER_JDBC_DRIVER_FILE_PROPERTY_NAME);
	}

	@Override
	public String getConnectionURL(String location) {
		return "jdbc:sqlserver:" + location; //$NON-NLS-1$
	}

	@Override
	public Properties getConnectionProperties() {
		Properties connectProp= super.getConnectionProperties();
		// Sets the driver's responseBuffering property to adaptive on top of the base properties.
		connectProp.put(RESPONSEBUFFERING, ADAPTIVE);
		return connectProp;
	}

	@Override
	protected IJDBCLocation createLocationFromUrl(String connectionURL) throws DbAccessException {
		IJDBCLocation loc= new BasicJDBCLocation(connectionURL, PARSE_STRING_TEMPLATE, JDBC_STRING_TEMPLATE, UNIQUE_STRING_TEMPLATE, MASKED_STRING_TEMPLATE);
		// Case-insensitivity is set before the explicit parse so it is in effect while the URL is
		// matched against the templates.
		loc.setCaseSensitive(false);
		loc.parseLocationString(connectionURL);

		return loc;
	}

	@Override
	public void assertRequiredVersion(Connection connection) throws DbAccessException, SQLException {
		DatabaseMetaData metaData= connection.getMetaData();
		String productVersion= metaData.getDatabaseProductVersion();
		String productName= metaData.getDatabaseProductName();
		if (!productName.equalsIgnoreCase(PRODUCT_NAME))
			throw new DbAccessException(DbAccessMessages.getString("ERROR_DbDriver_SqlServerPNameMismatch", productName)); //$NON-NLS-1$

		// Takes the text before the first dot: "10.50.1600.1" gives 10, passing. The string must
		// contain a dot for substring to succeed.
		int majorVersion= Integer.valueOf(productVersion.substring(0, productVersion.indexOf('.')));
		if (majorVersion < 10)
			throw new DbAccessException(DbAccessMessages.getString("ERROR_DbDriver_SqlServerVersionLessThan10", productVersion)); //$NON-NLS-1$

		// Chains the driver check, so a successful server check also guarantees an acceptable
		// driver.
		assertRequiredJDBCDriverVersion(connection);
	}

	@Override
	protected void assertRequiredJDBCDriverVersion(Connection connection) throws DbAccessException, SQLException {
		DatabaseMetaData metaData= connection.getMetaData();
		String driverVersionString= metaData.getDriverVersion();
		// Reads only the first three characters as a float: "4.2.8112.100" gives 4.2, and
		// "12.2.0.jre11" gives "12." which parses as 12.0.
		float driverVersionMajor= Float.valueOf(driverVersionString.substring(0, 3));
		if (driverVersionMajor < 2.0) {
			throw new DbAccessException(DbAccessMessages.getString("ERROR_DbDriver_SqlServerBadJDBCDriverVersion", "2.0", driverVersionString)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	protected String keepAliveSql() {
		// SQL Server allows SELECT without FROM, so this is a minimal round trip.
		return "select 1"; //$NON-NLS-1$
	}
}

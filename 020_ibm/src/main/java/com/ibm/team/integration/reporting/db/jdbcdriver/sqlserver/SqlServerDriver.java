/*
 * Supplies the SQL Server details that the shared JDBC driver layer asks for: the driver class
 * name, the driver jar path, the URL prefix, default connection properties, location-parsing
 * templates and a keep-alive query. assertRequiredVersion checks the server product name and major
 * version from connection metadata. Only when both pass does it go on to the JDBC driver version
 * check.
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

public class SqlServerDriver extends AbstractDbDriver
	{
	public static final String PRODUCT_NAME = "Microsoft SQL Server";

	// Connection property enabling adaptive response buffering.
	public static final String RESPONSEBUFFERING = "responseBuffering"; //$NON-NLS-1$
	public static final String ADAPTIVE = "adaptive"; //$NON-NLS-1$

	/**
	 * The numbered placeholders sit around the address, database name and password; the masked
	 * variant below keeps the same shape but writes xxxxx in place of the password.
	 */
	private static final String PARSE_STRING_TEMPLATE = "${0}//${address};databasename=${schema};${1}password=${password};${2}"; //$NON-NLS-1$
	
	private static final String JDBC_STRING_TEMPLATE = null;
	private static final String UNIQUE_STRING_TEMPLATE = "sqlserver:/${address}/${schema}"; //$NON-NLS-1$
	private static final String MASKED_STRING_TEMPLATE = "${0}//${address};databasename=${schema};${1}password=xxxxx;${2}"; //$NON-NLS-1$
			
	
	private static final String SQLSERVER_JDBC_DRIVER_FILE_PROPERTY_NAME = "SQLSERVER_JDBC_DRIVER_FILE"; //$NON-NLS-1$
	
	
	public SqlServerDriver()
		{
		setNames("sqlserver", DbAccessMessages.getString("DbDriverRegistry_Vendor_SqlServer")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	
	@Override
	protected String getDriverClassname()
		{
		return "com.microsoft.sqlserver.jdbc.SQLServerDriver"; //$NON-NLS-1$
		}
	
	@Override
	protected String getJDBCDriverFilePath()
		{
		// Returns null when the system property is not set.
		return System.getProperty(SQLSERVER_JDBC_DRIVER_FILE_PROPERTY_NAME);
		}
	
	@Override
	public String getConnectionURL(String location)
		{
		return "jdbc:sqlserver:" + location; //$NON-NLS-1$
		}

	@Override
	public java.util.Properties getConnectionProperties()
		{
		// Starts from the inherited properties; the put below replaces any responseBuffering value
		// they already hold.
		Properties connectProp = super.getConnectionProperties();
		
		// Enable adaptive response buffering by default for the JDBC driver.
		connectProp.put(RESPONSEBUFFERING, ADAPTIVE);
		
		return connectProp;
		}

	@Override
	protected IJDBCLocation createLocationFromUrl(String connectionURL) throws DbAccessException
		{
		IJDBCLocation loc = new BasicJDBCLocation(connectionURL, PARSE_STRING_TEMPLATE, JDBC_STRING_TEMPLATE, UNIQUE_STRING_TEMPLATE, MASKED_STRING_TEMPLATE);
		// Case sensitivity is set before the URL is parsed.
		loc.setCaseSensitive(false);
		loc.parseLocationString(connectionURL);
		
		return loc;
		}

	@Override
	public void assertRequiredVersion(Connection connection) throws DbAccessException, SQLException
		{
		// 1. detect the server version from the JDBC connection
		DatabaseMetaData metaData = connection.getMetaData();
   		String productVersion = metaData.getDatabaseProductVersion();
   		String productName= metaData.getDatabaseProductName();
   		
   		// Compared ignoring case; on a mismatch it throws before any version text is parsed.
   		if (!productName.equalsIgnoreCase(PRODUCT_NAME))
   			throw new DbAccessException(DbAccessMessages.getString("ERROR_DbDriver_SqlServerPNameMismatch", productName)); //$NON-NLS-1$

   		// 2. compare against supported versions
   		int v = Integer.valueOf(productVersion.substring(0, productVersion.indexOf('.')));
   		
   		// The major version is the text before the first '.', so "12.0.2000.8" gives 12. Only 11
   		// and 12 are accepted, and text with no '.' makes substring throw.
   		if ((v != 11) && (v != 12)) 
   			throw new DbAccessException(DbAccessMessages.getString("ERROR_DbDriver_SqlServerVersionNotSupported", productVersion)); //$NON-NLS-1$

   		// Runs only after the server name and version have passed.
   		assertRequiredJDBCDriverVersion(connection);
		}

	@Override
	protected void assertRequiredJDBCDriverVersion(Connection connection) throws DbAccessException, SQLException
		{
		DatabaseMetaData metaData = connection.getMetaData();
   		String driverVersionString = metaData.getDriverVersion();
   		float driverVersionMajor = Float.valueOf(driverVersionString.substring(0, 3));
   		
   		if (driverVersionMajor < 2.0)
   			throw new DbAccessException(DbAccessMessages.getString("ERROR_DbDriver_SqlServerBadJDBCDriverVersion", "2.0" ,driverVersionString)); //$NON-NLS-1$
		}
	
	@Override
	protected String keepAliveSql() 
		{
		return "select 1";		 //$NON-NLS-1$
		}
	}

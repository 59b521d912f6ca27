package com.ibm.team.integration.reporting.db.jdbcdriver.oracle;

import com.ibm.team.integration.reporting.db.exception.DbAccessException;
import com.ibm.team.integration.reporting.db.jdbcdriver.AbstractDbDriver;
import com.ibm.team.integration.reporting.db.jdbcdriver.BasicJDBCLocation;
import com.ibm.team.integration.reporting.db.jdbcdriver.IJDBCLocation;
import com.ibm.team.integration.reporting.db.l10n.DbAccessMessages;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Properties;

public class OracleDriver extends AbstractDbDriver {
	public static final String PRODUCT_NAME= "Oracle"; //$NON-NLS-1$
	public static final String VERSION= "10g"; //$NON-NLS-1$
	public static final String VERSION_11= "11g"; //$NON-NLS-1$
	/**
	 * The parse template carries the password, the masked template is the same pattern with xxxxx
	 * in its place, and the unique template leaves the password out entirely.
	 */
	private static final String PARSE_STRING_TEMPLATE= "jdbc:oracle:${0}:${user}/${password}@${address}/${schema}"; //$NON-NLS-1$
	private static final String JDBC_STRING_TEMPLATE= null;
	private static final String UNIQUE_STRING_TEMPLATE= "oracle:${user}@/${address}/${schema}"; //$NON-NLS-1$
	private static final String MASKED_STRING_TEMPLATE= "jdbc:oracle:${0}:${user}/xxxxx@${address}/${schema}"; //$NON-NLS-1$
	/**
	 * Name of the system property read by getJDBCDriverFilePath to find the driver jar; when it is
	 * unset that method returns null.
	 */
	private static final String ORACLE_JDBC_DRIVER_FILE_PROPERTY_NAME= "ORACLE_JDBC_DRIVER_FILE"; //$NON-NLS-1$

	public OracleDriver() {
		// Registers the short key "oracle" together with a localized vendor label taken from the
		// message bundle.
		super.setNames("oracle", DbAccessMessages.getString("DbDriverRegistry_Vendor_Oracle")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected String getDriverClassname() {
		return "oracle.jdbc.OracleDriver"; //$NON-NLS-1$
	}

	/**
	 * @return the path to the jdbc driver file if it is specified via system
	 *         property, null otherwise
	 */
	@Override
	protected String getJDBCDriverFilePath() {
		return System.getProperty(ORACLE_JDBC_DRIVER_FILE_PROPERTY_NAME);
	}

	@Override
	public String getConnectionURL(String location) {
		// The location supplies everything after the prefix, so a location starting with "thin:"
		// yields a URL starting with "jdbc:oracle:thin:".
		return "jdbc:oracle:" + location; //$NON-NLS-1$
	}

	@Override
	public Properties getConnectionProperties() {
		Properties connectProp= super.getConnectionProperties();
		// Added on top of whatever the base class supplies, so base properties are kept and only
		// this key is set or overwritten.
		connectProp.put("SetFloatAndDoubleUseBinary", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		return connectProp;
	}

	@Override
	protected IJDBCLocation createLocationFromUrl(String connectionURL) throws DbAccessException {
		// All four templates go to BasicJDBCLocation; the JDBC template is null for this vendor.
		return new BasicJDBCLocation(connectionURL, PARSE_STRING_TEMPLATE, JDBC_STRING_TEMPLATE, UNIQUE_STRING_TEMPLATE, MASKED_STRING_TEMPLATE);
	}

	@Override
	public void assertRequiredVersion(Connection connection) throws DbAccessException, SQLException {
		// Passes false, so through this entry point only the product name and a major version of
		// 10 or 11 are enforced.
		assertRequiredVersion(connection, false);
	}

	/**
	 * Asserts the version of the specified connection is supported.
	 * 
	 * strict == true: uses a stricter check which e.g. does not allow
	 * 11.2.0.0 or 11.2.0.1.
	 * <p>
	 * <b>Note:</b> The check only does exclusion of version string prefixes,
	 * instead of comparing structured versions.
	 * 
	 * @param connection
	 * @param strict       Set to true to use a stricter check which e.g. does
	 *                     not allow 11.2.0.0
	 * @throws DbAccessException
	 * @throws SQLException
	 */
	private void assertRequiredVersion(Connection connection, boolean strict) throws DbAccessException, SQLException {
		DatabaseMetaData metaData= connection.getMetaData();
		String productName= metaData.getDatabaseProductName();
		// Compared ignoring case, so a reported name of "ORACLE" is accepted as well.
		if (!productName.equalsIgnoreCase(PRODUCT_NAME))
			throw new DbAccessException(DbAccessMessages.getString("ERROR_DbDriver_OracleProductNameMismatch", productName)); //$NON-NLS-1$

		int major= metaData.getDatabaseMajorVersion();

		if (major == 10) {
			assertRequiredVersion10g(metaData, strict);
		} else if (major == 11) {
			assertRequiredVersion11g(metaData, strict);
		} else {
			// Any other major version, for example 9 or 12, is rejected with a message quoting the
			// full product version string.
			String illegalVersionMessage= getIllegalVersionMessage(metaData);
			throw new DbAccessException(illegalVersionMessage);
		}
	}

	/**
	 * With strict off, any 10.x passes; with strict on, a minor below 2 fails, so 10.1 is rejected
	 * and 10.2 passes.
	 */
	private void assertRequiredVersion10g(DatabaseMetaData metaData, boolean strict) throws SQLException, DbAccessException {
		if (!strict) {
			return;
		}
		int minor= metaData.getDatabaseMinorVersion();
		if (minor < 2) {
			String illegalVersionMessage= getIllegalVersionMessage(metaData);
			throw new DbAccessException(illegalVersionMessage);
		}
	}

	private void assertRequiredVersion11g(DatabaseMetaData metaData, boolean strict) throws SQLException, DbAccessException {
		if (!strict) {
			return;
		}
		int minor= metaData.getDatabaseMinorVersion();
		if (minor < 2) {
			String illegalVersionMessage= getIllegalVersionMessage(metaData);
			throw new DbAccessException(illegalVersionMessage);
		}
		if (!strict) {
			return;
		}
		// Prefix match on the raw version text: "11.2.0.1.0" is rejected while "11.2.0.3.0"
		// passes.
		String versionString= metaData.getDatabaseProductVersion();
		if (versionString.startsWith("11.2.0.0") || versionString.startsWith("11.2.0.1")) { //$NON-NLS-1$ //$NON-NLS-2$
			String illegalVersionMessage= getIllegalVersionMessage(metaData);
			throw new DbAccessException(illegalVersionMessage);
		}
	}

	private String getIllegalVersionMessage(DatabaseMetaData metaData) throws SQLException {
		String productVersion= metaData.getDatabaseProductVersion();
		String message= DbAccessMessages.getString("ERROR_DbDriver_OracleVersionNotSupported", productVersion); //$NON-NLS-1$
		return message;
	}

	@Override
	protected void assertRequiredJDBCDriverVersion(Connection connection) throws DbAccessException, SQLException {
		DatabaseMetaData metaData= connection.getMetaData();

		int jdbcMajor= metaData.getDriverMajorVersion();
		int jdbcMinor= metaData.getDriverMinorVersion();
		String driverVersion= metaData.getDriverVersion();
		// Built once before the checks, so every rejection below reports the same driver version
		// text and major/minor numbers.
		String badDriverMessage= DbAccessMessages.getString("ERROR_DbDriver_OracleBadJDBCDriverVersion", //$NON-NLS-1$
				driverVersion, Integer.toString(jdbcMajor), Integer.toString(jdbcMinor));
		// The driver must be exactly major 11: a 10.x driver fails here, and so does a 12.x
		// driver.
		if (jdbcMajor != 11) {
			throw new DbAccessException(badDriverMessage);
		}
		if (jdbcMinor < 2) {
			throw new DbAccessException(badDriverMessage);
		}
		String jdbcDriverVersion= metaData.getDriverVersion();
		// 11.2.0.0 and 11.2.0.1 drivers are rejected
		if (jdbcDriverVersion.startsWith("11.2.0.0") || jdbcDriverVersion.startsWith("11.2.0.1")) { //$NON-NLS-1$ //$NON-NLS-2$
			throw new DbAccessException(badDriverMessage);
		}
	}

	@Override
	protected String keepAliveSql() {
		// Oracle requires a FROM clause, and dual is its built-in one-row table, so this returns a
		// single row cheaply.
		return "select 1 from dual"; //$NON-NLS-1$
	}
}

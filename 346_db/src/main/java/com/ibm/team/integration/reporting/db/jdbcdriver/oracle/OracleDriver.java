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

/** Database versions accepted: 10g, 11g and 12c. When patches are enforced:
 *     - 10g with release level 2 or above
 *     - 11g with release level 2 or above, excluding 11.2.0.0 and 11.2.0.1
 *     - 12c with release level 1 or above, excluding 12.1.0.0
 *     
 *  JDBC driver versions supported:
 *     - 11 requires 11.2 or above
 *     - 12 requires 12.1 or above
 */
public class OracleDriver extends AbstractDbDriver
{

    public static final String PRODUCT_NAME = "Oracle"; //$NON-NLS-1$
    public static final String VERSION = "10g"; //$NON-NLS-1$
    public static final String VERSION_11 =  "11g"; //$NON-NLS-1$

    private static final String PARSE_STRING_TEMPLATE =
            "jdbc:oracle:${0}:${user}/${password}@${address}/${schema}"; //$NON-NLS-1$

    private static final String JDBC_STRING_TEMPLATE = null;  // Oracle does not have a JDBC connect string flavor

    private static final String UNIQUE_STRING_TEMPLATE =
            "oracle:${user}@/${address}/${schema}"; //$NON-NLS-1$

    private static final String MASKED_STRING_TEMPLATE =
            "jdbc:oracle:${0}:${user}/xxxxx@${address}/${schema}"; //$NON-NLS-1$

    private static final String ORACLE_JDBC_DRIVER_FILE_PROPERTY_NAME = "ORACLE_JDBC_DRIVER_FILE"; //$NON-NLS-1$

    public OracleDriver() {
        super();
        setNames("oracle", DbAccessMessages.getString("DbDriverRegistry_Vendor_Oracle")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected String getDriverClassname() {
        return "oracle.jdbc.OracleDriver"; //$NON-NLS-1$
    }

    /**
     * System.getProperty returns null when the property is not set.
     */
    @Override
    protected String getJDBCDriverFilePath()
    {
        // See if the user set a system property telling us where the JDBC driver jar files are located
        return System.getProperty(ORACLE_JDBC_DRIVER_FILE_PROPERTY_NAME);
    }

    /** 
     * Get a connection URL for use in Java.
     */
    @Override
    public String getConnectionURL(String location) {
        StringBuilder builder = new StringBuilder();
        // The location must begin with the driver subprotocol. For example, "thin:@host:1521/svc"
        // becomes "jdbc:oracle:thin:@host:1521/svc".
        builder.append("jdbc:oracle:"); //$NON-NLS-1$
        builder.append(location);
        return builder.toString();
    }


    @Override
    public Properties getConnectionProperties()
    {
        // Starts from the base properties so the inherited settings are kept, then adds one
        // Oracle-specific entry.
        Properties connectProp = super.getConnectionProperties();
        connectProp.put("SetFloatAndDoubleUseBinary", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        return connectProp;
    }

    /** 
     * Get a location from a connection string passed in on the command-line
     * @throws DbAccessException 
     */
    @Override
    protected IJDBCLocation createLocationFromUrl(String connectionURL) throws DbAccessException {
        return new BasicJDBCLocation(connectionURL, PARSE_STRING_TEMPLATE, JDBC_STRING_TEMPLATE,
                UNIQUE_STRING_TEMPLATE, MASKED_STRING_TEMPLATE);
    }

    /** 
     * Verify that all required versions of the database are met.  DbAccessException is thrown if any
     * problem is encountered.
     */
    @Override
    public void assertRequiredVersion(Connection connection)
    throws DbAccessException, SQLException {
        // Passes false, so only the product name and major version are checked; every minor
        // version and patch check below is skipped.
        assertRequiredVersion(connection, false);	    
    }

    private void assertRequiredVersion(Connection connection, boolean enforceRequiredPatches)
    throws DbAccessException, SQLException {
        String productName, message;
        int majorVersion;

        DatabaseMetaData md = connection.getMetaData();
        productName = md.getDatabaseProductName();
        // The comparison ignores case. Any other product is refused before its version is read.
        if (!productName.equalsIgnoreCase(PRODUCT_NAME)) {
            message = DbAccessMessages.getString("ERROR_DbDriver_OracleProductNameMismatch", productName); //$NON-NLS-1$
            throw new DbAccessException (message);
        }

        // Majors outside 10 to 12 are rejected even when patches are not enforced.
        majorVersion = md.getDatabaseMajorVersion();
        if (majorVersion == 10) {
            assertRequiredVersion10g(md, enforceRequiredPatches);
            return;
        } else if (majorVersion ==  11) {
            assertRequiredVersion11g(md, enforceRequiredPatches);
            return;
        } else if (majorVersion ==  12) {
            assertRequiredVersion12c(md, enforceRequiredPatches);
            return;
        } else {
            message = getIllegalVersionMessage(md);
            throw new DbAccessException (message);
        }
    } // end of assertRequiredVersion

    private void assertRequiredVersion10g(DatabaseMetaData md, boolean enforceRequiredPatches)
    throws SQLException, DbAccessException
    {
        String message;

        // Without enforcement, any 10.x release is accepted.
        if (!enforceRequiredPatches)
            return;

        // Check minor version
        int minorVersion = md.getDatabaseMinorVersion();
        if (minorVersion < 2) {
            message = getIllegalVersionMessage(md);
            throw new DbAccessException (message);
        }
    } // end of assertRequiredVersion10g


    private void assertRequiredVersion11g(DatabaseMetaData md, boolean enforceRequiredPatches)
    throws SQLException, DbAccessException {
        String message;
        int index, minorVersion;

        if (!enforceRequiredPatches)
            return;

        // Check minor version
        minorVersion = md.getDatabaseMinorVersion();
        // Rejects 11.0 and 11.1.
        if (minorVersion < 2) {
            message = getIllegalVersionMessage(md);
            throw new DbAccessException (message);
        }

        // Check the detailed version
        if (!enforceRequiredPatches)
            return;

        String version = md.getDatabaseProductVersion();
        index = version.indexOf("11.2."); //$NON-NLS-1$
        // When index is 0 the string already starts with the version, so no stripping is needed.
        if (index > 0) {
            // Strip any text preceding the version number
            version = version.substring(index);
        }

        // Example: "Oracle Database 11g Release 11.2.0.3.0" is cut to "11.2.0.3.0" and accepted,
        // while "11.2.0.1.0" is rejected. A string with no "11.2." at all is also rejected.
        if (index < 0 || (version.startsWith("11.2.0.0") || version.startsWith("11.2.0.1"))) {
            message = getIllegalVersionMessage(md);
            throw new DbAccessException (message);
        }

    } // end of assertRequiredVersion11g

    private void assertRequiredVersion12c(DatabaseMetaData md, boolean enforceRequiredPatches)
    throws SQLException, DbAccessException {
        String message;
        int index, minorVersion;

        if (!enforceRequiredPatches)
            return;

        // Check minor version
        minorVersion = md.getDatabaseMinorVersion();
        // Rejects 12.0.
        if (minorVersion < 1) {
            message = getIllegalVersionMessage(md);
            throw new DbAccessException (message);
        }

        // Check the detailed version
        if (!enforceRequiredPatches)
            return;

        String version = md.getDatabaseProductVersion();
        index = version.indexOf("12.1."); //$NON-NLS-1$
        if (index > 0) {
            // Strip any text preceding the version number
            version = version.substring(index);
        }

        if (index < 0 || (version.startsWith("12.1.0.0"))) {
            message = getIllegalVersionMessage(md);
            throw new DbAccessException (message);
        }

    } // end of assertRequiredVersion12c

    private String getIllegalVersionMessage(DatabaseMetaData md)
    throws SQLException {
        String message, version;
        // The full product version string is put into the message so the rejected release can be
        // seen.
        version = md.getDatabaseProductVersion();
        message = DbAccessMessages.getString("ERROR_DbDriver_OracleVersionNotSupported", version); //$NON-NLS-1$
        return message;
    }

    /** 
     * Ensure that the JDBC driver is a supported version.
     */
    @Override
    protected void assertRequiredJDBCDriverVersion(Connection connection)
    throws DbAccessException, SQLException
    {
        String message, version;
        int major, minor;

        DatabaseMetaData md = connection.getMetaData();

        // First check overall
        major =	md.getDriverMajorVersion();
        minor =	md.getDriverMinorVersion();
        version = md.getDriverVersion();
        // Built before the checks so that both failure branches report the same version, major and
        // minor values.
        message = DbAccessMessages.getString("ERROR_DbDriver_OracleBadJDBCDriverVersion", //$NON-NLS-1$
                version, Integer.toString(major), Integer.toString(minor));

        if (major < 11) 
            throw new DbAccessException (message);

        // Example: 11.1 and 12.0 fail, while 11.2 and 12.1 pass. Majors above 12 pass without any
        // minor check.
        if ((major == 11 && minor < 2) || (major == 12 && minor < 1))
            throw new DbAccessException (message);
    } // end of assertRequiredJDBCDriverVersion

    @Override
    protected String keepAliveSql() {
        // Oracle requires a FROM clause, and dual is its built-in one-row table, so this query
        // returns exactly one row.
        return "select 1 from dual"; //$NON-NLS-1$
    }
}

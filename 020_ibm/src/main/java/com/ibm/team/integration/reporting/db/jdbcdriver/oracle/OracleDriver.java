/*
 * Adapts the generic driver base to Oracle: it names the driver class and jar property, prefixes
 * locations with "jdbc:oracle:", adds one property to the inherited connection properties and
 * parses URLs through BasicJDBCLocation templates. After connecting, the server is checked first
 * by product name and then by major version, which dispatches to a per-release check. The JDBC
 * driver is checked separately against its own minimum versions. Locations written to logs have
 * the user and password segments replaced by fixed tokens, and "select 1 from dual" serves as the
 * keep-alive query.
 */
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

    /**
     * Compared case-insensitively with the product name from the connection metadata; any other
     * name fails before versions are read.
     */
    public static final String PRODUCT_NAME = "Oracle";
    public static final String VERSION = "10g";
    public static final String VERSION_11 = "11g";
    
    /**
     * Placeholders are filled from a URL such as "jdbc:oracle:thin:u/p@h/s". The masked template
     * below mirrors this one with the password replaced by "xxxxx".
     */
    private static final String PARSE_STRING_TEMPLATE = "jdbc:oracle:${0}:${user}/${password}@${address}/${schema}";
    private static final String JDBC_STRING_TEMPLATE = null;
    private static final String UNIQUE_STRING_TEMPLATE = "oracle:${user}@/${address}/${schema}";
    private static final String MASKED_STRING_TEMPLATE = "jdbc:oracle:${0}:${user}/xxxxx@${address}/${schema}";
    
    private static final String ORACLE_JDBC_DRIVER_FILE_PROPERTY_NAME = "ORACLE_JDBC_DRIVER_FILE";
    
   
    /**
     * Constructor. Defines names for Oracle.
     */
    public OracleDriver() {
        setNames("oracle", DbAccessMessages.getString("DbDriverRegistry_Vendor_Oracle"));
    }

    @Override
    protected String getDriverClassname() {
        return "oracle.jdbc.OracleDriver";
    }

    @Override
    protected String getJDBCDriverFilePath() {
        return System.getProperty(ORACLE_JDBC_DRIVER_FILE_PROPERTY_NAME);
    }

    @Override
    public String getConnectionURL(String location) {
        // TODO: need to generically format address into JDBC address string.
        
        return "jdbc:oracle:" + location;
    }

    @Override
    public Properties getConnectionProperties() {
        // Starts from the superclass properties so the Oracle setting is added on top of them.
        Properties connectProp = super.getConnectionProperties();
        connectProp.put("SetFloatAndDoubleUseBinary", "true");
        return connectProp;
    }
    
    @Override
    protected IJDBCLocation createLocationFromUrl(String connectionURL) throws DbAccessException {       
        IJDBCLocation location = new BasicJDBCLocation(connectionURL,
                PARSE_STRING_TEMPLATE, JDBC_STRING_TEMPLATE, UNIQUE_STRING_TEMPLATE, MASKED_STRING_TEMPLATE);
        return location;
    }

    /**
     * The first pattern replaces the text between the first colon and the next slash, and the
     * second replaces the text between the first slash and the next "@". For example,
     * "thin:u/p@h/s" becomes "thin:DW-User/p@h/s" and then "thin:DW-User/DW-Password@h/s".
     */
    @Override
    public String getLoggableDatabaseLocation(String location) {
        // replace the user name with DW-User
        String userReplaced = location.replaceAll("^([^:]*:)([^/]*)(/|$)", "$1DW-User$3");
        // replace the password with DW-Password
        userReplaced = userReplaced.replaceAll("^([^/]*/)([^@]*)(@|$)", "$1DW-Password$3");
        
        return userReplaced;           
    }

    
    /* (non-Javadoc)
     * @see com.ibm.team.integration.reporting.db.jdbcdriver.IDbDriver#assertRequiredVersion(java.sql.Connection)
     */
    @Override
    public void assertRequiredVersion(Connection connection) throws DbAccessException, SQLException {
        assertRequiredVersion(connection, false);
    }
   
    /**
     * The public overload passes strict as false. On that path each per-release check returns at
     * once, so only the product name and a major version of 10, 11 or 12 are enforced.
     */
    private void assertRequiredVersion(Connection connection, boolean strict) throws DbAccessException, SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        String productName = metaData.getDatabaseProductName();
        if (!productName.equalsIgnoreCase(PRODUCT_NAME)) {
            throw new DbAccessException(DbAccessMessages.getString("ERROR_DbDriver_OracleProductNameMismatch", productName));
        }
        
        int major = metaData.getDatabaseMajorVersion();
        if (major == 10) {
            assertRequiredVersion10g(metaData, strict);
        } else if (major == 11) {
            assertRequiredVersion11g(metaData, strict);
        } else if (major == 12) {
            assertRequiredVersion12c(metaData, strict);
        } else {
            String illegalVersionMessage = getIllegalVersionMessage(metaData);
            throw new DbAccessException(illegalVersionMessage);
        }
    }

    /**
     * In strict mode 10.0 and 10.1 are rejected and 10.2 or later passes.
     */
    private void assertRequiredVersion10g(DatabaseMetaData metaData, boolean strict) throws SQLException, DbAccessException {
        if (!strict) {
            return;
        }
        
        // Oracle 10g R2 or higher
        int minor = metaData.getDatabaseMinorVersion();
        if (minor < 2) {
            String illegalVersionMessage = getIllegalVersionMessage(metaData);
            throw new DbAccessException(illegalVersionMessage);
        }
    }
    
    private void assertRequiredVersion11g(DatabaseMetaData metaData, boolean strict) throws SQLException, DbAccessException {
        if (!strict) {
            return;
        }
        
        int minor = metaData.getDatabaseMinorVersion();
        if (minor < 2) {
            String illegalVersionMessage = getIllegalVersionMessage(metaData);
            throw new DbAccessException(illegalVersionMessage);
        }
    
        if (!strict) {
            return;
        }
        
        String versionString = metaData.getDatabaseProductVersion();
        final String TARGET_VERSION = "11.2.";
        // indexOf yields -1 when "11.2." is absent and 0 when the string already begins with it,
        // so only a positive index needs trimming; for example, "Release 11.2.0.1.0" trims to
        // "11.2.0.1.0".
        int index = versionString.indexOf(TARGET_VERSION); 
        if (index > 0) {
            versionString = versionString.substring(index);
        } 
        
        if ((index < 0) || (versionString.startsWith("11.2.0.0") || versionString.startsWith("11.2.0.1"))) {
            String illegalVersionMessage = getIllegalVersionMessage(metaData);
            throw new DbAccessException(illegalVersionMessage);
        }
    }


    private void assertRequiredVersion12c(DatabaseMetaData metaData, boolean strict) throws SQLException, DbAccessException {
        if (!strict) {
            return;
        }

        // Oracle 12c R1 or higher
        int minor = metaData.getDatabaseMinorVersion();
        if (minor < 1) {
            String illegalVersionMessage = getIllegalVersionMessage(metaData);
            throw new DbAccessException(illegalVersionMessage);
        }
    
        if (!strict) {
            return;
        }
        
        // Oracle 12.1.0.0 is not supported
        String versionString = metaData.getDatabaseProductVersion();
        final String TARGET_VERSION = "12.1.";
        int index = versionString.indexOf(TARGET_VERSION); 
        if (index > 0) {
            versionString = versionString.substring(index);
        } 
        
        if ((index < 0) || (versionString.startsWith("12.1.0.0"))) {
            String illegalVersionMessage = getIllegalVersionMessage(metaData);
            throw new DbAccessException(illegalVersionMessage);
        }
    }

    /**
     * Reads the product version so the localized message names what the server reported.
     */
    private String getIllegalVersionMessage(DatabaseMetaData metaData) throws SQLException {
        String productVersion = metaData.getDatabaseProductVersion();
        String message = DbAccessMessages.getString("ERROR_DbDriver_OracleVersionNotSupported", productVersion);
        return message;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.integration.reporting.db.jdbcdriver.AbstractDbDriver#assertRequiredJDBCDriverVersion(java.sql.Connection)
     */
    @Override
    protected void assertRequiredJDBCDriverVersion(Connection connection) throws DbAccessException, SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        int jdbcMajor = metaData.getDriverMajorVersion();
        int jdbcMinor = metaData.getDriverMinorVersion();
        
        String driverVersion = metaData.getDriverVersion();
        // Built once up front and shared by every rejection branch below.
        String badDriverMessage = DbAccessMessages.getString("ERROR_DbDriver_OracleBadJDBCDriverVersion", driverVersion, Integer.toString(jdbcMajor), Integer.toString(jdbcMinor));

        // Majors below 11 fail, 11 needs minor 2 or more, and 12 needs minor 1 or more. Majors
        // above 12 pass with no minor check; for example, 11.1 is rejected and 11.2 accepted.
        if (jdbcMajor < 11) {
            throw new DbAccessException(badDriverMessage);
        } else if (jdbcMajor == 11) {
            if (jdbcMinor < 2) {
                throw new DbAccessException(badDriverMessage);
            }
        } else if (jdbcMajor == 12) {
            if (jdbcMinor < 1) {
                throw new DbAccessException(badDriverMessage);
            }
        }
    }
 
    /* (non-Javadoc)
     * @see com.ibm.team.integration.reporting.db.jdbcdriver.AbstractDbDriver#keepAliveSql()
     */
    @Override
    protected String keepAliveSql() {
        // DUAL is Oracle's one-row table, so this query returns a single row without reading user
        // tables.
        return "select 1 from dual";
    }

}

package com.ibm.team.integration.reporting.db.jdbcdriver.db2i;

import com.ibm.team.integration.reporting.db.exception.DbAccessException;
import com.ibm.team.integration.reporting.db.jdbcdriver.BasicJDBCLocation;
import com.ibm.team.integration.reporting.db.jdbcdriver.IJDBCLocation;
import com.ibm.team.integration.reporting.db.jdbcdriver.db2.DB2Driver;
import com.ibm.team.integration.reporting.db.l10n.DbAccessMessages;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Impl. of db driver for db2i. Connection can only be achieved by JT400 JDBC Driver
 * @see DB2Driver
 */
public class DB2iDriver extends DB2Driver {

    // Supported server versions, matched pairwise as (major, minor)
    private final int[] strictMajors = { 6, 7 };
    /**
     * Entries pair up by index with strictMajors, so the two arrays must stay the same length. As
     * given, the pairs are 6.1 and 7.1.
     */
    private final int[] strictMinors = { 1, 1 };

    /**
     * For parsing the auth url.
     *     ${address} = host:port of the server
     *     ${password} = password
     *     ${0}, ${1}, ${2} = the remaining parts of the url
     */
    private static final String PARSE_STRING_TEMPLATE =  "${0}//${address};${1}password=${password};${2}"; //$NON-NLS-1$

    /**
     * For constructing the jdbc url - not supported.
     */
    private static final String JDBC_STRING_TEMPLATE = null;

    /**
     * For creating the unique url. We need something that will make this url different for every DB Schema
     *      ${dB2iSchemaName} = additional libraries:eg: RDB
     */
    private static final String UNIQUE_STRING_TEMPLATE = "db2i:/${address}:${dB2iSchemaName};"; //$NON-NLS-1$

    /**
     * For masking the auth url. Masks the password and shows the schema being reported on.
     */
    private static final String MASKED_STRING_TEMPLATE = "${0}//${address}:${dB2iSchemaName};${1}password=xxxxx;${2}"; //$NON-NLS-1$

    private static final String DB2I_JDBC_PROPERTY_NAME = "DB2I_JDBC"; //$NON-NLS-1$

    public DB2iDriver() {
        super();
        setNames("db2i", DbAccessMessages.getString("DbDriverRegistry_Vendor_DB2i")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected String getDriverClassname() {
        return "com.ibm.as400.access.AS400JDBCDriver"; //$NON-NLS-1$
    }

    @Override
    protected String getJDBCDriverFilePath() {
        return System.getProperty(DB2I_JDBC_PROPERTY_NAME);
    }

    @Override
    public String getConnectionURL(String location) {
        // Unlike the parent, the location is passed through unchanged, with no
        // fullyMaterializeLobData stripping.
        return "jdbc:as400:" + location; //$NON-NLS-1$
    }

    @Override
    public Properties getConnectionProperties() {
        // There are no extra connection properties for connecting to DB2i.
        return new Properties();
    }

    @Override
    protected IJDBCLocation createLocationFromUrl(String connectionURL) throws DbAccessException {
        // In the parse template the address ends at ';' and no schema is captured.
        return new BasicJDBCLocation(
                connectionURL,
                PARSE_STRING_TEMPLATE,
                JDBC_STRING_TEMPLATE,
                UNIQUE_STRING_TEMPLATE,
                MASKED_STRING_TEMPLATE);
    }

    @Override
    public void assertRequiredVersion(Connection connection) throws DbAccessException, SQLException {

        DatabaseMetaData metaData = connection.getMetaData();
        int majorVersion = metaData.getDatabaseMajorVersion();
        int minorVersion = metaData.getDatabaseMinorVersion();

        // Any exact (major, minor) pair passes. For example, 7.2 matches no pair and falls through
        // to the exception.
        for (int i = 0; i < strictMajors.length; ++i) {

            if (majorVersion == strictMajors[i] && minorVersion == strictMinors[i]) {
                return;
            }

        }

        // Read only for the rejection message.
        String productVersion = metaData.getDatabaseProductVersion();
        String message = DbAccessMessages.getString("ERROR_DbDriver_DB2iVersionNotSupported", productVersion);
        throw new DbAccessException(message);

    }

    /**
     * Overriding with an empty body turns off the parent's DB2 Express C driver warning for this
     * driver.
     */
    @Override
    protected void assertRequiredJDBCDriverVersion(Connection connection) throws DbAccessException, SQLException {
        // no JDBC driver version check for DB2i
    }

}

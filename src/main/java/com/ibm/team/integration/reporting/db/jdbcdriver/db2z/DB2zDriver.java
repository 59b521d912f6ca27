package com.ibm.team.integration.reporting.db.jdbcdriver.db2z;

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
 * Impl. of db driver for db2z. Connection can only be achieved by JT400 JDBC Driver
 * @see DB2Driver
 */
public class DB2zDriver extends DB2Driver {

    /**
     * The address ends at '/', and no schema is captured. The rest of the url lands in ${1} and
     * ${2} around the password.
     */
    private static final String PARSE_STRING_TEMPLATE =  "${0}//${address}/${1}password=${password};${2}"; //$NON-NLS-1$

    /**
     * For constructing the jdbc url - not supported.
     */
    private static final String JDBC_STRING_TEMPLATE = null;

    /**
     * For creating the unique url. We need something that will make this url different for every DB Schema
     *      ${dB2zSchemaName} = single schema
     */
    private static final String UNIQUE_STRING_TEMPLATE = "db2z:/${address}/${dB2zSchemaName}"; //$NON-NLS-1$

    /**
     * For masking the auth url. Masks the password and shows the schema being reported on.
     *     ${address} = host:port of the server
     *     ${dB2zSchemaName} = single schema
     */
    private static final String MASKED_STRING_TEMPLATE = "${0}//${address}/${dB2zSchemaName}/${1}password=xxxxx;${2}"; //$NON-NLS-1$

    private static final String DB2Z_JDBC_PROPERTY_NAME = "DB2Z_JDBC"; //$NON-NLS-1$

    public DB2zDriver() {
        super();
        setNames("db2z", DbAccessMessages.getString("DbDriverRegistry_Vendor_DB2z")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected String getDriverClassname() {
        return "com.ibm.as400.access.AS400JDBCDriver"; //$NON-NLS-1$
    }

    @Override
    protected String getJDBCDriverFilePath() {
        // Returns null when the system property is not set.
        return System.getProperty(DB2Z_JDBC_PROPERTY_NAME);
    }

    @Override
    public String getConnectionURL(String location) {
        // Uses the same as400 url prefix as DB2iDriver, with the location passed through
        // unchanged.
        return "jdbc:as400:" + location; //$NON-NLS-1$
    }

    @Override
    public Properties getConnectionProperties() {
        // There are no extra connection properties for connecting to DB2z.
        return new Properties();
    }

    @Override
    protected IJDBCLocation createLocationFromUrl(String connectionURL) throws DbAccessException {
        return new BasicJDBCLocation(
                connectionURL,
                PARSE_STRING_TEMPLATE,
                JDBC_STRING_TEMPLATE,
                UNIQUE_STRING_TEMPLATE,
                MASKED_STRING_TEMPLATE);
    }

    @Override
    public void assertRequiredVersion(Connection connection) throws DbAccessException, SQLException {
        // Passes false, so the check below returns at once and no server version is tested on this
        // path.
        assertRequiredVersion(connection, false);
    }

    /**
     * Version test for db2 z: accepts 10.x and 9.1.
     * @param connection
     * @param strict - tell us if more strict testing is needed
     * @throws DbAccessException
     * @throws SQLException
     */
    private void assertRequiredVersion(Connection connection, boolean strict) throws DbAccessException, SQLException {

        // the checks only run with strict turned on
        if (!strict) {
            // Returning before getMetaData means a non-strict call never touches the connection.
            return;
        }

        DatabaseMetaData metaData = connection.getMetaData();
        int majorVersion = metaData.getDatabaseMajorVersion();

        // Any 10.x passes, and the minor version is not even read.
        if (majorVersion == 10) {
            return;
        }

        int minorVersion = metaData.getDatabaseMinorVersion();

        // Among the other versions only 9.1 passes. For example, 9.2 or 11.0 throws with both
        // numbers in the message.
        if (majorVersion == 9 && minorVersion == 1) {
            return;
        }

        String message = DbAccessMessages.getString("ERROR_DbDriver_Db2zVersionIncorrect",
                                                    Integer.toString(majorVersion),
                                                    Integer.toString(minorVersion));
        throw new DbAccessException(message);

    }

    /**
     * Overriding with an empty body turns off the parent's DB2 Express C driver warning for this
     * driver.
     */
    @Override
    protected void assertRequiredJDBCDriverVersion(Connection connection) throws DbAccessException, SQLException {
        // no JDBC driver version check for DB2z
    }

}

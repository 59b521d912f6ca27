package com.ibm.team.integration.reporting.db.jdbcdriver.db2;

import com.ibm.team.integration.reporting.db.exception.DbAccessException;
import com.ibm.team.integration.reporting.db.jdbcdriver.AbstractDbDriver;
import com.ibm.team.integration.reporting.db.jdbcdriver.BasicJDBCLocation;
import com.ibm.team.integration.reporting.db.jdbcdriver.IJDBCLocation;
import com.ibm.team.integration.reporting.db.l10n.DbAccessMessages;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Impl. of db driver for db2
 * @see AbstractDbDriver
 */
public class DB2Driver extends AbstractDbDriver {

    private static final String LAST_GOOD_JDBC_DRIVER_FP3 = "4.11.77";

    private static final String DB2_EXPRESS_C_V97 = "SQL09075";

    private static final String FULLYMATERIALIZED = "fullyMaterializeLobData"; //$NON-NLS-1$

    private static final String PROGRESSIVESTREAMING = "progressiveStreaming"; //$NON-NLS-1$

    private static final String SQLSTATE_VIRTUAL_STORAGE_NOT_AVAILABLE = "57011"; //$NON-NLS-1$

    private static final String SQLSTATE_PROCESSING_CANCELLED = "57014"; //$NON-NLS-1$

    private static final String SQLSTATE_DEADLOCK_TIMEOUT_WITHOUT_ROLLBACK = "57033"; //$NON-NLS-1$

    /**
     * For parsing the auth url.
     *     ${address} = host:port of the server
     *     ${schema} = schema (eg: RDB)
     *     ${password} = password
     *     ${0}, ${1}, ${2} = the remaining parts of the url
     */
    private static final String PARSE_STRING_TEMPLATE = "${0}//${address}/${schema}:${1}password=${password};${2}"; //$NON-NLS-1$

    /**
     * For constructing the jdbc url - not set.
     */
    private static final String JDBC_STRING_TEMPLATE = null;

    /**
     * For creating the unique url. We need something that will make this url different
     * for every DB we access. Least common denominator - address/schema.
     */
    private static final String UNIQUE_STRING_TEMPLATE = "db2:/${address}/${schema}"; //$NON-NLS-1$

    /**
     * For masking the auth url. Same layout as the parse template, with the password masked.
     */
    private static final String MASKED_STRING_TEMPLATE = "${0}//${address}/${schema}:${1}password=xxxxx;${2}"; //$NON-NLS-1$

    private static final String DB2_JDBC_PROPERTY_NAME = "DB2_ABSPATH"; //$NON-NLS-1$

    private static final Logger logger = Logger.getLogger(DB2Driver.class.getName());

    public DB2Driver() {
        super();
        setNames("db2", DbAccessMessages.getString("DbDriverRegistry_Vendor_DB2")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected String getDriverClassname() {
        return "com.ibm.db2.jcc.DB2Driver"; //$NON-NLS-1$
    }

    @Override
    protected String getJDBCDriverFilePath() {
        return System.getProperty(DB2_JDBC_PROPERTY_NAME);
    }

    @Override
    public String getConnectionURL(String location) {
        // Only the first "fullyMaterializeLobData=...;" segment is removed, and only if it ends in
        // ';', so the value set in getConnectionProperties is the one sent. Example:
        // "//h:50000/RDB:fullyMaterializeLobData=true;user=u;" becomes "//h:50000/RDB:user=u;".
        String replaced = location.replaceFirst(FULLYMATERIALIZED + "=[^;]*;", ""); //$NON-NLS-1$ //$NON-NLS-2$
        // if a replacement occurred use the replaced string
        if (replaced.length() != location.length()) {
            location = replaced;
        }
        return "jdbc:db2:" + location; //$NON-NLS-1$
    }

    @Override
    public Properties getConnectionProperties() {
        // Base properties come first, so the two DB2 settings below override any same-named
        // entries from the base class.
        Properties connectProp = super.getConnectionProperties();
        connectProp.put(FULLYMATERIALIZED, "false"); //$NON-NLS-1$
        // Stored as an Integer object, not a String, so it is visible through get() but not
        // through getProperty().
        connectProp.put(PROGRESSIVESTREAMING, Integer.valueOf(1));
        return connectProp;
    }

    @Override
    protected IJDBCLocation createLocationFromUrl(String connectionURL) throws DbAccessException {
        // The parse and masked templates share one layout, so any part captured as ${0}, ${1} or
        // ${2} reappears unchanged in the masked url.
        return new BasicJDBCLocation(
                connectionURL,
                PARSE_STRING_TEMPLATE,
                JDBC_STRING_TEMPLATE,
                UNIQUE_STRING_TEMPLATE,
                MASKED_STRING_TEMPLATE);
    }

    @Override
    public void assertRequiredVersion(Connection connection) throws DbAccessException, SQLException {
        // Non-strict mode only enforces major version 9 or above.
        assertRequiredVersion(connection, false);
    }

    /**
     * Assert that the DB2 server is supported: DB2 9 or above, and with strict checking
     * only DB2 9.7 or 10.1.
     * @param connection
     * @param strict - set to true to also check the minor version
     * @throws DbAccessException
     * @throws SQLException
     */
    private void assertRequiredVersion(Connection connection, boolean strict) throws DbAccessException, SQLException {

        DatabaseMetaData metaData = connection.getMetaData();
        int majorVersion = metaData.getDatabaseMajorVersion();
        // Read before the check because every rejection message below shows the full product
        // version.
        String productVersion = metaData.getDatabaseProductVersion(); // needed for error message

        // DB2 9 or above is required

        boolean isVersion9orGreater = (majorVersion >= 9);
        // Decided on the major version alone, so 8.x fails whatever its minor version.
        if (!isVersion9orGreater) {
            String message = DbAccessMessages.getString("ERROR_DbDriver_DB2VersionLessThan9", productVersion);
            throw new DbAccessException(message);
        }

        if (strict) {

            // strict testing for versions X.minor
            int minorVersion = metaData.getDatabaseMinorVersion();

            // Strict mode accepts exactly 9.7 and 10.1. For example, 9.5 and 11.1 both throw with
            // the major and minor numbers in the message.
            if (majorVersion == 9 && minorVersion == 7) {
                assertRequiredVersion97(metaData);
            }
            else if (majorVersion == 10 && minorVersion == 1) {
                assertRequiredVersion10_1(metaData);
            }
            else {
                String message = DbAccessMessages.getString("Db2Provider.ERROR_DbDriver_DB2MinorVersionNot7",
                                                            Integer.toString(majorVersion),
                                                            Integer.toString(minorVersion));
                throw new DbAccessException(message);
            }
        }

    }

    /**
     * Not much for DB2 10.1.
     * @param metaData
     */
    private void assertRequiredVersion10_1(DatabaseMetaData metaData) {
        // add any additional checks for DB2 V10.1 here.
    }

    /**
     * The requirements for DB2 9.7.
     * @param metaData database connection metadata obtained from the connection
     * @throws SQLException if the version checks cannot be done
     */
    private void assertRequiredVersion97(DatabaseMetaData metaData) throws SQLException {

        // The Express C driver check is the only extra requirement for 9.7.
        assertRequiredJDBCDriverForDb2ExpressC(metaData);

    }

    /**
     * Logs a warning when a DB2 Express C 9.7 server is used with a JDBC driver other than
     * the last known good one.
     *
     * @param metaData database connection metadata obtained from the connection
     * @throws SQLException if the version checks cannot be done
     */
    protected void assertRequiredJDBCDriverForDb2ExpressC(DatabaseMetaData metaData) throws SQLException {
        String pv = metaData.getDatabaseProductVersion();
        String dv = metaData.getDriverVersion();

        // The driver version only matters when the product version is DB2_EXPRESS_C_V97. A
        // mismatch only logs a warning and never stops the connection.
        if (DB2_EXPRESS_C_V97.equals(pv) && !dv.equals(LAST_GOOD_JDBC_DRIVER_FP3)) {
            String message = DbAccessMessages.getString("ERROR_DbDriver_DB2BadJDBCDriverVersion", dv);
            logger.warn(message);
        }
    }

    @Override
    protected void assertRequiredJDBCDriverVersion(Connection connection) throws DbAccessException, SQLException {
        // Runs on every JDBC driver check, with or without strict version testing.
        assertRequiredJDBCDriverForDb2ExpressC(connection.getMetaData());
    }

    @Override
    public boolean isRetryable(SQLException exp) {
        // The state can be null. Each constant-first equals then fails, and the decision falls to
        // the base class.
        String state = exp.getSQLState();

        if (SQLSTATE_VIRTUAL_STORAGE_NOT_AVAILABLE.equals(state)) {
            return true;
        }

        if (SQLSTATE_DEADLOCK_TIMEOUT_WITHOUT_ROLLBACK.equals(state)) {
            return true;
        }

        // SQLSTATE 57014 is retryable except for SQL code -952
        if (SQLSTATE_PROCESSING_CANCELLED.equals(state)) {
            int sqlCode = exp.getErrorCode();
            // Under 57014 only this error code is not retried. Every other code with that state is
            // retried.
            if (sqlCode == -952) {
                return false;
            }
            return true;
        }

        // States not handled here keep the base class behaviour.
        return super.isRetryable(exp);
    }

    @Override
    public boolean isDisconnectedException(SQLException e) {
        int errorCode = e.getErrorCode();
        // Decided only on the vendor error code. The SQL state is ignored and the base class is
        // not consulted.
        if (errorCode == -4470 || errorCode == -4499) {
            return true;
        }
        return false;
    }

    @Override
    protected String keepAliveSql() {
        // sysibm.sysdummy1 is the DB2 catalog table with exactly one row, so this query always
        // returns one cheap row.
        return "select 1 from sysibm.sysdummy1";
    }


}

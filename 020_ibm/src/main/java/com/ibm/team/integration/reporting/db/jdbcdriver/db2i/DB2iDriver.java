/*
 * Supplies DB2 for IBM i settings on top of DB2Driver: the AS/400 JDBC driver class, a jar path
 * read from a system property, a "jdbc:as400:" URL prefix and an empty connection property set.
 * Connection URLs are parsed into locations through BasicJDBCLocation using driver-specific
 * templates. A connected server is accepted only if its major/minor version pair is in a fixed
 * list.
 */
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

public class DB2iDriver extends DB2Driver {
    
    /**
     * Parallel arrays: entry i of strictMajors pairs with entry i of strictMinors, so the accepted
     * pairs are (6,1), (7,1) and (7,2). Both arrays must keep the same length.
     */
    private final int[] strictMajors = { 0x00000006, 0x00000007, 0x00000007};
    private final int[] strictMinors = { 0x00000001, 0x00000001, 0x00000002};
    private static final String PARSE_STRING_TEMPLATE = "${0}//${address};${1}password=${password};${2}";
    private static final String JDBC_STRING_TEMPLATE = null;
    private static final String UNIQUE_STRING_TEMPLATE = "db2i:/${address}:${dB2iSchemaName};";
    private static final String MASKED_STRING_TEMPLATE = "${0}//${address}:${dB2iSchemaName};${1}password=xxxxx;${2}";

    private static final String DB2I_JDBC_PROPERTY_NAME = "DB2I_JDBC";
    
    /**
     * Constructor. Defines names for db2i.
     */
    public DB2iDriver() {
        setNames("db2i", DbAccessMessages.getString("DbDriverRegistry_Vendor_DB2i"));
    }

    @Override
    protected String getDriverClassname() {
        return "com.ibm.as400.access.AS400JDBCDriver";
    }

    @Override
    protected String getJDBCDriverFilePath() {
        // Returns null when the DB2I_JDBC system property is unset.
        return System.getProperty(DB2I_JDBC_PROPERTY_NAME);
    }

    @Override
    public String getConnectionURL(String location) {
        // TODO: need to generically format address into JDBC address string.
        return "jdbc:as400:" + location;
    }
    
    @Override
    public Properties getConnectionProperties() {
        /*
         * The connection properties of the superclass are ignored.
         */
        return new Properties();
    }
    
    @Override
    protected IJDBCLocation createLocationFromUrl(String connectionURL) throws DbAccessException {
        IJDBCLocation location = new BasicJDBCLocation(connectionURL,
                PARSE_STRING_TEMPLATE, JDBC_STRING_TEMPLATE, UNIQUE_STRING_TEMPLATE, MASKED_STRING_TEMPLATE);

        return location;
    }
    
    @Override
    public void assertRequiredVersion(Connection connection) throws DbAccessException, SQLException {
        DatabaseMetaData metaData = connection.getMetaData();

        int majorVersion = metaData.getDatabaseMajorVersion();
        int minorVersion = metaData.getDatabaseMinorVersion();

        // Both numbers must match exactly: 7.2 passes, while 7.3 or 8.1 fall through to the
        // exception.
        for (int i = 0; i < strictMajors.length; ++i) {
            if ((majorVersion == strictMajors[i]) 
                    && (minorVersion == strictMinors[i])) {
                return;
            }
        }
        
        // The product version string is passed into the localized error so the message shows what
        // the server reported.
        String productVersion = metaData.getDatabaseProductVersion();
        String message = DbAccessMessages.getString("ERROR_DbDriver_DB2iVersionNotSupported", productVersion);
        throw new DbAccessException(message);
    }
   
    @Override
    protected void assertRequiredJDBCDriverVersion(Connection connection) throws DbAccessException, SQLException {
    }   
}

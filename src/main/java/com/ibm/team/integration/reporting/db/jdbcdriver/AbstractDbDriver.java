package com.ibm.team.integration.reporting.db.jdbcdriver;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.db.exception.DbAccessException;
import com.ibm.team.integration.reporting.db.l10n.DbAccessMessages;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Base JDBC driver. It loads the vendor Driver class lazily, turns a location into a connection
 * URL, and runs version checks that configuration can downgrade to warnings.
 */
public abstract class AbstractDbDriver implements IDbDriver {

    private Driver driver = null;

    //setting defaults, which will be changed by a subclass
    private String vendorName = "unknown"; //$NON-NLS-1$
    private String displayName = "Unknown"; //$NON-NLS-1$
    private boolean fOverrideDbVersionCheck = false;
    private int fMajorVersion = -1;
    private int fMinorVersion = -1;
    private String fProductName;
    private String fProductVersion;

    private final static Logger logger = Logger.getLogger(AbstractDbDriver.class.getName());

    /**
     * The override flag is read from configuration at construction;
     * overrideDbVersionCheck(boolean) can change it later.
     */
    public AbstractDbDriver() {
        //
        // Use the app configuration to determine whether we should override db version check
        //
        AppConfiguration config = AppConfiguration.getInstance();
        overrideDbVersionCheck(config.overrideDbVersionChecks());
    }
    
    @Override
    public final String getVendorName() {
        return vendorName;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }
    
    /**
     * Until a subclass calls this, the names stay "unknown"/"Unknown". DbConnectionService picks
     * the isolation level by comparing the vendor name to "oracle".
     */
    protected final void setNames(String vendorName, String displayName) {
        this.vendorName = vendorName;
        this.displayName = displayName;
    }

    protected abstract String getDriverClassname();
    
    /**
     * @return the path to the JDBC driver.  Or <code>null</code> if the JDBC driver is in the classpath.
     */
    protected abstract String getJDBCDriverFilePath();
    
    /**
     * Loads the JDBC driver class with the class loader of this class. <br />
     * Throws {@link IllegalStateException} if the JDBC driver could not be loaded.
     */
    private synchronized Driver loadDriver() {
        // Synchronized and cached, so the Driver is instantiated at most once per instance.
        if (driver != null) {
            return driver; 
        }
        
        String driverName = getDriverClassname();
        if (driverName==null) { // someone forgot to override this...
            // A missing class name throws IllegalArgumentException directly, not the
            // IllegalStateException used for load failures.
            throw new IllegalArgumentException("AbstractDbDriver.NoDriverNameFound"); // if driver name is missing, don't try to continue //$NON-NLS-1$
        }
        
        try {

            @SuppressWarnings("unchecked")
            Class<Driver> driverClass = (Class<Driver>) getClass().getClassLoader().loadClass(driverName);
            driver = driverClass.newInstance();
            return driver;
            
        }  catch (Exception e) {

            // The file path only selects the error message; it is not used to load anything.
            String driverFilePath = getJDBCDriverFilePath();
            String msg;
            if (driverFilePath != null && isDriverFilePathAURL(driverFilePath)) {
                // specific message when the driver file path is given as a URL
                msg = DbAccessMessages.getString("ERROR_DbDriver_DriverFilePathIsUrl", driverName, driverFilePath);  //$NON-NLS-1$
            } else {
                msg = DbAccessMessages.getString("ERROR_DbDriver_DriverDidNotLoad", driverName); //$NON-NLS-1$
            }
            logger.error(msg);
            throw new IllegalStateException(msg, e);
        }
    }    
        
    /**
     * Returns the name and version of the JDBC driver.
     */
    @Override
    public String getJDBCDriverVersion(Connection connection) throws DbAccessException, SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        // String.valueOf turns a null driver name into "null" instead of failing.
        return new StringBuilder(String.valueOf(metaData.getDriverName())).append(" ").append(metaData.getDriverVersion()).toString(); //$NON-NLS-1$
    }

    @Override
    public Connection getConnection(String location) throws SQLException {
        //use the location to create the url and pass to the driver to get a connection
        try {
            // Per JDBC, Driver.connect returns null when the driver does not accept the URL, so a
            // null Connection can come back here.
            return loadDriver().connect(getConnectionURL(location), getConnectionProperties());
        }
        catch(SQLException e) {
            String errorCode = Integer.toString( e.getErrorCode() );
            String message = DbAccessMessages.getString("ERROR_DbDriver_IncorrectConnectionSyntax", e.getSQLState(), errorCode) ; //$NON-NLS-1$
            logger.error(message, e);
            // The rethrown exception has no SQLState or error code, so isRetryable returns false
            // for it.
            throw new SQLException(message);
        }
    }

    @Override
    public Properties getConnectionProperties() {
        // A new Properties object on every call, so callers may modify it freely.
        return new Properties(); //by default, no additional connection properties are needed
    }

 
    @Override
    public abstract String getConnectionURL(String location);

    @Override
    public IJDBCLocation createJDBCLocation(String location) throws DbAccessException {
        // A subclass that cannot parse the URL returns null and gets a BasicJDBCLocation instead.
        IJDBCLocation loc =  createLocationFromUrl(getConnectionURL(location));
        if (loc == null) {
            // Default to basic if we don't know how to parse the location
            loc = new BasicJDBCLocation();
        }
        return loc;
    }

    protected abstract IJDBCLocation createLocationFromUrl(String url) throws DbAccessException;
    
    /**
     * @param connection the database location to disconnect.
     */
    @Override
    public void disconnect(String connection) {
        // do nothing by default  
    }
    
    /**
     * Some connection exceptions should cause a retry 
     * Deadlocks and "serialization" (query interleaving) exceptions fall into this category
     * @param exp exception parsed for any of the error codes that mean it is retryable
     * @return whether the error is retryable
     */
    @Override
    public boolean isRetryable(SQLException exp) {
        String state = exp.getSQLState();
        
        if (state==null) return false;

        // SQLState class "40" is the SQL-standard transaction rollback class, for example "40001"
        // serialization failure. These are treated as retryable.
        if(state.startsWith("40"))
            return true;

        return false;   // any other error is not retryable
    }
    
    /**
     * @param exp exception parsed for any of the error codes that mean it is a disconnect
     * @return whether the error is a disconnect exception which should trigger close/reopen of the DB pool
     */
    
    @Override
    public boolean isDisconnectedException(SQLException exp) {
        return false; // no disconnected exceptions for now
    }
    
    protected abstract String keepAliveSql();
    
    @Override 
    public void performKeepAliveOperation(Connection connection) throws SQLException {
        executeStatement(connection, keepAliveSql());
    }
    
    protected void executeStatement(Connection connection, String sql) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        try {
            statement.execute();
        } finally {
            // The statement is closed even if execute throws; any result is ignored.
            statement.close();
        }
    }
    
    @Override
    public int readUncommitted() {
        return java.sql.Connection.TRANSACTION_READ_UNCOMMITTED;
    }

    @Override
    public int readCommitted() {
        return java.sql.Connection.TRANSACTION_READ_COMMITTED;
    }
    
    @Override
    public int repeatableRead() {
        return java.sql.Connection.TRANSACTION_REPEATABLE_READ;
    }
    
    @Override
    public int serializable() {
        return java.sql.Connection.TRANSACTION_SERIALIZABLE;
    }
    
    
    /**
     * Returns whether or not this driver uses longs for timestamps rather than Timestamp objects 
     */
    @Override
    public boolean storesLongsForTimestamps() {
        return false;
    }
    
    @Override
    public String getLoggableDatabaseLocation(String dblocation)     // masks user and password values passed in the URL
    {
       // Values run up to the next ";" or the end, and the separator is kept through $2. For
       // example, "db;user=u1;password=pw" becomes "db;user=xxxxxxxx;password=xxxxxxxx".
       String replacedUsername = dblocation.replaceAll("user=([^;]*)(;|$)","user=xxxxxxxx$2"); //$NON-NLS-1$ //$NON-NLS-2$
       replacedUsername = replacedUsername.replaceAll("password=([^;]*)(;|$)","password=xxxxxxxx$2"); //$NON-NLS-1$ //$NON-NLS-2$
       return replacedUsername;
    }
    
    @Override
    public void overrideDbVersionCheck(boolean override) {
        fOverrideDbVersionCheck = override;
    }
    
    protected boolean overrideDbVersionCheck() {
        return fOverrideDbVersionCheck;
    }
    
    protected abstract void assertRequiredVersion(Connection onnection) throws DbAccessException, SQLException;
    
    /**
     * Check whether the Database Version is supported or not.
     *
     * @param connection The connection to the database, provided in order to use the db driver to get the version in different ways   
     * @throws DbAccessException If the version is not supported and the check is not overridden
     */   
    @Override
    public void checkDbVersion(Connection connection) throws DbAccessException, SQLException {
    	// Runs first so majorVersion(), minorVersion(), productName() and productVersion() are
    	// filled in before assertRequiredVersion reads them. Until then they are -1 or null.
    	extractDbVersionInfo(connection);
        try {
        	assertRequiredVersion(connection);
        }
        catch (DbAccessException e) {
            // The override only turns a DbAccessException into a warning; SQLExceptions always
            // propagate.
            if (!overrideDbVersionCheck()) {
                throw e;
            }

            // If the override flag is on, log a warning
            // and then let the rest of the program continue
            String message = DbAccessMessages.getString("WARN_DbDriver_DbVersionOverride", getVendorName()); //$NON-NLS-1$
            logger.warn(message);

        }      
    }
    
    protected abstract void assertRequiredJDBCDriverVersion(Connection onnection) throws DbAccessException, SQLException;
    
    /**
     * Check whether the JDBC-Driver is supported or not.
     * 
     * @param connection The DB connection 
     * @throws DbAccessException If the driver version is not supported and the check is not overridden
     */
    @Override
    public void checkJDBCDriverVersion(Connection connection) throws DbAccessException, SQLException {
        try {
            // The same override flag covers JDBC driver version checks as well as database version
            // checks.
            assertRequiredJDBCDriverVersion(connection);
        }
        catch (DbAccessException e) {
            if (!overrideDbVersionCheck()) {
                throw e;
            }

            // If the override flag is on, log a warning
            // and then let the rest of the program continue
            String message = DbAccessMessages.getString("WARN_DbDriver_DbVersionOverride", getVendorName()); //$NON-NLS-1$
            logger.warn(message);

        }          
    }

    @Override
    public String getDbVersion(Connection connection) throws DbAccessException, SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        return new StringBuilder(String.valueOf(metaData.getDatabaseProductName())).append(" ").append(metaData.getDatabaseProductVersion()).toString(); //$NON-NLS-1$
    }
    
    private static boolean isDriverFilePathAURL(String driverFilePath) {
        try {
            // True only if the string has a known protocol. For example, "file:/x.jar" is true,
            // while "/opt/x.jar" has no protocol and is false.
            new URL(driverFilePath);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }
    
    protected void extractDbVersionInfo(Connection onnection) throws SQLException {
        DatabaseMetaData metaData = onnection.getMetaData();
        fMajorVersion = metaData.getDatabaseMajorVersion();
        fMinorVersion = metaData.getDatabaseMinorVersion();
        fProductName = metaData.getDatabaseProductName();
        fProductVersion = metaData.getDatabaseProductVersion();
    }
    
    protected int majorVersion() { return fMajorVersion; }
    protected int minorVersion() { return fMinorVersion; }
    protected String productName() { return fProductName; }
    protected String productVersion() { return fProductVersion; }
}

package com.ibm.team.integration.lqe.lib.jdbc;

import com.ibm.team.integration.lqe.lib.jdbc.nls.Messages;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This utilities class can be used to create and configure JDBC
 * DataSource instances using minimal configuration (typically the JDBC
 * URL). The DataSource instances are instances of Jakarta Commons
 * BasicDataSource.
 */

public class JDBCUtilities {
    private static final Log logger = LogFactory.getLog(JDBCUtilities.class.getName());

    private static final String DBMSG = "{0} Execution Time: {1} {2}";

    // units
    private static final String MS = "millisecs";
    private static final String NS = "nanosecs";

    /**
     * The Oracle JDBC Driver file name property (this must be set on the command line)
     */
    private static final String ORACLE_JDBC_DRIVER_FILE_PROPERTY_NAME = "ORACLE_JDBC_DRIVER_FILE";

    /**
     * The SQLServer JDBC Driver file name property (this must be set on the command line)
     */
    private static final String SQLSERVER_JDBC_DRIVER_FILE_PROPERTY_NAME = "SQLSERVER_JDBC_DRIVER_FILE";

    /**
     * The DB2I JDBC Driver file name property (this must be set on the command line)
     */
    private static final String DB2I_JDBC_PROPERTY_NAME = "DB2I_JDBC";

    /**
     * The DB2Z JDBC Driver file name property (this must be set on the command line)
     */
    private static final String DB2Z_JDBC_PROPERTY_NAME = "DB2Z_JDBC";

    /**
     * The DB2I JDBC Driver file name
     */
    private static final String DB2I_JDBC_DRIVER_NAME = "jt400.jar";

    /**
     * The DB2Z JDBC Driver file name
     */
    private static final String DB2Z_JDBC_DRIVER_NAME = "db2jcc.jar";

    /**
     * The DB2Z JDBC Driver file name
     */
    private static final String DB2Z_JDBC_DRIVER_X_NAME = "db2jcc_javax.jar";

    /**
     * The DB2Z JDBC Driver file name
     */
    private static final String DB2Z_JDBC_LICENSE_NAME = "db2jcc_license_cisuz.jar";



    /**
     * Blocks until a successful connection to the DataSource is obtained.
     * This can be interrupted by a thread interruption
     * 
     * @param ds
     *            The DataSource to connect to
     * @param interval
     *            The amount of time to wait between attempts in milliseconds
     * @throws InterruptedException
     *             if the thread has been interrupted
     */
    public static void connectJDBCDataSourceWithRetries(DataSource ds, long interval) throws InterruptedException {
        // Runs until one connection succeeds; failed attempts are logged at trace level only, so a
        // data source that never comes up keeps this thread looping.
        if (ds == null) {
            throw new IllegalArgumentException("Argument ds must not be null");
        }
        if (interval <= 0) {
            throw new IllegalArgumentException("Argument interval must be > 0");
        }
        // The interrupt flag is checked before each attempt and after each failure. Thread.sleep
        // also throws InterruptedException if the thread is interrupted while it waits.
        while (true) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException("Exiting lookup of JDBC data source");
            }
            Connection conn = null;
            try {
                conn = ds.getConnection();
            } catch (SQLException e) {
                logger.trace(e);
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("Exiting lookup of JDBC data source");
                }
                logger.debug(MessageFormat.format("Waiting {0} milliseconds before retrying connecting to JDBC data source", interval));
                Thread.sleep(interval);
                continue;
            } finally {
                // On success the test connection is closed at once; only reachability is proved,
                // no connection is kept.
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException e) {
                        logger.error(Messages.getServerString("JDBCUtilities.err.close"), e);
                    }
                }
            }
            // Reached only when getConnection returned without an SQLException; the catch block
            // always continues the loop.
            break;
        }
    }

    /* In order to retain the properties information although dataSource specific
     * we use a map and place the dataSource and str in it.
     */
    private static ConcurrentHashMap<DataSource, Properties> propMap = new ConcurrentHashMap<DataSource, Properties>();
    /**
     * Both caches are keyed by the DataSource instance and entries are never removed in this
     * class, so each DataSource stays referenced for the life of the class.
     */
    private static ConcurrentHashMap<DataSource, String> vendorMap = new ConcurrentHashMap<DataSource, String>();

    /**
     * Shared by getVendor and setProperties so each map entry is filled at most once.
     */
    private static final Object lock = new Object();

    /**
     * SQL templates to create and select a schema.
     */
    private static final String SCHEMA_CREATE = "CREATE SCHEMA %s";
    /**
     * %S upper-cases its argument, so a schema name "lqex" is sent as LQEX; SCHEMA_CREATE uses %s
     * and keeps the case given.
     */
    private static final String SCHEMA_SET = "SET CURRENT SCHEMA %S";



    /**
     * Optional logging of SQL
     * 
     * @params sql The sql statement
     * @params parms The parameters to the sql
     */
    public static void logStart(String sql, Object... params) {
        // The message is built only when trace is enabled. A null or empty statement logs nothing.
        if (logger.isTraceEnabled()) {
            if ((sql == null) || sql.isEmpty()) {
                return;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("Executing SQL statement, ");
            sb.append(sql);
            sb.append("; ");
            for (Object o : params) {
                String value = o != null ? o.toString() : "NULL";
                // Byte array parameters are logged as a placeholder instead of their contents;
                // null parameters print as NULL. Example: ("a", null) gives [a][NULL].
                if ((o != null) && (o.getClass().equals(byte[].class))) {
                    value = "<byteArray/>";
                }
                sb.append("[");
                sb.append(value);
                sb.append("]");
            }
            logger.trace(sb.toString());
        }
    }

    /**
     * Optional logging of SQL
     * 
     * @params long - The time in milliseconds at which the sql execution started
     */
    public static void logEnd(long startTime) {
        // startTime must come from System.currentTimeMillis; the elapsed milliseconds are also
        // passed, with the current thread id, to JDBCTracker.
        long endTime = System.currentTimeMillis();
        logger.trace(new StringBuilder("Finished SQL execution in ").append(endTime - startTime).append(" ms").toString());
        JDBCTracker.reportTransaction(Thread.currentThread().getId(), endTime - startTime);
    }

    /**
     * Jdbc cleanup
     *
     * @param conn The connection to close
     * @param rsList The list of resultSets to close
     * @param stmtList The list of statements to close
     */
    public static void close(Connection conn, List<ResultSet> rsList, List<PreparedStatement> stmtList) {
        // Closes in dependency order: result sets, then statements, then the connection. Each
        // failure is only traced and does not stop the later closes. Null lists and null elements
        // are skipped.
        if (rsList != null) {
            for (ResultSet rs : rsList) {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException e) {
                        logger.trace("An error occurred when closing a SQL resultSet",e);
                    }
                }
            }
        }
        if (stmtList != null) {
            for (PreparedStatement stmt : stmtList) {
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException e) {
                        logger.trace("An error occurred when closing a SQL statement",e);
                    }
                }
            }
        }
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            logger.trace("An error occurred when closing a SQL connection",e);
        }
    }

    /**
     * Executes a non-select statement and commits it. On an error, rolls back
     * if the update count is greater than 0.
     * 
     * @param dataSource The data source to use
     * @param sql The non-select sql update
     * @return update count i.e. number of row affected
     * @throws IllegalArgumentException If either argument is null
     * @throws SQLException For any sql errors
     */
    public static int executeStatement(DataSource dataSource, String sql) throws IllegalArgumentException, SQLException {
        if (dataSource == null) {
            throw new IllegalArgumentException("Argument DataSource must not be null");
        }

        // An empty string is rejected the same way as null.
        if ((sql == null) || (sql.length() == 0)) {
            throw new IllegalArgumentException("Argument sql must not be null");
        }

        Connection con = null;
        Statement sta = null;
        int count = 0;
        logStart(sql);
        long start = System.currentTimeMillis();

        try {
            // getConnection turns auto-commit off, so the explicit commit below is what makes the
            // update durable.
            con = getConnection(dataSource);
            sta = con.createStatement();
            count = sta.executeUpdate(sql);
            con.commit();
        } catch (SQLException e) {
            // When executeUpdate itself throws, count is still 0 and no rollback is issued; a
            // rollback happens only when a positive count was returned and the commit then failed.
            if ((con != null) && (count > 0)) {
                try {
                    con.rollback();
                } catch (SQLException e1) {
                    logger.trace("An SQLException occurred when backing out a key/value update");
                }
            }
            throw e;
        } finally {
            if (sta != null) {
                try {
                    sta.close();
                } catch (SQLException e) {}
            }
            // Logs and reports the elapsed time whether the statement succeeded or failed.
            logEnd(start);
            close(con,null,null);
        }

        return count;
    }

    /**
     * Uses JDBC Connection meta data to return the Vendor product name
     * There is a cache on this to prevent multiple instances of this call
     * 
     * @param dataSource The dataSource to use
     * @return The vendor name
     * @throws SQLException If something went wrong
     */
    public static String getVendor(DataSource dataSource) throws SQLException {
        if (dataSource == null) {
            throw new IllegalArgumentException("Argument dataSource must not be null");
        }

        // Lock-free fast path; on a miss the map is checked again under the lock so that only one
        // thread queries the metadata for a given DataSource.
        String productName = vendorMap.get(dataSource);
        if (productName != null) {
            return productName;
        }

        synchronized(lock) {
            productName = vendorMap.get(dataSource);
            if (productName != null) {
                return productName;
            }

            Connection con = null;
            logger.trace("Looking up driver product name");
            long start = System.currentTimeMillis();
            try {

                con = getConnection(dataSource);
                DatabaseMetaData dmd = con.getMetaData();
                productName = dmd.getDatabaseProductName();
                // Cached before the commit; if the commit then fails, the name stays cached even
                // though the exception is rethrown.
                vendorMap.put(dataSource, productName);
                con.commit();
            } catch (SQLException e) {
                if (con != null) {
                    try {
                        con.rollback();
                    } catch (SQLException e1) {
                        logger.trace("An SQLException occurred when attempting to cleanup the connection.");
                    }
                }
                throw e;
            } finally {
                logEnd(start);
                close(con,null,null);
            }
            return productName;
        } // synchronized
    }

    /**
     * Get the JDBC connection
     * 
     * @param dataSource The source to use
     * @returns The connection
     * @throws SQLException If any problems occur
     */
    public static Connection getConnection(DataSource dataSource) throws SQLException {
        // Every connection from here has auto-commit off and READ_COMMITTED isolation, so callers
        // must commit or roll back before closing.
        Connection con = dataSource.getConnection();
        con.setAutoCommit(false);
        con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        return con;
    }

    /**
     * <b>JNDI Lookup</b>
     * 
     * Creates a DataSource from the given properties, or else looks it up in JNDI, and tests a connection to it.
     * This is a one shot deal.
     * 
     * @param jndiLookup The lookup string to JNDI name
     * @param dbConfig The properties to create the DataSource from
     * @return A {@link DataSource} that can be used to connect to the JDBC
     * @throws IOException If any problems occur during lookup
     * @throws SQLException If any SQLException occurs
     * @throws NamingException If the JNDI lookup fails
     */
    public static DataSource lookupDataSource(String jndiLookup, Properties dbConfig) throws IOException, SQLException, NamingException {
        // Properties win: JNDI is consulted only when dbConfig is null or lacks db.vendor or
        // driverClassName.
        DataSource bds = null;
        Connection conn = null;
        try {
            logger.debug("Attempt to find an external dataSource from the datasource.properties file.");
            bds = createDataSourceFromProperties(dbConfig);

            if (bds == null) {
                logger.debug(new StringBuilder("Attempt to find an external dataSource from this JNDI lookup: ").append(jndiLookup).toString());
                Context initContext = new InitialContext();
                bds = (DataSource) initContext.lookup(jndiLookup);
                logger.info(MessageFormat.format(Messages.getServerString("JDBCUtilities.found"),jndiLookup));
                // Registers dbConfig for getSchema and getDatabase. For the properties path this
                // was already done inside createDataSourceFromProperties.
                setProperties(bds,dbConfig);
            }

            //Test the connection
            conn = bds.getConnection();
        } catch (SQLException sqle) {
            logger.error(MessageFormat.format(Messages.getServerString("JDBCUtilities.err.conn"),sqle));
            throw sqle;
        } catch (NamingException e) {
            logger.error(Messages.getServerString("JDBCUtilities.err.jndi"),e);
            throw e;
        } catch (IOException e) {
            logger.debug(Messages.getServerString("JDBCUtilities.err.file"));
            throw e;
        } finally {
            // The test connection is only a probe and is closed here; the returned DataSource
            // holds no open connection from this call.
            if (conn != null) {
                conn.close();
            }
        }
        return bds;
    }

    /**
     * Create a DB configuration that will use the embedded Derby data base
     * 
     * @param dataDir The folder to use
     * @return The properties with the configuration
     */
    public static Properties createEmbeddedDerbyProperties(File dataDir) {
        // Example: a folder /data/lqe gives jdbc:derby:/data/lqe;create=true, so Derby creates the
        // database on first connect if it is absent.
        String connectionString = MessageFormat.format("{0}:{1};create=true", "jdbc:derby", dataDir.toString());
        return createEmbeddedDerbyProperties(connectionString);
    }

    /**
     * Helper to generate a configuration from the connection URL
     * 
     * @param connection The connection to use
     * @return The properties with the configuration
     */
    public static Properties createEmbeddedDerbyProperties(String connection) {
        // db.vendor and driverClassName must both be set or createDataSourceFromProperties returns
        // null. The remaining keys are BasicDataSource pool settings.
        Properties p = new Properties();
        p.setProperty("db.vendor", Vendor.DERBY.name());
        p.setProperty("driverClassName", Vendor.DERBY.getDriverClass());
        p.setProperty("url", connection);
        p.setProperty("maxActive", "10");
        p.setProperty("minIdle","0");
        p.setProperty("initialSize","10");
        p.setProperty("poolPreparedStatements", "true");
        p.setProperty("removeAbandoned", "true");
        p.setProperty("defaultTransactionIsolation","READ_COMMITTED");
        return p;
    }

    /**
     * @param driverFilePath
     *            a drive file path
     * @return if the path is a URL
     */
    private static boolean isDriverFilePathAURL(String driverFilePath) {
        // Only a string with a protocol that java.net.URL accepts counts as a URL. Example:
        // file:/opt/ojdbc.jar is rejected, while the plain path /opt/ojdbc.jar is accepted.
        try {
            new URL(driverFilePath);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Return the Drive for the property name, if it is a directory then getting the leaf under it
     * 
     * @param propertyName
     *            The Java property name to be used for the driver
     * @param leafName
     *            The name of the leaf (file name when driver is a directory)
     * @return The driver file
     * @throws IOException
     *             If anything goes wrong and actionable message is produced
     */
    private static File getDriverFromSystemProperty(String propertyName, String leafName) throws IOException {
        // The value must be a local path to a file, or to a directory when leafName is given.
        // Oracle and SQL Server pass no leafName, so their property must name the jar itself.
        String driverPath = System.getProperty(propertyName);
        if (driverPath == null) {
            throw new IOException(MessageFormat.format(Messages.getServerString("JDBCUtilities.err.missing"), propertyName));
        }
        if (isDriverFilePathAURL(driverPath)) {
            throw new IOException(MessageFormat.format(Messages.getServerString("JDBCUtilities.err.url"), propertyName));
        }
        File driver = new File(driverPath);
        if (driver.isDirectory()) {
            if (leafName == null) {
                throw new IOException(MessageFormat.format(Messages.getServerString("JDBCUtilities.err.invalid"), driverPath));
            }
            driver = new File(driver, leafName);
        }
        if (!driver.exists()) {
            throw new IOException(MessageFormat.format(Messages.getServerString("JDBCUtilities.err.exist"), driver.getAbsolutePath()));
        }
        return driver;
    }

    /**
     * Create the URL array for a set of drivers (each which is either a file, or directory)
     * 
     * @param drivers
     *            The files/directories for the JDBC drivers
     * @return The URLs for the drivers
     * @throws IOException
     *             if any
     */
    private static URL[] driverFilesToURLs(File... drivers) throws IOException {
        // Each file is converted through toURI so that spaces and other special characters are
        // escaped. Example: /opt/my drivers/x.jar becomes file:/opt/my%20drivers/x.jar.
        URL[] urls = new URL[drivers.length];

        for (int i = 0; i < drivers.length; i++) {
            File driver = drivers[i];
            URI uri;
            URL url;
            String urlText;
            try {
                uri = driver.toURI();
                url = uri.toURL();
                urlText = url.toString();
            } catch (MalformedURLException e) {
                throw new IOException(e);
            }
            logger.debug(MessageFormat.format("Converted file path {0} to uri {1} to url {2} to {3}", driver.getAbsolutePath(),
                uri.toASCIIString(), url.toString(), urlText));
            urls[i] = new URL(urlText);
        }

        return urls;
    }


    /**
     * <b>Properties based initialization of JDBC DataSource</b> This is used to simplify deployment with a Java Properties file
     * which can be configured per vendor.
     * 
     * @param dbConfig
     * @throws IOException
     */
    private static DataSource createDataSourceFromProperties(Properties dbConfig) throws IOException {
        DataSource bds = null;

        if (dbConfig != null) {
            String vendor = dbConfig.getProperty("db.vendor");
            String driver = dbConfig.getProperty("driverClassName");

            // Missing settings are not an error: null tells lookupDataSource to fall back to JNDI.
            if ((driver == null) || driver.isEmpty() || (vendor == null) || vendor.isEmpty()) {
                // No properties so this will look at default and return null;
                return null;
            }

            // Saved so the finally block can always restore it. BasicDataSource and the driver may
            // resolve classes through the thread context loader, so it is swapped only for the
            // duration of creation.
            ClassLoader ctxClassloader = Thread.currentThread().getContextClassLoader();

            try {
                // The vendor must equal the enum constant name exactly, e.g. ORACLE, not the label
                // Oracle.
                if (vendor.equals(Vendor.ORACLE.name())) {
                    // The driver jar is loaded in a child loader of the current context loader, so
                    // it does not have to be on the application class path.
                    ClassLoader classLoader = new URLClassLoader(driverFilesToURLs(getDriverFromSystemProperty(ORACLE_JDBC_DRIVER_FILE_PROPERTY_NAME, null)), ctxClassloader);
                    Thread.currentThread().setContextClassLoader(classLoader);

                    //Use this to load a driver
                    classLoader.loadClass(driver).newInstance();
                    bds = BasicDataSourceFactory.createDataSource(dbConfig);
                } else if (vendor.equals(Vendor.SQLSERVER.name())) {
                    ClassLoader classLoader = new URLClassLoader(driverFilesToURLs(getDriverFromSystemProperty(SQLSERVER_JDBC_DRIVER_FILE_PROPERTY_NAME, null)), ctxClassloader);
                    Thread.currentThread().setContextClassLoader(classLoader);
                    //Use this to load a driver
                    classLoader.loadClass(driver).newInstance();
                    bds = BasicDataSourceFactory.createDataSource(dbConfig);
                } else if (vendor.equals(Vendor.DB2I.name())) {
                    ClassLoader classLoader = new URLClassLoader(driverFilesToURLs(getDriverFromSystemProperty(DB2I_JDBC_PROPERTY_NAME, DB2I_JDBC_DRIVER_NAME)), ctxClassloader);
                    Thread.currentThread().setContextClassLoader(classLoader);
                    //Use this to load a driver
                    classLoader.loadClass(driver).newInstance();
                    bds = BasicDataSourceFactory.createDataSource(dbConfig);
                    // Runs only for DB2 for i. A missing or empty schemaPrefix raises
                    // IllegalArgumentException, which the catch below wraps in an IOException.
                    setSchemaInConnection(bds, dbConfig.getProperty("com.ibm.team.integration.lqe.db.schemaPrefix"));

                } else if (vendor.equals(Vendor.DB2Z.name())) {
                    // When DB2Z_JDBC names a directory, all three jars must exist in it, otherwise
                    // getDriverFromSystemProperty fails with IOException.
                    ClassLoader classLoader = new URLClassLoader(driverFilesToURLs(getDriverFromSystemProperty(DB2Z_JDBC_PROPERTY_NAME, DB2Z_JDBC_DRIVER_NAME),
                        getDriverFromSystemProperty(DB2Z_JDBC_PROPERTY_NAME, DB2Z_JDBC_DRIVER_X_NAME), getDriverFromSystemProperty(DB2Z_JDBC_PROPERTY_NAME, DB2Z_JDBC_LICENSE_NAME)
                        ), ctxClassloader);
    
                    Thread.currentThread().setContextClassLoader(classLoader);

                    // Use this to load a driver
                    classLoader.loadClass(driver).newInstance();
                    bds = BasicDataSourceFactory.createDataSource(dbConfig);
                    //Get a connection to test this
                    bds.getConnection();

                } else {
                    // Vendors without a driver-jar property (Derby, DB2, PostgreSQL and any
                    // unknown name) load from the system class loader.
                    Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
                    if (vendor.equals(Vendor.DERBY.name())) {
                        if (logger.isDebugEnabled()) {
                            // These Derby settings are global JVM system properties and stay set
                            // after this method returns.
                            System.setProperty("derby.stream.error.logSeverityLevel", "20000");
                            System.setProperty("derby.language.logStatementText", "true");
                        }
                        BasicDataSource bds0 = new BasicDataSource();
                        bds0.setDriverClassName(driver);
                        bds0.setUrl(dbConfig.getProperty("url"));
                        if (dbConfig.contains("poolPreparedStatements")) {
                            bds0.setPoolPreparedStatements(Boolean.parseBoolean(dbConfig.getProperty("poolPreparedStatements")));
                        }
                        if (dbConfig.contains("minIdle")) {
                            bds0.setMinIdle(Integer.parseInt(dbConfig.getProperty("minIdle")));
                        }
                        if (dbConfig.contains("initialSize")) {
                            bds0.setInitialSize(Integer.parseInt(dbConfig.getProperty("initialSize")));
                        }
                        if (dbConfig.contains("maxActive")) {
                            bds0.setMaxActive(Integer.parseInt(dbConfig.getProperty("maxActive")));
                        }
                        if (dbConfig.contains("removeAbandoned")) {
                            bds0.setRemoveAbandoned(Boolean.parseBoolean(dbConfig.getProperty("removeAbandoned")));
                        }
                        if (dbConfig.contains("defaultTransactionIsolation")) {
                            bds0.setDefaultTransactionIsolation(transactionStringToInt(dbConfig.getProperty("defaultTransactionIsolation")));
                        }
                        bds = bds0;
                    } else {
                        //Use this to load a driver 
                        Class.forName(driver).newInstance();
                        bds = BasicDataSourceFactory.createDataSource(dbConfig);    
                    }
                }
                //Stash the Properties with the DataSource
                setProperties(bds,dbConfig);

                if (logger.isDebugEnabled()) {
                    logger.debug(MessageFormat.format(Messages.getServerString("JDBCUtilities.found"),dbConfig.getProperty("url")));    
                    logger.debug(new StringBuilder("DB Schema: ").append(dbConfig.getProperty("com.ibm.team.integration.lqe.db.schemaPrefix","NOT USED")).toString());    
                    logger.debug(new StringBuilder("DB Name:").append(dbConfig.getProperty("com.ibm.team.integration.lqe.db.dbname","NOT USED")).toString());    
                    
                }
            } catch (Exception e) {
                // Every failure, including missing driver properties and class loading errors,
                // reaches the caller as an IOException.
                throw new IOException(MessageFormat.format(Messages.getServerString("jdbcutilities.database.driver"), e.getMessage()), e);
            } finally {
                // Always restores the caller's context loader, including on failure.
                Thread.currentThread().setContextClassLoader(ctxClassloader);
            }
        }
        return bds;
    }

    /**
     * Convenience routine to convert string to transaction type
     * 
     * @param value the string to convert
     */
    private static final int transactionStringToInt(String value) {
        // Names are matched case-insensitively. Anything else is tried as a number, e.g. "8" gives
        // 8, which is Connection.TRANSACTION_SERIALIZABLE. Null or unparsable text falls back to
        // READ_COMMITTED.
        int level = Connection.TRANSACTION_READ_COMMITTED;
        if ("NONE".equalsIgnoreCase(value)) {
            level = Connection.TRANSACTION_NONE;
        } else if ("READ_COMMITTED".equalsIgnoreCase(value)) {
            level = Connection.TRANSACTION_READ_COMMITTED;
        } else if ("READ_UNCOMMITTED".equalsIgnoreCase(value)) {
            level = Connection.TRANSACTION_READ_UNCOMMITTED;
        } else if ("REPEATABLE_READ".equalsIgnoreCase(value)) {
            level = Connection.TRANSACTION_REPEATABLE_READ;
        } else if ("SERIALIZABLE".equalsIgnoreCase(value)) {
            level = Connection.TRANSACTION_SERIALIZABLE;
        } else {
            // See if the value can be parsed to an int
            try {
                level = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // Use default value of Connection.TRANSACTION_READ_COMMITTED
                level = Connection.TRANSACTION_READ_COMMITTED;
            }
        }
        return level;
    }

    /*
     * Set CURRENT_SCHEMA on connection used by BasicDataSource,
     * creating the schema first if it does not exist
     */
    private static final void setSchemaInConnection(DataSource ds, String schemaName) throws IllegalArgumentException, SQLException {

        // Lists the existing schemas on one connection, then creates and selects the schema with
        // separate executeStatement calls, each committed on its own connection.
        if (ds == null) {
            throw new IllegalArgumentException("Argument DataSource must not be null");
        }

        if ((schemaName == null) || schemaName.isEmpty()) {
            throw new IllegalArgumentException("Argument schemaName must not be null");
        }

        Connection con = null;
        ResultSet rs = null;
        boolean exists = false;
        logger.trace("Looking up driver product name");
        long start = System.currentTimeMillis();
        try {

            con = getConnection(ds);
            DatabaseMetaData dmd = con.getMetaData();
            // Collect schema names
            rs = dmd.getSchemas();
            while (rs.next()) {
                String name = rs.getString("TABLE_SCHEM");
                // Exact, case-sensitive comparison against the names the driver reports.
                if ((name != null) && name.equals(schemaName)) {
                    exists = true;
                    break;
                }
            }
            con.commit();
        } catch (SQLException e) {
            if (con != null) {
                try {
                    con.rollback();
                } catch (SQLException e1) {
                    logger.trace("An SQLException occurred when attempting to cleanup the connection.");
                }
            }
            throw e;
        } finally {
            logEnd(start);
            // rs may still be null if getSchemas failed; close skips null entries.
            close(con,Arrays.asList(rs),null);
        }

        // Runs only after the metadata connection has been closed in the finally block above.
        if (!exists) {
            executeStatement(ds, String.format(SCHEMA_CREATE, schemaName));
        }

        // Set schema
        executeStatement(ds, String.format(SCHEMA_SET, schemaName));
    }

    /**
     * Gets a description of the Database Version.
     * 
     * @param dataSource The {@link DataSource} for a database.
     * @return A description of the database version
     */
    public static String getJDBCProductVersion(DataSource dataSource) {
        // Returns an empty string for a null DataSource. If a metadata call fails, it returns
        // whatever text was appended so far, e.g. the product name followed by a space.
        StringBuilder dbVersion = new StringBuilder();
        if (dataSource != null) {
            Connection con = null;
            try {
                // Taken straight from the DataSource, so auto-commit and isolation keep the pool
                // defaults rather than the getConnection settings.
                con = dataSource.getConnection();
                DatabaseMetaData dmd = con.getMetaData();

                // Database product name, plus version number.
                dbVersion.append(dmd.getDatabaseProductName()).append(" ");
                dbVersion.append(dmd.getDatabaseProductVersion());

            } catch (SQLException e) {
                logger.debug(new StringBuilder("SQLException: SQLState: ").append(e.getSQLState()).append(" SQLErrorCode: ").append(e.getErrorCode()).append(" Message: ").append(
                    e.getMessage()).toString());
                logger.warn(Messages.getServerString("JDBCUtilities.err.vender"));
                e.printStackTrace();
            } finally {
                close(con,null,null);
            }
        }
        return dbVersion.toString();
    }

    /**
     * Dumps SQLException data
     * 
     * @param logger - the logger to which to log data
     * @param thrown exception to be dumped
     */
    public static void debugSQLExceptionInfo(Log logger, SQLException e) {
        // Logs nothing unless both arguments are non-null and debug is enabled for the given
        // logger.
        if ((logger != null) && logger.isDebugEnabled() && (e != null)) {
            logger.debug(new StringBuilder("....SQLState: ").append(e.getSQLState()).toString());
            logger.debug(new StringBuilder("....SQLErrorCode: ").append(e.getErrorCode()).toString());
            logger.debug(new StringBuilder("....Message: ").append(e.getMessage()).toString());
            logger.debug("....SQLException: ", e);
        }
    }

    /**
     * Used to adapt the text for the below routine (used in logging JDBC use)
     * 
     * @param sql The sql to fit into message
     * @param start The start time in nanoseconds
     * @param stop The stop time in nanoseconds
     * @return Formatted message for readability
     */
    public static String formatDatabaseActivity(String sql, long start, long stop) {
        // Durations up to 999,999 ns stay in nanoseconds; longer ones are shown in milliseconds.
        // Example: 2,500,000 ns gives 2.5 millisecs, while 500,000 ns stays 500,000 nanosecs.
        // MessageFormat formats the number using the default locale.
        double duration = stop - start;
        String units = NS;
        if (duration > 999999) {
            duration = duration / 1000000;
            units = MS;
        }
        return MessageFormat.format(DBMSG, sql, duration, units);
    }

    /**
     * The schema prefix
     * 
     * @param dataSource The dataSource to use
     * @return The schema prefix
     */
    public static final String getSchema(DataSource dataSource) {
        if (dataSource == null) {
            throw new IllegalArgumentException("Argument dataSource must not be null");
        }

        // Returns null for a DataSource never registered through setProperties.
        Properties p = propMap.get(dataSource);
        if (p == null) {
            return null;
        }
        return p.getProperty("com.ibm.team.integration.lqe.db.schemaPrefix");
    }

    /**
     * The database name
     * 
     * @param dataSource The dataSource to use
     * @return The database name
     */
    public static final String getDatabase(DataSource dataSource) {
        if (dataSource == null) {
            throw new IllegalArgumentException("Argument dataSource must not be null");
        }

        // Returns null for a DataSource never registered through setProperties.
        Properties p = propMap.get(dataSource);
        if (p == null) {
            return null;
        }

        return p.getProperty("com.ibm.team.integration.lqe.db.dbname");
    }

    /*
     * Make sure we remember the properties used to create this DataSource
     * for later reference by getSchema() and getDatabase().
     */
    public static void setProperties(DataSource ds, Properties dbConfig) {
        // The first registration for a DataSource wins; later calls with other Properties are
        // ignored. A null DataSource or null Properties is ignored silently.
        if ((ds != null)&&(dbConfig != null)) {
            if (propMap.containsKey(ds)) {
                return;
            }
            // Checked again under the lock so that two racing callers cannot both put an entry.
            synchronized(lock) {
                if (propMap.containsKey(ds)) {
                    return;
                }
                propMap.put(ds,dbConfig);
            }
        }
    }
}

/*
 * Builds and checks JDBC data sources, opens connections in manual-commit, read-committed mode,
 * runs single SQL statements and closes resources without letting close failures escape.
 * lookupDataSource first tries a DBCP pool built from properties by createDataSourceFromProperties
 * and falls back to JNDI, then opens and closes one connection to prove the source works;
 * initDataSource and initEmbeddedDerby build a DBCP pool directly. getConnection is the shared way
 * executeStatement and getVendor get connections, so any work done through it must be committed or
 * rolled back by the caller. getVendor caches product names per DataSource in a static map guarded
 * by double-checked locking, and logStart, logEnd and formatDatabaseActivity produce trace and
 * timing text.
 */
package com.ibm.team.integration.lqe.lib.jdbc;

import com.ibm.team.integration.lqe.lib.jdbc.nls.Messages;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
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
 * Utility methods for configuring JDBC data sources, obtaining connections
 * and executing SQL statements.
 */
public class JDBCUtilities {

    private static final Log logger = LogFactory.getLog(JDBCUtilities.class.getName());
   
    /**
     * Placeholders are filled by formatDatabaseActivity in order: the SQL text, the duration, then
     * the unit label MS or NS.
     */
    private static final String DBMSG = "{0} Execution Time: {1} {2}"; //$NON-NLS-1$
    private static final String MS = "millisecs"; //$NON-NLS-1$
    private static final String NS = "nanosecs"; //$NON-NLS-1$
    
    // Use TRANSACTION_READ_COMMITTED for all the JDBC connections 
    public static final int DB_DEFAULT_TRANSACTION_ISOLATION = Connection.TRANSACTION_READ_COMMITTED; 

    /**
     * Attempts to connect to the given DataSource, retrying at the provided
     * interval in milliseconds between connection attempts. This method does
     * not return until a successful connection is made or the thread is
     * interrupted. Once a successful connection is made, that connection is
     * discarded.
     * 
     * @param ds
     *            the {@code DataSource} to connect to; must not be
     *            {@code null}
     * @param interval
     *            the time interval must be larger than 0
     * @throws InterruptedException
     *             thrown if the thread is interrupted
     */
    public static void connectJDBCDataSourceWithRetries(DataSource ds, long interval)
            throws InterruptedException {
        if (ds == null) {
            throw new IllegalArgumentException("Argument ds must not be null"); //$NON-NLS-1$
        }
        if (interval <= 0) {
            throw new IllegalArgumentException("Argument interval must be > 0"); //$NON-NLS-1$
        }
        
        // The loop ends only by returning after a successful connection or by throwing;
        // SQLExceptions are traced and swallowed so the next attempt follows after the interval.
        while (true) {
            
            // isInterrupted does not clear the flag, so the thread is still marked interrupted
            // when this InterruptedException reaches the caller.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException("Exiting lookup of JDBC data source"); //$NON-NLS-1$
            }
            
            Connection conn = null;
            
            try {
                conn = ds.getConnection();
                // Returning from inside try still runs the finally block, so the probe connection
                // is closed before the method returns.
                return;
            } catch (SQLException e) {
                // Trace only, then retry after the interval below
                logger.trace(e);
            } finally {
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException e) {
                        logger.error(Messages.getServerString("JDBCUtilities.err.close"), e); //$NON-NLS-1$
                    }
                }
            }
            // Checked again after the attempt so an interrupt raised during a slow getConnection
            // does not cost another full sleep.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException("Exiting lookup of JDBC data source"); //$NON-NLS-1$
            }
            logger.debug(MessageFormat.format(
                    "Waiting {0} milliseconds before retrying connecting to JDBC data source", //$NON-NLS-1$
                    interval));
            // If the thread is interrupted while sleeping, Thread.sleep throws
            // InterruptedException and clears the flag, which also ends the loop.
            Thread.sleep(interval);
        }
    }
    
    /**
     * Cache of database product names filled by getVendor, one entry per DataSource as judged by
     * its equals and hashCode; nothing in this class removes entries.
     */
    private static ConcurrentHashMap<DataSource, String> map = new ConcurrentHashMap<DataSource, String>();
    /**
     * A single lock for every DataSource, so cache misses for different sources are also
     * serialized.
     */
    private static final Object lock = new Object();
    
    /**
     * Does nothing unless trace is enabled, and skips null or empty SQL. Each parameter is
     * appended in brackets, null as NULL; for example logStart("SELECT ?", 5, null) traces
     * "Executing SQL statement, SELECT ?; [5][NULL]".
     */
    public static void logStart(String sql, Object... params) {
        if (!logger.isTraceEnabled()) {
            return;
        }
        if (sql == null || sql.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder("Executing SQL statement, "); //$NON-NLS-1$
        sb.append(sql);
        sb.append("; "); //$NON-NLS-1$
        for (Object o : params) {
            String value = o != null ? o.toString() : "NULL"; //$NON-NLS-1$
            // Only an exact byte[] matches, so binary values are hidden while Byte[] or other
            // arrays are printed via toString.
            if (o != null && o.getClass().equals(byte[].class)) {
                value = "<byteArray/>"; //$NON-NLS-1$
            }
            sb.append("["); //$NON-NLS-1$
            sb.append(value);
            sb.append("]"); //$NON-NLS-1$
        }
        logger.trace(sb.toString());
    }
    
    /**
     * startTime must come from System.currentTimeMillis, as executeStatement and getVendor capture
     * it, or the reported milliseconds are meaningless.
     */
    public static void logEnd(long startTime) {
        if (!logger.isTraceEnabled()) {
            return;
        }
        long endTime = System.currentTimeMillis();
        logger.trace("Finished SQL execution in " + (endTime - startTime) + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
    }
	
    /**
     * Closes dependents before their owner: every result set, then every statement, then the
     * connection. Null lists and null elements are skipped, and each close failure is only traced
     * so the remaining resources still get closed.
     */
    public static void close(Connection conn, List<ResultSet> rsList, List<PreparedStatement> stmtList) {
    	if (rsList != null) {
    		for (ResultSet rs : rsList) {
    	        if (rs != null) {
    	            try {
    	                rs.close();
    	            } catch (SQLException e) {
    	            	logger.trace("An error occurred when closing a SQL resultSet", e); //$NON-NLS-1$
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
    					logger.trace("An error occurred when closing a SQL statement", e); //$NON-NLS-1$
    				}
    			}      			
    		}
    	}
        // The connection goes last so the statements and result sets created on it are closed
        // first.
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            logger.trace("An error occurred when closing a SQL connection", e); //$NON-NLS-1$
        }
    }
    
    /**
     * Executes a given SQL statement.
     * 
     * @param dataSource
     *            the {@code DataSource} to connect to; must not be
     *            {@code null}
     * @param sql
     *            the SQL statement to execute; must not be {@code null} or
     *            empty.
     * @throws IllegalArgumentException
     *             thrown if an illegal argument is used
     * @throws SQLException
     *             thrown if a JDBC error occurs
     */
    public static void executeStatement(DataSource dataSource, String sql)
            throws IllegalArgumentException, SQLException {
        if (dataSource == null) {
            throw new IllegalArgumentException("Argument DataSource must not be null"); //$NON-NLS-1$
        }
        // An empty string is rejected as well as null, though the message mentions only null.
        if (sql == null || sql.length() == 0) {
            throw new IllegalArgumentException("Argument sql must not be null"); //$NON-NLS-1$
        }
        
        Connection con = null;
        Statement sta = null;
        int count = 0;
        // No parameters are passed, so the trace line ends with "; " and no bracketed values.
        logStart(sql);
        long start = System.currentTimeMillis();
        try {
            // getConnection turns auto-commit off, so the update becomes durable only through the
            // explicit commit that follows.
            con = getConnection(dataSource);
            sta = con.createStatement();
            sta.executeUpdate(sql);
            con.commit();
        } catch (SQLException e) {
            if (con != null && count > 0) {
                try {
                    con.rollback();
                } catch (SQLException e1) {
                    logger.trace("An SQLException occurred when backing out a key/value update"); //$NON-NLS-1$
                }
            }
            // The original SQLException is rethrown; the finally block still closes the statement
            // and connection.
            throw e;
        } finally {
            // The plain Statement is closed here because close accepts only PreparedStatement
            // lists; its close failure is ignored.
            if (sta != null) {
                try {
                    sta.close();
                } catch (SQLException e) {
                }
            }
            logEnd(start);
            // Only the connection is passed; the statement was already closed above.
            close(con, null, null);
        }
    }
    
    /**
     * Returns the database product name, looking it up on a connection only on the first call for
     * a given DataSource.
     */
    public static String getVendor(DataSource dataSource) throws SQLException {
        if (dataSource == null) {
            throw new IllegalArgumentException("Argument dataSource must not be null"); //$NON-NLS-1$
        }
        // Lock-free fast path for names already cached.
        String productName = map.get(dataSource);
        if (productName != null) {
            return productName;
        }
        synchronized(lock) { 
            // Re-checked under the lock because another thread may have stored the name while this
            // one waited, so normally only one metadata lookup happens per DataSource.
            productName = map.get(dataSource);
            if (productName != null) {
                return productName;
            }
            
            Connection con = null;
            logger.trace("Looking up driver product name"); //$NON-NLS-1$
            long start = System.currentTimeMillis();
            try {
                con = getConnection(dataSource);
                DatabaseMetaData dmd = con.getMetaData();
                productName = dmd.getDatabaseProductName();
                // ConcurrentHashMap rejects null values, so a driver reporting a null product name
                // makes this put throw NullPointerException.
                map.put(dataSource, productName);
                // Ends the transaction that getConnection opened with auto-commit off before the
                // connection is closed.
                con.commit();
            } catch (SQLException e) {
                if (con != null) {
                    try {
                        con.rollback();
                    }catch (SQLException e1) {
                        logger.trace("An SQLException occurred when attempting to cleanup the connection."); //$NON-NLS-1$
                    }
                }
                throw e;
            } finally {
                logEnd(start);
                close(con, null, null);
            }
            return productName;
        }
    }
    
    /**
     * Every connection returned here has auto-commit off and READ_COMMITTED isolation; the caller
     * owns it and must commit or roll back and then close it. A null dataSource fails with
     * NullPointerException.
     */
    public static Connection getConnection(DataSource dataSource) throws SQLException {
        Connection con = dataSource.getConnection();
        con.setAutoCommit(false);
        con.setTransactionIsolation(DB_DEFAULT_TRANSACTION_ISOLATION);
        return con;
    }
    
    public static DataSource lookupDataSource(String jndiLookup, Properties dbConfig)
            throws IOException, SQLException, NamingException {

        DataSource bds = null;
        Connection conn = null;

        try {
            
            logger.debug("Attempt to find an external dataSource from the datasource.properties file."); //$NON-NLS-1$
            // Properties win over JNDI; a null dbConfig or a missing or empty driverClassName
            // yields null and triggers the JNDI lookup below.
            bds = createDataSourceFromProperties(dbConfig);
    
            if (bds == null) {
                logger.debug("Attempt to find an external dataSource from this JNDI lookup: " + jndiLookup); //$NON-NLS-1$
                Context initContext = new InitialContext();
                // A bound object that is not a DataSource fails with ClassCastException, which
                // none of the catch blocks handle.
                bds = (DataSource) initContext.lookup(jndiLookup);
                logger.info(MessageFormat.format(
                        Messages.getServerString("JDBCUtilities.found"), jndiLookup));  //$NON-NLS-1$
            }
            
            // Since we can look up an external db, lets make sure we can connect to it.
            conn = bds.getConnection();
        } catch (SQLException sqle) {
            logger.error(MessageFormat.format(Messages.getServerString("JDBCUtilities.err.conn"), sqle));  //$NON-NLS-1$
            throw sqle;
        } catch (NamingException e) {
            logger.error(Messages.getServerString("JDBCUtilities.err.jndi"), e); //$NON-NLS-1$
            throw e;
        } catch (IOException e) {
            // Driver or pool creation failures from createDataSourceFromProperties are logged only
            // at debug level before being rethrown.
            logger.debug(Messages.getServerString("JDBCUtilities.err.file")); //$NON-NLS-1$
            throw e;
        } finally {
            // Closes the probe connection; a failure here throws from the finally block and
            // replaces any exception already propagating.
            if (conn != null) {
                conn.close();
            }
        }

        return bds;
    }

    /**
     * Builds a DBCP pool for the given driver and URL. Driver loading failures during
     * configuration are wrapped in IOException.
     */
    public static BasicDataSource initDataSource(String databaseDriver, String connectionString) throws IOException {

        if (databaseDriver == null || databaseDriver.length() == 0) {
            throw new IllegalArgumentException("Argument DataSource must not be null"); //$NON-NLS-1$
        }
        if (connectionString == null || databaseDriver.length() == 0) {
            throw new IllegalArgumentException("Argument connectionString must not be null"); //$NON-NLS-1$
        }

        logger.debug("Attempting to configure a pooling dataSource for the database driver " + databaseDriver + //$NON-NLS-1$
                " with this connection: " + connectionString); //$NON-NLS-1$
  
        BasicDataSource bds = null;
        // Saved so the finally block can restore the caller's context class loader whatever
        // happens.
        ClassLoader ctxClassloader = Thread
                .currentThread()
                .getContextClassLoader();
        
        try {
            // Use the system classloader for Derby to load the embedded driver.
            System.setProperty("derby.stream.error.file", "logs/lqe-derby.log"); //$NON-NLS-1$ //$NON-NLS-2$
            // These Derby properties are JVM-wide system properties and are set only when debug
            // logging is on.
            if (logger.isDebugEnabled()) {
                System.setProperty("derby.stream.error.logSeverityLevel", "20000"); //$NON-NLS-1$ //$NON-NLS-2$
                System.setProperty("derby.language.logStatementText", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // The system class loader is installed as the context loader only while the pool is
            // configured, then restored in finally.
            Thread.currentThread().setContextClassLoader(
                    ClassLoader.getSystemClassLoader());
            
            // DBCP creates the underlying pool and connections on the first getConnection, so a
            // bad URL or driver usually fails there rather than in this try block.
            bds = new BasicDataSource();
            bds.setDriverClassName(databaseDriver);
            bds.setUrl(connectionString);
            // At most ten active connections, ten created at start, none kept idle by force,
            // prepared statements pooled and abandoned connections reclaimed;
            // createEmbeddedDerbyProperties uses the same values.
            bds.setPoolPreparedStatements(true);
            bds.setMinIdle(0);
            bds.setInitialSize(10);
            bds.setMaxActive(10);
            bds.setRemoveAbandoned(true);
            bds.setDefaultTransactionIsolation(DB_DEFAULT_TRANSACTION_ISOLATION);// Configuring the isolation level
            
        } catch (Exception e) {
            // The driver class name is appended to the localized message so the failing driver is
            // visible.
            throw new IOException(Messages.getServerString("jdbcutilities.database.driver")
                    + databaseDriver, e);
        } finally {
            Thread.currentThread()
                    .setContextClassLoader(ctxClassloader);
        }
        logger.debug(MessageFormat.format(
            "A pooling dataSource has been configured; JDBC driver: {0}, connection string: {1}, max connection pools: {2}",  //$NON-NLS-1$
            databaseDriver, connectionString, bds.getMaxActive()));
        
        return bds;

    }
    
    /**
     * The database directory is "derbyDB" resolved against dataDir's URI; an existing directory
     * /data gives "jdbc:derby:/data/derbyDB;create=true". File.toURI adds a trailing slash only
     * for an existing directory, so for a path that is not yet a directory the last segment is
     * replaced instead.
     */
    public static DataSource initEmbeddedDerby(File dataDir) throws Exception {
        File derbyDir = new File(dataDir.toURI().resolve("derbyDB")); //$NON-NLS-1$
        String connectionString = MessageFormat.format("{0}:{1};create=true", //$NON-NLS-1$
                "jdbc:derby", derbyDir.toString()); //$NON-NLS-1$
        DataSource bds = initDataSource("org.apache.derby.jdbc.EmbeddedDriver", connectionString); //$NON-NLS-1$
        return bds;
    }

    private static DataSource createDataSourceFromProperties(Properties dbConfig)
            throws IOException {

        DataSource ds = null;
        if (dbConfig != null) {
            String driver = dbConfig
                    .getProperty("driverClassName"); //$NON-NLS-1$

            if (driver != null && driver.length() > 0) {
                // Use the system classloader for Derby to load the embedded driver.
                ClassLoader ctxClassloader = Thread
                        .currentThread()
                        .getContextClassLoader();
                try {
                    Thread.currentThread().setContextClassLoader(
                            ClassLoader.getSystemClassLoader());
                    // Loading the driver class under the system class loader registers it with
                    // DriverManager; the created instance is discarded.
                    Class.forName(driver).newInstance();
                    // BasicDataSourceFactory reads pool settings such as url and maxActive from
                    // the same Properties object.
                    ds = BasicDataSourceFactory.createDataSource(dbConfig);
                    logger.info(MessageFormat.format(
                            Messages.getServerString("JDBCUtilities.found"),  //$NON-NLS-1$
                            dbConfig));
                } catch (Exception e) {
                    throw new IOException(Messages.getServerString("jdbcutilities.database.driver")
                            + driver, e);
                } finally {
                    Thread.currentThread()
                            .setContextClassLoader(ctxClassloader);
                }
            }
        }
        return ds;
    }
    
    /**
     * Returns "<product name> <product version>", or an empty string when dataSource is null or
     * the metadata lookup fails. It uses dataSource.getConnection directly, so the connection
     * keeps the source's default commit and isolation settings.
     */
    public static String getJDBCProductVersion(DataSource dataSource) {
        StringBuilder dbVersion = new StringBuilder();
        if (dataSource != null) {
            Connection con = null;
            try {
                con = dataSource.getConnection();
                DatabaseMetaData dmd = con.getMetaData();
                dbVersion.append(dmd.getDatabaseProductName());
                dbVersion.append(" "); //$NON-NLS-1$
                dbVersion.append(dmd.getDatabaseProductVersion());
            } catch (SQLException e) {
                logger.debug(new StringBuilder("SQLException: SQLState: ") //$NON-NLS-1$
                        .append(e.getSQLState()).append(" SQLErrorCode: ") //$NON-NLS-1$
                        .append(e.getErrorCode()).append(" Message: ").append(e.getMessage()).toString()); //$NON-NLS-1$
                logger.warn(Messages.getServerString("JDBCUtilities.err.vender")); //$NON-NLS-1$
                e.printStackTrace();
            } finally {
                close(con, null, null);
            }
        }
        return dbVersion.toString();
    }
    
    /**
     * Logs to the caller's logger, not this class's, and only when debug is enabled and both
     * arguments are non-null.
     */
    public static void debugSQLExceptionInfo(Log logger, SQLException e) {
        if (logger != null && logger.isDebugEnabled() && e != null) {
            logger.debug(new StringBuilder("....SQLState: ").append(e.getSQLState()).toString()); //$NON-NLS-1$
            logger.debug(new StringBuilder("....SQLErrorCode: ").append(e.getErrorCode()).toString()); //$NON-NLS-1$
            logger.debug(new StringBuilder("....Message: ").append(e.getMessage()).toString()); //$NON-NLS-1$
            logger.debug("....SQLException: ", e); //$NON-NLS-1$
        }
    }
    /**
     * start and stop are read as nanoseconds. Durations up to 999999 stay in nanosecs; above that
     * they are divided by 1000000, so start 0 and stop 2500000 give "<sql> Execution Time: 2.5
     * millisecs". MessageFormat applies locale number formatting, so large values may show
     * grouping separators.
     */
    public static String formatDatabaseActivity(String sql, long start, long stop) {
        double duration = stop - start;
        String units = NS;
        if (duration > 999999) {  // Switch to ms if the db execution duration is >~ 1 ms
            duration = duration / 1000000;
            units = MS;
        }
        return MessageFormat.format(DBMSG, sql, duration, units);
    }
    

    /**
     * Create a DB configuration that will use the embedded Derby data base
     * 
     * @param dataDir The folder to use
     * @return The properties with the configuration
     */
    public static Properties createEmbeddedDerbyProperties(File dataDir) {
        // dataDir is used as the database path directly, unlike initEmbeddedDerby which appends
        // "derbyDB".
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
        // driverClassName must be set or createDataSourceFromProperties returns null. The
        // remaining keys are BasicDataSource pool settings.
        Properties p = new Properties();
        // The vendor name is stored next to the pool keys.
        p.setProperty("db.vendor", Vendor.DERBY.name());
        p.setProperty("driverClassName", Vendor.DERBY.getDriverClass());
        p.setProperty("url", connection);
        p.setProperty("maxActive", "10");
        p.setProperty("minIdle","0");
        p.setProperty("initialSize","10");
        p.setProperty("poolPreparedStatements", "true");
        p.setProperty("removeAbandoned", "true");
        // The isolation level is given by name here, matching DB_DEFAULT_TRANSACTION_ISOLATION
        // used elsewhere in this class.
        p.setProperty("defaultTransactionIsolation","READ_COMMITTED");
        return p;
    }
}

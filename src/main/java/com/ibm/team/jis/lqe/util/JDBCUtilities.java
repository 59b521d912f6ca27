package com.ibm.team.jis.lqe.util;

import com.ibm.team.jis.lqe.config.StorageException;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utilities for embedded and external database functionality
 */
public class JDBCUtilities {
    private static final Log logger = LogFactory.getLog(JDBCUtilities.class.getName());
    
    /**
     * These names must stay in step with the literals in clearLQETables.
     */
    public static final String tableForBlob = "LQE_BLOB_CONFIG";
    public static final String tableForString = "LQE_STRING_CONFIG";
    private static final String DBMSG = "{0} Execution Time: {1} {2}";
    private static final String MS = "millisecs";
    private static final String NS = "nanosecs";

    /**
     * Create a table in a relational database
     * @param dataSource The data source with database connections.
     * @param table The name of the table
     * @param tableType Either "BLOB" or "String" designating which kind of database table should be created
     * @throws StorageException
     * @throws IllegalArgumentException if the data source is null or the table name is null or empty
     */
    public static void createTable(DataSource dataSource, String table, String tableType) 
        throws StorageException, IllegalArgumentException
    {
        // Allocate the database connection
        Connection con = null;
        Statement sta = null;
        // The fragments join into one CREATE TABLE. Only the value column type and constraint name
        // differ between the two kinds. The primary key on (aname, akey) rejects a duplicate
        // name/key pair.
        String partialSQL = " (aname VARCHAR(256) NOT NULL, akey VARCHAR(1048) NOT NULL, avalue";
        String partialSQL2 = ", changetimestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, CONSTRAINT";
        String partialSQL3 = "PRIMARY KEY (aname, akey))";
       
        // Arguments are checked before any connection is taken.
        if (dataSource == null)
            throw new IllegalArgumentException("Argument DataSource must not be null");
        if ((table == null) || (table.length() == 0))
            throw new IllegalArgumentException("Argument table must not be null");
          
        try {
            
            con = dataSource.getConnection();
            sta = con.createStatement();
            
            StringBuilder query = new StringBuilder("CREATE TABLE ");
            query.append(table);
            // Any tableType other than exactly "BLOB", null included, yields a string table with
            // VARCHAR(31348) values.
            if ("BLOB".equals(tableType))
              query.append(partialSQL + " BLOB" + partialSQL2 + " sys_pk_LQE_BLOB "+ partialSQL3);
            else 
              query.append(partialSQL + " VARCHAR(31348)" + partialSQL2 + " sys_pk_LQE_STRING "+ partialSQL3);
            logger.debug("Creating LQE Table: " + query.toString());
            sta.executeUpdate(query.toString());
        }
        catch(SQLException e) {

            logger.error(MessageFormat.format("An SQLException occurred while creating LQE table {0}", table));
            JDBCUtilities.debugSQLExceptionInfo(logger, e);
            throw new StorageException("SQL Syntax error", e);
        }
        // Reached only after a successful create. A close failure is logged, not thrown.
        try { 
           sta.close();
           con.close();
        } catch (SQLException e) {
           logger.info("Database connections closed successfully");
           logger.debug("SQLException: SQLState: " + e.getSQLState() + " SQLErrorCode: " + e.getErrorCode() + " Message: " + e.getMessage());
        }               
    }

    public static DataSource lookupDataSource() throws SQLException, NamingException {

        DataSource bds = null;
        Connection conn = null;
        
        try 
        {
            logger.debug("Attempt to find an external dataSource from this JNDI lookup: java:comp/env/jdbc/LQEDB");
            Context initContext = new InitialContext();
            // The JNDI name is fixed. A connection is opened only to prove the source works.
            bds = (DataSource) initContext.lookup("java:comp/env/jdbc/LQEDB");
            // test connection
            conn = bds.getConnection();    
        }
        catch(SQLException sqle)
        {
        	logger.error(MessageFormat.format("DataSource failed to connect.  Invalid DataSource configuration ", sqle));
    		throw sqle;
        }
        catch (NamingException e)
        {
            logger.debug("Failed to find an external dataSource, attempt default database driver");
            // If the server is run without a database configured, we can expect to get this exception
            throw e;
        }
        finally {
        	// The test connection is closed on success and failure alike, so the returned source
        	// has none checked out.
        	if (conn!=null)
        		conn.close();
        }
        logger.info(Messages.getServerString("JDBCUtilities.found"));
        return bds;
    }

    /**
     * Initialize a pooling data source for a database provider.
     * 
     * Consumers should hold on to the data source since it is the handle by which 
     * other operations should access the DBMS.
     * 
     * Note: consumers should call close() on the DataSource when they are done with
     * it.
     * 
     * @param databaseDriver The class name of the JDBC driver
     * @param connectionString The connection string to the data source
     * @param dbProps Used when connecting to an existing relational database
     * @return The configured dataSource
     * @throws StorageException if the databaseDriver is invalid
     * @throws IllegalArgumentException if one or both arguments are null
     */
    public static BasicDataSource initDataSource(String databaseDriver, String connectionString, Properties dbProps) 
        throws StorageException
    {

        // Checked before any system property or class loader is changed.
        if (databaseDriver == null || databaseDriver.length() == 0)
            throw new IllegalArgumentException("Argument DataSource must not be null");
        if (connectionString == null || databaseDriver.length() == 0)
            throw new IllegalArgumentException("Argument connectionString must not be null");
            
        logger.debug("Attempting to configure a pooling dataSource for the database driver "+databaseDriver+" with this connection: "+connectionString);

        BasicDataSource bds = null;
        
        // Saved so the finally block restores it even when configuration throws.
        ClassLoader ctxClassloader = Thread.currentThread().getContextClassLoader();
        // System properties are JVM-wide and affect every Derby instance in the process. The
        // severity and statement-text ones are set only when debug logging is on.
        try {                
        	 //If you set the property derby.stream.error.file, derby details will be contained in a file
            System.setProperty("derby.stream.error.file", "logs/lqe-derby.log");
        	
            //Need to be in debug mode
            if (logger.isDebugEnabled()) {
                System.setProperty("derby.stream.error.logSeverityLevel", "20000");
                System.setProperty("derby.language.logStatementText", "true");
            }
            
            // Set the TCCL to the system classloader
            Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
            bds = new BasicDataSource();
            bds.setDriverClassName(databaseDriver);            
            // Basic connection string includes everything you need to connect to the database
            // regardless of what kind of DBMS is used.
            bds.setUrl(connectionString);
            bds.setPoolPreparedStatements(true);
            // With maxActive 10, at most 10 connections are handed out at once. minIdle 0 means
            // idle connections are not kept topped up.
            bds.setMinIdle(0);//If there are not enough active connections the pool will create new connections on an as-needed basis.
            bds.setInitialSize(10);
            bds.setMaxActive(10);//Total number of connections that can be allocated from this pool at the same time.
            // Connections a borrower never returns can be reclaimed by the pool after its
            // abandoned timeout.
            bds.setRemoveAbandoned(true);
            bds.setDefaultTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

        } catch (Exception e) {
            // Any exception while configuring is wrapped, with the driver name appended to the
            // message.
            throw new StorageException(Messages.getServerString("jdbcutilities.database.driver")+databaseDriver, e);   	
        } finally {
            // reset the TCCL to it's original value so we don't have side effects.
            Thread.currentThread().setContextClassLoader(ctxClassloader);
        }

        logger.info(MessageFormat.format("A pooling dataSource has been configured; JDBC driver: {0}, connection string: {1}, max connection pools: {2}", databaseDriver,connectionString,bds.getMaxActive()));
        return bds;
    }

    /**
     * Query the database for the existence of table 
     * @return true if the database has the table, otherwise false.
     * @throws IllegalArgumentException if table is null
     */
    public static Boolean doesTableExist(DataSource dataSource, String table)
    {
        // A null table throws even when dataSource is null. A null dataSource itself yields false.
        if (table == null)
            throw new IllegalArgumentException("Argument table must not be null");

        Boolean doesTableExist = false;
        
        if (dataSource != null) {
            try {
                Connection con = dataSource.getConnection();                
                DatabaseMetaData dmd = con.getMetaData();
                // The name is a LIKE pattern, so each '_' in LQE_BLOB_CONFIG matches any single
                // character.
                ResultSet rs = dmd.getTables(null,null,table,new String[]{"TABLE"});
               
                if (rs.next()) {
                    // LQE has already created the tables
                    logger.debug("LQE Database tables have already been created");
                    doesTableExist = true;
                }

                con.close();

            } catch (SQLException e)
            {
                logger.debug("SQLException: SQLState: " + e.getSQLState() + " SQLErrorCode: " + e.getErrorCode() + " Message: " + e.getMessage());
                logger.error("An SQLException occurred while discovering existence of LQE table");
                // A metadata failure reports false, so createLQETablesIfMissing goes on to attempt
                // the create.
                e.printStackTrace();
            }
        }
        return doesTableExist;
    }
    
    /**
     * Create LQE tables in the specified dataSource if the table doesn't already exist and flag the 
     * caller as to whether any tables were created.
     */
    public static boolean createLQETablesIfMissing(DataSource dataSource) throws StorageException
    {
        boolean neededToCreateTables = false;
        
        // Each table is checked and created on its own, so only a missing one is created. A create
        // failure throws before the second table is checked.
        if (doesTableExist(dataSource, tableForBlob) != true) {
            // LQE has not already created the binary objects data tables
            logger.debug("Configuration database table for LQE Binary Objects does not exist, will attempt to create it.");
            createTable(dataSource, tableForBlob, "BLOB");
            neededToCreateTables = true;
        } 
        if (doesTableExist(dataSource, tableForString) != true){
            // LQE has not already created the strings data tables
            logger.debug("Configuration database table for LQE strings does not exist, will attempt to create it.");
            createTable(dataSource, tableForString, "String");
            neededToCreateTables = true;
        }
        
        return neededToCreateTables;
    }
    
    /**
     * Delete rows from LQE tables
     * @param dataSource The dataSource with database connections
     * @return True if no errors clear all tables else return false if tables could not be cleared. Any exception during method execution will return "false"
     */
    public static boolean clearLQETables(DataSource dataSource){
        Connection conn=null;
        Statement stmt = null;
        try{
        	conn = dataSource.getConnection();
        	
        	stmt = conn.createStatement();
        	
        	// Two separate statements; a failure on the second returns false after the first has
        	// already run.
        	stmt.executeUpdate("DELETE FROM LQE_BLOB_CONFIG");
            stmt.executeUpdate("DELETE FROM LQE_STRING_CONFIG");
            // Close failures in finally are logged only and do not change this result.
            return true;
                    
        } catch (SQLException e){

            JDBCUtilities.debugSQLExceptionInfo(logger, e);
            logger.error("An SQLException occurred while discovering existence of LQE table");
        }finally{      
            try {    	
            	if(stmt!=null)
            		stmt.close();
            }catch (SQLException e) {
            	logger.error("An error occurred on closing the statement",e);
            	JDBCUtilities.debugSQLExceptionInfo(logger, e);
            }	        	
            try{
            	if(conn!=null)
            		conn.close();
            }catch (SQLException e) {
            	logger.error("An error occurred on closing the statement",e);
            	JDBCUtilities.debugSQLExceptionInfo(logger, e);
            }	        	     
        }	       

        return false;
    }

    /**
     * Create an embedded derby database in a well known subdirectory 
     * @param dataDir The data directory within which the derby database will be created
     * @return A dataSource for connections to the embedded database
     * @throws StorageException if the data source could not be configured
     */
    public static DataSource initEmbeddedDerby(File dataDir) throws StorageException {
        // toURI ends with '/' only when dataDir exists as a directory. Then /data/ resolves to
        // /data/derbyDB; otherwise resolve replaces the last segment and derbyDB lands beside it.
        File derbyDir = new File(dataDir.toURI().resolve("derbyDB"));
        
        // Gives e.g. jdbc:derby:/data/derbyDB;create=true; create=true makes Derby create the
        // database on first connect when absent.
        String connectionString = MessageFormat.format("{0}:{1};create=true", "jdbc:derby", derbyDir.toString());
        // dbProps is null here; initDataSource accepts that.
        DataSource bds = initDataSource("org.apache.derby.jdbc.EmbeddedDriver", connectionString, null);
        logger.debug("Embedded Derby data source configured with connection: "+connectionString+"; and driver: org.apache.derby.jdbc.EmbeddedDriver"); 

        return bds;
    }
    
    /**
     * Log the details of an SQLException at debug level.
     */
    public static void debugSQLExceptionInfo(Log logger, SQLException e){
    
        // Returns early when debug is off, so no message strings are built.
        if (logger == null || logger.isDebugEnabled() != true || e == null)
            return;
        logger.debug("....SQLState: " + e.getSQLState());
        logger.debug("....SQLErrorCode: " + e.getErrorCode());
        logger.debug("....Message: " + e.getMessage());
        logger.debug("....SQLException: ", e);
    }
    
    /**
     * Determine the DBMS product and version:
     * @param dataSource The dataSource for the database under test
     * @return The DBMS product name and version 
     */
    public static String getJDBCProductVersion(DataSource dataSource)
    {
        // Stays empty when dataSource is null or the metadata call fails.
        StringBuilder dbVersion = new StringBuilder();

        if (dataSource != null) {
            try {
                Connection con = dataSource.getConnection();                
                DatabaseMetaData dmd = con.getMetaData();
            
                dbVersion.append(dmd.getDatabaseProductName());
                dbVersion.append(" ");
                dbVersion.append(dmd.getDatabaseProductVersion());

            } catch (SQLException e)
            {
                logger.debug("SQLException: SQLState: " + e.getSQLState() + " SQLErrorCode: " + e.getErrorCode() + " Message: " + e.getMessage());
                logger.error("An SQLException occurred while determining JDBC database information");
                e.printStackTrace();
            }
        }
        return dbVersion.toString();
    }

    public static String formatDatabaseActivity(String sql, long start, long stop){

        String use = MS;
        double d  = (double)(stop - start);
        // Expects a nanosecond difference. Above 999999 it is shown in milliseconds, e.g. 2500000
        // gives 2.5 millisecs; otherwise raw, e.g. 800 gives 800 nanosecs. MessageFormat applies
        // locale grouping to the number.
        if ( d > 999999d)
        {
            d /= 1e6;
            use = MS;
        } else
        {
            use = NS;
        }
        return MessageFormat.format(DBMSG, sql, d, use);
    }
    
    /**
     * Close all open resources of {@link ResultSet}s, {@link PreparedStatement}s and a {@link Connection}.
     * Result sets are closed first, then statements, then the connection.
     * @param conn The connection to the database. Should not remain open.
     * @param rsList The list of result sets to close
     * @param stmtList The list of prepared statements to close
     */
    public static void close(Connection conn, List<ResultSet> rsList, List<PreparedStatement> stmtList){
        
    	// Each group has its own try, so a failure closing result sets still lets statements and
    	// the connection close. Within a list, the first failure skips the rest of that list.
    	try {
	    	if(rsList!= null)
	            for(ResultSet rs:rsList){
		        	if(rs!=null)
		        		rs.close();
	    		}
    	} catch(SQLException e){
        	logger.error("An error occurred when closing a SQL resultSet",e);
        	JDBCUtilities.debugSQLExceptionInfo(logger, e);
        } 
        try {
        	if(stmtList!=null)
            	for(PreparedStatement stmt:stmtList){
            		if(stmt!=null)
            			stmt.close();
            	}
        }catch(SQLException e){
        	logger.error("An error occurred when closing a SQL statement",e);
        	JDBCUtilities.debugSQLExceptionInfo(logger,e);
        }
        try{
        	if(conn!=null)
        		conn.close();
        } catch(SQLException e){
        	logger.error("An error occurred when closing a SQL connection", e);
        	JDBCUtilities.debugSQLExceptionInfo(logger,e);
        }
    }
   
}

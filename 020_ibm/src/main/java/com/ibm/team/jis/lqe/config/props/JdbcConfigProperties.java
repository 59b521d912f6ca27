package com.ibm.team.jis.lqe.config.props;

import com.ibm.team.integration.lqe.lib.jdbc.JDBCUtilities;
import com.ibm.team.integration.lqe.lib.jdbc.Vendor;
import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.File;
import java.text.MessageFormat;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Turns the user-facing db.* settings into the driver and pool properties that the JDBC layer
 * reads. It also rewrites older dbconnection files in place to the db.* layout.
 */
public class JdbcConfigProperties {

    private static final Log logger = LogFactory.getLog(JdbcConfigProperties.class.getName());

    // a vendor type is required and determines the DB SQL driver to use
    public static final ConfigPropertyId<Vendor> VENDOR_TYPE = new ConfigPropertyId<Vendor>("db.vendor", Vendor.DERBY); //$NON-NLS-1$

    // The "location" is a single string to use in creating the JDBC connection. It can be a path to a folder for
    // Embedded Derby, or
    // a freeform string containing all the info required to make a legal JDBC connection to another DB vendor.
    public static final ConfigPropertyId<String> LOCATION = new ConfigPropertyId<String>("db.location", null); //$NON-NLS-1$

    // a password string for other DB vendors, substituted for {password} in the location string
    public static final ConfigPropertyId<String> PASSWORD = new ConfigPropertyId<String>("db.password", null); //$NON-NLS-1$

    // an optional prefix for the schema name
    public static final ConfigPropertyId<String> SCHEMA_PREFIX = new ConfigPropertyId<String>("db.schema.prefix", null); //$NON-NLS-1$

    // an optional schema name
    public static final ConfigPropertyId<String> SCHEMA_NAME = new ConfigPropertyId<String>("db.schema.name", null); //$NON-NLS-1$

    // some vendors may also require a name for the DB
    public static final ConfigPropertyId<String> NAME = new ConfigPropertyId<String>("db.name", null); //$NON-NLS-1$

    // The folder name to use for derby databases
    public static final String DERBY_FOLDER_NAME = "derbyDB"; //$NON-NLS-1$

    // SQL Server connection parameter that is turned off in the location
    public static final String SQLSERVER_UNICODE_PARAM = "sendStringParametersAsUnicode"; //$NON-NLS-1$

    /**
     * Construct a Properties object from raw data to connect to Derby or some other database
     * 
     * @param
     *        dataDir The data directory
     * @param
     *        dbConnection The user facing configuration properties
     * @param
     *        request
     * @param
     *        contextPath The application context path
     * @return The set of properties to connect to the database
     * @throws Exception
     *         if anything is invalid
     */
    public static final Properties fromDbConnectionProperties(File dataDir, Properties dbConnection,
            HttpServletRequest request, String contextPath) throws Exception {
        if (dataDir == null)
            throw new IllegalArgumentException("data directory can not be null");
    	if (dbConnection == null)
    		throw new IllegalArgumentException("user facing configuration properties can not be null");
        
        // Works on a copy, so the caller's Properties object is never changed. stringPropertyNames
        // also returns keys from dbConnection's defaults, so those are flattened into the copy
        // too.
        Properties config = new Properties();
        for (String name : dbConnection.stringPropertyNames())
            config.setProperty(name, dbConnection.getProperty(name));

        Properties properties = new Properties();

        String vendorValue = config.getProperty("db.vendor"); //$NON-NLS-1$
        if (vendorValue == null || vendorValue.isEmpty())
            throw error(request, "AppConfigServlet.jdbc.vendor"); //$NON-NLS-1$

        // The stored value must exactly match a Vendor constant name, the same form
        // upgradeIfNeeded writes with vendor.name().
        Vendor vendor = Vendor.valueOf(vendorValue);
        if (vendor == null)
            throw error(request, "AppConfigServlet.jdbc.vendor"); //$NON-NLS-1$

        String location = config.getProperty("db.location"); //$NON-NLS-1$
        if (location == null || location.isEmpty())
            throw error(request, "AppConfigServlet.jdbc.loc"); //$NON-NLS-1$

        properties.setProperty("driverClassName", vendor.getDriverClass()); //$NON-NLS-1$
        // contextPath must not be null. With its leading slash removed it becomes the default
        // schema name, so "/lqe" gives "LQE".
        String context = contextPath;
        if (context.startsWith("/")) //$NON-NLS-1$
            context = context.substring(1);

        String schemaPrefix;

        switch (vendor) {
        case DB2Z:
            // DB2Z needs db.name. Without it the method fails instead of building a URL.
            String name = config.getProperty("db.name"); //$NON-NLS-1$
            if (name == null || name.isEmpty())
                throw error(request, "AppConfigServlet.jdbc.z.name"); //$NON-NLS-1$
            properties.setProperty("com.ibm.team.integration.lqe.db.dbname", name); //$NON-NLS-1$

            // With prefix "APP" and context "/lqe" the schema prefix is "APP_LQE". With no prefix
            // it is just "LQE".
            String prefix = config.getProperty("db.schema.prefix"); //$NON-NLS-1$
            if (prefix == null || prefix.isEmpty())
                schemaPrefix = context.toUpperCase();
            else
                schemaPrefix = prefix + "_" + context.toUpperCase(); //$NON-NLS-1$
            properties.setProperty("com.ibm.team.integration.lqe.db.schemaPrefix", schemaPrefix); //$NON-NLS-1$
            break;

        case DERBY:
            // A Derby location may be stored relative to conf/<context>/ or may start with the
            // context folder. Both are stripped so the path resolves under dataDir: contextPath
            // "/lqe" turns "conf/lqe/derbyDB" into "derbyDB".
            String subDirectory = "conf" + contextPath + "/"; //$NON-NLS-1$ //$NON-NLS-2$

            if (location.startsWith(subDirectory))
                location = location.substring(subDirectory.length());

            String folder = contextPath.startsWith("/") ? contextPath.substring(1) : contextPath; //$NON-NLS-1$
            if (location.startsWith(folder))
                location = location.substring(folder.length());

            // Relative paths resolve against dataDir. Absolute paths are used as given.
            File folderFile = new File(location);
            if (!folderFile.isAbsolute())
                folderFile = new File(dataDir, location);
           
            // Derby returns early. No password, pool settings or extra keys from config are added
            // to its properties.
            return JDBCUtilities.createEmbeddedDerbyProperties(folderFile);

        case DB2I:
            // DB2I takes its full schema from db.schema.name, not from the prefix. upgradeIfNeeded
            // moves a version 2 db.schema.prefix into this key.
            schemaPrefix = config.getProperty("db.schema.name"); //$NON-NLS-1$

            if (schemaPrefix == null || schemaPrefix.isEmpty())
                schemaPrefix = context.toUpperCase();

            properties.setProperty("com.ibm.team.integration.lqe.db.schemaPrefix", schemaPrefix); //$NON-NLS-1$
            break;

        case SQLSERVER:
            // The parameter is appended only when the location does not mention it at all, so a
            // value the user wrote is kept. For example "//host:1433;databaseName=x" gains
            // ";sendStringParametersAsUnicode=false".
            if (!location.contains(SQLSERVER_UNICODE_PARAM)) {
                location += ";" + SQLSERVER_UNICODE_PARAM + "=false"; //$NON-NLS-1$ //$NON-NLS-2$
            }
            break;
        }

        // Every vendor except Derby needs db.password to be present. An empty value is accepted
        // and simply removes each {password} placeholder.
        String password = config.getProperty("db.password"); //$NON-NLS-1$
        if (password == null)
            throw error(request, "AppConfigServlet.jdbc.pass"); //$NON-NLS-1$
        location = location.replace("{password}", password);  	 //$NON-NLS-1$
        // The vendor's sub-protocol is prepended here, which is why upgradeIfNeeded strips it from
        // stored URLs.
        properties.setProperty("url", vendor.getSubProtocol() + location);		 //$NON-NLS-1$

        // Each pool setting takes a same-named key from dbConnection if there is one, and the
        // literal default otherwise.
        properties.setProperty("maxActive", config.getProperty("maxActive", "10")); //$NON-NLS-1$ //$NON-NLS-2$
        properties.setProperty("minIdle", config.getProperty("minIdle", "30")); //$NON-NLS-1$ //$NON-NLS-2$
        properties.setProperty("maxWait", config.getProperty("maxWait", "10000")); //$NON-NLS-1$ //$NON-NLS-2$
        properties.setProperty("initialSize", config.getProperty("initialSize", "10")); //$NON-NLS-1$ //$NON-NLS-2$
        properties.setProperty("poolPreparedStatements", config.getProperty("poolPreparedStatements", "true")); //$NON-NLS-1$ //$NON-NLS-2$
        properties.setProperty("removeAbandoned", config.getProperty("removeAbandoned", "true")); //$NON-NLS-1$ //$NON-NLS-2$
        properties.setProperty("defaultTransactionIsolation", config.getProperty("defaultTransactionIsolation", "READ_COMMITTED")); //$NON-NLS-1$ //$NON-NLS-2$

        // The computed keys are dropped from the copy so the pass-through loop below cannot
        // overwrite them with raw user values.
        config.remove("com.ibm.team.integration.lqe.db.dbname"); //$NON-NLS-1$
        config.remove("defaultTransactionIsolation"); //$NON-NLS-1$
        config.remove("driverClassName"); //$NON-NLS-1$
        config.remove("initialSize"); //$NON-NLS-1$
        config.remove("maxActive"); //$NON-NLS-1$
        config.remove("maxWait"); //$NON-NLS-1$
        config.remove("minIdle"); //$NON-NLS-1$
        config.remove("poolPreparedStatements"); //$NON-NLS-1$
        config.remove("removeAbandoned"); //$NON-NLS-1$
        config.remove("com.ibm.team.integration.lqe.db.schemaPrefix"); //$NON-NLS-1$
        config.remove("url"); //$NON-NLS-1$

        // Every remaining key, including the db.* entries, is copied into the result unchanged.
        for (String key : config.stringPropertyNames())
            properties.setProperty(key, config.getProperty(key));

        return properties;
    }

    /**
     * When a request is available, the message is built for the client of that request. Otherwise
     * the server-side text is used.
     */
    private static final Exception error(HttpServletRequest request, String nlsId) {
        if (request == null)
            return new Exception(Messages.getServerString(nlsId));
        else
            return new Exception(Messages.getClientString(nlsId, request));
    }

    /**
     * Rewrites a version 1 or version 2 dbconnection file to the current db.* layout and saves it.
     * A file that is already current is left alone. Any failure is reported with the appName
     * message.
     */
    public static void upgradeIfNeeded(FileConfiguration dbConnection, String appName, String contextPath)
            throws Exception {
    	if (dbConnection == null)
    		throw new IllegalArgumentException("user facing configuration properties can not be null");
    	
    	// If none of the version 1 keys are present, the file is version 2 or current.
    	if (!dbConnection.containsKey("driverClassName") //$NON-NLS-1$
        	&& !dbConnection.containsKey("url") //$NON-NLS-1$
        	&& !dbConnection.containsKey("com.ibm.team.integration.lqe.db.dbname") //$NON-NLS-1$
        	&& !dbConnection.containsKey("com.ibm.team.integration.lqe.db.schemaPrefix") //$NON-NLS-1$
        	&& !dbConnection.containsKey("username") //$NON-NLS-1$
        	&& !dbConnection.containsKey("password")) { //$NON-NLS-1$
    		
    		// upgrade a version 2 DB2I configuration that still has a schema prefix
    		if (	   dbConnection.containsKey("db.vendor") //$NON-NLS-1$
    				&& dbConnection.getString("db.vendor").equals(Vendor.DB2I.name()) //$NON-NLS-1$
    				&& dbConnection.containsKey("db.schema.prefix")) { //$NON-NLS-1$
    			
    			logger.debug("Converting dbconnection.properties from version 2."); //$NON-NLS-1$
                try {
                	String contextObject = contextPath;
                    if (contextObject.startsWith("/")) //$NON-NLS-1$
                    	contextObject = contextObject.substring(1);
                	// Prefix "APP" with context "/lqe" gives the schema name "APP_LQE". The name
                	// is set before the prefix is cleared, and both changes are saved together.
                	String schema = dbConnection.getString("db.schema.prefix") + "_" + contextObject.toUpperCase(); //$NON-NLS-1$ //$NON-NLS-2$
                	dbConnection.setProperty("db.schema.name", schema); //$NON-NLS-1$
                	dbConnection.clearProperty("db.schema.prefix"); //$NON-NLS-1$
                    dbConnection.save();
                } catch (Throwable e) {
                    throw new Exception(MessageFormat.format(Messages.getServerString("JdbcConfigProperties.upgrade"), appName), e); //$NON-NLS-1$
                }
    		}
    		// Returning here for current files means repeated calls change nothing.
    		return;
    	}
    	
    	logger.debug("Converting dbconnection.properties from version 1."); //$NON-NLS-1$
    	
        Vendor vendor = null;
        
        // determine the database vendor
        if (dbConnection.containsKey("driverClassName")) { //$NON-NLS-1$

            // The checks are not exclusive. If two vendors share a driver class, the later check
            // wins.
            String driver = dbConnection.getString("driverClassName"); //$NON-NLS-1$
            if (driver.equals(Vendor.DERBY.getDriverClass()))
                vendor = Vendor.DERBY;
            if (driver.equals(Vendor.DB2.getDriverClass()))
                vendor = Vendor.DB2;
            if (driver.equals(Vendor.DB2I.getDriverClass()))
                vendor = Vendor.DB2I;
            // DB2Z is recognized only by its driver class name followed by "Z".
            if (driver.equals(Vendor.DB2Z.getDriverClass() + "Z")) //$NON-NLS-1$
                vendor = Vendor.DB2Z;
        	if (driver.equals(Vendor.ORACLE.getDriverClass()))
        		vendor = Vendor.ORACLE;
        	if (driver.equals(Vendor.POSTGRESQL.getDriverClass()))
        		vendor = Vendor.POSTGRESQL;
            if (driver.equals(Vendor.SQLSERVER.getDriverClass()))
                vendor = Vendor.SQLSERVER;
        }
        
        // A missing or unknown driverClassName aborts before any property is changed.
        if (vendor == null)
        	throw new Exception(MessageFormat.format(Messages.getServerString("JdbcConfigProperties.upgrade"), appName)); //$NON-NLS-1$

        String user;
        String pass;

        try { // now we need to change all the properties

            dbConnection.clearProperty("driverClassName"); //$NON-NLS-1$
            dbConnection.setProperty("db.vendor", vendor.name()); //$NON-NLS-1$

            // Credentials are read before the old keys are cleared further down.
            user = dbConnection.getString("username", null); //$NON-NLS-1$
            pass = dbConnection.getString("password", null); //$NON-NLS-1$

            if (dbConnection.containsKey("url")) { //$NON-NLS-1$
                String url = dbConnection.getString("url"); //$NON-NLS-1$
                // The sub-protocol is stripped because fromDbConnectionProperties prepends it
                // again.
                if (url.startsWith(vendor.getSubProtocol()))
                    url = url.substring(vendor.getSubProtocol().length());

                if (!vendor.equals(Vendor.DERBY)) {
                	
                	// The credentials move into the location using each vendor's syntax.
                	// PostgreSQL "//host/db" becomes "//host/db?user=u&password={password}". The
                	// real password is kept separately in db.password.
                	if (user != null) {
                		
	                    if (vendor.equals(Vendor.POSTGRESQL)) 
	                    	url += "?user=" + user; 				//$NON-NLS-1$
	                    else if (vendor.equals(Vendor.SQLSERVER))
	                    	url += ";user=" + user; 			//$NON-NLS-1$
	                	else
	                		url += "user=" + user + ";";		//$NON-NLS-1$ //$NON-NLS-2$
                	}
                	
                	if (pass != null) {
	                	
	                    if (vendor.equals(Vendor.POSTGRESQL)) 
	                    	url += "&password={password}";   		//$NON-NLS-1$
	                    else if (vendor.equals(Vendor.SQLSERVER))
	                    	url += ";password={password}";    	//$NON-NLS-1$
	                	else
	                		url += "password={password};";     //$NON-NLS-1$
                	}
                }

                // Oracle URLs carry the password between the first "/" and "@". Example:
                // "thin:scott/tiger@host" gives pass "tiger" and url "thin:scott/{password}@host".
                // This overrides the password key. An empty "/@" segment is left as is.
                if (vendor.equals(Vendor.ORACLE)) {

                    int start = url.indexOf("/");//$NON-NLS-1$
                    int stop = url.indexOf("@");//$NON-NLS-1$
                    if (start != -1 && stop != -1 && stop > start && (stop != (start + 1)))
                    {
                        pass = url.substring(start + 1, stop);
                        url = url.replace(pass, "{password}");//$NON-NLS-1$
                    }
                }

                // "/data/db;create=true" becomes "/data/db/derbyDB".
                if (vendor.equals(Vendor.DERBY)) {

                    String part = ";create=true";//$NON-NLS-1$
                    if (url.endsWith(part))
                        url = url.substring(0, url.length() - part.length());

                    if (!url.endsWith(DERBY_FOLDER_NAME)) {

                        if (!url.endsWith("/")) //$NON-NLS-1$
                            url += "/"; //$NON-NLS-1$

                        url += DERBY_FOLDER_NAME;
                    }
                }

                dbConnection.setProperty("db.location", url); //$NON-NLS-1$
            }

            dbConnection.clearProperty("url"); //$NON-NLS-1$
            dbConnection.clearProperty("username"); //$NON-NLS-1$
            // no password is kept for derby
            if (pass != null && !vendor.equals(Vendor.DERBY)) {
            	logger.debug("Converting password dbconnection.properties from version 1."); //$NON-NLS-1$
            	dbConnection.setProperty("db.password", pass); //$NON-NLS-1$
            }
            dbConnection.clearProperty("password"); //$NON-NLS-1$

            // the old db name property becomes the "name" property
            if (dbConnection.containsKey("com.ibm.team.integration.lqe.db.dbname")) { //$NON-NLS-1$
                dbConnection.setProperty("db.name", dbConnection.getString("com.ibm.team.integration.lqe.db.dbname")); //$NON-NLS-1$ //$NON-NLS-2$
                dbConnection.clearProperty("com.ibm.team.integration.lqe.db.dbname"); //$NON-NLS-1$
            }

            // The version 1 schemaPrefix becomes the full db.schema.name; no context is appended.
            if (dbConnection.containsKey("com.ibm.team.integration.lqe.db.schemaPrefix")) { //$NON-NLS-1$
                dbConnection.setProperty("db.schema.name", dbConnection.getString("com.ibm.team.integration.lqe.db.schemaPrefix")); //$NON-NLS-1$ //$NON-NLS-2$
                dbConnection.clearProperty("com.ibm.team.integration.lqe.db.schemaPrefix"); //$NON-NLS-1$
            }

            // All changes above are written in this single save.
            dbConnection.save();

        } catch (Throwable e) {
            throw new Exception(MessageFormat.format(Messages.getServerString("JdbcConfigProperties.upgrade"), appName), e); //$NON-NLS-1$
        }
    }
}

/*
 * Turns a user-facing database connection setup (vendor, location, password, schema and name keys)
 * into JDBC connection-pool properties. It also rewrites older setup files that hold raw
 * driverClassName, url, username and password keys into that user-facing form.
 * fromDbConnectionProperties checks the required keys, derives vendor-specific schema settings and
 * builds the url by filling in the password placeholder. It then adds pool defaults and copies the
 * user's remaining keys on top. upgradeIfNeeded edits a FileConfiguration in place and saves it,
 * and its output is what fromDbConnectionProperties later reads.
 */
package com.ibm.team.jis.lqe.config.props;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.jdbc.JDBCUtilities;
import com.ibm.team.integration.lqe.lib.jdbc.Vendor;
import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.File;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.configuration.FileConfiguration;

public class JdbcConfigProperties {
	/**
	 * Keys and defaults of the user-facing settings; the methods below read these same keys by
	 * literal string.
	 */
	public static final ConfigPropertyId<Vendor>	VENDOR_TYPE	= new ConfigPropertyId<Vendor>("db.vendor",					Vendor.DERBY);
	public static final ConfigPropertyId<String>		LOCATION				= new ConfigPropertyId<String>("db.location",				null);
	public static final ConfigPropertyId<String>		PASSWORD					= new ConfigPropertyId<String>("db.password",				null);
	public static final ConfigPropertyId<String>		SCHEMA_PREFIX				= new ConfigPropertyId<String>("db.schema.prefix",			null);
	public static final ConfigPropertyId<String>		SCHEMA_NAME				= new ConfigPropertyId<String>("db.schema.name",				null);
	public static final ConfigPropertyId<String> 		NAME					= new ConfigPropertyId<String>("db.name",					null);
	
	/**
	 * The upgrade appends this folder name to a Derby url, so the database sits inside it.
	 */
	public static final String DERBY_FOLDER_NAME = "derbyDB";
	
	/**
	 * dataDir and dbConnection must be non-null, and contextPath is dereferenced without a check.
	 * request may be null, which switches errors to server-localized text. For Derby the result
	 * comes straight from JDBCUtilities, so password and pool settings are not applied.
	 */
	public static final Properties fromDbConnectionProperties(File dataDir, Properties dbConnection, HttpServletRequest request, String contextPath) throws Exception {
		if(dataDir == null) throw new IllegalArgumentException("data directory can not be null");
		if(dbConnection == null) throw new IllegalArgumentException("user facing configuration properties can not be null");
		
		// Works on a copy so that the removals below never touch the caller's Properties.
		Properties config = new Properties();
		for(String n: dbConnection.stringPropertyNames()) {
			config.setProperty(n, dbConnection.getProperty(n));
		}
		
		Properties properties = new Properties();
		
		String vendorValue = config.getProperty("db.vendor");
		if(vendorValue == null || vendorValue.isEmpty()) {
			throw error(request, "AppConfigServlet.jdbc.vendor");
		}
		// An unrecognized vendor name makes the enum valueOf throw IllegalArgumentException rather
		// than the localized error.
		Vendor vendor = Vendor.valueOf(vendorValue);
		
		if(vendor == null) {
			throw error(request, "AppConfigServlet.jdbc.vendor");
		}
		
		String location = config.getProperty("db.location");
		if(location == null || location.isEmpty()) {
			throw error(request, "AppConfigServlet.jdbc.loc");
		}
		
		// For example, "/jis" gives "jis"; it is upper-cased below to form default schema names.
		String contextName = contextPath.startsWith("/") ? contextPath.substring(1): contextPath;
		
		switch(vendor) {
		case DERBY:
			// For contextPath "/jis" the prefix is "conf/jis/", so location "conf/jis/derbyDB"
			// becomes "derbyDB", which is then resolved against dataDir.
			String prefix = new StringBuilder("conf").append(contextPath).append("/").toString();
			if(location.startsWith(prefix)) {
				location = location.substring(prefix.length());
			}
			String app = contextPath.startsWith("/") ? contextPath.substring(1): contextPath;
			if(location.startsWith(app)) {
				location = location.substring(app.length());
			}
			
			File derbyDir = new File(location);
			if(!derbyDir.isAbsolute()) {
				derbyDir = new File(dataDir, location);
			}
	
			return JDBCUtilities.createEmbeddedDerbyProperties(derbyDir);
		// With db.schema.prefix "LQE" and context "/jis" the prefix becomes "LQE_JIS"; without a
		// prefix it is just "JIS". DB2Z also requires db.name.
		case DB2Z:
			String schemaPrefix = config.getProperty("db.schema.prefix");
			if(schemaPrefix != null && !schemaPrefix.isEmpty()) {
				schemaPrefix = new StringBuilder(schemaPrefix).append("_").append(contextName.toUpperCase()).toString();
			} else {
				schemaPrefix = contextName.toUpperCase();
			}
			
			properties.setProperty("com.ibm.team.integration.lqe.db.schemaPrefix", schemaPrefix);
			
			String dbName = config.getProperty("db.name");
			
			if(dbName == null || dbName.isEmpty()) {
				throw error(request, "AppConfigServlet.jdbc.z.name");
			}
			
			properties.setProperty("com.ibm.team.integration.lqe.db.dbname", dbName);
			
			break;
		// The DB2I schema name is used as given, defaulting to the upper-cased context name, but
		// it is stored under the schemaPrefix key.
		case DB2I:
			String schema = config.getProperty("db.schema.name");
			if(schema == null || schema.isEmpty()) {
				schema = contextName.toUpperCase();
			}
			
			properties.setProperty("com.ibm.team.integration.lqe.db.schemaPrefix", schema);
			
			break;
			
		// Other vendors need no extra keys beyond the shared url and driver settings.
		default: break;
		}
		
		properties.setProperty("driverClassName", vendor.getDriverClass());
		
		String password = config.getProperty("db.password");
		// Only a missing key is rejected; an empty password is accepted.
		if(password == null) {
			throw error(request, "AppConfigServlet.jdbc.pass");
		}
		
		// Every "{password}" in the location is replaced. For example, a PostgreSQL location
		// "//h/db?user=u&password={password}" becomes the sub-protocol followed by that text with
		// the real password in place.
		properties.setProperty("url", vendor.getSubProtocol() + location.replace("{password}", password));
		
		// A value the user supplied under the same key wins over each default shown here.
		properties.setProperty("maxActive",					config.getProperty("maxActive", "10"));
		properties.setProperty("minIdle", 					config.getProperty("minIdle", "30"));
		properties.setProperty("maxWait", 					config.getProperty("maxWait", "10000"));
		properties.setProperty("initialSize", 				config.getProperty("initialSize", "10"));
		properties.setProperty("poolPreparedStatements", 	config.getProperty("poolPreparedStatements", "true"));
		properties.setProperty("removeAbandoned", 			config.getProperty("removeAbandoned", "true"));
		properties.setProperty("defaultTransactionIsolation", config.getProperty("defaultTransactionIsolation", "READ_COMMITTED"));
		
		// Dropping these keys keeps the copy loop below from overwriting the computed url, driver
		// and schema values with raw user entries. The db.* keys are left in and get copied too.
		config.remove("com.ibm.team.integration.lqe.db.dbname");
		config.remove("defaultTransactionIsolation");
		config.remove("driverClassName");
		config.remove("initialSize");
		config.remove("maxActive");
		config.remove("maxWait");
		config.remove("minIdle");
		config.remove("poolPreparedStatements");
		config.remove("removeAbandoned");
		config.remove("com.ibm.team.integration.lqe.db.schemaPrefix");
		config.remove("url");
		
		// Add what the user specified over the top...
		for(String n: config.stringPropertyNames()) {
			properties.setProperty(n, config.getProperty(n));
		}
		
		return properties;
	}
	
	/**
	 * Picks the client-localized message when a request is present, otherwise the server one.
	 */
	private static final Exception error(HttpServletRequest request, String nlsId) {
		if(request == null) {
			return new Exception(Messages.getServerString(nlsId));
		}
		return new Exception(Messages.getClientString(nlsId, request));
	}
	
	/**
	 * contextPath is only used for the DB2I schema conversion. Every change is persisted with
	 * save(), and failures are rethrown with appName in the message.
	 */
	public static void upgradeIfNeeded(FileConfiguration dbConnection, String appName, String contextPath) throws Exception {
		
		if(dbConnection == null) throw new IllegalArgumentException("user facing configuration properties can not be null");
		
		// If even one of these six legacy keys is present, the file is treated as the old format
		// and fully converted below.
		if(!dbConnection.containsKey("driverClassName") && !dbConnection.containsKey("url") && !dbConnection.containsKey("com.ibm.team.integration.lqe.db.schemaPrefix")
				&& !dbConnection.containsKey("com.ibm.team.integration.lqe.db.dbname") && !dbConnection.containsKey("username") && !dbConnection.containsKey("password")) {
			
			// A DB2I schema prefix becomes a full schema name
			if(dbConnection.containsKey("db.vendor") && dbConnection.getString("db.vendor").equals(Vendor.DB2I.name()) && dbConnection.containsKey("db.schema.prefix")) {
				try {
					String contextName = contextPath.startsWith("/") ? contextPath.substring(1): contextPath;
					// For example, prefix "LQE" with context "/jis" becomes db.schema.name
					// "LQE_JIS".
					dbConnection.setProperty("db.schema.name", new StringBuilder(String.valueOf(dbConnection.getString("db.schema.prefix"))).append("_").append(contextName.toUpperCase()).toString());
					dbConnection.clearProperty("db.schema.prefix");
					dbConnection.save();
				} catch (Throwable e) {
					throw new Exception(MessageFormat.format(Messages.getServerString("JdbcConfigProperties.upgrade"), new Object[]{appName}), e);
				}
			}
			
			// Already in the current format, nothing else to upgrade.
			return;
		}
			
		Vendor vendor = null;
		
		// The way we used to determine which vendor 
		if(dbConnection.containsKey("driverClassName")) {
			// Each check runs in turn, so a later match overrides an earlier one. DB2Z is matched
			// against its driver class with "Z" appended.
			String driver = dbConnection.getString("driverClassName");
			if(driver.equals(Vendor.DERBY.getDriverClass())) vendor = Vendor.DERBY;
			if(driver.equals(Vendor.DB2.getDriverClass())) vendor = Vendor.DB2;
			if(driver.equals(Vendor.DB2I.getDriverClass())) vendor = Vendor.DB2I;
			if(driver.equals(Vendor.DB2Z.getDriverClass() + "Z")) vendor = Vendor.DB2Z;
			if(driver.equals(Vendor.ORACLE.getDriverClass())) vendor = Vendor.ORACLE;
			if(driver.equals(Vendor.POSTGRESQL.getDriverClass())) vendor = Vendor.POSTGRESQL;
			if(driver.equals(Vendor.SQLSERVER.getDriverClass())) vendor = Vendor.SQLSERVER;
		}
		
		// Reached when driverClassName is absent or matches no known vendor; nothing has been
		// changed yet.
		if(vendor == null) {
			// Unknown or missing driver class
			throw new Exception(MessageFormat.format(Messages.getServerString("JdbcConfigProperties.upgrade"), new Object[]{appName}));
		}
		
		try {
			// Alright, now we have a vendor. Lets upgrade...
			dbConnection.clearProperty("driverClassName");
			dbConnection.setProperty("db.vendor", vendor.name());
			
			String user = dbConnection.getString("username", null);
			String pass = dbConnection.getString("password", null);
			
 			// The stored location omits the sub-protocol, because fromDbConnectionProperties adds
 			// it back.
 			if(dbConnection.containsKey("url")) {
				String url = dbConnection.getString("url");
				if(url.startsWith(vendor.getSubProtocol())) {
					url = url.substring(vendor.getSubProtocol().length());
				}
				
				// The username and password are folded into the url, and the password becomes the
				// placeholder that fromDbConnectionProperties fills in. For example, PostgreSQL
				// "//h/db" with both set becomes "//h/db?user=u&password={password}".
				if(!vendor.equals(Vendor.DERBY)) {
					if(user != null) {
						if(vendor.equals(Vendor.POSTGRESQL)) { // Postgres uses ?user= as the first arg
							url += "?user=" + user;
						} else if(vendor.equals(Vendor.SQLSERVER)) { // SqlServer uses ;user= as the first arg
							url += ";user=" + user;
						} else {
							 url += ("user=" + user + ";"); 
						}
					}
					if(pass != null) {
						if(vendor.equals(Vendor.POSTGRESQL)) {
							url += "&password={password}";
						} else if(vendor.equals(Vendor.SQLSERVER)) {
							url += ";password={password}";
						} else {
							url += ("password={password};");
						}
					}
				}
						
				// Takes the text between the first "/" and the first "@" as the password. For
				// example, "scott/tiger@host" yields pass "tiger" and url "scott/{password}@host".
				if(vendor.equals(Vendor.ORACLE)) {
					// Remove the pass from %user/pass@...
					int start = url.indexOf("/");
					int stop = url.indexOf("@");
					if(start != -1 && stop != -1 && stop > start && stop != start + 1) {
						pass = url.substring(start + 1, stop);
						url = url.replace(pass, "{password}");
					}
				}
				
				// For example, "/data/db;create=true" becomes "/data/db/derbyDB".
				if(vendor.equals(Vendor.DERBY)) {
					if(url.endsWith(";create=true")) {
						url = url.substring(0, url.length() - ";create=true".length());
					}
					
					// The database lives in the Derby folder.
					if(!url.endsWith(DERBY_FOLDER_NAME)) {
						if(!url.endsWith("/")) {
							url += "/";
						}
						url += DERBY_FOLDER_NAME;
					}
				}
				
				dbConnection.setProperty("db.location", url);
			}
			dbConnection.clearProperty("url");
			dbConnection.clearProperty("username");
			// Derby needs no password, so none is kept for it.
			if(pass != null && !vendor.equals(Vendor.DERBY)) {
				dbConnection.setProperty("db.password", pass);
			}
			dbConnection.clearProperty("password");
			// The legacy dbname and schemaPrefix values are renamed to their user-facing keys.
			if(dbConnection.containsKey("com.ibm.team.integration.lqe.db.dbname")) {
				dbConnection.setProperty("db.name", dbConnection.getString("com.ibm.team.integration.lqe.db.dbname"));
				dbConnection.clearProperty("com.ibm.team.integration.lqe.db.dbname");
			}
			if(dbConnection.containsKey("com.ibm.team.integration.lqe.db.schemaPrefix")) {
				dbConnection.setProperty("db.schema.name", dbConnection.getString("com.ibm.team.integration.lqe.db.schemaPrefix"));
				dbConnection.clearProperty("com.ibm.team.integration.lqe.db.schemaPrefix");
			}
			
			// Saves once after all edits; any failure, including from save, is wrapped with
			// appName.
			dbConnection.save();
		} catch(Throwable t) {
			throw new Exception(MessageFormat.format(Messages.getServerString("JdbcConfigProperties.upgrade"), new Object[]{appName}), t);
		}
	}
}

/*
 * Starts the application when the web context comes up and tears it down when the context stops.
 * Startup marks the app as in configuration mode, sets up logging, loads lqe.properties, resolves
 * the data directory and installs encryption keys. It hands a JDBC configuration to AppInitializer
 * only when dbconnection.properties exists or an existing Derby directory is adopted. Shutdown
 * reads back the attributes written at startup (lqe.jdbcDataSource, lqe.jdbcDataSourceConfig,
 * lqe.appDataDirectory) to close the pool, stop Derby and deregister this web app's drivers.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.indexer.reader.FetchUtils;
import com.ibm.team.integration.lqe.lib.jdbc.Vendor;
import com.ibm.team.integration.lqe.lib.jdbc.crypto.AesEncrypter;
import com.ibm.team.integration.lqe.lib.jdbc.crypto.CustomerKeys;
import com.ibm.team.integration.lqe.lib.jdbc.crypto.Encrypter;
import com.ibm.team.jis.lqe.config.props.JdbcConfigProperties;
import com.ibm.team.jis.lqe.config.utils.LQEFileConfigurationBuilder;
import com.ibm.team.jis.lqe.maintenance.upgrade.IVersion;
import com.ibm.team.jis.lqe.maintenance.upgrade.VersionUtil;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.utils.DateUtils;

public class LQServletContextListener implements ServletContextListener {
	/**
	 * Assigned only after configureLogging has run, so the logger binds to that configuration; it
	 * stays null if startup fails earlier, which is why the catch block checks it.
	 */
	private static Log _logger; 
	
	@Override
	public void contextInitialized(ServletContextEvent sce) {
		final ServletContext sc = sce.getServletContext();
		// The flag is published before any work and set true only at the very end, so it stays
		// false on the configuration-mode early return and on any failure.
		AtomicBoolean initDone = new AtomicBoolean(false);
		sc.setAttribute("lqe.servletContextInitDone", initDone);
		
		final String contextPath = sc.getContextPath();
		sc.setAttribute("lqe.appState", Constants.AppState.CONFIGURATION_MODE);
		try {
			// The config location must be set before logging is configured from it, and the logger
			// is fetched only after both calls.
			LQEFileConfigurationBuilder.initConfigLocationIfNotSet(contextPath);
			LQEFileConfigurationBuilder.configureLogging(contextPath);
			_logger = LogFactory.getLog(LQServletContextListener.class.getName());
			Object[] arguments = new Object[] {contextPath, SCUtil.getAppTitle(sc)};
			_logger.info(MessageFormat.format(Messages.getServerString("LQServletContextListener.start"), arguments));

			IVersion appVersion = VersionUtil.getVersionFromFile();
			sc.setAttribute("lqe.appVersion", appVersion);
			
			FileConfiguration fileConfig = LQEFileConfigurationBuilder.buildLQEConfiguration(contextPath, "lqe.properties", true);
			if (fileConfig != null) {
				sc.setAttribute("lqe.fileconfig", fileConfig);
			}
			
			setBacklinkSupport(sc);
			
			File dataDir = calculateDataDir(fileConfig, contextPath);
			sc.setAttribute("lqe.appDataDirectory", dataDir);
			_logger.debug("Using data directory: " + dataDir.getAbsolutePath());

			FileConfiguration dbConfig = LQEFileConfigurationBuilder.buildLQEConfiguration(contextPath,
					"dbconnection.properties", false);
			
			FileConfiguration nodeFile = LQEFileConfigurationBuilder.buildLQEConfiguration(contextPath,
					"lqe.node.id", false);
			// The absence of the lqe.node.id file is what marks a new install, which later decides
			// whether a fresh encryption key is created.
			boolean newInstall = (nodeFile == null);
			
			if (dbConfig == null) {
				_logger.debug("dbconnection.proeprties was not found.");
			} else 	{
				_logger.debug( "dbconnection.proeprties was found." );
				// Only whether the password is present and whether it is encrypted is logged,
				// never its value.
				_logger.debug( "db.password is set: " + dbConfig.containsKey("db.password"));
				_logger.debug( "db.password is encrypted: " + Encrypter.isEncrypted(dbConfig, "db.password"));
			}
			sc.setAttribute("verify_certificates", true);
			sc.setAttribute("suppress_certificate_warning", false);
			
			boolean existingDerby = false;
			{

				File derbyDB = new File(dataDir, "derbyDB");
				// With no dbconnection.properties but a derbyDB directory in the data directory, a
				// connection file pointing at that relative location is written and saved, so
				// later startups find it directly.
				if (dbConfig == null && derbyDB.exists() && derbyDB.isDirectory()) {
					dbConfig = LQEFileConfigurationBuilder.buildLQEConfiguration(contextPath,
							"dbconnection.properties", true);
					// Assume existing derby db
					dbConfig.setProperty("db.vendor", Vendor.DERBY.name());
					dbConfig.setProperty("db.location", "derbyDB");
					dbConfig.save();
					existingDerby = true;
				}
			}
			// Load the key file if it exists. Otherwise create a new key when
			// there is no db config, an existing derby db or a new install,
			// and set up a legacy key file in all other cases.
			setupEncryption(dataDir, dbConfig==null || existingDerby || newInstall);
			
			// Returning here leaves the init flag false and the app in configuration mode until a
			// database is configured.
			if (dbConfig == null) {
				sc.setAttribute("lqe.appState", Constants.AppState.CONFIGURATION_MODE);
				_logger.warn(MessageFormat.format(Messages.getServerString("LQServletContextListener.noJdbc"), SCUtil.getAppTitle(sc)));
				return;
			} 
			JdbcConfigProperties.upgradeIfNeeded(dbConfig, SCUtil.getAppTitle(sc), sc.getContextPath());
			sc.setAttribute("lqe.jdbcDataSourceConfig", dbConfig);
	        // The password is decrypted in memory only so the JDBC properties built on the next
	        // line carry the usable value.
	        if (Encrypter.isEncrypted(dbConfig, "db.password")) {
	        	_logger.debug("Attempting to decrypt password.");
	        	Encrypter.decryptPassword(dbConfig, "db.password");
	        }
	        AppInitializer.initialize(sc, JdbcConfigProperties.fromDbConnectionProperties(dataDir, LQEFileConfigurationBuilder.toProperties(dbConfig), null, sc.getContextPath()));
	        // Re-encrypts and saves after initialization. If the password was encrypted on disk,
	        // it was decrypted above, so it is encrypted and saved again. If it was plain text on
	        // disk, it is encrypted here for the first time. Either way the saved file ends up
	        // holding the encrypted form.
	        if (dbConfig.containsKey("db.password") && !Encrypter.isEncrypted(dbConfig, "db.password")) {
	        	_logger.debug("Attempting to encrypt password.");
				Encrypter.encryptPassword(dbConfig, "db.password");
	        	dbConfig.save();
	        	_logger.debug("Saved dbconnection.properties after initialization.s");
	        }
	        initDone.set(true);
		} catch (Exception e) {
			// Any startup exception marks the app as failed and is rethrown as a RuntimeException,
			// so the container sees the failed deployment.
			sc.setAttribute("lqe.appState", Constants.AppState.INIT_FAILED);
			if (_logger != null) {
				_logger.error(MessageFormat.format(Messages.getServerString("servletcontext.failure"), SCUtil.getAppTitle(sc)), e);
			}
			throw new RuntimeException(MessageFormat.format(Messages.getServerString("servletcontext.failure"), SCUtil.getAppTitle(sc)), e);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		final ServletContext sc = sce.getServletContext();
		_logger.info(MessageFormat.format(Messages.getServerString("LQServletContextListener.stop"), SCUtil.getAppTitle(sc)));
		// Set to false by any failed cleanup step; the success message is logged only if every
		// step succeeded.
		boolean endsWell = true;
		// The initializer and readers are stopped before the data source is closed.
		AppInitializer.shutdown(sce.getServletContext());
		SCUtil.shutdownReaders(sc); 

		DataSource _ds = (DataSource) sce.getServletContext().getAttribute("lqe.jdbcDataSource");
		if (_ds != null) {
			// Only a BasicDataSource pool is closed here; other DataSource types are left as they
			// are.
			if (_ds instanceof BasicDataSource) {
				// close pool
				try{
					_logger.debug("Attempting to close ds");
					((BasicDataSource)_ds).close();	
				}catch(Exception e){
					_logger.error(Messages.getServerString("LQServletContextListener.derby"), e);
					endsWell = false;
				}
				
			}
			//shutdown derby database
			FileConfiguration dbConfig = (FileConfiguration) sce.getServletContext().getAttribute(
					"lqe.jdbcDataSourceConfig");
			if (dbConfig != null) {
				String vendor = dbConfig.getString("db.vendor");
				if (vendor != null && vendor.equals(Vendor.DERBY.name())) {
					File dataDir = (File)sc.getAttribute("lqe.appDataDirectory");
					if ( dataDir!= null) {
						try{
							// The connection URL is rebuilt from the same configuration used at
							// startup, and ;shutdown=true is appended to ask Derby to stop the
							// database.
							Properties jdbcProps = JdbcConfigProperties.fromDbConnectionProperties(dataDir,
									LQEFileConfigurationBuilder.toProperties(dbConfig), null, sc.getContextPath());
							String url = jdbcProps.getProperty("url");
							_logger.debug("Attempting to shutdown derby");
							DriverManager.getConnection(url + ";shutdown=true");
						}catch(SQLException e){
							// expected when derby shuts down
						}catch(Exception  e){
							_logger.error(Messages.getServerString("LQServletContextListener.derby"), e);
							endsWell = false;
						}
					}
					// DriverManager is shared across the JVM, so only drivers whose classes came
					// from this web app's class loader are deregistered, leaving other
					// applications' drivers registered.
					Enumeration<Driver> jdbcDrivers = DriverManager.getDrivers();
					ClassLoader lqeClassLoader = this.getClass().getClassLoader();
					while( jdbcDrivers.hasMoreElements()){
						Driver jdbcDriver = jdbcDrivers.nextElement();
						if( lqeClassLoader != null && lqeClassLoader == jdbcDriver.getClass().getClassLoader()){
							try{
								_logger.debug("Attempting to deregister driver");
								DriverManager.deregisterDriver(jdbcDriver);
							}catch(Exception e){
								_logger.error(Messages.getServerString("LQServletContextListener.derby"), e);
								endsWell = false;
							}
						}
					}
				}
			}
		}
		if (endsWell) {
			_logger.info(MessageFormat.format(Messages.getServerString("LQServletContextListener.stopsuccess"), SCUtil.getAppTitle(sc)));
		}
		// clear the thread local date formats cached by DateUtils so they
		// keep no reference to this class loader
		DateUtils.clearThreadLocal();

	}

	/**
	 * Resolves the data root in order. First is lqe.data.root from lqe.properties, taken as a URL
	 * such as file:/opt/data or, if that fails to parse, as a plain path. Next is the directory
	 * holding lqe.properties. Without a file config, the system property <context>.config.location
	 * is used, then JAZZ_HOME. For example, context path /lqe reads lqe.config.location, and with
	 * JAZZ_HOME=/opt/x it yields /opt/x/lqe.
	 */
	private File calculateDataDir(FileConfiguration fileConfig, String contextPath) throws ConfigurationException {
		File dataDir = null;
		if (fileConfig != null) {
			String loc = fileConfig.getString("lqe.data.root", null);
			if (loc != null) {
				try {
					URL url = new URL(loc);
					dataDir = new File(url.toURI());
				} catch (MalformedURLException | URISyntaxException e) {
					dataDir = new File(loc);
				}
			} else {
				dataDir = fileConfig.getFile().getParentFile();
			}
		}
		if (dataDir == null) {
			String context = contextPath.startsWith("/") ? contextPath.substring(1) : contextPath;
			String propertyName = String.format("%s.config.location", context);
			String loc = System.getProperty(propertyName);
			if (loc == null) {
				loc = System.getProperty("JAZZ_HOME");
			}
			if (loc == null) {
				throw new ConfigurationException(
						"Failed to find the lqe configuration root. Please specify either JAZZ_HOME or " + propertyName + " property");
			}
			dataDir = new File(loc, contextPath);
			if (!dataDir.exists()) {
				try {
					// When loc/contextPath does not exist, loc itself must parse as a URL; a plain
					// path such as /opt/x is not a valid URL and ends in a ConfigurationException.
					dataDir = LQEFileConfigurationBuilder.getFileFromLocation(new URL(loc)).getAbsoluteFile();
				} catch (MalformedURLException e) {
					_logger.error(Messages.getServerString("LQServletContextListener.uri"), e);
					throw new ConfigurationException(
							"Failed to find the lqe configuration root. Please specify either JAZZ_HOME or " + propertyName + " property");
				}
			}
		}
		return dataDir;
	}

	/**
	 * Sets the shared backlink-header flag only for a link index provider; it is never reset to
	 * false here.
	 */
	private static void setBacklinkSupport(ServletContext sc){
		if (ConfigUtil.isLinkIndexProvider(sc)){
			FetchUtils.USE_BACKLINK_AGENT_HEADER.set(true);
		}
	}
	
	/**
	 * lqe.key in the data directory is created, or set up as a legacy key file, only when it is
	 * missing. It is then loaded in every case and installed as the process-wide customer keys,
	 * before contextInitialized makes any password decrypt or encrypt call.
	 */
	private void setupEncryption(File dataDir, boolean createNewKey) throws IOException {

		File keyFile = new File(dataDir, "lqe.key");
		if (!keyFile.isFile()) {
			if (createNewKey) {
				_logger.debug("new install gets new unique key");
				CustomerKeys newKeys = new CustomerKeys();
				newKeys.save(keyFile);
				
			} else {
				_logger.debug("existing install, setup legacy key file");
				CustomerKeys.setupLegacyKeyFile(keyFile);
			}
		}else{
			_logger.debug("lqe.key file exists. Loading keys.");
		}
		CustomerKeys keys = new CustomerKeys(keyFile);
		AesEncrypter.CUSTOMER_KEYS.set(keys);
	}
}

package com.ibm.team.jis.lqe;

import com.hp.hpl.jena.datatypes.TypeMapper;
import com.ibm.team.jis.lqe.acp.AcpCacheManager;
import com.ibm.team.jis.lqe.auth.inbound.AuthConfigHelper;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.cache.MapCache;
import com.ibm.team.jis.lqe.config.DefaultedConfiguration;
import com.ibm.team.jis.lqe.config.IVersion;
import com.ibm.team.jis.lqe.config.impl.AppConfig;
import com.ibm.team.jis.lqe.config.impl.DataVersion;
import com.ibm.team.jis.lqe.config.impl.DefaultAppConfig;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.config.utils.LQEDBConfigurationBuilder;
import com.ibm.team.jis.lqe.config.utils.LQEFileConfigurationBuilder;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.http.HttpClientFactory;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpContextFactory;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.maintenance.IConfigBackupRestoreAdvisor;
import com.ibm.team.jis.lqe.maintenance.RestoreException;
import com.ibm.team.jis.lqe.maintenance.RestoreTask;
import com.ibm.team.jis.lqe.maintenance.RestoreTaskMetrics;
import com.ibm.team.jis.lqe.maintenance.upgrade.AppVersion;
import com.ibm.team.jis.lqe.maintenance.upgrade.VersionUtil;
import com.ibm.team.jis.lqe.metrics.IMetricsStore;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.JDBCUtilities;
import com.ibm.team.jis.lqe.util.NonValidatingXMLLiteralType;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates the initial configuration for a LQ QueryEngine
 * 
 * Several items are created in "contextInitialized" and are subsequently stored in the servletContext for
 * use by the rest of the application.
 * 
 * The attributes stored in the context include:
 * <table>
 * <thead>
 * <tr><th align="left">Attribute</th><th align="left">Type</th><th align="left">Name</th></tr>
 * </thead>
 * <tbody>
 * <tr><td>Configuration for LQ</td>
 *     <td>apache common configuration</td>
 *     <td>lqe.configuration</td></tr>
 * </tbody>
 * </table>
 * 
 * The following table describes the system properties used to locate the configuration root when
 * lqe.properties does not provide one.
 * 
 * <table>
 * <thead>
 * <tr><th align="left">Property</th><th align="left">Description</th><th align="left">valid
 * Values</th></tr>
 * </thead>
 * <tbody>
 * <tr><td>lqe.config.location</td>
 *     <td>Specifies the location of the configuration root, falling back to JAZZ_HOME</td>
 *     <td>A string representing a URL or a path</td></tr>
 * </tbody>
 * </table>
 */

public class LQServletContextListener implements ServletContextListener {
	/**
	 * Stays null until logging has been configured in contextInitialized, so the catch block there
	 * has to check it before use.
	 */
	private static Log logger;

	public static final Properties defaultConfig = new Properties();
	private boolean isUsingEmbeddedDerby = false;
	private DataSource bds = null;

	/**
	 * Steps run in a fixed order: logging, file configuration, data directory, data source,
	 * tables, caches, database configurations, optional restore, application configuration, then
	 * the application state. Any exception sets INIT_FAILED and is rethrown. The early returns
	 * leave CONFIGURATION_MODE or UPGRADE_MODE set without calling AppInitializer.initialize.
	 */
	public void contextInitialized(ServletContextEvent sce) {
		// Register the RDF XMLLiteral type to use the
		// nonvalidating reader, so we don't get
		// warnings logged.
		TypeMapper typeMapper = TypeMapper.getInstance();
		typeMapper.registerDatatype(NonValidatingXMLLiteralType.nonValidatingXMLLiteralType);

		ServletContext sc = sce.getServletContext();
		String contextPath = sc.getContextPath();
		// Start in configuration mode until initialization decides otherwise
		sc.setAttribute("lqe.appState", Constants.AppState.CONFIGURATION_MODE);

		try {

			Object[] arguments = new Object[] {
				contextPath, "Lifecycle Query Engine"
			};

			// load log4j configuration here
			LQEFileConfigurationBuilder.configureLogging(contextPath);
			// The logger is fetched only after configureLogging, so it is bound to the
			// configuration just loaded.
			logger = LogFactory.getLog(LQServletContextListener.class.getName());

			logger.info(MessageFormat.format(Messages.getServerString("LQServletContextListener.start"), arguments)); //$NON-NLS-1$

			// load app version here
			IVersion appVersion = VersionUtil.getVersionFromFile();
			sc.setAttribute("lqe.appVersion", appVersion);

			// Configure the application specific properties
			FileConfiguration fileConfig = LQEFileConfigurationBuilder.buildLQEConfiguration(contextPath, "lqe.properties");

			if (fileConfig != null) {
				sc.setAttribute("lqe.fileconfig", fileConfig);
			}

			// Throws ConfigurationException when no root can be found, which fails the whole
			// initialization.
			File dataDir = calculateDataDir(fileConfig, contextPath);
			sc.setAttribute("lqe.appDirectory", dataDir);

			// Get a JDBC connection. This is usually embedded derby but it could
			// also be a remote server.

			boolean useExternalDataSource = (fileConfig == null) ? false : fileConfig.getBoolean("lqe.use.external.datasource", false);

			// Only the embedded Derby path sets the flag, so contextDestroyed sends the Derby
			// shutdown URL only in that case.
			if (useExternalDataSource) {
				bds = JDBCUtilities.lookupDataSource();
			} else {
				bds = JDBCUtilities.initEmbeddedDerby(dataDir);
				isUsingEmbeddedDerby = true;
			}

			// The result is used below when building DataVersion: a fresh install gets appVersion,
			// existing data gets AppVersion.V10.
			boolean isNewInstall = JDBCUtilities.createLQETablesIfMissing(bds);

			// Create caches for hashes and blobs.
			ICache<String, String> hashCache = new MapCache<String, String>("hashCache");
			ICache<String, byte[]> blobCache = new MapCache<String, byte[]>("blobCache");

			sc.setAttribute("lqe.hashCache", hashCache);
			sc.setAttribute("lqe.blobCache", blobCache);

			// for readability, all LQE configs are key'd by their namespace
			Map<String, ILQEDatabaseConfiguration> configursations = new ConcurrentHashMap<String, ILQEDatabaseConfiguration>();

			ILQEDatabaseConfiguration lqeConfig = LQEDBConfigurationBuilder.initBlobConfig(bds, "lqe.config");
			ILQEDatabaseConfiguration userPrefConfig = LQEDBConfigurationBuilder.initBlobConfig(bds, "lqe.config.userprefs");
			ILQEDatabaseConfiguration metricsConfig = LQEDBConfigurationBuilder.initStringConfig(bds, "lqe.config.metrics");
			ILQEDatabaseConfiguration lqeConfigTemp = LQEDBConfigurationBuilder
					.initBlobConfig(bds, "lqe.config.temp");

			ILQEDatabaseConfiguration requestTokenStorage = LQEDBConfigurationBuilder.initBlobConfig(bds,
					"lqe.oauth.requestTokens");

			ILQEDatabaseConfiguration inboundAuthStorage = LQEDBConfigurationBuilder.initBlobConfig(bds,
					"lqe.oauth.accessTokens");

			// Add other defined configurations here
			configursations.put("lqe.config", lqeConfig);
			configursations.put("lqe.config.userprefs", userPrefConfig);
			configursations.put("lqe.config.metrics", metricsConfig);
			configursations.put("lqe.config.temp", lqeConfigTemp);
			configursations.put("lqe.oauth.requestTokens", requestTokenStorage);
			configursations.put("lqe.oauth.accessTokens",
					inboundAuthStorage);

			// Keys must equal the namespace passed to the builder, because lookups go by name, as
			// SCUtil.lookupConfigByName(sc, "lqe.config") does in MaintenanceCoordinator.
			sc.setAttribute("lqe.db.configurations", configursations);

			// Restore clears and refills the tables before AppConfig, the HTTP factories and
			// DataVersion are created over lqeConfig. Returns null when no restore ran.
			RestoreTaskMetrics metric = processRestore(bds, fileConfig, dataDir, new ConfigBackupRestoreAdvisor(sc));

			// create a configuration which stores in the DB and falls back to
			// the default application configuration

			AppConfig storedConfig = new AppConfig(lqeConfig, hashCache, blobCache);
			HttpClientFactory httpClientFactory = new HttpClientFactory(storedConfig);
			IHttpContextFactory httpContextFactory = new HttpContextFactory(storedConfig, lqeConfig, userPrefConfig, hashCache, blobCache);
			sc.setAttribute("lqe.httpClientFactory", httpClientFactory);
			sc.setAttribute("lqe.httpContextFactory", httpContextFactory);
			HttpClientManager.init(storedConfig, httpClientFactory);
			AcpCacheManager.init(storedConfig);
			
			sc.setAttribute("lqe.configListenerRegistrar", storedConfig);

			Configuration appConfig = new DefaultedConfiguration(storedConfig, DefaultAppConfig.instance());

			sc.setAttribute("lqe.configuration", appConfig);
			// load database version
			IVersion dataVersion = new DataVersion(lqeConfig, hashCache, blobCache, isNewInstall ? appVersion : AppVersion.V10);
			sc.setAttribute("lqe.version.config", dataVersion);

			// Is the app registered yet? If not move to
			// the registration/configuration mode.

			boolean configMode = (fileConfig == null) ? false : fileConfig.getBoolean("lqe.configMode", false);
			// Either the lqe.configMode flag in lqe.properties or missing auth configuration keeps
			// the application in configuration mode. Auth initialization and the upgrade check are
			// then skipped.
			if (configMode || !AuthConfigHelper.isAuthConfigured(appConfig)) {
				sc.setAttribute("lqe.appState", Constants.AppState.CONFIGURATION_MODE);
				logger.warn(MessageFormat.format(Messages.getServerString("LQServletContextListener.notRegistered"),
						"Lifecycle Query Engine"));
				return;
			}
			logger.info(MessageFormat.format(
					"Application configured to use delegated auth. Provider is Jazz Team Server at {0}", //$NON-NLS-1$
					appConfig.getString("jts.rootUrl"))); //$NON-NLS-1$

			// Auth is initialized before the upgrade check, so it is in place even when the
			// application stops in UPGRADE_MODE.
			AppInitializer.initializeAuth(sc);

			// Does the data require an upgrade? If so move to upgrade mode.
			if (VersionUtil.requiresUpgrade(dataVersion)) {
				sc.setAttribute("lqe.appState", Constants.AppState.UPGRADE_MODE);
				logger.warn(MessageFormat.format(Messages.getServerString("LQServletContextListener.upgrademode"),
						"Lifecycle Query Engine"));
				return;
			}

			// App initialization is delegated to other classes that
			// handle their own configuration.
			AppInitializer.initialize(sc);

			// The restore metric is written only after full initialization; in configuration or
			// upgrade mode it is not written.
			writeRestoreMetric(sc, metric);

			// Log startup to inform the user it was
			// successful.
			arguments = new Object[] {};
			// AppInitializer.initialize decides the final state; the startup banner is logged only
			// for READY_FOR_BUSINESS.
			Constants.AppState appState = (Constants.AppState) sc.getAttribute("lqe.appState");
			if (appState == Constants.AppState.READY_FOR_BUSINESS) {
				// The runtime name is taken as "pid@host", and the part before "@" is logged; for
				// example "4711@server" gives "4711".
				String jvmPID = ManagementFactory.getRuntimeMXBean().getName();
				logger.info(MessageFormat.format(Messages.getServerString("LQServletContextListener.startversion"),
						appVersion.getRelease() + appVersion.getMilestone(), appVersion.getBuildId(),
						((jvmPID != null) ? jvmPID.substring(0, jvmPID.indexOf("@")) : "unknown"), JDBCUtilities.getJDBCProductVersion(bds),
						((IDatasetProvider) sc.getAttribute("lqe.indexDatasetProvider")).getProviderVersion(),
						"Lifecycle Query Engine"));
			}

		} catch (Exception e) {
			sc.setAttribute("lqe.appState", Constants.AppState.INIT_FAILED);
			// the logger is unset if logging setup failed
			if (logger != null) {
				logger.error(
						MessageFormat.format(Messages.getServerString("servletcontext.failure"), "Lifecycle Query Engine"), //$NON-NLS-1$
								e);
			}

			// Rethrown so the container sees the listener fail, with the state already set to
			// INIT_FAILED.
			throw new RuntimeException(
					MessageFormat.format(Messages.getServerString("servletcontext.failure"), "Lifecycle Query Engine"), //$NON-NLS-1$
							e);

		}
	}

	/**
	 * Components are shut down before the data source is closed, so they stop using the database
	 * first.
	 */
	public void contextDestroyed(ServletContextEvent sce) {
		logger.info(MessageFormat.format(Messages.getServerString("LQServletContextListener.stop"), "Lifecycle Query Engine")); //$NON-NLS-1$
		boolean endsWell = true;
		AppInitializer.shutdown(sce.getServletContext());

		try {

			// This is mostly to close out the embedded derby
			// database.
			if (bds != null) {
				// Only a BasicDataSource is closed here; a looked-up data source of another type
				// is left open.
				if (bds instanceof BasicDataSource) {
					((BasicDataSource) bds).close();
				}

				// If we have used embedded derby, shut it down properly.
				if (isUsingEmbeddedDerby) {
					try {

						// Derby reports a completed system shutdown by throwing an SQLException,
						// so the exception is expected and is only logged at debug level.
						DriverManager.getConnection("jdbc:derby:;shutdown=true"); //$NON-NLS-1$
					} catch (SQLException sqle) {
						if (logger.isDebugEnabled()) {
							JDBCUtilities.debugSQLExceptionInfo(logger, sqle);
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("An exception occurred while shutting down the LQ Servlet", e); //$NON-NLS-1$
			endsWell = false;
		}

		// deregister the JDBC drivers loaded by this application's class loader
		Enumeration<Driver> jdbcDrivers = DriverManager.getDrivers();
		ClassLoader lqeClassLoader = this.getClass().getClassLoader();
		while (jdbcDrivers.hasMoreElements()) {
			Driver jdbcDriver = jdbcDrivers.nextElement();
			if (lqeClassLoader != null && lqeClassLoader.equals(jdbcDriver.getClass().getClassLoader())) {

				try {
					DriverManager.deregisterDriver(jdbcDriver);
				} catch (SQLException e) {
					logger.error(MessageFormat.format("There was a problem unregistering this JDBC driver: {0}", jdbcDriver), e); //$NON-NLS-1$
				}
			}
		}

		// Failures while deregistering drivers are logged but do not suppress the success message;
		// only a failure while closing the data source does.
		if (endsWell) {
			System.out.println(MessageFormat.format(Messages.getServerString("LQServletContextListener.stopsuccess"), "Lifecycle Query Engine")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * This centralizes the retrieval of the data directory.
	 * 
	 * @param fileConfig
	 * @param contextPath
	 * @return the data directory
	 * @throws ConfigurationException
	 */
	private File calculateDataDir(FileConfiguration fileConfig, String contextPath) throws ConfigurationException {
		// Lookup order: lqe.data.root as a URL, then as a plain path; else the directory holding
		// lqe.properties; else lqe.config.location or JAZZ_HOME joined with the context path; else
		// that location read as a URL.
		File dataDir = null;

		// lqe.data.root may be a URL or a path
		if (fileConfig != null) {
			String loc = fileConfig.getString("lqe.data.root", null);
			if (loc != null) {
				try {
					// For example "file:/opt/lqe/data" parses as a URL, while "/opt/lqe/data" has
					// no protocol, throws MalformedURLException and is used as a path.
					URL url = new URL(loc);
					dataDir = new File(url.toURI());
				} catch (MalformedURLException e) {
					dataDir = new File(loc);
				} catch (URISyntaxException e) {
					dataDir = new File(loc);
				}
			} else {
				dataDir = fileConfig.getFile().getParentFile();
			}
		}
		if (dataDir == null) {
			String loc = System.getProperty("lqe.config.location");
			if (loc == null) {
				loc = System.getProperty("JAZZ_HOME");
			}
			if (loc == null) {
				throw new ConfigurationException(
						"Failed to find the lqe configuration root. Please specify either JAZZ_HOME or lqe.config.location property");
			}
			// For example a location of "/opt/jazz" and a context path of "/lqe" give
			// "/opt/jazz/lqe".
			dataDir = new File(loc, contextPath);
			if (!dataDir.exists()) {
				// otherwise use the location as is
				try {
					// This fallback needs the location to be a URL; a plain path without a
					// context-path subdirectory ends in ConfigurationException.
					dataDir = LQEFileConfigurationBuilder.getFileFromLocation(new URL(loc)).getAbsoluteFile();
				} catch (MalformedURLException e) {
					logger.error("Invalid URI string for the configuration file location", e);
					throw new ConfigurationException(
							"Failed to find the lqe configuration root. Please specify either JAZZ_HOME or lqe.config.location property");
				}
			}
		}
		return dataDir;
	}

	private RestoreTaskMetrics processRestore(DataSource bds, FileConfiguration fileConfig, File dataDir, IConfigBackupRestoreAdvisor advisor)
			throws RestoreException, IOException {
		// Returns null when there is nothing to restore; writeRestoreMetric then writes nothing.
		if (bds == null || fileConfig == null || dataDir == null) {
			return null;
		}
		Boolean restore = fileConfig.getBoolean("lqe.restore", false);
		if (!restore) {
			return null;
		}
		// we clear the tables only if restore is going to happen.
		if (!JDBCUtilities.clearLQETables(bds)) {
			throw new RestoreException("Failed to clear the lqe configuration.");
		}
		return RestoreTask.restore(dataDir, advisor, fileConfig);
	}

	private static void writeRestoreMetric(ServletContext sc, RestoreTaskMetrics metric) {
		if (metric == null) {
			return;
		}
		// Nothing is written when no IMetricsStore is registered under this attribute.
		IMetricsStore store = (IMetricsStore) sc.getAttribute("lqe.config.metrics");
		if (store != null) {
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("type", "restore");
			store.add("metric", params, System.currentTimeMillis(), metric.toString(false));
		}
	}

}

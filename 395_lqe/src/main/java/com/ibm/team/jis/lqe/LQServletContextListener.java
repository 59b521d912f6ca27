/*
 * Bootstraps the Lifecycle Query Engine web app when the servlet container starts it, and tears it
 * down when the app is unloaded. On start it configures logging, resolves a data directory and a
 * JDBC data source (an external JNDI source or embedded Derby), and creates the key-value tables
 * and stores. It then sets the node ID, imports a release config file, builds buffered store
 * readers, runs any requested restore and configures HTTP clients. Finally it settles into upgrade
 * mode, configuration mode or full initialization. Shared objects and the app state are published
 * as servlet context attributes for other code to read. The fields _ds and _usingEmbeddedDerby
 * carry what contextDestroyed needs to close the data source and stop Derby.
 */
package com.ibm.team.jis.lqe;

import com.hp.hpl.jena.datatypes.TypeMapper;
import com.ibm.team.integration.lqe.lib.backup.RestoreTaskMetrics;
import com.ibm.team.integration.lqe.lib.backup.impl.RestoreException;
import com.ibm.team.integration.lqe.lib.backup.impl.RestoreTask;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.util.NonValidatingXMLLiteralType;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.jdbc.JDBCUtilities;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreTable;
import com.ibm.team.integration.lqe.lib.kvstore.id.CacheStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.TempStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.VocabStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.kvstorereader.KVStoreBufferedReader;
import com.ibm.team.integration.lqe.lib.metrics.IMetrics;
import com.ibm.team.integration.lqe.lib.metrics.Metric;
import com.ibm.team.jis.lqe.acp.AcpCacheManager;
import com.ibm.team.jis.lqe.auth.inbound.AuthConfigHelper;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.backup.RestoreAdvisor;
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.config.utils.LQEFileConfigurationBuilder;
import com.ibm.team.jis.lqe.config.utils.ReleaseConfigFileHelper;
import com.ibm.team.jis.lqe.http.HttpClientFactory;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.maintenance.upgrade.IVersion;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeUtil;
import com.ibm.team.jis.lqe.maintenance.upgrade.VersionUtil;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.NodeUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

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
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LQServletContextListener implements ServletContextListener {

    /**
     * Set to true only when the embedded Derby branch is taken; contextDestroyed then sends the
     * Derby engine shutdown request.
     */
    private boolean _usingEmbeddedDerby = false;
    /**
     * The data source opened during startup, kept so contextDestroyed can close it; it stays null
     * if startup fails before a source is created.
     */
    private DataSource _ds = null;
    /**
     * Null until contextInitialized has configured logging, which is why the failure handler
     * checks it before logging.
     */
    private static Log _logger;

    /**
     * Gets called when the servlet container detects that the web app is ready.
     *
     */
    @Override
    public void contextInitialized(ServletContextEvent sce) {
        // Registers the datatype with Jena's process-wide TypeMapper before any RDF work in this
        // startup, so later parsing can resolve it.
        TypeMapper.getInstance().registerDatatype(NonValidatingXMLLiteralType.nonValidatingXMLLiteralType);
        ServletContext sc = sce.getServletContext();
        String contextPath = sc.getContextPath();

        // Requests that arrive while startup runs see configuration mode; the value is later
        // replaced by UPGRADE_MODE, CONFIGURATION_MODE, whatever AppInitializer sets, or
        // INIT_FAILED.
        sc.setAttribute("lqe.appState", Constants.AppState.CONFIGURATION_MODE);

        try {
            // The config location must be known before logging is configured from it.
            LQEFileConfigurationBuilder.initConfigLocationIfNotSet();
            LQEFileConfigurationBuilder.configureLogging(contextPath);
            _logger = LogFactory.getLog(LQServletContextListener.class.getName()); // Not earlier, because logging system has to be initialized.

            Object[] arguments = { contextPath, "Lifecycle Query Engine" };
            _logger.info(MessageFormat.format(Messages.getServerString("LQServletContextListener.start"), arguments)); //$NON-NLS-1$

            // The version of the deployed code; it is published and compared below with the
            // version held in stored data.
            IVersion appVersion = VersionUtil.getVersionFromFile();
            sc.setAttribute("lqe.appVersion", appVersion);

            // fileConfig may be null, so every later read from it is guarded or defaults to false.
            FileConfiguration fileConfig = LQEFileConfigurationBuilder.buildLQEConfiguration(contextPath, "lqe.properties", true);

            if (fileConfig != null) {
                sc.setAttribute("lqe.fileconfig", fileConfig);
            }

            // A ConfigurationException from here lands in the catch block, which marks the app
            // INIT_FAILED.
            File dataDir = calculateDataDir(fileConfig, contextPath);
            sc.setAttribute("lqe.appDataDirectory", dataDir);

            // With no config file, or no such key, the app falls back to embedded Derby.
            boolean useExternalDataSource = (fileConfig == null) ? false : fileConfig.getBoolean("lqe.use.external.datasource", false);

            if (useExternalDataSource) {
                FileConfiguration dbConfig = LQEFileConfigurationBuilder.buildLQEConfiguration(contextPath, "dbconnection.properties", false);
                // The JNDI lookup receives the properties from dbconnection.properties as well as
                // the fixed resource name.
                _ds = JDBCUtilities.lookupDataSource("java:comp/env/jdbc/LQEDB", LQEFileConfigurationBuilder.toProperties(dbConfig)); //$NON-NLS-1$
            } else {
                // Derby is created in the resolved data directory; the flag set next tells
                // shutdown to stop the Derby engine.
                _ds = JDBCUtilities.initEmbeddedDerby(dataDir);
                _usingEmbeddedDerby = true;
            }

            sc.setAttribute("lqe.jdbcDataSource", _ds);

            // A null result means no legacy tables exist, and the app version is then used
            // wherever a legacy version is needed.
            IVersion legacyVersion = VersionUtil.getVersionFromLegacyStorage(_ds, "LQE_BLOB_CONFIG");
            boolean noLegacyTables = (legacyVersion == null);
            // The result for the main table, combined with the missing legacy version, decides
            // isNewInstall; the results for the metrics and vocab tables are not used.
            boolean createKVTables = KeyValueStoreTable.createIfMissing(_ds, "kv_table_lqe");
            KeyValueStoreTable.createIfMissing(_ds, "kv_table_lqe_metrics");
            KeyValueStoreTable.createIfMissing(_ds, "kv_table_lqe_vocab");
            // Example: a first start with no legacy tables and a freshly created main table gives
            // true, so the release config is imported below.
            boolean isNewInstall = (noLegacyTables && createKVTables);
            // A concurrent map, because it is published as a context attribute that other threads
            // read.
            @SuppressWarnings("rawtypes")
            Map<IKeyValueStoreId, IKeyValueStore> kvStores = new ConcurrentHashMap<IKeyValueStoreId, IKeyValueStore>();
            // Five stores share kv_table_lqe and are told apart by their store IDs; the metrics
            // and vocab stores each use their own table.
            @SuppressWarnings("unchecked")
            IKeyValueStore<TempStoreId> tempKVStore = new KeyValueStore(_ds, "kv_table_lqe", StoreIdFactory.Temp);
            @SuppressWarnings("unchecked")
            IKeyValueStore<UserPrefsStoreId> userPrefKVStore = new KeyValueStore(_ds, "kv_table_lqe", StoreIdFactory.UserPrefs);
            @SuppressWarnings("unchecked")
            IKeyValueStore<ConfigStoreId> configKVStore = new KeyValueStore(_ds, "kv_table_lqe", StoreIdFactory.Config);
            @SuppressWarnings("unchecked")
            IKeyValueStore<StateStoreId> stateKVStore = new KeyValueStore(_ds, "kv_table_lqe", StoreIdFactory.State);
            @SuppressWarnings("unchecked")
            IKeyValueStore<CacheStoreId> cacheKVStore = new KeyValueStore(_ds, "kv_table_lqe", StoreIdFactory.Cache);
            @SuppressWarnings("unchecked")
            IKeyValueStore<MetricsStoreId> metricsKVStore = new KeyValueStore(_ds, "kv_table_lqe_metrics", StoreIdFactory.Metrics);
            @SuppressWarnings("unchecked")
            IKeyValueStore<VocabStoreId> vocabKVStore = new KeyValueStore(_ds, "kv_table_lqe_vocab", StoreIdFactory.Vocab);

            // Each store is keyed by the ID it reports, so lookups elsewhere use the
            // StoreIdFactory IDs.
            kvStores.put(tempKVStore.getStoreId(), tempKVStore);
            kvStores.put(userPrefKVStore.getStoreId(), userPrefKVStore);
            kvStores.put(configKVStore.getStoreId(), configKVStore);
            kvStores.put(stateKVStore.getStoreId(), stateKVStore);
            kvStores.put(cacheKVStore.getStoreId(), cacheKVStore);
            kvStores.put(metricsKVStore.getStoreId(), metricsKVStore);
            kvStores.put(vocabKVStore.getStoreId(), vocabKVStore);

            sc.setAttribute("lqe.kv.stores", kvStores);

            // The previous version is the legacy one when legacy tables exist, otherwise the
            // current app version itself.
            UpgradeUtil.requiresAppUpgrade(configKVStore, appVersion, legacyVersion == null ? appVersion : legacyVersion);

            /*
             * Must be done before restore
             */
            if (isFullRestore(fileConfig)) {
                /*
                 * If the admin has configured this instance to do a full restore, then they are
                 * asserting that this instance should take on the identity of the backup.
                 */
                NodeUtil.restoreNodeId(sc, RestoreTask.getNodeIdOfBackup(dataDir));
            } else {
                /*
                 * Any other kind of restore is assumed to be done as a node refresh, and thus
                 * retain its previous node ID (but perhaps with restored DB). As such this
                 * initialization will create a node ID for us or return us the one already
                 * associated with this installation.
                 */
                NodeUtil.setupNodeId(sc);
            }

            /*
             * Do the release config file before opening any readers, where as it would register an
             * update to an already open reader
             */

            FileConfiguration fileAppConfig = LQEFileConfigurationBuilder.buildReleaseConfiguration(contextPath, "lqe.releaseconfig.properties"); //$NON-NLS-1$

            // The release config is imported only on a new install; on an existing install only a
            // warning is logged, and renameConfigFile runs in both cases.
            if (fileAppConfig != null) {
                if (isNewInstall) {
                    // Relies on the lqe.node.id attribute, which the node ID step above has just
                    // set.
                    ReleaseConfigFileHelper.importReleaseConfigFile(fileAppConfig, configKVStore, (String) sc.getAttribute("lqe.node.id"));
                } else {
                    _logger.warn(Messages.getServerString("ReleaseConfigFile.notProcessing")); //$NON-NLS-1$
                }
                LQEFileConfigurationBuilder.renameConfigFile(contextPath, "lqe.releaseconfig.properties"); //$NON-NLS-1$
            }

            // Readers are built for five stores only: the temp and metrics stores get none. Each
            // starts with a refresh interval of 1000.
            Map<IKeyValueStoreId, IKVStoreReader> readers = new ConcurrentHashMap<IKeyValueStoreId, IKVStoreReader>();

            /*
             * User preference store reader
             */
            KVStoreBufferedReader reader = new KVStoreBufferedReader(userPrefKVStore, 1000);
            readers.put(userPrefKVStore.getStoreId(), reader);

            /*
             * Config store reader
             */
            KVStoreBufferedReader reader1 = new KVStoreBufferedReader(configKVStore, 1000);
            // reader1 is the config-store reader used below for app config, inbound auth,
            // listeners and the data version.
            readers.put(configKVStore.getStoreId(), reader1);
            /*
             * Vocab store reader
             */
            KVStoreBufferedReader reader2 = new KVStoreBufferedReader(vocabKVStore, 1000);
            readers.put(vocabKVStore.getStoreId(), reader2);

            /*
             * Cache store reader
             */
            KVStoreBufferedReader reader3 = new KVStoreBufferedReader(cacheKVStore, 1000);
            readers.put(cacheKVStore.getStoreId(), reader3);

            /*
             * State store reader
             */
            KVStoreBufferedReader reader4 = new KVStoreBufferedReader(stateKVStore, 1000);
            readers.put(stateKVStore.getStoreId(), reader4);

            sc.setAttribute("lqe.kv.readers", readers);

            /*
             * Do the restore before allow anybody to start reading (and if a node refresh, cause
             * their data structures to become inconsistent)
             */
            RestoreTaskMetrics metric = processRestore(_ds, fileConfig, dataDir, sc);

            // Caches are loaded only after the restore, so readers see the restored data rather
            // than what was there before it.
            for (IKVStoreReader<?> r : readers.values()) {
                r.refreshCache();
            }

            IAppConfig appConfig = ConfigUtil.getAppConfig(reader1);

            // The readers were built with 1000, which this comparison treats as milliseconds.
            // Example: a configured 5000 resets every buffered reader to 5000 ms, while 1000
            // leaves them untouched.
            if (appConfig.getKVReaderRefreshRate() != 1000) {

                for (IKVStoreReader<?> r : readers.values()) {
                    if (r instanceof KVStoreBufferedReader) {
                        ((KVStoreBufferedReader) r).setInterval(appConfig.getKVReaderRefreshRate(), TimeUnit.MILLISECONDS);
                    }
                }
            }

            // Read now but checked only after the upgrade check, so an app that needs an upgrade
            // stops first.
            IInboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(reader1);
            // The same timeouts and connection limits are applied both to this factory and to
            // HttpClientManager's static settings.
            HttpClientFactory httpClientFactory = new HttpClientFactory();
            httpClientFactory.setConnectionTimeout(appConfig.getConnectionTimeout());
            httpClientFactory.setSocketTimeout(appConfig.getSocketTimeout());
            httpClientFactory.setMaxTotalConnections(appConfig.getMaxTotalConnections());
            httpClientFactory.setMaxConnectionsPerRoute(appConfig.getMaxConnectionsPerRoute());
            // Published empty and synchronized, for other code to fill while requests are being
            // served.
            Map<String, IHttpContextFactory> httpContextFactoryMap = Collections.synchronizedMap(new HashMap<String, IHttpContextFactory>());
            sc.setAttribute("lqe.httpClientFactory", httpClientFactory);
            sc.setAttribute("lqe.httpContextFactoryMap", httpContextFactoryMap);
            HttpClientManager.setHttpClientFactory(httpClientFactory);
            HttpClientManager.setMaxUserCache(appConfig.getMaxUserCacheSize());
            HttpClientManager.setConnectionTimeout(appConfig.getConnectionTimeout());
            HttpClientManager.setSocketTimeout(appConfig.getSocketTimeout());
            HttpClientManager.setMaxTotalConnections(appConfig.getMaxTotalConnections());
            HttpClientManager.setMaxConnectionsPerRoute(appConfig.getMaxConnectionsPerRoute());
            AcpCacheManager.setMaxUserCacheSize(appConfig.getMaxUserCacheSize());
            // Registered under AppConfig.KEY, so later config changes reach this listener along
            // with the factory and context it holds.
            AppConfigListener appConfigListener = new AppConfigListener(appConfig, httpClientFactory, sc);
            sc.setAttribute("lqe.appConfigListener", appConfigListener);
            reader1.registerListener(AppConfig.KEY, appConfigListener);

            // Uses the same legacy-or-app version fallback as the earlier upgrade call.
            IVersion dataVersion = VersionUtil.getVersionDuringStartup(reader1, (legacyVersion == null) ? appVersion : legacyVersion);

            // In upgrade mode startup ends here: no auth setup, no AppInitializer, and no restore
            // metric is written.
            if (UpgradeUtil.requiresUpgrade(dataVersion)) {
                sc.setAttribute("lqe.appState", Constants.AppState.UPGRADE_MODE);
                _logger.warn(MessageFormat.format(Messages.getServerString("LQServletContextListener.upgrademode"), "Lifecycle Query Engine")); //$NON-NLS-1$
                return;
            }

            // An explicit lqe.configMode=true forces the reduced mode even when inbound auth is
            // configured.
            boolean configMode = (fileConfig == null) ? false : fileConfig.getBoolean("lqe.configMode", false);

            if (configMode || !AuthConfigHelper.isAuthConfigured(inboundAuthConfig)) {
                /*
                 * If we have no inbound authentication set up, or we are in an explicit "config
                 * mode", then we enter fallback mode into a sort of "stripped down" version. E.g.
                 * we allow folks to update the inbound authentication parameters which we would
                 * normally forbid.
                 *
                 * Simply registering a listener for the transition away from "un-configured"
                 */
                sc.setAttribute("lqe.appState", Constants.AppState.CONFIGURATION_MODE);
                _logger.trace("Registering app initialization listener"); //$NON-NLS-1$
                // The listener watches the inbound auth key, so saving auth settings later can
                // start the full initialization.
                reader1.registerListener(InboundAuthConfig.KEY, new InitializeAppListener(sc));
                _logger.warn(MessageFormat.format(Messages.getServerString("LQServletContextListener.notRegistered"), "Lifecycle Query Engine")); //$NON-NLS-1$
                return;
            }

            // Copied to a system property for other code to read; it is cleared in the file only
            // after a successful start.
            boolean recalcGraphCount = fileConfig != null && fileConfig.getBoolean("lqe.recalcGraphCount", false);

            if (recalcGraphCount) {
                System.setProperty("lqe.recalcGraphCount", Boolean.toString(recalcGraphCount));
            }

            // Auth is initialized before the rest of the app, and the app state read further down
            // is whatever these two calls leave.
            AppInitializer.initializeAuth(sc);
            AppInitializer.initialize(sc);

            // Written after initialization, since writeRestoreMetric needs the lqe.metrics
            // attribute and skips the push when it is absent.
            if (metric != null) {
                writeRestoreMetric(sc, metric);
            }

            Constants.AppState appState = (Constants.AppState) sc.getAttribute("lqe.appState");

            if (appState == Constants.AppState.READY_FOR_BUSINESS) {

                // Saving false back to the file makes the recalculation happen on this start only.
                if (recalcGraphCount) {
                    fileConfig.setProperty("lqe.recalcGraphCount", false);
                    fileConfig.save();

                }
                // The runtime name usually has the form pid@host. Example: "12345@server" logs
                // "12345".
                String jvmPID = ManagementFactory.getRuntimeMXBean().getName();
                _logger.info(MessageFormat.format(Messages.getServerString("LQServletContextListener.startversion"), //$NON-NLS-1$
                        String.valueOf(appVersion.getRelease()) + appVersion.getMilestone(), appVersion.getBuildId(),
                        jvmPID == null ? "unknown" : jvmPID.substring(0, jvmPID.indexOf("@")),
                        JDBCUtilities.getJDBCProductVersion(_ds),
                        ((IDatasetProvider) sc.getAttribute("lqe.indexDatasetProvider")).getProviderVersion(), "Lifecycle Query Engine"));
            }

        } catch (Exception e) {
            // Any failure marks the app INIT_FAILED, logs if logging is ready yet, and rethrows so
            // the container sees the start as failed.
            sc.setAttribute("lqe.appState", Constants.AppState.INIT_FAILED);
            if (_logger != null) {
                _logger.error(MessageFormat.format(Messages.getServerString("servletcontext.failure"), "Lifecycle Query Engine"), e); //$NON-NLS-1$
            }
            throw new RuntimeException(MessageFormat.format(Messages.getServerString("servletcontext.failure"), "Lifecycle Query Engine"), e); //$NON-NLS-1$
        }
    }

    /**
     * Gets called upon unloading the webapp.
     *
     */
    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        _logger.info(MessageFormat.format(Messages.getServerString("LQServletContextListener.stop"), "Lifecycle Query Engine")); //$NON-NLS-1$

        boolean endsWell = true;

        // App components shut down first, then the store readers, then the database, so nothing is
        // still reading when the source closes.
        AppInitializer.shutdown(sce.getServletContext());

        @SuppressWarnings("unchecked")
        Map<IKeyValueStoreId, IKVStoreReader> readers = (Map<IKeyValueStoreId, IKVStoreReader>) sce.getServletContext().getAttribute("lqe.kv.readers");
        
        // Null when startup failed before the readers were published.
        if (readers != null) {
            for (IKVStoreReader<?> r : readers.values()) {
                r.shutdown();
            }
        }

        /*
         * Properly shutdown / close the derby connection
         */
        try {
            if (_ds != null) {
                // Only a DBCP BasicDataSource is closed here; other data source types are left as
                // they are.
                if (_ds instanceof BasicDataSource) {
                    ((BasicDataSource) _ds).close();
                }

                if (_usingEmbeddedDerby == true) {
                    try {
                        // This URL names no database, so it asks the whole embedded Derby engine
                        // to stop; Derby reports a successful shutdown by throwing an
                        // SQLException.
                        DriverManager.getConnection("jdbc:derby:;shutdown=true"); //$NON-NLS-1$
                    } catch (SQLException sqle) {
                        if (_logger.isDebugEnabled()) {
                            // The expected exception is only described at debug level and does not
                            // clear endsWell.
                            JDBCUtilities.debugSQLExceptionInfo(_logger, sqle);
                        }
                        /*
                         * If we are using embedded derby, this particular shutdown will always
                         * throw an exception, which is expected.
                         */
                    }
                }
            }
        } catch (Exception e) {
            // Clearing endsWell suppresses the success message at the end.
            _logger.error(Messages.getServerString("LQServletContextListener.derby"), e); //$NON-NLS-1$
            endsWell = false;
            /*
             * Maybe people are using vanila embedded derby (without a jdbc datasource). let's
             * gracefully handle exception here if a new DB connection cannot be requested.
             */
        }

        // Only drivers loaded by this web app's class loader are deregistered, so DriverManager
        // holds no references into the unloaded app; drivers from other loaders stay registered.
        Enumeration<Driver> jdbcDrivers = DriverManager.getDrivers();
        ClassLoader lqeClassLoader = getClass().getClassLoader();

        while (jdbcDrivers.hasMoreElements()) {
            Driver jdbcDriver = jdbcDrivers.nextElement();

            if (lqeClassLoader != null && lqeClassLoader.equals(jdbcDriver.getClass().getClassLoader())) {
                try {
                    DriverManager.deregisterDriver(jdbcDriver);
                } catch (SQLException e) {
                    // A driver that fails to deregister is logged, and the loop continues with the
                    // rest.
                    _logger.error(MessageFormat.format("There was a problem unregistering this JDBC driver: {0}", jdbcDriver), e); //$NON-NLS-1$
                }
            }
        }

        // The success line goes to standard output rather than through the logger.
        if (endsWell == true) {
            System.out.println(MessageFormat.format(Messages.getServerString("LQServletContextListener.stopsuccess"), "Lifecycle Query Engine")); //$NON-NLS-1$
        }
    }

    /**
     * To quote the java doc - "If a configuration key contains a variable, the variable is
     * interpreted and replaced by the resulting property value."
     *
     * E.g. With lqe.root=file://filelinktothisdir, then lqe.data.root=${lqe.root}/data will
     * yield the {filelinktothisdir}/data
     *
     * If lqe.data.root is not configured, the directory of the configuration file is used; without
     * a configuration file, the location comes from the lqe.config.location or JAZZ_HOME property.
     *
     * @throws ConfigurationException
     */
    private File calculateDataDir(FileConfiguration fileConfig, String contextPath) throws ConfigurationException {
        // The lookup order is lqe.data.root from the file, then the config file's own directory,
        // then system properties.
        File dataDir = null;

        if (fileConfig != null) {
            String loc = fileConfig.getString("lqe.data.root", null);
            if (loc != null) {
                try {
                    // Example: "file:/opt/lqe/data" becomes /opt/lqe/data, while "/opt/lqe/data"
                    // has no protocol, so the catch uses it as a plain path.
                    URL url = new URL(loc);
                    dataDir = new File(url.toURI());
                } catch (MalformedURLException | URISyntaxException e) {
                    dataDir = new File(loc);
                }
            } else {
                // Used when the file exists but sets no lqe.data.root.
                dataDir = fileConfig.getFile().getParentFile();
            }
        }

        if (dataDir == null) {
            // lqe.config.location takes precedence over JAZZ_HOME.
            String loc = System.getProperty("lqe.config.location");

            if (loc == null) {
                loc = System.getProperty("JAZZ_HOME"); //$NON-NLS-1$
            }
            if (loc == null) {
                throw new ConfigurationException("Failed to find the lqe configuration root. Please specify either JAZZ_HOME or lqe.config.location property");
            }

            // Example: loc "/srv/jazz" and context path "/lqe" give /srv/jazz/lqe.
            dataDir = new File(loc, contextPath);

            // When that folder is missing, loc is read as a URL and resolved without the context
            // path; a plain path that is not a URL ends in ConfigurationException.
            if (!dataDir.exists()) {
                try {
                    dataDir = LQEFileConfigurationBuilder.getFileFromLocation(new URL(loc)).getAbsoluteFile();
                } catch (MalformedURLException e) {
                    _logger.error(Messages.getServerString("LQServletContextListener.uri"), e);
                    throw new ConfigurationException("Failed to find the lqe configuration root. Please specify either JAZZ_HOME or lqe.config.location property");
                }
            }
        }

        return dataDir;
    }

    /**
     * True if the configuration file asks for a full restore of backup.
     *
     * @param fileConfig
     */
    private static boolean isFullRestore(FileConfiguration fileConfig) {
        if (fileConfig == null) {
            return false;
        }

        /*
         * A node restore is never a full restore; otherwise the restore flag decides.
         */
        if (fileConfig.getBoolean("lqe.restore.node", false)) {
            return false;
        }

        // Example: lqe.restore=true with lqe.restore.node unset or false gives true; with
        // lqe.restore.node=true the result is false whatever lqe.restore says.
        return fileConfig.getBoolean("lqe.restore", false);
    }

    /**
     * Runs a node or full restore if the configuration asks for one, returning its metrics or null.
     *
     * @throws IOException
     * @throws RestoreException
     */
    private static RestoreTaskMetrics processRestore(DataSource bds, FileConfiguration fileConfig, File dataDir, ServletContext sc) throws RestoreException, IOException {
        // With no data source, config file or data directory, no restore runs and no metric is
        // produced.
        if (bds == null || fileConfig == null || dataDir == null) {
            return null;
        }

        // The node flag is checked first, matching isFullRestore, so when both flags are set a
        // node restore runs. The advisor receives the backup's node ID and this installation's
        // current node ID.
        if (fileConfig.getBoolean("lqe.restore.node", false)) {
            return RestoreTask.restore(dataDir, new RestoreAdvisor(sc, RestoreTask.getNodeIdOfBackup(dataDir), //
                    (String) sc.getAttribute("lqe.node.id")), fileConfig);
        } else if (fileConfig.getBoolean("lqe.restore", false)) {
            // A full restore gets an advisor built from the context alone; by this point the node
            // ID has already been replaced with the backup's.
            return RestoreTask.restore(dataDir, new RestoreAdvisor(sc), fileConfig);
        }
        return null;
    }

    /**
     * Pushes one metric named "restore" with the current time; nothing is pushed when the metric
     * is null or the context has no lqe.metrics attribute.
     */
    private static void writeRestoreMetric(ServletContext sc, RestoreTaskMetrics metric) {
        if (metric == null) {
            return;
        }

        IMetrics metrics = (IMetrics) sc.getAttribute("lqe.metrics");
        if (metrics != null) {
            Metric m = new Metric("restore", metric.toString(false), System.currentTimeMillis());
            metrics.push(m);
        }
    }
}

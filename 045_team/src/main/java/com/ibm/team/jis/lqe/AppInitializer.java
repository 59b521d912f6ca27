/*
 * Starts the web application from its servlet context and stops it again, using ServletContext
 * attributes as the shared registry through which each step hands stores, readers, factories and
 * services to the next. initialize opens the JDBC data source and key-value tables and settles the
 * node id. It then imports any release configuration, runs a pending restore and fills the reader
 * caches before choosing upgrade mode, configuration mode or a full start. A full start calls
 * initializeAuth and then initializeServices, which runs the initialize* steps in a fixed order
 * because later steps read attributes such as lqe.metrics or lqe.rgProvider that earlier steps
 * set. Each background service started along the way is recorded newest first, so shutdown can
 * stop them in reverse order before closing the dataset providers and HTTP connection managers.
 */
package com.ibm.team.jis.lqe;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.integration.auth.sdk.BearerTokenProviderFactory;
import com.ibm.team.integration.lqe.lib.backup.BackupScheduler;
import com.ibm.team.integration.lqe.lib.backup.RestoreTaskHealthMetrics;
import com.ibm.team.integration.lqe.lib.backup.impl.RestoreException;
import com.ibm.team.integration.lqe.lib.backup.impl.RestoreTask;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProviderConfig;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationDataProvider;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryResultCache;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryResultCache;
import com.ibm.team.integration.lqe.lib.dataset.tdb.TdbConfigDataProvider;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;
import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.history.HistoryJobFactory;
import com.ibm.team.integration.lqe.lib.history.HistoryMetric;
import com.ibm.team.integration.lqe.lib.history.HistoryMetricExecutionScheduler;
import com.ibm.team.integration.lqe.lib.history.IHistoryAdvisor;
import com.ibm.team.integration.lqe.lib.history.TdbHistoryDispatcher;
import com.ibm.team.integration.lqe.lib.httpclient.IHttpClientProvider;
import com.ibm.team.integration.lqe.lib.httpclient.util.HttpClientUtil;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.cba.CbaHttpContextFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.cba.ICbaCredentialsProvider;
import com.ibm.team.integration.lqe.lib.httpcontext.jsa.JsaHttpContextFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.oauth.OAuthHttpContextFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.oauth.impl.OAuthConsumerProperties;
import com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.indexer.Indexer;
import com.ibm.team.integration.lqe.lib.jdbc.DerbyProperties;
import com.ibm.team.integration.lqe.lib.jdbc.JDBCTracker;
import com.ibm.team.integration.lqe.lib.jdbc.JDBCUtilities;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.AcsyncTaskStateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.CacheStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateErrorStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.TempStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.kvstore.reader.KVStoreBufferedReader;
import com.ibm.team.integration.lqe.lib.kvstore.utils.HistoryScrubbingService;
import com.ibm.team.integration.lqe.lib.kvstore.utils.ScrubberFactory;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.nodeutils.INode;
import com.ibm.team.integration.lqe.lib.nodeutils.heartbeat.Heartbeat;
import com.ibm.team.integration.lqe.lib.nodeutils.heartbeat.NodeStatusProvider;
import com.ibm.team.integration.lqe.lib.nodeutils.lock.KVLock;
import com.ibm.team.integration.lqe.lib.nodeutils.pojo.NodeKey;
import com.ibm.team.integration.lqe.lib.notify.IMailer;
import com.ibm.team.integration.lqe.lib.notify.INotificationConfig;
import com.ibm.team.integration.lqe.lib.notify.INotifier;
import com.ibm.team.integration.lqe.lib.notify.Notifier;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceGroupPermissionsStore;
import com.ibm.team.integration.lqe.lib.usergroup.ILDAPConnectionStore;
import com.ibm.team.integration.lqe.lib.usergroup.IUserGroupStore;
import com.ibm.team.integration.lqe.lib.usergroup.IUserSearchService;
import com.ibm.team.integration.lqe.lib.usergroup.LDAPConnectionStore;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupStore;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupSynchronizer;
import com.ibm.team.integration.lqe.lib.usergroup.event.IEvent;
import com.ibm.team.integration.lqe.lib.usergroup.event.KVEvent;
import com.ibm.team.integration.lqe.lib.utils.ILock;
import com.ibm.team.integration.lqe.lib.utils.error.IErrorIdProvider;
import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;
import com.ibm.team.integration.lqe.lib.utils.service.Dispatcher;
import com.ibm.team.integration.lqe.lib.utils.service.IBackgroundService;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcherDestination;
import com.ibm.team.jis.lqe.acp.AcpCacheManager;
import com.ibm.team.jis.lqe.acsync.AccessContextSynchronizer;
import com.ibm.team.jis.lqe.auth.inbound.AuthConfigHelper;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthHandler;
import com.ibm.team.jis.lqe.auth.inbound.cba.CbaPrincipal;
import com.ibm.team.jis.lqe.auth.inbound.cba.InboundContainerBasedAuthHandler;
import com.ibm.team.jis.lqe.auth.inbound.jtsdelegated.InboundJtsDelegatedAuthHandler;
import com.ibm.team.jis.lqe.backup.BackupAdvisor;
import com.ibm.team.jis.lqe.backup.BackupConfigListener;
import com.ibm.team.jis.lqe.backup.BackupListener;
import com.ibm.team.jis.lqe.backup.BackupStateListener;
import com.ibm.team.jis.lqe.backup.BackupUtils;
import com.ibm.team.jis.lqe.backup.RestoreAdvisor;
import com.ibm.team.jis.lqe.compaction.CompactionConfigKey;
import com.ibm.team.jis.lqe.compaction.CompactionConfigListener;
import com.ibm.team.jis.lqe.compaction.CompactionController;
import com.ibm.team.jis.lqe.compaction.CompactionScheduler;
import com.ibm.team.jis.lqe.compaction.CompactionStateKey;
import com.ibm.team.jis.lqe.compaction.CompactionStateListener;
import com.ibm.team.jis.lqe.compaction.CompactionUtils;
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
import com.ibm.team.jis.lqe.config.pojo.BackupConfig;
import com.ibm.team.jis.lqe.config.pojo.BackupState;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfig;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfigKey;
import com.ibm.team.jis.lqe.config.pojo.DatasetProviderConfig;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricConfigKey;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.IndexerConfig;
import com.ibm.team.jis.lqe.config.pojo.NotificationConfig;
import com.ibm.team.jis.lqe.config.pojo.QueryConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.config.props.TableNames;
import com.ibm.team.jis.lqe.config.utils.LQEFileConfigurationBuilder;
import com.ibm.team.jis.lqe.config.utils.ReleaseConfigFileHelper;
import com.ibm.team.jis.lqe.dataset.RegistryHelper;
import com.ibm.team.jis.lqe.dataset.tdb.LQETripleStoreBuilder;
import com.ibm.team.jis.lqe.dataset.tdb.RunningQueryProvider;
import com.ibm.team.jis.lqe.dataset.tdb.config.rdb.RDBConfigDataProvider;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.health.load.DatasetHealthMetricCondenser;
import com.ibm.team.jis.lqe.health.load.IndexerHealthMetricCondenser;
import com.ibm.team.jis.lqe.health.load.LoadCondenser;
import com.ibm.team.jis.lqe.health.load.LoadMonitor;
import com.ibm.team.jis.lqe.health.load.QueryHealthMetricCondenser;
import com.ibm.team.jis.lqe.health.load.RogueQueryMonitor;
import com.ibm.team.jis.lqe.health.metrics.DatasetAndMemoryHealthMetricsReporter;
import com.ibm.team.jis.lqe.health.metrics.HealthMetricFormatterFactory;
import com.ibm.team.jis.lqe.health.metrics.HealthMetricsCouch;
import com.ibm.team.jis.lqe.health.metrics.HealthMetricsKV;
import com.ibm.team.jis.lqe.health.metrics.HealthMetricsNotifier;
import com.ibm.team.jis.lqe.health.metrics.IHealthMetricsKV;
import com.ibm.team.jis.lqe.health.metrics.SysInfoHealthMetric;
import com.ibm.team.jis.lqe.heartbeat.HeartbeatConfigListener;
import com.ibm.team.jis.lqe.history.CloudantHistoryDispatcher;
import com.ibm.team.jis.lqe.history.HistoryAdvisor;
import com.ibm.team.jis.lqe.history.HistoryConfigListener;
import com.ibm.team.jis.lqe.history.ResourceShapeUtil;
import com.ibm.team.jis.lqe.http.HttpClientFactory;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpContextFactoryUtil;
import com.ibm.team.jis.lqe.http.JtsOAuthAccessTokenProvider;
import com.ibm.team.jis.lqe.indexer.DataSources;
import com.ibm.team.jis.lqe.indexer.HttpContextFactoryMapListener;
import com.ibm.team.jis.lqe.indexer.IndexerUtil;
import com.ibm.team.jis.lqe.license.ILicenseChecker;
import com.ibm.team.jis.lqe.license.JtsLicenseChecker;
import com.ibm.team.jis.lqe.maintenance.RetryAssignLicenses;
import com.ibm.team.jis.lqe.maintenance.RetryException;
import com.ibm.team.jis.lqe.maintenance.RetryRoleMapping;
import com.ibm.team.jis.lqe.maintenance.RetryService;
import com.ibm.team.jis.lqe.maintenance.upgrade.IVersion;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeController;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeUtil;
import com.ibm.team.jis.lqe.maintenance.upgrade.VersionUtil;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.notifications.JtsMailer;
import com.ibm.team.jis.lqe.notifications.NotificationConfigListener;
import com.ibm.team.jis.lqe.resourcegroups.AccessContextListFetcher;
import com.ibm.team.jis.lqe.resourcegroups.AccessContextRGPListener;
import com.ibm.team.jis.lqe.resourcegroups.AccessContextRGProvider;
import com.ibm.team.jis.lqe.resourcegroups.DataSourceRGPListener;
import com.ibm.team.jis.lqe.resourcegroups.DataSourceRGProvider;
import com.ibm.team.jis.lqe.resourcegroups.ResourceGroupProvider;
import com.ibm.team.jis.lqe.usergroup.JtsUserSearchService;
import com.ibm.team.jis.lqe.usergroup.UserGroupSynchronizerListener;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.DataPartitionUtil;
import com.ibm.team.jis.lqe.util.KVFactory;
import com.ibm.team.jis.lqe.util.LQEErrorIdProvider;
import com.ibm.team.jis.lqe.util.NodeUtil;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.vocab.VocabularySynchonizer;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.servlet.ServletContext;
import javax.sql.DataSource;

import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.jena.atlas.lib.AlarmClock;
import org.apache.wink.json4j.JSONException;

/**
 * Initializes LQE app in the following order:
 *
 * 1. Open tables <br>
 * 2. Determine how LQE was configured originally.<br>
 * 3. Load configuration <br>
 * 4. Determine if we can start up ready for use.
 *    Yes: Initialize everything, ready for use.
 *    No : Register a listener that completes initialization once configured.
 *
 */
public class AppInitializer {


    /**
     * Highest run level started while debug logging is enabled, read once at class load from
     * system property lqe.debug.runlevel. The default of 100 is above the twelve levels
     * initializeServices counts through, so every step starts unless the property lowers it. The
     * value must parse as an int or class initialization fails.
     */
    private static final int DEBUG_RUN_LEVEL = Integer.parseInt(System.getProperty("lqe.debug.runlevel","100"));

	private static final Log logger = LogFactory.getLog(AppInitializer.class.getName());

	/**
	 * Services recorded for shutdown. registerService inserts at index 0, so the list always
	 * begins with the most recently registered service. The copy-on-write list lets shutdown
	 * iterate a stable snapshot while another thread, such as a retry service being set up, adds
	 * to it.
	 */
	private static List<IBackgroundService> _services = new CopyOnWriteArrayList<IBackgroundService>();

	/**
	 * Records an already started service so shutdown can stop it; package-private so other classes
	 * in this package can add their own services to the same list.
	 */
	static void registerService(IBackgroundService service)
	{
	    // The class name and hash code let this registration line be matched with the "Shutting
	    // down service" line that shutdown logs for the same instance.
	    logger.debug(MessageFormat.format("Registered service: {0} [{1}]", service.getClass().getCanonicalName(), Integer.toHexString(service.hashCode())));
	    // Inserting at the front rather than appending is what gives reverse-order shutdown. For
	    // example, registering the metrics dispatcher, then the load monitor, then the indexer
	    // yields [indexer, load monitor, metrics dispatcher].
	    _services.add(0, service);
	}

	/**
	 * Forgets every recorded service without calling shutdown on any of them, so services still
	 * running at that point are no longer stopped by shutdown.
	 */
	static void clearServices()
	{
	    _services.clear();
	}

	/**
	 * Returns a read-only view over the live list, not a copy. The copy-on-write iterator used by
	 * shutdown sees the contents as of the moment iteration began.
	 */
	static List<IBackgroundService> getServices()
	{
	    return Collections.unmodifiableList(_services);
	}

	/**
	 * Initializes the app.
	 * @throws Exception
	 */
    public static void initialize(final ServletContext sc, final Properties dbProperties)
            throws Exception
    {
        //
        // Step 1:Open table with metadata and data store.
        //

        // Get the context path and initialize the derby database with it
        DerbyProperties.setForContextPath(sc.getContextPath());
        // Looks up the container data source by JNDI name, with dbProperties passed along. The
        // result is published as lqe.jdbcDataSource so later code, such as the relational
        // selections provider in initializeDatasetAndIndexer, uses the same data source.
        DataSource ds = JDBCUtilities.lookupDataSource("java:comp/env/jdbc/LQEDB", dbProperties);
        sc.setAttribute("lqe.jdbcDataSource", ds);

        // Version kept in legacy storage, if any
        IVersion legacyVersion = VersionUtil.getVersionFromLegacyStorage(ds, "LQE_BLOB_CONFIG");
        // Null means no version was found in the legacy LQE_BLOB_CONFIG storage. The same null
        // test is used below to fall back to appVersion whenever a data version is needed for
        // upgrade checks.
        boolean noLegacyTables = (legacyVersion == null);

        // the TableNames class derives the table names from the context path
        String contextPath = sc.getContextPath();
        // Table names depend on the context path. initializeDatasetAndIndexer builds TableNames
        // again from the same context path for the selections tables, so both places must keep
        // deriving from one value.
        TableNames tableNames = new TableNames(contextPath);
		// The boolean from ensureTables is one half of the fresh-install test below. A fresh
		// install is the only case in which the release configuration file is imported.
		boolean createKVTables = KVFactory.ensureTables(ds, tableNames);

		// Put into the context before this method runs and may be null. The restore checks and the
		// configMode and recalcGraphCount reads below all treat null as "flag not set".
		FileConfiguration fileConfig = (FileConfiguration)sc.getAttribute("lqe.fileconfig");		// properties from lqe.config

		// Both conditions must hold, so an installation that still has a legacy version is never
		// treated as new, even when the KV tables are created now.
		boolean isNewInstall = (noLegacyTables && createKVTables);

        // One store per store id. The map is published as lqe.kv.stores so that any code holding
        // only the servlet context can reach the stores through the SCUtil lookups.
        Map<IKeyValueStoreId, IKeyValueStore<? extends IKeyValueStoreId>> kvStores = KVFactory.createStores(ds, tableNames);

        //
        // Store away the stores so we can use this elsewhere in the app.
        //
        sc.setAttribute("lqe.kv.stores", kvStores);

        //
        // Step 3:Load configuration
        //

          //
          // Get our pre-configured configuration data store and the reader.
          // We have to get the store for configuration because not all data has
          // to go through the reader.
          //
          IKeyValueStore<ConfigStoreId> configKVStore =
              SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

		  //
		  // Is there a version conflict that requires an upgrade.
		  //
		  IVersion appVersion = (IVersion)sc.getAttribute("lqe.appVersion");
	      // The data directory is prepared before this method runs. It is used both to read the
	      // node id recorded in a backup and as the restore location.
	      File dataDir = (File)sc.getAttribute("lqe.appDataDirectory");
		  // Compares the running app version with the version the data was written by. The legacy
		  // version stands for the data version when one exists, and the app version otherwise.
		  UpgradeUtil.requiresAppUpgrade(configKVStore, appVersion, (legacyVersion == null ? appVersion : legacyVersion));

		  //
		  // Store away the node id as a context variable
		  //
		  if (isFullRestore(fileConfig)) {
		      // Get the node id of the backup and set it for our node ID
		      NodeUtil.restoreNodeId(sc, RestoreTask.getNodeIdOfBackup(dataDir));
		  } else {
		      // Create a new node ID.
		      NodeUtil.setupNodeId(sc);
		  }

		  // We should process the release configuration file before doing any of the other KV reading.
          FileConfiguration fileAppConfig = LQEFileConfigurationBuilder.buildReleaseConfiguration(contextPath, "lqe.releaseconfig.properties");
		  // The release configuration file is optional. When present, it is imported only on a new
		  // install; otherwise only a warning is logged. In both cases the file is renamed, so the
		  // next start does not see it again.
		  if (fileAppConfig != null) {
		      if (isNewInstall) {
		          // The import needs this node's id, which is why the node id is set up just
		          // above, before the release file is read.
		          ReleaseConfigFileHelper.importReleaseConfigFile(fileAppConfig, configKVStore, (String)sc.getAttribute("lqe.node.id"));
		      } else {
		          logger.warn(Messages.getServerString("ReleaseConfigFile.notProcessing")); //$NON-NLS-1$
		      }
		      // Rename the configuration file so it is only imported once.
		      LQEFileConfigurationBuilder.renameConfigFile(contextPath, "lqe.releaseconfig.properties");
		  }

		  // There is a restore to process, it's important that we do this AFTER
		  // configuration is loaded.
		  RestoreTaskHealthMetrics metric = processRestore(ds, fileConfig, dataDir, sc);

          // Initially fill up the stores
          logger.trace("Initializing storage buffers.");
          // The double cast through a raw Map narrows KVFactory's reader map to the element type
          // used here. Readers are created only after processRestore, so the initial cache fill
          // below reads the stores as they stand after any restore. The map is published as
          // lqe.kv.readers for the SCUtil reader lookups.
          @SuppressWarnings({ "unchecked", "rawtypes" })
          Map<IKeyValueStoreId, IKVStoreReader<?>> readers =
              (Map<IKeyValueStoreId, IKVStoreReader<?>>) (Map) KVFactory.createReaders(kvStores);
          sc.setAttribute("lqe.kv.readers", readers);

          IKVStoreReader<ConfigStoreId> lqeConfigReader =
              SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
          // Fills every reader's cache once before any configuration is read through a reader.
          // getAppConfig below depends on the config reader already holding the stored values.
          for (IKVStoreReader<?> reader: readers.values()) {
              reader.refreshCache();
          }
          logger.trace("Storage buffers finished loading.");

          // Values read here fix the startup settings below. Later changes to the app
          // configuration reach the HTTP settings through the AppConfigListener registered further
          // down.
          IAppConfig appConfig = ConfigUtil.getAppConfig(lqeConfigReader);

          // Set these KV store refresh rates in the context.
          // We only replace the default value if the user changed it.
          updateRefreshRate(sc, appConfig, IAppConfig.LQE_KVREADER_REFRESH_RATE, StoreIdFactory.Config);
          updateRefreshRate(sc, appConfig, IAppConfig.LQE_KVREADER_USERPREFS_REFRESH_RATE, StoreIdFactory.UserPrefs);
          updateRefreshRate(sc, appConfig, IAppConfig.LQE_KVREADER_VOCAB_REFRESH_RATE, StoreIdFactory.Vocab);
          updateRefreshRate(sc, appConfig, IAppConfig.LQE_KVREADER_CACHE_REFRESH_RATE, StoreIdFactory.Cache);
          updateRefreshRate(sc, appConfig, IAppConfig.LQE_KVREADER_STATE_REFRESH_RATE, StoreIdFactory.State);
          updateRefreshRate(sc, appConfig, IAppConfig.LQE_KVREADER_TEMP_REFRESH_RATE, StoreIdFactory.Temp);

          /************************************************************
           * Http Client factory related set ups                      *
           ***********************************************************/
          HttpClientFactory httpClientFactory =
              new HttpClientFactory();
          // Timeouts and connection limits come straight from the app configuration. The same four
          // values are also set on HttpClientManager below, so a change to one place needs the
          // same change in the other.
          httpClientFactory.setConnectionTimeout(appConfig.get(IAppConfig.LQE_CONNECTION_TIMEOUT));
          httpClientFactory.setSocketTimeout(appConfig.get(IAppConfig.LQE_SOCKET_TIMEOUT));
          httpClientFactory.setMaxTotalConnections(appConfig.get(IAppConfig.LQE_MAX_TOTAL_CONNECTIONS));
          httpClientFactory.setMaxConnectionsPerRoute(appConfig.get(IAppConfig.LQE_MAX_CONNECTIONS_PER_ROUTE));

          // Synchronized because the map is shared through the context and written from several
          // places: initializeAuth, initializeServices (one entry per TRS URL) and
          // HttpContextFactoryMapListener when indexer configuration changes.
          Map<String, IHttpContextFactory> httpContextFactoryMap =
        	  Collections.synchronizedMap(new HashMap<String, IHttpContextFactory>());

          sc.setAttribute("lqe.httpClientFactory", httpClientFactory);
          sc.setAttribute("lqe.httpContextFactoryMap", httpContextFactoryMap);

          // HttpClientManager is configured through static setters, so these settings hold for the
          // whole process. The same user cache limit is also passed to AcpCacheManager below.
          HttpClientManager.setHttpClientFactory(httpClientFactory);
          HttpClientManager.setMaxUserCache(appConfig.get(IAppConfig.LQE_MAX_USER_CACHE));
          HttpClientManager.setConnectionTimeout(appConfig.get(IAppConfig.LQE_CONNECTION_TIMEOUT));
          HttpClientManager.setSocketTimeout(appConfig.get(IAppConfig.LQE_SOCKET_TIMEOUT));
          HttpClientManager.setMaxTotalConnections(appConfig.get(IAppConfig.LQE_MAX_TOTAL_CONNECTIONS));
          HttpClientManager.setMaxConnectionsPerRoute(appConfig.get(IAppConfig.LQE_MAX_CONNECTIONS_PER_ROUTE));

          AcpCacheManager.setMaxUserCacheSize(appConfig.get(IAppConfig.LQE_MAX_USER_CACHE));

          // Add a listener that will update HTTP client properties online
          AppConfigListener appConfigListener = new AppConfigListener(appConfig, httpClientFactory, sc);
          // Published so that later steps can attach the history scrubber (initializeScrubber),
          // the access context list fetcher and the access context synchronizer
          // (initializePermissions) to this one listener.
          sc.setAttribute("lqe.appConfigListener", appConfigListener);
          // Registered on the AppConfig key. Later, the user group synchronizer and heartbeat
          // listeners register on the same key, so one app configuration change reaches all of
          // them.
          lqeConfigReader.registerListener(AppConfig.KEY, appConfigListener);

          //
          // Determine which state LQE should be in:
          // upgrade mode when the data version requires an upgrade,
          // configuration mode when authentication is not configured yet,
          // otherwise everything is initialized and the app becomes ready for business.
          //
          IVersion dataVersion = VersionUtil.getVersionDuringStartup(lqeConfigReader, (legacyVersion == null ? appVersion : legacyVersion));
          // Upgrade mode ends initialization early: no auth handler, metrics or services are
          // created. The data version is read through the config reader, falling back to the
          // legacy version or the app version as above.
          if (UpgradeUtil.requiresUpgrade(dataVersion))
          {
               // Set the app state
              sc.setAttribute("lqe.appState", Constants.AppState.UPGRADE_MODE);

               // Log that the app is in upgrade mode
               logger.warn(MessageFormat.format(Messages.getServerString("LQServletContextListener.upgrademode"), SCUtil.getAppTitle(sc))); //$NON-NLS-1$
               // The returned controller is stored so that shutdown can find it and stop the data
               // migration first.
               sc.setAttribute("lqe.upgradeController", UpgradeUtil.startUpgrade(dataVersion, appVersion, sc));
               // Returning here leaves lqe.appState at UPGRADE_MODE, with attributes such as
               // lqe.metrics or lqe.indexDatasetProviders never set.
               return;
           }

           //
           // Inbound auth configuration
           //
           IInboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(lqeConfigReader);

          //
          // Set our temporary authorization properties if they exist. This is done
          // for both trs and authentication.
          //
          Map<String, String> tempAuthParams = AuthConfigHelper.getTempAuthProperties(fileConfig);
          // Temporary auth properties from the file configuration override the stored inbound auth
          // settings and, where needed, the TRS OAuth settings. After saving, the reader cache is
          // refreshed and the properties are removed from the file, so they are applied only once.
          if (!tempAuthParams.isEmpty()) {

              // Reconfigure oauth
              AuthConfigHelper.reconfigureTrsOAuthIfNecessary(inboundAuthConfig, tempAuthParams, configKVStore);

              //
              // Update our configuration
              //
              AuthConfigHelper.saveConfig(inboundAuthConfig, tempAuthParams, configKVStore);
              // The refresh ensures that initializeAuth, which reads the inbound auth
              // configuration again through this reader, sees the values just saved.
              lqeConfigReader.refreshCache();

              AuthConfigHelper.removeTempAuthProperties(fileConfig);
          }

          // Are we in config mode?
          boolean configMode = (fileConfig == null) ? false : fileConfig.getBoolean("lqe.configMode", false);

          // Is auth properly configured?
          if ( !(configMode) &&
               AuthConfigHelper.isAuthConfigured(inboundAuthConfig))
          {
              // The flag is passed on as a system property before initializeServices runs, so it
              // is already set while the datasets are opened.
              boolean recalcGraphCount = fileConfig != null && fileConfig.getBoolean("lqe.recalcGraphCount", false);
              if ( recalcGraphCount )
              {   // do this ASAP
                  System.setProperty("lqe.recalcGraphCount", Boolean.toString(recalcGraphCount));
              }

              // Set the app state
              sc.setAttribute("lqe.appState", Constants.AppState.INIT_IN_PROGRESS);

              // Initialize authentication
              initializeAuth(sc);

              // Startup everything (services, etc)
              initializeServices(sc);

              // Any restore metrics to be written out?
              if ( metric != null )
              {
                  // Written only after initializeServices because it needs the lqe.metrics
                  // dispatcher that initializeMetrics creates. If that step was skipped by run
                  // level, writeRestoreMetric finds no dispatcher and the metric is dropped.
                  writeRestoreMetric(sc,metric);
              }

              // Check the app state.
              Constants.AppState appState = (Constants.AppState)sc.getAttribute("lqe.appState");
              // The startup log line and the recalcGraphCount reset happen only in
              // READY_FOR_BUSINESS, which initializeServices sets just before its license step. An
              // exception from initializeServices propagates out of initialize before this point.
              if ( appState == Constants.AppState.READY_FOR_BUSINESS )
              {
                  // Writing the flag back as false and saving the file stops the recalculation
                  // from repeating on the next start. fileConfig is non-null here because
                  // recalcGraphCount can only be true when it was read from it.
                  if (recalcGraphCount) {
                      // Graph count recalculation is done, so update config:
                      fileConfig.setProperty("lqe.recalcGraphCount", false);
                      fileConfig.save();
                  }
                  // Log the fact that the app has started up
                  String jvmPID = ManagementFactory.getRuntimeMXBean().getName();
                  // Stays null when no dataset provider was published, for example when the run
                  // level stopped before initializeDatasetAndIndexer. The log message then shows
                  // null for the provider version.
                  String providerVersion = null;
                  // find a dataset provider: it might not be present
                  @SuppressWarnings({ "unchecked" })
                  Map<String, IDatasetProvider> datasetProviders = (Map<String, IDatasetProvider>) sc.getAttribute("lqe.indexDatasetProviders");
                  if (datasetProviders != null && datasetProviders.size() > 0) {
                      // The map is a ConcurrentHashMap with no fixed order, so which partition's
                      // provider supplies the version is not fixed.
                      IDatasetProvider datasetProvider = datasetProviders.values().iterator().next();
                      providerVersion = datasetProvider.getProviderVersion();
                  }

                  // Release and milestone are joined without a separator; for example, release 7
                  // and milestone M1 give "7M1". The process id is the part of the runtime name
                  // before '@', so "12345@host" gives "12345".
                  logger.info(MessageFormat.format(
                                  Messages.getServerString("LQServletContextListener.startversion"), //$NON-NLS-1$
                                  new StringBuilder(String.valueOf(appVersion.getRelease())).append(appVersion.getMilestone()).toString(),
                                  appVersion.getBuildId(),
                                  (jvmPID != null ? jvmPID.substring(0, jvmPID.indexOf("@")) : "unknown"),
                                  JDBCUtilities.getJDBCProductVersion(ds),
                                  providerVersion,
                                  SCUtil.getAppTitle(sc)));
              }
              // Returning here means the configuration-mode path below runs only when configMode
              // is set or auth is not yet configured.
              return;
          }

          // Set the app state
          sc.setAttribute("lqe.appState", Constants.AppState.CONFIGURATION_MODE);

          // Register the listener for auth and setup configuration changes
          logger.trace("Registering app initialization listener");
          // Until the inbound auth configuration is stored and this listener completes
          // initialization, the app stays in CONFIGURATION_MODE with no services running.
          lqeConfigReader.registerListener(InboundAuthConfig.KEY, new InitializeAppListener(sc));

          // Log that the app is not registered yet
          logger.warn(MessageFormat.format( Messages.getServerString("LQServletContextListener.notRegistered"), SCUtil.getAppTitle(sc))); //$NON-NLS-1$
    }

    /**
     * Initializes app authorization.
     *
     * @param sc
     * @throws Exception
     */
    public static void initializeAuth(final ServletContext sc) throws Exception {
        // Only do this once.
        if ( sc.getAttribute("lqe.inboundAuthHandler") != null )
        {
            // Guards against a second run, since both initialize and initializeServices call this
            // method. Under JSA no handler is created, and setting a null attribute removes it;
            // for JSA, the client_parameters check below is therefore what prevents a repeat.
            return;
        }

        IKVStoreReader<ConfigStoreId> lqeConfigReader =
            SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);

        IInboundAuthConfig inboundAuthConfig =
            ConfigUtil.getInboundAuthConfig(lqeConfigReader);

        IInboundAuthHandler ah = null;
        IDiscoveryHelper dh = null;
        // The stored auth type selects one of three setups. Any other value, including null, ends
        // in IllegalStateException before any of the attributes below is written.
        IInboundAuthConfig.AuthType authType = inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE);

        IKeyValueStore<UserPrefsStoreId> userPrefKVStore =
            SCUtil.lookupStoreByName(sc, StoreIdFactory.UserPrefs);

        IKeyValueStore<TempStoreId> tempKVStore =
            SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);

        @SuppressWarnings("unchecked")
        Map<String, IHttpContextFactory> httpContextFactoryMap =
        	(Map<String, IHttpContextFactory>)sc.getAttribute("lqe.httpContextFactoryMap");

        IHttpContextFactory sparqlHttpContextFactory = null;

        // JTS: one OAuth context factory built from the consumer key and secret serves outbound
        // calls in two roles, as the SPARQL factory and as the lqe.httpcontextmap.jts entry. The
        // inbound delegated handler uses the same key and secret, together with the temp and
        // user-preference stores.
        if (IInboundAuthConfig.AuthType.JTS == authType)
        {
            dh = new JtsDiscoveryHelper(inboundAuthConfig.get(IInboundAuthConfig.JTS_DISCOVERY_SERVICE));
            final IHttpContextFactory jtsHttpContextFactory =
                new OAuthHttpContextFactory(
                		new OAuthConsumerProperties(inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_KEY),
                                 	 	 	inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_SECRET)),
                		new JtsOAuthAccessTokenProvider(),
                		null);

            sparqlHttpContextFactory = jtsHttpContextFactory;

            // initializeServices and initializeLicenses read this map key to reach the JTS context
            // factory.
            httpContextFactoryMap.put("lqe.httpcontextmap.jts", jtsHttpContextFactory);

            ah = new InboundJtsDelegatedAuthHandler(inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_KEY),
            										inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_SECRET),
            										tempKVStore,
            										userPrefKVStore,
            										jtsHttpContextFactory,
            										(JtsDiscoveryHelper)dh);
        }
        else if (IInboundAuthConfig.AuthType.JSA == authType) {
        	// Under JSA, client_parameters doubles as the "already done" marker, because no
        	// inbound handler attribute is left behind.
        	if (sc.getAttribute("client_parameters") != null) {
        	    return;
        	}
            // Sized for its three entries. The map is stored in the context before
            // BearerTokenProviderFactory is built from that same context.
            Map<String, String> clientParameters = new HashMap<String, String>(3);
        	clientParameters.put("auth_url", inboundAuthConfig.get(IInboundAuthConfig.JSA_AUTHSERVER_URL));
        	clientParameters.put("client_id", inboundAuthConfig.get(IInboundAuthConfig.JSA_CLIENT_ID));
        	clientParameters.put("client_secret", inboundAuthConfig.get(IInboundAuthConfig.JSA_SECRET));
        	sc.setAttribute("client_parameters", clientParameters);
        	BearerTokenProviderFactory tokenProviderFactory = new BearerTokenProviderFactory(sc);
            sc.setAttribute("lqe.jsa.tokenProviderFactory", tokenProviderFactory);
            sparqlHttpContextFactory = new JsaHttpContextFactory(tokenProviderFactory);
            // Stored under the JTS key as well, so code that reads lqe.httpcontextmap.jts receives
            // the bearer-token factory under JSA.
            httpContextFactoryMap.put("lqe.httpcontextmap.jts", sparqlHttpContextFactory);
            String jts = inboundAuthConfig.get(IInboundAuthConfig.JSA_JTS_DISCOVERY_SERVICE);
            // The discovery helper is created only when a JTS discovery service is configured.
            // Otherwise dh stays null and the lqe.discoveryHelper attribute ends up absent.
            if (jts != null) {
            	dh = new JtsDiscoveryHelper(jts);
            }
        }
        else if (IInboundAuthConfig.AuthType.CONTAINER == authType) {

            // Container-based auth creates no discovery helper and adds no entry to the context
            // factory map. Outbound SPARQL credentials come from the calling user's principal.
            ah = new InboundContainerBasedAuthHandler();
            sparqlHttpContextFactory =
                new CbaHttpContextFactory(
                    new ICbaCredentialsProvider() {
                        @Override
                        public Credentials getCredentials(Principal p) throws IOException {
                            // Only a CbaPrincipal carries a password, so any other principal gets
                            // null credentials from this provider.
                            if (p instanceof CbaPrincipal) {
                                CbaPrincipal cbaPrincipal = (CbaPrincipal)p;
                                return new UsernamePasswordCredentials(cbaPrincipal.getName(), cbaPrincipal.getPassword());
                            }
                            return null;
                        }
                    });
        } else {
        	// A missing auth type gives a message ending in "null", which distinguishes an absent
        	// setting from an unknown value.
        	throw new IllegalStateException("LQE is configured with an unrecognized authentication type: " + (authType == null ? "null" : authType));
        }

        // Save for later use
        sc.setAttribute("lqe.inboundAuthHandler", ah);
        sc.setAttribute("lqe.discoveryHelper", dh);
        // initializeDatasetAndIndexer reads this factory and passes it to every dataset provider
        // for SPARQL access.
        sc.setAttribute("lqe.sparqlHttpContextFactory", sparqlHttpContextFactory);

        // Set the HTTP client provider for SPARQL access: one client per user
        sc.setAttribute("lqe.sparqlHttpClientProvider", new IHttpClientProvider() {
			@Override
			public HttpClient getHttpClient(Principal principal) {
				// Returns the per-user client held by HttpClientManager, whose user cache limit
				// was set from LQE_MAX_USER_CACHE in initialize.
				return HttpClientManager.getUserHttpClient(principal);
			}
		});

		try {
	    	// Building the group-to-role mapping may need a remote server. A RetryException means
	    	// it is not available yet, and a one-minute background retry takes over instead of
	    	// blocking startup. An empty mapping leaves group_roles_mapping unset.
	    	Map<String, String[]> mapping = AuthConfigHelper.getGroupRoleMapping(inboundAuthConfig, sparqlHttpContextFactory, sc);
	        if ( !mapping.isEmpty() ) sc.setAttribute("group_roles_mapping",mapping);
		}
		catch (RetryException re) // group role mapping is not available yet
		{
			// do not make this process wait, retry in the background
			RetryService service = new RetryService(new RetryRoleMapping(sc), 1, TimeUnit.MINUTES);
	        // The service is started before it is registered. Registration is what lets shutdown
	        // stop the retry loop.
	        service.start();
			registerService(service);
		}

        FileConfiguration fileConfig = (FileConfiguration)sc.getAttribute("lqe.fileconfig");
        // Uses the boolean from the file configuration when it has this key. Without a file
        // configuration or the key, the string "true" is stored, so the attribute may hold either
        // a Boolean or a String.
        if (fileConfig != null && fileConfig.containsKey("lqe.fileconfig")) {
            sc.setAttribute("disable_secure_cookies", fileConfig.getBoolean("lqe.fileconfig"));
        }
        else {
		  	sc.setAttribute("disable_secure_cookies", Boolean.TRUE.toString());
        }
    }

    /**
     * Builds every background service once auth is configured. The work after the TRS listener
     * registration runs only while the app is not yet READY_FOR_BUSINESS. The steps run in a fixed
     * order with run levels 1 to 12, because each step reads context attributes that earlier steps
     * set.
     */
    public static void initializeServices(final ServletContext sc)
        throws Exception {

        //
        // Retrieve the store and readers for configuration data
        //
        IKeyValueStore<ConfigStoreId> lqeConfigStore =
            SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        IKVStoreReader<ConfigStoreId> lqeConfigReader =
            SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
        IKVStoreReader<StateStoreId> lqeStateReader =
            SCUtil.lookupReaderByName(sc, StoreIdFactory.State);

        IKeyValueStore<StateErrorStoreId> lqeStateErrorStore =
            SCUtil.lookupStoreByName(sc, StoreIdFactory.StateError);

        File dataDir = (File)sc.getAttribute("lqe.appDataDirectory");

        final IAppConfig appConfig =
            ConfigUtil.getAppConfig(lqeConfigReader);
        final IInboundAuthConfig inboundAuthConfig =
              ConfigUtil.getInboundAuthConfig(lqeConfigReader);
        @SuppressWarnings("unchecked")
        final Map<String, IHttpContextFactory> httpContextFactoryMap =
        	(Map<String, IHttpContextFactory>) sc.getAttribute("lqe.httpContextFactoryMap");

        // When indexer configuration changes, changes are made to the context factory map
        lqeConfigReader.registerListener(
        		new TrsConfigKey("%").toString(),
        		new HttpContextFactoryMapListener(httpContextFactoryMap, sc)
        );

        // If the app is configured but is not yet ready, initialize the authentication elements
        Constants.AppState appState = (Constants.AppState)sc.getAttribute("lqe.appState");

        // Everything below is guarded by this state check. The listener registration above is
        // outside the guard and happens on every call.
        if ( appState != Constants.AppState.READY_FOR_BUSINESS )
        {
            // Initialize authentication
            initializeAuth(sc);
            IDiscoveryHelper dh = (IDiscoveryHelper)sc.getAttribute(
                                      "lqe.discoveryHelper");

            ILicenseChecker lc = null;
            IMailer mailer = null;
            INotifier notifier = null;
            IUserSearchService userSearchService = null;

            IInboundAuthConfig.AuthType authType = inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE);
            // Only JTS auth produces a license checker, mailer, user search service and notifier.
            // Under JSA and container auth they remain null, and initializeMetrics then registers
            // no notifier destination.
            if ( IInboundAuthConfig.AuthType.JTS == authType )
            {
                IHttpContextFactory httpContextFactory =
                    httpContextFactoryMap.get("lqe.httpcontextmap.jts");
                // All three JTS helpers share the context factory that initializeAuth stored under
                // the JTS key, and the discovery helper stored there cast to JtsDiscoveryHelper.
                lc = new JtsLicenseChecker((JtsDiscoveryHelper)dh,
                                           inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_SERVICES),
                                           httpContextFactory);

                mailer = new JtsMailer(httpContextFactory, (JtsDiscoveryHelper)dh);

                userSearchService = new JtsUserSearchService(httpContextFactory, (JtsDiscoveryHelper)dh);

                // This notifier will announce restart errors, etc
                notifier = new Notifier(getNotificationConfig(lqeConfigReader), mailer);

                // Keep the notifier up to date when the notification configuration changes
                lqeConfigReader.registerListener(
                    INotificationConfig.KEY,
                    new NotificationConfigListener(notifier));
            }
            // Stored even when not available for the configured auth type
            sc.setAttribute("lqe.licenseChecker", lc);
            // setAttribute with a null value removes the attribute, so under non-JTS auth
            // getAttribute returns null for these names either way.
            sc.setAttribute("lqe.mailer", mailer);
            sc.setAttribute("lqe.userSearchService", userSearchService);

    		String nodeId = (String) sc.getAttribute("lqe.node.id");
        	// Built from the heartbeat interval and limit. The KV locks created later for the
        	// scrubber, the access context fetcher and the user group synchronizer take this
        	// provider, and so does HeartbeatConfigListener.
        	NodeStatusProvider nodeStatusProvider = new NodeStatusProvider(nodeId, lqeConfigReader, appConfig.get(IAppConfig.LQE_HEARTBEAT_INTERVAL), appConfig.get(IAppConfig.LQE_HEARTBEAT_LIMIT));
    		sc.setAttribute("lqe.nodeStatusProvider", nodeStatusProvider);

            // Run levels count up from 1 in call order. With debug logging on and
            // lqe.debug.runlevel=3, only metrics, the load monitor and the query monitor start;
            // READY_FOR_BUSINESS is still set at the end.
            int runLevel=0;
            initializeMetrics(sc, appConfig, notifier, ++runLevel);

            // Query configuration
            IQueryConfig queryConfig =
                ConfigUtil.getQueryConfig(lqeConfigReader);

           initializeLoadMonitor(sc, appConfig, queryConfig, ++runLevel);

           initializeQueryMonitor(sc, queryConfig, ++runLevel);

           initializeScrubber(sc, appConfig, ++runLevel);

            // Data sources are read for this node from the config, state and state-error stores.
            // One HTTP context factory per TRS URL is added to the shared map before the startup
            // check and the indexer use them.
            DataSources datasources =
                new DataSources((String)sc.getAttribute("lqe.node.id"),
                		        lqeConfigReader, lqeStateReader, lqeStateErrorStore);

            for(ITrsDescription trsDesc : datasources.getTrsDescriptions().values()) {
            	httpContextFactoryMap.put(trsDesc.getUrl(),HttpContextFactoryUtil.createFactory(trsDesc, sc));
            }

  		    // Check the data sources on startup
            IndexerUtil.checkDataSourceOnStartup(datasources);

            IErrorIdProvider errorIdProvider = new LQEErrorIdProvider();

		   // Must run before the dataset step, because initializeDatasetAndIndexer reads
		   // lqe.rgProvider, lqe.rgpStore, lqe.userGroupStore and lqe.acrgIndexer, which are set
		   // here.
		   initializePermissions(sc, appConfig, datasources, errorIdProvider, inboundAuthConfig, ++runLevel);

		    ////////////////////////////////////////////////////////
		    // Compaction State at startup of LQE
		    ////////////////////////////////////////////////////////
		    CompactionUtils.getStateAtStartup(lqeConfigStore, nodeId, (IDispatcher<HealthMetric>)sc.getAttribute("lqe.metrics"), (File)sc.getAttribute("lqe.appDataDirectory"));

		    //
		    // Start the dataset
		    //
		    initializeDatasetAndIndexer(sc, appConfig, queryConfig, errorIdProvider, datasources, ++runLevel);

		    //
		    // Create a backup scheduler
		    //
		    initializeBackup(sc,++runLevel );

		    //
		    // Create a compaction scheduler
		    //
		    initializeCompaction(sc,++runLevel );

		    //
		    // Start a heartbeat service
		    //
		    initializeHeartbeat(sc, appConfig, ++runLevel);

            //
            // Vocabulary synchronizer
            //
            initializeVocab(sc,++runLevel);

          	//
            // History Data
            //
            initializeHistory(sc, appConfig, ++runLevel);

            // READY_FOR_BUSINESS is set before license assignment, so a license attempt that falls
            // back to the retry service does not hold the app out of business.
            sc.setAttribute("lqe.appState", Constants.AppState.READY_FOR_BUSINESS);

            initializeLicenses(sc, inboundAuthConfig, lqeConfigStore, httpContextFactoryMap, ++runLevel);
        } // if statement to test for ready for business
    }


	/**
	 * Assigns licenses through the context factory stored under the JTS key. A RetryException
	 * hands the work to a background service that retries every minute. Under container auth there
	 * is no such entry, and null is passed.
	 */
	private static void initializeLicenses(final ServletContext sc,
			final IInboundAuthConfig inboundAuthConfig,
			final IKeyValueStore<ConfigStoreId> lqeConfigStore,
			final Map<String, IHttpContextFactory> httpContextFactoryMap,
			int runLevel)
	{
		if ( !isRunLevelOkatToStart (runLevel) )
		{
			return;
		}
		try
		{
	        AuthConfigHelper.assignLicenses(inboundAuthConfig, lqeConfigStore, httpContextFactoryMap.get("lqe.httpcontextmap.jts"));

		}
		catch (RetryException re) // licenses could not be assigned yet, retry in the background
		{
			RetryService service = new RetryService(new RetryAssignLicenses(sc), 1, TimeUnit.MINUTES);
	        service.start();
			registerService(service);
		}
	}

	/**
	 *
	 * @param sc the servlet context
	 * @param updatedConfig the updated configuration
	 * @param id the appConfig property for which the refreshRate will be updated
	 * @param storeId the key value store ID
	 */
	private static void updateRefreshRate( final ServletContext sc, final IAppConfig updatedConfig, final ConfigPropertyId<Integer> id, final IKeyValueStoreId storeId ) {
		// The reader interval changes only when the configured value is non-null and differs from
		// the property's default. For example, a configured 5000 against a default of 1000 sets a
		// 5000 ms interval; a null or default value leaves the reader as it is. Only a
		// KVStoreBufferedReader has setInterval, so other reader types are not changed.
		final Integer pKVReaderRefreshRate = ( (Integer)id.getDefaultValue() );
		final Integer uKVReaderRefreshRate =  updatedConfig.get(id);
		if ( uKVReaderRefreshRate != null && !uKVReaderRefreshRate.equals(pKVReaderRefreshRate) )
		{
			IKVStoreReader<IKeyValueStoreId> reader = SCUtil.lookupReaderByName(sc, storeId);
			if ( reader != null && reader instanceof KVStoreBufferedReader )
			{
				( (KVStoreBufferedReader)reader ).setInterval( uKVReaderRefreshRate,TimeUnit.MILLISECONDS );
			}
		}
	}

	/**
	 * Sets up the health metrics dispatcher and its destinations.
	 * @param sc the servlet context
	 */
	private static void initializeMetrics(final ServletContext sc, IAppConfig appConfig, INotifier notifier, int runLevel)
	{
		if ( !isRunLevelOkatToStart (runLevel) )
		{
			return;
		}
        // Every health metric goes through one dispatcher with up to three destinations: the
        // metrics KV store always, the notifier only when one exists (JTS), and an HTTP
        // destination only when system property lqe.couchdb.url is set.
        IKeyValueStore<MetricsStoreId> metricsStore =
        	SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
        final String nodeId = (String)sc.getAttribute("lqe.node.id");
        final IDispatcherDestination<HealthMetric> metricskv =
            new HealthMetricsKV(nodeId,metricsStore);
        final IDispatcher<HealthMetric> metrics =
            new Dispatcher<HealthMetric>(HealthMetric.class.getSimpleName());
        // Registered before the services that push metrics into it, so shutdown stops it after
        // them.
        registerService(metrics);

        metrics.register(metricskv);

        if ( notifier != null ) {
        	metrics.register(new HealthMetricsNotifier(notifier, new HealthMetricFormatterFactory()));
        }

        //register the Couchdb Destination if the couchdb url is defined as a system property.
        if ( System.getProperty("lqe.couchdb.url") != null ) {
        	HealthMetricsCouch mc = new HealthMetricsCouch(new DefaultHttpClient(HttpClientUtil.createConnectionManager(null),HttpClientUtil.getDefaultHttpParams()),System.getProperty("lqe.couchdb.url") );
        	metrics.register(mc);
        }

        // A snapshot of operating-system and runtime information is pushed once, at startup.
        metrics.push(new HealthMetric(HealthMetricType.sysinfo, new SysInfoHealthMetric(
        		ManagementFactory.getOperatingSystemMXBean(),
        		ManagementFactory.getRuntimeMXBean()).toString(false)));

        // Dataset and memory snapshot metrics are pushed at a fixed rate.
        final DatasetAndMemoryHealthMetricsReporter dsmMetricsReporter =
            new DatasetAndMemoryHealthMetricsReporter(
                        metrics,
                        appConfig.get(IAppConfig.LQE_MEMORY_DATASET_METRICS_PUSH_RATE), TimeUnit.SECONDS);
        // The reporter pushes dataset and memory metrics into the same dispatcher at the
        // configured rate, in seconds.
        dsmMetricsReporter.start();
        registerService(dsmMetricsReporter);
        sc.setAttribute("lqe.datasetAndMemoryMetricsReporter",
                                dsmMetricsReporter);

        // lqe.metrics.kv and lqe.metrics are read by later steps. When this run level is skipped,
        // those steps receive null for them.
        sc.setAttribute("lqe.metrics.kv",metricskv);

        sc.setAttribute("lqe.metrics",metrics);
	}

    /**
     * Starts the load monitor on the configured refresh rate in milliseconds, with this node's own
     * configuration and the data directory. NodeConfigListener, registered on this node's key,
     * passes later changes to the node configuration on to the monitor.
     */
    private static void initializeLoadMonitor( final ServletContext sc, IAppConfig appConfig, IQueryConfig queryConfig, int runLevel ) throws JSONException
    {
         if ( !isRunLevelOkatToStart (runLevel) )
        {
            return;
        }
	      IKVStoreReader<ConfigStoreId> lqeConfigReader =
	          SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
   		  // monitor the load of the running LQE
   		  final String nodeId =(String)sc.getAttribute("lqe.node.id");
   		  final File appDataDir = (File)sc.getAttribute("lqe.appDataDirectory");
   		  @SuppressWarnings("unchecked")
   		  final IDispatcher<HealthMetric> metrics =
   		      (IDispatcher<HealthMetric>)sc.getAttribute("lqe.metrics");
   		  INode nodeConfig = NodeUtil.getNode(lqeConfigReader, nodeId);
   		  final LoadMonitor loadMonitor = new LoadMonitor(
                        metrics,
                        appConfig.get(IAppConfig.LQE_LOAD_REFRESH_RATE), TimeUnit.MILLISECONDS,
                        appConfig,
                        queryConfig,
                        nodeConfig,
                        appDataDir);
   		loadMonitor.start();
        registerService(loadMonitor);
   		sc.setAttribute("lqe.loadMonitor", loadMonitor);

   		lqeConfigReader.registerListener(
   		new NodeKey(nodeId).toString(), new NodeConfigListener(nodeConfig,loadMonitor));

    }

    /**
     * The monitor receives the SPARQL query timeout plus the rogue query limit as a value in
     * seconds; for example, 60 + 30 gives 90 seconds. It records running queries of this node in
     * the temp store.
     */
    private static void initializeQueryMonitor( final ServletContext sc, IQueryConfig queryConfig, int runLevel)
    {
        if ( !isRunLevelOkatToStart (runLevel) )
        {
            return;
        }
	     IKeyValueStore<TempStoreId> tempStore =
	     		SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);
		  final String nodeId =(String)sc.getAttribute("lqe.node.id");
		  @SuppressWarnings("unchecked")
		  final IDispatcher<HealthMetric> metrics =
		      (IDispatcher<HealthMetric>)sc.getAttribute("lqe.metrics");

		  // rogue query manager/monitor
		  final RogueQueryMonitor rogueMonitor =
		      new RogueQueryMonitor(
		          metrics,
		          queryConfig.get(IQueryConfig.LQE_SPARQL_QUERY_TIMEOUT)+queryConfig.get(IQueryConfig.LQE_ROGUE_QUERY_LIMIT),
		          TimeUnit.SECONDS, queryConfig, nodeId,tempStore);
		  sc.setAttribute("lqe.rogueMonitor",rogueMonitor);
		  rogueMonitor.start();
		  registerService(rogueMonitor);
    }
    /**
     * Creates the history scrubbing service, which does its work only while holding the
     * lqeScrubber lock kept in the cache store. It is handed to AppConfigListener and started, and
     * the per-category scrubbers are added afterwards by the overload below.
     */
    private static void initializeScrubber( final ServletContext sc, IAppConfig appConfig, int runLevel ) throws JSONException
    {
         if ( !isRunLevelOkatToStart (runLevel) )
        {
            return;
        }
	     IKeyValueStore<CacheStoreId> cacheStore =
	     		SCUtil.lookupStoreByName(sc, StoreIdFactory.Cache);
		  final String nodeId =(String)sc.getAttribute("lqe.node.id");
		// The scrubber only does its work while holding this lock
    		NodeStatusProvider nodeStatusProvider = (NodeStatusProvider) sc.getAttribute("lqe.nodeStatusProvider");
    		final ILock scrubLock = new KVLock(cacheStore, "lqeScrubber", nodeId, nodeStatusProvider);

			final HistoryScrubbingService scrubber =
			    new HistoryScrubbingService(
			        scrubLock,
			        appConfig.get(IAppConfig.LQE_METRICS_SCRUBBER_PERIOD));
	        AppConfigListener appConfigListener =
	            (AppConfigListener)sc.getAttribute("lqe.appConfigListener");
	        appConfigListener.setHistoryScrubber(scrubber);

			scrubber.start();
			registerService(scrubber);
			initializeScrubber(sc, scrubber);
    }

    /**
     * Wires resource groups and user groups. Data sources and fetched access contexts feed the
     * resource group provider and the permission store. Groups are synchronized from LDAP
     * connections under a KV lock. The access context synchronizer follows fetcher events. Each
     * piece is published for initializeDatasetAndIndexer.
     */
    private static final void initializePermissions(
    	final ServletContext sc, IAppConfig appConfig,
    	final DataSources datasources,
        final IErrorIdProvider errorIdProvider,
        final IInboundAuthConfig inboundAuthConfig, int runLevel ) {

		  if ( !isRunLevelOkatToStart (runLevel) )
			{
				return;
			}
		  IKeyValueStore<ConfigStoreId> lqeConfigStore =
			  SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		  IKeyValueStore<CacheStoreId> cacheStore =
			  SCUtil.lookupStoreByName(sc, StoreIdFactory.Cache);
		  IKVStoreReader<ConfigStoreId> lqeConfigReader =
			  SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
		  IKVStoreReader<CacheStoreId> cacheReader =
			  SCUtil.lookupReaderByName(sc, StoreIdFactory.Cache);
		  final String nodeId =(String)sc.getAttribute("lqe.node.id");
		  final NodeStatusProvider nodeStatusProvider = (NodeStatusProvider)sc.getAttribute("lqe.nodeStatusProvider");
		  @SuppressWarnings("unchecked")
		  final Map<String, IHttpContextFactory> httpContextFactoryMap =
			  (Map<String, IHttpContextFactory>)sc.getAttribute("lqe.httpContextFactoryMap");
		  final AppConfigListener appConfigListener =
		      (AppConfigListener)sc.getAttribute("lqe.appConfigListener");

		  @SuppressWarnings("unchecked")
		  final IDispatcher<HealthMetric> metrics =
		      (IDispatcher<HealthMetric>)sc.getAttribute("lqe.metrics");

		  // Provides RGs
		  final ResourceGroupPermissionsStore rgpStore =
		      new ResourceGroupPermissionsStore(lqeConfigReader);
		  sc.setAttribute("lqe.rgpStore",
		                  rgpStore);
		  // Resource group providers for data sources and access contexts
		  final DataSourceRGProvider dsRGProvider = new DataSourceRGProvider(datasources);
		  final AccessContextRGProvider acRGProvider =
		      new AccessContextRGProvider(cacheReader);

		  // the ACPs are fetched periodically and accumulated inside the KV store.
		  final ILock aclFetcherLock =
		    new KVLock(cacheStore,"lqe.acrgIndexer",nodeId, nodeStatusProvider);

		  // Fetches access context lists at the configured interval in minutes while holding the
		  // lqe.acrgIndexer lock, writes them into the cache store and notifies its listeners: the
		  // RGP listener and the access context synchronizer registered below.
		  final AccessContextListFetcher aclFetcher =
			  new AccessContextListFetcher(
			      datasources,
			      acRGProvider,
			      cacheStore,
			      metrics,
			      HttpClientManager.getIndexerHttpClient(),
			      httpContextFactoryMap,
			      appConfig.get(IAppConfig.LQE_ACL_REFRESH_RATE_MINUTES),
					    			  aclFetcherLock, errorIdProvider);

 		  aclFetcher.start();
		  registerService(aclFetcher);
			// Attached to AppConfigListener so that the listener can reach the running fetcher
			// when the app configuration changes.
			appConfigListener.setAclFetcher(aclFetcher);

		  sc.setAttribute("lqe.acrgIndexer",
		                  aclFetcher);

		  // Provides Resource groups
		  final ResourceGroupProvider rgProvider =
		      new ResourceGroupProvider(dsRGProvider, acRGProvider);
		  sc.setAttribute("lqe.rgProvider",
		                  rgProvider);

		  // Keep resource group permissions in step with data sources and access contexts
		  final DataSourceRGPListener dsListener = new DataSourceRGPListener(rgpStore);
		  // Changes to data sources and to fetched access contexts both update the resource group
		  // permission store through these two listeners.
		  datasources.registerListener(dsListener);
		  final AccessContextRGPListener acListener =
		      new AccessContextRGPListener(rgpStore);

		  aclFetcher.registerListener(acListener);

		  // User Group store and synch
		  final IUserGroupStore userGroupStore = new UserGroupStore(lqeConfigReader);

		  final ILDAPConnectionStore ldapConnStore = new LDAPConnectionStore(lqeConfigStore);

		  // The lock and the restart event both use the cache store. A write to the restart event
		  // key, or any app configuration change, reaches UserGroupSynchronizerListener.
		  final ILock synchLock =
		      new KVLock(cacheStore, "lqe.userGroupSynchronizer", nodeId, nodeStatusProvider);
		  final IEvent synchRestartEvent =
		      new KVEvent(cacheReader,"lqe.userGroupSynchronizer.restart.event");
		  final int synchIntervalMinutes = appConfig.get(IAppConfig.LQE_LDAP_GROUP_SYNCH_INTERVAL_MINUTES);
		  final UserGroupSynchronizer userGroupSynch =
		      new UserGroupSynchronizer(userGroupStore, ldapConnStore,
		                                synchLock, synchIntervalMinutes,
		                                TimeUnit.MINUTES, metrics);
		  registerService(userGroupSynch);

		  final UserGroupSynchronizerListener synchListener =
		      new UserGroupSynchronizerListener(userGroupSynch);
		  lqeConfigReader.registerListener(AppConfig.KEY, synchListener);
		  synchRestartEvent.registerListener(synchListener);

		  sc.setAttribute("lqe.userGroupStore",
		                  userGroupStore);

		  sc.setAttribute("lqe.ldapConnectionStore",
		                  ldapConnStore);

		  sc.setAttribute("lqe.userGroupSynchronizer",
		                  userGroupSynch);

		  sc.setAttribute("lqe.userGroupSynchronizer.restart.event",
		                  synchRestartEvent);

		  // This store holds the access context synchronizer's task state. The synchronizer runs
		  // at its own interval in minutes and also receives fetcher events.
		  IKeyValueStore<AcsyncTaskStateStoreId> syncToolStore =
		  		SCUtil.lookupStoreByName(sc, StoreIdFactory.AcSync);
		  // AC Sync also listens to access context list fetcher events
		  final AccessContextSynchronizer acSync =
		      new AccessContextSynchronizer(
		          appConfig.get(IAppConfig.LQE_ACL_SYNCHRONIZE_REFRESH_RATE_MINUTES),
		          httpContextFactoryMap,inboundAuthConfig,
		          rgpStore,acRGProvider,userGroupStore,
		          syncToolStore,lqeConfigReader);
		  acSync.start();

		  appConfigListener.setAcSynchronizer(acSync);

		  aclFetcher.registerListener(acSync);
		  registerService(acSync);
		  sc.setAttribute("lqe.aclSync",acSync);
		}

    /**
     * Starts the vocabulary synchronizer with a one-minute setting and registers it for shutdown.
     */
    private static final void initializeVocab(final ServletContext sc, int runLevel)
    throws KeyValueStoreException, DatasetProviderException,
    KeyAlreadyExistsException, JSONException, KeyNotFoundException, VersionMismatchException {
    	if ( !isRunLevelOkatToStart (runLevel) )
    	{
    		return;
    	}
    	// check for updating vocabulary
    	//
    	VocabularySynchonizer synch = new VocabularySynchonizer(sc, 1, TimeUnit.MINUTES);
    	synch.start();
		registerService(synch);
    }

    /**
     * Every initialize* step calls this first. Without debug logging every level starts; with
     * debug logging, only levels up to DEBUG_RUN_LEVEL start. A trace line records the level and
     * the time either way.
     */
    private static boolean isRunLevelOkatToStart( int runLevel )
    {
    	// for trouble-shooting the initialization process: with debug logging enabled,
    	// only run levels up to lqe.debug.runlevel are started
    	final String time = DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis()));
    	logger.trace("isRunLevelOkatToStart: " + runLevel + " at " + time);
			// The cap applies only when debug logging is enabled, so under a normal log level no
			// step is skipped.
			if ( !logger.isDebugEnabled() ) return true;

    	// Example with debug logging on and lqe.debug.runlevel=5: levels 1 to 5, metrics through
    	// permissions, start, and from level 6 on each step returns early.
    	if (runLevel <= DEBUG_RUN_LEVEL)
    	{
    		return true; // OK
    	}

    	// Process not started
    	return false;

    }

	/**
	 * Builds one dataset provider and one query result cache per data partition and registers each
	 * provider as a JMX MBean. It then starts the indexer over all providers. Config listeners
	 * registered here keep dataset, query, indexer and partition settings current.
	 */
	private static final void initializeDatasetAndIndexer(
			final ServletContext sc,
			IAppConfig appConfig,
			IQueryConfig queryConfig,
			final IErrorIdProvider errorIdProvider,
			final DataSources datasources, int runLevel )
		throws JSONException, KeyAlreadyExistsException,
			IOException, DatasetProviderException, MBeanRegistrationException,
			InstanceNotFoundException, InstanceAlreadyExistsException, NotCompliantMBeanException
	{
		if ( !isRunLevelOkatToStart (runLevel) )
		{
			return;
		}

        IKeyValueStore<ConfigStoreId> lqeConfigStore =
            SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        IKeyValueStore<TempStoreId> tempStore =
            SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);
        IKeyValueStore<CacheStoreId> cacheStore =
            SCUtil.lookupStoreByName(sc, StoreIdFactory.Cache);
        IKVStoreReader<ConfigStoreId> lqeConfigReader =
            SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
        IKVStoreReader<UserPrefsStoreId> userReader =
            SCUtil.lookupReaderByName(sc, StoreIdFactory.UserPrefs);
        final String nodeId =
            (String)sc.getAttribute("lqe.node.id");
        final File appDataDir =
          (File)sc.getAttribute("lqe.appDataDirectory");
        @SuppressWarnings("unchecked")
        final IDispatcher<HealthMetric> metrics =
        		  (IDispatcher<HealthMetric>)sc.getAttribute("lqe.metrics");
        @SuppressWarnings("unchecked")
        final Map<String, IHttpContextFactory> httpContextFactoryMap =
        	(Map<String, IHttpContextFactory>)sc.getAttribute("lqe.httpContextFactoryMap");

        // These come from initializePermissions and initializeLoadMonitor. When those run levels
        // were skipped, the values here are null.
        final ResourceGroupProvider rgProvider = (ResourceGroupProvider)sc.getAttribute("lqe.rgProvider");
        final ResourceGroupPermissionsStore rgpStore = (ResourceGroupPermissionsStore)sc.getAttribute("lqe.rgpStore");
        final IHealthMetricsKV metricskv =
        		(IHealthMetricsKV)sc.getAttribute("lqe.metrics.kv");
        final IUserGroupStore userGroupStore =
            (IUserGroupStore)sc.getAttribute("lqe.userGroupStore");

        
        final LoadMonitor loadMonitor =
        	    	  (LoadMonitor)sc.getAttribute("lqe.loadMonitor");

        // Dataset provider configuration
        final IDatasetProviderConfig datasetProviderConfig =
                ConfigUtil.getDatasetProviderConfig(lqeConfigReader);

        // Start the dataset
        final RunningQueryProvider runningProvider = new RunningQueryProvider(nodeId, tempStore);
        sc.setAttribute("lqe.runningQueryProvider", runningProvider);
        registerService(runningProvider);

        // Concurrent maps, because both are shared through the context once they are published
        // below.
        final Map<String, IDatasetProvider> indexDatasetProviders =
        	(Map<String, IDatasetProvider>)new ConcurrentHashMap<String, IDatasetProvider>();
        final Map<String, IQueryResultCache>  queryResultCaches = new ConcurrentHashMap<String, IQueryResultCache>();

        // We have a hard coded default partition so create it
        // and over-write any configuration as necessary.
        final boolean isLinkIndexProvider	= ConfigUtil.isLinkIndexProvider(sc);

        // Make sure the default partition is loaded into the configuration store
        // _before_ performing any of the reads below
        final KeyValuePair defaultPartitionKvp = lqeConfigReader.get(DataPartitionConfigKey.DEFAULT_KEY.toString());
        // Default partition: created when absent. When present and this is not a link index
        // provider, its stored config is forced to the default constructor transformer with
        // source-graph copying, overwriting the saved values. A link index provider keeps an
        // existing default partition unchanged.
        if (defaultPartitionKvp == null) {
            DataPartitionUtil.createDefaultPartition(lqeConfigStore, isLinkIndexProvider);
        } else if ( !isLinkIndexProvider ) {
            final DataPartitionConfig partitionConfig = new DataPartitionConfig(defaultPartitionKvp.value);
            partitionConfig.setConstructTransformer(DatasetConstants.DEFAULT_PARTITION_CONSTRUCTOR);
            partitionConfig.setCopySourceGraph(true);
            lqeConfigStore.forceSet(DataPartitionConfigKey.DEFAULT_KEY.toString(),
                                    partitionConfig.toBytes());
        }

        // Unless this is a link index provider, a shape partition is also created.
        if ( !isLinkIndexProvider ) {
            // The shape partition follows the same pattern: created when missing, otherwise forced
            // to the shape constructor with vocabularies included.
            final KeyValuePair shapePartitionKvp = lqeConfigReader.get(DataPartitionConfigKey.SHAPE_KEY.toString());
            if (shapePartitionKvp == null) {
                DataPartitionUtil.createShapePartition(lqeConfigStore);
            } else {
                final DataPartitionConfig partitionConfig = new DataPartitionConfig(shapePartitionKvp.value);
                partitionConfig.setConstructTransformer(DatasetConstants.SHAPE_PARTITION_CONSTRUCTOR);
                partitionConfig.setIncludeVocabularies(true);
                lqeConfigStore.forceSet(DataPartitionConfigKey.SHAPE_KEY.toString(),
                                        partitionConfig.toBytes());

            }
        }

        // Collect list of data partitions
        final List<KeyValuePair> dataPartitionConfigKvps = lqeConfigStore.find(
                new DataPartitionConfigKey("%").toString(),
                null/*id start*/,  null/*max results*/);

        // Refresh so the reader sees the partition updates made above.
        lqeConfigReader.refreshCache();

        IHttpContextFactory sparqlHttpContextFactory = (IHttpContextFactory)sc.getAttribute("lqe.sparqlHttpContextFactory");
        IHttpClientProvider sparqlHttpClientProvider = (IHttpClientProvider)sc.getAttribute("lqe.sparqlHttpClientProvider");

        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

        // Keyed by partition name after normalizing each config against the data directory. If two
        // stored configs share a name, only the later one is kept.
        Map<String, IDataPartitionConfig> dataPartitionConfigs = new HashMap<>();
        for (final KeyValuePair kvp: dataPartitionConfigKvps) {
            final IDataPartitionConfig dataPartitionConfig =
                             DataPartitionUtil.normalizeDataPartitionConfig(
                                 appDataDir,
                                 new DataPartitionConfig(kvp.value));
            dataPartitionConfigs.put(dataPartitionConfig.getName(), dataPartitionConfig);
        }

        // Initialize the configuration data provider early because initialization of the datasets uses this data.
        // It is located at the default partition's tdb location.
        String tdbConfigDataLocation = dataPartitionConfigs.get("default").getTdbLocation();
        TdbConfigDataProvider configurationDataProvider;
        // Selections are kept either in relational tables named from the context path (KVSTORE
        // type) or in TDB. Both providers sit at the default partition's TDB location, which
        // requires the "default" partition ensured above.
        if (appConfig.get(IAppConfig.LQE_SELECTIONS_STORE_TYPE) == IAppConfig.SelectionsStoreType.KVSTORE) {
            String contextPath = sc.getContextPath();
            TableNames tableNames = new TableNames(contextPath);
            configurationDataProvider = new RDBConfigDataProvider(tableNames.getConfigSelectionsTable(),
                                                                  tableNames.getConfigSelectsTable(),
                                                                  tdbConfigDataLocation,
                                                                  (DataSource)sc.getAttribute("lqe.jdbcDataSource"));
        } else {
            configurationDataProvider = new TdbConfigDataProvider(tdbConfigDataLocation);
        }
        // Opened before any dataset is built, because dataset loading uses this data. shutdown
        // closes it through the lqe.configurationDataProvider attribute.
        configurationDataProvider.open();
        sc.setAttribute("lqe.configurationDataProvider", configurationDataProvider);

        for (final IDataPartitionConfig dataPartitionConfig :
                     dataPartitionConfigs.values())
        {
            IDatasetProvider indexDatasetProvider = null;
            // Each partition gets its own result cache, named after the partition, in the shared
            // cache store.
            IQueryResultCache resultCache = new QueryResultCache(dataPartitionConfig.getName(), cacheStore);

            // Single place to switch to the access control 2.0 dataset
            if (appConfig.get(IAppConfig.LQE_ACCESS_CONTROL_20_Enabled)) {
                // Access control 2.0 uses a different builder that receives the result cache. The
                // other builder receives the user-preferences reader instead.
                indexDatasetProvider =
                    LQETripleStoreBuilder.loadAccessControl20Dataset(
                        dataPartitionConfig, datasetProviderConfig,
                        ConfigUtil.getQueryConfig(lqeConfigReader),
                        httpContextFactoryMap,
                        rgProvider, rgpStore,
                        userGroupStore, metrics, metricskv,
                        errorIdProvider, loadMonitor, resultCache, configurationDataProvider,
                        runningProvider, sparqlHttpClientProvider, sparqlHttpContextFactory);
            } else {
                indexDatasetProvider =
                    LQETripleStoreBuilder.loadDataset(
                        dataPartitionConfig, datasetProviderConfig,
                        ConfigUtil.getQueryConfig(lqeConfigReader),
                        httpContextFactoryMap,
                        userReader,
                        metrics, metricskv, errorIdProvider, rgProvider, rgpStore, userGroupStore, loadMonitor, null, configurationDataProvider, runningProvider,
                        sparqlHttpClientProvider, sparqlHttpContextFactory);
            }

            // Both maps use the partition name as key, and the MBean name is derived from the same
            // name.
            indexDatasetProviders.put(dataPartitionConfig.getName(), indexDatasetProvider);
            queryResultCaches.put(dataPartitionConfig.getName(), resultCache);

            final ObjectName mbeanName =
                            DataPartitionUtil.getDatasetMBeanName(dataPartitionConfig.getName());
            // An MBean of the same name left from an earlier start in this JVM is unregistered
            // first, because registerMBean throws InstanceAlreadyExistsException on a name clash.
            if (mbs.isRegistered(mbeanName)) {
                mbs.unregisterMBean(mbeanName);
            }
            mbs.registerMBean(indexDatasetProvider, mbeanName);
        }

        AccessContextListFetcher aclFetcher = (AccessContextListFetcher)sc.getAttribute("lqe.acrgIndexer");
        // The fetcher is absent when its run level was skipped; the default provider then notifies
        // only the configuration data provider. Both lookups of "default" rely on the default
        // partition ensured above.
        if (aclFetcher != null) {
            // default dataset provider notifies the access context list fetcher
            indexDatasetProviders.get("default").registerListener(aclFetcher);
        }
        // default dataset provider notifies the configuration data provider
        indexDatasetProviders.get("default").registerListener(configurationDataProvider);

        //
        // Save references in the servlet context for the dispatcher
        //
        sc.setAttribute("lqe.indexDatasetProviders",
                        indexDatasetProviders);
        sc.setAttribute("lqe.queryResultCaches",
                queryResultCaches);
        // Registered only after the providers are published; both listeners receive the servlet
        // context along with the current config.
        lqeConfigReader.registerListener(
            DatasetProviderConfig.KEY,
            new DatasetProviderConfigListener(datasetProviderConfig, sc));
        lqeConfigReader.registerListener(
            QueryConfig.KEY,
            new QueryConfigListener(queryConfig, sc));

        // The indexer receives every partition's provider, the shared indexer HTTP client and the
        // context factory map. Its listener key is the indexer config key followed by '%', so it
        // matches every key with that prefix.
        final IIndexerConfig indexerConfig= ConfigUtil.getIndexerConfig(lqeConfigReader);
        // Start the indexer
        final Indexer indexer = new Indexer(
                datasources,
                indexDatasetProviders,
                HttpClientManager.getIndexerHttpClient(),
                httpContextFactoryMap,
                indexerConfig,
                metrics,
                errorIdProvider);

        lqeConfigReader.registerListener(
                new StringBuilder(String.valueOf(IndexerConfig.KEY)).append("%").toString(),
                new IndexerConfigListener(indexerConfig, sc));

        // Started only after the providers exist and the indexer's config listener is in place.
        indexer.start();
        registerService(indexer);

        sc.setAttribute("lqe.indexer", indexer);

        // Partition config changes after startup go to DataPartitionListener; the '%' pattern
        // matches every partition key.
        lqeConfigReader.registerListener(
        		new DataPartitionConfigKey("%").toString(),
        		new DataPartitionListener(sc));

        // register some extra SPARQL functions.
        RegistryHelper.registerLqeFunctions();
	}

	/**
	 * History metrics go through their own dispatcher with two destinations, TDB and a remote one
	 * using the admin HTTP client, which share one HistoryAdvisor. The job scheduler gets a second
	 * HistoryAdvisor for the same context and the configured number of threads. A config listener
	 * passes history metric config changes to the shared advisor, and resource shapes are synced
	 * from the config store last.
	 */
	private static final void initializeHistory(ServletContext sc, IAppConfig appConfig, int runLevel ) throws IOException
    {
        if ( !isRunLevelOkatToStart (runLevel) )
        {
            return;
        }

        //
        // Create a history collection
        //
        final IDispatcher<HistoryMetric> dispatcher =
            new Dispatcher<HistoryMetric>(HistoryMetric.class.getSimpleName());
        registerService(dispatcher);

        // Advisor shared by the history destinations
        final IHistoryAdvisor advisor = new HistoryAdvisor(sc);

        // Store histories in tdb
        dispatcher.register(new TdbHistoryDispatcher(advisor));

        // Push histories to cloudant
        dispatcher.register(new CloudantHistoryDispatcher(advisor, HttpClientManager.getAdminHttpClient()));

        sc.setAttribute("lqe.history", dispatcher);

        // Place a single metric execution scheduler that simply grabs work as available

        IKVStoreReader<ConfigStoreId> lqeConfigReader =
            SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);

        // Cast to the concrete Dispatcher class, because that is what
        // HistoryMetricExecutionScheduler takes here. It is null if the metrics run level was
        // skipped.
        @SuppressWarnings("unchecked")
        final Dispatcher<HealthMetric> metrics =
                (Dispatcher<HealthMetric>)sc.getAttribute("lqe.metrics");
        final HistoryMetricExecutionScheduler jobScheduler =
            new HistoryMetricExecutionScheduler(
                new HistoryJobFactory(),
                new HistoryAdvisor(sc), metrics, appConfig.get(IAppConfig.LQE_HISTORY_JOB_THREADS));
        jobScheduler.start();
        registerService(jobScheduler);
        sc.setAttribute("lqe.scheduler.history",jobScheduler);

        lqeConfigReader.registerListener(
                new HistoryMetricConfigKey("%").toString(),
                new HistoryConfigListener(advisor));

        // Synchronize the resource shapes with the configuration store.
        IKeyValueStore<ConfigStoreId> config = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        ResourceShapeUtil.sync(config, advisor);
    }

	/**
	 * Reviews backup state left from before the restart, starts the scheduler, pushes the current
	 * config and state into it, and only then listens for changes. The scheduler is published as
	 * lqe.scheduler and the listener as lqe.maintainer.
	 */
	private static final void initializeBackup(final ServletContext sc, int runLevel) throws IOException
    {
        if ( !isRunLevelOkatToStart (runLevel) )
        {
            return;
        }
        IKeyValueStore<ConfigStoreId> lqeConfigStore =
            SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        IKVStoreReader<ConfigStoreId> lqeConfigReader =
            SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);

        final String nodeId =(String)sc.getAttribute("lqe.node.id");

        //
        // Review the backup state left over from before the restart.
        //
        @SuppressWarnings("unchecked")
        final IDispatcher<HealthMetric> metrics =
            (IDispatcher<HealthMetric>)sc.getAttribute("lqe.metrics");
        BackupUtils.reviewBackupStateAtStartup(lqeConfigStore, metrics);

        //
        // Create the backup listener
        //
        BackupListener backupListener = new  BackupListener(sc);
        sc.setAttribute("lqe.maintainer", backupListener);

        //
        // Create a backup scheduler
        //
        final BackupScheduler backupScheduler =
            new BackupScheduler(nodeId, backupListener, new BackupAdvisor(sc,nodeId), metrics);
        backupScheduler.start();
        registerService(backupScheduler);
        sc.setAttribute("lqe.scheduler",backupScheduler);

        //
        // First become aware of the config and state
        //
        backupScheduler.setConfig(BackupUtils.getConfig(lqeConfigStore));
        // Current config and state are set before the listeners are registered, so the scheduler
        // starts from the stored values and the listeners deliver only later changes.
        backupScheduler.setState(BackupUtils.getState(lqeConfigStore));

        //
        // Now start listening for changes in config and state, as they happen
        //
        lqeConfigReader.registerListener(BackupConfig.KEY, new BackupConfigListener(backupScheduler));
        lqeConfigReader.registerListener(BackupState.KEY, new BackupStateListener(backupScheduler));
     }
	
	/**
	 * Follows the backup pattern, but the config and state keys carry this node's id, so each node
	 * schedules its own compaction from its own entries.
	 */
	private static final void initializeCompaction(final ServletContext sc, int runLevel) throws IOException
    {
        if ( !isRunLevelOkatToStart (runLevel) )
        {
            return;
        }
        @SuppressWarnings("unchecked")
        final IDispatcher<HealthMetric> metrics =
            (IDispatcher<HealthMetric>)sc.getAttribute("lqe.metrics");
        IKeyValueStore<ConfigStoreId> lqeConfigStore =
            SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        IKVStoreReader<ConfigStoreId> lqeConfigReader =
            SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);

        final String nodeId =(String)sc.getAttribute("lqe.node.id");
        final CompactionController compactionListener = new  CompactionController(sc);
        sc.setAttribute("lqe.maintainerCompaction", compactionListener);

        //
        // Create a compaction scheduler
        //
        final CompactionScheduler compactionScheduler =
            new CompactionScheduler(nodeId, compactionListener, sc, metrics);
        compactionScheduler.start();
        registerService(compactionScheduler);
        sc.setAttribute("lqe.scheduler",compactionScheduler);

        //
        // First become aware of the config and state
        //
        compactionScheduler.setConfig(CompactionUtils.getConfig(lqeConfigStore,nodeId));
        compactionScheduler.setState(CompactionUtils.getState(lqeConfigStore, nodeId));

        //
        // Now start listening for changes in config and state, as they happen
        //
      lqeConfigReader.registerListener(new CompactionStateKey(nodeId).toString(), new CompactionStateListener(compactionScheduler, nodeId));
      lqeConfigReader.registerListener(new CompactionConfigKey(nodeId).toString(), new CompactionConfigListener(compactionScheduler, nodeId));
 }

	/**
	 * Builds the heartbeat from the config store and the configured interval, registers it for
	 * shutdown and publishes it. HeartbeatConfigListener passes app configuration changes to both
	 * the heartbeat and the node status provider.
	 */
	private static final void initializeHeartbeat(ServletContext sc, IAppConfig appConfig, int runLevel ) {

		if ( !isRunLevelOkatToStart (runLevel) )
		{
			return;
		}
		IKeyValueStore<ConfigStoreId> lqeConfigStore =
			SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		IKVStoreReader<ConfigStoreId> lqeConfigReader =
			SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);

		String nodeId =(String)sc.getAttribute("lqe.node.id");
		NodeStatusProvider nodeStatusProvider = (NodeStatusProvider)sc.getAttribute("lqe.nodeStatusProvider");
		Heartbeat heartbeat = new Heartbeat(nodeId, lqeConfigStore, appConfig.get(IAppConfig.LQE_HEARTBEAT_INTERVAL));

		registerService(heartbeat);
		sc.setAttribute("lqe.heartbeat", heartbeat);
		lqeConfigReader.registerListener(AppConfig.KEY, new HeartbeatConfigListener(heartbeat, nodeStatusProvider));

	}

	/**
	 * Stops the app in a fixed order: JDBC listeners, any upgrade in progress, background services
	 * newest first, the configuration data provider, open dataset providers, the Jena alarm clock,
	 * and finally the HTTP connection managers.
	 */
	public static void shutdown(final ServletContext sc) {

	    // Stop listening for data source changes
	    JDBCTracker.removalAllListeners();

        //
        // Cancel migration as it is doing work with our
        // local resources that we're yanking out from
        // under.
        //
        UpgradeController upgrade =
            (UpgradeController)sc.getAttribute("lqe.upgradeController");
        // Present only when initialize entered upgrade mode. Errors are logged rather than thrown,
        // so shutdown continues.
        if ( upgrade != null ) {
            logger.debug("Shutting down data migration operations.");
            try {
                upgrade.stop();
            } catch ( Throwable t )
            {
                logger.error("",t);
            }
        }

        //
        // Shutdown all background services (in reverse order started).
        //
        logger.debug("Shutting down services in the reverse order they were started.");
        // getServices lists the newest service first, so services stop in reverse start order; for
        // example, the indexer stops before the metrics dispatcher it pushes into.
        for (IBackgroundService service : AppInitializer.getServices())
        {
            try {
                                logger.debug(MessageFormat.format("Shutting down service: {0} [{1}]", service.getClass().getCanonicalName(), Integer.toHexString(service.hashCode())));
                service.shutdown();
            } catch (Throwable t) {
                // Don't throw out, next service may need to shutdown even
                // if one can't
                logger.error("",t);
            }
        }

        //
        // Close the configuration data provider
        //
        logger.debug("Shutting down configuration data provider");
        IConfigurationDataProvider cdp = (IConfigurationDataProvider)sc.getAttribute("lqe.configurationDataProvider");
        // Closed after the services have stopped, so no running service still uses it.
        if (cdp != null) {
            cdp.close();
        }

        //
        // Close the open dataset providers
        //
        @SuppressWarnings("unchecked")
        Map<String,IDatasetProvider> indexDatasetProviders =
            (Map<String,IDatasetProvider>)sc.getAttribute("lqe.indexDatasetProviders");
        if (indexDatasetProviders != null) {
            for (IDatasetProvider indexDatasetProvider: indexDatasetProviders.values()) {
                // Only open providers are closed. A failure logs its cause and moves on to the
                // next provider.
                if (indexDatasetProvider.isOpen()) {
                    logger.debug("Shutting down dataset provider");
                    try {
                        indexDatasetProvider.close();
                    } catch (DatasetProviderException e) {
                        logger.error("", e.getCause());
                    }
                }
            }
        }

        // Release the Jena alarm clock
        AlarmClock.get().release();

       // HTTP connection managers are shut down last, after every service that might still send
       // requests has stopped.
       HttpClientManager.shutdownConnectionManagers();
	}

	/**
	 * A missing key yields a default NotificationConfig. Malformed JSON is rethrown as
	 * IOException, so callers handle a single exception type.
	 */
	private static INotificationConfig getNotificationConfig(IKVStoreReader<ConfigStoreId> reader)
    throws IOException
    {
        if (reader == null) {
            throw new IllegalArgumentException("reader can not be null");
        }

        KeyValuePair kvp = null;

        kvp = reader.get(INotificationConfig.KEY);

        try {
            return ( kvp == null ? new NotificationConfig() : new NotificationConfig(kvp.value) );
        } catch (JSONException e) {
        	throw new IOException(Messages.getServerString("AppInitializer.notif0"), e); //$NON-NLS-1$
        }
    }





    /**
     * Metric types left out of the generic age-only scrubber in initializeScrubber. Query, load
     * and datasetstats get dedicated scrubbers with condensers there, and the other members get no
     * per-type scrubber.
     */
    private static final Set<HealthMetricType> SPECIAL_METRICS =
    	    new HashSet<HealthMetricType>();

    static {
    	SPECIAL_METRICS.add(HealthMetricType.query);
    	SPECIAL_METRICS.add(HealthMetricType.load);
    	SPECIAL_METRICS.add(HealthMetricType.diagnostic);
    	SPECIAL_METRICS.add(HealthMetricType.datasetstats);
    	SPECIAL_METRICS.add(HealthMetricType.changelog);
    	SPECIAL_METRICS.add(HealthMetricType.remove);

    	SPECIAL_METRICS.add(HealthMetricType.initialindex);
    	SPECIAL_METRICS.add(HealthMetricType.reindex);
    	SPECIAL_METRICS.add(HealthMetricType.retrytask);
    	SPECIAL_METRICS.add(HealthMetricType.querytotal);
    	SPECIAL_METRICS.add(HealthMetricType.indexer);
    }
    /**
     * Adds the scrubbing policies to an already started scrubber. Generic types are removed by age
     * only. Query metrics are removed by age and count, load and dataset stats by age, each
     * condensed first. Temp data and cached query results are removed after one day. Indexer
     * metrics are matched by a data source key pattern.
     */
    private static void initializeScrubber(final ServletContext sc, final HistoryScrubbingService scrubber) throws JSONException {

	      	final IKeyValueStore<MetricsStoreId> metricsStore =
		          SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
		      final IKeyValueStore<CacheStoreId> cacheStore =
		          SCUtil.lookupStoreByName(sc, StoreIdFactory.Cache);
		      final IKVStoreReader<ConfigStoreId> configReader =
		    		  SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
		      final IAppConfig appConfig = ConfigUtil.getAppConfig(configReader);

		      //
		      // Setup scrubbing policies by category
		      //

		      for ( HealthMetricType type : HealthMetricType.values() ) {
		    	  // Singleton types and SPECIAL_METRICS members are skipped. Every other type gets
		    	  // a scrubber on its name followed by '%' that removes entries older than the
		    	  // configured maximum age.
		    	  if ( !type.isSingleton() &&
		    		   !SPECIAL_METRICS.contains(type) ) {
			    	  scrubber.addScrubber( ScrubberFactory.createScrubber(
			    			  metricsStore,
			    			  new StringBuilder(type.name()).append("%").toString(),	// scrub off the metrics altogether
			    			  appConfig.get(IAppConfig.LQE_METRICS_MAX_AGE)) );		// by specific threshold
		    	  }
		      }

		      // Query metrics are limited both by age and by the configured count, and are
		      // condensed before removal.
		      scrubber.addScrubber( ScrubberFactory.createScrubber(
		    		  metricsStore, HealthMetricType.query +"%",
		    		  appConfig.get(IAppConfig.LQE_METRICS_MAX_AGE),					// scrub off by age
		    		  appConfig.get(IAppConfig.LQE_METRICS_MAX_QUERY_METRIC_COUNT),		// by specific count
		    		  new QueryHealthMetricCondenser()));								// condense the results before removal

			  	  scrubber.addScrubber( ScrubberFactory.createScrubber(
			  			metricsStore, HealthMetricType.load +"%",
			  			appConfig.get(IAppConfig.LQE_METRICS_MAX_AGE),					// scrub off load metrics by age
			  			new LoadCondenser()));											// without a count

		      scrubber.addScrubber( ScrubberFactory.createScrubber(
		    			metricsStore, HealthMetricType.datasetstats +"%",
		    			appConfig.get(IAppConfig.LQE_METRICS_MAX_AGE),					// scrub off dataset stats by age
		    			new DatasetHealthMetricCondenser()));							// without a count

		      // Temp store entries of any key are removed after 24 * 60 * 60 * 1000 = 86,400,000
		      // ms, one day.
		      IKeyValueStore<TempStoreId> tempStore =
		          SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);

		      // Clean up old temporary data (one day)
		      scrubber.addScrubber( ScrubberFactory.createScrubber(
		    		  tempStore, "%", 24 * 60 * 60 * 1000));

		      // The LinkedHashMap keeps datasource ahead of datasource_label when the storage key
		      // is built. Both are '%', so the pattern matches the indexer metrics of every data
		      // source.
		      LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
		      params.put("datasource", "%");
		      params.put("datasource_label", "%");

		      scrubber.addScrubber( ScrubberFactory.createScrubber(
		          metricsStore, StorageKeyFactory.createStorageKey("%",params),
		          appConfig.get(IAppConfig.LQE_METRICS_MAX_AGE),
		          new IndexerHealthMetricCondenser()));

		      // Clean up cached query results (one day)
		      scrubber.addScrubber( ScrubberFactory.createScrubber(
		          cacheStore, "queryResult%", 24 * 60 * 60 * 1000));
	}


    /**
     * Only if the restore flag is set will a restore be considered. A node
     * restore is not a full restore.
     * @param fileConfig
     * @return true if we're doing a full restore, false otherwise
     */
    private static boolean isFullRestore(final FileConfiguration fileConfig)
    {
        if ( fileConfig == null )
        {
            return false;
        }
        // Restoring a node?
        if ( fileConfig.getBoolean("lqe.restore.node",false) )
        {
            // A node restore takes precedence. With both flags set, this returns false, and
            // initialize creates a fresh node id instead of taking the backup's.
            return false;
        }
        return fileConfig.getBoolean("lqe.restore",false);
    }

    /**
     * Restores from a backup if a node restore or a full restore is requested.
     * @param bds the LQE database
     * @param fileConfig properties from the file configuration
     * @param dataDir the data directory
     * @param sc the servlet context
     * @throws RestoreException on error
     * @throws IOException on error
     * @return RestoreTaskHealthMetrics instance of the metric, or null
     */
    private static RestoreTaskHealthMetrics processRestore(
        final DataSource bds,
        final FileConfiguration fileConfig,
        final File dataDir,
        final ServletContext sc) throws RestoreException, IOException {

        // Null on any parameter means we don't attempt a restore here.
        if ( bds == null ||
             fileConfig == null ||
             dataDir == null )
        {
            return null;
        }

        //
        // Restoring a node?
        //
        if ( fileConfig.getBoolean("lqe.restore.node",false) )
        {
            // A node restore maps the backup's node id onto this node's id, which is why
            // initialize sets up the node id before calling here.
            return RestoreTask.restore(dataDir,
                     new RestoreAdvisor(
                         sc,
                         RestoreTask.getNodeIdOfBackup(dataDir),
                         (String)sc.getAttribute("lqe.node.id")), fileConfig);
        } else {  // Restoring the LQE?
            if ( fileConfig.getBoolean("lqe.restore",false) )
            {
                // Full restore: NodeUtil.restoreNodeId has already adopted the backup's node id,
                // so the advisor needs only the context.
                return RestoreTask.restore(dataDir, new RestoreAdvisor(sc), fileConfig);
            }
        }

        // No restore took place
        return null;
    }

    /**
     * Push the restore health metric to the metrics dispatcher, if there is one.
     * @param sc
     * @param metric
     */
    private static void writeRestoreMetric(
        final ServletContext sc,
        final RestoreTaskHealthMetrics metric ) {
        if ( metric == null ) { return; }
        @SuppressWarnings("unchecked")
        final IDispatcher<HealthMetric> metrics =
                (IDispatcher<HealthMetric>)sc.getAttribute("lqe.metrics");
        // The dispatcher is absent when the metrics run level was skipped; the restore metric is
        // then dropped.
        if ( metrics != null ) {
            final HealthMetric m =
                new HealthMetric(HealthMetricType.restore, metric.toString(false), System.currentTimeMillis());
            metrics.push(m);
        }
    }
}

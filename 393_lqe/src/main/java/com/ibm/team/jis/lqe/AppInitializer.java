/*
 * Boots and tears down the application held in a servlet context. It opens the JDBC data source,
 * creates the key-value store tables and stores, wraps six of the stores in buffered readers, and
 * publishes all of these as context attributes that later steps look up by name. initialize
 * chooses between upgrade mode, configuration mode and a full start; only a full start calls
 * initializeAuth and then initializeServices. initializeServices starts background services in a
 * fixed run-level order, and later levels read attributes set by earlier ones: the metrics
 * dispatcher, the node status provider and the permission stores. Each started service is pushed
 * onto the front of a static list, so shutdown stops them newest-first before it closes datasets
 * and HTTP connection managers.
 */
package com.ibm.team.jis.lqe;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.integration.auth.sdk.BearerTokenProviderFactory;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthConsumerProperties;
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
import com.ibm.team.integration.lqe.lib.history.HistoryJobScheduler;
import com.ibm.team.integration.lqe.lib.history.HistoryMetric;
import com.ibm.team.integration.lqe.lib.history.IHistoryAdvisor;
import com.ibm.team.integration.lqe.lib.history.TdbHistoryDispatcher;
import com.ibm.team.integration.lqe.lib.httpclient.IHttpClientProvider;
import com.ibm.team.integration.lqe.lib.httpclient.util.HttpClientUtil;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.cba.CbaHttpContextFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.cba.ICbaCredentialsProvider;
import com.ibm.team.integration.lqe.lib.httpcontext.jsa.JsaHttpContextFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.oauth.OAuthHttpContextFactory;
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
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreTable;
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
import com.ibm.team.integration.lqe.lib.kvstore.id.VocabStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.kvstorereader.KVStoreBufferedReader;
import com.ibm.team.integration.lqe.lib.kvstoreutils.HistoryScrubbingService;
import com.ibm.team.integration.lqe.lib.kvstoreutils.ScrubberFactory;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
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
import com.ibm.team.jis.lqe.config.pojo.HistoryJobConfigKey;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.IndexerConfig;
import com.ibm.team.jis.lqe.config.pojo.NotificationConfig;
import com.ibm.team.jis.lqe.config.pojo.QueryConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.config.props.ConfigPropertyFactory;
import com.ibm.team.jis.lqe.config.props.TableNames;
import com.ibm.team.jis.lqe.config.utils.LQEFileConfigurationBuilder;
import com.ibm.team.jis.lqe.config.utils.ReleaseConfigFileHelper;
import com.ibm.team.jis.lqe.dataset.RegistryHelper;
import com.ibm.team.jis.lqe.dataset.tdb.LQETripleStoreBuilder;
import com.ibm.team.jis.lqe.dataset.tdb.RunningQueryProvider;
import com.ibm.team.jis.lqe.dataset.tdb.config.rdb.RDBConfigDataProvider;
import com.ibm.team.jis.lqe.dataset.tdb.config.rdb.RDBConfigDataTables;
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
import com.ibm.team.jis.lqe.util.Constants.AppState;
import com.ibm.team.jis.lqe.util.DataPartitionUtil;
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
import java.util.ArrayList;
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
 * All members are static, so the service list and the servlet-context attributes written here act
 * as shared state for the class loader. Calling initialize twice without clearServices in between
 * keeps adding to the same service list.
 */
public class AppInitializer {
  /**
   * Highest run level allowed to start while debug logging is on. It is read once at class load
   * from the lqe.debug.runlevel system property and defaults to 100, which is above the twelve
   * levels initializeServices uses. A non-numeric value makes Integer.parseInt throw during class
   * initialization.
   */
  private static final int DEBUG_RUN_LEVEL = Integer.parseInt(System.getProperty("lqe.debug.runlevel", "100"));

  private static final Log logger = LogFactory.getLog(AppInitializer.class.getName());

  // Ordered from the last registered (first to shutdown) to the first registered (last to shutdown)
  private static List<IBackgroundService> _services = new ArrayList<IBackgroundService>(11);

  /**
   * Inserts at index 0 instead of appending, so the list always runs from the newest registration
   * to the oldest. shutdown walks it in that order, so the last service started is the first
   * stopped. The debug line prints the identity hash in hex to tell apart two instances of the
   * same class.
   */
  static void registerService(IBackgroundService service) {
    logger.debug(MessageFormat.format("Registered service: {0} [{1}]", service.getClass().getCanonicalName(), Integer.toHexString(service.hashCode()))); //$NON-NLS-1$
    _services.add(0, service);
  }

  /**
   * Empties the shared list, so a later start does not also shut down services registered by an
   * earlier one.
   */
  static void clearServices() {
    _services.clear();
  }

  /**
   * Returns a read-only view, not a copy: later registrations show through it, and callers cannot
   * reorder or remove entries.
   */
  static List<IBackgroundService> getServices() {
    return Collections.unmodifiableList(_services);
  }

  /**
   * Runs startup to one of three end points. In upgrade mode it hands off to an upgrade controller
   * and returns. In configuration mode, when lqe.configMode is set or inbound auth is incomplete,
   * it registers a listener and returns. Otherwise it continues into initializeAuth and
   * initializeServices. Tables, stores, node id, release-config import, restore and readers are
   * set up before the upgrade check, so they run in every case. Exceptions from any step propagate
   * to the caller.
   */
  @SuppressWarnings("unchecked")
  public static void initialize(ServletContext sc, Properties dbProperties) throws Exception {
    DerbyProperties.setForContextPath(sc.getContextPath());

    // The JNDI name is fixed, and dbProperties are passed along for the lookup. The result is
    // published as lqe.jdbcDataSource, which initializeDatasetAndIndexer reads back when the
    // selections store type is KVSTORE.
    DataSource _ds = JDBCUtilities.lookupDataSource("java:comp/env/jdbc/LQEDB", dbProperties); //$NON-NLS-1$

    sc.setAttribute("lqe.jdbcDataSource", _ds); //$NON-NLS-1$

    // Check legacy version to determine if we are starting up a pre-new KV store LQE server
    IVersion legacyVersion = VersionUtil.getVersionFromLegacyStorage(_ds, "LQE_BLOB_CONFIG"); //$NON-NLS-1$
    // A null legacy version is treated as "no legacy storage". It feeds the new-install test
    // below, and in several later calls it makes appVersion be passed in place of the stored
    // version.
    boolean noLegacyTables = (legacyVersion == null);

    // Create if necessary new KV store tables in the underlying DBMS
    String contextPath = sc.getContextPath();
    // Every table name is derived from the context path. initializeDatasetAndIndexer builds
    // TableNames the same way, so both places resolve the same selections tables.
    TableNames tableNames = new TableNames(contextPath);
    // Only the config table's creation result is kept, and it alone decides whether this start
    // counts as a new install. The metrics, vocab, selections and errors tables are also created
    // if missing, but their results are ignored.
    boolean createKVTables = KeyValueStoreTable.createIfMissing(_ds, tableNames.getConfigTable());
    KeyValueStoreTable.createIfMissing(_ds, tableNames.getMetricsTable());
    KeyValueStoreTable.createIfMissing(_ds, tableNames.getVocabTable());
    RDBConfigDataTables.createIfMissing(tableNames.getConfigSelectionsTable(), tableNames.getConfigSelectsTable(), _ds);
    KeyValueStoreTable.createIfMissing(_ds, tableNames.getErrorsTable());

    // May be null. isFullRestore, processRestore and the config-mode check below each treat a null
    // configuration as all flags off.
    FileConfiguration fileConfig = (FileConfiguration) sc.getAttribute("lqe.fileconfig"); //$NON-NLS-1$

    // This is a new install if there was no legacy table, and the new KV store table(s) are created above.
    boolean isNewInstall = noLegacyTables && createKVTables;

    // Create Key Value Stores and associated metadata, attach to the SC
    Map<IKeyValueStoreId, IKeyValueStore> kvStores = new ConcurrentHashMap<IKeyValueStoreId, IKeyValueStore>();
    // Nine stores are built over four tables. The config table holds the temp, user-prefs, config,
    // state, cache and access-context-sync stores, which are told apart by their StoreIdFactory
    // ids. State errors, metrics and vocab each use a table of their own.
    IKeyValueStore<TempStoreId> tempKVStore =
        new KeyValueStore<TempStoreId>(_ds, tableNames.getConfigTable(), StoreIdFactory.Temp);
    IKeyValueStore<UserPrefsStoreId> userPrefKVStore =
        new KeyValueStore<UserPrefsStoreId>(_ds, tableNames.getConfigTable(), StoreIdFactory.UserPrefs);
    IKeyValueStore<ConfigStoreId> configKVStore =
        new KeyValueStore<ConfigStoreId>(_ds, tableNames.getConfigTable(), StoreIdFactory.Config);
    IKeyValueStore<StateStoreId> stateKVStore =
        new KeyValueStore<StateStoreId>(_ds, tableNames.getConfigTable(), StoreIdFactory.State);
    IKeyValueStore<StateErrorStoreId> stateErrorsKVStore =
        new KeyValueStore<StateErrorStoreId>(_ds, tableNames.getErrorsTable(), StoreIdFactory.StateError);
    IKeyValueStore<CacheStoreId> cacheKVStore =
        new KeyValueStore<CacheStoreId>(_ds, tableNames.getConfigTable(), StoreIdFactory.Cache);
    IKeyValueStore<AcsyncTaskStateStoreId> syncKVStore =
        new KeyValueStore<AcsyncTaskStateStoreId>(_ds, tableNames.getConfigTable(), StoreIdFactory.AcSync);
    IKeyValueStore<MetricsStoreId> metricsKVStore =
        new KeyValueStore<MetricsStoreId>(_ds, tableNames.getMetricsTable(), StoreIdFactory.Metrics);
    IKeyValueStore<VocabStoreId> vocabKVStore =
        new KeyValueStore<VocabStoreId>(_ds, tableNames.getVocabTable(), StoreIdFactory.Vocab);

    // Each store is keyed by its own id. Later code fetches stores through
    // SCUtil.lookupStoreByName with the same StoreIdFactory ids, so a store missing from this map
    // cannot be found by any initializer.
    kvStores.put(tempKVStore.getStoreId(), tempKVStore);
    kvStores.put(userPrefKVStore.getStoreId(), userPrefKVStore);
    kvStores.put(configKVStore.getStoreId(), configKVStore);
    kvStores.put(stateKVStore.getStoreId(), stateKVStore);
    kvStores.put(stateErrorsKVStore.getStoreId(), stateErrorsKVStore);
    kvStores.put(cacheKVStore.getStoreId(), cacheKVStore);
    kvStores.put(metricsKVStore.getStoreId(), metricsKVStore);
    kvStores.put(vocabKVStore.getStoreId(), vocabKVStore);
    kvStores.put(syncKVStore.getStoreId(), syncKVStore);

    sc.setAttribute("lqe.kv.stores", kvStores); //$NON-NLS-1$

    // appVersion and dataDir are not created here. Whoever calls initialize must already have
    // stored them as context attributes.
    IVersion appVersion = (IVersion) sc.getAttribute("lqe.appVersion"); //$NON-NLS-1$

    File dataDir = (File) sc.getAttribute("lqe.appDataDirectory"); //$NON-NLS-1$

    // When legacy storage reported a version, it is passed as the stored version; otherwise
    // appVersion is passed for both arguments.
    UpgradeUtil.requiresAppUpgrade(configKVStore, appVersion, legacyVersion == null ? appVersion : legacyVersion);

    // The node id must be settled before the release-config import and processRestore, which both
    // read lqe.node.id. A full restore adopts the node id recorded in the backup under dataDir; a
    // node-only restore or a normal start goes through setupNodeId.
    if (isFullRestore(fileConfig))
      NodeUtil.restoreNodeId(sc, RestoreTask.getNodeIdOfBackup(dataDir));
    else
      NodeUtil.setupNodeId(sc);

    // Import release config file, if it exists
    FileConfiguration fileAppConfig =
        LQEFileConfigurationBuilder.buildReleaseConfiguration(contextPath, "lqe.releaseconfig.properties"); //$NON-NLS-1$
    // The release config file is applied only on a brand-new install; on an existing install it is
    // only logged as not processed. Either way it is renamed afterwards, so the next start does
    // not find it under this name.
    if (fileAppConfig != null) {
      if (isNewInstall)
        ReleaseConfigFileHelper.importReleaseConfigFile(fileAppConfig, (IKeyValueStore<ConfigStoreId>) configKVStore,
            (String) sc.getAttribute("lqe.node.id")); //$NON-NLS-1$
      else
        logger.warn(Messages.getServerString("ReleaseConfigFile.notProcessing")); //$NON-NLS-1$

      // Rename the release config file so we don't reload it on the next restart
      LQEFileConfigurationBuilder.renameConfigFile(contextPath, "lqe.releaseconfig.properties"); //$NON-NLS-1$
    }

    // Check if we need to restore dataset from a backup, and do it
    RestoreTaskHealthMetrics metric = processRestore(_ds, fileConfig, dataDir, sc);

    // Create buffered readers for the KV stores, configure them, and attach them to the SC

    logger.trace("Initializing storage buffers."); //$NON-NLS-1$

    // Readers exist for six stores only: user prefs, config, vocab, cache, state and temp. State
    // errors, metrics and access-context sync are always used directly through their stores. Each
    // reader starts with its property's default refresh rate, because the configured values live
    // in the config store and cannot be read until the config reader has loaded.
    Map<IKeyValueStoreId, IKVStoreReader> readers = new ConcurrentHashMap<IKeyValueStoreId, IKVStoreReader>();

    KVStoreBufferedReader userPrefsReader = new KVStoreBufferedReader((IKeyValueStore<UserPrefsStoreId>) userPrefKVStore,
        (int) ConfigPropertyFactory.FACTORY.getProperty(IAppConfig.LQE_KVREADER_USERPREFS_REFRESH_RATE)
            .getDefaultValue());
    // The readers map is keyed by store id, like the stores map, so SCUtil.lookupReaderByName and
    // updateRefreshRate can find a reader from a StoreIdFactory id.
    readers.put(userPrefKVStore.getStoreId(), userPrefsReader);

    KVStoreBufferedReader configReader = new KVStoreBufferedReader((IKeyValueStore<ConfigStoreId>) configKVStore,
        (int) ConfigPropertyFactory.FACTORY.getProperty(IAppConfig.LQE_KVREADER_REFRESH_RATE).getDefaultValue());
    readers.put(configKVStore.getStoreId(), configReader);

    KVStoreBufferedReader vocabReader = new KVStoreBufferedReader((IKeyValueStore<VocabStoreId>) vocabKVStore,
        (int) ConfigPropertyFactory.FACTORY.getProperty(IAppConfig.LQE_KVREADER_VOCAB_REFRESH_RATE)
            .getDefaultValue());
    readers.put(vocabKVStore.getStoreId(), vocabReader);

    KVStoreBufferedReader cacheReader = new KVStoreBufferedReader((IKeyValueStore<CacheStoreId>) cacheKVStore,
        (int) ConfigPropertyFactory.FACTORY.getProperty(IAppConfig.LQE_KVREADER_CACHE_REFRESH_RATE).getDefaultValue());
    readers.put(cacheKVStore.getStoreId(), cacheReader);

    KVStoreBufferedReader stateReader = new KVStoreBufferedReader((IKeyValueStore<StateStoreId>) stateKVStore,
        (int) ConfigPropertyFactory.FACTORY.getProperty(IAppConfig.LQE_KVREADER_STATE_REFRESH_RATE).getDefaultValue());
    readers.put(stateKVStore.getStoreId(), stateReader);

    KVStoreBufferedReader tempReader = new KVStoreBufferedReader((IKeyValueStore<TempStoreId>) tempKVStore,
        (int) ConfigPropertyFactory.FACTORY.getProperty(IAppConfig.LQE_KVREADER_TEMP_REFRESH_RATE).getDefaultValue());
    readers.put(tempKVStore.getStoreId(), tempReader);

    sc.setAttribute("lqe.kv.readers", readers); //$NON-NLS-1$

    // Force refresh of the storage buffers

    for (IKVStoreReader<?> reader : readers.values()) {
      // Loads each buffer at once, before any configuration is read. getAppConfig and the later
      // config lookups through configReader then work from a filled buffer rather than waiting for
      // the first timed refresh.
      reader.refreshCache();
    }

    logger.trace("Storage buffers finished loading."); //$NON-NLS-1$

    // Look up App, Inbound Authentication and Outbound Authentication configurations
    // and move on from there.

    IAppConfig appConfig = ConfigUtil.getAppConfig(configReader);

    // Apply configured refresh intervals to the KV store readers where they differ from the defaults
    updateRefreshRate(sc, appConfig, IAppConfig.LQE_KVREADER_REFRESH_RATE, StoreIdFactory.Config);
    // Each of these calls changes a reader only when its configured rate differs from the default
    // it was built with; equal or unset values leave the reader as it is.
    updateRefreshRate(sc, appConfig, IAppConfig.LQE_KVREADER_USERPREFS_REFRESH_RATE, StoreIdFactory.UserPrefs);
    updateRefreshRate(sc, appConfig, IAppConfig.LQE_KVREADER_VOCAB_REFRESH_RATE, StoreIdFactory.Vocab);
    updateRefreshRate(sc, appConfig, IAppConfig.LQE_KVREADER_CACHE_REFRESH_RATE, StoreIdFactory.Cache);
    updateRefreshRate(sc, appConfig, IAppConfig.LQE_KVREADER_STATE_REFRESH_RATE, StoreIdFactory.State);
    updateRefreshRate(sc, appConfig, IAppConfig.LQE_KVREADER_TEMP_REFRESH_RATE, StoreIdFactory.Temp);

    // Configure Commons httpclient connection manager

    HttpClientFactory httpClientFactory = new HttpClientFactory();
    // The same timeout and pool-size settings are pushed into this factory and, below, into
    // HttpClientManager. A new connection setting has to be added in both places to take effect
    // everywhere.
    httpClientFactory.setConnectionTimeout(appConfig.get(IAppConfig.LQE_CONNECTION_TIMEOUT));
    httpClientFactory.setSocketTimeout(appConfig.get(IAppConfig.LQE_SOCKET_TIMEOUT));
    httpClientFactory.setMaxTotalConnections(appConfig.get(IAppConfig.LQE_MAX_TOTAL_CONNECTIONS));
    httpClientFactory.setMaxConnectionsPerRoute(appConfig.get(IAppConfig.LQE_MAX_CONNECTIONS_PER_ROUTE));

    // Initialize Http Context Factory Map here so that we don't have to test for its non-existence
    // every time we want to use it.
    Map<String, IHttpContextFactory> httpContextFactoryMap =
        Collections.synchronizedMap(new HashMap<String, IHttpContextFactory>());

    // Published before any auth or TRS code runs, because initializeAuth, initializeServices and
    // HttpContextFactoryMapListener all fetch and fill this same map instance. It is a
    // synchronized map because those writers may run on different threads.
    sc.setAttribute("lqe.httpClientFactory", httpClientFactory); //$NON-NLS-1$
    sc.setAttribute("lqe.httpContextFactoryMap", httpContextFactoryMap); //$NON-NLS-1$

    // Configure client http connection managers

    HttpClientManager.setHttpClientFactory(httpClientFactory);
    // HttpClientManager is set up through static setters, so these values apply to every user of
    // that class in this class loader, not only to this context.
    HttpClientManager.setMaxUserCache(appConfig.get(IAppConfig.LQE_MAX_USER_CACHE));
    HttpClientManager.setConnectionTimeout(appConfig.get(IAppConfig.LQE_CONNECTION_TIMEOUT));
    HttpClientManager.setSocketTimeout(appConfig.get(IAppConfig.LQE_SOCKET_TIMEOUT));
    HttpClientManager.setMaxTotalConnections(appConfig.get(IAppConfig.LQE_MAX_TOTAL_CONNECTIONS));
    HttpClientManager.setMaxConnectionsPerRoute(appConfig.get(IAppConfig.LQE_MAX_CONNECTIONS_PER_ROUTE));

    // Configure ACP cache manager

    AcpCacheManager.setMaxUserCacheSize(appConfig.get(IAppConfig.LQE_MAX_USER_CACHE));

    // Register the AppConfigListener to handle appConfig changes

    AppConfigListener appConfigListener = new AppConfigListener(appConfig, httpClientFactory, sc);
    // Stored as an attribute so that initializeScrubber and initializePermissions can later hand
    // it the scrubber, the ACL fetcher and the access-context synchronizer. Registering it on
    // AppConfig.KEY makes it receive later app-config changes.
    sc.setAttribute("lqe.appConfigListener", appConfigListener); //$NON-NLS-1$
    configReader.registerListener(AppConfig.KEY, appConfigListener);

    // Determine if we need to upgrade the application.

    IVersion dataVersion = VersionUtil.getVersionDuringStartup(configReader, legacyVersion == null ? appVersion : legacyVersion);

    // Upgrade mode ends startup here. The upgrade controller is stored so that shutdown can stop
    // it, and none of the auth or service setup below runs.
    if (UpgradeUtil.requiresUpgrade(dataVersion)) {
      sc.setAttribute("lqe.appState", AppState.UPGRADE_MODE); //$NON-NLS-1$
      logger.warn(MessageFormat.format(Messages.getServerString("LQServletContextListener.upgrademode"), SCUtil.getAppTitle(sc))); //$NON-NLS-1$
      sc.setAttribute("lqe.upgradeController", UpgradeUtil.startUpgrade(dataVersion, appVersion, sc)); //$NON-NLS-1$
      return;
    }

    // Check for temporary authentication configuration and commit it to the KV store, if present
    IInboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(configReader);
    // Temporary auth properties come from the file configuration. When present, they are saved
    // into the config store, and the config buffer is reloaded so later reads through configReader
    // see them. They are then removed from the file configuration, so they are applied only once.
    Map<String, String> tempAuthParams = AuthConfigHelper.getTempAuthProperties(fileConfig);
    if (!tempAuthParams.isEmpty()) {
      AuthConfigHelper.reconfigureTrsOAuthIfNecessary(inboundAuthConfig, tempAuthParams, configKVStore);
      AuthConfigHelper.saveConfig(inboundAuthConfig, tempAuthParams, configKVStore);
      configReader.refreshCache();
      AuthConfigHelper.removeTempAuthProperties(fileConfig);
    }

    // Check for config mode, which keeps the application in configuration mode.
    boolean configMode = fileConfig == null ? false : fileConfig.getBoolean("lqe.configMode", false); //$NON-NLS-1$

    // Configuration mode starts either because lqe.configMode forces it or because the inbound
    // auth config is incomplete. An InitializeAppListener that holds the servlet context is left
    // watching InboundAuthConfig.KEY, and startup stops here without starting any services.
    if (configMode || !AuthConfigHelper.isAuthConfigured(inboundAuthConfig)) {
      sc.setAttribute("lqe.appState", AppState.CONFIGURATION_MODE); //$NON-NLS-1$

      logger.trace("Registering app initialization listener"); //$NON-NLS-1$
      configReader.registerListener(InboundAuthConfig.KEY, new InitializeAppListener(sc));

      logger.warn(MessageFormat.format(Messages.getServerString("LQServletContextListener.notRegistered"), //$NON-NLS-1$
          SCUtil.getAppTitle(sc)));
      return;
    }

    // Check the re-calculate graph count flag, and if set, save it in the system properties.

    boolean recalcGraphCount = fileConfig.getBoolean("lqe.recalcGraphCount", false); //$NON-NLS-1$

    if (recalcGraphCount)
      System.setProperty("lqe.recalcGraphCount", Boolean.toString(recalcGraphCount)); //$NON-NLS-1$

    // Marks startup as in progress. initializeServices replaces this with READY_FOR_BUSINESS after
    // run level 11, and the state read back below decides whether the start banner is logged.
    sc.setAttribute("lqe.appState", AppState.INIT_IN_PROGRESS); //$NON-NLS-1$

    // Initialize authentication

    initializeAuth(sc);

    // Initialize services

    initializeServices(sc);

    // If we restored, write the restore metric into the kv store.
    if (metric != null)
      writeRestoreMetric(sc, metric);

    // Announce that the application is ready for business!

    AppState appState = (AppState) sc.getAttribute("lqe.appState"); //$NON-NLS-1$

    // Only a run that reached READY_FOR_BUSINESS resets the graph-count flag and logs the start
    // banner. If initializeServices returned without setting that state, neither happens.
    if (appState == AppState.READY_FOR_BUSINESS) {
      // Set recalcGraphCount back to false so that the next startup won't recalculate all graph sizes.

      if (recalcGraphCount) {
        // Writing false back and saving the file means the next restart skips the recalculation
        // unless it is requested again.
        fileConfig.setProperty("lqe.recalcGraphCount", false); //$NON-NLS-1$
        fileConfig.save();
      }

      // The runtime MXBean name conventionally has the form pid@host, so the text before the first
      // @ is logged as the process id.
      String jvmPID = ManagementFactory.getRuntimeMXBean().getName();
      String providerVersion = null;
      Map<String, IDatasetProvider> datasetProviders = (Map<String, IDatasetProvider>) sc.getAttribute("lqe.indexDatasetProviders"); //$NON-NLS-1$
      // The provider version comes from whichever dataset provider the map iterator yields first.
      // With no providers it stays null, and MessageFormat prints it as null.
      if (datasetProviders != null && datasetProviders.size() > 0)
        providerVersion = datasetProviders.values().iterator().next().getProviderVersion();

      // Release and milestone are joined with no separator: a release of 7 and a milestone of M1
      // would print as 7M1.
      logger.info(MessageFormat.format(Messages.getServerString("LQServletContextListener.startversion"), //$NON-NLS-1$
          new StringBuilder(String.valueOf(appVersion.getRelease())).append(appVersion.getMilestone()).toString(),
          appVersion.getBuildId(), jvmPID != null ? jvmPID.substring(0, jvmPID.indexOf("@")) : "unknown", //$NON-NLS-1$ //$NON-NLS-2$
          JDBCUtilities.getJDBCProductVersion(_ds), providerVersion, SCUtil.getAppTitle(sc)));
    }
  }

  /**
   * Applies the configured interval to the given IKVStoreReader if it differs from the default interval.
   *
   * @param sc
   * @param updatedConfig
   * @param id
   * @param storeId
   */
  private static void updateRefreshRate(final ServletContext sc, final IAppConfig updatedConfig,
      final ConfigPropertyId<Integer> id, final IKeyValueStoreId storeId) {
    // Compares the configured value with the property default rather than with the reader's
    // current interval, because initialize built every reader with that default. Example: with a
    // default of 60000 and a configured value of 10000, the reader is switched to 10000
    // milliseconds. A configured null, or a value equal to the default, leaves the reader alone.
    Integer pKVReaderRefreshRate = id.getDefaultValue();
    Integer uKVReaderRefreshRate = updatedConfig.get(id);
    if (uKVReaderRefreshRate != null && !uKVReaderRefreshRate.equals(pKVReaderRefreshRate)) {
      IKVStoreReader<IKeyValueStoreId> reader = SCUtil.lookupReaderByName(sc, storeId);
      // Only KVStoreBufferedReader has setInterval. A missing reader or any other reader type is
      // skipped without error.
      if (reader != null && reader instanceof KVStoreBufferedReader) {
        ((KVStoreBufferedReader) reader).setInterval(uKVReaderRefreshRate, TimeUnit.MILLISECONDS);
      }
    }
  }

  /**
   * Run level 1. Builds the HealthMetric dispatcher that later levels fetch from lqe.metrics; if
   * the debug run-level limit skips this level, those levels receive null. Its destinations are
   * the metrics KV store always, the notifier when one exists (only under JTS auth), and a CouchDB
   * writer when the lqe.couchdb.url system property is set.
   */
  @SuppressWarnings("unchecked")
  private static void initializeMetrics(final ServletContext sc, final IAppConfig appConfig, final INotifier notifier,
      final int runLevel) {

    if (!isRunLevelOkatToStart(runLevel))
      return;

    IKeyValueStore<MetricsStoreId> metricsStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);

    String nodeId = (String) sc.getAttribute("lqe.node.id"); //$NON-NLS-1$
    IDispatcherDestination<HealthMetric> metricskv = new HealthMetricsKV(nodeId, metricsStore);

    IDispatcher<HealthMetric> metrics = new Dispatcher<HealthMetric>(HealthMetric.class.getSimpleName());

    // Registered before the reporter created below, so shutdown stops the reporter that pushes
    // into this dispatcher first and the dispatcher after it.
    registerService((IBackgroundService) metrics);

    metrics.register(metricskv);

    if (notifier != null) {
      metrics.register(new HealthMetricsNotifier(notifier, new HealthMetricFormatterFactory()));
    }

    if (System.getProperty("lqe.couchdb.url") != null) { //$NON-NLS-1$
      // The CouchDB destination gets its own DefaultHttpClient with a fresh connection manager,
      // separate from the clients HttpClientManager configures, and it posts to the URL taken from
      // the system property.
      HealthMetricsCouch mc = new HealthMetricsCouch(new DefaultHttpClient(HttpClientUtil.createConnectionManager(null),
          HttpClientUtil.getDefaultHttpParams()), System.getProperty("lqe.couchdb.url")); //$NON-NLS-1$
      metrics.register(mc);
    }

    // Push the system information metric

    metrics.push(new HealthMetric(HealthMetricType.sysinfo, new SysInfoHealthMetric(ManagementFactory
        .getOperatingSystemMXBean(), ManagementFactory.getRuntimeMXBean()).toString(false)));

    // Initialize the Dataset and Memory Health Metric Reporter

    DatasetAndMemoryHealthMetricsReporter dsmMetricsReporter =
        new DatasetAndMemoryHealthMetricsReporter(metrics, appConfig.get(IAppConfig.LQE_MEMORY_DATASET_METRICS_PUSH_RATE), TimeUnit.SECONDS);

    // The reporter is started and then registered. It pushes dataset and memory metrics into the
    // dispatcher at the configured push rate, which is read as seconds.
    dsmMetricsReporter.start();
    registerService(dsmMetricsReporter);

    // Three attributes are published here: the reporter; the KV destination, which
    // initializeDatasetAndIndexer passes to the dataset loaders; and the dispatcher itself.
    sc.setAttribute("lqe.datasetAndMemoryMetricsReporter", dsmMetricsReporter); //$NON-NLS-1$
    sc.setAttribute("lqe.metrics.kv", metricskv); //$NON-NLS-1$
    sc.setAttribute("lqe.metrics", metrics); //$NON-NLS-1$
  }

  /**
   * Run level 2. Reads this node's entry from the config reader and starts a LoadMonitor that
   * reports through the metrics dispatcher at the load refresh rate, in milliseconds. A
   * NodeConfigListener subscribed to this node's key passes later node-config changes to the
   * monitor. The monitor is published as lqe.loadMonitor for the dataset loaders at run level 6,
   * which receive null if this level was skipped.
   */
  @SuppressWarnings("unchecked")
  private static void initializeLoadMonitor(final ServletContext sc, final IAppConfig appConfig,
      final IQueryConfig queryConfig, final int runLevel) throws JSONException {

    if (!isRunLevelOkatToStart(runLevel))
      return;

    IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);

    String nodeId = (String) sc.getAttribute("lqe.node.id"); //$NON-NLS-1$
    File appDataDir = (File) sc.getAttribute("lqe.appDataDirectory"); //$NON-NLS-1$

    // Load monitor configuration
    IDispatcher<HealthMetric> metrics = (IDispatcher<HealthMetric>) sc.getAttribute("lqe.metrics"); //$NON-NLS-1$

    INode nodeConfig = NodeUtil.getNode(lqeConfigReader, nodeId);

    LoadMonitor loadMonitor =
        new LoadMonitor(metrics, appConfig.get(IAppConfig.LQE_LOAD_REFRESH_RATE), TimeUnit.MILLISECONDS,
            appConfig, queryConfig, nodeConfig, appDataDir);

    loadMonitor.start();
    registerService(loadMonitor);

    sc.setAttribute("lqe.loadMonitor", loadMonitor); //$NON-NLS-1$

    lqeConfigReader.registerListener(new NodeKey(nodeId).toString(), new NodeConfigListener(nodeConfig, loadMonitor));
  }

  /**
   * Run level 3. Starts the monitor that flags long-running queries, reporting through the metrics
   * dispatcher and keeping its data in the temp store under this node's id.
   */
  @SuppressWarnings({ "unchecked", "boxing" })
  private static void initializeQueryMonitor(final ServletContext sc, final IQueryConfig queryConfig, final int runLevel) {

    if (!isRunLevelOkatToStart(runLevel))
      return;

    IKeyValueStore<TempStoreId> tempStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);

    String nodeId = (String) sc.getAttribute("lqe.node.id"); //$NON-NLS-1$

    // Rogue query monitor configuration
    IDispatcher<HealthMetric> metrics = (IDispatcher<HealthMetric>) sc.getAttribute("lqe.metrics"); //$NON-NLS-1$

    // The rogue threshold is the SPARQL query timeout plus the rogue limit, both in seconds. For
    // example, a 60-second timeout and a 30-second limit flag a query once it has run for 90
    // seconds.
    RogueQueryMonitor rogueMonitor = new RogueQueryMonitor(metrics,
        queryConfig.get(IQueryConfig.LQE_SPARQL_QUERY_TIMEOUT) + queryConfig.get(IQueryConfig.LQE_ROGUE_QUERY_LIMIT),
        // Rogue monitor requires more lapsed time to declare a rogue query
        TimeUnit.SECONDS, queryConfig, nodeId, tempStore);

    sc.setAttribute("lqe.rogueMonitor", rogueMonitor); //$NON-NLS-1$

    rogueMonitor.start();
    registerService(rogueMonitor);
  }

  /**
   * Run level 4. The scrub lock is a KVLock in the shared cache store under a fixed name, tied to
   * this node's id and to the node status provider, so nodes sharing the database contend for one
   * lock. It needs lqe.nodeStatusProvider, which initializeServices sets before any run level
   * starts.
   */
  private static void initializeScrubber(final ServletContext sc, final IAppConfig appConfig, final int runLevel) throws JSONException {

    if (!isRunLevelOkatToStart(runLevel))
      return;

    IKeyValueStore<CacheStoreId> cacheStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Cache);

    String nodeId = (String) sc.getAttribute("lqe.node.id"); //$NON-NLS-1$

    NodeStatusProvider nodeStatusProvider = (NodeStatusProvider) sc.getAttribute("lqe.nodeStatusProvider"); //$NON-NLS-1$

    ILock scrubLock = new KVLock(cacheStore, "lqeScrubber", nodeId, nodeStatusProvider); //$NON-NLS-1$

    // Scrubber operation and scheduler
    HistoryScrubbingService scrubber =
        new HistoryScrubbingService(scrubLock, appConfig.get(IAppConfig.LQE_METRICS_SCRUBBER_PERIOD));

    AppConfigListener appConfigListener = (AppConfigListener) sc.getAttribute("lqe.appConfigListener"); //$NON-NLS-1$
    // The app-config listener registered in initialize receives the scrubber instance, so the
    // scrubber must be created before that hand-over and after the listener exists.
    appConfigListener.setHistoryScrubber(scrubber);

    scrubber.start();
    registerService(scrubber);

    // Calls the two-argument overload further down, which adds the per-store scrubbers to the
    // service that was just started.
    initializeScrubber(sc, scrubber);
  }

  /**
   * Run level 5. Sets up the permission side: the resource-group permissions store, the
   * data-source and access-context group providers, the access-context list fetcher, the
   * user-group synchronizer and the access-context synchronizer, with listeners wired between
   * them. rgpStore, rgProvider and userGroupStore are published here for
   * initializeDatasetAndIndexer; if this level is skipped, those attributes stay null.
   */
  private static final void initializePermissions(final ServletContext sc, final IAppConfig appConfig, final DataSources datasources,
      final IErrorIdProvider errorIdProvider, IInboundAuthConfig inboundAuthConfig, final int runLevel) {

    if (!isRunLevelOkatToStart(runLevel))
      return;

    IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
    IKeyValueStore<CacheStoreId> cacheStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Cache);

    IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
    IKVStoreReader<CacheStoreId> cacheReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Cache);

    String nodeId = (String) sc.getAttribute("lqe.node.id"); //$NON-NLS-1$

    NodeStatusProvider nodeStatusProvider = (NodeStatusProvider) sc.getAttribute("lqe.nodeStatusProvider"); //$NON-NLS-1$

    Map<String, IHttpContextFactory> httpContextFactoryMap =
        (Map<String, IHttpContextFactory>) sc.getAttribute("lqe.httpContextFactoryMap"); //$NON-NLS-1$

    AppConfigListener appConfigListener = (AppConfigListener) sc.getAttribute("lqe.appConfigListener"); //$NON-NLS-1$

    IDispatcher<HealthMetric> metrics = (IDispatcher<HealthMetric>) sc.getAttribute("lqe.metrics"); //$NON-NLS-1$

    // Resource Group Permissions

    ResourceGroupPermissionsStore rgpStore = new ResourceGroupPermissionsStore(lqeConfigReader);
    sc.setAttribute("lqe.rgpStore", rgpStore); //$NON-NLS-1$

    DataSourceRGProvider dsRGProvider = new DataSourceRGProvider(datasources);
    AccessContextRGProvider acRGProvider = new AccessContextRGProvider(cacheReader);

    // Like the scrub lock, this lock is keyed by a fixed name in the shared cache store together
    // with this node's id and the node status provider.
    ILock aclFetcherLock =
        new KVLock(cacheStore, "lqe.acrgIndexer", nodeId, nodeStatusProvider); //$NON-NLS-1$
    // The fetcher uses the shared indexer HTTP client and the context-factory map, and refreshes
    // at the configured number of minutes. It is started, registered for shutdown and handed to
    // the app-config listener, in that order.
    AccessContextListFetcher aclFetcher =
        new AccessContextListFetcher(datasources, acRGProvider, cacheStore, metrics, HttpClientManager
            .getIndexerHttpClient(), httpContextFactoryMap, appConfig.get(IAppConfig.LQE_ACL_REFRESH_RATE_MINUTES),
            aclFetcherLock, errorIdProvider);
    aclFetcher.start();
    registerService(aclFetcher);
    appConfigListener.setAclFetcher(aclFetcher);

    sc.setAttribute("lqe.acrgIndexer", aclFetcher); //$NON-NLS-1$
    // The combined provider is built from both the data-source and the access-context providers.
    // It is the rgProvider passed to each dataset loader at run level 6.
    ResourceGroupProvider rgProvider = new ResourceGroupProvider(dsRGProvider, acRGProvider);
    sc.setAttribute("lqe.rgProvider", rgProvider); //$NON-NLS-1$

    // Both listeners are given rgpStore. One is registered with the data sources and the other
    // with the fetcher, so changes from either side reach the permissions store.
    DataSourceRGPListener dsListener = new DataSourceRGPListener(rgpStore);
    datasources.registerListener(dsListener);
    AccessContextRGPListener acListener = new AccessContextRGPListener(rgpStore);
    aclFetcher.registerListener(acListener);

    IUserGroupStore userGroupStore = new UserGroupStore(lqeConfigReader);
    ILDAPConnectionStore ldapConnStore = new LDAPConnectionStore(lqeConfigStore);

    // start() is not called on the synchronizer in this method. It is registered for shutdown and
    // wrapped in a UserGroupSynchronizerListener, which is subscribed both to AppConfig.KEY and to
    // the restart event kept in the cache store.
    ILock synchLock =
        new KVLock(cacheStore, "lqe.userGroupSynchronizer", nodeId, nodeStatusProvider); //$NON-NLS-1$
    IEvent synchRestartEvent =
        new KVEvent(cacheReader, "lqe.userGroupSynchronizer.restart.event"); //$NON-NLS-1$
    // Read as a number of minutes and passed together with TimeUnit.MINUTES.
    int synchIntervalMinutes = appConfig.get(IAppConfig.LQE_LDAP_GROUP_SYNCH_INTERVAL_MINUTES);
    UserGroupSynchronizer userGroupSynch =
        new UserGroupSynchronizer(userGroupStore, ldapConnStore, synchLock, synchIntervalMinutes,
            TimeUnit.MINUTES, metrics);
    registerService(userGroupSynch);
    UserGroupSynchronizerListener synchListener =
        new UserGroupSynchronizerListener(userGroupSynch);
    lqeConfigReader.registerListener(AppConfig.KEY, synchListener);
    synchRestartEvent.registerListener(synchListener);
    // Four attributes are published so other code can reach the group store, the LDAP connection
    // store, the synchronizer and its restart event.
    sc.setAttribute("lqe.userGroupStore", userGroupStore); //$NON-NLS-1$
    sc.setAttribute("lqe.ldapConnectionStore", ldapConnStore); //$NON-NLS-1$
    sc.setAttribute("lqe.userGroupSynchronizer", userGroupSynch); //$NON-NLS-1$
    sc.setAttribute("lqe.userGroupSynchronizer.restart.event", synchRestartEvent); //$NON-NLS-1$
    
    IKeyValueStore<AcsyncTaskStateStoreId> syncToolStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.AcSync);  
    // The access-context synchronizer runs on its own refresh rate, in minutes, and keeps its task
    // state in the access-context-sync store. It is started, handed to the app-config listener,
    // and subscribed to the fetcher so it hears about access-context list updates.
    AccessContextSynchronizer acSync = new AccessContextSynchronizer(appConfig.get(IAppConfig.LQE_ACL_SYNCHRONIZE_REFRESH_RATE_MINUTES), 
    		httpContextFactoryMap, inboundAuthConfig, rgpStore, acRGProvider, userGroupStore, 
    		syncToolStore, lqeConfigReader);
    acSync.start();
    appConfigListener.setAcSynchronizer(acSync);
    aclFetcher.registerListener(acSync);
    registerService(acSync);
    
    sc.setAttribute("lqe.aclSync", acSync); //$NON-NLS-1$
  }

  /**
   * Run level 10. Starts a vocabulary synchronizer built with the whole servlet context and a
   * one-minute period, and registers it for shutdown.
   */
  private static final void initializeVocab(final ServletContext sc, final int runLevel) throws KeyValueStoreException, DatasetProviderException, KeyAlreadyExistsException, JSONException, KeyNotFoundException, VersionMismatchException {

    if (!isRunLevelOkatToStart(runLevel))
      return;

    VocabularySynchonizer synch = new VocabularySynchonizer(sc, 1, TimeUnit.MINUTES);
    synch.start();
    registerService(synch);
  }

  /**
   * Gate used by every run-level initializer. With debug logging off, every level starts. With
   * debug logging on, only levels up to DEBUG_RUN_LEVEL start: with lqe.debug.runlevel=5, levels 1
   * to 5 start and levels 6 to 12 return early. The default of 100 lets all twelve levels start.
   */
  private static boolean isRunLevelOkatToStart(final int runLevel) {
    // The formatted time is built on every call, even when trace logging is off.
    String time = DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis()));
    logger.trace("isRunLevelOkatToStart: " + runLevel + " at " + time);
    if (!logger.isDebugEnabled())
      return true;

    if (runLevel <= DEBUG_RUN_LEVEL)
      return true;

    return false;
  }

  /**
   * Run level 6. Ensures that the default partition config exists, and also the shape partition
   * config unless this is a link index provider, each with the expected constructor. It then loads
   * every partition config, opens the configuration-selections provider, and builds one dataset
   * provider and one query-result cache per partition, registering each dataset as an MBean.
   * Finally it starts the indexer over all datasets and subscribes listeners for later config
   * changes. It relies on attributes from levels 1, 2 and 5 and from initializeAuth.
   */
  @SuppressWarnings("unchecked")
  private static final void initializeDatasetAndIndexer(final ServletContext sc, final IAppConfig appConfig,
      final IQueryConfig queryConfig, final IErrorIdProvider errorIdProvider, final DataSources datasources, final int runLevel)
      throws JSONException, KeyAlreadyExistsException, IOException, DatasetProviderException, MBeanRegistrationException,
      InstanceNotFoundException, InstanceAlreadyExistsException, NotCompliantMBeanException {

    if (!isRunLevelOkatToStart(runLevel))
      return;

    IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
    IKeyValueStore<TempStoreId> tempStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);
    IKeyValueStore<CacheStoreId> cacheStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Cache);

    IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
    IKVStoreReader<UserPrefsStoreId> userReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.UserPrefs);

    String nodeId = (String) sc.getAttribute("lqe.node.id"); //$NON-NLS-1$
    File appDataDir = (File) sc.getAttribute("lqe.appDataDirectory"); //$NON-NLS-1$

    IDispatcher<HealthMetric> metrics = (IDispatcher<HealthMetric>) sc.getAttribute("lqe.metrics"); //$NON-NLS-1$

    Map<String, IHttpContextFactory> httpContextFactoryMap =
        (Map<String, IHttpContextFactory>) sc.getAttribute("lqe.httpContextFactoryMap"); //$NON-NLS-1$

    ResourceGroupProvider rgProvider = (ResourceGroupProvider) sc.getAttribute("lqe.rgProvider"); //$NON-NLS-1$

    ResourceGroupPermissionsStore rgpStore =
        (ResourceGroupPermissionsStore) sc.getAttribute("lqe.rgpStore"); //$NON-NLS-1$

    IHealthMetricsKV metricskv = (IHealthMetricsKV) sc.getAttribute("lqe.metrics.kv"); //$NON-NLS-1$

    IUserGroupStore userGroupStore = (IUserGroupStore) sc.getAttribute("lqe.userGroupStore"); //$NON-NLS-1$

    LoadMonitor loadMonitor = (LoadMonitor) sc.getAttribute("lqe.loadMonitor"); //$NON-NLS-1$

    IDatasetProviderConfig datasetProviderConfig = ConfigUtil.getDatasetProviderConfig(lqeConfigReader);

    RunningQueryProvider runningProvider = new RunningQueryProvider(nodeId, tempStore);
    sc.setAttribute("lqe.runningQueryProvider", runningProvider); //$NON-NLS-1$
    registerService(runningProvider);

    Map<String, IDatasetProvider> indexDatasetProviders = new ConcurrentHashMap<String, IDatasetProvider>();
    Map<String, IQueryResultCache> queryResultCaches = new ConcurrentHashMap<String, IQueryResultCache>();

    // create default partition

    boolean isLinkIndexProvider = ConfigUtil.isLinkIndexProvider(sc);

    // When no default partition exists, one is created. When one exists and this is not a link
    // index provider, its construct transformer and copy-source-graph flag are overwritten with
    // forceSet on every start, so stored edits to those two fields do not survive a restart.
    KeyValuePair defaultPartitionKvp = lqeConfigReader.get(DataPartitionConfigKey.DEFAULT_KEY.toString());
    if (defaultPartitionKvp == null) {
      DataPartitionUtil.createDefaultPartition(lqeConfigStore, isLinkIndexProvider);
    } else if (!isLinkIndexProvider) {
      DataPartitionConfig partitionConfig = new DataPartitionConfig(defaultPartitionKvp.value);
      partitionConfig.setConstructTransformer(DatasetConstants.DEFAULT_PARTITION_CONSTRUCTOR);
      partitionConfig.setCopySourceGraph(true);
      lqeConfigStore.forceSet(DataPartitionConfigKey.DEFAULT_KEY.toString(), partitionConfig.toBytes());
    }

    // Link index providers get no shape partition. For other providers the same create-or-rewrite
    // pattern applies, forcing the shape constructor and turning vocabulary inclusion on.
    if (!isLinkIndexProvider) {
      // create shape partition

      KeyValuePair shapePartitionKvp = lqeConfigReader.get(DataPartitionConfigKey.SHAPE_KEY.toString());
      if (shapePartitionKvp == null) {
        DataPartitionUtil.createShapePartition(lqeConfigStore);
      } else {
        DataPartitionConfig partitionConfig = new DataPartitionConfig(shapePartitionKvp.value);
        partitionConfig.setConstructTransformer(DatasetConstants.SHAPE_PARTITION_CONSTRUCTOR);
        partitionConfig.setIncludeVocabularies(true);
        lqeConfigStore.forceSet(DataPartitionConfigKey.SHAPE_KEY.toString(), partitionConfig.toBytes());
      }
    }

    // get all data partition configurations

    List<KeyValuePair> dataPartitionConfigKvps =
        lqeConfigStore.find(new DataPartitionConfigKey("%").toString(), null, null); //$NON-NLS-1$

    // The partition list above is read from the store itself, so it already includes the writes
    // just made. The buffered reader is reloaded afterwards so that lookups and listeners going
    // through it see them too.
    lqeConfigReader.refreshCache();

    // Get the SPARQL repository Http context factory and Http client provider
    IHttpContextFactory sparqlHttpContextFactory =
        (IHttpContextFactory) sc.getAttribute("lqe.sparqlHttpContextFactory"); //$NON-NLS-1$
    IHttpClientProvider sparqlHttpClientProvider =
        (IHttpClientProvider) sc.getAttribute("lqe.sparqlHttpClientProvider"); //$NON-NLS-1$

    // Each dataset provider is exposed through the platform MBean server under a name derived from
    // its partition.
    MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

    Map<String, IDataPartitionConfig> dataPartitionConfigs = new HashMap<String, IDataPartitionConfig>();
    // Each stored partition config is normalized with the app data directory and keyed by its
    // name. If two stored entries share a name, only the last one read is kept.
    for (KeyValuePair kvp : dataPartitionConfigKvps) {
      IDataPartitionConfig dataPartitionConfig =
          DataPartitionUtil.normalizeDataPartitionConfig(appDataDir, new DataPartitionConfig(kvp.value));
      dataPartitionConfigs.put(dataPartitionConfig.getName(), dataPartitionConfig);
    }

    // The default partition is looked up by the name "default", and its TDB location is reused for
    // the configuration-selections data.
    String tdbConfigDataLocation = dataPartitionConfigs.get("default").getTdbLocation(); //$NON-NLS-1$
    TdbConfigDataProvider configurationDataProvider = null;
    // With the KVSTORE selections setting, selections live in the two relational tables created in
    // initialize; otherwise they live in TDB at the default partition's location. The RDB provider
    // is assigned to a TdbConfigDataProvider variable, so it is a subclass of it.
    if (appConfig.get(IAppConfig.LQE_SELECTIONS_STORE_TYPE) == IAppConfig.SelectionsStoreType.KVSTORE) {
      String contextPath = sc.getContextPath();
      TableNames tableNames = new TableNames(contextPath);
      configurationDataProvider =
          new RDBConfigDataProvider(tableNames.getConfigSelectionsTable(), tableNames.getConfigSelectsTable(), tdbConfigDataLocation,
              (DataSource) sc.getAttribute("lqe.jdbcDataSource")); //$NON-NLS-1$
    } else {
      configurationDataProvider = new TdbConfigDataProvider(tdbConfigDataLocation);
    }
    // Opened once here and closed in shutdown. It is also registered below as a listener of the
    // default dataset.
    configurationDataProvider.open();
    sc.setAttribute("lqe.configurationDataProvider", configurationDataProvider); //$NON-NLS-1$

    for (IDataPartitionConfig dataPartitionConfig : dataPartitionConfigs.values()) {

      // Each partition gets its own result cache in the cache store, named after the partition.
      IQueryResultCache resultCache = new QueryResultCache(dataPartitionConfig.getName(), cacheStore);

      IDatasetProvider indexDatasetProvider;
      // The access-control 2.0 flag chooses the loader, and the two loaders take different
      // arguments. Only the 2.0 path receives the result cache; the other loader gets the
      // user-prefs reader and null in the cache's position.
      if (appConfig.get(IAppConfig.LQE_ACCESS_CONTROL_20_Enabled)) {
        indexDatasetProvider = LQETripleStoreBuilder.loadAccessControl20Dataset(dataPartitionConfig, datasetProviderConfig, ConfigUtil
            .getQueryConfig(lqeConfigReader), httpContextFactoryMap, rgProvider, rgpStore, userGroupStore, metrics, metricskv, errorIdProvider,
            loadMonitor, resultCache, configurationDataProvider, runningProvider, sparqlHttpClientProvider, sparqlHttpContextFactory);
      } else {
        indexDatasetProvider =
            LQETripleStoreBuilder.loadDataset(dataPartitionConfig, datasetProviderConfig, ConfigUtil.getQueryConfig(lqeConfigReader),
                httpContextFactoryMap, userReader, metrics, metricskv, errorIdProvider, rgProvider, rgpStore, userGroupStore, loadMonitor,
                null, configurationDataProvider, runningProvider, sparqlHttpClientProvider, sparqlHttpContextFactory);
      }
      // The result cache is recorded under the partition name even when the loader was not given
      // it.
      indexDatasetProviders.put(dataPartitionConfig.getName(), indexDatasetProvider);
      queryResultCaches.put(dataPartitionConfig.getName(), resultCache);
      ObjectName mbeanName = DataPartitionUtil.getDatasetMBeanName(dataPartitionConfig.getName());
      // An MBean left from an earlier start in the same JVM is unregistered first, because
      // registering over it would throw InstanceAlreadyExistsException.
      if (mbs.isRegistered(mbeanName))
        mbs.unregisterMBean(mbeanName);
      mbs.registerMBean(indexDatasetProvider, mbeanName);
    }

    // The ACL fetcher exists only if run level 5 ran. When present, it listens to the default
    // dataset, as the configuration-data provider always does.
    AccessContextListFetcher aclFetcher = (AccessContextListFetcher) sc.getAttribute("lqe.acrgIndexer"); //$NON-NLS-1$
    if (aclFetcher != null)
      indexDatasetProviders.get("default").registerListener(aclFetcher); //$NON-NLS-1$

    indexDatasetProviders.get("default").registerListener(configurationDataProvider); //$NON-NLS-1$

    // Publishing both maps lets shutdown close the datasets and lets initialize read a provider
    // version for the start banner.
    sc.setAttribute("lqe.indexDatasetProviders", indexDatasetProviders); //$NON-NLS-1$
    sc.setAttribute("lqe.queryResultCaches", queryResultCaches); //$NON-NLS-1$

    // These listeners receive the current config snapshots plus the servlet context, so
    // dataset-provider and query-config changes made after startup reach the running code.
    lqeConfigReader.registerListener(DatasetProviderConfig.KEY, new DatasetProviderConfigListener(datasetProviderConfig, sc));

    lqeConfigReader.registerListener(QueryConfig.KEY, new QueryConfigListener(queryConfig, sc));

    IIndexerConfig indexerConfig = ConfigUtil.getIndexerConfig(lqeConfigReader);
    // One indexer serves every partition: it is given the whole provider map, the data sources and
    // the shared indexer HTTP client.
    Indexer indexer =
        new Indexer(datasources, indexDatasetProviders, HttpClientManager.getIndexerHttpClient(), httpContextFactoryMap, indexerConfig,
            metrics, errorIdProvider);

    // Registered under IndexerConfig.KEY followed by "%", the same trailing pattern used with find
    // for data partitions above, so a single listener handles every indexer config key.
    lqeConfigReader.registerListener(new StringBuilder(IndexerConfig.KEY).append("%").toString(), //$NON-NLS-1$
        new IndexerConfigListener(indexerConfig, sc));

    // The indexer is started before it is published, so any reader of lqe.indexer always finds a
    // running indexer.
    indexer.start();
    registerService(indexer);

    sc.setAttribute("lqe.indexer", indexer); //$NON-NLS-1$

    // update datapartitions when they change

    lqeConfigReader.registerListener(new DataPartitionConfigKey("%").toString(), new DataPartitionListener(sc)); //$NON-NLS-1$

    // register the LQE SPARQL function implementations
    RegistryHelper.registerLqeFunctions();
  }

  /**
   * Run level 11. Builds a HistoryMetric dispatcher with TDB and Cloudant destinations that share
   * one HistoryAdvisor, and publishes it as lqe.history. It then starts a history job scheduler
   * with a second HistoryAdvisor and the configured thread count, subscribes to history job config
   * keys, and finally syncs resource shapes from the config store.
   */
  private static final void initializeHistory(final ServletContext sc, final IAppConfig appConfig, final int runLevel)
      throws IOException {

    if (!isRunLevelOkatToStart(runLevel))
      return;

    IDispatcher<HistoryMetric> dispatcher = new Dispatcher<HistoryMetric>(HistoryMetric.class.getSimpleName());
    // Registered before the job scheduler, so shutdown stops the scheduler first and this
    // dispatcher after it.
    registerService((IBackgroundService) dispatcher);

    IHistoryAdvisor advisor = new HistoryAdvisor(sc);

    // TDB Destination for Dispatching History Metrics
    dispatcher.register((IDispatcherDestination<HistoryMetric>) new TdbHistoryDispatcher(advisor));

    // Cloudant destination for dispatching History Metrics
    dispatcher.register(new CloudantHistoryDispatcher(advisor, HttpClientManager.getAdminHttpClient()));

    sc.setAttribute("lqe.history", dispatcher); //$NON-NLS-1$

    IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);

    Dispatcher<HealthMetric> metrics = (Dispatcher<HealthMetric>) sc.getAttribute("lqe.metrics"); //$NON-NLS-1$

    // History Jobs Scheduler
    HistoryJobScheduler jobScheduler =
        new HistoryJobScheduler(new HistoryJobFactory(), new HistoryAdvisor(sc), metrics, appConfig.get(IAppConfig.LQE_HISTORY_JOB_THREADS));

    jobScheduler.start();
    registerService(jobScheduler);

    sc.setAttribute("lqe.scheduler.history", jobScheduler); //$NON-NLS-1$

    lqeConfigReader.registerListener(new HistoryJobConfigKey("%").toString(), new HistoryConfigListener(jobScheduler, advisor)); //$NON-NLS-1$

    ResourceShapeUtil.sync(SCUtil.lookupStoreByName(sc, StoreIdFactory.Config), advisor);
  }

  /**
   * Run level 7. The stored backup state is reviewed first, before the scheduler starts. The
   * scheduler is then started and given its config and state from the config store, and listeners
   * on BackupConfig.KEY and BackupState.KEY keep it current.
   */
  private static final void initializeBackup(final ServletContext sc, final int runLevel) throws IOException {

    if (!isRunLevelOkatToStart(runLevel))
      return;

    IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
    IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);

    String nodeId = (String) sc.getAttribute("lqe.node.id"); //$NON-NLS-1$

    IDispatcher<HealthMetric> metrics = (IDispatcher<HealthMetric>) sc.getAttribute("lqe.metrics"); //$NON-NLS-1$

    // Review backup state at startup
    BackupUtils.reviewBackupStateAtStartup(lqeConfigStore, metrics);

    // Backup tool and scheduler
    BackupListener backupListener = new BackupListener(sc);
    // The backup listener is published as lqe.maintainer and also passed to the scheduler as its
    // listener.
    sc.setAttribute("lqe.maintainer", backupListener); //$NON-NLS-1$
    BackupScheduler backupScheduler = new BackupScheduler(nodeId, backupListener, new BackupAdvisor(sc, nodeId), metrics);

    backupScheduler.start();
    registerService(backupScheduler);

    sc.setAttribute("lqe.scheduler", backupScheduler); //$NON-NLS-1$
    backupScheduler.setConfig(BackupUtils.getConfig(lqeConfigStore));
    backupScheduler.setState(BackupUtils.getState(lqeConfigStore));

    lqeConfigReader.registerListener(BackupConfig.KEY, new BackupConfigListener(backupScheduler));
    lqeConfigReader.registerListener(BackupState.KEY, new BackupStateListener(backupScheduler));
  }

  /**
   * Run level 8. Compaction config and state are stored per node, so the scheduler, its initial
   * config and state, and both listeners all use keys built from this node's id.
   */
  private static final void initializeCompaction(final ServletContext sc, final int runLevel) throws IOException {

    if (!isRunLevelOkatToStart(runLevel))
      return;

    IDispatcher<HealthMetric> metrics = (IDispatcher<HealthMetric>) sc.getAttribute("lqe.metrics"); //$NON-NLS-1$

    IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
    IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);

    String nodeId = (String) sc.getAttribute("lqe.node.id"); //$NON-NLS-1$

    // Compaction scheduler and controller
    CompactionController compactionListener = new CompactionController(sc);
    // The controller is published as lqe.maintainerCompaction and given to the scheduler as its
    // listener.
    sc.setAttribute("lqe.maintainerCompaction", compactionListener); //$NON-NLS-1$
    CompactionScheduler compactionScheduler = new CompactionScheduler(nodeId, compactionListener, sc, metrics);

    compactionScheduler.start();
    registerService(compactionScheduler);

    sc.setAttribute("lqe.scheduler", compactionScheduler); //$NON-NLS-1$
    compactionScheduler.setConfig(CompactionUtils.getConfig(lqeConfigStore, nodeId));
    compactionScheduler.setState(CompactionUtils.getState(lqeConfigStore, nodeId));

    lqeConfigReader.registerListener(new CompactionStateKey(nodeId).toString(), new CompactionStateListener(compactionScheduler, nodeId));

    lqeConfigReader.registerListener(new CompactionConfigKey(nodeId).toString(), new CompactionConfigListener(compactionScheduler, nodeId));

  }

  /**
   * Run level 9. Creates this node's Heartbeat with the configured interval, registers it for
   * shutdown and publishes it. A HeartbeatConfigListener that holds both the heartbeat and the
   * node status provider is subscribed to AppConfig.KEY.
   */
  private static final void initializeHeartbeat(final ServletContext sc, final IAppConfig appConfig, final int runLevel) {

    if (!isRunLevelOkatToStart(runLevel))
      return;

    IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
    IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);

    String nodeId = (String) sc.getAttribute("lqe.node.id"); //$NON-NLS-1$

    NodeStatusProvider nodeStatusProvider = (NodeStatusProvider) sc.getAttribute("lqe.nodeStatusProvider"); //$NON-NLS-1$

    // Heartbeat tool
    Heartbeat heartbeat = new Heartbeat(nodeId, lqeConfigStore, appConfig.get(IAppConfig.LQE_HEARTBEAT_INTERVAL));

    registerService(heartbeat);
    sc.setAttribute("lqe.heartbeat", heartbeat); //$NON-NLS-1$

    lqeConfigReader.registerListener(AppConfig.KEY, new HeartbeatConfigListener(heartbeat, nodeStatusProvider));
  }

  /**
   * Shutdown services.
   *
   * @param sc
   */
  @SuppressWarnings("unchecked")
  public static void shutdown(final ServletContext sc) {

    // Shutdown order is: JDBC tracker listeners, any running upgrade, every registered service
    // newest-first, the configuration-data provider, open dataset providers, Jena's AlarmClock,
    // and finally the HTTP connection managers. Services are therefore stopped before the data and
    // HTTP resources they use are closed.
    JDBCTracker.removalAllListeners();

    UpgradeController upgrade = (UpgradeController) sc.getAttribute("lqe.upgradeController"); //$NON-NLS-1$

    // Present only when initialize took the upgrade path. A failure is logged, and shutdown
    // continues.
    if (upgrade != null) {

      logger.debug("Shutting down data migration operations."); //$NON-NLS-1$
      try {
        upgrade.stop();
      } catch (Throwable e) {
        logger.error("", e); //$NON-NLS-1$
      }
    }

    logger.debug("Shutting down services in the reverse order they were started."); //$NON-NLS-1$
    // Each shutdown call has its own try block catching Throwable, so one failing service does not
    // stop the rest from being shut down.
    for (IBackgroundService service : getServices())
      try {
        logger.debug(MessageFormat.format("Shutting down service: {0} [{1}]", service.getClass().getCanonicalName(), //$NON-NLS-1$
            Integer.toHexString(service.hashCode())));
        service.shutdown();
      } catch (Throwable e) {
        logger.error("", e); //$NON-NLS-1$
      }

    logger.debug("Shutting down configuration data provider");
    IConfigurationDataProvider cdp =
        (IConfigurationDataProvider) sc.getAttribute("lqe.configurationDataProvider"); //$NON-NLS-1$
    // Null when run level 6 never ran, for example in upgrade or configuration mode.
    if (cdp != null)
      cdp.close();

    Map<String, IDatasetProvider> indexDatasetProviders =
        (Map<String, IDatasetProvider>) sc.getAttribute("lqe.indexDatasetProviders"); //$NON-NLS-1$
    if (indexDatasetProviders != null) {
      for (IDatasetProvider indexDatasetProvider : indexDatasetProviders.values()) {
        // Only open providers are closed. A DatasetProviderException from one provider is logged,
        // and the loop moves on to the next.
        if (indexDatasetProvider.isOpen()) {
          logger.debug("Shutting down dataset provider"); //$NON-NLS-1$
          try {
            indexDatasetProvider.close();
          } catch (DatasetProviderException e) {
            logger.error("", e); //$NON-NLS-1$
          }
        }
      }
    }

    // Releases the timer behind Jena's shared AlarmClock, which would otherwise outlive the
    // application.
    AlarmClock.get().release();

    HttpClientManager.shutdownConnectionManagers();
  }

  /**
   * Creates an instance.
   *
   * @param reader
   * @throws IOException
   */
  private static INotificationConfig getNotificationConfig(IKVStoreReader<ConfigStoreId> reader) throws IOException {
    // A null reader is rejected at once. A missing notification key yields a default
    // NotificationConfig, and stored JSON that fails to parse becomes an IOException carrying the
    // parse error as its cause.
    if (reader == null)
      throw new IllegalArgumentException("reader can not be null"); //$NON-NLS-1$

    KeyValuePair kvp = null;

    kvp = reader.get(INotificationConfig.KEY);

    try {
      if (kvp == null)
        return new NotificationConfig();
      return new NotificationConfig(kvp.value);
    } catch (JSONException e) {
      throw new IOException(Messages.getServerString("AppInitializer.notif0"), e); //$NON-NLS-1$
    }
  }

  @SuppressWarnings("unchecked")
  public static void initializeAuth(final ServletContext sc) throws Exception {
    // Both initialize and initializeServices call this method, so it guards against running twice.
    // The JTS and container branches set a handler and so trip this check on the second call. The
    // JSA branch leaves the handler null and relies on its own client_parameters check instead.
    if (sc.getAttribute("lqe.inboundAuthHandler") != null) //$NON-NLS-1$
      return;

    IInboundAuthConfig inboundAuthConfig =
        ConfigUtil.getInboundAuthConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
    IInboundAuthHandler ah = null;
    IDiscoveryHelper dh = null;
    Object httpContextFactory;

    // One of three auth types is handled. Any other value, including null, throws
    // IllegalStateException before anything is published.
    IInboundAuthConfig.AuthType authType =
        (IInboundAuthConfig.AuthType) inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE);

    IKeyValueStore<UserPrefsStoreId> userPrefKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.UserPrefs);
    IKeyValueStore<TempStoreId> tempKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);

    Map<String, IHttpContextFactory> httpContextFactoryMap =
        (Map<String, IHttpContextFactory>) sc.getAttribute("lqe.httpContextFactoryMap"); //$NON-NLS-1$

    IHttpContextFactory sparqlHttpContextFactory = null;

    // For JTS, an OAuth context factory built from the consumer key and secret is stored in the
    // shared map under lqe.httpcontextmap.jts. The same key and secret, plus the temp and
    // user-prefs stores, feed the delegated inbound handler.
    if (IInboundAuthConfig.AuthType.JTS == authType) {
      dh =
          new JtsDiscoveryHelper((String) inboundAuthConfig.get(IInboundAuthConfig.JTS_DISCOVERY_SERVICE));

      IHttpContextFactory jtsHttpContextFactory =
          new OAuthHttpContextFactory(new OAuthConsumerProperties((String) inboundAuthConfig
              .get(IInboundAuthConfig.JTS_CONSUMER_KEY), (String) inboundAuthConfig
              .get(IInboundAuthConfig.JTS_CONSUMER_SECRET)), new JtsOAuthAccessTokenProvider(), null);
      httpContextFactory = jtsHttpContextFactory;
      httpContextFactoryMap.put("lqe.httpcontextmap.jts", jtsHttpContextFactory); //$NON-NLS-1$

      // Initialize JTS-delegated authentication handler
      ah =
          new InboundJtsDelegatedAuthHandler((String) inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_KEY), (String) inboundAuthConfig
              .get(IInboundAuthConfig.JTS_CONSUMER_SECRET), tempKVStore, userPrefKVStore, jtsHttpContextFactory,
              (JtsDiscoveryHelper) dh);
    } else if (IInboundAuthConfig.AuthType.JSA == authType) {

      // For JSA, the client_parameters attribute serves as the already-initialized marker: on a
      // second call the method returns here, before any attribute below is set again.
      if (sc.getAttribute("client_parameters") != null) //$NON-NLS-1$
        return;

      // The auth server URL, client id and secret are stored as client_parameters before
      // BearerTokenProviderFactory is built with the servlet context.
      Map<String, String> clientParameters = new java.util.HashMap<String, String>(3);
      clientParameters.put("auth_url", (String) inboundAuthConfig.get(IInboundAuthConfig.JSA_AUTHSERVER_URL)); //$NON-NLS-1$
      clientParameters.put("client_id", (String) inboundAuthConfig.get(IInboundAuthConfig.JSA_CLIENT_ID)); //$NON-NLS-1$
      clientParameters.put("client_secret", (String) inboundAuthConfig.get(IInboundAuthConfig.JSA_SECRET)); //$NON-NLS-1$

      sc.setAttribute("client_parameters", clientParameters); //$NON-NLS-1$

      BearerTokenProviderFactory tokenProviderFactory = new BearerTokenProviderFactory(sc);
      sc.setAttribute("lqe.jsa.tokenProviderFactory", tokenProviderFactory); //$NON-NLS-1$

      httpContextFactory = new JsaHttpContextFactory(tokenProviderFactory);
      // The JSA factory is stored under the same lqe.httpcontextmap.jts key as the JTS one, so
      // code looking up that key works with either type. A discovery helper is made only when a
      // JTS discovery URL is configured; otherwise lqe.discoveryHelper is set to null.
      httpContextFactoryMap.put("lqe.httpcontextmap.jts", (IHttpContextFactory) httpContextFactory); //$NON-NLS-1$

      String jts = (String) inboundAuthConfig.get(IInboundAuthConfig.JSA_JTS_DISCOVERY_SERVICE);
      if (jts != null) {
        dh = new JtsDiscoveryHelper(jts);
      }
    }

    else if (IInboundAuthConfig.AuthType.CONTAINER == authType) {
      // For container auth, no discovery helper is created and no lqe.httpcontextmap.jts entry is
      // added. Outbound calls take their user name and password from a CbaPrincipal.
      ah = new InboundContainerBasedAuthHandler();
      httpContextFactory = new CbaHttpContextFactory(new ICbaCredentialsProvider() {
        public Credentials getCredentials(Principal principal) throws IOException {
          // Any other Principal type yields null credentials.
          if (principal instanceof CbaPrincipal) {
            CbaPrincipal cbaPrincipal = (CbaPrincipal) principal;
            return new UsernamePasswordCredentials(cbaPrincipal.getName(), cbaPrincipal.getPassword());
          }
          return null;
        }
      });
    }

    else {
      throw new IllegalStateException(new StringBuilder(
          "LQE is configured with an unrecognized authentication type: ").append(authType == null ? "null" : authType).toString()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    sc.setAttribute("lqe.inboundAuthHandler", ah); //$NON-NLS-1$
    sc.setAttribute("lqe.discoveryHelper", dh); //$NON-NLS-1$
    // Stored as the SPARQL context factory, which the dataset loaders fetch at run level 6.
    sc.setAttribute("lqe.sparqlHttpContextFactory", httpContextFactory); //$NON-NLS-1$
    // The SPARQL HTTP client is chosen per principal through HttpClientManager.
    sc.setAttribute("lqe.sparqlHttpClientProvider", new IHttpClientProvider() { //$NON-NLS-1$
      public HttpClient getHttpClient(Principal principal) {
        return HttpClientManager.getUserHttpClient(principal);
      }
    });

    // Obtain group to role mapping
    try {
      // An empty mapping is not stored. If the mapping cannot be fetched now, the RetryException
      // starts a RetryService that retries RetryRoleMapping every minute and is registered for
      // shutdown, while startup carries on.
      Map<String, String[]> mapping = AuthConfigHelper.getGroupRoleMapping(inboundAuthConfig, (IHttpContextFactory) httpContextFactory, sc);
      if (!mapping.isEmpty()) {
        sc.setAttribute("group_roles_mapping", mapping); //$NON-NLS-1$
      }
    } catch (RetryException e) {
      RetryService service = new RetryService(new RetryRoleMapping(sc), 1, TimeUnit.MINUTES);

      // Start retrying for group to role mapping assignment
      service.start();
      registerService(service);
    }

    // Secure cookie setting from the file configuration, "true" if not configured
    FileConfiguration fileConfig = (FileConfiguration) sc.getAttribute("lqe.fileconfig"); //$NON-NLS-1$

    if (fileConfig != null && fileConfig.containsKey("lqe.fileconfig")) //$NON-NLS-1$
      sc.setAttribute("disable_secure_cookies", fileConfig.getBoolean("lqe.fileconfig")); //$NON-NLS-1$ //$NON-NLS-2$
    else
      sc.setAttribute("disable_secure_cookies", Boolean.TRUE.toString()); //$NON-NLS-1$
  }

  /**
   * initialize calls this after initializeAuth. Run levels 1 to 12 start in a fixed order, and the
   * app state becomes READY_FOR_BUSINESS between levels 11 and 12, so license assignment runs
   * after the app is already marked ready.
   */
  @SuppressWarnings("unchecked")
  public static void initializeServices(final ServletContext sc) throws Exception {

    IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

    IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
    IKVStoreReader<StateStoreId> lqeStateReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.State);

    IKeyValueStore<StateErrorStoreId> lqeStateErrorStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.StateError);

    File appDataDir = (File) sc.getAttribute("lqe.appDataDirectory"); //$NON-NLS-1$

    IAppConfig appConfig = ConfigUtil.getAppConfig(lqeConfigReader);
    IInboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(lqeConfigReader);

    Map<String, IHttpContextFactory> httpContextFactoryMap =
        (Map<String, IHttpContextFactory>) sc.getAttribute("lqe.httpContextFactoryMap"); //$NON-NLS-1$
    // The TRS-config listener updates the shared context-factory map when TRS configs change. It
    // is registered before the ready-state check below.
    lqeConfigReader.registerListener(new TrsConfigKey("%").toString(), //$NON-NLS-1$
        new HttpContextFactoryMapListener(httpContextFactoryMap, sc));

    // Services are only initialized if the application is not yet ready for business.
    AppState appState = (AppState) sc.getAttribute("lqe.appState"); //$NON-NLS-1$

    if (appState == AppState.READY_FOR_BUSINESS)
      return;

    // When initialize has already run it, initializeAuth returns through its guards.
    initializeAuth(sc);

    IDiscoveryHelper dh = (IDiscoveryHelper) sc.getAttribute("lqe.discoveryHelper"); //$NON-NLS-1$

    ILicenseChecker licenseChecker = null;
    IMailer mailer = null;
    INotifier notifier = null;
    IUserSearchService searchService = null;

    IInboundAuthConfig.AuthType authType =
        (IInboundAuthConfig.AuthType) inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE);

    // The license checker, mailer, user search and notifier are only created with JTS auth. For
    // JSA and container auth, the three attributes below are set to null, and no notifier reaches
    // the metrics dispatcher.
    if (IInboundAuthConfig.AuthType.JTS == authType) {
      // This entry was put into the map by initializeAuth.
      IHttpContextFactory httpContextFactory = httpContextFactoryMap.get("lqe.httpcontextmap.jts"); //$NON-NLS-1$

      // License checker
      licenseChecker =
          new JtsLicenseChecker((JtsDiscoveryHelper) dh, (String) inboundAuthConfig
              .get(IInboundAuthConfig.JTS_ROOT_SERVICES), httpContextFactory);

      // Mailer
      mailer = new JtsMailer(httpContextFactory, (JtsDiscoveryHelper) dh);

      // UserSearchService
      searchService = new JtsUserSearchService(httpContextFactory, (JtsDiscoveryHelper) dh);

      // Notifications
      notifier = new Notifier(getNotificationConfig(lqeConfigReader), mailer);
      lqeConfigReader.registerListener(INotificationConfig.KEY, new NotificationConfigListener(notifier));
    }

    sc.setAttribute("lqe.licenseChecker", licenseChecker); //$NON-NLS-1$
    sc.setAttribute("lqe.mailer", mailer); //$NON-NLS-1$
    sc.setAttribute("lqe.userSearchService", searchService); //$NON-NLS-1$

    // Node Status Provider
    String nodeId = (String) sc.getAttribute("lqe.node.id"); //$NON-NLS-1$
    // Created before the run levels because the scrubber, permissions and heartbeat levels fetch
    // it from lqe.nodeStatusProvider. It is given the heartbeat interval and limit from the app
    // config.
    NodeStatusProvider nodeStatusProvider =
        new NodeStatusProvider(nodeId, lqeConfigReader, appConfig.get(IAppConfig.LQE_HEARTBEAT_INTERVAL), appConfig
            .get(IAppConfig.LQE_HEARTBEAT_LIMIT));
    sc.setAttribute("lqe.nodeStatusProvider", nodeStatusProvider); //$NON-NLS-1$

    /*
     * Initializers ordered by run level. Lower run levels initialize and start before higher run levels. When debug
     * logging is enabled, only run levels up to the lqe.debug.runlevel system property are started.
     */
    int runLevel = 0;

    /*
     * Run level 1: Start the metrics dispatcher.
     */
    runLevel++;
    // Level 1 comes first because every later level reads lqe.metrics.
    initializeMetrics(sc, appConfig, notifier, runLevel);

    // Extract query configuration
    IQueryConfig queryConfig = ConfigUtil.getQueryConfig(lqeConfigReader);

    /*
     * Run level 2: Start the load monitor.
     */
    runLevel++;
    // Reads lqe.metrics from level 1 and publishes lqe.loadMonitor for level 6.
    initializeLoadMonitor(sc, appConfig, queryConfig, runLevel);

    /*
     * Run level 3: Start the rogue query monitor.
     */
    runLevel++;
    initializeQueryMonitor(sc, queryConfig, runLevel);

    /*
     * Run level 4: Start the scrubber service.
     */
    runLevel++;
    initializeScrubber(sc, appConfig, runLevel);

    // Data sources
    DataSources datasources =
        new DataSources((String) sc.getAttribute("lqe.node.id"), lqeConfigReader, lqeStateReader, lqeStateErrorStore); //$NON-NLS-1$

    // Initialize the HTTP context factory map with the HTTP context factories for DataSources
    for (ITrsDescription trsDesc : datasources.getTrsDescriptions().values()) {
      // Every TRS description known at startup gets an HTTP context factory keyed by its URL. This
      // happens before the permissions and indexer levels that use the shared map.
      httpContextFactoryMap.put(trsDesc.getUrl(), HttpContextFactoryUtil.createFactory(trsDesc, sc));
    }

    // The data sources are checked once here, before any level that receives them.
    IndexerUtil.checkDataSourceOnStartup(datasources);

    // A single error-id provider is shared by the permissions and dataset levels.
    IErrorIdProvider errorIdProvider = new LQEErrorIdProvider();

    /*
     * Run level 5: Start the Access Control list background fetcher, the Resource Group Providers, the user group
     * synchronizer and the access context synchronizer.
     */
    runLevel++;
    // Must come before level 6, which reads rgProvider, rgpStore, userGroupStore and
    // lqe.acrgIndexer published here.
    initializePermissions(sc, appConfig, datasources, errorIdProvider, inboundAuthConfig, runLevel);

    // Get state of compaction at startup
    CompactionUtils.getStateAtStartup(lqeConfigStore, nodeId, (IDispatcher<HealthMetric>) sc.getAttribute("lqe.metrics"), //$NON-NLS-1$
        (File) sc.getAttribute("lqe.appDataDirectory")); //$NON-NLS-1$

    /*
     * Run level 6: Start the datasets and the Indexer.
     */
    runLevel++;
    // Needs lqe.sparqlHttpContextFactory and lqe.sparqlHttpClientProvider from initializeAuth, as
    // well as the attributes from levels 1, 2 and 5.
    initializeDatasetAndIndexer(sc, appConfig, queryConfig, errorIdProvider, datasources, runLevel);

    /*
     * Run level 7: Configure the Backup scheduler.
     */
    runLevel++;
    initializeBackup(sc, runLevel);

    /*
     * Run level 8: Configure the Compaction scheduler.
     */
    runLevel++;
    initializeCompaction(sc, runLevel);

    /*
     * Run level 9: Start the Heartbeat.
     */
    runLevel++;
    initializeHeartbeat(sc, appConfig, runLevel);

    /*
     * Run level 10: sync vocabulary data
     */
    runLevel++;
    initializeVocab(sc, runLevel);

    /*
     * Run level 11: Configure the History Jobs framework and related services.
     */
    runLevel++;
    initializeHistory(sc, appConfig, runLevel);

    // READY_FOR_BUSINESS is set here even when the debug run-level limit skipped some levels.
    sc.setAttribute("lqe.appState", AppState.READY_FOR_BUSINESS); //$NON-NLS-1$

    /*
     * Run level 12: assign licenses
     */
    runLevel++;
    // Runs after the ready state is set, so a retry started here does not hold up startup.
    initializeLicenses(sc, inboundAuthConfig, lqeConfigStore, httpContextFactoryMap, runLevel);
  }

  private static void initializeLicenses(final ServletContext sc, IInboundAuthConfig inboundAuthConfig,
      IKeyValueStore<ConfigStoreId> lqeConfigStore, Map<String, IHttpContextFactory> httpContextFactoryMap, final int runLevel) {

    if (!isRunLevelOkatToStart(runLevel))
      return;

    // Assign licenses if possible
    try {
      // Uses the lqe.httpcontextmap.jts entry, which container auth never adds. A RetryException
      // starts a one-minute RetryService for RetryAssignLicenses and registers it, so license
      // assignment keeps being retried after startup.
      AuthConfigHelper.assignLicenses(inboundAuthConfig, lqeConfigStore, httpContextFactoryMap.get("lqe.httpcontextmap.jts")); //$NON-NLS-1$
    } catch (RetryException e) {
      // Start retrying for license assignment
      RetryService service = new RetryService(new RetryAssignLicenses(sc), 1, TimeUnit.MINUTES);
      service.start();
      registerService(service);
    }
  }

  /**
   * Metric types left out of the generic age-only scrubbers in initializeScrubber. Of these,
   * query, load and datasetstats get condensing scrubbers there, and the rest of the set gets no
   * scrubber keyed on its type prefix.
   */
  private static final Set<HealthMetricType> SPECIAL_METRICS = new HashSet<HealthMetricType>();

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
   * Adds the scrubbers for the metrics, temp and cache Key-Value Stores.
   *
   * @param sc
   * @param scrubber
   * @throws JSONException
   */
  @SuppressWarnings("boxing")
  private static void initializeScrubber(final ServletContext sc, HistoryScrubbingService scrubber) throws JSONException {
    // Every scrubber added here is attached to the service that is already running. Ages come from
    // the app config read through the config reader, except the two fixed 24-hour limits.
    IKeyValueStore<MetricsStoreId> metricsStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
    IKeyValueStore<CacheStoreId> cacheStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Cache);
    IAppConfig appConfig = ConfigUtil.getAppConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));

    // Add general health metric scrubbers limited to the configured maximum metric age.
    for (HealthMetricType type : HealthMetricType.values()) {
      // Singleton types and special types are skipped. For example, a non-singleton type X that is
      // not in SPECIAL_METRICS gets a scrubber on the key pattern X% that removes entries older
      // than the configured maximum metric age.
      if (!type.isSingleton() && !SPECIAL_METRICS.contains(type)) {
        scrubber.addScrubber(ScrubberFactory.createScrubber(metricsStore, type.name() + "%", appConfig.get(IAppConfig.LQE_METRICS_MAX_AGE))); //$NON-NLS-1$
      }
    }

    // Add QueryHistoryMetric Key-Value Store scrubber, but will condense the QueryHistoryMetrics
    scrubber.addScrubber(ScrubberFactory.createScrubber(metricsStore, HealthMetricType.query + "%", //$NON-NLS-1$
        appConfig.get(IAppConfig.LQE_METRICS_MAX_AGE), appConfig.get(IAppConfig.LQE_METRICS_MAX_QUERY_METRIC_COUNT),
        new QueryHealthMetricCondenser()));

    // Add LoadMetric Key-Value Store scrubber, but will condense the LoadHistoryMetrics
    scrubber.addScrubber(ScrubberFactory.createScrubber(metricsStore, HealthMetricType.load + "%", //$NON-NLS-1$
        appConfig.get(IAppConfig.LQE_METRICS_MAX_AGE), new LoadCondenser()));

    // Add DatasetHealthMetrics Key-Value Store scrubber, but will condense the DatasetHealthMetrics
    scrubber.addScrubber(ScrubberFactory.createScrubber(metricsStore, HealthMetricType.datasetstats + "%", //$NON-NLS-1$
        appConfig.get(IAppConfig.LQE_METRICS_MAX_AGE), new DatasetHealthMetricCondenser()));

    // Add a scrubber for data older than 24 hours in the TempStore
    IKeyValueStore<TempStoreId> tempStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);
    // The pattern "%" covers the whole temp store; 86400000 ms is 24 × 60 × 60 × 1000.
    scrubber.addScrubber(ScrubberFactory.createScrubber(tempStore, "%", 86400000L)); //$NON-NLS-1$

    // Add IndexerHealthMetric Key-Value Store scrubber, but will condense the IndexerHealthMetrics
    LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
    // The LinkedHashMap keeps datasource before datasource_label, so the storage key pattern is
    // built with the parameters in that order.
    params.put("datasource", "%"); //$NON-NLS-1$ //$NON-NLS-2$
    params.put("datasource_label", "%"); //$NON-NLS-1$ //$NON-NLS-2$
    scrubber.addScrubber(ScrubberFactory.createScrubber(metricsStore, StorageKeyFactory.createStorageKey("%", params), //$NON-NLS-1$
        appConfig.get(IAppConfig.LQE_METRICS_MAX_AGE), new IndexerHealthMetricCondenser()));

    // Add a scrubber for query results older than 24 hours in the CacheStore
    scrubber.addScrubber(ScrubberFactory.createScrubber(cacheStore, "queryResult%", 86400000L)); //$NON-NLS-1$
  }

  /**
   * Check whether or not to perform a full restore. False if we are not restoring or if we are restoring the node
   * only.
   *
   * @param fileConfig
   * @return true if a full restore is requested.
   */
  private static boolean isFullRestore(final FileConfiguration fileConfig) {
    if (fileConfig == null)
      return false;

    // lqe.restore.node takes precedence over lqe.restore. With both set to true this returns
    // false, so the current node id is kept while processRestore still runs the node restore.
    if (fileConfig.getBoolean("lqe.restore.node", false)) //$NON-NLS-1$
      return false;

    return fileConfig.getBoolean("lqe.restore", false); //$NON-NLS-1$
  }

  /**
   * Process the restore if flag is set and if the dataDirectory is not null.
   *
   * @param bds
   * @param fileConfig
   * @param dataDir
   * @param sc
   * @return the restore metric if restoring performed or `null` if no restoring performed or the required arguments are
   *         `null`.
   * @throws IOException
   * @throws RestoreException
   */
  private static RestoreTaskHealthMetrics processRestore(final DataSource bds, final FileConfiguration fileConfig, final File dataDir,
      final ServletContext sc) throws RestoreException, IOException {

    // Any missing input means no restore, and null is returned.
    if (bds == null || fileConfig == null || dataDir == null)
      return null;

    // A node restore passes both the backup's node id and the current node id to the advisor;
    // NodeUtil set the current one just before initialize calls this method.
    if (fileConfig.getBoolean("lqe.restore.node", false)) //$NON-NLS-1$
      return RestoreTask.restore(dataDir, new RestoreAdvisor(sc, RestoreTask.getNodeIdOfBackup(dataDir),
          (String) sc.getAttribute("lqe.node.id")), fileConfig); //$NON-NLS-1$

    // A full restore uses an advisor built from the servlet context alone.
    if (fileConfig.getBoolean("lqe.restore", false)) //$NON-NLS-1$
      return RestoreTask.restore(dataDir, new RestoreAdvisor(sc), fileConfig);

    return null;
  }

  /**
   * @param sc
   * @param metric
   */
  private static void writeRestoreMetric(final ServletContext sc, final RestoreTaskHealthMetrics metric) {
    // initialize calls this only after initializeServices, so the metrics dispatcher exists unless
    // run level 1 was skipped.
    if (metric == null)
      return;

    IDispatcher<HealthMetric> metrics = (IDispatcher<HealthMetric>) sc.getAttribute("lqe.metrics"); //$NON-NLS-1$

    // Without a dispatcher, the metric is dropped. Otherwise it is pushed as a restore metric
    // stamped with the current time.
    if (metrics != null) {
      HealthMetric m =
          new HealthMetric(HealthMetricType.restore, metric.toString(false), System.currentTimeMillis());
      metrics.push(m);
    }
  }
}

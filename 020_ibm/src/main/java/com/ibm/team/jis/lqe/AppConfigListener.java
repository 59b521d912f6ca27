/*
 * Keeps running LQE components in step with the application configuration held in a key-value
 * store. Each added or updated entry is parsed into an AppConfig and compared, setting by setting,
 * with the last accepted config in previousConfig. A setting is pushed to its target only when its
 * new value is present and differs from the old one. Targets include the HTTP client factory, the
 * static client and cache managers, KV store readers, schedulers, dispatchers and monitors, most
 * of them found as servlet context attributes. A change of selections store type rebuilds the
 * configuration data provider and swaps it into every index dataset provider. Optional
 * collaborators are injected through setters after construction, and any left null are skipped.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.tdb.TdbConfigDataProvider;
import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.history.HistoryMetric;
import com.ibm.team.integration.lqe.lib.history.HistoryMetricExecutionScheduler;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreChangeListener;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.kvstore.reader.KVStoreBufferedReader;
import com.ibm.team.integration.lqe.lib.kvstore.utils.HistoryScrubbingService;
import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;
import com.ibm.team.integration.lqe.lib.utils.service.Dispatcher;
import com.ibm.team.jis.lqe.acp.AcpCacheManager;
import com.ibm.team.jis.lqe.acsync.AccessContextSynchronizer;
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfig;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfigKey;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.config.props.JtsPropertySynchronizer;
import com.ibm.team.jis.lqe.config.props.TableNames;
import com.ibm.team.jis.lqe.dataset.tdb.config.rdb.RDBConfigDataProvider;
import com.ibm.team.jis.lqe.health.load.LoadMonitor;
import com.ibm.team.jis.lqe.health.metrics.DatasetAndMemoryHealthMetricsReporter;
import com.ibm.team.jis.lqe.http.HttpClientFactory;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resourcegroups.AccessContextListFetcher;
import com.ibm.team.jis.lqe.util.DataPartitionUtil;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

/**
 * Listens to updates in the LQE application config key-value store.
 */
public class AppConfigListener implements IKVStoreChangeListener {

    private static Log logger = LogFactory.getLog(JtsRegistrationServlet.class);

    /**
     * Servlet context used as a registry: readers, stores, reporters, schedulers, dispatchers and
     * data providers are looked up from its attributes on each update rather than held in fields.
     */
    private final ServletContext sc;

    /**
     * Last config that was fully applied. Every update is diffed against it, and it is replaced
     * only at the end of a successful update, so a payload that fails to parse leaves this
     * baseline unchanged.
     */
    private IAppConfig previousConfig;

    private HistoryScrubbingService historyScrubber;

    private AccessContextListFetcher aclFetcher;

    private AccessContextSynchronizer acSynchronizer;

    private JtsPropertySynchronizer jtsSynchronizer;

    /**
     * Shared factory whose timeouts and connection limits are changed in place when the config
     * changes.
     */
    private final HttpClientFactory httpClientFactory;

    public AppConfigListener(final IAppConfig initialConfig, final HttpClientFactory httpClientFactory,
            final ServletContext sc) {
        // The initial config becomes the first baseline, so a later update that carries the
        // startup values triggers no changes.
        this.previousConfig = initialConfig;
        this.httpClientFactory = httpClientFactory;
        this.sc = sc;
    }

    public void setHistoryScrubber(final HistoryScrubbingService historyScrubber) {
        // Optional; while null, updated skips the metrics max-age, scrub-period and max-count
        // settings entirely.
        this.historyScrubber = historyScrubber;
    }

    public void setAclFetcher(final AccessContextListFetcher aclFetcher) {
        // Optional; while null, the ACL refresh rate setting is ignored.
        this.aclFetcher = aclFetcher;
    }

    public void setAcSynchronizer(final AccessContextSynchronizer acSynchronizer) {
        // Optional; while null, the access control synchronization interval is ignored.
        this.acSynchronizer = acSynchronizer;
    }

    public void setJtsSynchronizer(final JtsPropertySynchronizer jtsSynchronizer) {
        // Optional; while null, the JTS property synchronization interval is ignored.
        this.jtsSynchronizer = jtsSynchronizer;
    }

    @Override
    public void added(final KeyValuePair added) {
        // A newly added config key is handled exactly like a change and diffed against
        // previousConfig, which is the initial config if no update has been applied yet.
        this.updated(added);
    }

    /**
     * Updates the refresh rate of a particular KV store reader when a new value has been specified in the
     * configuration.
     * 
     * @param updatedConfig
     *            the newly updated configuration.
     * @param id
     *            the id of the refresh rate configuration property.
     * @param storeId
     *            the id of the KV store maintained by the reader whose refresh rate is to be updated.
     */
    private void updateRefreshRate(final AppConfig updatedConfig, final ConfigPropertyId<Integer> id,
            final IKeyValueStoreId storeId) {
        // A null new value means the setting is absent, so the reader keeps its current interval;
        // removing a setting does not restore any default. For example, previous 5000 and new
        // 10000 resets the reader to 10000 ms, while previous 5000 and new 5000 does nothing.
        Integer pKVReaderRefreshRate = this.previousConfig.get(id);
        Integer uKVReaderRefreshRate = updatedConfig.get(id);
        if (uKVReaderRefreshRate != null && !uKVReaderRefreshRate.equals(pKVReaderRefreshRate)) {
            // Reset the KV store reader interval.
            @SuppressWarnings("rawtypes")
            IKVStoreReader<IKeyValueStoreId> reader = SCUtil.lookupReaderByName(this.sc, storeId);
            // Only buffered readers have an adjustable polling interval; other reader types are
            // left as they are. The instanceof test is also false for null, so a store with no
            // registered reader is skipped.
            if (reader != null && reader instanceof KVStoreBufferedReader) {
                ((KVStoreBufferedReader) reader).setInterval(uKVReaderRefreshRate, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Parses the new JSON value, then applies each changed setting independently in a fixed order
     * before adopting the new config as the baseline. One rule holds throughout: a setting is
     * applied only when its new value is non-null and not equal to the previous one, so unchanged
     * or missing values cause no calls.
     */
    @Override
    public void updated(final KeyValuePair updated) {
        try {
            // A parse failure throws JSONException, which skips every step below and keeps the old
            // baseline.
            AppConfig updatedConfig = new AppConfig(updated.value);

            Integer pConnTimeout = this.previousConfig.get(IAppConfig.LQE_CONNECTION_TIMEOUT);
            Integer uConnTimeout = updatedConfig.get(IAppConfig.LQE_CONNECTION_TIMEOUT);

            Integer pSocketTimeout = this.previousConfig.get(IAppConfig.LQE_SOCKET_TIMEOUT);
            Integer uSocketTimeout = updatedConfig.get(IAppConfig.LQE_SOCKET_TIMEOUT);

            Integer pMaxTotal = this.previousConfig.get(IAppConfig.LQE_MAX_TOTAL_CONNECTIONS);
            Integer uMaxTotal = updatedConfig.get(IAppConfig.LQE_MAX_TOTAL_CONNECTIONS);

            Integer pMaxPerRoute = this.previousConfig.get(IAppConfig.LQE_MAX_CONNECTIONS_PER_ROUTE);
            Integer uMaxPerRoute = updatedConfig.get(IAppConfig.LQE_MAX_CONNECTIONS_PER_ROUTE);

            Integer pMaxUserCacheSize = this.previousConfig.get(IAppConfig.LQE_MAX_USER_CACHE);
            Integer uMaxUserCacheSize = updatedConfig.get(IAppConfig.LQE_MAX_USER_CACHE);

            Integer pMemoryDatasetMetricsPushRate = this.previousConfig
                    .get(IAppConfig.LQE_MEMORY_DATASET_METRICS_PUSH_RATE);
            Integer uMemoryDatasetMetricsPushRate = updatedConfig
                    .get(IAppConfig.LQE_MEMORY_DATASET_METRICS_PUSH_RATE);

            IAppConfig.SelectionsStoreType pSelectionsStoreType = this.previousConfig
                    .get(IAppConfig.LQE_SELECTIONS_STORE_TYPE);
            IAppConfig.SelectionsStoreType uSelectionsStoreType = updatedConfig
                    .get(IAppConfig.LQE_SELECTIONS_STORE_TYPE);

            // Update the http client config
            if (uConnTimeout != null && !uConnTimeout.equals(pConnTimeout)) {
                this.httpClientFactory.setConnectionTimeout(uConnTimeout);
            }
            if (uSocketTimeout != null && !uSocketTimeout.equals(pSocketTimeout)) {
                this.httpClientFactory.setSocketTimeout(uSocketTimeout);
            }
            if (uMaxTotal != null && !uMaxTotal.equals(pMaxTotal)) {
                this.httpClientFactory.setMaxTotalConnections(uMaxTotal);
            }
            if (uMaxPerRoute != null && !uMaxPerRoute.equals(pMaxPerRoute)) {
                this.httpClientFactory.setMaxConnectionsPerRoute(uMaxPerRoute);
            }
            if (uMaxUserCacheSize != null && !uMaxUserCacheSize.equals(pMaxUserCacheSize)) {
                HttpClientManager.setMaxUserCache(uMaxUserCacheSize);
            }
            // Timeouts and connection limits go both to the shared factory above and to the static
            // HttpClientManager. The user cache size goes to HttpClientManager and to
            // AcpCacheManager, so each pair is updated from the same value.
            if (uConnTimeout != null && !uConnTimeout.equals(pConnTimeout)) {
                HttpClientManager.setConnectionTimeout(uConnTimeout);
            }
            if (uSocketTimeout != null && !uSocketTimeout.equals(pSocketTimeout)) {
                HttpClientManager.setSocketTimeout(uSocketTimeout);
            }
            if (uMaxTotal != null && !uMaxTotal.equals(pMaxTotal)) {
                HttpClientManager.setMaxTotalConnections(uMaxTotal);
            }
            if (uMaxPerRoute != null && !uMaxPerRoute.equals(pMaxPerRoute)) {
                HttpClientManager.setMaxConnectionsPerRoute(uMaxPerRoute);
            }
            if (uMaxUserCacheSize != null && !uMaxUserCacheSize.equals(pMaxUserCacheSize)) {
                AcpCacheManager.setMaxUserCacheSize(uMaxUserCacheSize);
            }

            // Update KV store reader refresh intervals
            this.updateRefreshRate(updatedConfig, IAppConfig.LQE_KVREADER_REFRESH_RATE, StoreIdFactory.Config);
            // Each of the six store readers has its own refresh-rate property in milliseconds, and
            // each call compares and applies independently of the others.
            this.updateRefreshRate(updatedConfig, IAppConfig.LQE_KVREADER_USERPREFS_REFRESH_RATE,
                    StoreIdFactory.UserPrefs);
            this.updateRefreshRate(updatedConfig, IAppConfig.LQE_KVREADER_VOCAB_REFRESH_RATE, StoreIdFactory.Vocab);
            this.updateRefreshRate(updatedConfig, IAppConfig.LQE_KVREADER_CACHE_REFRESH_RATE, StoreIdFactory.Cache);
            this.updateRefreshRate(updatedConfig, IAppConfig.LQE_KVREADER_STATE_REFRESH_RATE, StoreIdFactory.State);
            this.updateRefreshRate(updatedConfig, IAppConfig.LQE_KVREADER_TEMP_REFRESH_RATE, StoreIdFactory.Temp);

            // Set the memory dataset metrics reporter scheduling interval.
            if (uMemoryDatasetMetricsPushRate != null
                    && !uMemoryDatasetMetricsPushRate.equals(pMemoryDatasetMetricsPushRate)) {
                // The reporter is looked up in the servlet context at each change. Its push rate
                // is in seconds, unlike the reader rates, which are milliseconds.
                DatasetAndMemoryHealthMetricsReporter dsmMetricsReporter = (DatasetAndMemoryHealthMetricsReporter) this.sc
                        .getAttribute("lqe.datasetAndMemoryMetricsReporter");
                dsmMetricsReporter.setInterval(uMemoryDatasetMetricsPushRate, TimeUnit.SECONDS);
            }

            // Enum constants compare by identity, so != detects any change, including to or from
            // null. A new value of null still reaches the handler, where it is not KVSTORE and so
            // selects the TDB-backed provider.
            if (pSelectionsStoreType != uSelectionsStoreType) {
                this.handleSelectionsStoreTypeUpdate(uSelectionsStoreType);
            }

            if (this.historyScrubber != null) {
                // Set the history scrubber params
                Long pMaxAge = this.previousConfig.get(IAppConfig.LQE_METRICS_MAX_AGE);
                Long uMaxAge = updatedConfig.get(IAppConfig.LQE_METRICS_MAX_AGE);

                Long pScrubberPeriod = this.previousConfig.get(IAppConfig.LQE_METRICS_SCRUBBER_PERIOD);
                Long uScrubberPeriod = updatedConfig.get(IAppConfig.LQE_METRICS_SCRUBBER_PERIOD);

                Integer pMaxQueryMetricCount = this.previousConfig.get(IAppConfig.LQE_METRICS_MAX_QUERY_METRIC_COUNT);
                Integer uMaxQueryMetricCount = updatedConfig.get(IAppConfig.LQE_METRICS_MAX_QUERY_METRIC_COUNT);

                // Each of the three scrubber settings is applied on its own, so changing only the
                // period leaves the max age and item count untouched.
                if (uMaxAge != null && !uMaxAge.equals(pMaxAge)) {
                    this.historyScrubber.setOlderThan(uMaxAge);
                }
                if (uScrubberPeriod != null && !uScrubberPeriod.equals(pScrubberPeriod)) {
                    this.historyScrubber.changeScrubFrequency(uScrubberPeriod);
                }
                if (uMaxQueryMetricCount != null && !uMaxQueryMetricCount.equals(pMaxQueryMetricCount)) {
                    this.historyScrubber.setMaxItems(uMaxQueryMetricCount);
                }
            }

            if (this.aclFetcher != null) {
                // Set Access Control List refresh rate
                Integer pAclRefreshRateMinutes = this.previousConfig.get(IAppConfig.LQE_ACL_REFRESH_RATE_MINUTES);
                Integer uAclRefreshRateMinutes = updatedConfig.get(IAppConfig.LQE_ACL_REFRESH_RATE_MINUTES);
                if (uAclRefreshRateMinutes != null && !uAclRefreshRateMinutes.equals(pAclRefreshRateMinutes)) {
                    // Only the ACL fetcher's rate changes here. For example, previous 30 and new
                    // 60 reschedules it to every 60 minutes.
                    this.aclFetcher.setRefreshRate(uAclRefreshRateMinutes, TimeUnit.MINUTES);
                }
            }

            if (this.acSynchronizer != null) {
                // Set access control synchronization refresh rate
                Integer pAcSyncRefreshRateMinutes = this.previousConfig
                        .get(IAppConfig.LQE_ACL_SYNCHRONIZE_REFRESH_RATE_MINUTES);
                Integer uAcSyncRefreshRateMinutes = updatedConfig
                        .get(IAppConfig.LQE_ACL_SYNCHRONIZE_REFRESH_RATE_MINUTES);
                if (uAcSyncRefreshRateMinutes != null && !uAcSyncRefreshRateMinutes.equals(pAcSyncRefreshRateMinutes)) {
                    this.acSynchronizer.setInterval(uAcSyncRefreshRateMinutes, TimeUnit.MINUTES);
                }
            }

            if (this.jtsSynchronizer != null) {
                // Set JTS property synchronization refresh rate
                Integer pJtsSyncRefreshRateMinutes = this.previousConfig
                        .get(IAppConfig.LQE_JTS_PROPERTY_SYNCHRONIZE_REFRESH_RATE_MINUTES);
                Integer uJtsSyncRefreshRateMinutes = updatedConfig
                        .get(IAppConfig.LQE_JTS_PROPERTY_SYNCHRONIZE_REFRESH_RATE_MINUTES);
                if (uJtsSyncRefreshRateMinutes != null
                        && !uJtsSyncRefreshRateMinutes.equals(pJtsSyncRefreshRateMinutes)) {
                    this.jtsSynchronizer.setInterval(uJtsSyncRefreshRateMinutes, TimeUnit.MINUTES);
                }
            }

            // The load monitor is read from the context, and this whole block is skipped when that
            // attribute is absent.
            LoadMonitor loadMonitor = (LoadMonitor) this.sc.getAttribute("lqe.loadMonitor");
            if (loadMonitor != null) {
                // Set load monitor refresh rate
                Integer pRefresh = this.previousConfig.get(IAppConfig.LQE_LOAD_REFRESH_RATE);
                Integer uRefresh = updatedConfig.get(IAppConfig.LQE_LOAD_REFRESH_RATE);
                if (uRefresh != null && !uRefresh.equals(pRefresh)) {
                    loadMonitor.setInterval(uRefresh, TimeUnit.MILLISECONDS);
                }

                // Pass the updated config to the load monitor when the health check port changes
                Integer pPort = this.previousConfig.get(IAppConfig.LQE_HC_PORT);
                Integer uPort = updatedConfig.get(IAppConfig.LQE_HC_PORT);
                // The monitor receives the whole new config rather than just the port, and only
                // when the health check port itself changed.
                if (uPort != null && !uPort.equals(pPort)) {
                    loadMonitor.updateAppConfig(updatedConfig);
                }
            }

            // Set metrics dispatcher retry parameters for the health and
            // history metric dispatchers.
            @SuppressWarnings("unchecked")
            Dispatcher<HealthMetric> metricsDispatcher = (Dispatcher<HealthMetric>) this.sc
                    .getAttribute("lqe.metrics");
            @SuppressWarnings("unchecked")
            Dispatcher<HistoryMetric> historyDispatcher = (Dispatcher<HistoryMetric>) this.sc
                    .getAttribute("lqe.history");
            // Attempts and delay are compared separately, and each one goes to both dispatchers.
            // Either dispatcher may be missing from the context and is then skipped without
            // affecting the other.
            Integer pAttempts = this.previousConfig.get(IAppConfig.LQE_METRICS_MAX_DISPATCH_ATTEMPTS);
            Integer uAttempts = updatedConfig.get(IAppConfig.LQE_METRICS_MAX_DISPATCH_ATTEMPTS);
            Integer pDelay = this.previousConfig.get(IAppConfig.LQE_METRICS_DISPATCH_RETRY_DELAY);
            Integer uDelay = updatedConfig.get(IAppConfig.LQE_METRICS_DISPATCH_RETRY_DELAY);

            if (uAttempts != null && !uAttempts.equals(pAttempts)) {
                if (metricsDispatcher != null) {
                    metricsDispatcher.setDeliveryAttempts(uAttempts);
                }
                if (historyDispatcher != null) {
                    historyDispatcher.setDeliveryAttempts(uAttempts);
                }
            }
            if (uDelay != null && !uDelay.equals(pDelay)) {
                if (metricsDispatcher != null) {
                    metricsDispatcher.setRetryDelay(uDelay);
                }
                if (historyDispatcher != null) {
                    historyDispatcher.setRetryDelay(uDelay);
                }
            }

            // Set the size of the thread pool used by the history
            // metric execution scheduler
            HistoryMetricExecutionScheduler historyScheduler = (HistoryMetricExecutionScheduler) this.sc
                    .getAttribute("lqe.scheduler.history");
            if (historyScheduler != null) {
                // Within this block, pRefresh and uRefresh hold the history job thread count, not
                // a refresh rate.
                Integer pRefresh = this.previousConfig.get(IAppConfig.LQE_HISTORY_JOB_THREADS);
                Integer uRefresh = updatedConfig.get(IAppConfig.LQE_HISTORY_JOB_THREADS);
                if (uRefresh != null && !uRefresh.equals(pRefresh)) {
                    historyScheduler.setThreadPoolSize(uRefresh);
                }
            }

            // Adopted only after every step above has run; the next update is compared against
            // this config.
            this.previousConfig = updatedConfig;

        } catch (JSONException e) {
            // Only a short localized message is logged at error level; the parse exception itself
            // goes to debug.
            logger.error(MessageFormat.format(Messages.getServerString("AppConfigListener.json"), //$NON-NLS-1$
                    AppConfigListener.class.getName()));
            logger.debug("An error occurred attempting to parse JSON into an AppConfig instance", e); //$NON-NLS-1$
        }
    }

    /**
     * Replaces the configuration data provider used by the index dataset providers with one backed
     * by the requested selections store. Every precondition and the default partition lookup are
     * checked before anything is created or closed, so any early return leaves the current
     * provider in place.
     */
    private void handleSelectionsStoreTypeUpdate(IAppConfig.SelectionsStoreType type) {
        @SuppressWarnings("unchecked")
        final Map<String, IDatasetProvider> datasetProviders = (Map<String, IDatasetProvider>) this.sc
                .getAttribute("lqe.indexDatasetProviders"); //$NON-NLS-1$
        @SuppressWarnings("unchecked")
        final IKeyValueStore<ConfigStoreId> configStore = SCUtil.lookupStoreByName(this.sc, StoreIdFactory.Config);
        final File appDataDir = (File) this.sc.getAttribute("lqe.appDataDirectory"); //$NON-NLS-1$

        // Each missing context attribute is logged as a warning and ends the switch; no exception
        // reaches updated.
        if (datasetProviders == null) {
            logger.warn(Messages.getServerString("AppConfigListener.selectionsStoreChange.noDatasetProviders")); //$NON-NLS-1$
            return;
        }
        if (configStore == null) {
            logger.warn(Messages.getServerString("AppConfigListener.selectionsStoreChange.noConfigStore")); //$NON-NLS-1$
            return;
        }
        if (appDataDir == null) {
            logger.warn(Messages.getServerString("AppConfigListener.selectionsStoreChange.noDataDir")); //$NON-NLS-1$
            return;
        }

        // The provider under key "default" is the one the configuration data provider is
        // registered with as a listener, so the switch cannot proceed without it.
        final IDatasetProvider defaultDatasetProvider = datasetProviders.get("default"); //$NON-NLS-1$
        if (defaultDatasetProvider == null) {
            logger.warn(Messages.getServerString("AppConfigListener.selectionsStoreChange.noDefaultDatasetProvider")); //$NON-NLS-1$
            return;
        }

        // Get the TDB dataset location using the default data partition
        final IDataPartitionConfig defaultDataPartitionConfig;
        try {
            // The default partition's stored JSON is normalized against the app data directory,
            // which yields the TDB location used by either provider type.
            final KeyValuePair kvp = configStore.get(new DataPartitionConfigKey("default").toString()); //$NON-NLS-1$
            defaultDataPartitionConfig = DataPartitionUtil.normalizeDataPartitionConfig(appDataDir,
                    new DataPartitionConfig(kvp.value));
        } catch (final KeyNotFoundException e) {
            logger.warn(Messages.getServerString("AppConfigListener.selectionsStoreChange.noDefaultDataPartitionConfig")); //$NON-NLS-1$
            return;
        } catch (final KeyValueStoreException e) {
            logger.warn(
                    Messages.getServerString("AppConfigListener.selectionsStoreChange.kvstoreError"), e); //$NON-NLS-1$
            return;
        } catch (final JSONException e) {
            // Malformed JSON and an I/O failure are logged under the same message key.
            logger.warn(
                    Messages.getServerString("AppConfigListener.selectionsStoreChange.ioError"), e); //$NON-NLS-1$
            return;
        } catch (final IOException e) {
            logger.warn(
                    Messages.getServerString("AppConfigListener.selectionsStoreChange.ioError"), e); //$NON-NLS-1$
            return;
        }

        // Get the configuration table names specific to this LQE
        final String contextPath = this.sc.getContextPath();
        // Table names are derived from the servlet context path.
        final TableNames tableNames = new TableNames(contextPath);
        final TdbConfigDataProvider configurationDataProvider;

        // Create new the configuration data provider.
        if (type == IAppConfig.SelectionsStoreType.KVSTORE) {
            // KVSTORE selects the relational provider, built from the two selection tables, the
            // JDBC data source in the context and the config store reader. Any other type,
            // including null, gets a plain TDB provider at the same location.
            configurationDataProvider = new RDBConfigDataProvider(tableNames.getConfigSelectionsTable(),
                    tableNames.getConfigSelectsTable(), defaultDataPartitionConfig.getTdbLocation(),
                    (DataSource) this.sc.getAttribute("lqe.jdbcDataSource"), //$NON-NLS-1$
                    SCUtil.lookupReaderByName(this.sc, StoreIdFactory.Config));
        } else {
            configurationDataProvider = new TdbConfigDataProvider(defaultDataPartitionConfig.getTdbLocation());
        }
        // The new provider is opened before the old one is touched.
        configurationDataProvider.open();

        // Transition to the new config data provider, closing the old one
        // and updating dataset providers.

        final TdbConfigDataProvider oldConfigDataProvider = (TdbConfigDataProvider) this.sc
                .getAttribute("lqe.configurationDataProvider"); //$NON-NLS-1$
        // The old provider is first detached from the default dataset provider and then closed.
        // When no provider was published yet, this step is skipped.
        if (oldConfigDataProvider != null) {
            defaultDatasetProvider.unregisterListener(oldConfigDataProvider);
            oldConfigDataProvider.close();
        }

        // Every dataset provider, not just the default one, switches to the new configuration data
        // provider.
        for (IDatasetProvider dp : datasetProviders.values()) {
            dp.setConfigurationDataProvider(configurationDataProvider);
        }

        // Publishing it under the same attribute lets the next switch find and close it. Only the
        // default dataset provider registers it as a listener.
        this.sc.setAttribute("lqe.configurationDataProvider", configurationDataProvider);
        defaultDatasetProvider.registerListener(configurationDataProvider);
    }

    /**
     * Deleting the config key is ignored: current settings stay in effect and previousConfig is
     * kept.
     */
    @Override
    public void removed(final String keyRemoved) {
    }

}

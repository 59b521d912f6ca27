/*
 * Applies changes in the stored application configuration to components that are already running.
 * Each time the configuration entry is added or updated, updated parses its JSON into an AppConfig
 * and compares it with previousConfig one setting at a time. Apart from the selections store type,
 * a value is pushed to its component only when it is present in the new config and differs from
 * the previous one. Components come from the constructor, from the optional setters, from static
 * managers, or from servlet context attributes looked up on each call. A change of selections
 * store type rebuilds the configuration data provider that the index dataset providers share.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.tdb.TdbConfigDataProvider;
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
import com.ibm.team.jis.lqe.acp.AcpCacheManager;
import com.ibm.team.jis.lqe.acsync.AccessContextSynchronizer;
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfig;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfigKey;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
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
 * 
 * <i>NOT FOR EXTERNAL USE</i><br>
 * 
 *(see {@link IAppConfig})
 * 
 * Listens for the application configuration being added/updated (see
 * {@link AppConfig}). In particular, if updated, any components that may need
 * to pick up parameter changes will be updated depending on the parameter
 * changes.
 * 
 */
public class AppConfigListener implements IKVStoreChangeListener {

    /**
     * Messages from this class are logged under the JtsRegistrationServlet category, not under
     * this class's own name.
     */
    private static Log logger = LogFactory.getLog(JtsRegistrationServlet.class);

    private final HttpClientFactory httpClientFactory;
    private final ServletContext sc;
    /**
     * Baseline that every setting is compared against. It starts as the constructor's initial
     * config and is replaced at the end of each updated call that completes.
     */
    private IAppConfig previousConfig;
    /**
     * The scrubber, fetcher and synchronizer stay null until their setters run, and updated skips
     * any that is still null. A change that arrives before a setter is therefore never applied to
     * that component, and because previousConfig moves on, the same value is not pushed later
     * unless it changes again.
     */
    private HistoryScrubbingService historyScrubber;
    private AccessContextListFetcher aclFetcher;
    private AccessContextSynchronizer acSynchronizer;

    /**
     * Creates an application configuration listener, which ensures updates are
     * done appropriately
     * 
     * @param initialConfig
     *            Initial configuration of the app
     * 
     * @param httpClientFactory
     *            {@link HttpClientFactory} for the server. The connection
     *            parameters will be applied.
     * 
     * @param sc
     *            Servlet context
     * 
     */
    public AppConfigListener(IAppConfig initialConfig,
            HttpClientFactory httpClientFactory, ServletContext sc) {
        // Seeding the baseline with the initial config means the first update pushes only settings
        // that differ from what the components were started with.
        this.previousConfig = initialConfig;
        this.httpClientFactory = httpClientFactory;
        this.sc = sc;
    }

    /**
     * Sets the history scrubber to update when the configuration changes
     * 
     * @param historyScrubber
     *            History scrubber object
     */
    public void setHistoryScrubber(HistoryScrubbingService historyScrubber) {
        this.historyScrubber = historyScrubber;
    }

    public void setAclFetcher(AccessContextListFetcher aclFetcher) {
        this.aclFetcher = aclFetcher;
    }

    public void setAcSynchronizer(AccessContextSynchronizer acSynchronizer) {
        this.acSynchronizer = acSynchronizer;
    }

    /**
     * An added entry is handled exactly like an update, so it is compared against the initial
     * config passed to the constructor.
     */
    @Override
    public void added(KeyValuePair added) {
        updated(added);
    }

    /**
     * Removing the config entry leaves every component on its current settings and keeps
     * previousConfig as it is.
     */
    @Override
    public void removed(String keyRemoved) {
        // Do nothing
    }

    /**
     * Pushes a changed key-value store reader refresh rate, in milliseconds, to the reader
     * registered in the servlet context under storeId. A reader that is missing, or is not a
     * KVStoreBufferedReader, is left alone, because only the buffered reader's interval is set
     * here. As with the other settings, a null new value changes nothing.
     */
    private void updateRefreshRate(AppConfig updatedConfig,
            ConfigPropertyId<Integer> id, IKeyValueStoreId storeId) {
        Integer pKVReaderRefreshRate = previousConfig.get(id);
        Integer uKVReaderRefreshRate = updatedConfig.get(id);

        // Update the reader refresh rate as necessary
        if ((uKVReaderRefreshRate != null)
                && (!uKVReaderRefreshRate.equals(pKVReaderRefreshRate))) {
            IKVStoreReader<IKeyValueStoreId> reader = SCUtil
                    .lookupReaderByName(sc, storeId);
            if (reader != null && reader instanceof KVStoreBufferedReader) {
                ((KVStoreBufferedReader<?>) reader).setInterval(
                        uKVReaderRefreshRate, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Worked example of the change rule used for most settings: with a previous connection timeout
     * of 30000 and a new one of 60000, 60000 is set on both the factory and HttpClientManager. If
     * the new value is null, the components stay at 30000 but previousConfig then holds null, so a
     * later update back to 30000 counts as a change and is set again.
     */
    @Override
    public void updated(KeyValuePair updated) {
        try {
            // Parsing can throw JSONException, which skips the whole pass and leaves
            // previousConfig unchanged.
            AppConfig updatedConfig = new AppConfig(updated.value);

            // Determine if any values have actually changed
            Integer pConnTimeout = previousConfig
                    .get(IAppConfig.LQE_CONNECTION_TIMEOUT);
            Integer uConnTimeout = updatedConfig
                    .get(IAppConfig.LQE_CONNECTION_TIMEOUT);
            Integer pSocketTimeout = previousConfig
                    .get(IAppConfig.LQE_SOCKET_TIMEOUT);
            Integer uSocketTimeout = updatedConfig
                    .get(IAppConfig.LQE_SOCKET_TIMEOUT);
            Integer pMaxTotal = previousConfig
                    .get(IAppConfig.LQE_MAX_TOTAL_CONNECTIONS);
            Integer uMaxTotal = updatedConfig
                    .get(IAppConfig.LQE_MAX_TOTAL_CONNECTIONS);
            Integer pMaxPerRoute = previousConfig
                    .get(IAppConfig.LQE_MAX_CONNECTIONS_PER_ROUTE);
            Integer uMaxPerRoute = updatedConfig
                    .get(IAppConfig.LQE_MAX_CONNECTIONS_PER_ROUTE);

            Integer pMaxUserCacheSize = previousConfig
                    .get(IAppConfig.LQE_MAX_USER_CACHE);
            Integer uMaxUserCacheSize = updatedConfig
                    .get(IAppConfig.LQE_MAX_USER_CACHE);

            Integer pMemoryDatasetMetricsPushRate = previousConfig
                    .get(IAppConfig.LQE_MEMORY_DATASET_METRICS_PUSH_RATE);
            Integer uMemoryDatasetMetricsPushRate = updatedConfig
                    .get(IAppConfig.LQE_MEMORY_DATASET_METRICS_PUSH_RATE);

            IAppConfig.SelectionsStoreType pSelectionsStoreType = previousConfig
                    .get(IAppConfig.LQE_SELECTIONS_STORE_TYPE);
            IAppConfig.SelectionsStoreType uSelectionsStoreType = updatedConfig
                    .get(IAppConfig.LQE_SELECTIONS_STORE_TYPE);

            // Update the HttpClientFactory parameters
            if ((uConnTimeout != null) && (!uConnTimeout.equals(pConnTimeout))) {
                httpClientFactory.setConnectionTimeout(uConnTimeout);
            }
            if ((uSocketTimeout != null)
                    && (!uSocketTimeout.equals(pSocketTimeout))) {
                httpClientFactory.setSocketTimeout(uSocketTimeout);
            }
            if ((uMaxTotal != null) && (!uMaxTotal.equals(pMaxTotal))) {
                httpClientFactory.setMaxTotalConnections(uMaxTotal);
            }
            if ((uMaxPerRoute != null) && (!uMaxPerRoute.equals(pMaxPerRoute))) {
                httpClientFactory.setMaxConnectionsPerRoute(uMaxPerRoute);
            }

            // A changed user cache size is applied twice: to HttpClientManager here and to
            // AcpCacheManager further down.
            if ((uMaxUserCacheSize != null)
                    && (!uMaxUserCacheSize.equals(pMaxUserCacheSize))) {
                HttpClientManager.setMaxUserCache(uMaxUserCacheSize);
            }

            // Update the HttpClientManager parameters
            if ((uConnTimeout != null) && (!uConnTimeout.equals(pConnTimeout))) {
                // The same timeouts and connection limits also go to the static HttpClientManager,
                // each guarded by the same comparison used for the instance factory above.
                HttpClientManager.setConnectionTimeout(uConnTimeout);
            }
            if ((uSocketTimeout != null)
                    && (!uSocketTimeout.equals(pSocketTimeout))) {
                HttpClientManager.setSocketTimeout(uSocketTimeout);
            }
            if ((uMaxTotal != null) && (!uMaxTotal.equals(pMaxTotal))) {
                HttpClientManager.setMaxTotalConnections(uMaxTotal);
            }
            if ((uMaxPerRoute != null) && (!uMaxPerRoute.equals(pMaxPerRoute))) {
                HttpClientManager.setMaxConnectionsPerRoute(uMaxPerRoute);
            }

            if ((uMaxUserCacheSize != null)
                    && (!uMaxUserCacheSize.equals(pMaxUserCacheSize))) {
                AcpCacheManager.setMaxUserCacheSize(uMaxUserCacheSize);
            }

            // Update the refresh rates on the various store readers
            updateRefreshRate(updatedConfig,
                    IAppConfig.LQE_KVREADER_REFRESH_RATE, StoreIdFactory.Config);
            // Each store has its own refresh-rate key, so the Config, UserPrefs, Vocab, Cache,
            // State and Temp readers are adjusted independently of one another.
            updateRefreshRate(updatedConfig,
                    IAppConfig.LQE_KVREADER_USERPREFS_REFRESH_RATE,
                    StoreIdFactory.UserPrefs);
            updateRefreshRate(updatedConfig,
                    IAppConfig.LQE_KVREADER_VOCAB_REFRESH_RATE,
                    StoreIdFactory.Vocab);
            updateRefreshRate(updatedConfig,
                    IAppConfig.LQE_KVREADER_CACHE_REFRESH_RATE,
                    StoreIdFactory.Cache);
            updateRefreshRate(updatedConfig,
                    IAppConfig.LQE_KVREADER_STATE_REFRESH_RATE,
                    StoreIdFactory.State);
            updateRefreshRate(updatedConfig,
                    IAppConfig.LQE_KVREADER_TEMP_REFRESH_RATE,
                    StoreIdFactory.Temp);

            // Update memory and dataset metrics reporter refresh
            if ((uMemoryDatasetMetricsPushRate != null)
                    && (!uMemoryDatasetMetricsPushRate
                            .equals(pMemoryDatasetMetricsPushRate))) {
                // The metrics reporter is fetched from the servlet context only when its push rate
                // changes. That rate is applied in seconds, unlike the reader rates, which are in
                // milliseconds.
                DatasetAndMemoryHealthMetricsReporter dsmMetricsReporter = (DatasetAndMemoryHealthMetricsReporter) sc
                        .getAttribute("lqe.datasetAndMemoryMetricsReporter"); //$NON-NLS-1$
                dsmMetricsReporter.setInterval(uMemoryDatasetMetricsPushRate,
                        TimeUnit.SECONDS);
            }

            // Update selections store type and initialize accordingly
            if (pSelectionsStoreType != uSelectionsStoreType) {
                // Store types are compared by reference, which works for enum constants. Unlike
                // the other settings, a null new type also counts as a change and is passed on,
                // where it falls to the TDB branch of handleSelectionsStoreTypeUpdate.
                handleSelectionsStoreTypeUpdate(uSelectionsStoreType);
            }

            // Update the history scrubbing parameters
            if (historyScrubber != null) {
                // Max age and scrubber period are Long while the query metric count is Integer.
                // Each is applied on its own, so changing one leaves the others as they are.
                Long pMaxAge = previousConfig
                        .get(IAppConfig.LQE_METRICS_MAX_AGE);
                Long uMaxAge = updatedConfig.get(IAppConfig.LQE_METRICS_MAX_AGE);
                Long pScrubberPeriod = previousConfig
                        .get(IAppConfig.LQE_METRICS_SCRUBBER_PERIOD);
                Long uScrubberPeriod = updatedConfig
                        .get(IAppConfig.LQE_METRICS_SCRUBBER_PERIOD);
                Integer pMaxQueryMetricCount = previousConfig
                        .get(IAppConfig.LQE_METRICS_MAX_QUERY_METRIC_COUNT);
                Integer uMaxQueryMetricCount = updatedConfig
                        .get(IAppConfig.LQE_METRICS_MAX_QUERY_METRIC_COUNT);

                // Before updating, check to see if any of the parameters have
                // changed
                if ((uMaxAge != null) && (!uMaxAge.equals(pMaxAge))) {
                    historyScrubber.setOlderThan(uMaxAge);
                }
                if ((uScrubberPeriod != null)
                        && (!uScrubberPeriod.equals(pScrubberPeriod))) {
                    historyScrubber.changeScrubFrequency(uScrubberPeriod);
                }
                if ((uMaxQueryMetricCount != null)
                        && (!uMaxQueryMetricCount.equals(pMaxQueryMetricCount))) {
                    historyScrubber.setMaxItems(uMaxQueryMetricCount);
                }
            }

            // Update the acl fetch parameters
            if (aclFetcher != null) {
                Integer pAclRefreshRateMinutes = previousConfig
                        .get(IAppConfig.LQE_ACL_REFRESH_RATE_MINUTES);
                Integer uAclRefreshRateMinutes = updatedConfig
                        .get(IAppConfig.LQE_ACL_REFRESH_RATE_MINUTES);

                // Before updating, check to see if any of the parameters have
                // changed
                if ((uAclRefreshRateMinutes != null) && (!uAclRefreshRateMinutes
                        .equals(pAclRefreshRateMinutes))) {
                    // The ACL refresh value is interpreted in minutes.
                    aclFetcher.setRefreshRate(uAclRefreshRateMinutes,
                            TimeUnit.MINUTES);
                }
            }

            // Update the ac synchronizer parameters
            if (acSynchronizer != null) {
                Integer pAcSyncRefreshRateMinutes = previousConfig
                        .get(IAppConfig.LQE_ACL_SYNCHRONIZE_REFRESH_RATE_MINUTES);
                Integer uAcSyncRefreshRateMinutes = updatedConfig
                        .get(IAppConfig.LQE_ACL_SYNCHRONIZE_REFRESH_RATE_MINUTES);

                // Before updating, check to see if any of the parameters have
                // changed
                if ((uAcSyncRefreshRateMinutes != null)
                        && (!uAcSyncRefreshRateMinutes
                                .equals(pAcSyncRefreshRateMinutes))) {
                    // The synchronizer interval is also interpreted in minutes.
                    acSynchronizer.setInterval(uAcSyncRefreshRateMinutes,
                            TimeUnit.MINUTES);
                }
            }

            // Update JIS Load Monitor
            LoadMonitor loadMonitor = (LoadMonitor) sc
                    .getAttribute("lqe.loadMonitor"); //$NON-NLS-1$
            // The load monitor may be absent from the servlet context. In that case, changes to
            // both its refresh rate and the health check port are skipped.
            if (loadMonitor != null) {
                Integer pRefresh = previousConfig
                        .get(IAppConfig.LQE_LOAD_REFRESH_RATE);
                Integer uRefresh = updatedConfig
                        .get(IAppConfig.LQE_LOAD_REFRESH_RATE);
                if ((uRefresh != null) && !uRefresh.equals(pRefresh)) {
                    loadMonitor.setInterval(uRefresh, TimeUnit.MILLISECONDS);
                }

                // Update anything relying on the AppConfig (health checker)
                Integer pPort = previousConfig.get(IAppConfig.LQE_HC_PORT);
                Integer uPort = updatedConfig.get(IAppConfig.LQE_HC_PORT);
                if ((uPort != null) && (!uPort.equals(pPort))) {
                    // On a port change the monitor receives the whole new config, not just the
                    // port.
                    loadMonitor.updateAppConfig(updatedConfig);
                }
            }

            // Update Scheduler (history)
            HistoryMetricExecutionScheduler historyScheduler = (HistoryMetricExecutionScheduler) sc
                    .getAttribute("lqe.scheduler.history"); //$NON-NLS-1$
            if (historyScheduler != null) {
                Integer pRefresh = previousConfig
                        .get(IAppConfig.LQE_HISTORY_JOB_THREADS);
                Integer uRefresh = updatedConfig
                        .get(IAppConfig.LQE_HISTORY_JOB_THREADS);
                if ((uRefresh != null) && !uRefresh.equals(pRefresh)) {
                    // The job thread count sets the scheduler's thread pool size. No range check
                    // is done here, so whatever integer the config holds is passed through.
                    historyScheduler.setThreadPoolSize(uRefresh);
                }
            }

            // Because the baseline is replaced only at the end, a pass stopped by an exception
            // leaves previousConfig unchanged, and the next update is compared against the earlier
            // baseline.
            this.previousConfig = updatedConfig;

        } catch (JSONException e) {
            // The user-facing error carries only this class's name; the exception itself is logged
            // only at debug level.
            AppConfigListener.logger
                    .error(MessageFormat.format(
                            com.ibm.team.jis.lqe.nls.Messages
                                    .getServerString("AppConfigListener.json"), //$NON-NLS-1$
                            AppConfigListener.class.getName()));
            AppConfigListener.logger.debug(
                    "An error occurred attempting to parse JSON into an AppConfig instance", //$NON-NLS-1$
                    e);
        }
    }

    /**
     * Handles updates to the type of selections store for this JIS. Will
     * reinitialize the dataset providers to use the proper type
     * 
     * @param type
     *            Selection store type to use for the client configuration data
     *            provider
     */
    private void handleSelectionsStoreTypeUpdate(IAppConfig.SelectionsStoreType type) {
        // Lookup best tdb directory for new provider
        @SuppressWarnings("unchecked")
        Map<String, IDatasetProvider> datasetProviders = (Map<String, IDatasetProvider>) sc
                .getAttribute("lqe.indexDatasetProviders"); //$NON-NLS-1$

        // The three context lookups are made before any is checked. Each missing one logs its own
        // warning and ends the switch, leaving the current provider in place.
        IKeyValueStore<ConfigStoreId> configStore = SCUtil
                .lookupStoreByName(sc, StoreIdFactory.Config);

        File appDataDir = (File) sc
                .getAttribute("lqe.appDataDirectory"); //$NON-NLS-1$

        if (datasetProviders == null) {
            logger.warn(com.ibm.team.jis.lqe.nls.Messages
                    .getServerString("AppConfigListener.selectionsStoreChange.noDatasetProviders")); //$NON-NLS-1$
            return;
        }

        if (configStore == null) {
            logger.warn(com.ibm.team.jis.lqe.nls.Messages
                    .getServerString("AppConfigListener.selectionsStoreChange.noConfigStore")); //$NON-NLS-1$
            return;
        }

        if (appDataDir == null) {
            logger.warn(com.ibm.team.jis.lqe.nls.Messages
                    .getServerString("AppConfigListener.selectionsStoreChange.noDataDir")); //$NON-NLS-1$
            return;
        }

        // Lookup the default DatasetProvider
        final IDatasetProvider defaultDatasetProvider = datasetProviders
                .get("default"); //$NON-NLS-1$
        // The "default" entry is needed twice: its listener registration moves from the old
        // provider to the new one, and its partition config supplies the TDB location.
        if (defaultDatasetProvider == null) {
            logger.warn(com.ibm.team.jis.lqe.nls.Messages
                    .getServerString("AppConfigListener.selectionsStoreChange.noDefaultDatasetProvider")); //$NON-NLS-1$
            return;
        }
        
        IDataPartitionConfig defaultDataPartitionConfig;
        try {
            // The default partition's config is read from the config store and normalized against
            // the application data directory. Each failure (a missing key, a store error, bad JSON
            // or an I/O error) logs a warning and returns without touching the current provider.
            // JSON and I/O failures share one message key.
            KeyValuePair kvp = configStore.get(new DataPartitionConfigKey(
                    "default").toString()); //$NON-NLS-1$
            defaultDataPartitionConfig = DataPartitionUtil
                    .normalizeDataPartitionConfig(appDataDir, new DataPartitionConfig(kvp.value));
        } catch (KeyNotFoundException e) {
            logger.warn(com.ibm.team.jis.lqe.nls.Messages
                    .getServerString("AppConfigListener.selectionsStoreChange.noDefaultDataPartitionConfig")); //$NON-NLS-1$
            return;
        } catch (KeyValueStoreException e) {
            logger.warn(com.ibm.team.jis.lqe.nls.Messages
                    .getServerString("AppConfigListener.selectionsStoreChange.kvstoreError"), //$NON-NLS-1$
                    e);
            return;
        } catch (JSONException e) {
            logger.warn(com.ibm.team.jis.lqe.nls.Messages
                    .getServerString("AppConfigListener.selectionsStoreChange.ioError"), //$NON-NLS-1$
                    e);
            return;
        } catch (IOException e) {
            logger.warn(com.ibm.team.jis.lqe.nls.Messages
                    .getServerString("AppConfigListener.selectionsStoreChange.ioError"), //$NON-NLS-1$
                    e);
            return;
        }

        // Option to store selections in relational db or tdb store
        String contextPath = sc.getContextPath();
        TableNames tableNames = new TableNames(contextPath);
        TdbConfigDataProvider configurationDataProvider;
        // KVSTORE selects a relational provider, built from table names derived from the servlet
        // context path and the JDBC data source in the context. Any other value, null included,
        // selects a plain TDB provider. Both kinds use the default partition's TDB location.
        if (type == IAppConfig.SelectionsStoreType.KVSTORE) {
            configurationDataProvider = new RDBConfigDataProvider(
                    tableNames.getConfigSelectionsTable(),
                    tableNames.getConfigSelectsTable(),
                    defaultDataPartitionConfig.getTdbLocation(),
                    (DataSource) sc
                            .getAttribute("lqe.jdbcDataSource")); //$NON-NLS-1$

        } else {
            configurationDataProvider = new TdbConfigDataProvider(
                    defaultDataPartitionConfig.getTdbLocation());
        }

        // Open the new provider
        configurationDataProvider.open();

        // Close the old provider and replace with new
        final TdbConfigDataProvider oldConfigDataProvider = (TdbConfigDataProvider) sc
                .getAttribute("lqe.configurationDataProvider"); //$NON-NLS-1$
        // By this point the new provider is already open. If open had thrown, the old provider
        // would not have been unregistered or closed and would still be in the context.
        if (oldConfigDataProvider != null) {
            // Unregistering before closing keeps the default dataset provider from calling back
            // into a provider that has already been closed.
            defaultDatasetProvider.unregisterListener(oldConfigDataProvider);
            oldConfigDataProvider.close();
        }

        // Every dataset provider in the map, the default included, gets the same new instance, so
        // they all share one configuration data provider.
        for (IDatasetProvider dp : datasetProviders.values()) {
            dp.setConfigurationDataProvider(configurationDataProvider);
        }
        // Storing the new provider under the same attribute lets the next type change find it and
        // close it as the old provider.
        sc.setAttribute("lqe.configurationDataProvider", //$NON-NLS-1$
                configurationDataProvider);
        // Only the default dataset provider takes the new provider as a listener, matching the
        // single unregister of the old one above.
        defaultDatasetProvider.registerListener(configurationDataProvider);
    }

}

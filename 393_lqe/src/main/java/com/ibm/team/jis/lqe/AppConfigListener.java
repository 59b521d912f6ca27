/*
 * Watches the application configuration entry of a key-value store and applies changed settings to
 * running components without a restart. Each update is parsed into an AppConfig and compared
 * setting by setting with the last applied config. Only settings that are present and different
 * are pushed to their component, such as the HTTP client settings, user cache sizes, reader
 * intervals, metrics, scrubbing, access-context refresh, load monitoring and history job threads.
 * Components come from the constructor, optional setters, or servlet context attributes looked up
 * on each update. A change of selections store type rebuilds the configuration data provider and
 * swaps it into every dataset provider.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.tdb.TdbConfigDataProvider;
import com.ibm.team.integration.lqe.lib.history.HistoryJobScheduler;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.kvstorereader.KVStoreBufferedReader;
import com.ibm.team.integration.lqe.lib.kvstoreutils.HistoryScrubbingService;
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
 * Receives store change events: additions are handled like updates and removals are ignored.
 */
public class AppConfigListener implements IKVStoreChangeListener  {
	private static Log logger = LogFactory.getLog(JtsRegistrationServlet.class);

	private final HttpClientFactory httpClientFactory;
	/**
	 * Used on every update to look up readers, stores and shared components by attribute name, so
	 * components registered after construction are still found.
	 */
	private final ServletContext sc;

	/**
	 * Baseline for every comparison: it starts as the initial config and is replaced only after an
	 * update has been fully applied.
	 */
	private IAppConfig previousConfig;
	/**
	 * Optional like the two fields below it: while null, the settings that belong to it are
	 * skipped.
	 */
	private HistoryScrubbingService historyScrubber;
	private AccessContextListFetcher aclFetcher;
	private AccessContextSynchronizer acSynchronizer;


	public AppConfigListener(IAppConfig initialConfig, HttpClientFactory httpClientFactory, ServletContext sc) {
		this.previousConfig = initialConfig;
		this.httpClientFactory = httpClientFactory;
		this.sc = sc;
	}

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
	 * The first write of the key is compared against the initial config, just like a later change.
	 */
	public void added(KeyValuePair added) {
		this.updated(added);
	}

	/**
	 * Changes the polling interval of one store's reader in milliseconds; for example, a previous
	 * 5000 and a new 10000 calls setInterval(10000, MILLISECONDS). A missing reader, or one that
	 * is not a KVStoreBufferedReader, is left alone.
	 */
	private void updateRefreshRate(AppConfig updatedConfig, ConfigPropertyId<Integer> id, IKeyValueStoreId storeId) {
		Integer pKVReaderRefreshRate = (Integer) previousConfig.get(id);
		Integer uKVReaderRefreshRate = updatedConfig.get(id);
		// A null new value never resets the interval, so the reader keeps its current rate when
		// the setting is absent.
		if (uKVReaderRefreshRate != null && !uKVReaderRefreshRate.equals(pKVReaderRefreshRate)) {
			IKVStoreReader<IKeyValueStoreId> reader = SCUtil.lookupReaderByName(sc, storeId);
			if (reader != null && reader instanceof KVStoreBufferedReader) {
				((KVStoreBufferedReader)reader).setInterval(uKVReaderRefreshRate, TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * Parses the new value and, for each setting, acts only when the new value is non-null and not
	 * equal to the previous one; a setting dropped from the config leaves the component as it is.
	 */
	public void updated(KeyValuePair updated) {
		try {
			AppConfig updatedConfig;
			updatedConfig = new AppConfig(updated.value);
			// The previous config is read through IAppConfig, so its values are cast, while
			// AppConfig returns the typed value.
			Integer pConnTimeout = (Integer) previousConfig.get(IAppConfig.LQE_CONNECTION_TIMEOUT);
			Integer uConnTimeout = updatedConfig.get(IAppConfig.LQE_CONNECTION_TIMEOUT);

			Integer pSocketTimeout = (Integer) previousConfig.get(IAppConfig.LQE_SOCKET_TIMEOUT);
			Integer uSocketTimeout = updatedConfig.get(IAppConfig.LQE_SOCKET_TIMEOUT);

			Integer pMaxTotal = (Integer) previousConfig.get(IAppConfig.LQE_MAX_TOTAL_CONNECTIONS);
			Integer uMaxTotal = updatedConfig.get(IAppConfig.LQE_MAX_TOTAL_CONNECTIONS);

			Integer pMaxPerRoute = (Integer) previousConfig.get(IAppConfig.LQE_MAX_CONNECTIONS_PER_ROUTE);
			Integer uMaxPerRoute = updatedConfig.get(IAppConfig.LQE_MAX_CONNECTIONS_PER_ROUTE);

			Integer pMaxUserCacheSize = (Integer) previousConfig.get(IAppConfig.LQE_MAX_USER_CACHE);
			Integer uMaxUserCacheSize = updatedConfig.get(IAppConfig.LQE_MAX_USER_CACHE);

			Integer pMemoryDatasetMetricsPushRate = (Integer) previousConfig.get(IAppConfig.LQE_MEMORY_DATASET_METRICS_PUSH_RATE);
			Integer uMemoryDatasetMetricsPushRate = updatedConfig.get(IAppConfig.LQE_MEMORY_DATASET_METRICS_PUSH_RATE);

			IAppConfig.SelectionsStoreType pSelectionsStoreType = (IAppConfig.SelectionsStoreType) previousConfig.get(IAppConfig.LQE_SELECTIONS_STORE_TYPE);
			IAppConfig.SelectionsStoreType uSelectionsStoreType = updatedConfig.get(IAppConfig.LQE_SELECTIONS_STORE_TYPE);

			// Each HTTP setting is applied to the injected factory here and then again to
			// HttpClientManager below, using the same change test.
			if (uConnTimeout != null && !uConnTimeout.equals(pConnTimeout)) {
				httpClientFactory.setConnectionTimeout(uConnTimeout);
			}
			if (uSocketTimeout != null && !uSocketTimeout.equals(pSocketTimeout)) {
				httpClientFactory.setSocketTimeout(uSocketTimeout);
			}
			if (uMaxTotal != null && !uMaxTotal.equals(pMaxTotal)) {
				httpClientFactory.setMaxTotalConnections(uMaxTotal);
			}
			if (uMaxPerRoute != null && !uMaxPerRoute.equals(pMaxPerRoute)) {
				httpClientFactory.setMaxConnectionsPerRoute(uMaxPerRoute);
			}
			if (uMaxUserCacheSize != null && !uMaxUserCacheSize.equals(pMaxUserCacheSize)) {
				HttpClientManager.setMaxUserCache(uMaxUserCacheSize);
			}


			// Mirrors the block above for the static HttpClientManager; the user cache size goes
			// to AcpCacheManager instead.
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


			// Each reader has its own rate setting, so one store can be polled more often than
			// another.
			updateRefreshRate(updatedConfig, IAppConfig.LQE_KVREADER_REFRESH_RATE, StoreIdFactory.Config);
			updateRefreshRate(updatedConfig, IAppConfig.LQE_KVREADER_USERPREFS_REFRESH_RATE, StoreIdFactory.UserPrefs);
			updateRefreshRate(updatedConfig, IAppConfig.LQE_KVREADER_VOCAB_REFRESH_RATE, StoreIdFactory.Vocab);
			updateRefreshRate(updatedConfig, IAppConfig.LQE_KVREADER_CACHE_REFRESH_RATE, StoreIdFactory.Cache);
			updateRefreshRate(updatedConfig, IAppConfig.LQE_KVREADER_STATE_REFRESH_RATE, StoreIdFactory.State);
			updateRefreshRate(updatedConfig, IAppConfig.LQE_KVREADER_TEMP_REFRESH_RATE, StoreIdFactory.Temp);


			// This rate is applied in seconds, unlike the reader rates, which are in milliseconds;
			// the reporter attribute is used without a null check.
			if (	uMemoryDatasetMetricsPushRate != null && !uMemoryDatasetMetricsPushRate.equals(pMemoryDatasetMetricsPushRate)) {
				DatasetAndMemoryHealthMetricsReporter dsmMetricsReporter = (DatasetAndMemoryHealthMetricsReporter) sc.getAttribute("lqe.datasetAndMemoryMetricsReporter");
				dsmMetricsReporter.setInterval(uMemoryDatasetMetricsPushRate, TimeUnit.SECONDS);

			}

			// Compares by reference, which works for enum constants and also catches changes to or
			// from null; a change to null builds the TDB-only provider.
			if (pSelectionsStoreType != uSelectionsStoreType) {
				handleSelectionsStoreTypeUpdate(uSelectionsStoreType);
			}

			// The settings below are compared only while a scrubber is set; the baseline is still
			// replaced either way, so a change made before the scrubber is set is not applied
			// later.
			if (historyScrubber != null) {
				Long pMaxAge = (Long) previousConfig.get(IAppConfig.LQE_METRICS_MAX_AGE);
				Long uMaxAge = updatedConfig.get(IAppConfig.LQE_METRICS_MAX_AGE);

				Long pScrubberPeriod = (Long) previousConfig.get(IAppConfig.LQE_METRICS_SCRUBBER_PERIOD);
				Long uScrubberPeriod = updatedConfig.get(IAppConfig.LQE_METRICS_SCRUBBER_PERIOD);

				Integer pMaxQueryMetricCount = (Integer) previousConfig.get(IAppConfig.LQE_METRICS_MAX_QUERY_METRIC_COUNT);
				Integer uMaxQueryMetricCount = updatedConfig.get(IAppConfig.LQE_METRICS_MAX_QUERY_METRIC_COUNT);

				if (uMaxAge != null && !uMaxAge.equals(pMaxAge)) {
					historyScrubber.setOlderThan(uMaxAge);
				}
				if (uScrubberPeriod != null && !uScrubberPeriod.equals(pScrubberPeriod)) {
					historyScrubber.changeScrubFrequency(uScrubberPeriod);
				}
				if (uMaxQueryMetricCount != null && !uMaxQueryMetricCount.equals(pMaxQueryMetricCount)) {
					historyScrubber.setMaxItems(uMaxQueryMetricCount);
				}
			}

			// Refresh rates for the access-context list fetcher and the synchronizer are given in
			// minutes.
			if (aclFetcher != null) {
				Integer pAclRefreshRateMinutes = (Integer) previousConfig.get(IAppConfig.LQE_ACL_REFRESH_RATE_MINUTES);
				Integer uAclRefreshRateMinutes = updatedConfig.get(IAppConfig.LQE_ACL_REFRESH_RATE_MINUTES);
				if (uAclRefreshRateMinutes != null && !uAclRefreshRateMinutes.equals(pAclRefreshRateMinutes)) {
					aclFetcher.setRefreshRate(uAclRefreshRateMinutes, TimeUnit.MINUTES);
				}			
			}

			if (acSynchronizer != null) {
				Integer pAcSyncRefreshRateMinutes  = (Integer) previousConfig.get(IAppConfig.LQE_ACL_SYNCHRONIZE_REFRESH_RATE_MINUTES);
				Integer uAcSyncRefreshRateMinutes = updatedConfig.get(IAppConfig.LQE_ACL_SYNCHRONIZE_REFRESH_RATE_MINUTES);
				if (uAcSyncRefreshRateMinutes != null && !uAcSyncRefreshRateMinutes.equals(pAcSyncRefreshRateMinutes)) {
					acSynchronizer.setInterval(uAcSyncRefreshRateMinutes, TimeUnit.MINUTES);
				}
			}

			// The load monitor is looked up on each update; its refresh rate is in milliseconds,
			// and a port change hands it the whole new config.
			LoadMonitor loadMonitor = (LoadMonitor) sc.getAttribute("lqe.loadMonitor");
			if (loadMonitor != null) {
				Integer pRefresh = (Integer) previousConfig.get(IAppConfig.LQE_LOAD_REFRESH_RATE);
				Integer uRefresh = updatedConfig.get(IAppConfig.LQE_LOAD_REFRESH_RATE);
				if (uRefresh != null && !uRefresh.equals(pRefresh)) {
					loadMonitor.setInterval(uRefresh, TimeUnit.MILLISECONDS);
				}

				Integer pPort = (Integer) previousConfig.get(IAppConfig.LQE_HC_PORT);
				Integer uPort = updatedConfig.get(IAppConfig.LQE_HC_PORT);
				if (uPort != null && !uPort.equals(pPort)) {
					loadMonitor.updateAppConfig(updatedConfig);
				}
			}
			
			// The number of history job threads resizes the scheduler's pool directly.
			HistoryJobScheduler historyScheduler = (HistoryJobScheduler)sc.getAttribute("lqe.scheduler.history");
			if (historyScheduler != null) {
				Integer pRefresh = (Integer) previousConfig.get(IAppConfig.LQE_HISTORY_JOB_THREADS);
				Integer uRefresh = updatedConfig.get(IAppConfig.LQE_HISTORY_JOB_THREADS);
				if (uRefresh != null && !uRefresh.equals(pRefresh)) {
					historyScheduler.setThreadPoolSize(uRefresh);					
				}
			}
			
			// Reached only when every step above completes, so a failure keeps the old baseline
			// and the same values are compared again on the next update.
			previousConfig = updatedConfig;
		} catch (JSONException e) {
			// On a parse error nothing is applied, and the next update is compared against the
			// last config that parsed.
			logger.error(MessageFormat.format(Messages.getServerString("AppConfigListener.json"), AppConfigListener.class.getName())); //$NON-NLS-1$
			logger.debug("An error occurred attempting to parse JSON into an AppConfig instance", e);
		} 
	}

	/**
	 * Removing the key leaves every setting that was last applied in place.
	 */
	public void removed(String keyRemoved) {
		// Can safely ignore
	}
	
	/**
	 * Replaces the configuration data provider used by all dataset providers. It needs the
	 * provider map, the config store, the data directory, a "default" provider and the default
	 * partition config; if any is missing it logs a warning and returns before changing anything.
	 */
	private void handleSelectionsStoreTypeUpdate(IAppConfig.SelectionsStoreType type) {
		@SuppressWarnings("unchecked")
		Map<String, IDatasetProvider> datasetProviders = (Map<String, IDatasetProvider>) sc.getAttribute("lqe.indexDatasetProviders");
		IKeyValueStore<ConfigStoreId> configStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		File appDataDir = (File) sc.getAttribute("lqe.appDataDirectory");
		
		if (datasetProviders == null) {
			logger.warn(Messages.getServerString("AppConfigListener.selectionsStoreChange.noDatasetProviders"));
			return;
		}
		
		if (configStore == null) {
			logger.warn(Messages.getServerString("AppConfigListener.selectionsStoreChange.noConfigStore"));
			return;
		}
		
		if (appDataDir == null) {
			logger.warn(Messages.getServerString("AppConfigListener.selectionsStoreChange.noDataDir"));
			return;
		}

		
		IDatasetProvider defaultDatasetProvider = datasetProviders.get("default");
		if (defaultDatasetProvider == null) {
			logger.warn(Messages.getServerString("AppConfigListener.selectionsStoreChange.noDefaultDatasetProvider")); 
			return;
		}
		
		IDataPartitionConfig defaultDataPartitionConfig;
		try {
			// The default partition config is stored under the key built from "default";
			// normalizing it against the data directory gives the TDB location used below.
			KeyValuePair kvp = configStore.get(new DataPartitionConfigKey("default").toString());
			defaultDataPartitionConfig = DataPartitionUtil.normalizeDataPartitionConfig(appDataDir,
						new DataPartitionConfig(kvp.value));
		} catch (KeyNotFoundException e) {
			logger.warn(Messages.getServerString("AppConfigListener.selectionsStoreChange.noDefaultDataPartitionConfig")); 
			return;
		} catch (KeyValueStoreException e) {
			logger.warn(Messages.getServerString("AppConfigListener.selectionsStoreChange.kvstoreError"), e); 
			return;
		} catch (JSONException e) {
			logger.warn(Messages.getServerString("AppConfigListener.selectionsStoreChange.ioError"), e); 
			return;
		} catch (IOException e) {
			logger.warn(Messages.getServerString("AppConfigListener.selectionsStoreChange.ioError"), e);
			return;
		}	

	
		// The table names are derived from the context path.
		String contextPath = sc.getContextPath();
		TableNames tableNames = new TableNames(contextPath);


		TdbConfigDataProvider configurationDataProvider;
		// The KVSTORE type builds the RDB provider from the selections tables, the TDB location
		// and the JDBC data source attribute; any other type builds a provider on the TDB location
		// only.
		if (type == IAppConfig.SelectionsStoreType.KVSTORE) {
			configurationDataProvider = new RDBConfigDataProvider(tableNames.getConfigSelectionsTable(), tableNames.getConfigSelectsTable(),
					defaultDataPartitionConfig.getTdbLocation(), (DataSource) sc.getAttribute("lqe.jdbcDataSource"));
		} else {
			configurationDataProvider = new TdbConfigDataProvider(defaultDataPartitionConfig.getTdbLocation());
		}
		// The new provider is opened before the old one is detached and before any dataset
		// provider receives it.
		configurationDataProvider.open();

		// The old provider is unregistered as a listener of the default provider and closed, so it
		// stops receiving events.
		TdbConfigDataProvider oldConfigDataProvider = (TdbConfigDataProvider) sc.getAttribute("lqe.configurationDataProvider");
		if (oldConfigDataProvider != null) {
			defaultDatasetProvider.unregisterListener(oldConfigDataProvider);
			oldConfigDataProvider.close();
		}
		// Every dataset provider in the map, the default one included, is switched to the same new
		// instance.
		for (IDatasetProvider dp : datasetProviders.values()) {
			dp.setConfigurationDataProvider(configurationDataProvider);
		}
		// Stored so that the next switch can find this provider and close it.
		sc.setAttribute("lqe.configurationDataProvider", configurationDataProvider);
		// Registered last, once all dataset providers have been switched to it.
		defaultDatasetProvider.registerListener(configurationDataProvider);
	}
}

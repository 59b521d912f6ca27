/*
 * Turns data-partition changes in a key-value store into live dataset providers. When a partition
 * is added, it reads shared services and maps from servlet context attributes. It then builds a
 * dataset provider, choosing the access-control-2.0 builder or the standard builder from an app
 * config flag, and opens it. After that it publishes the provider and a per-partition query result
 * cache into shared maps and registers the provider with the indexer. An update finds the
 * registered provider by partition name and swaps in the new config, while a removal passes only
 * the partition name to the indexer.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProviderConfig;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationDataProvider;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryResultCache;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryResultCache;
import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.httpclient.IHttpClientProvider;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.IIndexer;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.CacheStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore;
import com.ibm.team.integration.lqe.lib.usergroup.IUserGroupStore;
import com.ibm.team.integration.lqe.lib.utils.error.IErrorIdProvider;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfig;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfigKey;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.dataset.tdb.LQETripleStoreBuilder;
import com.ibm.team.jis.lqe.dataset.tdb.RunningQueryProvider;
import com.ibm.team.jis.lqe.health.load.LoadMonitor;
import com.ibm.team.jis.lqe.health.metrics.IHealthMetricsKV;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resourcegroups.ResourceGroupProvider;
import com.ibm.team.jis.lqe.util.DataPartitionUtil;
import com.ibm.team.jis.lqe.util.LQEErrorIdProvider;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.vocab.VocabularyUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

public class DataPartitionListener implements IKVStoreChangeListener {

	private static Log logger = LogFactory
			.getLog(DataPartitionListener.class);

	/**
	 * Source of every shared object this listener reads; the constructor guarantees it is
	 * non-null, so the callbacks can dereference it freely.
	 */
	private final ServletContext sc;

	/**
	 * One instance shared across all added partitions and passed to whichever dataset builder
	 * runs.
	 */
	private final IErrorIdProvider errorIdProvider = new LQEErrorIdProvider();

	/**
	 * Rejects a null context up front, since all three callbacks would otherwise fail later with a
	 * NullPointerException.
	 */
	public DataPartitionListener(ServletContext sc) {
		if (sc == null)
			throw new IllegalArgumentException("sc must not be null");
		this.sc = sc;
	}

	/**
	 * Handles a new partition whose JSON config is in added.value. JSON, dataset-loading and I/O
	 * failures are logged and leave the partition unregistered in the maps and the indexer; other
	 * exceptions propagate to the caller.
	 */
	@Override
	public void added(KeyValuePair added) {
		try {
			File appDataDir = (File) sc
					.getAttribute("lqe.appDataDirectory");
			// Parses the JSON and resolves the config against the app data directory; a bad path
			// surfaces as the IOException logged below.
			IDataPartitionConfig dataPartitionConfig = DataPartitionUtil.normalizeDataPartitionConfig(appDataDir, new DataPartitionConfig(added.value));
			IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil
					.lookupReaderByName(sc, StoreIdFactory.Config);
			IKVStoreReader<UserPrefsStoreId> userReader = SCUtil
					.lookupReaderByName(sc, StoreIdFactory.UserPrefs);
			// App and dataset settings come from the config store reader, not from the partition's
			// own config.
			IAppConfig appConfig = ConfigUtil.getAppConfig(lqeConfigReader);
			IDatasetProviderConfig datasetProviderConfig = ConfigUtil
					.getDatasetProviderConfig(lqeConfigReader);
			@SuppressWarnings("unchecked")
			Map<String, IHttpContextFactory> httpContextFactoryMap = (Map<String, IHttpContextFactory>) sc
					.getAttribute("lqe.httpContextFactoryMap");
			@SuppressWarnings("unchecked")
			Map<String, IDatasetProvider> indexDatasetProviders = (Map<String, IDatasetProvider>) sc
					.getAttribute("lqe.indexDatasetProviders");
			ResourceGroupProvider rgProvider = (ResourceGroupProvider) sc
					.getAttribute("lqe.rgProvider");
			IResourceGroupPermissionsStore rgpStore = (IResourceGroupPermissionsStore) sc
					.getAttribute("lqe.rgpStore");
			IUserGroupStore userGroupStore = (IUserGroupStore) sc
					.getAttribute("lqe.userGroupStore");
			@SuppressWarnings("unchecked")
			IDispatcher<HealthMetric> metrics = (IDispatcher<HealthMetric>) sc
					.getAttribute("lqe.metrics");
			IHealthMetricsKV metricskv = (IHealthMetricsKV) sc
					.getAttribute("lqe.metrics.kv");
			LoadMonitor loadMonitor = (LoadMonitor) sc
					.getAttribute("lqe.loadMonitor");
			RunningQueryProvider runningProvider = (RunningQueryProvider) sc.getAttribute("lqe.runningQueryProvider");
			
			@SuppressWarnings("unchecked")
			Map<String, IQueryResultCache> queryResultCaches = (Map<String, IQueryResultCache>) sc
					.getAttribute("lqe.queryResultCaches");
			
			IKeyValueStore<CacheStoreId> cacheStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Cache);
			// Creates a fresh cache named after the partition and backed by the shared cache
			// store. It is always added to queryResultCaches, but only the access-control builder
			// receives it; the standard builder gets null in that position.
			QueryResultCache resultCache = new QueryResultCache(dataPartitionConfig.getName(), cacheStore);
			IHttpContextFactory sparqlHttpContextFactory = (IHttpContextFactory) sc
					.getAttribute("lqe.sparqlHttpContextFactory");
			IHttpClientProvider sparqlHttpClientProvider = (IHttpClientProvider) sc
					.getAttribute("lqe.sparqlHttpClientProvider");
			IConfigurationDataProvider configurationDataProvider = (IConfigurationDataProvider) sc
					.getAttribute("lqe.configurationDataProvider");
			
			IDatasetProvider indexDatasetProvider;
			// The flag is unboxed from the app config and selects which builder runs; both
			// builders receive the same query config, HTTP maps and health objects.
			if ((Boolean)appConfig.get(IAppConfig.LQE_ACCESS_CONTROL_20_Enabled)) {
				indexDatasetProvider = LQETripleStoreBuilder
					.loadAccessControl20Dataset(dataPartitionConfig,
								datasetProviderConfig,
								ConfigUtil.getQueryConfig(lqeConfigReader),
								httpContextFactoryMap, 
								rgProvider,
								rgpStore, 
								userGroupStore,
								metrics, 
								metricskv, 
								errorIdProvider,
								loadMonitor,
								resultCache,
								configurationDataProvider,
								runningProvider,
								sparqlHttpClientProvider,
								sparqlHttpContextFactory);
			}
			else {
				// The standard builder additionally takes the user-preferences reader, which the
				// access-control builder does not use.
				indexDatasetProvider = LQETripleStoreBuilder.loadDataset(
						dataPartitionConfig,
						datasetProviderConfig,
						ConfigUtil.getQueryConfig(lqeConfigReader),
						httpContextFactoryMap,
						userReader, metrics, metricskv, errorIdProvider, rgProvider, rgpStore, userGroupStore, loadMonitor, null,
						configurationDataProvider,
						runningProvider,
						sparqlHttpClientProvider,
						sparqlHttpContextFactory);
			}
			// The provider is opened before it is published. If open throws
			// DatasetProviderException, the catch below runs and no map or indexer ever sees the
			// provider.
			indexDatasetProvider.open();

			// Vocabularies are loaded into the opened provider only when the partition config asks
			// for them.
			if (dataPartitionConfig.includeVocabularies()) {
				VocabularyUtil.populateVocabularies(indexDatasetProvider,
						SCUtil.lookupStoreByName(sc, StoreIdFactory.Vocab));
			}
			// Both maps are keyed by partition name, so adding a name that already exists replaces
			// the earlier provider and cache entries.
			indexDatasetProviders.put(dataPartitionConfig.getName(),
					indexDatasetProvider);
			queryResultCaches.put(dataPartitionConfig.getName(), resultCache);
			final IIndexer indexer = (IIndexer) sc
					.getAttribute("lqe.indexer");
			// The indexer target is added last, after the provider is open and reachable through
			// the shared maps.
			indexer.addTarget(dataPartitionConfig.getName(),
					indexDatasetProvider);

		} catch (JSONException e) {
			logger.error(
					Messages.getServerString("DataPartitionListener.errorProcessingJson"), e); //$NON-NLS-1$
		} catch (DatasetProviderException e) {
			logger.error(
					Messages.getServerString("DataPartitionListener.errorLoadingDataset"), e); //$NON-NLS-1$
		} catch (IOException e) {
			logger.error(
					Messages.getServerString("DataPartitionListener.errorBuildingFilePath"), e); //$NON-NLS-1$
		}
	}

	@Override
	public void updated(KeyValuePair updated) {
		String name = DataPartitionConfigKey.fromKey(updated.key).getName();
		@SuppressWarnings("unchecked")
		Map<String, IDatasetProvider> indexDatasetProviders = (Map<String, IDatasetProvider>) sc
				.getAttribute("lqe.indexDatasetProviders");
		File appDataDir = (File) sc
				.getAttribute("lqe.appDataDirectory");
		
		if (indexDatasetProviders != null) {
			IDatasetProvider datasetProvider = indexDatasetProviders.get(name);
			if (datasetProvider != null) {
				try {
					// The new JSON is normalized the same way as in added before the provider
					// receives it. A parse or path failure is logged, and the provider keeps its
					// previous config.
					datasetProvider
							.updateDataPartitionConfig(DataPartitionUtil.normalizeDataPartitionConfig(appDataDir, new DataPartitionConfig(updated.value)));
				} catch (JSONException e) {
					logger.error(
							Messages.getServerString("DataPartitionListener.errorProcessingJson"), e); //$NON-NLS-1$
				} catch (IOException e) {
					logger.error(
							Messages.getServerString("DataPartitionListener.errorBuildingFilePath"), e); //$NON-NLS-1$
				}
			}
		}
	}

	@Override
	public void removed(String keyRemoved) {
		DataPartitionConfigKey key = DataPartitionConfigKey
				.fromKey(keyRemoved);
		final IIndexer indexer = (IIndexer) sc
				.getAttribute("lqe.indexer");
		indexer.removeTarget(key.getName());
	}
}

/*
 * Turns changes to data partition configurations in a key-value store into live dataset providers.
 * When a configuration is added, it gathers shared services from servlet context attributes and
 * builds a provider, using the access-control variant when the app config flag is set. It can load
 * vocabularies into the provider, then stores the provider and a per-partition query result cache
 * in context maps keyed by partition name, and finally registers the provider with the indexer. An
 * update only reaches a provider already in the map under that name, and a removal only drops the
 * indexer target. JSON and dataset errors from add or update are logged and not rethrown.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProviderConfig;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationDataProvider;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryResultCache;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryResultCache;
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
import com.ibm.team.integration.lqe.lib.metrics.MetricsDispatcher;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore;
import com.ibm.team.integration.lqe.lib.usergroup.IUserGroupStore;
import com.ibm.team.integration.lqe.lib.utils.IErrorIdProvider;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfig;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfigKey;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.dataset.tdb.LQETripleStoreBuilder;
import com.ibm.team.jis.lqe.dataset.tdb.RunningQueryProvider;
import com.ibm.team.jis.lqe.load.LoadMonitor;
import com.ibm.team.jis.lqe.metrics.IMetricsKV;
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

/**
 * Listener for changes to the data partition config.
 * 
 * When a data partition configuration is added, a new dataset provider
 * object is initialized. When it is updated, the existing dataset provider
 * receives the new configuration.
 */
public class DataPartitionListener implements IKVStoreChangeListener {
	private static Log logger = LogFactory
			.getLog(DataPartitionListener.class);

	private final ServletContext sc;
	/**
	 * One instance per listener, handed to whichever dataset builder is chosen for each added
	 * partition.
	 */
	private final IErrorIdProvider errorIdProvider = new LQEErrorIdProvider();
	
	public DataPartitionListener(ServletContext sc) {
		// Every callback reads its collaborators from context attributes, so a null context is
		// rejected at construction.
		if (sc == null) {
			throw new IllegalArgumentException("sc must not be null");
		}
		this.sc = sc;
	}

	@Override
	public void added(KeyValuePair added) {
		try {
			// The added value is parsed as partition JSON and normalized against the application
			// data directory. A parse failure surfaces as the JSONException caught below.
			File appDataDir = (File)sc.getAttribute("lqe.appDataDirectory");
			IDataPartitionConfig dataPartitionConfig = DataPartitionUtil
					.normalizeDataPartitionConfig(appDataDir, new DataPartitionConfig(added.value));
			IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil
					.lookupReaderByName(sc, StoreIdFactory.Config);
			IKVStoreReader<UserPrefsStoreId> userReader = SCUtil
					.lookupReaderByName(sc, StoreIdFactory.UserPrefs);

			// Read here only for the access-control flag that picks the builder below.
			IAppConfig appConfig = ConfigUtil.getAppConfig(lqeConfigReader);

			IDatasetProviderConfig datasetProviderConfig = ConfigUtil
					.getDatasetProviderConfig(lqeConfigReader);

			Map<String, IHttpContextFactory> httpContextFactoryMap = (Map<String, IHttpContextFactory>)sc
					.getAttribute("lqe.httpContextFactoryMap");

			// Get the dataset provider map and the resource group provider
			Map<String,IDatasetProvider> indexDatasetProviders = (Map<String, IDatasetProvider>)sc.getAttribute("lqe.indexDatasetProviders");
			ResourceGroupProvider rgProvider = (ResourceGroupProvider)sc.getAttribute("lqe.rgProvider");
			IResourceGroupPermissionsStore rgpStore = (IResourceGroupPermissionsStore)sc.getAttribute("lqe.rgpStore");
			IUserGroupStore userGroupStore = (IUserGroupStore)sc.getAttribute("lqe.userGroupStore");
			MetricsDispatcher metrics = (MetricsDispatcher)sc.getAttribute("lqe.metrics");
			IMetricsKV metricskv = (IMetricsKV)sc.getAttribute("lqe.metrics.kv");
			LoadMonitor loadMonitor = (LoadMonitor)sc.getAttribute("lqe.loadMonitor");
			RunningQueryProvider runningProvider = (RunningQueryProvider)sc.getAttribute("lqe.runningQueryProvider");

			// Create a query cache
			Map<String,IQueryResultCache> queryResultCaches = (Map<String,IQueryResultCache>)sc.getAttribute("lqe.queryResultCaches");
			IKeyValueStore<CacheStoreId> cacheStore = SCUtil
					.lookupStoreByName(sc, StoreIdFactory.Cache);
			// One cache per partition, named after it and backed by the shared cache store. It
			// becomes visible to others only when it is put into the context map after the
			// provider is built.
			QueryResultCache resultCache = new QueryResultCache(dataPartitionConfig.getName(), cacheStore);
			
			// Data partition contexts
			IHttpContextFactory sparqlHttpContextFactory = (IHttpContextFactory)sc.getAttribute("lqe.sparqlHttpContextFactory");
			IHttpClientProvider sparqlHttpClientProvider = (IHttpClientProvider)sc.getAttribute("lqe.sparqlHttpClientProvider");

			// Configuration data provider
			IConfigurationDataProvider configurationDataProvider = (IConfigurationDataProvider) sc
					.getAttribute("lqe.configurationDataProvider");

			IDatasetProvider indexDatasetProvider;

			// The flag is cast to Boolean and unboxed. When true, the access-control builder is
			// used and receives the result cache directly.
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
			} else {
				// Unlike the access-control path, this builder also gets the user-prefs reader and
				// receives null in the result cache position, although the cache is still
				// registered in the map below.
				indexDatasetProvider = LQETripleStoreBuilder.loadDataset(
						dataPartitionConfig, datasetProviderConfig,
						ConfigUtil.getQueryConfig(lqeConfigReader),
						httpContextFactoryMap, userReader, metrics, metricskv, errorIdProvider, rgProvider, rgpStore, userGroupStore, loadMonitor, null, configurationDataProvider,
						runningProvider, sparqlHttpClientProvider, sparqlHttpContextFactory);
			}
			
			// Hydrate the vocabulary into the dataset
			if (dataPartitionConfig.includeVocabularies()) {
				// Vocabularies from the vocab store are loaded before the provider is placed in
				// any map or given to the indexer.
				VocabularyUtil.populateVocabularies(indexDatasetProvider,
						SCUtil.lookupStoreByName(sc, StoreIdFactory.Vocab));
			}

			// Register this provider and its result cache in the context maps.
			indexDatasetProviders.put(dataPartitionConfig.getName(), indexDatasetProvider);
			// Both maps are keyed by partition name, so adding a name that already exists replaces
			// the earlier provider and cache entries.
			queryResultCaches.put(dataPartitionConfig.getName(), resultCache);

			// Get our indexer and register our targets so that the indexer
			// will track
			// them.
			IIndexer indexer = (IIndexer) sc
					.getAttribute("lqe.indexer");
			// The indexer target is added last, once the provider and cache are already in the
			// context maps.
			indexer.addTarget(dataPartitionConfig.getName(),
					indexDatasetProvider);

		} catch (JSONException e) {
			// Any of these exceptions thrown before registration leaves the maps and indexer
			// untouched, so the partition simply does not appear.
			logger.error(Messages.getServerString("DataPartitionListener.errorProcessingJson"), e);
		} catch (DatasetProviderException e) {
			logger.error(Messages.getServerString("DataPartitionListener.errorLoadingDataset"), e);
		} catch (IOException e) {
			logger.error(Messages.getServerString("DataPartitionListener.errorBuildingFilePath"), e);
		}
	}

	@Override
	public void updated(KeyValuePair updated) {
		// The partition name is taken from the key, not the value, and must match the name used as
		// the map key when the partition was added.
		String name = DataPartitionConfigKey.fromKey(updated.key).getName();
		Map<String,IDatasetProvider> indexDatasetProviders = (Map<String,IDatasetProvider>)sc.getAttribute("lqe.indexDatasetProviders");
		// If the map or the named provider is absent, for example when no add has been processed
		// for that name, the update is dropped without a log entry.
		if (indexDatasetProviders != null) {
			IDatasetProvider datasetProvider = indexDatasetProviders.get(name);
			if (datasetProvider != null) {
				try {
					// The new value is parsed but, unlike in added, not normalized against the
					// application data directory.
					datasetProvider
							.updateDataPartitionConfig(new DataPartitionConfig(
									updated.value));
				} catch (JSONException e) {
					// A malformed value leaves the provider on its previous configuration.
					logger.error(Messages.getServerString("DataPartitionListener.errorProcessingJson"), e);
				}
			}
		}
	}

	@Override
	public void removed(String keyRemoved) {
		// Remove the index from the indexer's tracking.
		DataPartitionConfigKey key = DataPartitionConfigKey
				.fromKey(keyRemoved);
		IIndexer indexer = (IIndexer) sc
				.getAttribute("lqe.indexer");
		// Removal affects the indexer target only. The provider and cache entries stay in the
		// context maps.
		indexer.removeTarget(key.getName());
	}
}

package com.ibm.team.jis.lqe.dataset.tdb;

import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProviderConfig;
import com.ibm.team.integration.lqe.lib.dataset.IRunningQueryProvider;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationDataProvider;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryResultCache;
import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.health.load.ILoadProvider;
import com.ibm.team.integration.lqe.lib.httpclient.IHttpClientProvider;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupProvider;
import com.ibm.team.integration.lqe.lib.usergroup.IUserGroupStore;
import com.ibm.team.integration.lqe.lib.utils.error.IErrorIdProvider;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.jis.lqe.health.metrics.IHealthMetricsKV;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resourcegroups.ResourceGroupProvider;

import java.io.File;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Entry points that make sure the TDB directory exists before building a provider through
 * DatasetProviderFactory.
 */
public class LQETripleStoreBuilder {

	private static final Log _logger = LogFactory.getLog(LQETripleStoreBuilder.class.getName());

	/**
	 * Create a dataset provider
	 * 
	 * @param dataPartitionConfig the dataset configuration holding the TDB location.
	 * @param queryConfig the query configuration.
	 * @param httpContextFactoryMap the factories for creating connections to partitions.
	 * @param kvstorereader the interface for reading values from the KV store.
	 * @param metrics the interface for routing metrics.
	 * @param errorHelper the error ID provider for rethrowing exceptions during filtering.
	 * @param rgProvider the resource group provider reference.
	 * @param rgpStore the interface for querying the resource groups permissions data.
	 * @param userGroupStore the interface for querying the user groups data.
	 * @param loadProvider the request load provider
	 * @param resultCache the result cache provider
	 * @param configDataProvider the configuration data provider
	 * @param runningQueryProvider the running query provider
	 *
	 * @return the dataset provider for the triple store
	 */
	public static IDatasetProvider loadDataset(
			final IDataPartitionConfig dataPartitionConfig,
			final IDatasetProviderConfig datasetProviderConfig,
			final IQueryConfig queryConfig,
			Map<String, IHttpContextFactory> httpContextFactoryMap,
			IKVStoreReader<UserPrefsStoreId> kvstorereader,
			final IDispatcher<HealthMetric> metrics,
			final IHealthMetricsKV metricskv,
			final IErrorIdProvider errorHelper,
			final IResourceGroupProvider rgProvider,
			final IResourceGroupPermissionsStore rgpStore,
			final IUserGroupStore userGroupStore, 
			final ILoadProvider loadProvider,
			final IQueryResultCache resultCache,
			final IConfigurationDataProvider configDataProvider,
			final IRunningQueryProvider runningQueryProvider,
			final IHttpClientProvider sparqlHttpClientProvider,
			final IHttpContextFactory sparqlHttpContextFactory)
					throws DatasetProviderException {
		// create folder if necessary
		File tdbDir = new File(dataPartitionConfig.getTdbLocation());
		// mkdir creates only the last path element, so a missing parent directory makes this fail.
		// The check runs first, so no provider is ever built for a location that could not be
		// created.
		if (!tdbDir.exists() && !tdbDir.mkdir()) {
			// The absolute path fills the message so the log shows where creation was attempted,
			// even when the configured location is relative.
			String message = MessageFormat.format(Messages.getServerString("LQETripleStoreBuilder.failed"), tdbDir.getAbsolutePath());
			_logger.error(message);
			throw new DatasetProviderException(message);
		}
		// This variant uses AcpQuadFilterFactory, which is why kvstorereader is needed here and
		// not in loadAccessControl20Dataset.
		final IDatasetProvider indexDb = DatasetProviderFactory.createTdbProvider(dataPartitionConfig, datasetProviderConfig, queryConfig, httpContextFactoryMap, kvstorereader,
				metrics, metricskv, errorHelper, rgProvider, rgpStore, userGroupStore, loadProvider, resultCache, configDataProvider, runningQueryProvider,
				sparqlHttpClientProvider, sparqlHttpContextFactory);
		return indexDb;
	}

	/**
	 * Create a dataset provider
	 * 
	 * @param dataPartitionConfig the dataset configuration holding the TDB location.
	 * @param queryConfig the query configuration.
	 * @param httpContextFactoryMap the factories for creating connections to partitions.
	 * @param errorHelper the error ID provider for rethrowing exceptions during filtering.
	 * @param rgProvider the resource group provider reference.
	 * @param rgpStore the interface for querying the resource groups permissions data.
	 * @param userGroupStore the interface for querying the user groups data.
	 * @param loadProvider the request load provider
	 * @param resultCache the result cache provider
	 * @param configDataProvider the configuration data provider
	 * @param runningQueryProvider the running query provider
	 *
	 * @return the dataset provider for the triple store
	 */
	public static IDatasetProvider loadAccessControl20Dataset(
			final IDataPartitionConfig dataPartitionConfig,
			final IDatasetProviderConfig datasetProviderConfig,
			final IQueryConfig queryConfig,
			final Map<String, IHttpContextFactory> httpContextFactoryMap,
			final ResourceGroupProvider rgProvider,
			final IResourceGroupPermissionsStore rgpStore,
			final IUserGroupStore userGroupStore, 
			final IDispatcher<HealthMetric> metrics,
			final IHealthMetricsKV metricskv,
			final IErrorIdProvider errorHelper,
			final ILoadProvider loadProvider,
			final IQueryResultCache resultCache,
			final IConfigurationDataProvider configDataProvider,
			final IRunningQueryProvider runningQueryProvider,
			final IHttpClientProvider sparqlHttpClientProvider,
			final IHttpContextFactory sparqlHttpContextFactory)
					throws DatasetProviderException {
		// create folder if necessary
		File tdbDir = new File(dataPartitionConfig.getTdbLocation());
		// Same directory rule as loadDataset: only the last element is created, and a failure
		// stops before any provider exists.
		if (!tdbDir.exists() && !tdbDir.mkdir()) {
			String message = MessageFormat.format(Messages.getServerString("LQETripleStoreBuilder.failed"), tdbDir.getAbsolutePath());
			_logger.error(message);
			throw new DatasetProviderException(message);
		}
		// Uses the resource group quad filter. The argument order matches
		// createAccessControl20Provider, which differs from createTdbProvider.
		final IDatasetProvider indexDb = DatasetProviderFactory.createAccessControl20Provider(dataPartitionConfig, datasetProviderConfig, queryConfig, httpContextFactoryMap, 
				rgProvider, rgpStore, userGroupStore, metrics, metricskv, errorHelper, loadProvider, resultCache, configDataProvider, runningQueryProvider,
				sparqlHttpClientProvider, sparqlHttpContextFactory);
		return indexDb;
	}

}

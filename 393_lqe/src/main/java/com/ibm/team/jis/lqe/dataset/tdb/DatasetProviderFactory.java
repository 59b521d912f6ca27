package com.ibm.team.jis.lqe.dataset.tdb;

import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProviderConfig;
import com.ibm.team.integration.lqe.lib.dataset.IGraphCountProvider;
import com.ibm.team.integration.lqe.lib.dataset.IRunningQueryProvider;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationDataProvider;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryResultCache;
import com.ibm.team.integration.lqe.lib.dataset.tdb.TdbDatasetProvider;
import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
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
import com.ibm.team.jis.lqe.resourcegroups.ResourceGroupProvider;
import com.ibm.team.jis.lqe.resourcegroups.ResourceGroupQuadFilterFactory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Builds TDB-backed dataset providers. The two factory methods differ only in the quad filter
 * factory they pass and the arguments that factory needs.
 */
public class DatasetProviderFactory {

	/**
	 * Reports the graph count from the graph-update health metric with the latest endTime.
	 */
	public static class GraphCountProvider implements IGraphCountProvider {

		private final IHealthMetricsKV metricskv;

		public GraphCountProvider(IHealthMetricsKV metricskv) {
			this.metricskv = metricskv;
		}

		@Override
		public Long getGraphCount() {
			// With no metrics store the count is unknown, so null is returned instead of 0.
			// Callers can tell "no store" apart from "no data".
			if (metricskv == null) {
				return null;
			}

			// Each value is cast to a serialized JSON string that should hold "endTime" and
			// "graphCount". Entries are visited in the map's insertion order.
			LinkedHashMap<String, Object> queryMetrics = metricskv.getMetrics(HealthMetricType.graphupdates, null);
			// Because this starts at 0, an entry with endTime 0 can still be chosen, but one with
			// a negative endTime never is.
			long endTime = 0L;
			Long graphCount = null;
			for (String key : queryMetrics.keySet()) {
				String deserialized = (String) queryMetrics.get(key);
				try {
					JSONObject metric = new JSONObject(deserialized);
					long curEndTime = metric.getLong("endTime"); //$NON-NLS-1$
					// The >= lets a later entry win a tie on endTime. For example, entries
					// (endTime 100, count 5), (200, 7), (200, 9) in that order give 9.
					if (curEndTime >= endTime) {
						// graphCount is read before endTime is advanced, so an entry whose
						// graphCount cannot be read leaves the earlier choice in place.
						graphCount = metric.getLong("graphCount"); //$NON-NLS-1$
						endTime = curEndTime;
					}
				} catch (JSONException e) {
					// Entries that are not valid metric JSON are skipped.
				}
			}

			// No usable entry, or a negative count, is reported as 0 and never as null.
			if (graphCount != null && graphCount >= 0) {
				return graphCount;
			} else {
				return Long.valueOf(0);
			}
		}

	}

	/**
	 * Create a dataset provider that filters quads with an
	 * {@link AcpQuadFilterFactory}.
	 * 
	 * @param datasetProviderConfig the dataset provider configuration.
	 * @param dataPartitionConfig the partition configuration.
	 * @param queryConfig the query configuration.
	 * @param httpContextFactoryMap the factories for creating connections to
	 *            partitions.
	 * @param kvstorereader the interface for reading values from the KV store.
	 * @param metrics the interface for routing metrics.
	 * @param errorHelper the error ID provider for rethrowing exceptions during
	 *            filtering.
	 * @param rgProvider the interface for querying resource groups.
	 * @param rgpStore the interface for querying the resource groups
	 *            permissions data.
	 * @param userGroupStore the interface for querying the user groups data.
	 * @param loadProvider the request load provider
	 * @param resultCache the result cache provider
	 * @param configDataProvider the configuration data provider
	 * @param runningQueryProvider the running query provider
	 *
	 * @return the new dataset provider
	 */
	public static IDatasetProvider createTdbProvider(
			IDataPartitionConfig dataPartitionConfig,
			final IDatasetProviderConfig datasetProviderConfig,
			IQueryConfig queryConfig,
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
			final IHttpContextFactory sparqlHttpContextFactory) {
		// Each provider gets its own GraphCountProvider over metricskv. Only AcpQuadFilterFactory
		// uses kvstorereader. The other arguments pass straight through in the constructor's
		// positional order.
		return new TdbDatasetProvider(dataPartitionConfig, datasetProviderConfig, queryConfig, httpContextFactoryMap,
				metrics, new GraphCountProvider(metricskv), new AcpQuadFilterFactory(kvstorereader, errorHelper),
				errorHelper, rgProvider, rgpStore, userGroupStore, loadProvider, resultCache, configDataProvider,
				runningQueryProvider, sparqlHttpClientProvider, sparqlHttpContextFactory);
	}

	/**
	 * Create a dataset provider that filters quads with a
	 * {@link ResourceGroupQuadFilterFactory}.
	 * 
	 * @param datasetProviderConfig the dataset provider configuration.
	 * @param dataPartitionConfig the partition configuration.
	 * @param queryConfig the query configuration.
	 * @param httpContextFactoryMap the factories for creating connections to
	 *            partitions.
	 * @param metrics the interface for routing metrics.
	 * @param errorHelper the error ID provider for rethrowing exceptions during
	 *            filtering.
	 * @param rgProvider the interface for querying resource groups.
	 * @param rgpStore the interface for querying the resource groups
	 *            permissions data.
	 * @param userGroupStore the interface for querying the user groups data.
	 * @param loadProvider the request load provider
	 * @param resultCache the result cache provider
	 * @param configDataProvider the configuration data provider
	 * @param runningQueryProvider the running query provider
	 *
	 * @return the new dataset provider
	 */
	public static IDatasetProvider createAccessControl20Provider(IDataPartitionConfig dataPartitionConfig,
			IDatasetProviderConfig datasetProviderConfig, IQueryConfig queryConfig,
			Map<String, IHttpContextFactory> httpContextFactoryMap, final ResourceGroupProvider rgProvider,
			final IResourceGroupPermissionsStore rgpStore, final IUserGroupStore userGroupStore,
			final IDispatcher<HealthMetric> metrics, final IHealthMetricsKV metricskv,
			final IErrorIdProvider errorHelper, final ILoadProvider loadProvider, final IQueryResultCache resultCache,
			final IConfigurationDataProvider configDataProvider, final IRunningQueryProvider runningQueryProvider,
			final IHttpClientProvider sparqlHttpClientProvider, final IHttpContextFactory sparqlHttpContextFactory) {
		// Same as createTdbProvider, except that the quad filter factory takes no arguments and
		// rgProvider must be the concrete ResourceGroupProvider. The parameter order also differs
		// from createTdbProvider.
		return new TdbDatasetProvider(dataPartitionConfig, datasetProviderConfig, queryConfig, httpContextFactoryMap,
				metrics, new GraphCountProvider(metricskv), new ResourceGroupQuadFilterFactory(), errorHelper, rgProvider,
				rgpStore, userGroupStore, loadProvider, resultCache, configDataProvider, runningQueryProvider,
				sparqlHttpClientProvider, sparqlHttpContextFactory);
	}

}

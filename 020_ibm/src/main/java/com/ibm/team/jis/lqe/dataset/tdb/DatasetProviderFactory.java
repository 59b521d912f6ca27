/*
 * Assembles TdbDatasetProvider instances for two access-control modes that differ only in the quad
 * filter factory they plug in. createTdbProvider wires in an AcpQuadFilterFactory fed by the
 * user-preference reader. createAccessControl20Provider wires in a ResourceGroupQuadFilterFactory
 * and takes no preference reader. Both give the provider a GraphCountProvider, which reads the
 * graph-update health metric with the latest end time to report a graph count. Every other
 * argument is passed through to the TdbDatasetProvider constructor unchanged.
 */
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
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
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

public class DatasetProviderFactory {

    /**
     * Creates the TDB based dataset provider
     *
     * @param dataPartitionConfig
     * @param datasetProviderConfig
     * @param queryConfig
     * @param httpContextFactoryMap
     * @param kvstorereader
     * @param errorHelper
     * @param systemLoadProvider
     * @param queryResultCache
     * @param configDataProvider
     * @return an {@link IDatasetProvider} instance
     */
    public static IDatasetProvider createTdbProvider(IDataPartitionConfig dataPartitionConfig,
                                                     IDatasetProviderConfig datasetProviderConfig,
                                                     IQueryConfig queryConfig, Map<String,IHttpContextFactory> httpContextFactoryMap,
                                                     IKVStoreReader<UserPrefsStoreId> kvstorereader,
                                                     IDispatcher<HealthMetric> metrics,
                                                     IHealthMetricsKV metricskv, IErrorIdProvider errorHelper,
                                                     IResourceGroupProvider rgProvider,
                                                     IResourceGroupPermissionsStore rgpStore,
                                                     IUserGroupStore userGroupStore,

                                                     ILoadProvider systemLoadProvider,
                                                     IQueryResultCache queryResultCache,
                                                     IConfigurationDataProvider configDataProvider,
                                                     IRunningQueryProvider runningQueryProvider,
													 IHttpClientProvider sparqlHttpClientProvider,
													 IHttpContextFactory sparqlHttpContextFactory){

        // The graph count provider and ACP filter factory are created fresh on each call.
        // kvstorereader is used only by the filter factory, whose constructor throws
        // IllegalArgumentException when it is null, so this method fails on a null reader.
        final TdbDatasetProvider provider = new TdbDatasetProvider(dataPartitionConfig, datasetProviderConfig,
                                                             queryConfig, httpContextFactoryMap,
                                                             metrics, new GraphCountProvider(metricskv), new AcpQuadFilterFactory(kvstorereader, errorHelper),
                                                             errorHelper, rgProvider, rgpStore, userGroupStore, systemLoadProvider, queryResultCache,
                                                             configDataProvider, runningQueryProvider, sparqlHttpClientProvider, sparqlHttpContextFactory);

        return provider;
    }

    /**
     * Creates a {@link TdbDatasetProvider} that applies the 2.0 resource group filters
     *
     * @param dataPartitionConfig
     * @param datasetProviderConfig
     * @param queryConfig
     * @param httpContextFactoryMap
     * @param resourceGroupProvider
     * @param configDataProvider
     * @param userGroupStore
     * @param systemLoadProvider
     * @param queryResultCache
     * @return a dataset provider configured to apply the 2.0 resource group filters
     */
    public static IDatasetProvider createAccessControl20Provider(IDataPartitionConfig dataPartitionConfig,
                                                                 IDatasetProviderConfig datasetProviderConfig,
                                                                 IQueryConfig queryConfig, Map<String,IHttpContextFactory> httpContextFactoryMap,
                                                                 ResourceGroupProvider resourceGroupProvider,
                                                                 IResourceGroupPermissionsStore rgpStore,
                                                                 IUserGroupStore userGroupStore, IDispatcher<HealthMetric> metrics,
                                                                 IHealthMetricsKV metricskv, IErrorIdProvider errorHelper,
                                                                 ILoadProvider systemLoadProvider,

                                                                 IQueryResultCache queryResultCache,
                                                                 IConfigurationDataProvider configDataProvider,
                                                                 IRunningQueryProvider runningQueryProvider,
																 IHttpClientProvider sparqlHttpClientProvider,
																 IHttpContextFactory sparqlHttpContextFactory) {
        // Same constructor and argument order as createTdbProvider, with the resource group filter
        // factory in the filter factory slot and the concrete ResourceGroupProvider in the
        // resource group provider slot.
        final TdbDatasetProvider provider = new TdbDatasetProvider(dataPartitionConfig, datasetProviderConfig,
                queryConfig, httpContextFactoryMap,
                metrics, new GraphCountProvider(metricskv), new ResourceGroupQuadFilterFactory(), errorHelper,
                resourceGroupProvider, rgpStore, userGroupStore, systemLoadProvider, queryResultCache, configDataProvider, runningQueryProvider,
				sparqlHttpClientProvider, sparqlHttpContextFactory);

        return provider;
    }

    /**
     * Reports the graph count recorded in whichever graphupdates metric has the latest endTime.
     */
    public static class GraphCountProvider implements IGraphCountProvider
    {
        /**
         * May be null, in which case getGraphCount returns null instead of a number.
         */
        private final IHealthMetricsKV metricskv;

        public GraphCountProvider(IHealthMetricsKV metricskv)
        {
            this.metricskv = metricskv;
        }

        @Override
        public Long getGraphCount()
        {
            // Null here is distinct from the 0L returned below when metrics exist but hold no
            // usable count.
            if(this.metricskv == null) return null;
            // Each value is cast to String and parsed as JSON with endTime and graphCount fields;
            // the second argument is passed as null.
            final LinkedHashMap<String, Object> queryMetrics = this.metricskv.getMetrics(HealthMetricType.graphupdates, null);
            // Starting at 0 with the >= test below means even an entry with endTime 0 can supply
            // the count. On equal end times, the entry seen later in map order wins.
            long endTime = 0;
            Long graphCount = null;

            for(String key : queryMetrics.keySet())
            {
                final String deserialized = (String)queryMetrics.get(key);
                // Example: entries (endTime 100, graphCount 5), (200, 7) and (150, 9), in that
                // order, leave graphCount at 7. Entry 150 fails the test because 150 < 200.
                try
                {
                    final JSONObject metric = new JSONObject(deserialized);
                    // If endTime is missing, the entry is skipped. If graphCount is missing, the
                    // exception comes before endTime is updated, so the earlier best count stays.
                    final long curEndTime = metric.getLong("endTime");
                    if(curEndTime >= endTime)
                    {
                        graphCount = metric.getLong("graphCount");
                        endTime = curEndTime;
                    }
                }
                //don't care if the graphupdates metric cannot be deserialized or converted to a long. May not have real data yet
                catch(JSONException e)
                {
                }
            }
            // A missing or negative count is reported as 0, so once the metrics store is present
            // the result is never null.
            return graphCount != null && graphCount >= 0 ? graphCount : 0L;
        }
    }
}

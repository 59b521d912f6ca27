/*
 * Builds TDB-backed dataset providers. Each is a TdbDatasetProvider given the same storage, query,
 * metrics and permission collaborators, but a different quad filter factory. The TDB variant
 * filters through an AcpQuadFilterFactory fed by the user-preferences reader. The access control
 * 2.0 variant uses a ResourceGroupQuadFilterFactory and needs no preferences reader. Both attach a
 * GraphCountProvider that reads the graph count from the newest graph-update metric in the metrics
 * key-value store.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProviderConfig;
import com.ibm.team.integration.lqe.lib.dataset.IGraphCountProvider;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryResultCache;
import com.ibm.team.integration.lqe.lib.dataset.tdb.TdbDatasetProvider;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.metrics.IMetrics;
import com.ibm.team.integration.lqe.lib.metrics.load.ILoadProvider;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupProvider;
import com.ibm.team.integration.lqe.lib.usergroup.IUserGroupStore;
import com.ibm.team.integration.lqe.lib.utils.IErrorIdProvider;
import com.ibm.team.jis.lqe.metrics.IMetricsKV;
import com.ibm.team.jis.lqe.resourcegroups.ResourceGroupProvider;
import com.ibm.team.jis.lqe.resourcegroups.ResourceGroupQuadFilterFactory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class DatasetProviderFactory {

    /**
     * Convenience overload for callers without a text index: it forwards every argument unchanged
     * and passes null as the Lucene location.
     */
    public static IDatasetProvider createTdbProvider(
            String location,
            IDatasetProviderConfig datasetProviderConfig,
            IQueryConfig queryConfig,
            Map<String, IHttpContextFactory> httpContextFactoryMap,
            IKVStoreReader<UserPrefsStoreId> kvstorereader,
            IMetrics metrics,
            IMetricsKV metricskv,
            IErrorIdProvider errorHelper,
            IResourceGroupProvider rgProvider,
            IResourceGroupPermissionsStore rgpStore,
            IUserGroupStore userGroupStore,
            ILoadProvider loadProvider,
            IQueryResultCache resultCache) {
        return createTdbProvider(location, null, datasetProviderConfig, queryConfig,
                                 		httpContextFactoryMap, kvstorereader, metrics, metricskv, errorHelper, rgProvider, rgpStore, userGroupStore, loadProvider, resultCache);
    }

    /**
     * The user-preferences reader and error helper are used here to build the
     * AcpQuadFilterFactory; the error helper is also handed to the provider itself.
     */
    public static IDatasetProvider createTdbProvider(
                String location,
                String luceneLocation,
                IDatasetProviderConfig datasetProviderConfig,
                IQueryConfig queryConfig,
                Map<String, IHttpContextFactory> httpContextFactoryMap,
                IKVStoreReader<UserPrefsStoreId> kvstorereader,
                IMetrics metrics,
                IMetricsKV metricskv,
                IErrorIdProvider errorHelper,
                IResourceGroupProvider rgProvider,
                IResourceGroupPermissionsStore rgpStore,
                IUserGroupStore userGroupStore,
                ILoadProvider loadProvider,
                IQueryResultCache resultCache) {
		    return new TdbDatasetProvider(location, luceneLocation, datasetProviderConfig, queryConfig,
			    httpContextFactoryMap, metrics, new GraphCountProvider(metricskv),
			    new AcpQuadFilterFactory(kvstorereader, errorHelper),
			    errorHelper, rgProvider, rgpStore, userGroupStore, loadProvider, resultCache);
	    }

    /**
     * Takes the concrete ResourceGroupProvider and orders its arguments differently from
     * createTdbProvider, with the resource group and user group stores before the metrics, so
     * check positions when switching between the two. No user-preferences reader is needed because
     * the quad filter factory is built without arguments.
     */
    public static IDatasetProvider createAccessControl20Provider(
	    String location,
	    String luceneLocation,
	    IDatasetProviderConfig datasetProviderConfig,
	    IQueryConfig queryConfig,
	    Map<String, IHttpContextFactory> httpContextFactoryMap,
	    ResourceGroupProvider rgProvider,
	    IResourceGroupPermissionsStore rgpStore,
	    IUserGroupStore userGroupStore,
	    IMetrics metrics,
	    IMetricsKV metricskv,
	    IErrorIdProvider errorHelper,
	    ILoadProvider loadProvider,
	    IQueryResultCache resultCache) {
	    return new TdbDatasetProvider(location, luceneLocation, datasetProviderConfig, queryConfig,
		    httpContextFactoryMap, metrics, new GraphCountProvider(metricskv),
		    new ResourceGroupQuadFilterFactory(), errorHelper, rgProvider,
		    rgpStore, userGroupStore, loadProvider, resultCache);
    }

    /**
     * Answers graph count requests from stored metrics; a null store makes every request return
     * null.
     */
    public static class GraphCountProvider implements IGraphCountProvider {
        private final IMetricsKV metricskv;

        public GraphCountProvider(IMetricsKV metricskv) {
            this.metricskv = metricskv;
        }

        @SuppressWarnings("boxing")
        @Override
        public Long getGraphCount() {
            if (metricskv == null) {
                return null;
            }
            // fetch graph update metrics and search for the one with the most recent endTime
            // save the graph count for that metric
            final LinkedHashMap<String, Object> queryMetrics = metricskv.getMetrics("graphupdates", null);
            // Starting at 0 with >= means any entry with a non-negative end time can win, and on
            // equal end times the later one in the map's iteration order wins; for entries
            // (endTime 100, count 5), (200, 7), (200, 9) the result is 9.
            long endTime = 0l;
            Long graphCount = null;
            for (String key : queryMetrics.keySet()) {
                // Each stored value must be a JSON string holding endTime and graphCount.
                final String deserialized = (String)queryMetrics.get(key);
                // An entry that fails to parse or lacks either field leaves the current best
                // unchanged; if no entry qualifies the result stays null.
                try {
                    JSONObject metric = new JSONObject(deserialized);
                    long curEndTime = metric.getLong("endTime");
                    if (curEndTime >= endTime) {
                        graphCount = metric.getLong("graphCount");
                        endTime = curEndTime;
                    }
                } catch (JSONException e) {
                }
            }
            return graphCount;
        }
    }
}

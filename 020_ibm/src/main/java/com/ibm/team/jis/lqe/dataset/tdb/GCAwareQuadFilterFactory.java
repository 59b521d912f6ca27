/*
 * Combines a quad filter supplied by a subclass with a GC filter chosen from the query's global
 * config scope and the map of metric nodes. createQuadFilter asks the subclass first, then picks
 * at most one GC filter. It returns both wrapped in a CompositeFilter, or whichever one exists, or
 * null when there are neither.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.tdb.nodetable.NodeTupleTable;
import com.hp.hpl.jena.tdb.store.NodeId;
import com.hp.hpl.jena.tdb.sys.TDBInternal;
import com.ibm.team.integration.lqe.lib.dataset.CompositeFilter;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IQuadFilterFactory;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationHelper;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryExchange;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.jis.lqe.history.HistoryMetricGCQuadFilter;

import java.security.Principal;
import java.util.Map;

import org.apache.jena.atlas.iterator.Filter;
import org.apache.jena.atlas.lib.Tuple;

public abstract class GCAwareQuadFilterFactory implements IQuadFilterFactory
{

    /**
     * metricNodeGCs must not be null, since isEmpty is called on it on every call.
     */
    @Override
    public Filter<Tuple<NodeId>> createQuadFilter(IQueryConfig config, Map<String,IHttpContextFactory> httpContextFactoryMap, Dataset dataset, Principal p,
                                                  QueryExchange queryExchange,  Map<String, IResourceGroup> defaultGroups, Map<NodeId, String> nodeRGs, IConfigurationHelper configHelper,
                                                  boolean filterInternalProperties, Map<NodeId, String> metricNodeGCs)
            throws DatasetProviderException
    {
        //filter factory specific filter
        final Filter<Tuple<NodeId>> subclassFilter = createAdditionalQuadFilter(config, httpContextFactoryMap, dataset, p, queryExchange,
                											defaultGroups, nodeRGs, configHelper, filterInternalProperties);
        // GC-aware filter
        Filter<Tuple<NodeId>> gcFilter = null;
        String globalConfigQueryScope = queryExchange.getGlobalConfigScope();
        // A non-empty metric node map takes precedence: only the history metric filter can be
        // built, and the unversioned and global config filters are not considered, even when a
        // scope is set.
        if(!metricNodeGCs.isEmpty()) {
            final NodeTupleTable ntt = TDBInternal.getDatasetGraphTDB(dataset).getQuadTable().getNodeTupleTable();
            // With a scope, history metrics are filtered against it. Without one, they fall back
            // to the no-configuration marker, unless the disable-all-data-filter flag is set, in
            // which case no GC filter is built.
            if (globalConfigQueryScope != null) {
                gcFilter = new HistoryMetricGCQuadFilter(globalConfigQueryScope, metricNodeGCs, ntt);
            } else if(!config.get(IQueryConfig.LQE_METRIC_DISABLE_ALL_DATA_FILTER)){
                //no configuration specified: filter on the "no-configuration" marker
                gcFilter = new HistoryMetricGCQuadFilter("http://galbenia.net/ns/lqe/metrics/gensym/no-configuration", metricNodeGCs, ntt);
            }

        }else if (globalConfigQueryScope != null) {
            // The literal lqe.configScope.unversioned selects the unversioned filter; any other
            // scope is treated as a global configuration URI.
            if(globalConfigQueryScope.equals("lqe.configScope.unversioned"))
                gcFilter = new UnversionedQuadFilter(configHelper);
            else
                gcFilter = new GlobalConfigQuadFilter(globalConfigQueryScope, configHelper);
        }
        // gcFilter is placed first in the composite, and AcpQuadFilterFactory.getMetrics searches
        // the composite's members to find its own filter again. Example: an empty metric map, the
        // unversioned scope and an ACP filter from the subclass give
        // CompositeFilter(UnversionedQuadFilter, AcpQuadFilter).
        if(gcFilter != null && subclassFilter != null) {
            //we have filters from the sub classes and a GC specific filter, we will wrap them in a composite filter
            return new CompositeFilter<Tuple<NodeId>>(gcFilter, subclassFilter);
        } else {
            // With only one filter present, it is returned on its own; with neither,
            // subclassFilter is null and so is the result.
            if(gcFilter != null) return gcFilter;
            return subclassFilter;
        }
    }

    /**
     * Creates a quad filter
     *
     * @return a {@link Filter} instance
     */
    public abstract Filter<Tuple<NodeId>> createAdditionalQuadFilter(IQueryConfig config, Map<String,IHttpContextFactory> httpContextFactoryMap,
                                                                     Dataset tdbDataset, Principal p,  QueryExchange queryExchange,Map<String, IResourceGroup> defaultGroups,
                                                                     Map<NodeId, String> nodeRGs, IConfigurationHelper configHelper, boolean filterInternalProperties)
            throws DatasetProviderException;

}

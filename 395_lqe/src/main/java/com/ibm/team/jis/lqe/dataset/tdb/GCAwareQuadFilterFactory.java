/*
 * Builds the quad filter used for a query by combining a subclass-supplied filter with a global
 * configuration filter. The subclass filter is requested first through createAdditionalQuadFilter
 * with all the same arguments. The global configuration scope then decides whether a configuration
 * filter is added. When both exist they are wrapped in a CompositeFilter; otherwise whichever
 * exists is returned, and the result is null when neither does.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.tdb.store.NodeId;
import com.hp.hpl.jena.tdb.sys.TDBInternal;
import com.ibm.team.integration.lqe.lib.dataset.CompositeFilter;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IQuadFilterFactory;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;

import java.security.Principal;
import java.util.Map;
import java.util.Set;

import org.apache.jena.atlas.iterator.Filter;
import org.apache.jena.atlas.lib.Tuple;

public abstract class GCAwareQuadFilterFactory implements IQuadFilterFactory {

    public GCAwareQuadFilterFactory() {
        super();
    }

    /**
     * Any DatasetProviderException from the subclass propagates before the configuration filter is
     * built.
     */
    @Override
    public Filter<Tuple<NodeId>> createQuadFilter(IQueryConfig config,
                                               Map<String, IHttpContextFactory> httpContextFactoryMap,
                                               Dataset dataset,
                                               Principal principal,
                                               Map<String, IResourceGroup> permittedGroups,
                                               Map<NodeId, String> graphRGs,
                                               String globalConfigQueryScope,
                                               Set<NodeId> allVersionedResources) throws DatasetProviderException {
        // Look for additional filters to apply
        final Filter<Tuple<NodeId>> subclassFilter = createAdditionalQuadFilter(config,
                                                                                        httpContextFactoryMap,
                                                                                        dataset,
                                                                                        principal,
                                                                                        permittedGroups,
                                                                                        graphRGs,
                                                                                        globalConfigQueryScope, allVersionedResources);

        // Apply a global configuration filter if necessary
        Filter<Tuple<NodeId>> gcFilter = null;
        // A null scope means no configuration context, so only the subclass filter applies.
        if (globalConfigQueryScope != null) {
            // The literal scope lqe.configScope.unversioned selects a filter built from the
            // versioned-resource set alone, with no configuration lookup.
            if (globalConfigQueryScope.equals("lqe.configScope.unversioned")) {
                gcFilter = new UnversionedQuadFilter(allVersionedResources);
            } else {
                // Any other scope is treated as a global configuration URI, which the filter
                // resolves against the dataset's TDB quad table when constructed, so that table
                // must be reachable from the given dataset.
                gcFilter = new GlobalConfigQuadFilter(TDBInternal.getDatasetGraphTDB(dataset).getQuadTable().getNodeTupleTable(), globalConfigQueryScope, allVersionedResources);
            }
        }

        // For example, a non-null scope plus a subclass filter yields the composite, a scope with
        // no subclass filter yields the configuration filter alone, and a null scope returns the
        // subclass result as is.
        if (gcFilter != null && subclassFilter != null) {
            // Apply both filters, the global configuration filter first
            return new CompositeFilter<Tuple<NodeId>>(gcFilter, subclassFilter);
        } else if (gcFilter != null) {
            return gcFilter;
        } else {
            // returning subclass filter could be null
            return subclassFilter;
        }
    }

    /**
     * Create a subclass-specific filter to apply against the dataset. This is called from
     * {@link #createQuadFilter(IQueryConfig, Map, Dataset, Principal, Map, Map, String, Set)} before
     * the global configuration filter is built.
     *
     * @return a quad filter to apply to the dataset, or null
     */
    public abstract Filter<Tuple<NodeId>> createAdditionalQuadFilter(IQueryConfig config,
                                               Map<String, IHttpContextFactory> httpContextFactoryMap, Dataset dataset,
                                               Principal principal,
                                               Map<String, IResourceGroup> permittedGroups,
                                               Map<NodeId, String> graphRGs, String globalConfigQueryScope, Set<NodeId> allVersionedResources) throws DatasetProviderException;

}

/*
 * Builds the extra quad filter that limits TDB query results by resource group for one request,
 * and pulls metrics back out of such a filter. createAdditionalQuadFilter returns null for a null
 * user, for the internal user, and when access control applies but no permitted group map comes
 * back. When the LQE_IGNORE_ACCESS_CONTROL flag is set it returns a NoAccessControlQuadFilter;
 * otherwise it returns a ResourceGroupQuadFilter. getMetrics finds a ResourceGroupQuadFilter
 * either given directly or inside a CompositeFilter.
 */
package com.ibm.team.jis.lqe.resourcegroups;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.tdb.nodetable.NodeTupleTable;
import com.hp.hpl.jena.tdb.store.NodeId;
import com.hp.hpl.jena.tdb.sys.TDBInternal;
import com.ibm.team.integration.lqe.lib.dataset.CompositeFilter;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationHelper;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryExchange;
import com.ibm.team.integration.lqe.lib.dataset.tdb.QuadFilterMetrics;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.jis.lqe.dataset.tdb.GCAwareQuadFilterFactory;
import com.ibm.team.jis.lqe.nls.Messages;

import java.security.Principal;
import java.util.Map;

import org.apache.jena.atlas.iterator.Filter;
import org.apache.jena.atlas.lib.Tuple;

/**
 * The ResourceGroupQuadFilterFactory manages creations of {@link ResourceGroupQuadFilter}.
 */
public class ResourceGroupQuadFilterFactory extends GCAwareQuadFilterFactory {

	/**
	 * Get the additional quad filters.
	 *
	 * If {@link IQueryConfig#LQE_IGNORE_ACCESS_CONTROL} is blanket set then {@link NoAccessControlQuadFilter}
	 * will be set, otherwise the {@link ResourceGroupQuadFilter} will be set
	 */
	@Override
	public Filter<Tuple<NodeId>> createAdditionalQuadFilter(IQueryConfig tdbConfig,  Map<String,IHttpContextFactory> httpContextFactoryMap,
                                                                   Dataset dataset, Principal user, QueryExchange queryExchange,
                                                                   Map<String, IResourceGroup> defaultResourceGroupMap,
                                                                   Map<NodeId, String> graphNode2Name, IConfigurationHelper cc,
                                                                   boolean filterInternalProperties)
                                                                   throws DatasetProviderException {
		// Null is the result on every path that builds no filter.
		Filter<Tuple<NodeId>> filter = null;
		// The internal user is recognised by name only, and neither it nor a missing user gets a
		// filter.
		if (user != null && ! DatasetConstants.INTERNAL_USER.getName().equals(user.getName())) {
			try {
				// filter on ResourceGroups
				Map<String, IResourceGroup> groups = queryExchange.getPermittedResourceGroups(defaultResourceGroupMap);
				// Both filter types get the node tuple table of the dataset's quad table, so they
				// can work with NodeId tuples.
				NodeTupleTable nodeTable = TDBInternal.getDatasetGraphTDB(dataset).getQuadTable().getNodeTupleTable();
				// The flag is checked before the null test below, so NoAccessControlQuadFilter is
				// built even when groups is null.
				if (tdbConfig.get(IQueryConfig.LQE_IGNORE_ACCESS_CONTROL)) {
					filter = new NoAccessControlQuadFilter(user, groups, nodeTable, filterInternalProperties);
				} else {
					// A null permitted-group map yields no filter here, and the method returns
					// null.
					if (null != groups) {
						filter = new ResourceGroupQuadFilter(user, groups, nodeTable, graphNode2Name, filterInternalProperties);
					}
				}
			} catch (Exception e) {
				// Any failure, including from the group lookup, is wrapped with a localized
				// creation message.
				throw new DatasetProviderException(
						Messages.getServerString("resourcegroupsQuadFilter.creation.error"),//$NON-NLS-1$
						e);
			}
		}

		return filter;
	}

	/** {@inheritDoc} */
	@Override
	public QuadFilterMetrics getMetrics(Filter<Tuple<NodeId>> filter) throws DatasetProviderException {
		if(filter instanceof ResourceGroupQuadFilter) {
			return ((ResourceGroupQuadFilter)filter).getMetrics();
		}
		// Only the top level of the composite is searched, and the first ResourceGroupQuadFilter
		// found supplies the metrics.
		if(filter instanceof CompositeFilter) {
			for(Filter<Tuple<NodeId>> f : ((CompositeFilter<Tuple<NodeId>>)filter).getFilters()) {
				if(f instanceof ResourceGroupQuadFilter) {
					return ((ResourceGroupQuadFilter)f).getMetrics();
				}
			}
		}
		// NoAccessControlQuadFilter, null and all other filters have no metrics.
		return null;
	}
}

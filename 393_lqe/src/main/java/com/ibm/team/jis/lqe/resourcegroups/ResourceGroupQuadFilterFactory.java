/*
 * Decides which extra quad filter, if any, a query gets. A missing or internal principal gets
 * none, a query whose config asks to ignore access control gets a NoAccessControlQuadFilter, and
 * any other query gets a ResourceGroupQuadFilter over the permitted groups. Both filters are built
 * against the node tuple table of the dataset's TDB quad table. getMetrics then finds the
 * ResourceGroupQuadFilter's counters, either directly or inside a CompositeFilter.
 */
package com.ibm.team.jis.lqe.resourcegroups;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.tdb.nodetable.NodeTupleTable;
import com.hp.hpl.jena.tdb.store.DatasetGraphTDB;
import com.hp.hpl.jena.tdb.store.NodeId;
import com.hp.hpl.jena.tdb.sys.TDBInternal;
import com.ibm.team.integration.lqe.lib.dataset.CompositeFilter;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationHelper;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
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

public class ResourceGroupQuadFilterFactory extends GCAwareQuadFilterFactory {


	@Override
	public Filter<Tuple<NodeId>> createAdditionalQuadFilter(IQueryConfig config, Map<String, IHttpContextFactory> httpContextFactoryMap,
			Dataset dataset, Principal principal, Map<String, IResourceGroup> permittedGroups, Map<NodeId, String> graphRGs, String globalConfigQueryScope,
			IConfigurationHelper configHelper, boolean filterInternalProperties) throws DatasetProviderException {
		// A null return means no additional filtering, which is the result for a null principal
		// and for the internal user.
		if (principal != null && !DatasetConstants.INTERNAL_USER.getName().equals(principal.getName())) {
			try {
				DatasetGraphTDB datasetGraph = TDBInternal.getDatasetGraphTDB(dataset);
				NodeTupleTable nodeTupleTable = datasetGraph.getQuadTable().getNodeTupleTable();

				// The cast unboxes the config value, so a missing entry throws
				// NullPointerException, which the catch below turns into a
				// DatasetProviderException.
				if ((Boolean)config.get(IQueryConfig.LQE_IGNORE_ACCESS_CONTROL)) {
					return new NoAccessControlQuadFilter(principal, permittedGroups, nodeTupleTable, filterInternalProperties);
				} else {
					ResourceGroupQuadFilter filter = null;
					// With null permittedGroups no filter is built and null is returned, the same
					// as for the internal user.
					if (permittedGroups != null) {
						filter = new ResourceGroupQuadFilter(principal, permittedGroups, nodeTupleTable, graphRGs, filterInternalProperties);
					}
					return filter;
				}
			} catch (Exception e) {
				throw new DatasetProviderException(Messages.getServerString("resourcegroupsQuadFilter.creation.error"), e); //$NON-NLS-1$
			}
		}
		return null;
	}

	public QuadFilterMetrics getMetrics(Filter<Tuple<NodeId>> quadFilter) throws DatasetProviderException {
		if (quadFilter instanceof ResourceGroupQuadFilter) {
			return ((ResourceGroupQuadFilter)quadFilter).getMetrics();
		} else if (quadFilter instanceof CompositeFilter) {
			// Only the direct children of the composite are searched, and the first
			// ResourceGroupQuadFilter found supplies the metrics; a filter that is not a
			// ResourceGroupQuadFilter, or null, gives null.
			for (Filter<Tuple<NodeId>> f : ((CompositeFilter<Tuple<NodeId>>)quadFilter).getFilters()) {
				if (f instanceof ResourceGroupQuadFilter) {
					return ((ResourceGroupQuadFilter)f).getMetrics();
				}
			}
		}
		return null;
	}
}

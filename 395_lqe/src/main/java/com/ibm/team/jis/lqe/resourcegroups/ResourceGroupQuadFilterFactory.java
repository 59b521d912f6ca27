package com.ibm.team.jis.lqe.resourcegroups;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.tdb.nodetable.NodeTupleTable;
import com.hp.hpl.jena.tdb.store.NodeId;
import com.hp.hpl.jena.tdb.sys.TDBInternal;
import com.ibm.team.integration.lqe.lib.dataset.CompositeFilter;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.dataset.tdb.QuadFilterMetrics;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.jis.lqe.dataset.tdb.GCAwareQuadFilterFactory;
import com.ibm.team.jis.lqe.nls.Messages;

import java.security.Principal;
import java.util.Map;
import java.util.Set;

import org.apache.jena.atlas.iterator.Filter;
import org.apache.jena.atlas.lib.Tuple;

/**
 * Supplies the resource group filter that restricts query results to graphs the principal may
 * read.
 */
public class ResourceGroupQuadFilterFactory extends GCAwareQuadFilterFactory {

	@Override
	public Filter<Tuple<NodeId>> createAdditionalQuadFilter(IQueryConfig config, Map<String,IHttpContextFactory> httpContextFactoryMap, Dataset dataset, Principal p, Map<String,IResourceGroup> permittedGroups, Map<NodeId,String> graphRGs, String globalConfigQueryScope, Set<NodeId> allVersionedResources)
			throws DatasetProviderException {
		// Returning null applies no resource group filtering. That happens when access control is
		// ignored, when there is no principal, or for the internal user.
		if(config.isIgnoringAccessControl() || p == null || DatasetConstants.INTERNAL_USER.getName().equals(p.getName()))
			return null;
		try {
			ResourceGroupQuadFilter filter = null;
			// Null permittedGroups also yields no filter, which is different from an empty map,
			// which rejects every graph for this user.
			if(permittedGroups != null) {
		        NodeTupleTable nodeTupleTable = TDBInternal.getDatasetGraphTDB(dataset).getQuadTable().getNodeTupleTable();

				filter = new ResourceGroupQuadFilter(p, permittedGroups, nodeTupleTable, graphRGs);
			}
			return filter;
		} catch (Exception e) {
			throw new DatasetProviderException(Messages.getServerString("resourcegroupsQuadFilter.creation.error"), e); //$NON-NLS-1$
		}
	}

    /**
     * Extracts and returns the relevant metrics from the given instance of Filter.  If
     * the passed filter is an instance of ResourceGroupQuadFilter, the result will be
     * returned.  If the filter is an instance of CompositeFilter, the ResourceGroupQuadFilter
     * (if any) will be located and its metrics found.  If none was found, null is returned.
     */
    public QuadFilterMetrics getMetrics(Filter<Tuple<NodeId>> quadFilter) throws DatasetProviderException
    {
    	if(quadFilter instanceof ResourceGroupQuadFilter)
    		return ((ResourceGroupQuadFilter)quadFilter).getMetrics();
    	// Only direct members of a CompositeFilter are searched, and the first
    	// ResourceGroupQuadFilter found wins.
    	if(quadFilter instanceof CompositeFilter) {
    		for(Filter<Tuple<NodeId>> f : ((CompositeFilter<Tuple<NodeId>>)quadFilter).getFilters()) {
    			if(f instanceof ResourceGroupQuadFilter) {
    				return ((ResourceGroupQuadFilter)f).getMetrics();
    			}
    		}
    	}
    	return null;
    }
}

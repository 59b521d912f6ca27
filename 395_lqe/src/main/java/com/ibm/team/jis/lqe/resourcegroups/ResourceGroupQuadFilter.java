/*
 * Decides, quad by quad, whether a user may see rows from a TDB quad table. It rejects malformed
 * tuples and hides TRS-provider and eTag statements from every user but the internal one. For the
 * remaining quads it maps the graph node to its resource group and accepts the quad if that group
 * is permitted. The decision is cached per graph node. Counters and group-id sets in a
 * QuadFilterMetrics object record totals, hidden, accepted and rejected quads, and which groups
 * were attempted, used or rejected.
 */
package com.ibm.team.jis.lqe.resourcegroups;

import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.tdb.nodetable.NodeTable;
import com.hp.hpl.jena.tdb.nodetable.NodeTupleTable;
import com.hp.hpl.jena.tdb.store.NodeId;
import com.ibm.team.integration.lqe.lib.dataset.tdb.QuadFilterMetrics;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;
import com.ibm.team.integration.lqe.lib.indexer.common.IndexerConstants;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.integration.lqe.lib.resourcegroups.RGConstants;

import java.security.Principal;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.jena.atlas.iterator.Filter;
import org.apache.jena.atlas.lib.Tuple;

public class ResourceGroupQuadFilter implements Filter<Tuple<NodeId>> {

	/** Logger, commons.logging */
	private static final Log log = LogFactory.getLog(ResourceGroupQuadFilter.class);

	private final String userId;
	private final boolean isInternalUser;
	private final NodeTable nodeTable;
	/**
	 * Holds one entry per distinct graph node seen and lasts as long as the filter. The permitted
	 * set is fixed at construction, so a cached answer never changes.
	 */
	private final Map<NodeId,Boolean> authCache = new HashMap<NodeId,Boolean>();
	private final NodeId trsProviderPropertyId;
	private final NodeId eTagNodeId;
	
	private final QuadFilterMetrics metrics = new QuadFilterMetrics();
	/**
	 * Graph node to group id. A graph with no entry is treated as belonging to the default index
	 * group.
	 */
	private final Map<NodeId,String> graphRGs;
	
	public ResourceGroupQuadFilter(Principal principal, Map<String,IResourceGroup> permittedGroups,
			NodeTupleTable nodeTupleTable, Map<NodeId,String> graphRGs) {
		if(principal == null)
			throw new IllegalArgumentException("principal must not be null");
		if(permittedGroups == null)
			throw new IllegalArgumentException("permittedGroups must not be null");
		if(nodeTupleTable == null)
			throw new IllegalArgumentException("nodeTupleTable must not be null");
		if(metrics == null)
			throw new IllegalArgumentException("metrics must not be null");
		if(graphRGs == null)
			throw new IllegalArgumentException("graphRGs must not be null");
		
		userId = principal.getName();
		// The internal user passes every permission check and never has statements hidden.
		isInternalUser = IndexerConstants.INTERNAL_USER.getName().equals(userId);
		nodeTable = nodeTupleTable.getNodeTable();		
		this.graphRGs = graphRGs;			

		// Both predicate ids are resolved once here, so isHidden can compare raw NodeIds without
		// decoding each quad.
		trsProviderPropertyId = nodeTable.getNodeIdForNode(NodeFactory.createURI("http://galbenia.net/ns/trs#TrackedResourceSetProvider"));
		eTagNodeId = nodeTable.getNodeIdForNode(NodeFactory.createURI(DatasetConstants.TRS_ETAG_PROPERTY.toString()));
		
		metrics.rgFilterEnabled = true;
		// The permitted ids stored in the metrics are also the set accept() checks against.
		metrics.permittedRGIds.addAll(permittedGroups.keySet());
	}
	
	@Override
	public boolean accept(Tuple<NodeId> item) {
		if(!isValidItem(item))
			return false;
		
		// Counted only for well-formed tuples. Afterwards every counted quad lands in exactly one
		// of hidden, accepted or rejected.
		++metrics.quadsTotal;
		
		// TRS provider and eTag statements are hidden from non-internal users
		if(isHidden(item)) {
			return false;
		}

		NodeId gNodeId = item.get(0);
		Boolean accepted = authCache.get(gNodeId);
		if(accepted == null) {
			String graphRG = graphRGs.get(gNodeId);
			if(graphRG == null)
				graphRG = RGConstants.DEFAULT_INDEX_GROUP_ID;
			metrics.attemptedRGIds.add(graphRG);
			accepted = isInternalUser || metrics.permittedRGIds.contains(graphRG);
			if(accepted)
				metrics.utilizedRGIds.add(graphRG);
			else
				metrics.rejectedRGIds.add(graphRG);
			// The graph URI is looked up in the node table only when debug logging is on, which
			// keeps this extra decode off the normal path.
			if(log.isDebugEnabled()) {
				String message = MessageFormat.format("{0} user={1} group={2} graph={3}",
						(accepted ? "Accepted" : "Rejected"),
						userId, graphRG, nodeTable.getNodeForNodeId(gNodeId).getURI());
				log.debug(message);
			}
			authCache.put(gNodeId, accepted);
		}
		
		// Counters are updated on cache hits as well, so they count quads rather than graphs.
		if(accepted)
			++metrics.quadsAccepted;
		else
			++metrics.quadsRejected;		
		return accepted;
	}

	private boolean isValidItem(Tuple<NodeId> item) {
		if(item == null || item.size() != 4) {
			return false;
		}
		return true;
	}
	
	private boolean isHidden(Tuple<NodeId> item) {
		// Position 2 of a graph-subject-predicate-object tuple is the predicate.
		if(!isInternalUser && item.get(2).equals(trsProviderPropertyId)) {
			++metrics.quadsHidden;
			return true;
		}
		
		if(!isInternalUser && item.get(2).equals(eTagNodeId)) {
			++metrics.quadsHidden;
			return true;
		}
		
		return false;
	}
	
	public QuadFilterMetrics getMetrics() {
		return this.metrics;
	}
}

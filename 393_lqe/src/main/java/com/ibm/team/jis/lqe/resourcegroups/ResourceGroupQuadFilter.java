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

/**
 * Accepts all quads that originated from permitted resource groups
 *
 */
@SuppressWarnings("nls")
public class ResourceGroupQuadFilter implements Filter<Tuple<NodeId>> {
	private static final Log log = LogFactory.getLog(ResourceGroupQuadFilter.class);
	
	private final String userId;   						// The authenticated user
	private final boolean isInternalUser;				// true if the user is an internal LQE user
	private final NodeTable nodeTable;                  // The node table used to resolve nodes from ids
	
	/**
	 * This cache is filled lazily in accept, so each graph is checked against the permitted groups
	 * once per filter instance. Later quads of that graph only add to quadsAccepted or
	 * quadsRejected.
	 */
	private final Map<NodeId,Boolean> authCache = new HashMap<NodeId,Boolean>(); // Cached authorization check for graphs (graph node id to accepted)
	private final NodeId trsProviderPropertyId;
	private final NodeId eTagNodeId;
		
	// Query execution metrics
	private final QuadFilterMetrics metrics = new QuadFilterMetrics();

	private final Map<NodeId, String> graphRGs;

	private final boolean filterHiddenProperties;
	
	/**
	 * Constructor.
	 *
	 * @param principal
	 * @param permittedGroups
	 * @param nodeTupleTable
	 * @param graphRGs a mapping of graph IDs to resource group IDs
	 * @param filterHiddenProperties
	 */
	public ResourceGroupQuadFilter(Principal principal, Map<String, IResourceGroup> permittedGroups, NodeTupleTable nodeTupleTable, Map<NodeId, String> graphRGs, boolean filterHiddenProperties) {
		if (principal == null) {
			throw new IllegalArgumentException("principal must not be null");
		}
		if (permittedGroups == null) {
			throw new IllegalArgumentException("permittedGroups must not be null");
		}
		if (nodeTupleTable == null) {
			throw new IllegalArgumentException("nodeTupleTable must not be null");
		}
		if (metrics == null) {
			throw new IllegalArgumentException("metrics must not be null");
		}
		if (graphRGs == null) {
			throw new IllegalArgumentException("graphRGs must not be null");
		}

		this.userId = principal.getName();
		// The internal user bypasses both the hidden property check and the resource group check.
		// Its graphs are still recorded in attemptedRGIds and utilizedRGIds.
		this.isInternalUser = IndexerConstants.INTERNAL_USER.getName().equals(this.userId);
		this.nodeTable = nodeTupleTable.getNodeTable();
		this.graphRGs = graphRGs;

		// Set the properties that need to be filtered out because they are not meant to be visible to "normal" users
		this.trsProviderPropertyId = this.nodeTable.getNodeIdForNode(NodeFactory.createURI("http://galbenia.net/ns/trs#TrackedResourceSetProvider"));
		this.eTagNodeId = this.nodeTable.getNodeIdForNode(NodeFactory.createURI(DatasetConstants.TRS_ETAG_PROPERTY.toString()));
	
		this.metrics.rgFilterEnabled = true;
		// The permitted ids are copied into the metrics set, and accept tests against that set.
		// Later changes to permittedGroups therefore do not affect this filter.
		this.metrics.permittedRGIds.addAll(permittedGroups.keySet());
		
		this.filterHiddenProperties = filterHiddenProperties;
	}

	@Override
	public boolean accept(Tuple<NodeId> item) {
		// Tuples that are not quads are rejected before anything is counted, so quadsTotal only
		// counts four-element tuples.
		if (!isValidItem(item)) {
			return false;
		}

		metrics.quadsTotal++;
		
		// isHidden() records the hidden quad in the metrics
		if(isHidden(item)){
			return false;
		}

		// Position 0 of the quad is the graph; position 2 is the property that isHidden compares.
		NodeId gNodeId = item.get(0);
		Boolean accepted = authCache.get(gNodeId);
		if (accepted == null) {
			String graphRG = graphRGs.get(gNodeId);
			// A graph absent from graphRGs is visible only to the internal user and to users
			// permitted the default index group.
			if (graphRG == null) {
				graphRG = RGConstants.DEFAULT_INDEX_GROUP_ID; // Use entire index if the graph has no resource group
			}

			// Does the graph's associated resource group make it visible to the active user?
			metrics.attemptedRGIds.add(graphRG);
			accepted = isInternalUser || metrics.permittedRGIds.contains(graphRG); 

			if(accepted){
				metrics.utilizedRGIds.add(graphRG);
			}else{
				metrics.rejectedRGIds.add(graphRG);
			}
			
			// The graph node is resolved only when debug logging is on, which keeps the table
			// lookup out of the normal path.
			if (log.isDebugEnabled()) {
				String message = MessageFormat.format(
						"{0} user={1} group={2} graph={3}", 
						accepted ? "Accepted" : "Rejected",
								userId,
								graphRG,
								this.nodeTable.getNodeForNodeId(gNodeId).getURI()
						);
				log.debug(message);
			}
			authCache.put(gNodeId, accepted);
		}
		
		// This is counted per quad, including quads decided from authCache.
		if(accepted)
			metrics.quadsAccepted++;
		else
			metrics.quadsRejected++;
		
		return accepted;
	}

	// We only accept NodeIds if they represent Quads
	private boolean isValidItem(Tuple<NodeId> item) {
		if(item != null && item.size() == 4) {
			return true;
		}
		return false;
	}

	private boolean isHidden(Tuple<NodeId> item){
		// With filterHiddenProperties false nothing is hidden for any user. Hidden quads count in
		// quadsTotal and quadsHidden, but in neither quadsAccepted nor quadsRejected.
		if(filterHiddenProperties){
			//Only the internal user can view TrackedResourceSet data
			if(!isInternalUser && item.get(2).equals(this.trsProviderPropertyId)){
				metrics.quadsHidden++;
				return true;
			}else if(!isInternalUser && item.get(2).equals(this.eTagNodeId)){
				metrics.quadsHidden++;
				return true;
			}
		}
		return false;
	}

	public QuadFilterMetrics getMetrics()
	{
		return metrics;
	}
}

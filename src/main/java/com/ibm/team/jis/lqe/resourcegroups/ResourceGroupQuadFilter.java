/*
 * Decides for each quad whether the user may see it by mapping its subject, or failing that its
 * graph, to a resource group. That group is then checked against the user's permitted groups.
 * Hidden TRS properties are dropped first, by the same rule as NoAccessControlQuadFilter.
 * Decisions are cached per subject or graph node id for the life of the filter. The metrics object
 * collects counts and the sets of group ids attempted, used and rejected. The caller's
 * node-to-group map is only read here.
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
	private static final Log log = LogFactory.getLog(ResourceGroupQuadFilter.class);

	private final String userId;
	private final boolean isInternalUser;
	private final NodeTable nodeTable;
	/**
	 * Cached entries never expire, so a decision made once for a node id holds for every later
	 * quad this instance sees.
	 */
	private final Map<NodeId,Boolean> authCache = new HashMap<NodeId,Boolean>();
	private final NodeId trsProviderPropertyId;
	private final NodeId eTagNodeId;
	private final QuadFilterMetrics metrics = new QuadFilterMetrics();
	/**
	 * Maps subject or graph node ids to group ids. A node absent from the map has no group of its
	 * own.
	 */
	private final Map<NodeId,String> nodeRGs;
	private final boolean filterHiddenProperties;

	public ResourceGroupQuadFilter(Principal principal, Map<String,IResourceGroup> permittedGroups, NodeTupleTable nodeTupleTable, Map<NodeId,String> nodeRGs, boolean filterHiddenProperties) {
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
		if (nodeRGs == null) {
			throw new IllegalArgumentException("graphRGs must not be null");
		}

		this.userId = principal.getName();
		// The internal user passes every group check in isPermitted, but its checks are still
		// recorded in the metrics and cache.
		this.isInternalUser = IndexerConstants.INTERNAL_USER.getName().equals(userId);
		this.nodeTable = nodeTupleTable.getNodeTable();
		this.nodeRGs = nodeRGs;
		
		trsProviderPropertyId = nodeTable.getNodeIdForNode(NodeFactory.createURI("http://galbenia.net/ns/trs#TrackedResourceSetProvider"));
		eTagNodeId            = nodeTable.getNodeIdForNode(NodeFactory.createURI(DatasetConstants.TRS_ETAG_PROPERTY.toString()));
		
		metrics.rgFilterEnabled = true;
		// isPermitted reads the permitted ids back from metrics.permittedRGIds, so this set is
		// both the report and the lookup used for decisions.
		metrics.permittedRGIds.addAll(permittedGroups.keySet());
		
		this.filterHiddenProperties = filterHiddenProperties;
	}

	public boolean accept(Tuple<NodeId> item) {
		if (!isValidItem(item)) {
			return false;
		}
		
		++metrics.quadsTotal;
		
		if (isHidden(item)) {
			++metrics.quadsHidden;
			return false;
		}

		// use the non-null authorization decision found (first) for the subject (if any)
		Boolean accepted = null;
		
		// The subject is tried first. A cached decision for it wins; otherwise, if it has its own
		// group, that group is checked and cached. A subject with no group leaves accepted null
		// and falls through to the graph.
		NodeId sNodeId = item.get(1);
		accepted = authCache.get(sNodeId);
		if (accepted == null) {
			// use the resource group assignment derived from the subject (if any)
			String rgId = nodeRGs.get(sNodeId);
			if (rgId != null) { // null if the subject group id has not been set
				accepted = isPermitted(rgId, sNodeId);
			}
		}

		// The graph fallback always yields a decision because an unassigned graph counts as the
		// default index group. Example: subject and graph both unassigned, and the user is
		// permitted only the index group. The quad is accepted, and the graph id is cached as
		// true.
		if (accepted == null) {
			// use the resource group assignment derived from the graph (if any)
			NodeId gNodeId = item.get(0);
			accepted = authCache.get(gNodeId);
			if (accepted == null) {
				String rgId = nodeRGs.get(gNodeId);
				if (rgId == null) {
					rgId = RGConstants.DEFAULT_INDEX_GROUP_ID; // null if the graph group id has not been set
				}
				accepted = isPermitted(rgId, gNodeId);
			}
		}
		
		// accepted cannot be null here, since the graph branch always assigns it when the subject
		// gave no answer.
		if (accepted) {
			++metrics.quadsAccepted;
		}
		else {
			++metrics.quadsRejected;
		}
		
		return accepted;
	}

	/**
	 * Each checked group is recorded in attemptedRGIds and in either utilizedRGIds or
	 * rejectedRGIds. The result is then cached under the node id, so later quads with that subject
	 * or graph skip this work.
	 */
	private Boolean isPermitted(String rgId, NodeId nodeId) {
		metrics.attemptedRGIds.add(rgId);

		Boolean accepted = isInternalUser || metrics.permittedRGIds.contains(rgId);
		if (accepted) {
			metrics.utilizedRGIds.add(rgId);
		}
		else {
			metrics.rejectedRGIds.add(rgId);
		}
		
		if (log.isDebugEnabled()) {
			// The node is turned back into a URI only when debug logging is on, which keeps that
			// lookup out of normal filtering.
			String message = MessageFormat.format("{0} user={1} group={2} graph={3}", (accepted ? "Accepted" : "Rejected"), userId, rgId, nodeTable.getNodeForNodeId(nodeId).getURI()); //$NON-NLS-1$
			log.debug(message);
		}
		
		authCache.put(nodeId, accepted);
		return accepted;
	}

	private boolean isValidItem(Tuple<NodeId> item) {
		if ((item == null) || (item.size() != 4)) {
			return false;
		}
		return true;
	}

	/**
	 * Hidden quads return before the group check, so they never touch the cache or the group-id
	 * sets.
	 */
	private boolean isHidden(Tuple<NodeId> item) {
		if (filterHiddenProperties) {
			if (!isInternalUser) {
				if (item.get(2).equals(trsProviderPropertyId)) {
					return true; // quad has the trsProvider property|value pair, so it's hidden
				}
				else if (item.get(2).equals(eTagNodeId)) {
					return true; // quad has the trsEtag property|value pair, so it's hidden
				}
			}
		}

		return false;
	}

	public QuadFilterMetrics getMetrics() {
		return metrics;
	}
	
}

/*
 * Filters TDB quads without any resource-group access check. Every four-slot quad is accepted
 * unless hidden-property filtering is on, the user is not the internal user, and the predicate is
 * one of two TRS properties. The constructor resolves those two predicates to node ids once, so
 * each accept only compares NodeIds. The permitted group ids are copied into the metrics for
 * reporting only and never affect a decision.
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

import java.security.Principal;
import java.util.Map;

import org.apache.jena.atlas.iterator.Filter;
import org.apache.jena.atlas.lib.Tuple;

public class NoAccessControlQuadFilter implements Filter<Tuple<NodeId>> {

	private final String userId;
	private final boolean isInternalUser;
	private final NodeTable nodeTable;
	private final NodeId trsProviderPropertyId;
	private final NodeId eTagNodeId;
	private final boolean filterHiddenProperties;
	private final QuadFilterMetrics metrics = new QuadFilterMetrics();

	public NoAccessControlQuadFilter(Principal principal, Map<String,IResourceGroup> permittedGroups, NodeTupleTable nodeTupleTable, boolean filterHiddenProperties) {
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

		this.userId = principal.getName();
		// The internal indexer user is recognised by principal name and is never subject to
		// hiding.
		this.isInternalUser = IndexerConstants.INTERNAL_USER.getName().equals(userId);
		this.nodeTable = nodeTupleTable.getNodeTable();
		
		trsProviderPropertyId = nodeTable.getNodeIdForNode(NodeFactory.createURI("http://galbenia.net/ns/trs#TrackedResourceSetProvider"));
		// Resolving both predicates here, once per filter, keeps node-table lookups out of the
		// per-quad path.
		eTagNodeId            = nodeTable.getNodeIdForNode(NodeFactory.createURI(DatasetConstants.TRS_ETAG_PROPERTY.toString()));
		
		metrics.rgFilterEnabled = true;
		metrics.permittedRGIds.addAll(permittedGroups.keySet());
		
		this.filterHiddenProperties = filterHiddenProperties;
	}

	/**
	 * Malformed tuples are rejected without being counted. Each valid quad is then counted as
	 * either hidden or accepted, so quadsTotal always equals quadsHidden plus quadsAccepted.
	 */
	public boolean accept(Tuple<NodeId> item) {
		if (!isValidItem(item)) {
			return false;
		}
		
		++metrics.quadsTotal;
		
		if (isHidden(item)) {
			++metrics.quadsHidden;
			return false;
		}

		++metrics.quadsAccepted;
		return true;
	}

	private boolean isValidItem(Tuple<NodeId> item) {
		// A quad tuple holds graph, subject, predicate and object in slots 0 to 3, and anything
		// else is refused.
		if ((item == null) || (item.size() != 4)) {
			return false;
		}
		return true;
	}

	private boolean isHidden(Tuple<NodeId> item) {
		if (filterHiddenProperties) {
			if (!isInternalUser) {
				// Only slot 2, the predicate, is checked, so every statement using either property
				// is hidden, whatever its subject or object.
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

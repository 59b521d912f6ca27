package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.internal.service.rest.PerfMeter;
import com.ibm.team.apt.internal.service.utils.ReferenceUtils;
import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Helper for calculating top level items for related items.
 */
public class TopLevelRelatedPlanItemChooser extends TopLevelPlanItemChooser {

	/**
	 * Chooses the inclusion rule in shouldIncludeNodeAndItsParents.
	 */
	private boolean fUseDelayedChildrenLoading;

	/**
	 * Constructor.
	 * @param planResolveHelper plan resolve helper
	 * @param perfMeter perf meter
	 * @param delayedChildrenLoading <code>true</code> if the resulting list
	 * 		is partially filtered and child items should be delayed loaded.
	 */
	public TopLevelRelatedPlanItemChooser(AbstractPlanResolveHelper planResolveHelper, PerfMeter perfMeter, boolean delayedChildrenLoading) {
		super(planResolveHelper, perfMeter);
		fUseDelayedChildrenLoading = delayedChildrenLoading;
	}

	/**
	 * Find the given work item in one of the maps.
	 * 
	 * @param workItemHandle the work item handle to find
	 * @return the matching plan item info node or <code>null</code> if not found
	 */
	private PlanItemInfoNode findNode(IWorkItemHandle workItemHandle, HashMap<String, PlanItemInfoNode> uidToPlanItemInfoNodeMap,
			HashMap<String, PlanItemInfoNode> additionalUidToPlanItemInfoNodeMap) {
		// The original map takes precedence over the additionally retrieved nodes.
		String itemUID = workItemHandle.getItemId().getUuidValue();
		PlanItemInfoNode node = uidToPlanItemInfoNodeMap.get(itemUID);
		if (node == null) {
			node = additionalUidToPlanItemInfoNodeMap.get(itemUID);
		}

		return node;
	}

	@Override
	protected boolean shouldIncludeNodeAndItsParents(PlanItemInfoNode parentNode, PlanItemInfoNode processedNode) {
		// Additional nodes are never pulled in by this rule. With delayed loading, a child is
		// included only when its parent has no group or a different one. Without it, every
		// not-yet-included child with a parent is included with its ancestors.
		return fUseDelayedChildrenLoading
			? !processedNode.isAdditional() && !processedNode.isIncluded() && parentNode != null && (parentNode.groupId() == null
						   || !parentNode.groupId().equals(processedNode.groupId()))
			: !processedNode.isAdditional() && !processedNode.isIncluded() && parentNode != null;
	}

	/**
	 * Find the node in the original map or, for an additionally retrieved node,
	 * its nearest parent that is contained in the original map.
	 * 
	 * @param node the node to look up
	 * @param uidToPlanItemInfoNodeMap original map of plan info nodes
	 * @param additionalUidToPlanItemInfoNodeMap additionally retrieved plan info nodes
	 * @return the found node or <code>null</code> if there is none
	 */
	private PlanItemInfoNode findInplacedNode(PlanItemInfoNode node, HashMap<String, PlanItemInfoNode> uidToPlanItemInfoNodeMap,
			HashMap<String, PlanItemInfoNode> additionalUidToPlanItemInfoNodeMap) {

		// Returns the node itself if it is in the original map. Otherwise it follows the
		// first-parent chain of the additional node until a parent lies in the original map, and
		// returns null if the chain ends first. The walk ends only if that chain is acyclic.
		PlanItemInfoNode inplacedNode = null;
		if (node != null) {
			// try for concrete items first

			String itemUID = node.planItemInfo().handle.getItemId().getUuidValue();

			inplacedNode = uidToPlanItemInfoNodeMap.get(itemUID);

			if (inplacedNode == null) {
				// walk up the parents of the additionally retrieved node
				PlanItemInfoNode shadowedNode = additionalUidToPlanItemInfoNodeMap.get(itemUID);
				while (inplacedNode == null && shadowedNode != null) {
					if (shadowedNode != null) {
						PlanItemInfoNode p = shadowedNode.getParent();
						if (p != null && uidToPlanItemInfoNodeMap
								.get(p.planItemInfo().handle.getItemId().getUuidValue()) != null) {
							inplacedNode = p;
						} else {
							shadowedNode = p;
						}
					}
				}
			}
		}
		return inplacedNode;
	}

	@Override
	protected void updateNodesWithLinks(HashMap<String, PlanItemInfoNode> uidToPlanItemInfoNodeMap,
			HashMap<String, PlanItemInfoNode> additionalUidToPlanItemInfoNodeMap, Iterator<ILink> linkIterator,
			LinkInfoAttribute linkInfo) throws TeamRepositoryException {

		fPerfMeter.begin("TopLevelRelatedPlanItemChooser.updateNodesWithLinks");

		HashSet<UUID> missingItemsUID = new HashSet<UUID>();

		while (linkIterator.hasNext()) {
			ILink link = linkIterator.next();

			
			// Link direction is ignored here: the parent is decided by item id below, not by which
			// end is source or target.
			IWorkItemHandle workItemHandle1 = ReferenceUtils.resolveReferenceToWorkItemHandle(link.getTargetRef(), linkInfo.getContext());
			IWorkItemHandle workItemHandle2 = ReferenceUtils.resolveReferenceToWorkItemHandle(link.getSourceRef(), linkInfo.getContext());

			if (workItemHandle2 != null && workItemHandle1 != null) {
				PlanItemInfoNode node1 = findNode(workItemHandle1, uidToPlanItemInfoNodeMap, additionalUidToPlanItemInfoNodeMap);
				PlanItemInfoNode inplacedNode1 = findInplacedNode(node1, uidToPlanItemInfoNodeMap, additionalUidToPlanItemInfoNodeMap);
				PlanItemInfoNode node2 = findNode(workItemHandle2, uidToPlanItemInfoNodeMap, additionalUidToPlanItemInfoNodeMap);
				PlanItemInfoNode inplacedNode2 = findInplacedNode(node2, uidToPlanItemInfoNodeMap, additionalUidToPlanItemInfoNodeMap);

				if (inplacedNode1 != null && inplacedNode2 != null) {
					// both items have an inplacedNode
					if (inplacedNode1.planItemInfo().id < inplacedNode2.planItemInfo().id) {
						// ensure to add the parent on the correct inplaced item
						if (node2 != inplacedNode2) {
							node2.switchParentDirection();
						}
						node2.addParent(node1);
					} else {
						// ensure to add the parent on the correct inplaced item
						if (node1 != inplacedNode1) {
							node1.switchParentDirection();
						}
						node1.addParent(node2);
					}
				} else {
					// at least one item is not inplaced
					if (node1 == null) {
						missingItemsUID.add(workItemHandle1.getItemId());
					} else if (node2 == null) {
						missingItemsUID.add(workItemHandle2.getItemId());
					} else {
						// Both nodes are known, but at least one has no in-place ancestor. The
						// unplaced side is attached under the other, and node1 goes first when
						// neither is placed.
						if (inplacedNode1 == null) {
							// add the other side as parent
							node1.addParent(node2);
						} else if (inplacedNode2 == null) {
							node2.addParent(node1);
						}
					}
				}
			}
		}
		// Missing items are fetched in one batch after the whole page of links has been processed.
		if (!missingItemsUID.isEmpty()) {

			this.fetchAdditionalLinkedItems(uidToPlanItemInfoNodeMap, additionalUidToPlanItemInfoNodeMap, linkInfo,
					missingItemsUID.toArray(new UUID[missingItemsUID.size()]));
		}

		fPerfMeter.end();
	}

	private void fetchAdditionalLinkedItems(HashMap<String, PlanItemInfoNode> uidToPlanItemInfoNodeMap,
			HashMap<String, PlanItemInfoNode> additionalUidToPlanItemInfoNodeMap,
			LinkInfoAttribute linkInfo, UUID[] itemUUIDs)
			throws TeamRepositoryException {

		HashMap<String, PlanItemInfoNode> newNodesMap = new HashMap<String, PlanItemInfoNode>();

		// No group provider is passed, so these nodes have null group ids. fetchAllPlanItemsNodes
		// fills and returns newNodesMap itself, so the loop below sees the same nodes.
		additionalUidToPlanItemInfoNodeMap.putAll(fetchAllPlanItemsNodes(newNodesMap, null, linkInfo, itemUUIDs));

		for (Iterator iterator = newNodesMap.values().iterator(); iterator.hasNext();) {
			PlanItemInfoNode node = (PlanItemInfoNode) iterator.next();
			node.setAdditional();
		}
		// Only the new nodes' links are resolved. This can call updateNodesWithLinks again and
		// fetch further items. Items already held in the additional map are found by findNode and
		// are not collected as missing again.
		processParentLinkInformation(uidToPlanItemInfoNodeMap, additionalUidToPlanItemInfoNodeMap, newNodesMap, linkInfo);
	}
}

package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;
import com.ibm.team.apt.internal.service.rest.PerfMeter;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper.PlanItemInfo;
import com.ibm.team.apt.internal.service.tools.GroupIdProviderFactory.IGroupIdProvider;
import com.ibm.team.apt.internal.service.utils.ReferenceUtils;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the parent/child graph of plan items from links of one link type and picks the items that
 * start the rendered hierarchy.
 */
public class TopLevelPlanItemChooser {

	/**
	 * Used only as the type argument for toArray.
	 */
	protected static final IReference[] EMPTY = new IReference[0];

	protected AbstractPlanResolveHelper fPlanResolveHelper;
	protected final PerfMeter fPerfMeter;

	public TopLevelPlanItemChooser(AbstractPlanResolveHelper planResolveHelper, PerfMeter perfMeter) {
		fPlanResolveHelper = planResolveHelper;
		fPerfMeter = perfMeter;

	}

	/**
	 * Fetches all nodes of the selected plan items including dependent data and 
	 * returns all top level plan items that should initially be included for rendering.
	 * 
	 * @param result the result information
	 * @param topLevelItems a plan info collection for collecting total list
	 * 		of top level items.
	 * @param notIncludedItems list of plan items that were generally included in search request
	 * 		but were not added as top level plan item. 
	 * @param groupIdProvider provider for getting group ID of the item
	 * @param linkInfo link information
	 * @return collection of nested top-level items
	 */
	public Collection<PlanItemInfo> fetchInitiallyIncludedPlanItems(
			ResultDTO result, Collection<PlanItemInfo> topLevelItems, Collection<PlanItemInfo> notIncludedItems, IGroupIdProvider groupIdProvider, LinkInfoAttribute linkInfo)
			throws TeamRepositoryException {
		
		fPerfMeter.begin();		
		
		HashMap<String, PlanItemInfoNode> allPlanItemInfoNodes = new HashMap<String, PlanItemInfoNode>();
		// Null UUIDs fetch every item the helper's iterator yields. Nodes are keyed by item UUID,
		// so the count is the number of distinct items.
		allPlanItemInfoNodes = fetchAllPlanItemsNodes(allPlanItemInfoNodes, groupIdProvider, linkInfo, null);
		result.setCount(allPlanItemInfoNodes.size());
		
		// collection for nested top level items that were not added as top level items in the group
		Collection<PlanItemInfo> nestedTopLevelItems = new ArrayList<PlanItemInfo>();
		
		if (!allPlanItemInfoNodes.isEmpty()) {
			// create empty map as all items should be part of the original list
			HashMap<String, PlanItemInfoNode> uidToadditionalyRetrievedPlannItemInfoNodeMap = new HashMap<String, PlanItemInfoNode>();
			
			// gather link information and setup link dependencies
			processParentLinkInformation(allPlanItemInfoNodes, uidToadditionalyRetrievedPlannItemInfoNodeMap, allPlanItemInfoNodes, linkInfo);
		
			// HashMap order is unspecified, so the order of topLevelItems is too. Marking a node
			// included before handleMismatchingGroup stops includeParents from climbing past it.
			for (PlanItemInfoNode node : allPlanItemInfoNodes.values()) {
				if (node.isNestedTopLevelItem()) {
					nestedTopLevelItems.add(node.planItemInfo());
				}
				if (node.isTopLevelItem()) {
					topLevelItems.add(node.planItemInfo());
					node.setIncluded();
					fPerfMeter.begin("handleMismatchingGroup[]");
					handleMismatchingGroup(topLevelItems, null, node);
					fPerfMeter.end();
				}
			}
			
			// Anything not reached as top-level, or through a group mismatch, is reported as not
			// included.
			for (PlanItemInfoNode node : allPlanItemInfoNodes.values()) {
				if (!node.isIncluded()) {
					notIncludedItems.add(node.planItemInfo());
				}
			}
		}
		
		fPerfMeter.end();		

		return nestedTopLevelItems;
	}

	/**
	 * Resolves the parent of the elements in the given nodesOfInterestMap.
	 * 
	 * @param allPlanItemInfoNodes all elements known by now
	 * @param uidToadditionalyRetrievedPlannItemInfoNodeMap an empty map that will later
	 * 		contain all elements that were retrieved in order to resolve the parent.
	 * @param nodesOfInterestMap the map of initially retrieved elements for which we now
	 * 		try to retrieve the parents
	 * @param linkInfo link information
	 * @throws TeamRepositoryException
	 */
	protected void processParentLinkInformation(HashMap<String, PlanItemInfoNode> allPlanItemInfoNodes, 
			HashMap<String, PlanItemInfoNode> uidToadditionalyRetrievedPlannItemInfoNodeMap,
			HashMap<String, PlanItemInfoNode> nodesOfInterestMap,
			LinkInfoAttribute linkInfo) throws TeamRepositoryException {
		
		fPerfMeter.begin("TopLevelPlanItemChooser.processParentLinkInformation");
		
		// link service for resolving the links
		ILinkServiceLibrary service = (ILinkServiceLibrary) fPlanResolveHelper.getService(ILinkService.class)
				.getServiceLibrary(ILinkServiceLibrary.class);
		
		final IReferenceFactory factory = IReferenceFactory.INSTANCE;
		
			List<IReference> references = new ArrayList<IReference>(nodesOfInterestMap.size());
			for (PlanItemInfoNode node : nodesOfInterestMap.values()) {
				IItemReference reference = factory.createReferenceToItem(node.planItemInfo().handle);
				references.add(reference);
			}
		
			// Runs at least once, so an empty map still makes one findLinks call with empty
			// arrays. The caller above avoids that with its isEmpty check.
			do {
				// Chunks hold at most 2048 references. For example, 5000 references give chunks of
				// 2048, 2048 and 904, which is three findLinks calls.
				int len = Math.min(references.size(), 2048);
				
				// operate on chunks of limited size
				List<IReference> chunk = references.subList(0, len);
				
				// Retrieve all links from or to our list of references
				fPerfMeter.begin("ILinkServiceLibrary.findLinks(s)");
				ILinkQueryPage page = service.findLinks(
						new String[] { linkInfo.getLinkType() }, 
						false,
						chunk.toArray(EMPTY),
						null,
						true,
						chunk.toArray(EMPTY),
						null,
						true);
				fPerfMeter.end();
				
				// Clearing the subList view removes these elements from references, which is what
				// advances the loop. toArray already copied them for findLinks.
				chunk.clear();
				
				updateNodesWithLinks(allPlanItemInfoNodes, uidToadditionalyRetrievedPlannItemInfoNodeMap, page.getAllLinksFromHereOn().iterator(), linkInfo);
			} while (!references.isEmpty());
		
		fPerfMeter.end();
	}

	/**
	 * Fetch all work item nodes that may be used in further lower plan levels
	 * 
	 * @param nodes the empty map for adding newly retrieves items
	 * @param groupIdProvider group provider for processing grouping information
	 * @param linkInfo link info
	 * @param itemUUIDs an optional set of work item UUIDs for which data shall be 
	 *                  retrieved, if <code>null</code> than all data is retrieved
	 * @return a map of retrieved plan plan item nodes 
	 */
	protected HashMap<String, PlanItemInfoNode> fetchAllPlanItemsNodes(HashMap<String, PlanItemInfoNode> nodes, IGroupIdProvider groupIdProvider, LinkInfoAttribute linkInfo, UUID[] itemUUIDs)
			throws TeamRepositoryException {
		
		fPerfMeter.begin("TopLevelPlanItemChooser.fetchAllPlanItemsNodes");
		
		PlanItemInfoNodeSelector selector = new PlanItemInfoNodeSelector(groupIdProvider);
		
		DataRowIterator<PlanItemInfoNode> dataIter;
		// A non-null array restricts the query to those items through the selector's include
		// predicate.
		if (itemUUIDs != null) {
		
			selector.addIncludes(itemUUIDs);

			dataIter = fPlanResolveHelper.createFetchedWorkItemsByUidInfoIterator(selector);
			
		} else {
			dataIter = fPlanResolveHelper.createWorkItemInfoIterator(selector);
		}
		
		try {
			while (dataIter.hasNext()) {
				PlanItemInfoNode next = dataIter.next();
				// Null rows are skipped. A repeated UUID replaces the earlier node.
				if (next != null) {
					nodes.put(next.planItemInfo().handle.getItemId().getUuidValue(), next);
				}
			}
		} finally {
			// Closes the iterator even when iteration throws.
			dataIter.close();
		}
		
		fPerfMeter.end();
		
		return nodes;
	}

	/**
	 * Check if this node and its parent should be put into the top-level items list.
	 * 
	 * @param parentNode the parent node or <code>null</code>
	 * @param processedNode the node that is processed now and may be added as top level item.
	 */
	private void handleMismatchingGroup(Collection<PlanItemInfo> topLevelItems,
			PlanItemInfoNode parentNode, 
			PlanItemInfoNode processedNode) {
		
		// Post-order: descendants are checked before this node. There is no visited set, so the
		// recursion ends only if child links form no cycle.
		List<PlanItemInfoNode> children = processedNode.getChildren();
		
		for (PlanItemInfoNode child : children) {
			handleMismatchingGroup(topLevelItems, processedNode, child);
		}
		
		if (shouldIncludeNodeAndItsParents(parentNode, processedNode)) {
			// include this element and all parent element
			includeParents(topLevelItems, processedNode);
		}
		return;
	}

	/**
	 * Check if the node and its parent should be put into the top-level items list.
	 * 
	 * @param parentNode the parent node or <code>null</code>
	 * @param processedNode the node that is processed now and may be added as top level item.
	 */
	protected boolean shouldIncludeNodeAndItsParents(PlanItemInfoNode parentNode, PlanItemInfoNode processedNode) {
		// A child whose group differs from its parent's is pulled in with its ancestors. For
		// example, a parent in group A with a child in group B includes the child.
		return !processedNode.isIncluded() &&
			parentNode != null &&
			!parentNode.groupId().equals(processedNode.groupId());
	}

	/**
	 * Mark the nodes as included and also add the parents of the operation gorup.
	 * 
	 * @param topLevelItems collection the included items are added to
	 * @param node the node to include
	 */
	private void includeParents(Collection<PlanItemInfo> topLevelItems, PlanItemInfoNode node) {

		// Ancestors are added before the node, so topLevelItems lists them top-down. Parents
		// already included are not visited again.
		for (PlanItemInfoNode parent : node.getParents()) {
			if (!parent.isIncluded()) {
				includeParents(topLevelItems, parent);
			}
		}
		
		topLevelItems.add(node.planItemInfo());
		node.setIncluded();
	}
	
	/**
	 * Updates the link/dependency information of the plan item info nodes with the retrieved information.
	 * 
	 * @param uidToPlanItemInfoNodeMap original map of plan info nodes
	 * @param additionalUidToPlanItemInfoNodeMap additional work item info nodes that may 
	 * 		also resolved including dependant children deeper in hierarchy
	 * @param linkIterator the iterator for retrieved link information
	 * @param linkInfo link info
	 * @throws TeamRepositoryException 
	 */
	protected void updateNodesWithLinks(HashMap<String, PlanItemInfoNode> uidToPlanItemInfoNodeMap,
			HashMap<String, PlanItemInfoNode> additionalUidToPlanItemInfoNodeMap, 
			Iterator<ILink> linkIterator,
			LinkInfoAttribute linkInfo) throws TeamRepositoryException {

		fPerfMeter.begin("TopLevelPlanItemChooser.updateNodesWithLinks");
		
		// Swaps which link end becomes the parent. By default the link target is the parent of the
		// link source.
		boolean useTargetEndpoint = linkInfo.usesTargetEndpoint(); 
		
		while (linkIterator.hasNext()) {
			ILink link = linkIterator.next();
			final IReference targetRef = useTargetEndpoint ? link.getSourceRef() : link.getTargetRef();
			final IReference sourceRef = useTargetEndpoint ? link.getTargetRef() : link.getSourceRef();
			IWorkItemHandle targetWorkItemHandle = ReferenceUtils.resolveReferenceToWorkItemHandle(targetRef, linkInfo.getContext());
			IWorkItemHandle sourceWorkItemHandle = ReferenceUtils.resolveReferenceToWorkItemHandle(sourceRef, linkInfo.getContext());

			// Links whose ends do not resolve to work items, or whose source is not a fetched
			// node, are ignored.
			if (sourceWorkItemHandle != null && targetWorkItemHandle != null) {
				PlanItemInfoNode targetNode = uidToPlanItemInfoNodeMap.get(targetWorkItemHandle.getItemId().getUuidValue());
				PlanItemInfoNode sourceNode = uidToPlanItemInfoNodeMap.get(sourceWorkItemHandle.getItemId().getUuidValue());
				if (sourceNode != null) {
					if (targetNode != null && noCircularDependency(sourceNode.planItemInfo().handle.getItemId(), targetNode)) {
						sourceNode.addParent(targetNode);
					} else {
						// target is not in the list or would create a cycle: keep source as nested top level item
						sourceNode.setNestedTopLevelItem();
					}
				} 
			}
		}
		
		fPerfMeter.end();
	}

	/**
	 * Check if the target node does not contain a circular dependency.
	 * 
	 * @param sourceId the work item ID of all source nodes that are followed
	 * @param targetNode the node that is processed now
	 * @return <code>true</code> if no circular dependency was found, <code>false</code> else
	 */
	protected boolean noCircularDependency(UUID sourceId, PlanItemInfoNode targetNode) {
		// Walks up from the proposed parent. Example: B's first parent is A, and a link would make
		// B the parent of A. Then noCircularDependency(A, B) reaches A and returns false, so A is
		// marked nested top-level instead.
		if (sourceId.equals(targetNode.planItemInfo().handle.getItemId())) {
			return false;
		}
		
		// follow the first parent
		for (Iterator iterator = targetNode.getParents().iterator(); iterator.hasNext();) {
			PlanItemInfoNode target = (PlanItemInfoNode) iterator.next();
			return noCircularDependency(sourceId, target);
		}
		
		return true;
	}
}

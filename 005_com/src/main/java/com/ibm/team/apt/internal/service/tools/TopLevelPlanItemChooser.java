/*
 * Works out which plan items start out included in a plan view. Each work item row from the plan
 * helper becomes a node keyed by its item UUID string. Parent links of one configured link type
 * are then queried in chunks and wired into the nodes, and finally the node tree is walked.
 * fetchInitiallyIncludedPlanItems drives the whole run, and the node map it builds lives only for
 * that call and is handed down to the helpers. A node whose parent lies outside the set, or would
 * close a cycle, is marked nested top-level. A child whose group id differs from its parent's adds
 * itself and its not-yet-included ancestors to the top-level output.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;
import com.ibm.team.apt.internal.service.rest.PerfMeter;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper.PlanItemInfo;
import com.ibm.team.apt.internal.service.tools.GroupIdProviderFactory.IGroupIdProvider;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TopLevelPlanItemChooser {

	/**
	 * Used only as the type template for toArray when building the reference arrays for findLinks.
	 */
	private static final IReference[] EMPTY = new IReference[0];
	private AbstractPlanResolveHelper fPlanResolveHelper;
	private final PerfMeter fPerfMeter;

	public TopLevelPlanItemChooser(AbstractPlanResolveHelper planResolveHelper, PerfMeter perfMeter) {
		fPlanResolveHelper= planResolveHelper;
		fPerfMeter= perfMeter;
	}

	/**
	 * Fills the two caller-supplied collections in place and returns the nested top-level items.
	 * The nested and top-level checks are independent, so a node that answers true to both ends up
	 * in both outputs.
	 */
	public Collection<PlanItemInfo> fetchInitiallyIncludedPlanItems(ResultDTO result,
				Collection<PlanItemInfo> topLevelItems, Collection<PlanItemInfo> notIncludedItems, IGroupIdProvider groupIdProvider, LinkInfoAttribute linkInfo)
			throws TeamRepositoryException {
		fPerfMeter.begin();
		HashMap<String, PlanItemInfoNode> allPlanItemInfoNodes = fetchAllPlanItemsNodes(groupIdProvider);
		// The count is the number of distinct item UUIDs read, set before any inclusion decision
		// is made.
		result.setCount(allPlanItemInfoNodes.size());
		Collection<PlanItemInfo> nestedTopLevelItems = new ArrayList<PlanItemInfo>();
		// With no rows there is nothing to query, so the link lookup and both passes are skipped
		// and the output collections stay untouched.
		if (!allPlanItemInfoNodes.isEmpty()) {
			retriveParentLinkInformation(allPlanItemInfoNodes, linkInfo);
			for (PlanItemInfoNode node : allPlanItemInfoNodes.values()) {
				if (node.isNestedTopLevelItem()) {
					nestedTopLevelItems.add(node.planItemInfo());
				}
				if (node.isTopLevelItem()) {
					topLevelItems.add(node.planItemInfo());
					node.setIncluded();
					fPerfMeter.begin("handleMismatchingGroup[]"); //$NON-NLS-1$
					// Passing a null parent keeps the top-level node itself from being compared;
					// only its descendants are checked against their own parents.
					handleMismatchingGroup(topLevelItems, null, node);
					fPerfMeter.end();
				}
			}
			// Must run after the loop above, because handleMismatchingGroup can include nodes that
			// are not top-level.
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
	 * Retrieves the data how the plan items are linked
	 * @param allPlanItemInfoNodes the plan item nodes by item id, updated with their parents
	 * @param linkInfo the link type and context used to find the parents
	 */
	private void retriveParentLinkInformation(HashMap<String, PlanItemInfoNode> allPlanItemInfoNodes, LinkInfoAttribute linkInfo) throws TeamRepositoryException {
		fPerfMeter.begin();
		ILinkServiceLibrary service = (ILinkServiceLibrary) fPlanResolveHelper.getService(ILinkService.class).getServiceLibrary(ILinkServiceLibrary.class);
		IReferenceFactory factory = IReferenceFactory.INSTANCE;
		// One item reference per node; the list is consumed chunk by chunk below and is empty when
		// the loop ends.
		List<IReference> references = new ArrayList<IReference>(allPlanItemInfoNodes.size());
		for (PlanItemInfoNode node: allPlanItemInfoNodes.values()) {
			IItemReference reference = factory.createReferenceToItem(node.planItemInfo().handle);
			references.add(reference);
		}
		String[] linkTypeIds = new String[] {linkInfo.getLinkType()};
		List<IReference> chunk;
		// Each call sends at most 2048 references, so 5000 nodes take three calls of 2048, 2048
		// and 904. chunk is a subList view, so it is copied with toArray before chunk.clear()
		// removes those entries from references, which shrinks the list and ends the loop. The
		// same chunk goes into both reference positions of findLinks.
		do {
			int len = Math.min(references.size(), 2048);
			chunk = references.subList(0, len);
			fPerfMeter.begin("ILinkServiceLibrary.findLinks(s)"); //$NON-NLS-1$
			ILinkQueryPage page = service.findLinks(linkTypeIds, false, chunk.toArray(EMPTY), null, true, chunk.toArray(EMPTY), null, true);
			fPerfMeter.end();
			chunk.clear();
			// Links are applied per chunk, so links from a later chunk see the parents already
			// added from earlier chunks during the cycle check.
			updateNodesWithLinks(allPlanItemInfoNodes, page.getAllLinksFromHereOn().iterator(), linkInfo);
		} while (!references.isEmpty());
		fPerfMeter.end();
	}
	
	private HashMap<String, PlanItemInfoNode> fetchAllPlanItemsNodes(IGroupIdProvider groupIdProvider)
			throws TeamRepositoryException {
		fPerfMeter.begin();
		// The iterator is closed in finally even when reading a row throws.
		DataRowIterator<PlanItemInfoNode> dataIter= fPlanResolveHelper.createWorkItemInfoIterator(new PlanItemInfoNodeSelector(groupIdProvider));
		HashMap<String, PlanItemInfoNode> nodes= new HashMap<String, PlanItemInfoNode>();
		try {
			while (dataIter.hasNext()) {
				PlanItemInfoNode next= (PlanItemInfoNode) dataIter.next();
				// Null rows are skipped; a later row with the same item UUID replaces the earlier
				// one.
				if (next != null) {
					nodes.put(next.planItemInfo().handle.getItemId().getUuidValue(), next);
				}
			}
		}
		finally {
			dataIter.close();
		}
		fPerfMeter.end();
		return nodes;
	}

	/**
	 * Post-order walk: children are handled before the node itself. A node not yet included whose
	 * group id differs from its parent's is included together with its not-yet-included ancestors;
	 * already included nodes are left alone.
	 */
	private void handleMismatchingGroup(Collection<PlanItemInfo> topLevelItems, PlanItemInfoNode parentNode, PlanItemInfoNode processedNode) {
		List<PlanItemInfoNode> children= processedNode.getChildren();
		for (PlanItemInfoNode child : children) {
			handleMismatchingGroup(topLevelItems, processedNode, child);
		}
		if (!processedNode.isIncluded() && parentNode != null && !parentNode.groupId().equals(processedNode.groupId())) {
			// mismatching group id with parent, needs to be included in the result.
			includeParents(topLevelItems, processedNode);
		}
	}

	/**
	 * Ancestors are included before the node, so each parent precedes its child in topLevelItems.
	 * Parents that are already included are not revisited. The recursion ends because every parent
	 * edge was added only after noCircularDependency returned true.
	 */
	private void includeParents(Collection<PlanItemInfo> topLevelItems, PlanItemInfoNode node) {
		for (PlanItemInfoNode parent: node.getParents()) {
			if (!parent.isIncluded()) {
				includeParents(topLevelItems, parent);
			}
		}
		topLevelItems.add(node.planItemInfo());
		node.setIncluded();
	}
	
	private void updateNodesWithLinks(HashMap<String, PlanItemInfoNode> uidToPlanItemInfoNodeMap, Iterator<ILink> linkIterator, LinkInfoAttribute linkInfo) {
		fPerfMeter.begin();
		// The flag swaps the roles of the link ends. For a link from A to B, A is normally the
		// child and B the parent; with the flag set, B is the child and A the parent.
		boolean useTargetEndpoint = linkInfo.usesTargetEndpoint();
		while (linkIterator.hasNext()) {
			ILink link = linkIterator.next();
			IReference targetRef = useTargetEndpoint ? link.getSourceRef() : link.getTargetRef();
			IReference sourceRef = useTargetEndpoint ? link.getTargetRef() : link.getSourceRef();
			IWorkItemHandle targetWorkItemHandle = resolveReference(targetRef, linkInfo.getContext());
			IWorkItemHandle sourceWorkItemHandle = resolveReference(sourceRef, linkInfo.getContext());
			// A link where either end does not resolve to a work item handle is ignored.
			if (sourceWorkItemHandle == null || targetWorkItemHandle== null) {
				continue;
			}
			
			final PlanItemInfoNode targetNode= uidToPlanItemInfoNodeMap.get(targetWorkItemHandle.getItemId().getUuidValue());
			final PlanItemInfoNode sourceNode= uidToPlanItemInfoNodeMap.get(sourceWorkItemHandle.getItemId().getUuidValue());
			
			// Only the child end must be a plan node. If the parent is outside the set, or adding
			// it would make the child its own ancestor, the child is marked nested top-level;
			// otherwise the edge is added.
			if (sourceNode != null) {
				// Check for circular dependencies
				if (targetNode == null || !noCircularDependency(sourceNode.planItemInfo().handle.getItemId(), targetNode)) {
					// no usable parent, mark it as a nested top-level item
					sourceNode.setNestedTopLevelItem();
				} else {
					sourceNode.addParent(targetNode);
				}
			}
		}
		fPerfMeter.end();
	}

	/**
	 * Returns false when sourceId is targetNode's own id or the id of any of its ancestors, found
	 * by depth-first recursion over getParents. True means making targetNode a parent of sourceId
	 * keeps the parent graph free of cycles.
	 */
	boolean noCircularDependency(UUID sourceId, PlanItemInfoNode targetNode) {
		// shortcut
		if (sourceId.equals(targetNode.planItemInfo().handle.getItemId())) {
			return false;
		}
		for (Iterator iterator = targetNode.getParents().iterator(); iterator.hasNext();) {
			PlanItemInfoNode target = (PlanItemInfoNode) iterator.next();
			
			if (!noCircularDependency(sourceId, target)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Item references give their referenced item directly, and URI references go through
	 * resolveUriReference. Anything that is not an IWorkItemHandle, including null, yields null.
	 */
	private IWorkItemHandle resolveReference(IReference reference, WebUISerializationContext context) {
    	IWorkItemHandle targetWorkItemHandle= null;
    	Object item = reference.isItemReference() ?
    			((IItemReference)reference).getReferencedItem():
    			resolveUriReference((IURIReference)reference, context);
    	if (item instanceof IWorkItemHandle) {
    		targetWorkItemHandle = (IWorkItemHandle) item;
    	}
    	return targetWorkItemHandle;
    }
    
    private Object resolveUriReference(IURIReference uriReference, WebUISerializationContext context) {
    	Object resolved = null;
		try {
			resolved = uriReference.resolve();
			if (resolved == null) {
				URI uri = uriReference.createURI();
				// When plain resolution returns null, only URIs starting with the repository URL
				// are looked up as item locations; any other URI stays unresolved.
				if (uri.toString().startsWith(context.getRepositoryUrl())) {
					// link to the current repository
					Location location = Location.location(uri);
					resolved = context.getService(ILocationService.class).resolveItemHandle(location);
				}
			}
		} catch (TeamRepositoryException e) {
			// ignore exception, link will be treated as external link
		}
		// resolved only becomes non-null on a successful call, so any TeamRepositoryException
		// yields null and the caller skips the link.
		return resolved;
    }

}

/*
 * Creates work item links that were recorded as pending during an import, for one source working
 * copy at a time. Each UnresolvedLink pairs a target id string with an endpoint descriptor, and
 * createUnresolvedLinks resolves them in list order. A target found in the workItemsCache map is
 * linked directly. Otherwise, when external items are allowed and the id parses as an int, the
 * item is fetched from the repository, connected, linked and saved. Before any link is built,
 * createLink uses the created-links map and the source's references to skip self links and
 * duplicates, prune cycle-forming references and clear single-valued ends, so setLinksCache must
 * come first.
 */
package com.ibm.team.workitem.rcp.core.internal.csv;

import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaConfiguration;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class UnresolvedLinks {

	/**
	 * A pending link: the id of the item to link to, and the descriptor naming the link type and
	 * which end the source item takes.
	 */
	public static class UnresolvedLink {
		
		private final String fTargetLinkId;
		private final IEndPointDescriptor fDescriptor;
		
		public static UnresolvedLink create(String id, IEndPointDescriptor descriptor){
			return new UnresolvedLink(id, descriptor);
		}
		
		/**
		 * The id is null, so resolveSingle fails both of its branches and no link is ever created
		 * for this entry.
		 */
		public static UnresolvedLink createEmpty(IEndPointDescriptor descriptor){
			return new UnresolvedLink(null, descriptor);
		}
		
		public UnresolvedLink(String id, IEndPointDescriptor descriptor){
			this.fTargetLinkId = id;
			fDescriptor = descriptor;
		}
		
		public String getId(){
			return fTargetLinkId;
		}
		
		public IEndPointDescriptor getDescriptor(){
			return fDescriptor;
		}
	}
	
	private List<UnresolvedLink> fUnresolvedLinks;
	/**
	 * Links created so far, keyed by getKey as source id + endpoint id + target id; createLink
	 * reads and writes it, so it must be set before createUnresolvedLinks runs.
	 */
	private Map<String,ILink> fCreatedLinksCache;
	private IWorkItemClient fWorkItemClient;
	private ILinkManager fLinkManager;
	/**
	 * Set at the start of createUnresolvedLinks; resolveSingle and linkExistsRepository read it,
	 * so they only make sense during that call.
	 */
	private WorkItemWorkingCopy fSourceWorkItem;
	
	public UnresolvedLinks(List<UnresolvedLink> unresolvedLinks){
		this.fUnresolvedLinks = unresolvedLinks;
	}
	
	public void setLinksCache(Map<String,ILink> createdLinks){
		this.fCreatedLinksCache = createdLinks;
	}
	
	public void createUnresolvedLinks(WorkItemWorkingCopy sourceWorkItem, Map<String,UnresolvedWorkItemContainer> workItemsCache
										, boolean includeExternalWorkItems, BugzillaConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
		
		fSourceWorkItem = sourceWorkItem;
		// Client libraries are fetched from the configuration's repository on every call and kept
		// in fields for the private helpers.
		fWorkItemClient = (IWorkItemClient) configuration.getTeamRepository().getClientLibrary(IWorkItemClient.class);
		fLinkManager = (ILinkManager) configuration.getTeamRepository().getClientLibrary(ILinkManager.class);		
		
		// Order matters: each link created here enters the cache and changes the duplicate and
		// cycle checks for the links after it.
		for (UnresolvedLink unresolvedLink : fUnresolvedLinks){
			resolveSingle(unresolvedLink, workItemsCache, includeExternalWorkItems, monitor);
		}
	}
	
	private void resolveSingle(UnresolvedLink linkToResolve, Map<String,UnresolvedWorkItemContainer> workItemsCache
									, boolean includeExternalLinks, IProgressMonitor monitor) throws TeamRepositoryException{
		
		String targetLinkId = linkToResolve.getId();
		IEndPointDescriptor descriptor = linkToResolve.getDescriptor();
		
		// An id present in the import cache links to the working copy that container already
		// holds; nothing is saved here. A cancelled monitor skips the link silently.
		if (targetLinkId != null && workItemsCache.containsKey(targetLinkId) && !monitor.isCanceled()){
			UnresolvedWorkItemContainer unresolvedTargetWorkItem = workItemsCache.get(targetLinkId);
			createLink(fSourceWorkItem, unresolvedTargetWorkItem.getWorkingCopy(), descriptor, false);
		}
		else if (targetLinkId != null && includeExternalLinks && UnresolvedReferenceUtil.isNumeric(targetLinkId) && !monitor.isCanceled()){
			IWorkItem targetWorkitem = fWorkItemClient.findWorkItemById(Integer.valueOf(targetLinkId), IWorkItem.FULL_PROFILE, monitor);
			// A null result means no such work item, and the link is dropped without an error.
			if (targetWorkitem != null){
				createLinkToExternalItem(fSourceWorkItem, targetWorkitem, descriptor, monitor);
			}
		}
	}

	/**
	 * The flag makes the finally block disconnect only when connect returned normally, so a failed
	 * connect is not followed by a disconnect.
	 */
	private void createLinkToExternalItem(WorkItemWorkingCopy sourceItem,
			IWorkItemHandle target, IEndPointDescriptor descriptor, IProgressMonitor monitor) throws TeamRepositoryException {
		
		IWorkItemWorkingCopyManager workingCopyManager = fWorkItemClient.getWorkItemWorkingCopyManager();
		boolean disconnectTarget = false;
		try{
			workingCopyManager.connect(target, IWorkItem.FULL_PROFILE, monitor);
			disconnectTarget = true;
			WorkItemWorkingCopy targetItem = workingCopyManager.getWorkingCopy(target);
			createLink(sourceItem, targetItem, descriptor, true);
			// Only CANCEL and ERROR become an exception; warnings and OK pass. The finally block
			// still disconnects the target when this throws.
			IStatus status = fWorkItemClient.getWorkItemWorkingCopyManager().save(new WorkItemWorkingCopy[]{targetItem}, monitor);
			if (status.getSeverity() == IStatus.CANCEL || status.getSeverity() == IStatus.ERROR)
				throw new TeamRepositoryException(fWorkItemClient.getTeamRepository(), status.getMessage(), status.getException());
		}finally{
			if (disconnectTarget)
				workingCopyManager.disconnect(target);
		}
	}

	private void createLink(WorkItemWorkingCopy sourceItem,
			WorkItemWorkingCopy targetItem, IEndPointDescriptor descriptor, boolean isTargetExternal) throws TeamRepositoryException {
		
		// Compares item ids, so two working copies of one item also count as a self link.
		if (sourceItem.getWorkItem().sameItemId(targetItem.getWorkItem())){
			// cannot link a work item to itself
			return;
		}
		
		// Descriptors whose referenced type is not a work item produce no link and leave the cache
		// untouched.
		if (descriptor.getReferencedItemType() == IWorkItem.ITEM_TYPE ){
			
			boolean descriptorIsTarget = descriptor.isTarget();
			
			IEndPointDescriptor targetEndpointDescriptor = descriptor.getLinkType().getTargetEndPointDescriptor();
			IEndPointDescriptor sourceEndPointDescriptor = descriptor.getLinkType().getSourceEndPointDescriptor();	

			/*
			 * The cache key of a created link is built as sourceId + endpoint id + targetId, where endpoint
			 * is the end point named by the descriptor and reverseEndpoint is the opposite end of the link type.
			 */

			IEndPointDescriptor endpoint = sourceEndPointDescriptor;
			IEndPointDescriptor reverseEndpoint = targetEndpointDescriptor;
			// When the descriptor is the target end the roles swap: endpoint becomes the link
			// type's target end and reverseEndpoint its source end.
			if (descriptorIsTarget){
				reverseEndpoint = sourceEndPointDescriptor;
				endpoint = targetEndpointDescriptor;
			}
			
			
			// Example: source 10, target 20, endpoint id "x", reverse id "y" gives key "10x20" and
			// reverseKey "20y10".
			String key = getKey(sourceItem.getWorkItem().getId(), targetItem.getWorkItem().getId(), endpoint.getId());
			String reverseKey = getKey(targetItem.getWorkItem().getId(), sourceItem.getWorkItem().getId(), reverseEndpoint.getId());
			
			// A cache hit on reverseKey means the same link was already made from the other item;
			// the repository check looks at the source's references on both ends pointing to the
			// target.
			boolean linkExistsLocally = fCreatedLinksCache.containsKey(reverseKey);
			boolean linkExistsRepository = linkExistsRepository(targetItem.getWorkItem(), reverseEndpoint) || linkExistsRepository(targetItem.getWorkItem(), endpoint);
			
			if (linkExistsLocally || linkExistsRepository ){
				// Potential cycle introduced
				return;
			}

			// Repository references are pruned first, then cache entries, then single-valued ends
			// are cleared, all before the new link object exists.
			avoidRepositoryCycles(sourceItem, targetItem, endpoint, reverseEndpoint);
		
			avoidLocalCycles(sourceItem, targetItem, endpoint, reverseEndpoint);
			
			avoidDuplicatingSingleValuedLinks(sourceItem, targetItem, endpoint, reverseEndpoint);
			
			IItemReference sourceReference = WorkItemLinkTypes.createWorkItemReference(sourceItem.getWorkItem());
			IItemReference targetReference = WorkItemLinkTypes.createWorkItemReference(targetItem.getWorkItem());
			
			ILink createdLink = null;
			
			// For a target-end descriptor the source item is the link's source; otherwise the
			// arguments are swapped so the target item becomes the source.
			if (descriptorIsTarget){
				createdLink = fLinkManager.createLink(descriptor.getLinkType().getLinkTypeId(), sourceReference, targetReference);
				
				((AuditableLink)createdLink).setTargetRef(targetReference);
			}
			else{
				createdLink = fLinkManager.createLink(descriptor.getLinkType().getLinkTypeId(), targetReference, sourceReference);
				
				((AuditableLink)createdLink).setSourceRef(targetReference);
			}
			// Stored under key, which later calls for the opposite pair find as their reverseKey
			// or local cycle key.
			fCreatedLinksCache.put(key, createdLink);
		}
	}

	/**
	 * A single-valued end can hold one reference, so every existing reference on that end of each
	 * working copy is removed and the new link replaces it.
	 */
	private void avoidDuplicatingSingleValuedLinks(WorkItemWorkingCopy sourceItem, WorkItemWorkingCopy targetItem, IEndPointDescriptor endpoint, IEndPointDescriptor reverseEndpoint) {
		
		if (endpoint.isSingleValued()){
			IWorkItemReferences sourceReferences = sourceItem.getReferences();
			List<IReference> existingReferences = sourceReferences.getReferences(endpoint);
			for (IReference iReference : existingReferences) {
				sourceReferences.remove(iReference);
			}
		}
		if (reverseEndpoint.isSingleValued()){
			IWorkItemReferences targetReferences = targetItem.getReferences();
			List<IReference> existingReferences = targetReferences.getReferences(reverseEndpoint);
			for (IReference iReference : existingReferences) {
				targetReferences.remove(iReference);
			}
		}
	}

	/**
	 * Parts are joined with no separator; callers pass endpoint ids here, e.g. (10, 20, "x") gives
	 * "10x20".
	 */
	private String getKey(int sourceItemID, int targetItemID, String descriptorDisplayName) {
		return new StringBuilder(String.valueOf(sourceItemID)).append(descriptorDisplayName).append(targetItemID).toString();
	}

	/**
	 * Tracks created links participating in local links cycles. This cycles are introduced
	 * cause some link types are defined as symmetrical in repository and other as a regular links.
	 * This could lead to an scenario where the pair source/reverse type link already exist for some pair
   	 * of work items.
   	 *
   	 * When that situation occurs we must check if we are going to promote a consistent cycle or not. 
   	 * In case the link will promote one, no action has to be done. In the opposite scenario, the 
   	 * existing link must be removed
   	 */	
	private void avoidLocalCycles(WorkItemWorkingCopy sourceItem, WorkItemWorkingCopy targetItem, IEndPointDescriptor endpoint, IEndPointDescriptor reverseEndpoint) throws TeamRepositoryException {
		// Key 1 is a link already created from target to source on endpoint; key 2 is source to
		// target on reverseEndpoint. With source 10, target 20: "20x10" and "10y20".
		String localCycleKey1 = getKey(targetItem.getWorkItem().getId(),sourceItem.getWorkItem().getId(), endpoint.getId());
		String localCycleKey2 = getKey(sourceItem.getWorkItem().getId(), targetItem.getWorkItem().getId(), reverseEndpoint.getId());
		boolean inducesLocalCycle = fCreatedLinksCache.containsKey(localCycleKey1) || fCreatedLinksCache.containsKey(localCycleKey2);
		
		if (inducesLocalCycle){
			
			boolean consistenCycle = true;
			String localCycleKey;
			
			// Key 1 is checked first, so when both keys exist only key 1's entry is tested and
			// possibly removed.
			boolean isReverseCycleType = fCreatedLinksCache.containsKey(localCycleKey1);
			if (isReverseCycleType){
				consistenCycle = isConsistentCycle(sourceItem.getWorkItem(), targetItem.getWorkItem(), endpoint);
				localCycleKey = localCycleKey1;
			}
			else{
				consistenCycle = isConsistentCycle(sourceItem.getWorkItem(), targetItem.getWorkItem(), reverseEndpoint);
				localCycleKey = localCycleKey2;
			}

			// Only the cache entry is removed, so later duplicate checks no longer see that link.
			if (!consistenCycle){
				fCreatedLinksCache.remove(localCycleKey);
			}
		}
	}

	/**
	 * True only when both items match the endpoint's referenced type and the link type's source
	 * and target endpoint ids are equal.
	 */
	private boolean isConsistentCycle(IWorkItem sourceItem, IWorkItem targetItem, IEndPointDescriptor endpoint){
		boolean endpointsAreWorkItems = endpoint.checkReferencedItemType(sourceItem) && endpoint.checkReferencedItemType(targetItem);
		boolean sameEndpointType = endpoint.getLinkType().getSourceEndPointDescriptor().getId().equals(endpoint.getLinkType().getTargetEndPointDescriptor().getId());
		
		if (endpointsAreWorkItems && sameEndpointType)
			return true;
		else return false;
	}
	
	/**
	 * Tracks the existent links involved in work items cycles. A UnresolvedReference could introduce a cycle
	 * in the links graph from the destiny repository due to the existence of symmetric links and the merging(Link a -> b become a - b)
	 * of forward/reverse link types when those are defined as symmetrical. In case where the item will then become part of the cycle, then it will be removed
	 */
	private void avoidRepositoryCycles(WorkItemWorkingCopy sourceItem, WorkItemWorkingCopy targetItem, IEndPointDescriptor endpoint, IEndPointDescriptor reverseEndpoint) throws TeamRepositoryException {
		// Checks both directions: target references on endpoint that point to source, and source
		// references on reverseEndpoint that point to target.
		removeRepositoryCycles(targetItem, sourceItem, endpoint);
		removeRepositoryCycles(sourceItem, targetItem, reverseEndpoint);
	}

	private void removeRepositoryCycles(WorkItemWorkingCopy sourceItem, WorkItemWorkingCopy targetItem, IEndPointDescriptor endpoint) throws TeamRepositoryException {
		IWorkItemReferences references = sourceItem.getReferences();
		List<IReference> existingReferences = references.getReferences(endpoint);
		for (IReference reference : existingReferences) {
			IWorkItemHandle resolvedReference = (IWorkItemHandle)reference.resolve();
			boolean inducesRepositoryCycle = targetItem.getWorkItem().sameItemId(resolvedReference);
			// A back reference is dropped from the working copy unless isConsistentCycle accepts
			// it.
			if (inducesRepositoryCycle && !isConsistentCycle(sourceItem.getWorkItem(), targetItem.getWorkItem(), endpoint)){
				references.remove(reference);
			}
		}
	}

	/**
	 * Scans the import source working copy, not a passed item, and returns true on the first
	 * reference on endpoint that resolves to targetItem's id.
	 */
	private boolean linkExistsRepository(IWorkItem targetItem, IEndPointDescriptor endpoint) throws TeamRepositoryException {
		IWorkItemReferences sourceReferences = fSourceWorkItem.getReferences();
		List<IReference> existingReferences = sourceReferences.getReferences(endpoint);
		for (IReference iReference : existingReferences) {
			IWorkItemHandle resolvedReference = (IWorkItemHandle)iReference.resolve();
			if (targetItem.sameItemId(resolvedReference)){
				return true;
			}
		}
		return false;
	}
}

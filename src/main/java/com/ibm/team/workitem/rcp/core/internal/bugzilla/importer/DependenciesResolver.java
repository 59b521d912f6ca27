/*
 * Turns the space-separated IDs held in relationship attributes of imported work items into real
 * work item links once both ends exist in the repository. Callers register an imported item with
 * putInCache, keyed by the value of its ID attribute, and then call resolve, which runs seven
 * pairwise resolvers. Each resolver reads IDs from one attribute and connects a working copy for
 * every ID already cached. It then strips this item's ID from the partner's inverse attribute,
 * adds the link, and strips the matched IDs from this item. The item and all touched partners are
 * saved together, and the partner copies are disconnected afterwards.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.importer;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class DependenciesResolver {
	
	/**
	 * Each identifier names a custom attribute looked up in the work item's project area; the
	 * matching NAME constant is its localized display label.
	 */
	public static final String IS_DUPLICATE_OF_IDENTIFIER = "com.ibm.team.workitem.rcp.core.is_dup_of"; //$NON-NLS-1$
	public static final String IS_DUPLICATE_OF_NAME = Messages.DependenciesResolver_ATTRIBUTE_DUPLICATE_OF;
	
	public static final String DUPLICATES_IDENTIFIER = "com.ibm.team.workitem.rcp.core.duplicates"; //$NON-NLS-1$
	public static final String DUPLICATES_NAME = Messages.DependenciesResolver_ATTRIBUTE_DUPLICATES;
	
	public static final String BLOCKED_IDENTIFIER = "com.ibm.team.workitem.rcp.core.blocks"; //$NON-NLS-1$
	public static final String BLOCKED_NAME = Messages.DependenciesResolver_ATTRIBUTE_BLOCKS;
	
	public static final String DEPENDSON_IDENTIFIER = "com.ibm.team.workitem.rcp.core.dependson"; //$NON-NLS-1$
	public static final String DEPENDSON_NAME = Messages.DependenciesResolver_ATTRIBUTE_DEPENDS_ON;
	
	public static final String PARENT_IDENTIFIER = "com.ibm.team.workitem.rcp.core.parent"; //$NON-NLS-1$
	public static final String PARENT_NAME = Messages.DependenciesResolver_ATTRIBUTE_PARENT;
	
	public static final String CHILDREN_IDENTIFIER = "com.ibm.team.workitem.rcp.core.children"; //$NON-NLS-1$
	public static final String CHILDREN_NAME = Messages.DependenciesResolver_ATTRIBUTE_CHILDREN;
	
	public static final String RELATED_IDENTIFIER = "com.ibm.team.workitem.rcp.core.related"; //$NON-NLS-1$
	public static final String RELATED_NAME = Messages.DependenciesResolver_ATTRIBUTE_RELATED;
	
	
	
	// Bugzilla ID -> handle of the work item imported for it
	private Map<String,IWorkItemHandle> fCache;
	
	private ITeamRepository fTeamRepository;
	/**
	 * Used for attribute lookup, connecting and disconnecting working copies, and saving; it is
	 * set only when a repository is supplied.
	 */
	private IWorkItemClient fWorkItemClient;

	/**
	 * Attribute handles are found lazily from the project area of the first item that needs them
	 * and reused for later items; a lookup that returned null is tried again on the next call,
	 * since only a null field triggers it.
	 */
	private IAttribute fDupsAtt;
	private IAttribute fDupOfAtt;
	private IAttribute fBlocksAtt;
	private IAttribute fDependsOnAtt;
	private IAttribute fParentAtt;
	private IAttribute fChildrenAtt;
	private IAttribute fRelatedAtt;
	/**
	 * The value of this attribute serves as an item's ID, both as the cache key and as the token
	 * removed from partners' attributes.
	 */
	private IAttribute fIdAtt;	
	
	public DependenciesResolver(ITeamRepository teamRepository) {
		super();
		fCache = new HashMap<String, IWorkItemHandle>();
		fDupsAtt = null;
		fDupOfAtt = null;
		fBlocksAtt = null;
		fDependsOnAtt = null;
		fParentAtt = null;
		fChildrenAtt = null;
		fRelatedAtt = null;
		fIdAtt = null;
		
		fTeamRepository = teamRepository;
		if (fTeamRepository != null) {
			fWorkItemClient = (IWorkItemClient) fTeamRepository.getClientLibrary(IWorkItemClient.class);
		}
	}
	
	/**
	 * Items whose partners are not yet cached keep those IDs in their attributes, so a missed link
	 * is made later when the partner itself is resolved: if item 5 depends on 7 and 7 is imported
	 * later, resolving 7 finds 5 in its blocks value, removes 7 from 5's depends-on value, links 7
	 * to 5 and removes 5 from its own blocks value.
	 */
	public void resolve(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException, BugzillaException {

		List<WorkItemWorkingCopy> inverseItems = new ArrayList<WorkItemWorkingCopy>();
		
		try {
			// fix forward-backward relationship attributes
			inverseItems.addAll(resolveIsDupOf(workingCopy, monitor));
			// Both directions of the duplicate pair and of the blocks/depends-on pair are run, so
			// a relationship recorded on either side is picked up.
			inverseItems.addAll(resolveHasDuplicates(workingCopy, monitor));
			inverseItems.addAll(resolveBlocks(workingCopy, monitor));
			inverseItems.addAll(resolveDependsOn(workingCopy, monitor));
			inverseItems.addAll(resolveParent(workingCopy, monitor));
			inverseItems.addAll(resolveChildren(workingCopy, monitor));
			inverseItems.addAll(resolveRelated(workingCopy, monitor));				

			// save the work item and its inverse
			Set<WorkItemWorkingCopy> toSave = new HashSet<WorkItemWorkingCopy>(inverseItems);
			// Collecting into a set means entries that are equal are passed to save only once.
			toSave.add(workingCopy);
			IStatus status = fWorkItemClient.getWorkItemWorkingCopyManager().save(toSave.toArray(new WorkItemWorkingCopy[toSave.size()]), monitor);
			// Cancel and error both abort with an exception carrying the status message; warnings
			// and lower severities pass.
			if(status.getSeverity() == IStatus.CANCEL || status.getSeverity() == IStatus.ERROR) {
				throw new TeamRepositoryException(workingCopy.getTeamRepository(), status.getMessage(), status.getException());
			}
			
		} finally {
			// Runs even when saving fails, releasing the partner copies the resolvers connected;
			// the item's own working copy is left to the caller.
			for (WorkItemWorkingCopy copy : inverseItems) {
				fWorkItemClient.getWorkItemWorkingCopyManager().disconnect((IWorkItemHandle) copy.getWorkItem().getItemHandle());
			}
		}
	}
	
	/**
	 * Must be called for an item before other items can be linked to it; two items with the same
	 * ID value share one key, so only the later handle is kept.
	 */
	public void putInCache(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		String id = getBugzillaId(workingCopy, monitor);
		IWorkItemHandle handle = (IWorkItemHandle) workingCopy.getWorkItem().getItemHandle();
		fCache.put(id, handle);
	}
	
	private IWorkItemHandle getFromCache(String lookupId) {
		return fCache.get(lookupId);
	}
	
	public boolean isInCache(String lookupId) {
		if (fCache.containsKey(lookupId)){
			return true;
		}
		return false;
	}
	
	//
	// resolvers: for a given work item, compute inverse items.
	//    - update the work item itself (remove resolved IDs stored in attribute)
	//    - return inverse list
	//

	private List<WorkItemWorkingCopy> resolveHasDuplicates(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		if (fDupsAtt == null) {
			// Both attributes of the pair are fetched here because the resolver needs the inverse
			// side too; either may already have been filled by resolveIsDupOf.
			fDupsAtt = fWorkItemClient.findAttribute(workingCopy.getWorkItem().getProjectArea(), DUPLICATES_IDENTIFIER, monitor);
		}
		if (fDupOfAtt == null) {
			fDupOfAtt = fWorkItemClient.findAttribute(workingCopy.getWorkItem().getProjectArea(), IS_DUPLICATE_OF_IDENTIFIER, monitor);
		}
		return resolveBidirectionalRelationship(workingCopy, WorkItemEndPoints.DUPLICATE_WORK_ITEM, fDupsAtt, fDupOfAtt, monitor);
	}

	private List<WorkItemWorkingCopy> resolveIsDupOf(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		if (fDupsAtt == null) {
			fDupsAtt = fWorkItemClient.findAttribute(workingCopy.getWorkItem().getProjectArea(), DUPLICATES_IDENTIFIER, monitor);
		}
		if (fDupOfAtt == null) {
			fDupOfAtt = fWorkItemClient.findAttribute(workingCopy.getWorkItem().getProjectArea(), IS_DUPLICATE_OF_IDENTIFIER, monitor);
		}
		// Passing the same pair in the opposite order than resolveHasDuplicates is what makes this
		// the reverse direction.
		return resolveBidirectionalRelationship(workingCopy, WorkItemEndPoints.DUPLICATE_OF_WORK_ITEM, fDupOfAtt, fDupsAtt, monitor);
	}

	private List<WorkItemWorkingCopy> resolveDependsOn(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		if (fBlocksAtt == null) {
			fBlocksAtt = fWorkItemClient.findAttribute(workingCopy.getWorkItem().getProjectArea(), BLOCKED_IDENTIFIER, monitor);
		}
		if (fDependsOnAtt == null) {
			fDependsOnAtt = fWorkItemClient.findAttribute(workingCopy.getWorkItem().getProjectArea(), DEPENDSON_IDENTIFIER, monitor);
		}
		return resolveBidirectionalRelationship(workingCopy, WorkItemEndPoints.DEPENDS_ON_WORK_ITEM, fDependsOnAtt, fBlocksAtt, monitor);
	}

	private List<WorkItemWorkingCopy> resolveBlocks(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		if (fBlocksAtt == null) {
			fBlocksAtt = fWorkItemClient.findAttribute(workingCopy.getWorkItem().getProjectArea(), BLOCKED_IDENTIFIER, monitor);
		}
		if (fDependsOnAtt == null) {
			fDependsOnAtt = fWorkItemClient.findAttribute(workingCopy.getWorkItem().getProjectArea(), DEPENDSON_IDENTIFIER, monitor);
		}
		return resolveBidirectionalRelationship(workingCopy, WorkItemEndPoints.BLOCKS_WORK_ITEM, fBlocksAtt, fDependsOnAtt, monitor);
	}

	private List<WorkItemWorkingCopy> resolveChildren(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		if (fChildrenAtt == null) {
			fChildrenAtt = fWorkItemClient.findAttribute(workingCopy.getWorkItem().getProjectArea(), CHILDREN_IDENTIFIER, monitor);
		}
		if (fParentAtt == null) {
			fParentAtt = fWorkItemClient.findAttribute(workingCopy.getWorkItem().getProjectArea(), PARENT_IDENTIFIER, monitor);
		}
		return resolveBidirectionalRelationship(workingCopy, WorkItemEndPoints.CHILD_WORK_ITEMS, fChildrenAtt, fParentAtt, monitor);
	}

	private List<WorkItemWorkingCopy> resolveParent(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		if (fParentAtt == null) {
			fParentAtt = fWorkItemClient.findAttribute(workingCopy.getWorkItem().getProjectArea(), PARENT_IDENTIFIER, monitor);
		}
		if (fChildrenAtt == null) {
			fChildrenAtt = fWorkItemClient.findAttribute(workingCopy.getWorkItem().getProjectArea(), CHILDREN_IDENTIFIER, monitor);
		}
		return resolveBidirectionalRelationship(workingCopy, WorkItemEndPoints.PARENT_WORK_ITEM, fParentAtt, fChildrenAtt, monitor);
	}

	private List<WorkItemWorkingCopy> resolveRelated(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		if (fRelatedAtt == null) {
			fRelatedAtt = fWorkItemClient.findAttribute(workingCopy.getWorkItem().getProjectArea(), RELATED_IDENTIFIER, monitor);
		}
		// Related is symmetric, so the same attribute serves as both the forward and the inverse
		// side.
		return resolveBidirectionalRelationship(workingCopy, WorkItemEndPoints.RELATED_WORK_ITEM, fRelatedAtt, fRelatedAtt, monitor);
	}

	
	//
	//	RESOLVER Utils
	//
	
	private List<WorkItemWorkingCopy> resolveBidirectionalRelationship(WorkItemWorkingCopy workingCopy, IEndPointDescriptor endPoint, IAttribute resolvedAtt, IAttribute inverseAtt, IProgressMonitor monitor) throws TeamRepositoryException {
		// Changes nothing and returns an empty list when the attribute is absent from the project
		// area, empty on this item, or lacks an inverse attribute.
		if (resolvedAtt == null) {
			return Collections.emptyList();
		}
		
		
		String idsToResolve = getAttributeValue(workingCopy,resolvedAtt);
		
		if (idsToResolve == null) {
			return Collections.emptyList();
		}
		
		// if the dual attribute does not exist, don't do anything
		if (inverseAtt == null) {
			return Collections.emptyList();
		}
		
		// IDs are separated by single spaces; tokens not found in the cache are left in the
		// attribute for a later pass.
		final String[] ids = idsToResolve.split(" "); //$NON-NLS-1$
		List<String> newlyLinkedIds = new ArrayList<String>();
		List<WorkItemWorkingCopy> inverseItems = new ArrayList<WorkItemWorkingCopy>();
		for (int i=0; i < ids.length; i++) {
			IWorkItemHandle handle = getFromCache(ids[i]);
			
			if (handle != null) {
				IWorkItemWorkingCopyManager workingCopyManager = fWorkItemClient.getWorkItemWorkingCopyManager();
				ItemProfile<IWorkItem> profile = ItemProfile.createFullProfile(IWorkItem.ITEM_TYPE);
				// Connecting with a full profile loads the partner so its attributes can be
				// edited; resolve disconnects the copy after saving.
				workingCopyManager.connect(handle, profile, monitor);
				WorkItemWorkingCopy inverseItem = workingCopyManager.getWorkingCopy(handle);

				List<String> removedId = new ArrayList<String>();
				removedId.add(getBugzillaId(workingCopy, monitor));
				
				// Removes this item's ID from the partner's inverse value; for duplicates the link
				// is added only when that removal changed something, that is, when the partner
				// still listed this item, while every other relationship links regardless.
				boolean changed = removeForwardReference(inverseItem, removedId, inverseAtt);
				if (changed || endPoint != WorkItemEndPoints.DUPLICATE_WORK_ITEM) {
					workingCopy.getReferences().add(endPoint, WorkItemLinkTypes.createWorkItemReference(inverseItem.getWorkItem()));	
				}
				
				inverseItems.add(inverseItem);
				// Only IDs that were actually linked are recorded, so the later removal from this
				// item leaves unresolved IDs in place.
				newlyLinkedIds.add(ids[i]);
			}
		}
		
		// clear link attribute of processed work item
		removeForwardReference(workingCopy, newlyLinkedIds, resolvedAtt);
		
		// The caller must save these partner copies and disconnect them.
		return inverseItems;		
	}

	
	
	//
	//    UTILS
	//


	private static boolean removeForwardReference(WorkItemWorkingCopy workingCopy, List<String> removedIds, IAttribute att) throws TeamRepositoryException {
		// Returns true only when at least one token was removed. For example, the value "3 7 9 7"
		// with removedIds ["7"] loses both 7s and is stored as "3 9"; removing the last token
		// deletes the custom attribute instead of storing an empty string.
		if (removedIds.isEmpty() || att == null || !workingCopy.getWorkItem().hasAttribute(att)) {
			return false;
		}
		String value = getAttributeValue(workingCopy, att);
		List<String> list = new ArrayList<String>(Arrays.asList(value != null ? value.split(" ") : new String[0])); //$NON-NLS-1$
		// removeAll drops every occurrence and reports false when nothing matched, leaving the
		// attribute untouched.
		if(!list.removeAll(removedIds)) {
			return false;
		}
		StringBuilder builder = new StringBuilder();
		for(String element : list) {
			builder.append(element + " "); //$NON-NLS-1$
		}
		String updated = builder.toString().trim();
		if(updated.length() == 0) {
			workingCopy.getWorkItem().removeCustomAttribute(att);
		} else {
			workingCopy.getWorkItem().setValue(att, updated);
		}
		return true;
	}	
	
	/**
	 * Reads the value as a String, so the attribute must be string-valued; a null attribute, an
	 * attribute the item lacks, or an empty value all yield null, which callers treat as nothing
	 * to resolve.
	 */
	public static String getAttributeValue(WorkItemWorkingCopy workingCopy,
			IAttribute att) throws TeamRepositoryException {
		if (att != null) {
			if (workingCopy.getWorkItem().hasAttribute(att)){
				String _att = (String) workingCopy.getWorkItem().getValue(att);
				if ("".equals(_att)) { //$NON-NLS-1$
					return null;
				}else {
					return _att;
				}
			}
		}
		return null;
	}
	
	/**
	 * The attribute handle is found once and reused; the returned value is both this item's cache
	 * key and the token stripped from partners.
	 */
	private String getBugzillaId(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		if (fIdAtt == null) {
			fIdAtt = fWorkItemClient.findAttribute(workingCopy.getWorkItem().getProjectArea(), "com.ibm.team.workitem.rcp.core.url", monitor); //$NON-NLS-1$
		}

		return getAttributeValue(workingCopy, fIdAtt);
	}
}

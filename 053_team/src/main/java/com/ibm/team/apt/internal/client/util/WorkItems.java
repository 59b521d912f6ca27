package com.ibm.team.apt.internal.client.util;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_ResolvedWorkItem2;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IReconcileReport;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.util.EMFHelper;
import com.ibm.team.workitem.common.internal.util.ThreeWayDiffReport;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Helper class for work item operations.
 * 
 */
public class WorkItems {

	public static Identifier<IState> createState(String stateId) {
		// A null or empty id gives null instead of an identifier.
		if (stateId != null && stateId.length() > 0) {
			return Identifier.create(IState.class, stateId);
		} else {
			return null;
		}
	}

	/**
	 * Based on a work items workflow information determine whether the current state's group is the open group.
	 * 
	 * @param workItem the work item to check
	 * @param info the workflow information for the work item
	 * @return <code>true</code> if the work item's current state's group is the open group, <code>false</code> otherwise.
	 */
	public static boolean isOpen(IWorkItem workItem, IWorkflowInfo info) {
		// Both arguments are required; null fails the assertion.
		Assert.isNotNull(workItem);
		Assert.isNotNull(info);
		
		// 1 is the open state group
		return info.stateGroupContains(1, workItem.getState2());
	}

	/**
	 * Based on a work items workflow information determine whether the current state's group is the resolved group.
	 * 
	 * @param workItem the work item to check
	 * @param info the workflow information for the work item
	 * @return <code>true</code> if the work item's current state's group is the resolved group, <code>false</code> otherwise.
	 */
	public static boolean isResolved(IWorkItem workItem, IWorkflowInfo info) {
		Assert.isNotNull(workItem);
		Assert.isNotNull(info);
		
		// 2 is the resolved state group
		return info.stateGroupContains(2, workItem.getState2());
	}

	/**
	 * Retrieve the time spent working on the work item
	 * @param workItem
	 * @return time spent.
	 */
	public static long getTimeSpent(IWorkItem workItem) {
		// The cast requires the internal WorkItem implementation; any other IWorkItem throws
		// ClassCastException.
		return ((WorkItem)workItem).getTimeSpent();
	}

	/**
	 * Retrieve the corrected estimate for the work item
	 * @param workItem
	 * @return corrected estimate.
	 */
	public static long getCorrectedEstimate(IWorkItem workItem) {
		return ((WorkItem)workItem).getCorrectedEstimate();
	}
	
	/**
	 * Create a handle from a work item
	 * @param workItem the work item
	 * @return the handle
	 */
	public static IWorkItemHandle createHandle(IWorkItem workItem) {
		// The handle includes the state id, so it refers to this particular state of the item.
		return (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(
				workItem.getOrigin(), workItem.getItemId(), workItem.getStateId());
	}

	/**
	 * Create a location from a work item
	 * @param workItem the work item
	 * @return the location
	 */
	public static Location createLocation(IWorkItem workItem) {
		ITeamRepository repository = PlanningClientPlugin.getTeamRepository(workItem);
		return Location.itemLocation(workItem, repository.getRepositoryURI());
	}
	
	
	/**
	 * Gets the parent of one work item (not to be confused with a child link)
	 *
	 * @param item
	 * @param parentMap the (oid,dto) map for all the plan items of the current plan
	 * @return The parent if set, null otherwise.
	 */
	public static IWorkItemHandle getParent(IWorkItemWorkingCopyManager manager, IWorkItemHandle item, 
			ItemMap<IWorkItemHandle, DTO_ResolvedWorkItem2> parentMap) {
		boolean connected = false;
		IWorkItemHandle result = null;
		try {
			// Disconnects only after a successful connect. The finally block releases the
			// connection even when the parent lookup throws.
			connected = manager.connectLocal(item, ItemProfile.createProfile(IWorkItem.ITEM_TYPE, Collections.emptyList(), true));
			if (connected) {
				WorkItemWorkingCopy wc = manager.getWorkingCopy(item);
				if (wc != null) {
					result = getParent(wc, parentMap);
				}
			}
		} finally {
			if (connected) {
				manager.disconnect(item);
			}
		}
		return result;
	}
	
	/**
	 * Gets the parent of one work item (not to be confused with a child link)
	 *
	 * @param wc
	 * @param parentMap the (oid,dto) map for all the plan items of the current plan, or null if the wc is not part of a plan
	 * @return The parent if set, null otherwise.
	 */
	public static IWorkItemHandle getParent(WorkItemWorkingCopy wc, ItemMap<IWorkItemHandle, DTO_ResolvedWorkItem2> parentMap) {
		IItemHandle referencedItem = null;
		// References already on the working copy take precedence; the plan DTO is used only when
		// they are not loaded.
		if (wc.isReferencesSet()) {
			IWorkItemReferences references = wc.getReferences();
			List<IReference> parents = references.getReferences(WorkItemEndPoints.PARENT_WORK_ITEM);
			if (parents.size() == 0) {
				return null;
			}
			// use first parent
			IReference reference = parents.get(0);
			if (!reference.isItemReference()) {
				return null; // ignore any weird externalReferences
			}
			referencedItem = ((IItemReference)reference).getReferencedItem();
		} else {
			// get the info from the plan dto
			if (parentMap != null) {
				DTO_ResolvedWorkItem2 dto = parentMap.get(wc.getWorkItem());
				if (dto != null) {
					referencedItem = dto.getParent();
				}
			}
		}
		// Also returns null when no parent was found, because instanceof is false for null.
		if (!(referencedItem instanceof IWorkItemHandle)) {
			return null;
		}
		return (IWorkItemHandle) referencedItem;
	}

	/**
	 * Sets the parent of one work item (not be confused with a child link)
	 * 
	 * @param wc
	 * @param parent if null removes the parent link
	 * @param topLevelWorkItemTypes workItem types that may be top level, i.e. that may have no parent
	 */
	public static void setParent(WorkItemWorkingCopy wc, IWorkItem parent, Set<String> topLevelWorkItemTypes) {
		final IEndPointDescriptor endPoint = WorkItemEndPoints.PARENT_WORK_ITEM;
		final IWorkItemReferences references = wc.getReferences();
		List<IReference> parents = references.getReferences(endPoint);
		// remove all existing parents
		for (IReference reference : parents) {
			references.remove(reference);
		}
		if (parent != null) {
			IReference newParent = WorkItemLinkTypes.createWorkItemReference(parent);
			references.add(endPoint, newParent);
		}
	}
	
	/**
	 * Initialize the workingCopy with the current links, if the links object is not yet set.
	 * @param wc
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	public static void loadLinks(WorkItemWorkingCopy wc, IProgressMonitor monitor) throws TeamRepositoryException {
        // Does nothing if references are already set, so references already on the working copy
        // are not replaced by server links.
        if (wc.isReferencesSet()) {
			return;
		}
		final ITeamRepository repository = wc.getTeamRepository();
		final IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(repository);
		IWorkItemWorkingCopyManager manager = workItemClient.getWorkItemWorkingCopyManager();
		ILinkManager linkManager = (ILinkManager) repository.getClientLibrary(ILinkManager.class);
		IItemReference reference = WorkItemLinkTypes.createWorkItemReference(wc.getWorkItem());
		// Fetches from the server the links that have this work item as their source.
		ILinkCollection links = linkManager.findLinksBySource(reference, monitor).getAllLinksFromHereOn();
		manager.applyLinksUpdate(wc.getWorkItem(), new ArrayList<>(links));
	}
	
    /**
     * Replaces the base state of the working copy with the incoming server state
     * and merges the local changes with it.
     *
     * @param report
     * @param workingCopy
     */
    public static void refreshAndMergeWithServer(IReconcileReport report, WorkItemWorkingCopy workingCopy) {
        // refresh base with latest state from the server
        IWorkItem oldBaseState = ((WorkItemWorkingCopyImpl)workingCopy).getBaseState();
        ((WorkItemWorkingCopyImpl)workingCopy).setBaseState( (IWorkItem) EMFHelper.copy(report.getIncoming()));

        // The old base was captured before setBaseState replaced it; it serves as the common
        // ancestor, with local edits as outgoing and the server state as incoming.
        IWorkItem base = (IWorkItem)oldBaseState.getWorkingCopy();
        IWorkItem outgoing = workingCopy.getWorkItem();
        IWorkItem incoming = (IWorkItem) report.getIncoming().getWorkingCopy();
        @SuppressWarnings("restriction")
        ThreeWayDiffReport diffReport = new ThreeWayDiffReport (base, outgoing, incoming);
        diffReport.merge();
    }

}

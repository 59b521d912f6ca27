/*
 * Implements server-side source control operations through one transaction context: suspending
 * change sets out of a workspace, listing and removing the logged-in contributor's suspended
 * change sets, reading versionable states from a configuration, and editing a workspace's flows,
 * name and properties. Mutating methods lock first, then check read access through the validator
 * from ReadAccessUtils, then fetch the latest item and change a working copy that they return.
 * Suspend records Suspended entries before discarding the change sets from the workspace, and
 * finishes with a refresh result built from the parameter prepared at its start. Reads filter or
 * mask what the caller may not see instead of failing.
 */
package com.ibm.team.scm.service.internal;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.ChangeHistory;
import com.ibm.team.scm.common.internal.ChangeSet;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.Component;
import com.ibm.team.scm.common.internal.ComponentFlow;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.FlowEntry;
import com.ibm.team.scm.common.internal.StateSelection;
import com.ibm.team.scm.common.internal.Suspended;
import com.ibm.team.scm.common.internal.Versionable;
import com.ibm.team.scm.common.internal.VersionableHandle;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.ContributorRefreshParameter;
import com.ibm.team.scm.common.internal.dto.ContributorRefreshResult;
import com.ibm.team.scm.common.internal.dto.ItemHistoryResult;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.UpdateReport;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import com.ibm.team.scm.common.internal.util.SCMItemUtil;
import com.ibm.team.scm.common.internal.util.ValidationUtils;
import com.ibm.team.scm.service.internal.permissions.IScmReadAccessValidator;
import com.ibm.team.scm.service.internal.permissions.IVersionablePermissionProvider;
import com.ibm.team.scm.service.internal.permissions.ReadAccessUtils;
import com.ibm.team.scm.service.internal.permissions.VersionablePermissionsProvider;
import com.ibm.team.scm.service.internal.utils.ChangeHistoryUtils;
import com.ibm.team.scm.service.internal.utils.ChangeSetUtils;
import com.ibm.team.scm.service.internal.utils.ConfigurationUtils;
import com.ibm.team.scm.service.internal.utils.ContributorUtils;
import com.ibm.team.scm.service.internal.utils.IExceptionFactory;
import com.ibm.team.scm.service.internal.utils.ScmChangeEventUtils;
import com.ibm.team.scm.service.internal.utils.SuspendUtils;
import com.ibm.team.scm.service.internal.utils.WorkspaceUtils;
import com.ibm.team.scm.service.internal.utils.history.VersionableHistoryImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.emf.ecore.EClass;

public class ScmServiceInternal implements IScmService, IScmFsService {
    /**
     * Transaction context used for locking, fetching latest items, obtaining services and finding
     * the logged-in contributor.
     */
    private final ScmTransactionContext rtc;

    /**
     * Raises the error in suspend when an active change set is not among the workspace's recent
     * change history entries for its component.
     */
    private static final IExceptionFactory SUSPEND_ACTIVE_FROM_OTHER_WORKSPACE;

    /**
     * Suspending means recording each change set in the contributor's suspended set, unless it is
     * already there, and then discarding every given change set from the workspace. The result
     * pairs the discard report with a workspace refresh over the locked components.
     */
    public WorkspaceUpdateReportResult suspend(IWorkspaceHandle workspaceHandle, IChangeSetHandle[] changeSets, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        // Locks the affected components before anything is read or changed; removeSuspended calls
        // the same helper with a null workspace and a true flag.
        List<IComponentHandle> components = lockComponentsForChangeSetsAndSuspendedSet(workspaceHandle, changeSets, false);
        // The refresh parameter is built from the caller's state before any change, so the final
        // refresh reports against what the caller already had.
        WorkspaceRefreshParameter parm = AbstractScmService.initializeRefreshParameter(workspaceHandle, currentState, components, true, rtc);
        SuspendUtils.incrementSuspendedTime(rtc);
        validateSyncTimes(syncTimes);

        // Verify that user has permissions to read all components
        ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspaceHandle, components.toArray(new IComponentHandle[components.size()]));
        // Ensure these components are not involved in a port operation
        rtc.ensureNoCurrentPorts(workspaceHandle, components);
        // organize the changeSets
        final List<IChangeSetHandle> toSuspend = new ArrayList<IChangeSetHandle>();
        final List<IChangeSetHandle> toDiscard = new ArrayList<IChangeSetHandle>();
        // Only the first element's component is used to fetch the change history for each list, so
        // each list is treated as sharing one component.
        Map<UUID, List<ChangeSet>> cSets = ChangeSetUtils.organizeChangeSetHandles(changeSets, rtc);
        if (!cSets.isEmpty()) {
            Collection suspendedSet = SuspendUtils.getSuspendedSet(rtc.getLoggedInContributor(), rtc);
            for (List<ChangeSet> cSetList : cSets.values()) {
                // One change history fetch per list rather than per change set; its recent entries
                // are the reference for the active check below.
                ChangeHistory changeHistory = WorkspaceUtils.fetchChangeHistory(workspaceHandle, cSetList.get(0).getComponent(), rtc);
                List<ChangeSetHandle> recent = ChangeHistoryUtils.extractChangeSetHandles(changeHistory.getRecentEntries());
                for (ChangeSet cSet : cSetList) {
                    // A change set already in the suspended set gets no second record, yet it is
                    // still discarded from the workspace.
                    if (SuspendUtils.findSuspendedInSet(cSet, suspendedSet) == null) {
                        toSuspend.add(cSet);
                    }
                    toDiscard.add(cSet);
                    // An active change set missing from this workspace's recent entries aborts the
                    // call; because records are only created after this loop, nothing has been
                    // suspended when it throws.
                    if(cSet.isActive() && !ItemUtil.itemInCollection(cSet, recent)) {
                        throw SUSPEND_ACTIVE_FROM_OTHER_WORKSPACE.createException(Messages.getString("ScmServiceInternal.12"), cSet); //$NON-NLS-1$
                    }
                }
            }
        }
        // create the suspended items
        for(IChangeSetHandle changeSet :toSuspend) {
            SuspendUtils.createSuspendedRecord(changeSet, rtc);
        }
        IUpdateReport ur;
        // With no change sets to discard, for example an empty input array, no discard runs and
        // the report only carries the workspace's current time as its state before.
        if(toDiscard.size()>0) {
            ChangeSetHandle [] array = toDiscard.toArray(new ChangeSetHandle[toDiscard.size()]);
            // discard the change sets
            ur = discardChangeSetsInternal(workspaceHandle, false, array, false);
        } else {
            UpdateReport updateReport = ScmDtoFactory.eINSTANCE.createUpdateReport();
            long time = rtc.fetchLatest(workspaceHandle).getTime();
            updateReport.setStateBefore(time);
            ur = updateReport;
        }
        // make up the result
        WorkspaceUpdateReportResult result = ScmDtoFactory.eINSTANCE.createWorkspaceUpdateReportResult();
        result.setReport(ur);
        // The refresh covers only the components locked at the start, using the parameter built
        // before suspension.
        result.setRefreshResult(WorkspaceUtils.refresh(workspaceHandle,  parm, components, true, rtc));
        return result;
    }

    /**
     * Returns the contributor's suspended change sets, omitting those whose component the caller
     * cannot read; unreadable ones are dropped silently rather than raising an error.
     */
    public IChangeSetHandle[] getSuspended(ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        validateSyncTimes(syncTimes);
        Collection suspendedSet = SuspendUtils.getSuspendedSet(rtc.getLoggedInContributor(), rtc);

        int num = suspendedSet.size();
        // Keyed by change set item id, so two Suspended records naming the same change set yield
        // one result.
        Map<UUID, IChangeSetHandle> results = new HashMap<UUID, IChangeSetHandle>(num);
        for (final Iterator iter = suspendedSet.iterator(); iter.hasNext();) {
            Suspended sus= (Suspended)iter.next();
            final ChangeSetHandle changeSet = (ChangeSetHandle)sus.getChangeSet();
            results.put(changeSet.getItemId(), changeSet);
        }
        // check permissions
        List<ChangeSet> full = rtc.fetchLatest(new ArrayList<IChangeSetHandle> (results.values()));
        // The item-id comparator collapses handles to one per component: three change sets spread
        // over two components lead to fetching and validating two components.
        Set<IComponentHandle> components = new TreeSet<IComponentHandle>(ItemUtil.itemIdComparator);
        // Remembers each change set's component so the filter below needs no second fetch.
        Map<UUID, IComponentHandle> byComponent = new HashMap<UUID, IComponentHandle>();
        for (ChangeSet c : full) {
            components.add(c.getComponent());
            byComponent.put(c.getItemId(), c.getComponent());
        }
        List<Component> fetchLatest = rtc.fetchLatest(new ArrayList<IComponentHandle>(components));
        // The array is sized by the component count, and read[i] refers to comps[i], which is how
        // a false entry maps back to its component.
        IComponent [] comps = fetchLatest.toArray(new IComponent[components.size()]);
        IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
        boolean[] read = validator.validateManagedItems(comps);
        // Also compared by item id, so the contains check below matches component handles from the
        // change sets even when they are different objects.
        Set<IComponentHandle> forbidden = new TreeSet<IComponentHandle>(ItemUtil.itemIdComparator);
        for(int i=0; i<read.length; i++) {
            if(!read[i]) {
                forbidden.add(comps[i]);
            }
        }
        // strip change sets from forbidden components
        List<IChangeSetHandle> toReturn = new ArrayList<IChangeSetHandle>(results.size());
        // Iterates the deduplicated map, so each change set appears at most once in the output.
        for (IChangeSetHandle cs : results.values()) {
            IComponentHandle comp = byComponent.get(cs.getItemId());
            if (!forbidden.contains(comp)) {
                toReturn.add(cs);
            }
        }
        return toReturn.toArray(new IChangeSetHandle[toReturn.size()]);
    }

    /**
     * Removes change sets from the contributor's suspended set after locking their components,
     * checking read access on the change sets and bumping the suspended time, then reports the
     * contributor's refreshed state.
     */
    public ContributorRefreshResult removeSuspended(IChangeSetHandle[] changeSets, ContributorRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        lockComponentsForChangeSetsAndSuspendedSet(null, changeSets, true);
        ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(changeSets);
        validateSyncTimes(syncTimes);
        SuspendUtils.incrementSuspendedTime(rtc);
        SuspendUtils.removeSuspended(rtc.getLoggedInContributor(), changeSets, rtc, false, monitor);
        return ContributorUtils.getContributorState(currentState, rtc);
    }

    /**
     * Checks read access on the supplied change history, then returns at most limit history
     * entries for the versionable from that history.
     */
    public ItemHistoryResult getHistoryChangeSets(IVersionableHandle versionableHandle, ChangeHistory changeHistory, int limit) throws TeamRepositoryException {
        ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(changeHistory);
        return VersionableHistoryImpl.internalGetHistoryShallow(versionableHandle, changeHistory, limit, rtc);
    }
    

	/**
	 * Delegates to ConfigurationUtils, passing the transaction context along.
	 */
	public IAncestorReport[] locateAncestors(ConfigurationHandle configHandle, IVersionableHandle[] versionableItemHandles)
			throws TeamRepositoryException {
		return ConfigurationUtils.basicLocateAncestors(configHandle, versionableItemHandles, rtc);
	}
	
    /**
     * Checks read access on the baseline before delegating to the overload that takes the
     * transaction context.
     */
    public ConfigurationHandle retrieveConfigHandleFromBaseline(
            IBaselineHandle baselineHandle) throws TeamRepositoryException {
		ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(baselineHandle);
		return retrieveConfigHandleFromBaseline(baselineHandle, rtc);
	}
	
	/**
     * Returns the configuration handle of a component within a workspace.
     * 
     * @param workspaceHandle Workspace handle
     * @param componentHandle Component within the workspace handle
     * @return Returns the configuration handle
     * @throws TeamRepositoryException Thrown if there are problems executing
     */
	public ConfigurationHandle retrieveConfigHandleFromWorkspace(
			IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle)
			throws TeamRepositoryException {
		return WorkspaceUtils.retrieveConfigHandle(workspaceHandle, componentHandle, rtc);		
	}
	
	/**
	 * Returns an array parallel to the input handles: slot i holds the fetched state of handle i,
	 * or a placeholder whose state id is ItemUtil.DELETED_UUID. A placeholder is used when the
	 * configuration selects no state, the fetch is denied, or versionable-level permissions hide
	 * the item.
	 */
	@Override
	public Versionable[] retrieveItemsFromConfig(ConfigurationHandle configHandle, IVersionableHandle[] versionableItemHandles, 
	        String[] properties, ISynchronizationTimes[] syncTimes) throws TeamRepositoryException {
		validateSyncTimes(syncTimes);
		// Check read access on the component of the configuration
		IComponentHandle component = VersionablePermissionsProvider.getComponent(rtc, configHandle);
		// Access to the configuration's component is required up front; a denial here fails the
		// whole call, unlike per-item denials below.
		ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(component);		
		
		// Convert the IVersionableHandle[] to the unique set of UUIDs
		Set versionableItemIds = new HashSet();
		for (int i = 0; i < versionableItemHandles.length; i++) {
			versionableItemIds.add(versionableItemHandles[i].getItemId());
		}
		
		// The state selections are looked up by item id for each input handle.
		Map stateSelections = internalRetrieveStateSelectionsForItems(configHandle, Arrays.asList(versionableItemHandles), rtc);
		
		Versionable[] result = new Versionable[versionableItemHandles.length];
		List<IVersionableHandle> checkItemPerms = new ArrayList<IVersionableHandle>();
		
		for (int i = 0; i < versionableItemHandles.length; i++) {
		    UUID itemId = versionableItemHandles[i].getItemId();
		    
		    StateSelection sel = (StateSelection)stateSelections.get(itemId);
		    // Example: if the second handle has no selection, result[1] becomes a placeholder of
		    // that handle's item type and is not added to the permission check list.
		    if ((sel == null) || (sel.getState() == null)) {
		        result[i] = createPlaceholderForMissingItem(itemId, (ItemType) versionableItemHandles[i].getItemType());
		    }
		    else {
		        UUID itemStateId = sel.getState();
		        // Builds a state handle from the input handle with its state id set to the
		        // selected state.
		        VersionableHandle stateHandle = SCMItemUtil.newVersionableHandle(versionableItemHandles[i], true);
		        stateHandle.setStateId(itemStateId);
		        try {
		            // The fetch goes through the internal item service's trusted path; per-item
		            // permission is applied afterwards by the permission provider.
		            result[i] = (Versionable)fetchStateTrusted(stateHandle, properties, null);
		            // Only fetched states enter this list, so its order is what the accessible
		            // array below follows.
		            checkItemPerms.add(result[i]);
		        }
		        catch (PermissionDeniedException e) {
	                    // Items that cannot be read are replaced by a placeholder
	                    result[i] = createPlaceholderForMissingItem(itemId, (ItemType) versionableItemHandles[i].getItemType());
                }
		    }
		}
		if (!checkItemPerms.isEmpty()) {
			IVersionablePermissionProvider vpp = VersionablePermissionsProvider.createFor(rtc);
			// accessible[i] answers for checkItemPerms.get(i), so hidden item ids are collected by
			// that index.
			boolean[] accessible = vpp.validateForRead(rtc, component, checkItemPerms.toArray(new IVersionableHandle[checkItemPerms.size()]));
			Set<UUID> hidden = new HashSet<UUID>();
			for (int i = 0; i < accessible.length; i++) {
				if (!accessible[i]) {
					hidden.add(checkItemPerms.get(i).getItemId());
				}
			}
			
			if (!hidden.isEmpty()) {
				// Replacement is by item id, so if the same item appears in several input slots,
				// all of them are masked together.
				for (int i = 0; i < result.length; i++) {
					Versionable v = result[i];
					if (hidden.contains(v.getItemId())) {
						result[i] = createPlaceholderForMissingItem(v.getItemId(), (ItemType) v.getItemType());
					}
				}
				
				return result;
			}
		}

		return result;
	}
	
	/**
	 * Do a trusted fetch of a state through the internal item service.
	 */
	private IVersionable fetchStateTrusted(VersionableHandle stateHandle, String[] properties, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		return ((IInternalScmItemService)rtc.service(IInternalScmItemService.class)).fetchStateTrusted(stateHandle, properties);
	}

	/**
	 * Create a placeholder for the deleted item
	 *
	 */
	private Versionable createPlaceholderForMissingItem(UUID itemId,
			ItemType itemType) {
	    // Resolves the concrete EMF class for the item type and instantiates it through its
	    // package factory, so the placeholder has the same type as the requested item.
	    EClass eClass = ItemUtil.getTypeEClass(itemType);
	    Versionable versionableState = (Versionable)eClass.getEPackage().getEFactoryInstance().create(eClass);
		versionableState.setItemId(itemId);
		// The deleted state id is what marks this object as a placeholder rather than a real
		// state.
		versionableState.setStateId(ItemUtil.DELETED_UUID);
		return versionableState;
	}
	
	
	/**
	 * Replaces the workspace's whole flow list, sets its current flows, and resets every component
	 * flow, applying new settings only to components listed in the parallel arrays. Each current
	 * flow setting is checked against the new accept and deliver lists.
	 */
	public IWorkspace setWorkspaceFlows(IWorkspaceHandle workspace, IFlowEntry[] acceptFlows, IFlowEntry[] deliverFlows, CurrentFlows currentFlows, IComponentHandle[] components, CurrentFlows[] componentCurrentFlows, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
		if (workspace == null || acceptFlows == null || deliverFlows == null) {
			throw new TeamRepositoryException(new IllegalArgumentException());
		}
		// components[i] pairs with componentCurrentFlows[i], so both arrays must have the same
		// length.
		if (components.length != componentCurrentFlows.length) {
			throw new TeamRepositoryException(new IllegalArgumentException("components does not match componentCurrentFlows"));
		}
	    
		rtc.lock(Collections.singleton(workspace), null, null, Collections.EMPTY_LIST, null, null);
		ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspace, new IComponentHandle[0]);
		validateSyncTimes(syncTimes);
		// Validation runs before the working copy is changed, so a bad setting leaves the
		// workspace untouched.
		checkCurrentFlows(acceptFlows, deliverFlows, currentFlows);
    	Workspace copy = (Workspace)rtc.getWorkingCopy(rtc.fetchLatest(workspace));

    	// The old entries are discarded; accept flows are added first, then deliver flows.
    	copy.getFlows().clear();
		copy.getFlows().addAll(Arrays.asList(acceptFlows));
		copy.getFlows().addAll(Arrays.asList(deliverFlows));
    	copy.setCurrentFlows(currentFlows);
		// All four settings of every existing component flow are unset; a component flow with no
		// matching entry in components stays unset, and an entry matching no existing component
		// flow is ignored.
		for (ComponentFlow componentFlow: copy.getCurrentComponentFlows()) {
			componentFlow.getCurrentFlows().unsetCurrentAcceptFlow();
			componentFlow.getCurrentFlows().unsetCurrentDeliverFlow();
			componentFlow.getCurrentFlows().unsetDefaultAcceptFlow();
			componentFlow.getCurrentFlows().unsetDefaultDeliverFlow();
			for (int i = 0; i < components.length; i++) {
				if (componentFlow.getComponent().sameItemId(components[i])) {
					// A component's flows must refer to nodes in the same accept and deliver lists
					// as the workspace's flows.
					checkCurrentFlows(acceptFlows, deliverFlows, componentCurrentFlows[i]);
					componentFlow.setCurrentFlows(componentCurrentFlows[i]);
				}
			}
		}
    	// Constraints are checked once, after all edits to the copy are complete.
    	ValidationUtils.checkPropertyConstraints(copy);
        // Only streams trigger a change notification for the flows property.
        if(copy.isStream()) {      
            ScmChangeEventUtils.notifyPostStreamAttributeModification(rtc, copy, Workspace.FLOWS_PROPERTY, null);
        }
    	return copy;
    }
	
    /**
     * A null setting counts as found; a non-null setting must equal the flow node item id of some
     * entry in the matching list. Example: current accept X, default accept null, accept nodes [A,
     * X] passes; a current deliver Y absent from the deliver nodes makes the third check throw.
     */
    private void checkCurrentFlows(IFlowEntry[] acceptFlows, IFlowEntry[] deliverFlows, CurrentFlows currentFlows) throws TeamRepositoryException {
		if (currentFlows == null) {
			throw new TeamRepositoryException(new IllegalArgumentException());
		}
		boolean foundCurrentAccept = currentFlows.getCurrentAcceptFlow() == null;
		boolean foundDefaultAccept = currentFlows.getDefaultAcceptFlow() == null;
		boolean foundCurrentDeliver = currentFlows.getCurrentDeliverFlow() == null;
		boolean foundDefaultDeliver = currentFlows.getDefaultDeliverFlow() == null;
		// Each list is scanned only when one of its two settings still needs a match.
		if (!foundCurrentAccept || !foundDefaultAccept) {    	
			for (int i = 0; i < acceptFlows.length; i++) {
				if (((FlowEntry)acceptFlows[i]).getFlowNode().getItemId().equals(currentFlows.getCurrentAcceptFlow())) {
					foundCurrentAccept = true;
				}
				if (((FlowEntry)acceptFlows[i]).getFlowNode().getItemId().equals(currentFlows.getDefaultAcceptFlow())) {
					foundDefaultAccept = true;
				}
			}
		}
		if (!foundCurrentDeliver || !foundDefaultDeliver) {    	
			for (int i = 0; i < deliverFlows.length; i++) {
				if (((FlowEntry)deliverFlows[i]).getFlowNode().getItemId().equals(currentFlows.getCurrentDeliverFlow())) {
					foundCurrentDeliver = true;
				}
				if (((FlowEntry)deliverFlows[i]).getFlowNode().getItemId().equals(currentFlows.getDefaultDeliverFlow())) {
					foundDefaultDeliver = true;
				}
			}
		}
		// When several settings are missing, the first failing check in this order decides the
		// message.
		if (!foundCurrentAccept) {
			throw new TeamRepositoryException(new IllegalArgumentException("Specified current accept flow is not in the list of accept flows"));  		
		}
		if (!foundDefaultAccept) {
			throw new TeamRepositoryException(new IllegalArgumentException("Specified default accept flow is not in the list of accept flows"));  		
		}
		if (!foundCurrentDeliver) {
			throw new TeamRepositoryException(new IllegalArgumentException("Specified current deliver flow is not in the list of deliver flows"));  		
		}
		if (!foundDefaultDeliver) {
			throw new TeamRepositoryException(new IllegalArgumentException("Specified default deliver flow is not in the list of deliver entries"));  		
		}    	
    }
    
    /**
     * Sets the workspace's real name on a working copy after the lock, the access check and the
     * sync time check; only streams send a name change notification.
     */
    public IWorkspace setWorkspaceName(IWorkspaceHandle workspace, String desiredName, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
    	if (workspace == null || desiredName == null ) {
    		throw new TeamRepositoryException(new IllegalArgumentException());
    	}
    	// The workspace is locked before reading it, so the copy is based on the latest state
    	// under the lock.
    	rtc.lock(Collections.singleton(workspace), null, null, Collections.EMPTY_LIST, null, null);
		ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspace, new IComponentHandle[0]);
		validateSyncTimes(syncTimes);
		Workspace copy = (Workspace)rtc.getWorkingCopy(rtc.fetchLatest(workspace));
		copy.setRealName(desiredName);
        if(copy.isStream()) {      
            ScmChangeEventUtils.notifyPostStreamAttributeModification(rtc, copy, IWorkspace.NAME_PROPERTY, null);
        }
		return copy;
    }
    
    /**
     * Puts a property value on a working copy obtained through WorkspaceUtils; a null name is
     * rejected but this method does not reject a null value. It neither validates sync times nor
     * sends a stream notification.
     */
    public IWorkspace setWorkspaceProperty(IWorkspaceHandle workspace, String propertyName, String propertyValue, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle repoMonitor) throws TeamRepositoryException {
    	if (workspace == null || propertyName == null) {
    		throw new TeamRepositoryException(new IllegalArgumentException());
        }
        rtc.lock(Collections.singleton(workspace), null, null, Collections.EMPTY_LIST, null, null);
        ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspace, new IComponentHandle[0]);
        Workspace ws = WorkspaceUtils.getWorkingCopy(rtc.fetchLatest(workspace), rtc);
        ws.getProperties().put(propertyName, propertyValue);
        return ws;
    }
    
    /**
     * Removes one property from a working copy after the same lock and access check as
     * setWorkspaceProperty; sync times are not validated here.
     */
    public IWorkspace removeWorkspaceProperty(IWorkspaceHandle workspace, String propertyName, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle repoMonitor) throws TeamRepositoryException {
    	if (workspace == null || propertyName == null) {
    		throw new TeamRepositoryException(new IllegalArgumentException());
        }
        rtc.lock(Collections.singleton(workspace), null, null, Collections.EMPTY_LIST, null, null);
        ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspace, new IComponentHandle[0]);
        Workspace ws = WorkspaceUtils.getWorkingCopy(rtc.fetchLatest(workspace), rtc);
        ws.getProperties().remove(propertyName);
        return ws;
    }

}

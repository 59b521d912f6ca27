/*
 * Reports conflicts, accepts requested change sets into a workspace, and lists active change sets,
 * working over a workspace's component entries and their change histories. Each public operation
 * validates the sync times, checks workspace read access, skips components the validator rejects,
 * registers time dependencies with the shared transaction context, and reads items through
 * rtc.fetchLatest. The accept path groups change sets by component, rejects suspended change sets
 * and components the workspace lacks, then tries up to three orderings per component before
 * handing gaps to one port operation that runs after every component. Static helpers fetch change
 * sets and histories, record modified state selections and convert changes into id-based history
 * values.
 */
package com.ibm.team.scm.service.internal;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.AcceptFlags;
import com.ibm.team.scm.common.AcceptSuspendedChangeSetException;
import com.ibm.team.scm.common.GapException;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.BaselineHandle;
import com.ibm.team.scm.common.internal.Change;
import com.ibm.team.scm.common.internal.ChangeHistory;
import com.ibm.team.scm.common.internal.ChangeHistoryEntry;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.ChangeSet;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.Component;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ComponentEntryHandle;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.Conflict;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.MergeState;
import com.ibm.team.scm.common.internal.StateSelection;
import com.ibm.team.scm.common.internal.VersionableHandle;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.AcceptOperationDescriptor;
import com.ibm.team.scm.common.internal.dto.ComponentChangeSetsPair;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.UpdateReport;
import com.ibm.team.scm.service.internal.history.IVChange;
import com.ibm.team.scm.service.internal.history.IVItem;
import com.ibm.team.scm.service.internal.history.IVState;
import com.ibm.team.scm.service.internal.history.UUItem;
import com.ibm.team.scm.service.internal.history.UUState;
import com.ibm.team.scm.service.internal.history.VChange;
import com.ibm.team.scm.service.internal.patch.AcceptChangeSetsWithGapsOperation;
import com.ibm.team.scm.service.internal.permissions.IScmReadAccessValidator;
import com.ibm.team.scm.service.internal.permissions.ReadAccessUtils;
import com.ibm.team.scm.service.internal.utils.AcceptImpl;
import com.ibm.team.scm.service.internal.utils.ChangeHistoryUtils;
import com.ibm.team.scm.service.internal.utils.ComponentUtils;
import com.ibm.team.scm.service.internal.utils.ConflictUtils;
import com.ibm.team.scm.service.internal.utils.IExceptionFactory;
import com.ibm.team.scm.service.internal.utils.ItemReportStore;
import com.ibm.team.scm.service.internal.utils.SuspendUtils;
import com.ibm.team.scm.service.internal.utils.WorkspaceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every instance method reads, checks access and registers time dependencies through the shared
 * rtc field.
 */
public class ScmServiceInternal implements IScmService, IScmFsService {

    /**
     * Shared zero-length array that convertChange returns for a change with no merges, so no new
     * empty array is made per change.
     */
    private static final IVState[] EMPTY_VSTATE_ARRAY = new IVState[0];
    
    private final ScmTransactionContext rtc;
	
    /**
	 * {@inheritDoc}
	 */
	public IUpdateReport conflictReport(IWorkspaceHandle handle, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle progressMonitor) throws TeamRepositoryException {
	    // Sync times are validated before any item is read or any access check is made.
	    validateSyncTimes(syncTimes);
	    List<ComponentEntryHandle> entryHandles = new ArrayList(WorkspaceUtils.findComponentEntriesForWorkspace(handle,rtc));
	    Workspace workspace = WorkspaceUtils.retrieve(handle,rtc);
	    // Workspace-level read check with an empty component array; each component is checked
	    // separately in the loop through validateManagedItem.
	    ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspace, new IComponentHandle[0]);

	    // The workspace time is registered as a transaction dependency before the component
	    // entries are read.
	    rtc.addWorkspaceTimeDependency(workspace);
	    // snapshot component entries
	    List<ComponentEntry> entries = rtc.fetchLatest(entryHandles);
	    
	    // A single report gathers the conflicts of every readable component entry.
	    UpdateReport conflictReport=ScmDtoFactory.eINSTANCE.createUpdateReport();
	    IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
	    
	    for (ComponentEntry e : entries) {

	    	// The component is fetched only so the validator can decide whether this entry is
	    	// reported at all.
	    	IComponent comp = rtc.fetchLatest(e.getComponent());
	        if (!validator.validateManagedItem((IManagedItem)comp)) continue; // skip components the caller may not read

	        // The change history time dependency is registered only for components that passed the
	        // read check.
	        rtc.addChangeHistoryTimeDependency(e);
	    	Iterator i = e.getConflicts().iterator();
	    	while (i.hasNext()) {
	    		Conflict conflict = (Conflict) i.next();
	    		// Each conflict becomes an item conflict report tagged with the entry's component.
	    		conflictReport.conflicts().add(ConflictUtils.createItemConflictReport(conflict, e.getComponent()));	
	    	}	    	
	    	
	    	internalSetUnchangedConfigurationStateSummaries(e, conflictReport);
	    	
	    }
	    
	    // Before and after both carry the workspace's current time, because this operation only
	    // reads state and changes nothing.
	    conflictReport.setStateAfter(workspace.getTime());
	    conflictReport.setStateBefore(workspace.getTime());
	    
		return conflictReport;
	}
	
	/**
	 * Add a component entry for the change history's component to a workspace or stream
	 * @param workspace The workspace or stream to add the component entry to
	 * @param changeHistory The change history of the component
	 * @param baseline The baseline that specifies the component state
	 * @param flows
	 * @throws TeamRepositoryException
	 */
	private ComponentEntry addComponentEntry(Workspace workspace, ChangeHistory changeHistory, BaselineHandle baseline, CurrentFlows flows) throws TeamRepositoryException {
		// The component is taken from the change history itself, so the new entry and its history
		// name the same component.
		return WorkspaceUtils.addComponentEntry(workspace, changeHistory.getComponent(), changeHistory, baseline, flows, rtc);
	}

	/**
	 * Bit 1 of flags marks a preflight; bit 2 must be set for change sets with gaps to be ported;
	 * the report's before time is set before any change is applied.
	 */
	private UpdateReport internalAccept(Workspace workspace, int flags, ChangeHistoryEntry[] requestedEntries, IRepositoryProgressMonitorHandle progressMonitor) throws TeamRepositoryException {

		UpdateReport updateReport = ScmDtoFactory.eINSTANCE.createUpdateReport();
		updateReport.setStateBefore(workspace.getTime());
	    rtc.addWorkspaceTimeDependency(workspace);

	    // The port operation for change sets accepted with gaps.
	    // It is set up on-the-fly as we figure out what's going on.
	    AcceptChangeSetsWithGapsOperation portOperation = null;
	    
	    // Serves two roles: HashSet.add dedupes the component list below, and after the entry
	    // lookup only components without a workspace entry remain in it.
	    Set<UUID> unseenComponentIds = new HashSet(); // ids of components not yet matched to a component entry
	    List<IComponentHandle> components = new ArrayList();
	    Map<UUID, ChangeSet> changeSets = new HashMap<UUID, ChangeSet>();
	    for (int i = 0; i<requestedEntries.length; ++i) {
	    	ChangeSet changeSet = rtc.fetchLatest(requestedEntries[i].getChangeSet());
	    	// Change sets requested more than once collapse into one map entry keyed by item id.
	    	changeSets.put(changeSet.getItemId(), changeSet);
	    	if (unseenComponentIds.add(changeSet.getComponent().getItemId())) {
	    	    components.add(changeSet.getComponent());
	    	}
	    }
		
		// check for suspended changeSets
	    Map<UUID, IChangeSetHandle> suspendedChangeSets = SuspendUtils.getSuspendedChangeSets(rtc.getLoggedInContributor(), rtc);
		// The requested ids minus the suspended ids; if that differs from the requested set, at
		// least one requested change set is suspended. Example: requested {A, B}, suspended {B}
		// gives {A}, so the difference is {B} and change set B goes on the exception.
		Set<UUID> union = new HashSet(changeSets.keySet());
		union.removeAll(suspendedChangeSets.keySet());
		if (!union.equals(changeSets.keySet())) {
			// the accept contains a suspended ChangeSet
			Set<UUID> difference = new HashSet(changeSets.keySet());
			difference.removeAll(union);
			// Only one suspended change set is attached, the first the set's iterator yields.
			UUID first = difference.iterator().next();
			
			TeamRepositoryException tre = new AcceptSuspendedChangeSetException(Messages.getString("ScmServiceInternal.6"));  //$NON-NLS-1$ 
			tre.setData(changeSets.get(first));
			throw tre;
		}
	    
	    Collection<ComponentEntry> componentEntries = WorkspaceUtils.findComponentEntriesForComponentsInWorkspace(workspace, components, rtc);
		for (ComponentEntry e : componentEntries) {
		  // Removing the components that do have an entry leaves only those the workspace lacks.
		  unseenComponentIds.remove(e.getComponent().getItemId());
		}
		// Example: change sets from components X and Y, with only X in the workspace, leave Y here
		// and the exception names Y.
		if (!unseenComponentIds.isEmpty()) {
			// we have a change set for which no matching component entry could be found
			UUID componentId = unseenComponentIds.iterator().next();
			// A handle with a null state is built from the id so the message can name the
			// component.
			IComponentHandle comp = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(componentId, null);
			throw IExceptionFactory.DEFAULT_EXCEPTION_FACTORY.createException(
					NLS.bind(Messages.getString("ScmServiceInternal.7"), ComponentUtils.nameTag(comp, rtc), new Object[0]),  //$NON-NLS-1$ 
					comp);  
		}
	    
		Iterator i = componentEntries.iterator(); 
		while (i.hasNext()) {
			// check cancellation
			rtc.checkCancelled(progressMonitor);
			ComponentEntry workspaceComponentEntry = (ComponentEntry)i.next();
			
			rtc.addChangeHistoryTimeDependency(workspaceComponentEntry);
			List<ChangeHistoryEntry> perComponentEntries = new ArrayList();
			// Every requested change set is fetched again and matched by component item id; the
			// changeSets map built above is not used for this grouping.
			for (int j = 0; j<requestedEntries.length; ++j) {
				
				ComponentHandle entryComponent = null;
				ChangeSet changeSet = rtc.fetchLatest(requestedEntries[j].getChangeSet());
				entryComponent = (ComponentHandle) changeSet.getComponent();
				
				if (entryComponent.sameItemId(workspaceComponentEntry.getComponent())) {
					perComponentEntries.add(requestedEntries[j]);
				}
			}	
			
			// Bit 1 of flags; the value is the same for every component entry.
			boolean preflight = (flags & 1) != 0; // preflight flag
			
			if (!perComponentEntries.isEmpty()) {
			    // describe the accept operation for this component
			    AcceptOperationDescriptor operation = ScmDtoFactory.eINSTANCE.createAcceptOperationDescriptor();
			    operation.setWorkspace(workspaceComponentEntry.getWorkspace());
			    operation.setComponents(workspaceComponentEntry.getComponent());
			    // The descriptor lists only this component's change sets, not the whole request.
			    List<ChangeSetHandle> changeSetHandles = ChangeHistoryUtils.extractChangeSetHandles(perComponentEntries);
			    operation.getChangeSets().addAll(changeSetHandles);
			    
			    // Fetched once and handed to every reordering attempt below.
			    List<ChangeSet> css = rtc.fetchLatest(changeSetHandles);
			    // Holds each ordering already attempted, so an identical ordering is not accepted
			    // twice.
			    List<List<ChangeHistoryEntry>> triedEntries = new ArrayList();
	
			    GapException originalException = null;
			    retry:
			    for (int tryCount = 0; tryCount < 3; ++tryCount) {
				    try {
			    		ChangeHistoryUtils.Ordering ordering = null;
				    	switch (tryCount) {
				    	case 0: ordering = ChangeHistoryUtils.Ordering.ORIGINAL; break;
				    	case 1: ordering = ChangeHistoryUtils.Ordering.BY_DATE; break;
				    	case 2: ordering = ChangeHistoryUtils.Ordering.BY_GRAPH; break;
				    	}
				    	
					    // The reordered list replaces perComponentEntries, so each attempt starts
					    // from the previous attempt's ordering.
					    perComponentEntries = ChangeHistoryUtils.determineOrReorderEntries(ordering, flags, rtc, workspaceComponentEntry.getChangehistory(), perComponentEntries, css);
					    
					    for (List<ChangeHistoryEntry> tried : triedEntries) {
					    	// Once any earlier attempt held one entry, reordering cannot change
					    	// it, so the gap exception saved on the first attempt is rethrown.
					    	if (tried.size() == 1) {
					    		// single-item accepts can never be reordered; just rethrow the original gap exception
					    		throw originalException;
					    	}
					    	// Example: if BY_DATE at tryCount 1 gives the same order as ORIGINAL,
					    	// continue retry skips the accept and moves on to BY_GRAPH; a repeat
					    	// at tryCount 2 rethrows the saved first exception.
					    	if (ChangeHistoryUtils.sameOrdering(tried, perComponentEntries)) {
					    		// this ordering was already tried
					    		if (tryCount < 2) {
					    			continue retry; // try the next ordering
					    		} else {
					    			// rethrow the original gap error
					    			throw originalException;
					    		}
					    	}
					    }
					    // Recorded before the accept, so a failing ordering is known to later
					    // attempts.
					    triedEntries.add(perComponentEntries);
	
			    		// A GapException thrown here is caught below; the preflight flag and the
			    		// operation descriptor pass through to the accept.
			    		ItemReportStore itemUpdateReports =
			    			AcceptImpl.acceptIntoComponentSilo(workspaceComponentEntry,
				    		perComponentEntries,
				    		null,
				    		Collections.EMPTY_LIST,
				    		preflight,
				    		null,
				    		rtc, operation);
			    		
			    		// Item reports are merged into the overall report only after this
			    		// component's accept returned.
			    		itemUpdateReports.addToUpdateReport(updateReport);
			    		// Post-commit updates for this entry; the break below ends the retries for
			    		// this component.
			    		updateAfterCommit(updateReport, workspaceComponentEntry, perComponentEntries, preflight, rtc);
					    break;
					    
				    } catch (GapException ge) {
				    	// A GapException on attempt 1 matches neither branch, so the loop goes
				    	// straight on to attempt 2.
				    	if (tryCount == 0) {
				    		originalException = ge; // save the original error for later, if reordering fails
				    	} else if (tryCount == 2) {
				    		// Porting is refused in a preflight, for a stream, or when bit 2 of
				    		// flags is clear; the exception from the last attempt is thrown, not
				    		// the saved first one.
				    		if (preflight || workspace.isStream() || ((flags & 2) == 0)) {
				    			// change sets with gaps may not be ported here
				    			throw ge;
				    		}
	
				    		// Entries are put in date order before porting.
				    		perComponentEntries = ChangeHistoryUtils.determineOrReorderEntries(ChangeHistoryUtils.Ordering.BY_DATE, flags, rtc, workspaceComponentEntry.getChangehistory(), perComponentEntries, css);
				    	
				    		// try to port the change sets
				    	
				    		if (portOperation == null) {
				    			// One port operation is created on first need and shared by all
				    			// later components; it receives the update report and the
				    			// patch-handling directive from flags.
				    			portOperation = new AcceptChangeSetsWithGapsOperation(rtc, (IWorkspaceHandle) workspace.getItemHandle(), operation, updateReport, AcceptFlags.getCurrentPatchHandlingDirective(flags));
				    		}
				    		// This only registers the component's entries and gap exception; the
				    		// porting work happens in run after the loop.
				    		portOperation.portChangeSets(workspaceComponentEntry.getComponent(), perComponentEntries, ge);
	    				    break;
				    	}
				    }
			    }
			}
		}
		
		// The port operation runs once, after every component entry was accepted or registered for
		// porting.
		if (portOperation != null) {
			portOperation.run(progressMonitor);
		}
		
		return updateReport;
	}

	/**
	 * Update configurations store
	 * @param modifiedStateSelections
	 * @param itemHandle
	 * @param stateId
	 * @param parentId New parent
	 * @param nameInParent New name in parent
	 * @param currentStateSelections
	 */
	public static void updateConfiguration(Map<UUID, ModifiedStateSelection> modifiedStateSelections, VersionableHandle itemHandle, UUID stateId, UUID parentId, String nameInParent, Map<UUID, StateSelection> currentStateSelections) {
	    // The first call for an item copies its current selection into modifiedStateSelections;
	    // later calls for the same item overwrite state, parent and name on that same entry, and
	    // currentStateSelections is only read.
	    UUID itemId = itemHandle.getItemId();
	    ModifiedStateSelection modifiedSelection = modifiedStateSelections.get(itemId);
	    if (modifiedSelection == null) {
	        // If the item has no current selection, null is passed to the ModifiedStateSelection
	        // constructor.
	        StateSelection sel = currentStateSelections.get(itemId);
	        modifiedSelection = new ModifiedStateSelection(sel);
	        modifiedStateSelections.put(itemId, modifiedSelection);
	    }
	    modifiedSelection.setState(stateId);
	    modifiedSelection.setParent(parentId);
	    modifiedSelection.setName(nameInParent);
	}
	
	/*
	 * Retrieve the (change set, change) pairs of the recent history that affect the given items
	 */
	public static List<Object[]> internalRetrieveRecentChangePairsAffecting(ChangeHistory history, Collection<? extends IVersionableHandle> itemHandles, boolean excludeActive, ScmTransactionContext rtc) throws TeamRepositoryException {
	    // An empty item collection returns the shared empty list without reading the history.
	    if (itemHandles.isEmpty()) return Collections.EMPTY_LIST;
	    // collect the sought item ids into a hash set for fast lookup
	    Set<UUID> seeking = new HashSet(itemHandles.size()*4/3);
	    for (IVersionableHandle v : itemHandles) {
	    	seeking.add(v.getItemId());
	    }
	    List<ChangeHistoryEntry> entries = history.getRecentEntries();
	    // The active entries are the last getActiveCount() recent entries; with 10 recent and 3
	    // active, only entries 0 to 6 are searched.
	    if (excludeActive) entries = entries.subList(0, entries.size()-history.getActiveCount());
	    
	    int top=entries.size(),i;
	    // The buffer is capped at the batch size and reused for each batch through clear().
	    List<IChangeSetHandle> toFetch = new ArrayList(Math.min(2048, top));
	    List<Object[]> results = new ArrayList();
	    // fetch the change sets in batches of 2048
	    for (i=0; i<top; i+=2048) {
		// Example: top = 5000 gives batches [0, 2048), [2048, 4096) and [4096, 5000).
		int max=Math.min(i+2048, top);
		List<ChangeHistoryEntry> subList = entries.subList(i,max);
		for (ChangeHistoryEntry e : subList) {
		    toFetch.add(e.getChangeSet());
		}
		List<ChangeSet> fetched = rtc.fetchLatest(toFetch);
		toFetch.clear();
		for (ChangeSet cs : fetched) {
		    for (Change change : cs.getChanges()) {
			// One pair {ChangeSet, Change} per matching change, so a change set touching two
			// sought items yields two pairs; results follow history order, then change order.
			if (seeking.contains(change.getItem().getItemId())) {
			    results.add(new Object[] {cs, change});
			}
		    }
		}
	    }
	    
	    return results;
	}
	
	/*
	 * Retrieve change sets, optionally checking that they all belong to the same component
	 */
	public static List<ChangeSet> internalRetrieveChangeSets(Collection<IChangeSetHandle> changeSetHandles, boolean validateComponent, ScmTransactionContext rtc) throws TeamRepositoryException {
	    List<ChangeSet> changeSets = new ArrayList(changeSetHandles.size());
	    // Set from the first change set; each later change set must share its item id.
	    Component component=null; // may be fetchLatest()'d only if (validateComponent)
	    int i=0;
	    for (IChangeSetHandle csh : changeSetHandles) {
	    	ChangeSet changeSet = rtc.fetchLatest(csh);
	    	if (validateComponent) {
	    		Component csComponent = rtc.fetchLatest(changeSet.getComponent());
		    	// i counts change sets processed, so only the first sets the reference component;
		    	// a mismatch throws, naming both components and carrying the offending change set.
		    	if (i==0) {
		    		component = csComponent;
		    	} else if (!component.sameItemId(csComponent)) {
		    		throw IExceptionFactory.DEFAULT_EXCEPTION_FACTORY.createException(
		    				NLS.bind(Messages.getString("ScmServiceInternal.8"), new Object[] {ComponentUtils.nameTag(csComponent, rtc), ComponentUtils.nameTag(component, rtc)}, new Object[0]), changeSet); //$NON-NLS-1$  
		    	}
	    	}
	    	// Results keep the iteration order of the input collection.
	    	changeSets.add(changeSet);
	    	i++;
	    }
	    
	    return changeSets;
	}
    	
	/*
	 * Retrieve the change history
	 */
	public static ChangeHistory internalRetrieveChangeHistory(ChangeHistoryHandle changeHistoryHandle, ScmTransactionContext rtc) throws TeamRepositoryException {
		ChangeHistory changeHistory = rtc.fetchLatest(changeHistoryHandle);
		return changeHistory;
	}
	
	/**
	 * Turns a Change into an IVChange built from item and state ids only; a null changeSet gives a
	 * null change-set item.
	 */
	public static IVChange convertChange(IChangeSetHandle changeSet, Change change) {
		UUItem changeSetItem = null;
		if (changeSet != null) changeSetItem = new UUItem(changeSet.getItemId());
		UUItem changedItem = new UUItem(change.getItem().getItemId());
		
		IVState uuBefore = new UUState(change.getBefore());
		IVState[] uuMerges;
		if (!change.getMerges().isEmpty()) {
			// The array is sized to the merge list and filled in its iteration order.
			uuMerges = new UUState[change.getMerges().size()];
			int i = 0;
			Iterator mergeIterator = change.getMerges().iterator();
			while (mergeIterator.hasNext()) {
				UUID m = ((MergeState)mergeIterator.next()).getState();
				uuMerges[i] = new UUState(m);
				i++;
			}
		} else {
			uuMerges = EMPTY_VSTATE_ARRAY;
		}
		IVState uuAfter = new UUState(change.getAfter());
		
		return VChange.create((IVItem) (Object) changeSetItem, (IVItem) (Object) changedItem, uuBefore, uuMerges, uuAfter);
	}
	
	/**
	 * Retrieve the active change sets for a change history.
	 * @param history
	 * @param rtc
	 * @throws TeamRepositoryException
	 */
	public static ChangeSet[] internalRetrieveActiveChangeSets(ChangeHistory history, ScmTransactionContext rtc) throws TeamRepositoryException {
		// The active entries are the last activeCount recent entries
		int activeCount = history.getActiveCount();
		List changeHistoryEntries = history.getRecentEntries();
		int total = changeHistoryEntries.size();
		
		// Create the active change sets for output
		List activeChangeSets = new ArrayList(activeCount);
		
		// Example: total = 10 and activeCount = 3 give start = 7, so entries 7, 8 and 9 are
		// fetched in that order.
		int start = total - activeCount;
		for (int i = 0; i < activeCount; i++) {
			
			ChangeHistoryEntry entry = (ChangeHistoryEntry) changeHistoryEntries.get(start+i);
			ChangeSetHandle changeSetHandle = (ChangeSetHandle)entry.getChangeSet();
			
			ChangeSet changeSet = rtc.fetchLatest(changeSetHandle);
			activeChangeSets.add(changeSet);
		}
		
		return (ChangeSet[]) activeChangeSets.toArray(new ChangeSet[activeChangeSets.size()]);
	}

	/**
	 * {@inheritDoc}
	 */
	public IChangeSetHandle[] activeChangeSets(IWorkspaceHandle workspaceHandle, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle progressMonitor) throws TeamRepositoryException {
		validateSyncTimes(syncTimes);
	    IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
	    // Workspace-level check only; each component is checked in the visitor through
	    // validateManagedItem.
	    validator.checkReadAccess(workspaceHandle, new IComponentHandle[0]);

	    final List activeHandles = new ArrayList();
	    
		WorkspaceUtils.forEachWorkspaceComponentEntry(workspaceHandle, true, true, rtc, new WorkspaceUtils.IVisitComponentEntry() {
			public boolean visit(ComponentEntry wce,  Component component, ChangeHistory changeHistory) throws TeamRepositoryException {
			    // Returning true skips an unreadable component while the walk goes on to the next
			    // entry.
			    if (!validator.validateManagedItem(component)) return true;
				rtc.addChangeHistoryTimeDependency(wce);
				// Handles from all readable components are collected here and fetched together in
				// one call after the walk.
				List moreActiveHandles = ChangeHistoryUtils.activeChangeSetHandles(changeHistory);
				activeHandles.addAll(moreActiveHandles);
				
				return true;
			}
		});
		
		List<ChangeSet> changeSetStates = rtc.fetchLatest(activeHandles);
		
		ChangeSetHandle[] result = new ChangeSetHandle[changeSetStates.size()];
		for (int i = 0; i < changeSetStates.size(); i++) {
			IChangeSet changeSet = changeSetStates.get(i);
			// Each handle is rebuilt from the fetched change set's item id and state id, so the
			// result points at the states just read.
			result[i] = (ChangeSetHandle) changeSet.getItemType().createItemHandle(changeSet.getItemId(), changeSet.getStateId());
		}
		return result;
	}

    /**
     * {@inheritDoc}
     */
    public ComponentChangeSetsPair[] activeChangeSetsByComponent(IWorkspaceHandle workspaceHandle, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle progressMonitor) throws TeamRepositoryException {
        validateSyncTimes(syncTimes);
        IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
        // Same access pattern as activeChangeSets, but the results stay grouped by component.
        validator.checkReadAccess(workspaceHandle, new IComponentHandle[0]);
       
        final List pairs = new ArrayList();

        WorkspaceUtils.forEachWorkspaceComponentEntry(workspaceHandle, true, true, rtc, new WorkspaceUtils.IVisitComponentEntry() {
            public boolean visit(ComponentEntry wce,  Component component, ChangeHistory changeHistory) throws TeamRepositoryException {
                // Unreadable components get no pair at all.
                if (!validator.validateManagedItem(component)) return true;
                rtc.addChangeHistoryTimeDependency(wce);
                
                // Get the active change set handles for the change history
                                
                ComponentChangeSetsPair pair = ScmDtoFactory.eINSTANCE.createComponentChangeSetsPair();
                // A pair is added for each readable component, holding an empty list when it has
                // no active change sets.
                pair.setComponent(wce.getComponent());
                List<ChangeSetHandle> activeChangeSetHandles = ChangeHistoryUtils.activeChangeSetHandles(changeHistory);
                
                // Stuff the active change sets into the dto
                List<ChangeSet> changeSetStates = rtc.fetchLatest(activeChangeSetHandles);

                List<IChangeSetHandle> result = new ArrayList();
                for (int i = 0; i < changeSetStates.size(); i++) {
                    IChangeSet changeSet = changeSetStates.get(i);
                    // Handles carry the fetched state id, matching the handles activeChangeSets
                    // returns.
                    result.add((ChangeSetHandle) changeSet.getItemType().createItemHandle(changeSet.getItemId(), changeSet.getStateId()));
                }
                pair.getChangeSets().addAll(result);
                
                // Add to the list to return
                
                pairs.add(pair);
                                
                // Returning true continues the walk over the remaining component entries.
                return true;
            }
        });
        
        // Output
        
        return (ComponentChangeSetsPair[]) pairs.toArray(new ComponentChangeSetsPair[pairs.size()]);
    }
}

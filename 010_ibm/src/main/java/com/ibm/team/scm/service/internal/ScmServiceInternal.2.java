/*
 * Implements repository-side workspace and stream operations: creating workspaces and streams,
 * deleting them, backing a stream up into a baseline set before deleting it, replacing merge
 * details on conflicts, and reporting per-component state. Every operation goes through the shared
 * transaction context held in rtc, which locks, fetches, creates and refreshes items. Mutating
 * operations lock the workspaces or components they touch first, then call validateSync to reject
 * a request whose client-side times no longer match the stored items, and only then change
 * anything. Read access is checked through the validator from ReadAccessUtils before data is
 * copied or exposed.
 */
package com.ibm.team.scm.service.internal;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.InvalidWorkspaceOperationException;
import com.ibm.team.scm.common.dto.IComponentStateSummary;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.BaselineHandle;
import com.ibm.team.scm.common.internal.ChangeHistory;
import com.ibm.team.scm.common.internal.Component;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.Conflict;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.FlowEntry;
import com.ibm.team.scm.common.internal.MergeDetail;
import com.ibm.team.scm.common.internal.RemoteDescriptor;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.WorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.ComponentStateSummary;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.SynchronizationTimes;
import com.ibm.team.scm.common.internal.dto.UpdateReport;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.service.internal.permissions.IScmReadAccessValidator;
import com.ibm.team.scm.service.internal.permissions.ReadAccessUtils;
import com.ibm.team.scm.service.internal.utils.BaselineUtils;
import com.ibm.team.scm.service.internal.utils.ComponentUtils;
import com.ibm.team.scm.service.internal.utils.ConflictUtils;
import com.ibm.team.scm.service.internal.utils.ScmChangeEventUtils;
import com.ibm.team.scm.service.internal.utils.WorkspaceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves both the SCM service and the file-system service interfaces, and keeps all of its
 * per-request state in the transaction context rather than in static fields.
 */
public class ScmServiceInternal implements IScmService, IScmFsService {
	

    
    /**
     * Transaction context used by every instance method for locks, fetches, item creation and time
     * dependencies; the static helpers take their own context as a parameter instead.
     */
    private final ScmTransactionContext rtc;
	
    public WorkspaceRefreshResult createWorkspace(IContributorHandle scopeHandle, String workspaceName, String description,
            IWorkspaceHandle defaultFlow,
            RemoteRepoDescriptor remoteDescriptorForDefaultFlow,
            IWorkspaceHandle sourceChangeHistory,
            RemoteRepoDescriptor remoteDescriptorForSeed,
            ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        
        {
            if (sourceChangeHistory != null && remoteDescriptorForSeed == null) {
                // Lock the local workspace that seeds the new one.
                rtc.lock(Collections.singleton(sourceChangeHistory), Collections.singletonMap(sourceChangeHistory, null), null, Collections.EMPTY_LIST, null, null);
            }
                     
            // Only local workspaces are fetched: a default flow that lives in another repository,
            // marked by a non-null remote descriptor, cannot be read here.
            List<IWorkspaceHandle> toFetch = new ArrayList<IWorkspaceHandle>();
            if (remoteDescriptorForDefaultFlow == null && defaultFlow != null)
                toFetch.add(defaultFlow);
            if (sourceChangeHistory != null)
                toFetch.add(sourceChangeHistory);
            
            if (!toFetch.isEmpty()) {
                // The validator returns one boolean per item in toCheck, in the same order that
                // toFetch was built.
                List<Item> toCheck = rtc.fetchLatest(toFetch);
                boolean[] checked = ReadAccessUtils.getFactory().getValidator(rtc).validateManagedItems((IManagedItem[])toCheck.toArray(new IManagedItem[toCheck.size()]));
                // next is the index of the seed workspace's result in checked, and it depends on
                // whether the default flow was added first. With both workspaces local, checked is
                // [defaultFlow, seed] and next becomes 1; with only a seed, checked is [seed] and
                // next stays 0.
                int next = 0;
                if (remoteDescriptorForDefaultFlow == null && defaultFlow != null) {
                	next = 1;
                	if (!checked[0]) {
						// The workspace is fetched again only to put its name in the message.
						throw new PermissionDeniedException(NLS.bind(Messages.getString("ScmServiceInternal.PermissionDenied_Workspace"), //$NON-NLS-1$
								new Object[] {rtc.getLoggedInContributor().getName(),
								rtc.fetchLatest(defaultFlow).getName()}));
               		}
                }
                if (sourceChangeHistory != null && !checked[next]) {
                    throw new PermissionDeniedException(NLS.bind(Messages.getString("ScmServiceInternal.PermissionDenied_Workspace"), //$NON-NLS-1$
                            new Object[] {rtc.getLoggedInContributor().getName(),
                    		rtc.fetchLatest(sourceChangeHistory).getName()}));
               }
            }
  
            // Sync times are validated after the seed lock is taken, so the stored times they are
            // compared against cannot change during the rest of the call.
            validateSyncTimes(syncTimes);
            Workspace ws = rtc.createWorkspace();
            ws.setRealName(workspaceName);
            ws.setDescription(description);
            ws.setOwner(scopeHandle);
            ws.setStream(false);
            // validateSync skips a workspace time of 0, so the starting value 1 is one that it
            // will compare.
            ws.setTime(1L);
            setNewWorkspaceToPrivate(ws);
            if (sourceChangeHistory != null) {
                ComponentEntry[] entries = null;
                // copyComponentEntryInfo returns three parallel arrays: [0] new change histories,
                // [1] baselines and [2] the seed's component entries. Index i refers to the same
                // component in every array.
                Object[] componentInfo = copyComponentEntryInfo(sourceChangeHistory, true, rtc);
                ChangeHistory[] newChangeHistories = (ChangeHistory[])componentInfo[0]; 
                BaselineHandle[] bases = (BaselineHandle[])componentInfo[1];
                entries = (ComponentEntry[])componentInfo[2];
                // Every seed entry is checked before any component is added, so a conflict
                // anywhere aborts the whole creation and the new workspace receives none of the
                // seed's components.
                for (int i = 0; i < entries.length; i++) {
                    if (!entries[i].getConflicts().isEmpty())
                        throw new TeamRepositoryException(new UnsupportedOperationException("Unimplemented case: conflicts in peer " + WorkspaceUtils.nameTag(sourceChangeHistory, rtc))); //$NON-NLS-1$
                }
                for (int i = 0; i < bases.length; i++) {
                    // Each copied component gets its own empty CurrentFlows rather than sharing
                    // one instance.
                    addComponentEntry(ws, newChangeHistories[i], bases[i], ScmFactory.eINSTANCE.createCurrentFlows());
                }
            }
            CurrentFlows currentFlows = ScmFactory.eINSTANCE.createCurrentFlows();
            ws.setCurrentFlows(currentFlows);
            // With a default flow, the workspace gets two flow entries that target the same
            // workspace, one with flags 1 and one with flags 2. All four current and default flow
            // pointers are set to that workspace's item id.
            if (defaultFlow != null) {
                UUID itemId = defaultFlow.getItemId();
                
                FlowEntry acceptFlow = ScmFactory.eINSTANCE.createFlowEntry();
                acceptFlow.setTargetWorkspace(defaultFlow);
                acceptFlow.setFlags(1);
                if (remoteDescriptorForDefaultFlow != null) {
                    // Each flow entry gets its own RemoteDescriptor copied from the DTO, because
                    // one descriptor object cannot be shared by two entries in the model.
                    RemoteDescriptor descriptor = ScmFactory.eINSTANCE.createRemoteDescriptor();
                    descriptor.setRepoRoot(remoteDescriptorForDefaultFlow.getRepoRoot());
                    descriptor.setRepoURI(remoteDescriptorForDefaultFlow.getRepoURI());
                    acceptFlow.setRemoteDescriptor(descriptor);
                }
                FlowEntry deliverFlow = ScmFactory.eINSTANCE.createFlowEntry();
                deliverFlow.setTargetWorkspace(defaultFlow);
                deliverFlow.setFlags(2);
                if (remoteDescriptorForDefaultFlow != null) {
                    RemoteDescriptor descriptor = ScmFactory.eINSTANCE.createRemoteDescriptor();
                    descriptor.setRepoRoot(remoteDescriptorForDefaultFlow.getRepoRoot());
                    descriptor.setRepoURI(remoteDescriptorForDefaultFlow.getRepoURI());
                    deliverFlow.setRemoteDescriptor(descriptor);
                }
                ws.getFlows().add(deliverFlow);
                ws.getFlows().add(acceptFlow);
                currentFlows.setCurrentAcceptFlow(itemId);
                currentFlows.setDefaultAcceptFlow(itemId);
                currentFlows.setCurrentDeliverFlow(itemId);
                currentFlows.setDefaultDeliverFlow(itemId);
            }
            rtc.checkCancelled(monitor);
            // Returns the refresh of the new workspace, which is what the caller uses to see its
            // final state.
            return WorkspaceUtils.refresh(ws, null, null, false, rtc);
        }
    }
    
    /**
     * Creates a stream with no flows and no components: only its name, description, owning process
     * area and empty CurrentFlows are set. No locking or read-access check happens here, unlike
     * createWorkspace.
     */
    public WorkspaceRefreshResult createStream(IProcessAreaHandle scopeHandle, String streamName, String description,
            ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        
        {
            validateSyncTimes(syncTimes);
            Workspace ws = rtc.createWorkspace();
            ws.setRealName(streamName);
            ws.setDescription(description);
            ws.setOwner(scopeHandle);
            ws.setStream(true);
            ws.setTime(1L);
            ws.setCurrentFlows(ScmFactory.eINSTANCE.createCurrentFlows());
            
            // Listeners are notified before the refresh, while the stream is still the freshly
            // created object.
            ScmChangeEventUtils.notifyPostCreateStream(rtc, ws);
            
            WorkspaceRefreshResult result = WorkspaceUtils.refresh(ws, null, null, false, rtc);
            return result;
        }
        
    }
    
    public void deleteWorkspace(IWorkspaceHandle workspaceHandle, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        
        {
            
            // A null component collection in the lock map is passed for both lock arguments, which
            // is the same form deleteWorkspace and backupAndDeleteStream use for a lock on the
            // whole workspace.
            Map<IWorkspaceHandle, Collection<IComponentHandle>> toLock = Collections.singletonMap(workspaceHandle, null);
            rtc.lock(Collections.singleton(workspaceHandle), toLock, toLock, Collections.EMPTY_LIST, null, null);
            // Clearing the local reference leaves the singleton map for garbage collection once
            // the lock call has used it.
            toLock = null;
            validateSyncTimes(syncTimes);
            
            WorkspaceUtils.deleteWorkspace(workspaceHandle, rtc);
        }
        
    }
    
    /**
     * Locks the stream, checks that it is a stream and that the caller can read both it and the
     * peer, and captures its component entries in a baseline set labelled with its name. It then
     * adds that set to the peer workspace and deletes the stream, returning the set as stored on
     * the peer.
     */
    public IBaselineSet backupAndDeleteStream(IWorkspaceHandle workspaceHandle,
            IWorkspaceHandle peerWorkspaceHandle,
            ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        
        {
            
            Map<IWorkspaceHandle, Collection<IComponentHandle>> toLock = Collections.singletonMap(workspaceHandle, null);
            rtc.lock(Collections.singleton(workspaceHandle), toLock, toLock, Collections.EMPTY_LIST, null, null);
            toLock = null;
            IWorkspace stream = rtc.fetchLatest(workspaceHandle);
            // Plain workspaces are rejected here, before anything is read or written.
            if (!stream.isStream()) {
                throw new InvalidWorkspaceOperationException(Messages.getString("ScmServiceInternal.19")); //$NON-NLS-1$
            }
            
            // verify READ access
            IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
            // Empty component arrays are passed, so only the workspace-level access is checked for
            // the stream and the peer.
            validator.checkReadAccess(workspaceHandle, new IComponentHandle[0]);
            validator.checkReadAccess(peerWorkspaceHandle, new IComponentHandle[0]);
            
            String backupLabel = NLS.bind(Messages.getString("ScmServiceInternal.22"), stream.getName()); //$NON-NLS-1$
            // Entries are fetched at their latest state after the lock, so the baseline set
            // records the stream exactly as it is about to be deleted.
            List<ComponentEntry> entries = rtc.fetchLatest(new ArrayList(WorkspaceUtils.findComponentEntriesForWorkspace(workspaceHandle, rtc)));
            IBaselineSet bs = null;
            // A stream with no components still produces a baseline set, through the empty
            // variant, so the peer always receives one.
            if (entries.size() > 0) {
                bs = BaselineUtils.createBaselineSet(workspaceHandle, backupLabel, backupLabel, 1, new ArrayList<>(), entries, rtc);
            } else {
                bs = BaselineUtils.createEmptyBaselineSet(workspaceHandle, backupLabel, backupLabel, rtc);
            }
            // The set is added to the peer before the stream is deleted. If adding fails, the
            // exception stops the deletion and the stream remains.
            bs = addBaselineSet(peerWorkspaceHandle, bs, null, null);
            WorkspaceUtils.deleteWorkspace(workspaceHandle, rtc);
            return bs;
        }
        
    }
    
   
    
    
    /**
     * Instance form of validateSync bound to this service's transaction context.
     */
    public void validateSyncTimes(ISynchronizationTimes[] syncTimes)
            throws TeamRepositoryException {
        validateSync(syncTimes, rtc);
    }

    /**
     * Throws StaleDataException when any non-zero time in syncTimes differs from the stored value
     * or refers to an item that was not found. A zero time means the caller asks for no check on
     * that value, and a null array skips validation entirely. All needed items are gathered first
     * and loaded with one fetchLatest call; the comparison happens afterwards.
     */
    public static void validateSync(ISynchronizationTimes[] syncTimes,
            ScmTransactionContext rtc) throws TeamRepositoryException,
            StaleDataException {
        if (syncTimes == null)
            return;
        List<IItemHandle> toFetch = new ArrayList<IItemHandle>();
        Map<UUID, List<IComponentHandle>> componentEntriesToFind = new HashMap<UUID, List<IComponentHandle>>();
        for (ISynchronizationTimes times : syncTimes) {
            SynchronizationTimes sTimes = (SynchronizationTimes)times;
            // Only workspaces with a non-zero time are fetched; their component entries may still
            // be checked below.
            if (sTimes.getWorkspaceTime() != 0L) {
                toFetch.add(sTimes.getWorkspace());
            }
            List<IComponentHandle> componentHandles = componentEntriesToFind.get(sTimes.getWorkspace().getItemId());
            for (ComponentStateSummary t : sTimes.getComponentTimes()) {
                // A component is looked up if either of its two states is non-zero, because both
                // are compared later. A component with changeHistoryState 0 and configurationState
                // 7, for example, is still fetched.
                if (t.getChangeHistoryState() != 0L || t.getConfigurationState() != 0L) {
                    if (componentHandles == null) {
                        componentHandles = new ArrayList<IComponentHandle>();
                        componentEntriesToFind.put(sTimes.getWorkspace().getItemId(), componentHandles);
                    }
                    // Buffer up the component handles for this workspace
                    componentHandles.add(t.getComponent());
                }
            }
        }
        
        // Look up the component entries with one query per workspace
        for (Map.Entry<UUID, List<IComponentHandle>> mapEntry : componentEntriesToFind.entrySet()) {
        	// Rebuilds a workspace handle from the map key, since only the item id was kept while
        	// grouping.
        	WorkspaceHandle handle = (WorkspaceHandle)Workspace.ITEM_TYPE.createItemHandle(mapEntry.getKey(), null);
        	Collection<ComponentEntry> entries =
        		WorkspaceUtils.findComponentEntriesForComponentsInWorkspace(
        			handle,
        			mapEntry.getValue(), rtc);
        	toFetch.addAll(entries);
        }
        
        // The fetched list mixes workspaces and component entries, so each item is sorted by type
        // below.
        List<Item> fetched = rtc.fetchLatest(toFetch);
        toFetch = null;
        // Both component maps are keyed first by workspace item id and then by component item id,
        // matching how the request groups its component times.
        Map<UUID, Map<UUID, Long>> configurationTimes = new HashMap<UUID, Map<UUID,Long>>();
        Map<UUID, Map<UUID, Long>> changeHistoryTimes = new HashMap<UUID, Map<UUID,Long>>();     
        Map<UUID, Long> workspaceTimes = new HashMap<UUID, Long>();
        for (Item i : fetched) {
            if (i instanceof IWorkspace) {
                workspaceTimes.put(i.getItemId(), ((Workspace)i).getTime());
            } else {
                ComponentEntry e = (ComponentEntry)i;
                Map<UUID, Long> componentConfTimes = configurationTimes.get(e.getWorkspace().getItemId());
                if (componentConfTimes == null) {
                    componentConfTimes = new HashMap<UUID, Long>();
                    configurationTimes.put(e.getWorkspace().getItemId(), componentConfTimes);
                }
                componentConfTimes.put(e.getComponent().getItemId(), e.getConfigurationState());
                Map<UUID, Long> componentCHTimes = changeHistoryTimes.get(e.getWorkspace().getItemId());
                if (componentCHTimes == null) {
                    componentCHTimes = new HashMap<UUID, Long>();
                    changeHistoryTimes.put(e.getWorkspace().getItemId(), componentCHTimes);
                }
                componentCHTimes.put(e.getComponent().getItemId(), e.getChangeHistoryState());
            }
        }
        
        for (ISynchronizationTimes times : syncTimes) {
            SynchronizationTimes sTimes = (SynchronizationTimes)times;
            if (sTimes.getWorkspaceTime() != 0L) {
                // A requested workspace missing from the fetch result counts as stale. Otherwise
                // times must be equal: a client holding 5 when the stored time is 7 gets a
                // StaleDataException.
                if (!workspaceTimes.containsKey(sTimes.getWorkspace().getItemId())
                        || sTimes.getWorkspaceTime() != workspaceTimes.get(sTimes.getWorkspace().getItemId()))
                    throw new StaleDataException(NLS.bind(Messages.getString("ScmServiceInternal.2"), WorkspaceUtils.nameTag(sTimes.getWorkspace(), rtc))); //$NON-NLS-1$
            }
            // Empty maps stand in for workspaces with no fetched entries, so any non-zero
            // component state then fails the containsKey test and is reported as stale instead of
            // raising a NullPointerException.
            Map<UUID, Long> componentCHTimes = changeHistoryTimes.get(sTimes.getWorkspace().getItemId());
            if (componentCHTimes == null) {
                componentCHTimes = Collections.EMPTY_MAP;
            }
            Map<UUID, Long> componentConfTimes = configurationTimes.get(sTimes.getWorkspace().getItemId());
            if (componentConfTimes == null) {
                componentConfTimes = Collections.EMPTY_MAP;
            }
            for (ComponentStateSummary t : sTimes.getComponentTimes()) {
                // Change history and configuration state are checked independently. A summary with
                // changeHistoryState 0 and configurationState 3 is compared only on configuration,
                // against the stored value for that component.
                if (t.getChangeHistoryState() != 0L && (!componentCHTimes.containsKey(t.getComponent().getItemId()) 
                        || t.getChangeHistoryState() != componentCHTimes.get(t.getComponent().getItemId())))
                    throw new StaleDataException(NLS.bind(Messages.getString("ScmServiceInternal.3"), new Object[] { WorkspaceUtils.nameTag(sTimes.getWorkspace(), rtc), ComponentUtils.nameTag(t.getComponent(), rtc) })); //$NON-NLS-1$
                
                if (t.getConfigurationState() != 0L) {
                    if (!componentConfTimes.containsKey(t.getComponent().getItemId())
                            || t.getConfigurationState() != componentConfTimes.get(t.getComponent().getItemId()))
                        throw new StaleDataException(NLS.bind(Messages.getString("ScmServiceInternal.4"), new Object[] { WorkspaceUtils.nameTag(sTimes.getWorkspace(), rtc), ComponentUtils.nameTag(t.getComponent(), rtc) })); //$NON-NLS-1$
                }
            }
        }
    }


    /**
     * Uses the same component map for both lock arguments and passes no additional items.
     */
    public void lock(Collection<IWorkspaceHandle> workspaces, Map<IWorkspaceHandle, Collection<IComponentHandle>> components) throws TeamRepositoryException {
        rtc.lock(workspaces, components, components, Collections.EMPTY_LIST, null, null);
    }

    /**
     * Replaces the item-specific merge details of existing conflicts in one component of a
     * workspace. versionableItems and newMergeDetails are parallel lists, so entry i of
     * newMergeDetails applies to entry i of versionableItems, and the second list must be at least
     * as long as the first. Returns one conflict report per item, in input order.
     */
    public List<IItemConflictReport> updateMergeDetails(
            IWorkspaceHandle workspaceHandle,
            IComponentHandle componentHandle,
            List<? extends IVersionableHandle> versionableItems,
            List<List<String>> newMergeDetails, 
            ISynchronizationTimes[] syncTimes ) throws TeamRepositoryException {
        
        // Only the single component in the workspace is locked, with fresh list and map arguments
        // supplied for the last two parameters.
        rtc.lock(Collections.EMPTY_LIST, Collections.singletonMap(workspaceHandle, Collections.singleton(componentHandle)), Collections.EMPTY_MAP, Collections.EMPTY_LIST, new ArrayList(), new HashMap()); 
        validateSync(syncTimes, rtc);
        ComponentEntry ce = WorkspaceUtils.findComponentEntryForComponentInWorkspace(workspaceHandle, componentHandle, rtc);
        if (ce == null) {
            // Fetch the workspace first so that a missing workspace is reported as such,
            // then report the component as not in the workspace.
            rtc.fetchLatest(workspaceHandle);
            
            // Reached only when the component has no entry in the workspace, and the call is
            // expected to throw rather than return.
            ComponentUtils.throwNotInWorkspaceException(componentHandle, rtc);
        }
        // Conflicts are edited on the working copy returned by the context, not on the entry found
        // by the lookup.
        ce = (ComponentEntry)rtc.getWorkingCopy(ce);
        // Maps each conflict by the item id of its versionable, which is the key used for the
        // lookup below.
        Map<UUID, Conflict> conflictMap = ConflictUtils.createConflictMap(ce);
        List<IItemConflictReport> result = new ArrayList<IItemConflictReport>(versionableItems.size());
        for (int i = 0; i < versionableItems.size(); ++i) {
            IVersionableHandle vh = versionableItems.get(i);
            List<String> newDetails = newMergeDetails.get(i);
            Conflict conflict = conflictMap.get(vh.getItemId());
            if (conflict == null) {
                // An item with no recorded conflict aborts the call. Details already replaced for
                // earlier items remain in the working copy.
                throw new ItemNotFoundException(vh);
            }
            // Clearing before adding makes the new list replace the old one; an empty inner list
            // leaves the conflict with no item-specific details.
            conflict.getItemSpecificMergeDetails().clear();
            for (String detail : newDetails) {
                MergeDetail d = ScmFactory.eINSTANCE.createMergeDetail();
                d.setDetail(detail);
                conflict.getItemSpecificMergeDetails().add(d);
            }
            result.add(ConflictUtils.createItemConflictReport(conflict, componentHandle));
        }
        return result;
    }


    /**
     * Returns one state summary for each component of the workspace that the caller can read,
     * after first requiring read access to the workspace itself. The message for the failed check
     * names whether the item is a stream or a workspace.
     */
    public IComponentStateSummary[] getWorkspaceComponentStateSummaries(IWorkspaceHandle workspaceHandle,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        // Check read access to the workspace before collecting any summaries.
        Workspace ws = (Workspace)rtc.fetchLatest(workspaceHandle);
        if (!ReadAccessUtils.getFactory().getValidator(rtc).validateManagedItem(ws)) {
        	if (ws.isStream()) {
				throw new PermissionDeniedException(NLS.bind(Messages.getString("ScmServiceInternal.PermissionDenied_Stream"), //$NON-NLS-1$
						new Object[] {rtc.getLoggedInContributor().getName(),
						ws.getName()}));
        	} else {
        		throw new PermissionDeniedException(NLS.bind(Messages.getString("ScmServiceInternal.PermissionDenied_Workspace"), //$NON-NLS-1$
						new Object[] {rtc.getLoggedInContributor().getName(),
						ws.getName()}));        		
        	}
        }
        
        final List<IComponentStateSummary> summaries = new ArrayList<IComponentStateSummary>();
        IWorkspace workspace = rtc.fetchLatest(workspaceHandle);
        // Records the workspace time as a dependency of this transaction, and each included
        // entry's change history time is added as one later.
        rtc.addWorkspaceTimeDependency(workspace);
        
		final IScmReadAccessValidator validator =
			ReadAccessUtils.getFactory().getValidator(rtc);
        WorkspaceUtils.forEachWorkspaceComponentEntry(workspaceHandle, true, false, rtc, new WorkspaceUtils.IVisitComponentEntry() {
            public boolean visit(ComponentEntry entry, Component component, ChangeHistory changeHistory)
                    throws TeamRepositoryException {
				// Components that fail read validation are left out silently instead of failing
				// the whole call, and no time dependency is recorded for them.
				if (!validator.validateManagedItems(new IManagedItem[]{component})[0]) {
					return true;
				}
				
                rtc.addChangeHistoryTimeDependency(entry);
                ComponentStateSummary summary = getComponentStateSummary(entry);
                summaries.add(summary);
                return true;
            } });
        
        // Copies into a correctly sized array; when no readable components exist the result is an
        // empty array, not null.
        IComponentStateSummary[] result = new IComponentStateSummary[summaries.size()];
        summaries.toArray(result);
        return result;
    }

   /**
    * Captures the entry's state summary before any update and passes it on, with true as the
    * fourth argument, to the six-argument overload that performs the work.
    */
   public static void internalUpdateConfigurationStateSummaries(UpdateReport updateReport,
            ComponentEntry componentEntry, boolean preflight, ScmTransactionContext rtc) throws TeamRepositoryException {
        ComponentStateSummary beforeState = getComponentStateSummary(componentEntry);
        internalUpdateConfigurationStateSummaries(updateReport, componentEntry, preflight, true, beforeState, rtc);
    }

}

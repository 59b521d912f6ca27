/*
 * Records per-component state counters into update reports, and builds new workspaces or streams
 * by copying the component entries, flows and conflicts of an existing workspace. The static
 * helpers take a ScmTransactionContext explicitly, and the instance methods use the one held in
 * the field. Reporting goes through updateComponentStateSummary, which adds a "before" summary and
 * an "after" summary to the report and, outside preflight, advances counters on a working copy of
 * the entry. copyWorkspace fetches the source entries through copyComponentEntryInfo, which
 * returns index-aligned arrays of new change histories, bases and source entries. It then builds
 * the new workspace from those arrays and refreshes it.
 */
package com.ibm.team.scm.service.internal;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.util.ItemEmfUtils;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.BaselineHandle;
import com.ibm.team.scm.common.internal.ChangeHistory;
import com.ibm.team.scm.common.internal.ChangeHistoryEntry;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ComponentEntryHandle;
import com.ibm.team.scm.common.internal.ComponentFlow;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.Conflict;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.FlowEntry;
import com.ibm.team.scm.common.internal.StateSelection;
import com.ibm.team.scm.common.internal.VersionableHandle;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.ComponentStateSummary;
import com.ibm.team.scm.common.internal.dto.FolderEntryReport;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.UpdateReport;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.util.SCMItemUtil;
import com.ibm.team.scm.service.internal.db.metadata.patch.AcceptQueueHelper;
import com.ibm.team.scm.service.internal.permissions.IScmReadAccessValidator;
import com.ibm.team.scm.service.internal.permissions.ReadAccessUtils;
import com.ibm.team.scm.service.internal.utils.ChangeHistoryUtils;
import com.ibm.team.scm.service.internal.utils.ConfigurationUtils;
import com.ibm.team.scm.service.internal.utils.FoldersBaselineMapUtility;
import com.ibm.team.scm.service.internal.utils.ScmChangeEventUtils;
import com.ibm.team.scm.service.internal.utils.WorkspaceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.emf.ecore.EObject;

public class ScmServiceInternal implements IScmService, IScmFsService {

    /**
     * Transaction context shared by every instance method for locking, fetching, creating items
     * and permission checks; the static helpers receive theirs as a parameter.
     */
    private final ScmTransactionContext rtc;

    @SuppressWarnings("deprecation")
    public static ComponentStateSummary getComponentStateSummary(ComponentEntry componentEntry) {
        // A configuration state of 0 makes this return null, so callers that add the result to a
        // report list add null for such entries.
        if (componentEntry.getConfigurationState() == 0L) {
            // This entry has probably not been synced
            return null;
        }
        // The summary is a snapshot of the entry's six values at call time, so later changes to a
        // working copy do not alter it.
        ComponentStateSummary summaryBefore = ScmDtoFactory.eINSTANCE.createComponentStateSummary();

        summaryBefore.setComponent(componentEntry.getComponent());
        summaryBefore.setChangeHistoryState(componentEntry.getChangeHistoryState());
        summaryBefore.setConfigurationState(componentEntry.getConfigurationState());
        summaryBefore.setCurrentPatchState(componentEntry.getCurrentPatchState());
        summaryBefore.setAcceptQueueState(componentEntry.getAcceptQueueState());
        summaryBefore.setLockState(componentEntry.getLockState());
        
        return summaryBefore;
    }
    

    public static void internalUpdateConfigurationStateSummaries(UpdateReport updateReport,
            ComponentEntry componentEntry, boolean preflight, 
            boolean updateReportHasDetails, ComponentStateSummary beforeStateSummary, 
            ScmTransactionContext rtc) throws TeamRepositoryException {
        // The updateChangeHistoryState flag is always true here, so the change history counter
        // always advances outside preflight. When the report has details, the configuration
        // counter advances only if the component appears among the report's affected components.
        updateComponentStateSummary(updateReport, componentEntry, beforeStateSummary,  preflight, 
                !updateReportHasDetails, true, false, false, 0L, rtc);
    }

    public static void updateComponentStateSummary(
            UpdateReport updateReport,
            ComponentEntry componentEntry,
            ComponentStateSummary beforeStateSummary, boolean preflight,
            boolean alwaysUpdateConfigurationState,
            boolean updateChangeHistoryState, boolean updateCurrentPortState,
            boolean updatePendingPortsState, long numPendingPorts, ScmTransactionContext rtc) throws TeamRepositoryException {
        IComponentHandle handle = componentEntry.getComponent();
        // A null "before" summary is skipped, so the "before" list can be shorter than the "after"
        // list.
        if (beforeStateSummary != null) {
            updateReport.getComponentStateSummariesBefore().add(beforeStateSummary);
        }
        // The summary starts with the entry's current values, so in preflight the "after" summary
        // equals the current state and nothing is written.
        ComponentStateSummary summary = ScmDtoFactory.eINSTANCE.createComponentStateSummary();
        summary.setComponent(handle);
        summary.setConfigurationState(componentEntry.getConfigurationState());
        summary.setChangeHistoryState(componentEntry.getChangeHistoryState());
        summary.setCurrentPatchState(componentEntry.getCurrentPatchState());
        summary.setAcceptQueueState(componentEntry.getAcceptQueueState());
        summary.setLockState(componentEntry.getLockState());
        if (!preflight) {
            // Counters are advanced on the transaction's working copy, so the change goes into the
            // transaction's own copy and not the object passed in; the reassignment makes the
            // following reads and writes use that copy.
            componentEntry = (ComponentEntry) rtc.getWorkingCopy(componentEntry);
            // The configuration counter advances either unconditionally or only when the report
            // already lists this component by item ID.
            if(alwaysUpdateConfigurationState || hasReportedUpdates(updateReport, handle)) {
                // The same value goes to both the summary and the entry, so the reported "after"
                // state matches what is stored.
                long nextId = ScmTransactionContext.getNextTime(componentEntry
                        .getConfigurationState());
                summary.setConfigurationState(nextId);
                componentEntry.setConfigurationState(nextId);
            }
            if (updateChangeHistoryState) {
                long nextId = ScmTransactionContext.getNextTime(componentEntry
                        .getChangeHistoryState());
                componentEntry.setChangeHistoryState(nextId);
                summary.setChangeHistoryState(nextId);
            }
            if (updateCurrentPortState) {
                long nextId = ScmTransactionContext.getNextTime(componentEntry
                        .getCurrentPatchState());
                summary.setCurrentPatchState(nextId);
                componentEntry.setCurrentPatchState(nextId);
            }
            if (updatePendingPortsState) {
                long nextId = ScmTransactionContext.getNextTime(componentEntry
                        .getAcceptQueueState());
                summary.setAcceptQueueState(nextId);
                componentEntry.setAcceptQueueState(nextId);
                // The queue size is written only alongside the accept-queue counter, so
                // numPendingPorts is ignored when updatePendingPortsState is false.
                componentEntry.setAcceptQueueSize(numPendingPorts);
            }

        }
        updateReport.getComponentStateSummaries().add(summary);
    }

    public static void updateAfterCommit(UpdateReport updateReport,
            ComponentEntry workspaceComponentEntry, List<ChangeHistoryEntry> entries, boolean preflight, ScmTransactionContext rtc) throws TeamRepositoryException {
        // The queue size is read before any pending ports are removed, so it is the count prior to
        // this commit.
        long pendingPorts = workspaceComponentEntry.getAcceptQueueSize();
        long portsDeleted = removeAffectedPendingPorts(workspaceComponentEntry, entries, rtc);
        boolean updatePendingPorts = portsDeleted > 0;
        // For example, a queue size of 5 with 2 matching ports deleted gives a new count of 3 and
        // sets the flag. With 0 deleted the flag stays false, and the accept-queue counter and
        // size are left untouched.
        long pendingPortCount = pendingPorts - portsDeleted;
        ComponentStateSummary beforeStateSummary = getComponentStateSummary(workspaceComponentEntry);

        // After a commit, the change history counter advances and the configuration counter
        // advances only if the report lists this component. The current patch counter never
        // advances here.
        updateComponentStateSummary(updateReport, workspaceComponentEntry, beforeStateSummary,
                preflight, false, true, false,
                updatePendingPorts, pendingPortCount, rtc);
    }

    private static long removeAffectedPendingPorts(ComponentEntry componentEntry,
            List<ChangeHistoryEntry> entries, ScmTransactionContext rtc)
    throws TeamRepositoryException
    {                
        // there are pending port entries that became changesets -- removing their entries
        UUID[] ids = new UUID[entries.size()];
        // The array holds exactly one change set ID per history entry, in list order.
        int count = 0;
        for (ChangeHistoryEntry changeHistoryEntry : entries) {
            ids[count++] = changeHistoryEntry.getChangeSet().getItemId();
        }
        
        UUID workspaceID = componentEntry.getWorkspace().getItemId();
        UUID componentID = componentEntry.getComponent().getItemId();
        
        AcceptQueueHelper helper = new AcceptQueueHelper(rtc);
        // Only queue records for this workspace and component whose IDs match the committed change
        // sets are returned. The returned set's size is the number of deleted ports.
        Set<UUID> portsToDelete = helper.queryForRecords(workspaceID, componentID, ids);
        helper.deletePendingPorts(workspaceID, componentID, portsToDelete.toArray(new UUID[portsToDelete.size()]));            
        return portsToDelete.size();
    }
                    


    private static boolean hasReportedUpdates(UpdateReport updateReport, IComponentHandle handle) {
        boolean hasUpdates = false;
        // The affected components are scanned linearly, comparing by item ID so that different
        // handle instances for the same component still match. The scan stops at the first hit.
        Iterator iter = updateReport.getAffectedComponents().iterator();
        while (iter.hasNext()) {
            ComponentHandle compHandle = (ComponentHandle) iter.next();
            if (compHandle.sameItemId(handle)) {
                hasUpdates = true;
                break;
            }
        }
        return hasUpdates;
    }

    public static void internalSetUnchangedConfigurationStateSummaries(ComponentEntry entry, UpdateReport report) {
        // Two separate summaries built from the same entry go into the "before" and "after" lists,
        // so both sides report identical states for an unchanged component.
        report.getComponentStateSummariesBefore().add(getComponentStateSummary(entry));
        report.getComponentStateSummaries().add(getComponentStateSummary(entry));
    }

    public static void internalSetAddedConfigurationStateSummaries(ComponentEntry entry, UpdateReport report) {
        // Only an "after" summary is recorded, since a newly added component has no prior state in
        // this report.
        ComponentStateSummary summary = getComponentStateSummary(entry);
        report.getComponentStateSummaries().add(summary);
    }
    
    private static Object[] copyComponentEntryInfo(IWorkspaceHandle sourceWorkspace, boolean allowActiveChanges, ScmTransactionContext rtc) throws TeamRepositoryException {
        List<ComponentEntryHandle> entries = new ArrayList<ComponentEntryHandle>(WorkspaceUtils.findComponentEntriesForWorkspace(sourceWorkspace, rtc));
        
        // Retrieve all component entries in chunks
        final int FETCH_CHUNK_SIZE = 2*1024;
        // The fetched entries keep the order of the handle list, so later per-entry arrays line up
        // by index.
        List<ComponentEntry> parentComponentEntries = new ArrayList<ComponentEntry>(entries.size());
        int left = entries.size();
        int i = 0;
        while(left > 0) {
            final int from = i*FETCH_CHUNK_SIZE;
            final int size = Math.min(FETCH_CHUNK_SIZE, left);
            parentComponentEntries.addAll(rtc.fetchLatest(entries.subList(from, from+size)));
            left -= size;
            i++;
        }

        Object[] results = new Object[3];
        List<ChangeHistory> newChangeHistories = new ArrayList<ChangeHistory>(parentComponentEntries.size());
        List<BaselineHandle> bases = new ArrayList<BaselineHandle>(parentComponentEntries.size());

        Iterator iter = parentComponentEntries.iterator();
        while (iter.hasNext()) {
            ComponentEntry parentWCE = (ComponentEntry) iter.next();

            // Each source entry's change history is fetched fresh and a parallel era is created
            // from it. allowActiveChanges is passed through from the caller.
            ChangeHistory newChangeHistory = ChangeHistoryUtils.createParallelEra(rtc.fetchLatest(parentWCE.getChangehistory()), true, allowActiveChanges, rtc, true, false);
            // The new history's cache of previous histories is filled with the handles returned
            // for it and all its predecessors.
            newChangeHistory.getCachedAllPrevious().addAll(ChangeHistoryUtils.getHistoryAndAllPredecessorHandles(newChangeHistory, rtc));
            newChangeHistories.add(newChangeHistory);
            bases.add(parentWCE.getBasis());
        }
        // Slot 0 holds the new histories, slot 1 the source bases and slot 2 the source entries.
        // All three are the same length and share the same order.
        results[0] = newChangeHistories.toArray(new ChangeHistory[newChangeHistories.size()]);
        results[1] = bases.toArray(new BaselineHandle[bases.size()]);
        results[2] = parentComponentEntries.toArray(new ComponentEntry[parentComponentEntries.size()]);
        
        return results;
    }
    
    private static Object[] copyComponentEntryInfo(IBaselineSet baselineSet, ScmTransactionContext rtc) throws TeamRepositoryException {
        
        // Collect all baselines in chunks
        final int FETCH_CHUNK_SIZE = 2*1024;
        // Baselines are fetched in chunks of 2048 handles, keeping the baseline set's order.
        List<IBaselineHandle> baselineHandles = baselineSet.getBaselines();        
        List<IBaseline> baselines = new ArrayList<IBaseline>();
        int left = baselineHandles.size();
        int i = 0;
        while(left > 0) {
            final int from = i*FETCH_CHUNK_SIZE;
            final int size = Math.min(FETCH_CHUNK_SIZE, left);
            baselines.addAll(rtc.fetchLatest(baselineHandles.subList(from, from+size)));
            left -= size;
            i++;
        }
        
        
        Object[] results = new Object[2];
        List<ChangeHistoryHandle> seedHistories = new ArrayList<ChangeHistoryHandle>(baselineHandles.size());
        for(IBaseline b : baselines) {
            // Each baseline's history becomes the seed for the new history at the same index.
            seedHistories.add(((Baseline) b).getHistory());
        }
        List<ChangeHistory> newChangeHistories = new ArrayList<ChangeHistory>(seedHistories.size());
        List<BaselineHandle> bases = new ArrayList<BaselineHandle>(baselines.size());
        for(int index = 0; index < seedHistories.size(); index++) {
            IBaseline basis = baselines.get(index);
            ChangeHistoryHandle seed = seedHistories.get(index);
            ChangeHistory newChangeHistory = ChangeHistoryUtils
                .createSuccessorEra(seed, rtc);
            newChangeHistory.getCachedAllPrevious().addAll(ChangeHistoryUtils.getHistoryAndAllPredecessorHandles(newChangeHistory, rtc));
            newChangeHistories.add(newChangeHistory);
            // The fetched baseline itself is cast and stored as the basis for the entry at this
            // index.
            bases.add((BaselineHandle) basis);
        }
        // Slot 0 holds the new histories and slot 1 the bases. Unlike the workspace variant, there
        // is no slot for source entries.
        results[0] = newChangeHistories.toArray(new ChangeHistory[newChangeHistories.size()]);
        results[1] = bases.toArray(new BaselineHandle[bases.size()]);

        return results;
    }



    public WorkspaceRefreshResult copyWorkspace(
            IAuditableHandle scopeHandle,
            IWorkspaceHandle peerWorkspaceHandle, RemoteRepoDescriptor remoteDescriptor, String workspaceName, String description,
            ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        // The source workspace is locked only when no remote repository descriptor is given.
        if (remoteDescriptor == null)
            rtc.lock(Collections.singleton(peerWorkspaceHandle), Collections.singletonMap(peerWorkspaceHandle, null), null, Collections.EMPTY_LIST, null, null);
        validateSyncTimes(syncTimes);

        Workspace peerWorkspace = rtc.fetchLatest(peerWorkspaceHandle);
        IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
        // If the caller cannot read the source, a PermissionDeniedException is thrown before
        // anything is created. Its message key depends on whether the source is a stream or a
        // workspace.
        if(!validator.validateManagedItem(peerWorkspace)) {
            if(peerWorkspace.isStream()){
                throw new PermissionDeniedException(NLS.bind(Messages.getString("ScmServiceInternal.PermissionDenied_Stream"), //$NON-NLS-1$
                        new Object[] { rtc.getLoggedInContributor().getName(), peerWorkspace.getName() },  new Object[0] )); 
            }
            else {
            throw new PermissionDeniedException(NLS.bind(Messages.getString("ScmServiceInternal.PermissionDenied_Workspace"), //$NON-NLS-1$  
                    new Object[] { rtc.getLoggedInContributor().getName(), peerWorkspace.getName() },  new Object[0] ));
            }                
        }
                  
        // A contributor as owner yields a workspace, and any other owner yields a stream. Active
        // changes are carried over only for workspaces, because !isStream is passed as
        // allowActiveChanges.
        boolean isStream = !((scopeHandle instanceof IContributorHandle));
        
        // The three arrays unpacked below are index-aligned, so index i of each refers to the same
        // source component.
        Object[] componentInfo = copyComponentEntryInfo(peerWorkspace, !isStream, rtc);
        ChangeHistory[] newChangeHistories = (ChangeHistory[]) componentInfo[0];
        BaselineHandle[] bases = (BaselineHandle[]) componentInfo[1];
        ComponentEntry[] entries = (ComponentEntry[]) componentInfo[2];
        Workspace ws = rtc.createWorkspace();
        ws.setRealName(workspaceName);
        ws.setDescription(description);
        ws.setOwner(scopeHandle);
        ws.setStream(isStream);
        // The new workspace starts with a time value of 1.
        ws.setTime(1);
        if (!isStream) {
            // A copy owned by a contributor is made private by setNewWorkspaceToPrivate.
            setNewWorkspaceToPrivate(ws);
        }
        Iterator it = peerWorkspace.getFlows().iterator();
        while(it.hasNext()){
            // Each flow is copied with its persistent data but without the internal ID, so the new
            // workspace gets its own flow entries.
            FlowEntry copy = (FlowEntry) ItemEmfUtils.copyPersistentExceptInternalId((EObject) it.next());
            ws.getFlows().add(copy);
        }
        
        ws.setCurrentFlows((CurrentFlows) ItemEmfUtils.copyPersistentExceptInternalId((EObject) peerWorkspace.getCurrentFlows()));
        CurrentFlows[] wsComponentCurrentFlows = new CurrentFlows[bases.length];
        
        // Maps component item ID to the source's current flows for that component, so each source
        // entry below can find its flows in constant time.
        Map<UUID, CurrentFlows> componentFlows = new HashMap<UUID, CurrentFlows>();
        for( ComponentFlow flow: peerWorkspace.getCurrentComponentFlows()) {
            componentFlows.put(flow.getComponent().getItemId(), flow.getCurrentFlows());
        }
        for (int i =0; i < entries.length; i++) {
            // The copied flows are stored at the same index as the source entry, keeping them
            // aligned with bases and newChangeHistories.
            wsComponentCurrentFlows[i] = (CurrentFlows) ItemEmfUtils.copyPersistentExceptInternalId((EObject) componentFlows.get(entries[i].getComponent().getItemId()));
        }
        // The map is released here; nothing below reads it.
        componentFlows = null;
        
        for (int i = 0; i < bases.length; i++) {
            // Each new component entry pairs the new history with the source basis. The source
            // entry's conflicts are then copied onto it without internal IDs.
            ComponentEntry entry = addComponentEntry(ws, newChangeHistories[i],
                    bases[i], wsComponentCurrentFlows[i]);
            for(Conflict c : entries[i].getConflicts()) {
               entry.getConflicts().add( ItemEmfUtils.copyPersistentExceptInternalId((EObject) c));
            }
                
        }
        // Folder-to-baseline mappings are cloned from the source to the new workspace after all
        // component entries exist.
        FoldersBaselineMapUtility.clone(rtc, this, peerWorkspaceHandle, ws);
        
        if(ws.isStream()) {
            // The post-create stream notification is sent only when the copy is a stream.
            ScmChangeEventUtils.notifyPostCreateStream(rtc, ws);
            
        }
        
        // The result returned to the caller is the refresh of the new workspace, with no prior
        // state supplied.
        WorkspaceRefreshResult result = WorkspaceUtils.refresh(ws, null, null, false, rtc);
        return result;
    }

    public FolderEntryReport[] retrieveChildrenOfItemsFromConfig(ConfigurationHandle configHandle,
            IFolderHandle[] folders, ISynchronizationTimes[] syncTimes) throws TeamRepositoryException {
        // Sync times are validated before any folder lookup, so invalid times fail the call before
        // any children are read.
        validateSyncTimes(syncTimes);
        return internalBasicChildEntries(configHandle, Arrays.asList(folders));
    }

    public FolderEntryReport[] configurationChildEntriesMultiple(
            ServiceConfigurationProvider configProvider, IFolderHandle[] folderHandles,
            ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        validateSyncTimes(syncTimes);
        // The configuration provider is resolved to a handle first, then each requested folder is
        // passed to the shared child-entry lookup.
        ConfigurationHandle configHandle = ConfigurationUtils.getConfigurationHandle(rtc, configProvider);
        return internalBasicChildEntries(configHandle, Arrays.asList(folderHandles));
    }

    public FolderEntryReport configurationChildEntriesForRoot(
            ServiceConfigurationProvider configProvider, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        validateSyncTimes(syncTimes);
        ConfigurationHandle configHandle = ConfigurationUtils.getConfigurationHandle(rtc, configProvider);
        // The root folder is read from the resolved configuration and passed as a one-element
        // list, and the first report of the result is returned.
        IFolderHandle root = getRootFolderFromConfig(configHandle);
        return internalBasicChildEntries(configHandle, Collections.singletonList(root))[0];
    }

    public WorkspaceItemResult createChangeSet(IWorkspaceHandle workspaceHandle,
            IComponentHandle componentHandle, String comment, boolean setCurrent,
            WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        throw new UnsupportedOperationException();
    }
    public static final ConfigurationHandle retrieveConfigHandleFromBaseline(IBaselineHandle baselineHandle, ScmTransactionContext rtc) throws TeamRepositoryException {
        Baseline b = (Baseline)rtc.fetchLatest(baselineHandle);
        // The cached configuration for the baseline's history is used when the context has one.
        ConfigurationHandle configHandle = rtc.getConfigForChangeHistory(b.getHistory());
    
        if (configHandle == null) {
            // load confighandle into cache
            configHandle = ChangeHistoryUtils.buildConfiguration(rtc.fetchLatest(b.getHistory()), false, rtc);
        }
        return configHandle;
    }

    public static IVersionableHandle[] internalRetrieveChildHandlesFromConfig(
            ConfigurationHandle configHandle, IVersionableHandle versionableItemHandle, ScmTransactionContext rtc) 
    throws TeamRepositoryException 
    {
        Collection selections = 
            ConfigurationUtils.internalRetrieveChildStateSelectionsFromConfig(configHandle, 
                    Collections.singleton(versionableItemHandle), rtc);
        
        // The array is sized to the number of selections returned, so an item with no children
        // yields an empty array.
        VersionableHandle[] childHandles = new VersionableHandle[selections.size()];
        int ndx = 0;
        
        Iterator iter = selections.iterator();
        while (iter.hasNext()) {
            StateSelection ss = (StateSelection) iter.next();
            // Each child handle carries both the item and the selected state ID, pointing at that
            // exact version in the configuration.
            VersionableHandle h = SCMItemUtil.newVersionableHandle(ss.getItem(), false);
            h.setStateId(ss.getState());
            childHandles[ndx++] = h;
        }
        return childHandles;
        
    }
    /**
     * @param configHandle
     * @param mainItemHandles
     * @param extraItemHandles
     * @return map item UUID to state selection
     * @throws TeamRepositoryException
     */
    public static Map<UUID, StateSelection> internalRetrieveStateSelectionsForItemsAndChildren(
            ConfigurationHandle configHandle, Collection mainItemHandles, 
            Collection extraItemHandles, ScmTransactionContext rtc) throws TeamRepositoryException {
        
        // Only mainItemHandles is passed to the lookup, and the result maps item UUID to its state
        // selection.
        Map<UUID, StateSelection> result =
            rtc.retrieveStateSelections(configHandle, mainItemHandles, null, 6);
        return result;
    }

    public static Map<UUID, StateSelection> internalRetrieveStateSelectionsForItems(
            ConfigurationHandle configHandle, Collection versionableItemHandles, ScmTransactionContext rtc) throws TeamRepositoryException {
        // Same lookup as the method above except for the final argument, returning a map from item
        // UUID to state selection.
        Map<UUID, StateSelection> result = rtc.retrieveStateSelections(configHandle, versionableItemHandles, null, 2);
        return result;
    }
}

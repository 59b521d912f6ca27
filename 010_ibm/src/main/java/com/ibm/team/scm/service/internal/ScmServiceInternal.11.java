/*
 * Implements server-side SCM operations that all work through one shared transaction context:
 * finding the states that undo a change, editing comments and names on change sets, baselines and
 * baseline sets, reading related change-history entries, and applying batches of component add,
 * drop and replace operations to a workspace. Most methods validate the caller's sync times, check
 * read access, take a working copy of the item from the context, change it and return it. The
 * baseline and baseline-set setters then check property constraints. updateComponents2 runs in set
 * phases: it collects lock sets, locks, checks read access, applies each operation in order,
 * merges the reports and refreshes the workspace.
 */
package com.ibm.team.scm.service.internal;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IComponentOpDescriptor;
import com.ibm.team.scm.common.dto.IRepositoryDescriptor;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.BaselineHandle;
import com.ibm.team.scm.common.internal.BaselineSet;
import com.ibm.team.scm.common.internal.ChangeHistory;
import com.ibm.team.scm.common.internal.ChangeHistoryEntry;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.ChangeSet;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.Conflict;
import com.ibm.team.scm.common.internal.VersionableHandle;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.WorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.ServiceHistoryProvider;
import com.ibm.team.scm.common.internal.dto.UpdateReport;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import com.ibm.team.scm.common.internal.util.ValidationUtils;
import com.ibm.team.scm.service.internal.operations.DetermineUndoStatesOperation;
import com.ibm.team.scm.service.internal.permissions.ReadAccessUtils;
import com.ibm.team.scm.service.internal.utils.ChangeHistoryUtils;
import com.ibm.team.scm.service.internal.utils.ComponentUtils;
import com.ibm.team.scm.service.internal.utils.ConflictUtils;
import com.ibm.team.scm.service.internal.utils.ScmChangeEventUtils;
import com.ibm.team.scm.service.internal.utils.UpdateReportUtil;
import com.ibm.team.scm.service.internal.utils.WorkspaceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ScmServiceInternal
    implements IScmService, IScmFsService
{
    /**
     * Transaction context used by every method for fetching, locking, caching, read-access
     * validation, cancellation checks and logging.
     */
    private final ScmTransactionContext rtc;

    /**
     * Returns an array parallel to versionablesToUndo, where entry i is the computed state for the
     * item of versionablesToUndo[i]. It builds these by running DetermineUndoStatesOperation once
     * for each active change set that touches any requested item, then reassembling the answers by
     * item id.
     */
    public IVersionableHandle[] determineStatesForUndo(IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle, IVersionableHandle[] versionablesToUndo,
        ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor)
        throws TeamRepositoryException
    {
        validateSyncTimes(syncTimes);
                
        ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspaceHandle, new IComponentHandle[] {componentHandle});
        
        ComponentEntry wce = WorkspaceUtils.findComponentEntryForComponentInWorkspace(workspaceHandle, componentHandle, rtc);
        // Registers the component entry's change history with the transaction before that history
        // is fetched.
        rtc.addChangeHistoryTimeDependency(wce);
        
        ChangeHistory history = rtc.fetchLatest(wce.getChangehistory());
        // Only active change sets are searched, so an item changed only in completed change sets
        // fails the membership check below.
        List<ChangeSet> activeChangeSets = rtc.fetchLatest(ChangeHistoryUtils.activeChangeSetHandles(history));
        
        List<IVersionableHandle> versionableHandles = Arrays.asList(versionablesToUndo);
        // Keyed by item id. If the same item is passed twice, the later handle is the one handed
        // to the operation.
        Map<UUID, IVersionableHandle> versionableHandleTable = new HashMap<UUID, IVersionableHandle>(versionableHandles.size());
        for (IVersionableHandle vh : versionableHandles) {
            versionableHandleTable.put(vh.getItemId(), vh);
        }
        
        Set<UUID> affectedItemIds = ConfigUtil.getItemIds(versionableHandles);
        
        Map<UUID, Map<UUID, IChange>> changeSetIdForChangeMapTable = new HashMap<UUID, Map<UUID,IChange>>();
        Map<UUID, ChangeSet> itemIdForChangeSetTable = new HashMap<UUID, ChangeSet>();
        Map<UUID, Set<UUID>> changeSetIdForItemTable = new HashMap<UUID, Set<UUID>>();
                
        // Example: requested items A and B; change set CS1 changes A and X, CS2 changes B. The
        // result is changeSetIdForItemTable {CS1:{A}, CS2:{B}}, and X is ignored because it was
        // not requested.
        for (ChangeSet changeSet : activeChangeSets) {
            
            Map<UUID, IChange> changeMap = ConfigUtil.changeSetToMap(changeSet);
            
            UUID csId = changeSet.getItemId();
            changeSetIdForChangeMapTable.put(csId, changeMap);
            
            for (UUID id : changeMap.keySet()) {
                if (affectedItemIds.contains(id)) {
                    itemIdForChangeSetTable.put(id, changeSet);
                    
                    // Creates the per-change-set item set lazily, so only change sets that touch a
                    // requested item get an entry and later an operation run.
                    Set<UUID> itemsForChangeSet = changeSetIdForItemTable.get(csId);
                    if (itemsForChangeSet == null) {
                        itemsForChangeSet = new HashSet<UUID>();
                        changeSetIdForItemTable.put(csId, itemsForChangeSet);
                    }
                    
                    itemsForChangeSet.add(id);
                }
            }
        }
        
        // Every requested item must be changed by some active change set. After removing the found
        // ids, the set holds only the missing ones. An empty remainder is logically ruled out by
        // the failed containsAll, so it is logged and thrown as an internal state error. Otherwise
        // the caller gets a TeamRepositoryException.
        if (!itemIdForChangeSetTable.keySet().containsAll(affectedItemIds)) {
            affectedItemIds.removeAll(itemIdForChangeSetTable.keySet());
            
            if (affectedItemIds.isEmpty()) {
                IllegalStateException ise = new IllegalStateException();
                rtc.getLog().error(LogMessageUtil.getISEMessage(), ise);
                throw ise;
            }
            throw new TeamRepositoryException(new IllegalArgumentException("Specified item is not in active change set, cannot be undone"));
        }
               
        // Lets the loop below look up each change set by its id.
        Map<UUID, ChangeSet> activeChangeSetTable = ConfigUtil.tableForItems(activeChangeSets);
        Map<UUID, VersionableHandle> resultTable = new HashMap<UUID, VersionableHandle>(versionableHandles.size());
        
        // Built once from the component entry and shared by every operation run below.
        Map<UUID, Conflict> conflicts = ConflictUtils.createConflictMap(wce);
        
        for (UUID csId : changeSetIdForItemTable.keySet()) {
            ChangeSet changeSet = activeChangeSetTable.get(csId);
            Set<UUID> itemIds = changeSetIdForItemTable.get(csId);
            
            List<IVersionableHandle> originalItems = new ArrayList<IVersionableHandle>(itemIds.size());
            for (UUID itemId : itemIds) {
                originalItems.add(versionableHandleTable.get(itemId));
            }
            
            // Each run sees exactly one change set plus the requested items it touches, in the
            // same order as originalItems.
            DetermineUndoStatesOperation op = new DetermineUndoStatesOperation(wce, new ChangeSet[] {changeSet},
                    originalItems, conflicts, rtc);
            List<VersionableHandle> handles = op.run().getHandles();
            // The operation must return one handle per requested item, positionally matching
            // originalItems. Any other count is logged and thrown as an internal state error,
            // because the pairing below would be wrong.
            if (handles.size() != originalItems.size()) {
                IllegalStateException ise = new IllegalStateException();
                rtc.getLog().error(LogMessageUtil.getISEMessage(), ise);
                throw ise;                
            }
            
            for (int i = 0; i < handles.size(); ++i) {
                resultTable.put(originalItems.get(i).getItemId(), handles.get(i));
            }
        }
        
        // Reorders the results back into input order. For input [B, A], the result is [state of B,
        // state of A], whichever change set produced each.
        VersionableHandle[] result = new VersionableHandle[versionablesToUndo.length];
        for (int i = 0; i < versionablesToUndo.length; ++i) {
            result[i] = resultTable.get(versionablesToUndo[i].getItemId());
        }
        
        return result;
    }

    public IChangeSet setComment(IChangeSetHandle changeSetHandle, String comment,
        ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor)
        throws TeamRepositoryException
    {
        // Read access is checked against the change set's component, fetched separately from the
        // change set itself.
        ChangeSet changeSet = rtc.fetchLatest(changeSetHandle);
        ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(rtc.fetchLatest(changeSet.getComponent()));
        
        // An active change set is locked, evicted from the cache and fetched again, so the working
        // copy is based on its latest state under the lock. Sync times are validated only after
        // that lock.
        if (changeSet.isActive()) {
            rtc.lock(null, null, null, Collections.singleton(changeSetHandle), null, null);
            rtc.removeFromCache(changeSetHandle);
            changeSet = rtc.fetchLatest(changeSetHandle);
        }
        
        validateSyncTimes(syncTimes);

        // The comment is set on the working copy and returned; unlike the baseline setters, no
        // property-constraint check follows.
        changeSet = (ChangeSet) rtc.getWorkingCopy(changeSet);
        changeSet.setComment(comment);
        
        return changeSet;
    }

    public IBaseline setBaselineName(IBaselineHandle baselineHandle, String name,
            ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        validateSyncTimes(syncTimes);
    
        // The validator both checks access and returns the fetched baseline, so nothing is changed
        // if access is denied.
        Baseline baseline = ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(baselineHandle);
       
        baseline = (Baseline)rtc.getWorkingCopy(baseline);             
        baseline.setRealName(name);

        // Runs after the name is set, so a name that breaks the baseline's property constraints
        // throws before the working copy is returned.
        ValidationUtils.checkPropertyConstraints(baseline);
        
        return baseline;
    }

    public IBaseline setBaselineComment(IBaselineHandle baselineHandle, String comment,
            ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        validateSyncTimes(syncTimes);
    
        Baseline baseline = ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(baselineHandle);

        baseline = (Baseline)rtc.getWorkingCopy(baseline);      
        baseline.setComment(comment);
                
        // Same constraint check as for the name, applied to the new comment.
        ValidationUtils.checkPropertyConstraints(baseline);
        
        return baseline;
    }
    
    public IBaselineSet setBaselineSetName(IBaselineSetHandle baselineSetHandle, String name,
            ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        validateSyncTimes(syncTimes);
        
        // Access check and fetch in one step, as for baselines.
        BaselineSet baselineSet = ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(baselineSetHandle);
        
        baselineSet = (BaselineSet)rtc.getWorkingCopy(baselineSet);     
        baselineSet.setRealName(name);
        
        // A name that breaks the baseline set's property constraints throws here.
        ValidationUtils.checkPropertyConstraints(baselineSet);

        return baselineSet;
    }

    public IBaselineSet setBaselineSetComment(IBaselineSetHandle baselineSetHandle,
            String comment, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        validateSyncTimes(syncTimes);
    
        BaselineSet baselineSet = ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(baselineSetHandle);
        
        baselineSet = (BaselineSet)rtc.getWorkingCopy(baselineSet);     
        baselineSet.setComment(comment);    
        
        // Checks the updated comment against the baseline set's constraints before returning.
        ValidationUtils.checkPropertyConstraints(baselineSet);

        return baselineSet;
    }

    public ChangeHistoryEntry[] getRelatedChangeEntries(ServiceHistoryProvider historyProvider,
            IChangeSetHandle cs, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        validateSyncTimes(syncTimes);
    
        ChangeHistoryHandle chh = getHistoryHandle(historyProvider);
        // The history handle is derived from the provider. An empty result list yields an empty
        // array.
        List<ChangeHistoryEntry> entries = ChangeHistoryUtils.getRelatedChangeEntries(chh, cs, rtc);

        return entries.toArray(new ChangeHistoryEntry[entries.size()]);
    }
    
    public WorkspaceUpdateReportResult updateComponents(IWorkspaceHandle workspaceHandle,
            RemoteRepoDescriptor remoteDescriptor,
            IComponentOpDescriptor[] componentOperations, boolean force,
            WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        // Delegates with createBackupBaselines set to true.
        return updateComponents2(workspaceHandle, remoteDescriptor, componentOperations, true, force, currentState, syncTimes, monitor);
    }
    
    public WorkspaceUpdateReportResult addComponent(IWorkspaceHandle workspaceHandle,
            IComponentHandle component, boolean produceDetailedReport,
            WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        // Single-component add is rejected here; component changes go through updateComponents or
        // updateComponents2.
        throw new UnsupportedOperationException();
    }

    public WorkspaceUpdateReportResult addComponentFromWorkspace(IWorkspaceHandle workspaceHandle,
            IComponentHandle component, IWorkspaceHandle sourceWorkspace,
            boolean produceDetailedReport, WorkspaceRefreshParameter currentState,
            ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        throw new UnsupportedOperationException();
    }

    public WorkspaceUpdateReportResult addComponentFromBaseline(IWorkspaceHandle workspaceHandle,
            IComponentHandle component, IBaselineHandle baseline, boolean produceDetailedReport,
            WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        throw new UnsupportedOperationException();
    }

    public WorkspaceUpdateReportResult replaceComponent(IWorkspaceHandle workspaceHandle,
            IComponentHandle component, IContextHandle seed,
            boolean produceDetailedReports, boolean force,
            WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        throw new UnsupportedOperationException();
    }

    public WorkspaceUpdateReportResult dropComponent(IWorkspaceHandle workspaceHandle,
            IComponentHandle component, boolean produceDetailedReport,
            WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        throw new UnsupportedOperationException();
    }

    /**
     * Phase one only gathers lock sets and validates replace targets. Phase two locks, checks read
     * access, builds the refresh parameter and validates sync times. Phase three applies each
     * descriptor in order, then merges the reports, records the pre-update time and refreshes. The
     * kind codes are 1 for add, 2 for drop and 3 for replace.
     */
    public WorkspaceUpdateReportResult updateComponents2(IWorkspaceHandle workspaceHandle,
            RemoteRepoDescriptor remoteDescriptor,
            IComponentOpDescriptor[] componentOperations,
            boolean createBackupBaselines, boolean force,
            WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        // Components to lock in the target workspace: replaced and dropped ones, but not added
        // ones.
        List<IComponentHandle> toLock = new ArrayList<IComponentHandle>(componentOperations.length);
        List<IComponentHandle> toRefresh = new ArrayList<IComponentHandle>(componentOperations.length);
        // Reuses the first handle seen for each seed workspace id. This keeps the identity-keyed
        // toLockCmp at one entry per workspace, even when descriptors pass different handle
        // objects for the same workspace.
        Map<UUID, IWorkspaceHandle> workspaceMap = new HashMap<UUID, IWorkspaceHandle>();
        Map<IWorkspaceHandle, Collection<IComponentHandle>> toLockCmp = new IdentityHashMap<IWorkspaceHandle, Collection<IComponentHandle>>();
        // Replaced components are backed up only when both force and createBackupBaselines hold;
        // dropped ones whenever createBackupBaselines holds.
        List<IComponentHandle> backupComponents = new ArrayList<IComponentHandle>(componentOperations.length);
        
        // dropped components are left out of the read access check
        List<IComponentHandle> drops = new ArrayList<IComponentHandle>(componentOperations.length);
        
        for(IComponentOpDescriptor descriptor : componentOperations) {
            IComponentHandle component = descriptor.getComponent();
            // Every component, including dropped ones, is refreshed afterwards.
            toRefresh.add(component);
            int kind = descriptor.getKind();
            IContextHandle seed = descriptor.getReplaceOrAddSeed();
            // 1 = add, 2 = drop, 3 = replace
            if (kind == 1 && seed instanceof IWorkspaceHandle && remoteDescriptor == null) {
                // also lock the component in the seed workspace
                IWorkspaceHandle handle = workspaceMap.get(seed.getItemId());
                if (handle == null) {
                    handle = (IWorkspaceHandle)seed;
                    workspaceMap.put(handle.getItemId(), handle);
                }
                Collection<IComponentHandle> cmp = toLockCmp.get(handle);
                if (cmp == null) {
                    cmp = new ArrayList<IComponentHandle>();
                    toLockCmp.put(handle, cmp);
                }
                cmp.add(component);
            }
            else if (kind == 3) {
            	toLock.add(component);
            	if(force && createBackupBaselines) {
            		backupComponents.add(component);
            	}
            	// A replace needs the component already in the target workspace. This check runs
            	// before any lock is taken.
            	ComponentEntry ce = WorkspaceUtils.findComponentEntryForComponentInWorkspace(workspaceHandle, component, rtc);
            	if (ce == null) {
            		ComponentUtils.throwNotInWorkspaceException(component, rtc);
            	}
            	// A seed workspace is locked only when it is local, meaning no remote descriptor
            	// was given.
            	if (seed instanceof IWorkspaceHandle && remoteDescriptor == null) {
            		// also lock the component in the seed workspace
            		IWorkspaceHandle handle = workspaceMap.get(seed.getItemId());
                    if (handle == null) {
                        handle = (IWorkspaceHandle)seed;
                        workspaceMap.put(handle.getItemId(), handle);
                    }
                    Collection<IComponentHandle> cmp = toLockCmp.get(handle);
                    if (cmp == null) {
                        cmp = new ArrayList<IComponentHandle>();
                        toLockCmp.put(handle, cmp);
                    }
                    cmp.add(component);
            	} 
            } else if (kind == 2) {
            	toLock.add(component);
            	if(createBackupBaselines) 
            	{
            	    backupComponents.add(component);
            	}
            	drops.add(component);
            }
        }
        // Adds the target workspace and its replace and drop components to the per-workspace lock
        // map.
        toLockCmp.put(workspaceHandle, toLock);
               
        // With no operations, the workspace itself is not locked.
        boolean lockWorkspace = componentOperations.length != 0;
        // Backup components are passed only when createBackupBaselines is set; otherwise an empty
        // map is passed.
        rtc.lock(lockWorkspace ? Collections.singleton(workspaceHandle) : null, toLockCmp, 
                createBackupBaselines ? Collections.singletonMap(workspaceHandle, backupComponents) : Collections.EMPTY_MAP, 
                Collections.EMPTY_LIST, null, null);
        
        // Deduplicates and subtracts by item id rather than by object identity. Example: the ops
        // add A, drop B, replace A give toRefresh [A, B, A] and drops [B], so only A is checked.
        TreeSet<IComponentHandle> toCheck = new TreeSet<IComponentHandle>(ItemUtil.itemIdComparator);
        toCheck.addAll(toRefresh);
        toCheck.removeAll(drops);
        ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspaceHandle, toCheck.toArray(new IComponentHandle[toCheck.size()]));
        
        // Built from currentState before any operation runs and used for the final refresh.
        WorkspaceRefreshParameter parm = AbstractScmService.initializeRefreshParameter(workspaceHandle, currentState, toRefresh, false, rtc);
        
        validateSyncTimes(syncTimes);
        
        List<UpdateReport> reports = new ArrayList<UpdateReport>();
              
        // workspace state before the update
        Workspace w = rtc.fetchLatest(workspaceHandle);
        // Captures the workspace time before any change, so the merged report can state the
        // pre-update state.
        long time = w.getTime();
        
        for(IComponentOpDescriptor descriptor : componentOperations) {
        	// Cancellation is checked before each operation.
        	rtc.checkCancelled(monitor);
            IComponentHandle component = descriptor.getComponent();
            boolean requireDetails = descriptor.requiresDetailedReport();

            IContextHandle seed = descriptor.getReplaceOrAddSeed();
            UpdateReport report = null;
            // A kind other than 1, 2 or 3 leaves report null, and that null is still added to
            // reports.
            switch(descriptor.getKind()) {
                case 1 : // add
                {
                    // A null seed adds the component without a baseline or source workspace.
                    if (seed == null) { 
                        report = WorkspaceUtils.addComponent(workspaceHandle, component, requireDetails, rtc);
                    } else if (seed instanceof IBaselineHandle) { 
                        report = WorkspaceUtils.addComponent(workspaceHandle, component, (IBaselineHandle)seed, requireDetails, rtc);
                    } else if (seed instanceof IWorkspaceHandle) {
                        // The final flag tells WorkspaceUtils whether the source workspace is
                        // remote.
                        report = WorkspaceUtils.addComponent(workspaceHandle, component, (IWorkspaceHandle)seed, requireDetails, remoteDescriptor != null, rtc);
                    } else {
                        IllegalStateException ise = new IllegalStateException("Unknown seed type");
                        rtc.getLog().error(LogMessageUtil.getISEMessage(), ise);
                        throw ise;
                    }
                    break;
                }
                case 2 : // drop
                {
                	report = WorkspaceUtils.dropComponent(workspaceHandle, component, requireDetails, createBackupBaselines, rtc);
                    break;
                }
                case 3 : // replace
                {
                	// Replace tests the concrete BaselineHandle class and passes w, the workspace
                	// fetched before this loop, rather than the handle.
                	if (seed instanceof BaselineHandle) {
                		BaselineHandle baseline = (BaselineHandle)seed;
                		report = WorkspaceUtils.replaceComponent(w, component, baseline, requireDetails, force, createBackupBaselines, rtc);
                	} else if (seed instanceof IWorkspaceHandle) {
                		WorkspaceHandle workspace = (WorkspaceHandle)seed;
                		report = WorkspaceUtils.replaceComponent(w, component, workspace, requireDetails, force, remoteDescriptor != null, createBackupBaselines, rtc);
                	} else {
                        IllegalStateException ise = new IllegalStateException("Unknown seed type");
                        rtc.getLog().error(LogMessageUtil.getISEMessage(), ise);
                        throw ise;
                    }
                    break;
                }
            }
            
            reports.add(report);
        }
                
        // All per-operation reports are combined into one, which is stamped with the pre-update
        // time and, for remote sources, the remote repository's URI and root.
        UpdateReport finalReport = UpdateReportUtil.mergeUpdates(reports);
        finalReport.setStateBefore(time);
        if (remoteDescriptor != null) {
        	finalReport.setRemoteRepositoryInfo(IRepositoryDescriptor.FACTORY.create(remoteDescriptor.getRepoURI(),remoteDescriptor.getRepoRoot()));
        }
        
        WorkspaceUpdateReportResult result = createUpdateResult(finalReport);
        // Refreshes all touched components using the parameter computed before the updates.
        result.setRefreshResult(WorkspaceUtils.refresh(workspaceHandle, parm, toRefresh, true, rtc));
        
        // Post-update component notifications are sent only for streams.
        if (w.isStream()) {
            ScmChangeEventUtils.notifyPostUpdateComponents(rtc, w, componentOperations);
        }
        
        return result;
    }    
}

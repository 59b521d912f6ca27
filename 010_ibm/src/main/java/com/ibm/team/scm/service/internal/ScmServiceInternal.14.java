/*
 * Runs server-side SCM service operations through one shared transaction context, held in rtc.
 * These cover reading component entries and owners, committing a prepared change to a stream in a
 * single change set, bringing change sets and baseline sets over from a remote repository,
 * comparing two workspaces for a combined accept, and harmonizing one component's history with
 * another workspace. Several methods check read access through a validator from ReadAccessUtils
 * before they fetch anything. The write operations follow one order: lock the workspaces and
 * components, initialize the refresh parameter, validate, run the operations, then build the
 * result.
 */
package com.ibm.team.scm.service.internal;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.InvalidWorkspaceOperationException;
import com.ibm.team.scm.common.dto.IAcceptCombinedUpdateReport;
import com.ibm.team.scm.common.dto.IRepositoryDescriptor;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.BaselineSet;
import com.ibm.team.scm.common.internal.ChangeHistory;
import com.ibm.team.scm.common.internal.ChangeHistoryEntry;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.ChangeSet;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.Component;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.ComponentOwnerHandle;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.StateSelection;
import com.ibm.team.scm.common.internal.dto.AcceptCombinedUpdateReport;
import com.ibm.team.scm.common.internal.dto.ClonedChangeSet;
import com.ibm.team.scm.common.internal.dto.CommitParameter;
import com.ibm.team.scm.common.internal.dto.ContributorRefreshParameter;
import com.ibm.team.scm.common.internal.dto.ContributorRefreshResult;
import com.ibm.team.scm.common.internal.dto.HarmonizeHistoryOperationDescriptor;
import com.ibm.team.scm.common.internal.dto.ICommitParameter;
import com.ibm.team.scm.common.internal.dto.LockParameter;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.TransferChangeSetsResult;
import com.ibm.team.scm.common.internal.dto.UpdateReport;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import com.ibm.team.scm.service.internal.compare.ComponentFilter;
import com.ibm.team.scm.service.internal.compare.IWorkspaceData;
import com.ibm.team.scm.service.internal.compare.LocalWorkspaceData;
import com.ibm.team.scm.service.internal.compare.RemoteWorkspaceData;
import com.ibm.team.scm.service.internal.operations.CloseChangeSetsOperation;
import com.ibm.team.scm.service.internal.operations.CreateChangeSetOperation;
import com.ibm.team.scm.service.internal.operations.commit.CommitOperation;
import com.ibm.team.scm.service.internal.permissions.IScmReadAccessValidator;
import com.ibm.team.scm.service.internal.permissions.ReadAccessUtils;
import com.ibm.team.scm.service.internal.tasks.IInternalScmService;
import com.ibm.team.scm.service.internal.utils.AcceptImpl;
import com.ibm.team.scm.service.internal.utils.BaselineUtils;
import com.ibm.team.scm.service.internal.utils.ChangeHistoryUtils;
import com.ibm.team.scm.service.internal.utils.ChangeSetUtils;
import com.ibm.team.scm.service.internal.utils.ComponentUtils;
import com.ibm.team.scm.service.internal.utils.ConfigurationUtils;
import com.ibm.team.scm.service.internal.utils.ContributorUtils;
import com.ibm.team.scm.service.internal.utils.DiscardImpl;
import com.ibm.team.scm.service.internal.utils.SuspendUtils;
import com.ibm.team.scm.service.internal.utils.WorkspaceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScmServiceInternal implements IScmService, IScmFsService {
    /**
     * The transaction context that every method uses to fetch items, take locks, get access
     * validators and record time dependencies; it is final, so one context serves this object for
     * its whole life.
     */
    private final ScmTransactionContext rtc;

	public ContributorRefreshResult updateLocks(LockParameter parm, IRepositoryProgressMonitorHandle repoMonitor) throws TeamRepositoryException {
        return null;
    }

    /**
     * Hands the work to ContributorUtils with the shared context; the progress monitor parameter,
     * named createItem, is not passed on.
     */
    public ContributorRefreshResult getContributorState(ContributorRefreshParameter refreshParameter, IRepositoryProgressMonitorHandle createItem)
            throws TeamRepositoryException {
        return ContributorUtils.getContributorState(refreshParameter, rtc);
    }

    
    /**
     * Returns the configuration the context maps to the change history; createChangeSetForStream
     * uses the same lookup to find the configuration whose state selections it checks.
     */
    public ConfigurationHandle historyGetConfiguration(final ChangeHistoryHandle chh) throws TeamRepositoryException {
        return rtc.getConfigForChangeHistory(chh);
    }

	/**
	 * Returns the workspace's component entries, keeping only those whose component passes
	 * validateManagedItem, so an unreadable component is left out silently instead of raising an
	 * error. Each kept entry adds a change history time dependency, and the result is an empty
	 * array when no entry passes.
	 */
	public ComponentEntry[] getComponentEntries(IWorkspaceHandle wh, IRepositoryProgressMonitorHandle repoMonitor) throws TeamRepositoryException {
        // Check the access to the workspace
        ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(wh, new IComponentHandle[0]);
        // Add a time dependency on the workspace
        rtc.addWorkspaceTimeDependency(rtc.fetchLatest(wh));
        final List<ComponentEntry> result = new ArrayList<ComponentEntry>();
        // Stored in a final local so the anonymous visitor below can capture it.
        final IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
        WorkspaceUtils.forEachWorkspaceComponentEntry(wh, true, false, rtc, new WorkspaceUtils.IVisitComponentEntry() {

            @Override
            public boolean visit(ComponentEntry wce, Component component, ChangeHistory changeHistory) throws TeamRepositoryException {
                if (validator.validateManagedItem(component)) {
                    rtc.addChangeHistoryTimeDependency(wce);
                    result.add(wce);
                }
                // The visitor returns true for every entry, whether or not that entry was kept.
                return true;
            }
        });
        return result.toArray(new ComponentEntry[result.size()]);
    }

	/**
	 * Read access to the component is checked before its owner record is looked up.
	 */
	public ComponentOwnerHandle getComponentOwnerRecord(ComponentHandle component) throws TeamRepositoryException {
        ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(component);
        return ComponentUtils.findOwner(component, rtc);
    }
    
    
    /**
     * Commits the items in the commit parameter to a stream inside one new change set, then closes
     * that change set, discards it from the stream's change set list and returns its handle. Every
     * affected item must be locked by the logged-in contributor, and that check runs before the
     * change set is created, so an unlocked item ends the call before any change set exists.
     */
    public IChangeSetHandle createChangeSetForStream(IWorkspaceHandle workspaceHandle,
            IComponentHandle componentHandle, String changeSetComment, ICommitParameter commitInstruction,
            WorkspaceRefreshParameter currentState, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {

        // Basic lock
        List<IComponentHandle> componentFilter = Collections.singletonList(componentHandle);
        // The lock covers only this one workspace and the target component.
        lock(null, Collections.singletonMap(workspaceHandle, componentFilter));
        // Incoming changes
        AbstractScmService.initializeRefreshParameter(workspaceHandle, currentState, componentFilter, false, rtc);

        // Validate the target component
        IWorkspace stream = rtc.fetchLatest(workspaceHandle);
        // Only streams are accepted; any other workspace fails with
        // InvalidWorkspaceOperationException before the read-access check runs.
        if (!stream.isStream()) {
            throw new InvalidWorkspaceOperationException(Messages.getString("ScmServiceInternal.19")); //$NON-NLS-1$
        }
        ComponentEntry entry = WorkspaceUtils.findComponentEntryForComponentInWorkspace(stream, componentHandle, rtc);
        if (entry == null) {
            ComponentUtils.throwNotInWorkspaceException(componentHandle, rtc);
        }

        // Setup checking
        ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspaceHandle, new IComponentHandle[] {componentHandle});
        // The cast requires the caller to pass the CommitParameter implementation; any other
        // ICommitParameter fails with a ClassCastException.
        CommitParameter instruction = (CommitParameter) commitInstruction;

        // Check to ensure that all are locked
        List<IVersionableHandle> toCheck = new ArrayList<IVersionableHandle>();
        toCheck.addAll(instruction.getItemsToDelete());
        toCheck.addAll(instruction.getItemsToRevert());
        toCheck.addAll(instruction.getItemsToSave());
        toCheck.addAll(instruction.getItemsToMarkAsMerged());
        final List deleteSubtree = instruction.getFoldersToDeleteSubtree();
        toCheck.addAll(deleteSubtree);
        ConfigurationHandle config = rtc.getConfigForChangeHistory(entry.getChangehistory());

        // The map is keyed by item UUID, so an item that appears in more than one of the lists
        // above is checked only once.
        Map<UUID, StateSelection> selections = rtc.retrieveStateSelections(config, toCheck, null, 2);
        // putAll replaces any entry already present for the same UUID with the selection found for
        // that folder or descendant.
        if (!deleteSubtree.isEmpty()) {
            // Folders deleted with their subtree also need their descendants checked
            selections.putAll(rtc.retrieveStateSelectionsForItemsAndDescendants(config, deleteSubtree));
        }

        UUID currentContributor = rtc.getLoggedInContributorHandle().getItemId();
        for (StateSelection ss : selections.values()) {
            UUID state = ss.getState();
            UUID lockedBy = ss.getLockedBy();
            // A selection that has a state must be locked by the current contributor. A selection
            // with no state fails only when another contributor holds its lock, and one with
            // neither a state nor a lock passes. Example: a saved item whose lockedBy is null
            // gives currentContributor.equals(null), which is false, so the call throws.
            if (state != null) { // Item requested to be saved
                // Ensure the item got lock
                if (!currentContributor.equals(lockedBy)) {
                    // Item not locked by the current user
                    String pathOrNull = ConfigurationUtils.getPathOrNull(config, ss.getItem(), rtc);
                    // Items the caller named directly get the not-locked error from
                    // throwItemNotLocked; items reached only as descendants of a subtree delete
                    // get the ScmServiceInternal.21 or ScmServiceInternal.29 message instead.
                    Set<UUID> explicitlyReferenced = ConfigUtil.getItemIds(toCheck);
                    if (explicitlyReferenced.contains(ss.getItem().getItemId())) {
                        throwItemNotLocked(pathOrNull, config, ss.getItem());
                    } else {
                        // When the path resolves it is bound into the message; otherwise the
                        // exception is passed to logUnknownPath before it is thrown.
                        if (pathOrNull != null) {
                            throw new TeamRepositoryException(NLS.bind(Messages.getString("ScmServiceInternal.21"), pathOrNull)); //$NON-NLS-1$
                        }
                        TeamRepositoryException tre = new TeamRepositoryException(Messages.getString("ScmServiceInternal.29")); //$NON-NLS-1$
                        ConfigurationUtils.logUnknownPath(tre, config, ss.getItem(), rtc);
                        throw tre;
                    }
                }
            } else if (lockedBy != null) { // Old lock
                if (!currentContributor.equals(lockedBy)) {
                    String pathOrNull = ConfigurationUtils.getPathOrNull(config, ss.getItem(), rtc);
                    throwItemNotLocked(pathOrNull, config, ss.getItem());
                }
            }
        }

        // Create a single new change set which will be used for all modifications
        CreateChangeSetOperation createOperation = new CreateChangeSetOperation(workspaceHandle, componentHandle, changeSetComment, false, rtc);
        // Setting this change set as the target on the caller's commit parameter makes the commit
        // below write every modification into it.
        ChangeSet cs = (ChangeSet) ((WorkspaceItemResult) createOperation.run(monitor)).getItem();
        commitInstruction.setTargetChangeSet(cs);

        // Do the commit
        CommitOperation commit = new CommitOperation(workspaceHandle, new ICommitParameter[] {commitInstruction}, rtc);
        commit.run(monitor);

        // Close the change set
        CloseChangeSetsOperation closeOp = new CloseChangeSetsOperation(workspaceHandle, Collections.singletonList(cs), rtc, true, true);
        closeOp.run(monitor);

        // Discard the closed change set from the stream's change set list
        DiscardImpl.internalDiscardComponentChangeSets(workspaceHandle, false, Collections.singletonList(rtc.fetchLatest(cs)),
                ScmDtoFactory.eINSTANCE.createUpdateReport(), rtc);

        return (IChangeSetHandle) cs.getItemHandle();
    }

    /**
     * Throws on every path: with a resolved path the message carries that path, and with a null
     * path a generic message is used and the exception is first logged through logUnknownPath with
     * the configuration and the item.
     */
    private void throwItemNotLocked(String pathOrNull, ConfigurationHandle config, IVersionableHandle iVersionableHandle)
            throws TeamRepositoryException {
        if (pathOrNull != null) {
            throw new TeamRepositoryException(NLS.bind(Messages.getString("ScmServiceInternal.20"), pathOrNull)); //$NON-NLS-1$
        }
        // log debug information if the path didn't resolve
        TeamRepositoryException tre = new TeamRepositoryException(Messages.getString("ScmServiceInternal.28")); //$NON-NLS-1$
        ConfigurationUtils.logUnknownPath(tre, config, iVersionableHandle, rtc);
        throw tre;
    }

    /**
     * Checks read access to the source change sets, then sorts each one. An active change set is
     * cloned, recorded as a ClonedChangeSet that pairs the source handle with the clone, and given
     * a suspended record. A completed change set is added to the replicated list as fetched. The
     * suspended time is increased at most once per call, on the first active change set. Example:
     * three active sources give three clones, three suspended records and one increment; with none
     * active there is no increment.
     */
    public TransferChangeSetsResult transferChangesFromRemoteRepository(IChangeSetHandle[] sourceChangeSets,
            RemoteRepoDescriptor remoteDescriptor, ContributorRefreshParameter currentState, IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        // Basic lock
        lockComponentsForChangeSetsAndSuspendedSet(null, new IChangeSetHandle[0], true);
        ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(sourceChangeSets);

        TransferChangeSetsResult result = ScmDtoFactory.eINSTANCE.createTransferChangeSetsResult();

        // Create temporary change sets
         boolean incrementedTimeAlready = false;
        // An empty source array yields empty cloned and replicated lists, and the result then
        // carries only the contributor info.
        for (IChangeSetHandle csh : sourceChangeSets) {
            IChangeSet cs = rtc.fetchLatest(csh);
            if (cs.isActive()) {
                cs = ChangeSetUtils.cloneActiveChangeSet((ChangeSetHandle) cs, rtc);
                ClonedChangeSet cloned = ScmDtoFactory.eINSTANCE.createClonedChangeSet();
                cloned.setSourceChangeSetHandle(csh);
                cloned.setTargetChangeSet(cs);
                result.getClonedChangeSets().add(cloned);
                IChangeSetHandle newCsHandle = (IChangeSetHandle) cs.getItemHandle();
                SuspendUtils.createSuspendedRecord(newCsHandle, rtc);
                if (!incrementedTimeAlready) {
                    SuspendUtils.incrementSuspendedTime(rtc);
                    incrementedTimeAlready = true;
                }
            } else {
                result.getReplicatedChangeSets().add(cs);
            }
        }

        ContributorRefreshResult contributorState = ContributorUtils.getContributorState(currentState, rtc);
        result.setContributorInfo(contributorState);
        return result;
    }

    /**
     * Creates a new baseline set in this repository that copies the source's name, comment and
     * baseline list. Its creator and creation date are the logged-in contributor and the
     * transaction time, not the source's values, and its owner is owningWorkspace, where it is
     * then added through BaselineUtils.
     */
    public IBaselineSet cloneBaselineSetFromRemoteRepository(IBaselineSetHandle sourceBaselineSet, IWorkspaceHandle owningWorkspace,
            RemoteRepoDescriptor remoteDescriptor, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        
        IBaselineSet sourceBaseline = rtc.fetchLatest(sourceBaselineSet);

        BaselineSet baselineSet = ScmFactory.eINSTANCE.createBaselineSet();
        rtc.initAndAddNewItem(baselineSet);
        baselineSet.setCreator(rtc.getLoggedInContributorHandle());
        baselineSet.setCreationDate(rtc.getTransactionTime());
        baselineSet.setRealName(sourceBaseline.getName());
        baselineSet.setComment(sourceBaseline.getComment());
        baselineSet.setOwner(owningWorkspace);
        baselineSet.getBaselines().addAll(sourceBaseline.getBaselines());

        BaselineUtils.addBaselineSet(owningWorkspace, baselineSet, rtc);

        return baselineSet;
    }

    /**
     * Builds a data view of the local workspace (index 0) and one of the other side. The other
     * side is a second local view (index 1) when remoteRepoDescriptor is null, or otherwise a
     * RemoteWorkspaceData that goes through the internal service. The two views are compared, with
     * the boolean argument true only when the local workspace is not a stream, and both views are
     * disposed in the finally block even when the comparison throws.
     */
    public IAcceptCombinedUpdateReport prepareAcceptCombinedUpdateReport(IWorkspaceHandle localHandle, IWorkspaceHandle remoteHandle,
            RemoteRepoDescriptor remoteRepoDescriptor, int flags, IComponentHandle[] componentFilter, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        validateSyncTimes(syncTimes);
        // Fetch the data
        ComponentFilter filter = new ComponentFilter(componentFilter, componentFilter.length > 0);
        LocalWorkspaceData data = new LocalWorkspaceData(0, rtc, localHandle, filter);
        IWorkspaceData o;
        if (remoteRepoDescriptor == null) {
            // Local operation
            o = new LocalWorkspaceData(1, rtc, remoteHandle, filter);
        } else {
            o = new RemoteWorkspaceData(remoteHandle, remoteRepoDescriptor, filter, true, (IAbstractScmService)rtc.service(IInternalScmService.class));
        }
        IWorkspace w = rtc.fetchLatest(localHandle);
        boolean isStream = w.isStream();
        try {
            AcceptCombinedUpdateReport report = ChangeHistoryUtils.compareWorkspaces(data, o, remoteRepoDescriptor, flags, !isStream, rtc,
                    monitor);
            return report;
        } finally {
            data.dispose();
            o.dispose();
        }

    }

    /**
     * Throws for any input: a TeamRepositoryException that wraps an IllegalStateException.
     */
    public List<IVersionable> fetchRemoteVersionables(List<IVersionableHandle> handles, RemoteRepoDescriptor remoteDescriptor) throws TeamRepositoryException {
        throw new TeamRepositoryException(new IllegalStateException("Should not be reachable"));
    }

    /**
     * Accepts the target workspace's recent change history for one component into the given
     * workspace. Both workspaces must hold the component with no conflicts. The history's recent
     * entries are replayed through AcceptImpl.acceptCombined, with the history's previous era
     * paired with the target's component entry and a HarmonizeHistoryOperationDescriptor
     * describing the operation. The result combines the update report with a refresh of that
     * single component.
     */
    public WorkspaceUpdateReportResult harmonizeWorkspaceHistory(IWorkspaceHandle workspaceHandle, IWorkspaceHandle targetWorkspace,
            RemoteRepoDescriptor remoteDescriptor, IComponentHandle componentHandle, WorkspaceRefreshParameter currentState,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        List<IComponentHandle> componentList = Collections.singletonList(componentHandle);

        Map<IWorkspaceHandle, Collection<IComponentHandle>> toLock = new HashMap<IWorkspaceHandle, Collection<IComponentHandle>>();
        toLock.put(workspaceHandle, componentList);
        // Only need to lock the remote workspace if it is local
        if (remoteDescriptor == null) {
            toLock.put(targetWorkspace, componentList);
        }
        rtc.lock(null, toLock, null, Collections.EMPTY_LIST, null, null);

        
        // Initialized here, before any validation, and used again at the end to compute the
        // refresh result.
        WorkspaceRefreshParameter parm = AbstractScmService.initializeRefreshParameter(workspaceHandle, currentState, componentList, false,
                rtc);

        // Preconditions: Get stream or workspace components
        ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspaceHandle, new IComponentHandle[] {componentHandle});

        ComponentEntry ce = WorkspaceUtils.findComponentEntryForComponentInWorkspace(workspaceHandle, componentHandle, rtc);
        if (ce == null) {
            // Check of the workspace handle is valid
            rtc.fetchLatest(workspaceHandle);
            ComponentUtils.throwNotInWorkspaceException(componentHandle, rtc);
        }
        // Unresolved conflicts on the component in the workspace stop the operation with a
        // conflict exception that names the component.
        if (!ce.getConflicts().isEmpty()) {
            String message = NLS
                    .bind(Messages.getString("ScmServiceInternal.24"), ComponentUtils.nameTag(componentHandle, rtc)); //$NON-NLS-1$
            throw WorkspaceUtils.getConflictExceptionFactory().createException(message, componentHandle);
        }

        // Also get the corresponding target workspace data
        ComponentEntry remoteCE = WorkspaceUtils.findComponentEntryForComponentInWorkspace(targetWorkspace, componentHandle, rtc);
        if (remoteCE == null) {
            // Check of the workspace handle is valid
            rtc.fetchLatest(targetWorkspace);
            ComponentUtils.throwNotInWorkspaceException(componentHandle, rtc);
        }
        // Conflicts in the target are handled by its kind: a stream gives a
        // TeamRepositoryException wrapping an IllegalStateException, while any other workspace
        // gives a conflict exception naming both the component and the target workspace.
        if (!remoteCE.getConflicts().isEmpty()) {
            IWorkspace target = rtc.fetchLatest(targetWorkspace);
            if (target.isStream()) {
                throw new TeamRepositoryException(new IllegalStateException(Messages.getString("ScmServiceInternal.25"))); //$NON-NLS-1$
            } else {
                // Custom message
                String message = NLS.bind(Messages.getString("ScmServiceInternal.26"), new Object[] { //$NON-NLS-1$
                        ComponentUtils.nameTag(componentHandle, rtc), WorkspaceUtils.nameTag(targetWorkspace, rtc) });
                throw WorkspaceUtils.getConflictExceptionFactory().createException(message, componentHandle);

            }
        }

        // Identify the history to accept
        ChangeHistoryHandle eraHandle = remoteCE.getChangehistory();
        // The entries returned by getRecentEntries are the ones accepted, and getPrevious supplies
        // the baseline or era paired with the target's component entry.
        ChangeHistory era = rtc.fetchLatest(eraHandle);
        List<ChangeHistoryEntry> entries = era.getRecentEntries();

        // Invoke the accept operation

        AcceptImpl.SourceWorkspace optional = new AcceptImpl.SourceWorkspace(WorkspaceUtils.retrieve(targetWorkspace, rtc), Collections.EMPTY_LIST, (remoteDescriptor != null));
        HarmonizeHistoryOperationDescriptor op = ScmDtoFactory.eINSTANCE.createHarmonizeHistoryOperationDescriptor();
        op.setWorkspace(targetWorkspace);
        op.setComponent(componentHandle);
        UpdateReport updateReport = AcceptImpl.acceptCombined(rtc.fetchLatest(workspaceHandle), 0, optional,
                new AcceptImpl.BaselineOrEra[] { new AcceptImpl.BaselineOrEra(era.getPrevious(), remoteCE)},
                entries.toArray(new ChangeHistoryEntry[entries.size()]), op, rtc, monitor).updateReport;

        // For a remote target, the repository URI and root are copied into the report, so the
        // caller can tell where the accepted history came from.
        if (remoteDescriptor != null) {
            // Record the remote repository in the update report
            updateReport.setRemoteRepositoryInfo(IRepositoryDescriptor.FACTORY.create(remoteDescriptor.getRepoURI(),
                    remoteDescriptor.getRepoRoot()));
        }

        // Calculate the refresh results
        WorkspaceUpdateReportResult result = ScmDtoFactory.eINSTANCE.createWorkspaceUpdateReportResult();
        result.setReport(updateReport);
        // The refresh uses the parameter initialized above and covers only the harmonized
        // component.
        result.setRefreshResult(WorkspaceUtils.refresh(workspaceHandle, parm, componentList, true, rtc));
        return result;
    }

    /**
     * Checks read access, finds the component's entry in the workspace, and records a change
     * history time dependency on the entry it returns.
     */
    public ComponentEntry getComponentEntry(IWorkspaceHandle workspace, IComponentHandle componentHandle, IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        // Precondition checks
        ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspace, new IComponentHandle[] {componentHandle});

        ComponentEntry ce = WorkspaceUtils.findComponentEntryForComponentInWorkspace(workspace, componentHandle, rtc);
        if (ce == null) {
            // Check of the workspace handle is valid
            rtc.fetchLatest(workspace);
            ComponentUtils.throwNotInWorkspaceException(componentHandle, rtc);
        }
        // Add a change history time dependency
        rtc.addChangeHistoryTimeDependency(ce);
        return ce;
    }

    /**
     * Uses the item's UUID string value as the name.
     */
    private String computeReadAccessClientNameFor(IItemHandle item) {
        return item.getItemId().getUuidValue();
    }
    
}

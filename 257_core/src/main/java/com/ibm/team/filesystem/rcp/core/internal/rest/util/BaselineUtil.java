/*
 * Static helpers that carry out baseline and baseline-set requests from REST parameter objects
 * through the SCM client, and pack the outcome into result DTOs. Creating baselines builds one
 * create-baseline operation whose dilemma handler writes every reported problem straight into the
 * lists of the returned result, then runs it and translates whatever baselines it made. The other
 * methods rename or re-comment baselines and baseline sets, create, promote or remove baseline
 * sets, and list baselines by item id, by component across the repository, or as a component's
 * history in one workspace. Each public method splits its monitor into 100 units across its remote
 * calls, and no state is shared between calls.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CreateBaselineDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICreateBaselineOperation;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCreateBaselineDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCreateBaselineRequest;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCreateBaselineSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCreateBaselines;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetBaselines;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRemoveBaselineSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUpdateBaseline;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUpdateBaselineSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.NonAtomicCheckInDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineSetDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EncodingErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineHistoryEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncFactory;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselineSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselinesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.CreateBaselineResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.CreateBaselineSetResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.FilesystemRestClientDTOworkspaceFactory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentInfo;
import com.ibm.team.scm.common.IPastComponentInfo;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Functions for getting baseline information
 * 
 * 
 */
public class BaselineUtil {

    /**
     * Core function for creating a baselines
     * @param baselineRequests
     * @param monitor monitor
     * @return
     * @throws TeamRepositoryException
     */
    public static CreateBaselineResultDTO createBaselines(final ParmsCreateBaselines baselineRequests, IProgressMonitor monitor)
        throws TeamRepositoryException {
        // Work is split 10 for building the handler, 10 for preparing, 70 for running and 10 for
        // translating the created baselines, which adds up to the 100 units.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        CreateBaselineResultDTO result = FilesystemRestClientDTOworkspaceFactory.eINSTANCE.createCreateBaselineResultDTO();
        // The handler receives the result's own live lists, so conflicts, pending changes,
        // encoding and line-delimiter failures, shed backups and non-atomic check-in offers
        // recorded while the operation runs are already in the returned DTO, with no copy step
        // afterwards.
        CreateBaselineDilemmaHandler dilemmaHandler = getCreateBaselineDilemmaHandler(baselineRequests,
        result.getOutOfSyncShares(), result.getConfigurationsWithUnCheckedInChanges(), result
            .getLineDelimiterFailures(), result.getEncodingFailures(), result.getConfigurationsWithConflicts(),
            result.getBackedUpToShed(), result.getNonAtomicCheckInOffers(), progress.newChild(10));
        final ICreateBaselineOperation op = prepareOperation(baselineRequests, dilemmaHandler, progress.newChild(10));
        // Cancellation is checked after the requests are queued but before any baseline is
        // created, so a cancel here throws and nothing runs.
        if (progress.isCanceled()) {
            throw new OperationCanceledException();
        }
        try {
            // A client exception is rethrown as a TeamRepositoryException carrying the common
            // error message, but a cancel during the run is not rethrown: the result is flagged
            // cancelled and the baselines already created are still translated below.
            op.run(progress.newChild(70));
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
        } catch (OperationCanceledException e) {
            result.setCancelled(true);
        }
        Collection<IBaselineConnection> baselinesCreated = op.getBaselinesCreated();
        final SubMonitor newChild = progress.newChild(10);
        // The last 10 units are shared out one per created baseline, so with 5 baselines each
        // translation gets a fifth of them; an empty collection leaves the loop with nothing to
        // do.
        newChild.setWorkRemaining(baselinesCreated.size());
        for (IBaselineConnection baselineConnection : baselinesCreated) {
            // get the further info
            final HashMap<UUID, IContributor> contributors = CoreUtil.fetchCreatorAndGetModifiedBy(
                baselineConnection.teamRepository(), Collections.singletonList(baselineConnection.getResolvedBaseline()),
                newChild.newChild(1));
            // Creator and modifier contributors are fetched separately for each baseline, one
            // repository call per baseline, before that baseline is translated into the result
            // list.
            result.getBaselines().add(CoreUtil.translateBaseline(baselineConnection, contributors));
        }
        return result;
    }

    /**
     * @param createRequests
     * @param dilemmaHandler
     * @param monitor
     * @return
     * @throws TeamRepositoryException
     */
    private static ICreateBaselineOperation prepareOperation(final ParmsCreateBaselines createRequests, 
        final CreateBaselineDilemmaHandler dilemmaHandler, IProgressMonitor monitor) throws TeamRepositoryException {
        // Each request is given 10 units, of which resolving its workspace connection takes 5, so
        // 3 requests convert the monitor to 30 units.
        SubMonitor progress = SubMonitor.convert(monitor, createRequests.requests.length * 10);
        // Refresh and commit settings are applied to the operation before any request is added, so
        // they hold for every queued baseline.
        final ICreateBaselineOperation op = IOperationFactory.instance.getCreateBaselineOperation(dilemmaHandler);
        RefreshUtil.configureRefresh(createRequests.preoperationRefresh, op);
        CommitUtil.configureCommit(createRequests.pendingChangesDilemmaHandler, op);
        for (ParmsCreateBaselineRequest request : createRequests.requests) {
            IWorkspaceConnection workspaceConnection = request.workspace.getWorkspaceConnection(progress.newChild(5));
            IComponentHandle component = request.getComponentHandle();
            // This only queues the request on the operation; nothing is created until the caller
            // runs the returned operation.
            op.createBaselineRequest(workspaceConnection, component, request.name, request.comment);
        }
        return op;
    }

    /**
     * Construct a CreateBaslineDilemmaHandler, and setup a status to collect the conflicts for the result.
     * @param createRequests
     * @param outOfSyncShares
     * @param configurationsWithPendingChanges
     * @param progress
     * @return
     */
    private static CreateBaselineDilemmaHandler getCreateBaselineDilemmaHandler(
        final ParmsCreateBaselines createRequests, final List outOfSyncShares,
        final List configurationsWithPendingChanges, List lineDelimiterFailures,
        final List<EncodingErrorDTO> encodingFailures, final List configurationsWithConflicts,
        final List<BackupInShedDTO> backedUpInShed, final List<NonAtomicCheckInDTO> nonAtomicCommitOffers, IProgressMonitor progress) {
        // Both instructions are worked out once, before the handler exists, so an unknown
        // conflicted-configurations direction throws IllegalArgumentException here, before any
        // operation is built or run.
        final int pendingChangesInstruction = CommitUtil.getUncheckedInChangesInstruction(createRequests.pendingChangesDilemmaHandler);
        final int conflictedConfigurationsInstruction = BaselineUtil.getInstruction(createRequests.createBaselineDilemmaHandler);
        // One backup handler is passed to both the out-of-sync handler and the commit handler and
        // is also returned by the anonymous handler, so backups from any of these paths land in
        // the same backedUpInShed list.
        final BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(createRequests.backupDilemmaHandler, backedUpInShed);
        final OutOfSyncDilemmaHandler outOfSyncDilemmaHandler = 
            VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(createRequests.outOfSyncInstructions, outOfSyncShares, backupDilemmaHandler);
        final CommitDilemmaHandler commitDilemmaHandler = CommitUtil.getCommitDilemmaHandler(createRequests.pendingChangesDilemmaHandler, 
            outOfSyncDilemmaHandler, backupDilemmaHandler, lineDelimiterFailures, encodingFailures, nonAtomicCommitOffers);
        CreateBaselineDilemmaHandler dilemmaHandler = new CreateBaselineDilemmaHandler() {
            // Each call appends the translated descriptors and returns the same fixed instruction;
            // if the operation calls it more than once, each call appends its descriptors again.
            public int conflictedConfigurations(List<ConfigurationDescriptor> conflictedConfigurations) {
                recordConfigurationDescriptors(conflictedConfigurations, configurationsWithConflicts);
                return conflictedConfigurationsInstruction;
            }

            public CommitDilemmaHandler getCommitDilemmaHandler() {
                return commitDilemmaHandler;
            }

            // Only the configurations that have unchecked-in changes are recorded, not the changes
            // themselves; the reply is the instruction derived from the pending-changes
            // parameters.
            public int uncheckedInChanges(Map<ConfigurationDescriptor, Collection<ILocalChange>> changes) {
                recordConfigurationDescriptors(changes.keySet(), configurationsWithPendingChanges);
                return pendingChangesInstruction;
            }

            public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
                return outOfSyncDilemmaHandler;
            }

            private void recordConfigurationDescriptors(Collection<ConfigurationDescriptor> configurationDescriptors,
                List<ConfigurationDescriptorDTO> configurationDescriptorDTOs) {
                // With a null target list the descriptors are dropped, but the caller still gets
                // its instruction back.
                if (configurationDescriptorDTOs != null) {
                    for (ConfigurationDescriptor descriptor : configurationDescriptors) {
                        configurationDescriptorDTOs.add(CoreUtil.translateConfigurationDescriptor(descriptor));
                    }
                }
            }

            public BackupDilemmaHandler getBackupDilemmaHandler() {
                return backupDilemmaHandler;
            }
        };
        return dilemmaHandler;
    }

    /**
     * @param createBaselineDilemmaHandler
     * @return
     */
    private static int getInstruction(ParmsCreateBaselineDilemmaHandler createBaselineDilemmaHandler) {
        // 0 = continue, 1 = cancel, 2 = fail
        int pendingChangesInstruction = 2;
        // A missing handler and a missing direction both fall back to 2 (fail); "cancel" gives 1.
        // Matching is case-sensitive, so for example "Continue" reaches the else branch and
        // throws.
        if (createBaselineDilemmaHandler != null) {
            String instruction = createBaselineDilemmaHandler.conflictedConfigurationsDirection;
            if ("continue".equals(instruction)) {
                pendingChangesInstruction = 0;
            } else if (instruction == null) {
                pendingChangesInstruction = 2;
            } else if ("cancel".equals(instruction)) {
                pendingChangesInstruction = 1;
            } else if ("fail".equals(instruction)) {
                pendingChangesInstruction = 2;
            } else {
                throw new IllegalArgumentException(
                    "The value of conflictedConfigurationsDirection must be one of cancel, continue or fail");
            }
        }
        return pendingChangesInstruction;
    }

    /**
     * Core function to update a baseline
     * @param parm
     * @param monitor monitor
     * @throws TeamRepositoryException
     */
    public static void updateBaseline(ParmsUpdateBaseline parm, IProgressMonitor monitor) throws TeamRepositoryException {
        // Resolving the baseline takes 10 units, and the name and the comment take 45 each. A null
        // field is left unchanged, so with both null the method only looks up the baseline.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IBaselineConnection baselineConnection = parm.baseline.getBaselineConnection(progress.newChild(10));
        if (parm.name != null) {
            baselineConnection.setName(parm.name, progress.newChild(45));
        }
        if (parm.comment != null) {
            // Name and comment are two separate server calls, so if the comment update fails after
            // a successful rename, the new name stays.
            baselineConnection.setComment(parm.comment, progress.newChild(45));
        }
    }

    /**
     * Core function to create a baseline set
     * @param parms
     * @param monitor
     * @return
     * @throws TeamRepositoryException
     */
    public static CreateBaselineSetResultDTO createBaselineSet(ParmsCreateBaselineSet parms, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        CreateBaselineSetResultDTO result = FilesystemRestClientDTOworkspaceFactory.eINSTANCE.createCreateBaselineSetResultDTO();
        // The excluded components, the name, the comment and the createNewBaselines flag are all
        // passed to a single workspace call, which gets 90 of the 100 units.
        IWorkspaceConnection workspaceConnection = parms.workspace.getWorkspaceConnection(progress.newChild(5));
        List<IComponentHandle> componentsToExclude = parms.getExcludedComponentHandles();
        IBaselineSetHandle baselineSetHandle = workspaceConnection.createBaselineSet(componentsToExclude, parms.name, parms.comment, parms.createNewBaselines, progress.newChild(90));
        // The create call returns only a handle, so the full item is fetched before it is
        // translated, and the result holds the complete baseline set.
        IBaselineSet baselineSet = 
            (IBaselineSet)workspaceConnection.teamRepository().itemManager().fetchCompleteItem(baselineSetHandle, 0, progress.newChild(5));
        result.setBaselineSet(CoreUtil.translateBaselineSet(workspaceConnection.teamRepository(), baselineSet));
        return result;
    }

    /**
     * Core function to update a baseline set
     * @param parms
     * @param monitor
     * @throws TeamRepositoryException
     */
    public static void updateBaselineSet(ParmsUpdateBaselineSet parms, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // The repository is looked up from the baseline set's own URL rather than from a
        // workspace, since renaming and commenting go through the workspace manager.
        ITeamRepository repo = CommonUtil.getTeamRepository(parms.baselineSet.repositoryUrl);
        IBaselineSetHandle baselineSet = parms.baselineSet.getBaselineSetHandle();
        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
        // Comment, name and promotion are independent steps, each skipped when its field is null;
        // an earlier step is not undone if a later one fails.
        if (parms.comment != null) {
            workspaceManager.setComment(baselineSet, parms.comment, progress.newChild(30));
        }
        if (parms.name != null) {
            workspaceManager.setName(baselineSet, parms.name, progress.newChild(30));
        }
        if (parms.promotionWorkspace != null) {
            // A promotion workspace adds the baseline set to that workspace or stream, after any
            // comment or name change has been made.
            IWorkspaceConnection workspaceConnection = parms.promotionWorkspace.getWorkspaceConnection(progress.newChild(5));
            workspaceConnection.addBaselineSet(baselineSet, progress.newChild(20));
        }
    }

    /**
     * Core function to remove a baseline set from either a workspace or stream.
     * @param parms
     * @param monitor
     * @throws TeamRepositoryException
     */
    public static void removeBaselineSet(ParmsRemoveBaselineSet parms, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IBaselineSetHandle baselineSet = parms.baselineSet.getBaselineSetHandle();
        IWorkspaceConnection workspaceConnection = parms.workspace.getWorkspaceConnection(progress.newChild(5));
        // The set is removed only from the given workspace or stream; the baseline set item itself
        // is not touched here.
        workspaceConnection.removeBaselineSet(baselineSet, progress.newChild(85));
    }

    /**
     * Get the baseline history for either a component in a workspace or all the baselines for a component in a repository.
     * @param parms
     * @param monitor
     * @return
     * @throws TeamRepositoryException
     */
    public static GetBaselinesDTO getBaselines(ParmsGetBaselines parms, IProgressMonitor monitor) throws TeamRepositoryException {
        // Three modes are tried in order: explicit baseline item ids first, then all of a
        // component's baselines in the repository when no workspace is given, otherwise the
        // component's history in that workspace.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
        GetBaselinesDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createGetBaselinesDTO();
        // check to see if they specified baseline item ids
        if ((parms.baselineItemIds != null) && (parms.baselineItemIds.length > 0)) {
            List<IBaselineHandle> handles = new ArrayList<IBaselineHandle>();
            for (String baselineItemId : parms.baselineItemIds) {
                // Each id is parsed with UUID.valueOf and turned into a handle with no state id,
                // so the current state of each baseline is fetched.
                handles.add((IBaselineHandle)IBaseline.ITEM_TYPE.createItemHandle(repo,
                    UUID.valueOf(baselineItemId),null));
            }
            // get the baseline
            List<IBaseline> baselines = repo.itemManager().fetchCompleteItems(handles, 0,
                progress.newChild(50));
            HashMap<UUID, IContributor> contributors = CoreUtil.fetchCreatorAndGetModifiedBy(repo, baselines,
                progress.newChild(50));
            for (IBaseline baseline : baselines) {
                // The fetched list keeps a null slot for each id that could not be found. Those
                // slots are skipped, and the total counts only found baselines, so 3 ids with one
                // missing give a total of 2.
                if (baseline == null) { // some could not be found so it was null
                    continue;
                }
                result.getBaselinesInRepository().add(CoreUtil.translateBaseline(repo, baseline, contributors));
            }
            result.setTotalEntries(result.getBaselinesInRepository().size());
            return result;
        }
        // need to get baseline in the repository for a component
        IComponentHandle component = CommonUtil.createComponentHandle(repo, parms.componentItemId);
        if (parms.workspaceItemId == null) {
            IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
            // Integer.MAX_VALUE as the limit asks for every baseline of the component. The total
            // is taken from the handle count before the items are fetched.
            List baselineHandles = wm.findBaselines(
                IBaselineSearchCriteria.FACTORY.newInstance().setComponentRequired(component), Integer.MAX_VALUE,
                progress.newChild(50));
            result.setTotalEntries(baselineHandles.size());
            List<IBaseline> baselines = repo.itemManager().fetchCompleteItems(baselineHandles, 0,
                progress.newChild(15));
            HashMap<UUID, IContributor> contributors = CoreUtil.fetchCreatorAndGetModifiedBy(repo, baselines,
                progress.newChild(5));
            // put baselines in creation date order
            Collections.sort(baselines, new Comparator<IBaseline>() {
                public int compare(IBaseline o1, IBaseline o2) {
                    return NullUtil.compare(o1.getCreationDate(), o2.getCreationDate());
                }
            });
            for (IBaseline baseline : baselines) {
                result.getBaselinesInRepository().add(CoreUtil.translateBaseline(repo, baseline, contributors));
            }
            return result;
        }
        // need to get the history of baselines in a workspace for a component
        ParmsWorkspace workspace = new ParmsWorkspace();
        workspace.repositoryUrl = parms.repositoryUrl;
        workspace.workspaceItemId = parms.workspaceItemId;
        IWorkspaceConnection connection = workspace.getWorkspaceConnection(progress.newChild(5));
        long numBasisInHistory;
        try {
            // A component still in the workspace reports its history length directly; a
            // ComponentNotInWorkspaceException instead searches the workspace's past component
            // infos by item id, and any other repository exception is rethrown.
            numBasisInHistory = connection.getComponentInfo(component).numBasisInHistory();
        } catch (TeamRepositoryException e) {
            if (e instanceof ComponentNotInWorkspaceException) {
                List<IPastComponentInfo> pastComponentInfos = connection.getPastComponentInfos(progress.newChild(5));
                // If no past info matches the component, the count stays 0, and the method returns
                // an empty result with a total of 0.
                numBasisInHistory = 0;
                for (IPastComponentInfo pastInfo: pastComponentInfos) {
                    if (pastInfo.component().sameItemId(component)) {
                        numBasisInHistory = pastInfo.numBasisInHistory();
                        break;
                    }
                }
            } else {
                throw e;
            }
        }
        result.setTotalEntries(numBasisInHistory);
        if (numBasisInHistory <= 0) {
            return result; // no baselines
        }
        List<IBaselineHandle> baselineHandles = new ArrayList<IBaselineHandle>(parms.max);
        List<IComponentInfo> trail;
        // Without a start index the tail of the history is read: at most 512 entries, and never
        // more than exist. With 1000 entries and max 100, reading begins at index 900.
        if (parms.start == null) {
            // get the last items they asked for
            long max = Math.min(parms.max, 512);
            max = Math.min(max, numBasisInHistory);
            long start = numBasisInHistory - max;
            trail = new ArrayList<IComponentInfo>(parms.max);
            boolean done = false;
            while (!done) {
                List<IComponentInfo> trailBatch =
                    connection.getComponentAuditTrail(component, start, max, progress.newChild(50));
                trail.addAll(trailBatch);
                // A short batch is followed up from where it ended: if 60 of 100 come back, the
                // next call asks for 40 starting at 960. An empty batch or a full one ends the
                // loop.
                if (trailBatch.size() < max && trailBatch.size() > 0) {
                    // then add the next batch
                    max -= trailBatch.size();
                    start += trailBatch.size();
                } else {
                    done = true;
                }
            }
        } else {
            // With an explicit start, one call is made with the caller's start and max, without
            // the 512 cap or any follow-up batches.
            trail = connection.getComponentAuditTrail(component, parms.start, parms.max, progress
                .newChild(50));
        }
        for (IComponentInfo info : trail) {
            // Trail entries without a basis have no baseline to fetch, so only entries that have
            // one produce handles.
            if (info.basis() != null) {
                baselineHandles.add(info.basis());
            }
        }
        List<IBaseline> baselines = repo.itemManager().fetchCompleteItems(baselineHandles, 0,
            progress.newChild(15));
        HashMap<UUID, IContributor> contributors = CoreUtil.fetchCreatorAndGetModifiedBy(repo, baselines,
            progress.newChild(5));
        // Baselines are paired with trail entries by order: each entry with a basis takes the next
        // fetched baseline, so the fetched list must follow the order of the handles built above.
        Iterator<IBaseline> iBaselines = baselines.iterator();
        for (IComponentInfo info : trail) {
            BaselineHistoryEntryDTO baselineEntry =
                FilesystemRestClientDTOsyncFactory.eINSTANCE.createBaselineHistoryEntryDTO();
            result.getBaselineHistoryEntriesInWorkspace().add(baselineEntry);
            // Every trail entry yields a history entry, with or without a baseline, recording the
            // delivering contributor's UUID and the delivery time in milliseconds.
            baselineEntry.setDeliveredByItemId(info.deliveredBy().getItemId().getUuidValue());
            baselineEntry.setDeliveryDate(info.deliveryDate().getTime());
            if (info.basis() != null) {
                IBaseline baseline = iBaselines.next();
                baselineEntry.setBaseline(CoreUtil.translateBaseline(repo, baseline, contributors));
            }
        }
        return result;
    }

    /**
     * Core function to get baseline sets from either a workspace or stream.
     * @param parms
     * @param monitor
     * @return
     * @throws TeamRepositoryException
     */
    public static GetBaselineSetsDTO getBaselineSets(ParmsWorkspace parms, IProgressMonitor monitor) throws TeamRepositoryException {
        // Work is split 5 for the connection, 75 for listing the set handles and 20 for fetching
        // the complete items.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
        IWorkspaceConnection wc = parms.getWorkspaceConnection(progress.newChild(5));
        List<IBaselineSetHandle> handles = wc.getBaselineSets(progress.newChild(75));
        // Only handles come back from the workspace, so the full items are fetched in one batch
        // before each is translated, keeping the order of the returned handles.
        List<IBaselineSet> baselineSets = repo.itemManager().fetchCompleteItems(handles, 0, progress.newChild(20));
        GetBaselineSetsDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createGetBaselineSetsDTO();
        for(IBaselineSet baselineSet: baselineSets) {
            BaselineSetDTO dto = CoreUtil.translateBaselineSet(repo, baselineSet);
            result.getBaselineSets().add(dto);
        }
        return result;
    }
 }

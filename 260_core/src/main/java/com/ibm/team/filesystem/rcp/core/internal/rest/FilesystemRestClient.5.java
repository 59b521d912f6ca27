/*
 * Serves filesystem REST requests on the client side. It collects and edits ignore rules in
 * sandbox folders, moves local resources while keeping pending local changes consistent, and
 * builds change set, sub-component and change explorer DTOs. Moves are resolved and validated in
 * full before any is performed, all under one IDE scheduling rule that is released in a finally
 * block. The change explorer methods share state through ChangeExplorerRestState, keyed by the
 * UUID parsed from each request's input id. From that state they read the sync report fragment
 * that getFlowType selects for the incoming flag.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.daemon.JSONReceiver;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.ignore.DefaultIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreRule;
import com.ibm.team.filesystem.client.internal.ignore.JazzIgnoreFile;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.rest.util.IgnoresUtil;
import com.ibm.team.filesystem.client.internal.rest.util.ResourceUtil;
import com.ibm.team.filesystem.client.internal.snapshot.ComponentSyncReportFragment;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReportFragment;
import com.ibm.team.filesystem.client.internal.utils.PathUtils;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetBaselineChangesCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetChangedComponentCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetComponentsCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetSubComponentInfo;
import com.ibm.team.filesystem.client.rest.parameters.ParmsIgnoreRuleList;
import com.ibm.team.filesystem.client.rest.parameters.ParmsInputNameCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsMoveResources;
import com.ibm.team.filesystem.common.internal.rest.client.core.SubComponentInfoDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.IgnoreRulesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.CEBaselineSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.CEComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.CESyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncFactory;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.SyncViewDTOUtil;
import com.ibm.team.filesystem.rcp.core.operations.IgnoreOperation;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.ScmRestServiceUtil;
import com.ibm.team.scm.common.internal.util.ItemId;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * The methods keep no instance state of their own. Every request carries its inputs in a parms
 * object and reports progress through the monitor it is given.
 */
@SuppressWarnings("restriction")
public class FilesystemRestClient extends JSONReceiver  implements IFilesystemRestClient {

    /**
     * Appends the rules of each folder's ignore file to toReturn. Each path is relative to
     * sandboxRoot. The progress budget is paths.length + 1: one unit loads the default ignore
     * provider and one unit goes to each path. Recursion calls this method again on the unignored
     * child folders, so the whole subtree adds to the same DTO.
     */
    private void populateIgnoreRulesDTO(IgnoreRulesDTO toReturn, String sandboxRoot, String[] paths, boolean recurse, IProgressMonitor progress) throws TeamRepositoryException, FileSystemException {
        SubMonitor monitor = SubMonitor.convert(progress, Messages.FilesystemRestClient_GET_IGNORE_RULES_TASKNAME, paths.length + 1);
        DefaultIgnoreProvider dip = DefaultIgnoreProvider.getDefault(monitor.newChild(1));
        ISandbox sandbox = SharingManager.getInstance().getSandbox(new PathLocation(new Path(sandboxRoot)), false);
        for(String path : paths) {
            SubMonitor pathMonitor = monitor.newChild(1);
            pathMonitor.beginTask(NLS.bind(Messages.FilesystemRestClient_GET_IGNORE_RULES_RUNNING_ON_DIRECTORY, path), recurse ? 2 : 1);
            // The relative path is split into segments and always looked up as a folder, whatever
            // exists on disk.
            IShareable shareable = sandbox.findShareable(new RelativeLocation(new Path(path).segments()), ResourceType.FOLDER);
            JazzIgnoreFile ignoreFile;
            try {
                ignoreFile = dip.getIgnoreFileForFolder(shareable.getSandbox(), shareable.getLocalPath(), false, pathMonitor.newChild(1));
            } catch (FileSystemException e) {
                // The provider failure is rethrown with the requested path in the message, so the
                // caller can tell which folder failed.
                throw new FileSystemException("Cannot find ignore file for " + path, e); //$NON-NLS-1$
            }
            // A null ignore file skips both the rule copy and the recursion. Subfolders of a
            // folder without an ignore file are therefore not visited.
            if (ignoreFile != null) {
                    for (IgnoreRule rule : ignoreFile.getRules()) {
                    toReturn.getRules().add(IgnoresUtil.translateRule(rule));
                }
                if (recurse) {
                    // The path monitor is re-budgeted for the recursive branch: one unit for the
                    // type check, one for the listing, 95 for checking the children and 5 for the
                    // recursive call.
                    pathMonitor.setWorkRemaining(100);
                    IFileStorage storage = ((Shareable) shareable).getFileStorage();
                    ResourceType type = shareable.getResourceType(pathMonitor.newChild(1));
                    if (type == ResourceType.FOLDER) {
                        Collection<IFileStorage> children;
                        try {
                            children = storage.getChildren(true, pathMonitor.newChild(1));
                        } catch (FileSystemException e) {
                            throw new FileSystemException("Recurse failed. Cannot find listing of " + shareable.getFullPath().toString(), e); //$NON-NLS-1$
                        }
                        ArrayList<String> childPaths = new ArrayList<String>(children.size());
                        SubMonitor iterMonitor = pathMonitor.newChild(95).setWorkRemaining(children.size() * 2);
                        for (IFileStorage child : children) {
                            IShareable childAsShareable;
                            // The condition short-circuits, so shouldBeIgnored runs only for
                            // folder children. childAsShareable is assigned inside the condition
                            // before it is used. Files and ignored folders are never added to
                            // childPaths.
                            if (child.getResourceType(progress) == ResourceType.FOLDER && !(childAsShareable = child.getShareable()).shouldBeIgnored(iterMonitor.newChild(1))) {
                                childPaths.add(childAsShareable.getLocalPath().toString());
                            }
                        }
                        // The call is made even when childPaths is empty. In that case the loop
                        // does nothing and the recursion ends.
                        populateIgnoreRulesDTO(toReturn, sandboxRoot, childPaths.toArray(new String[childPaths.size()]), true, pathMonitor.newChild(5));
                    }
                }
                pathMonitor.done();
            }
        }
        monitor.done();
    }


    @Override
    public void postAddIgnorePatterns(ParmsIgnoreRuleList parms, IProgressMonitor progress) throws TeamRepositoryException {
        // The budget is rules.length + 2: one unit for validation, one for setIgnoreRules, and the
        // rest is consumed by execute, which receives the parent monitor itself.
        SubMonitor monitor = SubMonitor.convert(progress, parms.rules.length + 2);
        IgnoresUtil.ValidatedIgnoreRuleList val = IgnoresUtil.validateIgnoreRuleList(parms, "postAddIgnorePatterns", monitor.newChild(1)); //$NON-NLS-1$
        IgnoreOperation op = new IgnoreOperation();
        op.setIgnoreRules(val.wc, val.compHandle, val.rules, monitor.newChild(1));
        op.execute(monitor);
    }

    @Override
    public void postRemoveIgnorePatterns(ParmsIgnoreRuleList parms, IProgressMonitor progress) throws TeamRepositoryException {
        SubMonitor monitor = SubMonitor.convert(progress, parms.rules.length + 2);
        IgnoresUtil.ValidatedIgnoreRuleList val = IgnoresUtil.validateIgnoreRuleList(parms, "postRemoveIgnorePatterns", monitor.newChild(1)); //$NON-NLS-1$
        // Removal goes straight to the default ignore provider with the validated rules, not
        // through an IgnoreOperation. It gets one unit per requested rule.
        DefaultIgnoreProvider.getDefault(monitor.newChild(1)).removeIgnoreRules(val.rules, monitor.newChild(parms.rules.length));
    }

    @Override
    public void postMoveResources(ParmsMoveResources parms, IProgressMonitor progress) throws TeamRepositoryException {
        // A null or empty moves array returns at once and does nothing.
        if (parms.moves == null || parms.moves.length == 0) { return; }
        IShareable[] sources = new IShareable[parms.moves.length];
        IShareable[] dests = new IShareable[parms.moves.length];
        // Each move budgets 25 units: 5 to resolve the source, 1 for the exists check, 1 for the
        // parent check, 2 for the shares, 11 for the move, 2 for refreshes, and 1 each for sync,
        // getChange and combine. The extra unit acquires the scheduling rule.
        SubMonitor monitor = SubMonitor.convert(progress, 25 * parms.moves.length + 1);

        // translate parms
        for (int i = 0; i < parms.moves.length; i++) {
            sources[i] = ResourceUtil.findShareableFor(parms.moves[i].sandboxPath, parms.moves[i].source, monitor.newChild(5));
            IRelativeLocation dest = new RelativeLocation(new Path(parms.moves[i].dest).segments());
            // The destination is resolved in the source's sandbox with the source's resource type,
            // so a move always stays inside one sandbox.
            dests[i] = SharingManager.getInstance().findShareable(sources[i].getSandbox(), dest, sources[i].getResourceType(progress));
        }

         LocalChangeManager lcm = LocalChangeManager.getInstance();
         ISchedulingRule rule = SharingManager.getInstance().makeSchedulingRuleForIDE();
         try {
             // The rule is acquired before validation. If a check throws, the finally block still
             // ends the rule.
             Job.getJobManager().beginRule(rule, monitor.newChild(1));
             // The first pass validates every move before the second pass performs any. A rejected
             // move therefore leaves every resource in place, including the valid ones.
             for (int i = 0; i < sources.length; i++) {
                 if (dests[i].exists(monitor.newChild(1))) {
                     // check if user wants to change case in case insensitive system
                     boolean isCaseInsensitiveRename = false;
                     // An existing destination is accepted only as a case-only rename on a
                     // case-insensitive sandbox. Example: renaming readme.txt to README.txt
                     // resolves to a shareable equal to the source, and the names differ but match
                     // ignoring case, so the move goes ahead.
                     if (dests[i].equals(sources[i]) && !dests[i].getSandbox().isCaseSensitive()) {
                         String sourceFile = sources[i].getLocalPath().getName();
                         String destFile = dests[i].getLocalPath().getName();
                         if (!sourceFile.equals(destFile) && sourceFile.equalsIgnoreCase(destFile)) {
                             isCaseInsensitiveRename = true;
                         }
                     }
                     if (!isCaseInsensitiveRename) {
                         throw new TeamRepositoryException(NLS.bind(Messages.FilesystemRestClient_4, dests[i].getFullPath().toString()));
                     }
                 }
                 // Moving the sandbox root itself is rejected.
                 if (sources[i].getFullPath().equals(sources[i].getSandbox().getRoot())) {
                     throw new TeamRepositoryException(NLS.bind(Messages.FilesystemRestClient_7, sources[i].getFullPath().toString()));
                 }
                 // A destination with no parent shareable and one whose parent folder does not
                 // exist on disk are reported with different messages.
                 IShareable parent = ((Shareable)dests[i]).getParent();
                 if (parent == null) {
                     throw new TeamRepositoryException(NLS.bind(Messages.FilesystemRestClient_5, dests[i].getFullPath().getParent().toString()));
                 }
                 if (!parent.exists(monitor.newChild(1))) {
                     throw new TeamRepositoryException(NLS.bind(Messages.FilesystemRestClient_6, dests[i].getFullPath().getParent().toString()));
                 }
             }

             // do moves
             for (int i = 0; i < sources.length; i++) {
                 // Both shares are read before the file storage is moved. A null share means that
                 // side is not shared, and its refresh and the pairing below are skipped.
                 IShare sourceShare = sources[i].getShare(monitor.newChild(1));
                 IShare destShare = dests[i].getShare(monitor.newChild(1));
                 ((Shareable)sources[i]).getFileStorage().move(dests[i].getSandbox(), dests[i].getLocalPath(), monitor.newChild(11));

                 // refresh the changes of the old and the new location
                 if (sourceShare != null) {
                     lcm.refreshChanges(sources[i], monitor.newChild(1));
                 }
                 if (destShare != null) {
                     lcm.refreshChanges(dests[i], monitor.newChild(1));
                 }

                 // The pairing needs both sides shared. Pending changes are synced for the source
                 // share's connection and component so the new addition and deletion are present.
                 // Then the addition at the destination is matched with the deletion whose
                 // original path equals the source path.
                 if (sourceShare != null && destShare != null) {
                     // if the source and destinations are both shared, look for paired add and
                     // delete changes and combine them
                     lcm.syncPendingChanges(sourceShare.getSharingDescriptor().getConnectionHandle(), sourceShare.getSharingDescriptor().getComponent(), sourceShare.getSandbox(), monitor.newChild(1));
                     ILocalChange add = dests[i].getChange(monitor.newChild(1));
                     ILocalChange del = null;

                     IRelativeLocation delPath = sources[i].getLocalPath();
                     boolean isCaseSensitive = dests[i].getSandbox().isCaseSensitive();
                     // change type 4 is the deletion, type 2 the addition
                     for (ILocalChange change : LocalChangeManager.getInstance().getPendingChanges(new IShare[] {destShare})) {
                         if (change.isType(4) && PathUtils.sameRelativePath(delPath, isCaseSensitive, change.getOriginalPath(), isCaseSensitive)) {
                             del = change;
                             break;
                         }
                     }
                     // Only an addition (type 2) and a deletion (type 4) are combined. If either
                     // is missing or of another type, the two changes stay separate.
                     if (add != null && add.isType(2) && del != null && del.isType(4)) {
                         SharingManager.getInstance().getLocalChangeManager().combineDeleteAdd(IRepositoryResolver.EXISTING_SHARED, del, add, monitor.newChild(1));
                     }
                 }

             }
         } finally {
             // Releasing the rule in finally keeps other jobs that need it from being blocked
             // after a failed validation or move.
             Job.getJobManager().endRule(rule);
         }
    }

    @Override
    public ChangeSetSyncDTO[] getChangeSets(ParmsGetChangeSets parms, IProgressMonitor monitor) throws TeamRepositoryException {
        // GET and POST requests share one implementation, so both return the same result for the
        // same parms.
        return getChangeSetsInternal(parms, monitor);
    }

    @Override
    public ChangeSetSyncDTO[] postGetChangeSets(ParmsGetChangeSets parms, IProgressMonitor monitor) throws TeamRepositoryException {
        return getChangeSetsInternal(parms, monitor);
    }

    private ChangeSetSyncDTO[] getChangeSetsInternal(ParmsGetChangeSets parms, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // The raw id strings become typed change set ItemIds. The repository is looked up by URL,
        // and the whole budget of 100 goes to building the DTOs.
        List<ItemId<IChangeSet>> itemIds = ScmRestServiceUtil.createItemIds(parms.changeSetItemIds, IChangeSet.ITEM_TYPE);
        ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
        List<ChangeSetSyncDTO> result = SyncViewDTOUtil.createChangeSetDTOsFromChangeSets(repo, itemIds, parms.settings, parms.includeLinked, progress.newChild(100));
        // The array keeps the order of the list built by SyncViewDTOUtil.
        return result.toArray(new ChangeSetSyncDTO[result.size()]);
    }


    @Override
    public SubComponentInfoDTO getSubComponentInfo(ParmsGetSubComponentInfo parms, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
        // Sub-component info for the item is computed between the initial and final state ids in
        // the given repository.
        return SyncViewDTOUtil.getSubComponentInfo(repo, parms.itemId, parms.initialStateId, parms.finalStateId, progress.newChild(100));
    }

    @Override
    public String getInputNameCE(ParmsInputNameCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
        UUID inputId = UUID.valueOf(parms.inputID);
        // The state is looked up by the UUID parsed from the input id. Only its display name is
        // returned.
        ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.getState(inputId);
        return state.getInputName();
    }

    @Override
    public CESyncDTO getComponentsCE(ParmsGetComponentsCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
        UUID inputId = UUID.valueOf(parms.inputId);
        ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.getState(inputId);
        CESyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createCESyncDTO();
        boolean incoming = parms.incoming;

        SnapshotSyncReport syncReport = state.getSyncReport();
        // getFlowType turns the incoming flag into the key that selects one direction's fragment
        // of the sync report.
        SnapshotSyncReportFragment incomingStuff = syncReport.get(getFlowType(incoming));

        Set<ItemId<IComponent>> additions = incomingStuff.getComponentChanges().getAdditions();
        Set<ItemId<IComponent>> removals = incomingStuff.getComponentChanges().getRemovals();
        result.getAddedComponents().addAll(ScmRestServiceUtil.getItemIdsAsStrings(additions));
        result.getRemovedComponents().addAll(ScmRestServiceUtil.getItemIdsAsStrings(removals));
        // Changed components are the keys of the fragment's component modification map. Added and
        // removed components come from its component changes.
        result.getChangedComponents().addAll(ScmRestServiceUtil.getItemIdsAsStrings(incomingStuff.getComponentModifications().keySet()));


        return result;
    }


    @Override
    public CEComponentSyncDTO getChangedComponentCE(ParmsGetChangedComponentCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
        // A null parms object is rejected before any state lookup.
        if (parms == null) {
            throw new IllegalArgumentException("missing 'parms' argument"); //$NON-NLS-1$
        }
        CEComponentSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createCEComponentSyncDTO();
        boolean incoming = parms.incoming;

        ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.getState(UUID.valueOf(parms.inputId));

        SnapshotSyncReportFragment syncReport = state.getSyncReport().get(getFlowType(incoming));

        ItemId<IComponent> componentId = new ItemId<IComponent>(IComponent.ITEM_TYPE, UUID.valueOf(parms.componentItemId));
        // A component with no modifications in this direction yields an empty DTO rather than an
        // error.
        ComponentSyncReportFragment componentReport = syncReport.getComponentModifications().get(componentId);
        if (componentReport != null) {
            result.getChangeSets().addAll(ScmRestServiceUtil.getItemIdsAsStrings(componentReport.getChangeSets().getChangeSets()));
            result.getBaselines().addAll(ScmRestServiceUtil.getItemIdsAsStrings(componentReport.getBaselines()));
        }

        return result;
    }

    @Override
    public CEBaselineSyncDTO getBaselineChangesCE(ParmsGetBaselineChangesCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
        // The monitor is converted before the null check, so conversion happens even when parms is
        // rejected.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        if (parms == null) {
            throw new IllegalArgumentException("missing 'parms' argument"); //$NON-NLS-1$
        }
        CEBaselineSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createCEBaselineSyncDTO();
        boolean incoming = parms.incoming;

        ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.getState(UUID.valueOf(parms.inputId));
        // An input id with no stored state is reported as an illegal argument.
        if (state == null) {
            throw new IllegalArgumentException("unknown change explorer state: " + parms.inputId); //$NON-NLS-1$
        }
        
        SnapshotSyncReportFragment syncReport = state.getSyncReport().get(getFlowType(incoming));

        ItemId<IBaseline> baselineId = new ItemId<IBaseline>(IBaseline.ITEM_TYPE, UUID.valueOf(parms.baselineItemId));
        ITeamRepository repo = state.getRepository();
        // The baseline is fetched (50 units) only to learn which component it belongs to. That
        // component selects the modification entry.
        IBaseline fetchedBaseline = RepoFetcher.fetchCurrent(repo, baselineId, progress.newChild(50));

        ItemId<IComponent> component = ItemUtil.getComponent(fetchedBaseline);

        ComponentSyncReportFragment mods = syncReport.getComponentModifications().get(component);
        if (mods != null) {
            // The previous baseline is the next entry in the component's baseline list, or the
            // common ancestor for the last entry. Example: with list [B3, B2, B1], B2 is at index
            // 1, and 1 < 2, so B1 is used. B1 is at index 2, which is not < 2, so the common
            // ancestor is used.
            int index = mods.getBaselines().indexOf(baselineId);

            ItemId<IBaseline> previousBaseline = mods.commonAncestor();
            // If the baseline is not in the list, index is -1, which is less than size - 1
            // whenever the list is non-empty, so the first entry is used. An empty list gives -1 <
            // -1, which is false, so the common ancestor is used.
            if (index < mods.getBaselines().size() - 1) {
                previousBaseline = mods.getBaselines().get(index + 1);
            }

            HashSet<ItemId<IChangeSet>> allChangeSets = new HashSet<ItemId<IChangeSet>>();
            // The net change of the component's modifications (10 units) supplies the change sets
            // that the comparison below may return.
            allChangeSets.addAll(mods.computeNetChange(repo, progress.newChild(10)).getChangeSets());

            // The remaining 40 units compare the chosen baseline with the previous one, limited to
            // the net change sets. The resulting ids are returned as strings.
            List<ItemId<IChangeSet>> differentChangeSets = SyncViewDTOUtil.fetchDifferentChangeSets(repo, baselineId, previousBaseline, allChangeSets, progress.newChild(40));
            result.getChangeSets().addAll(ScmRestServiceUtil.getItemIdsAsStrings(differentChangeSets));
        }

        return result;
    }


}

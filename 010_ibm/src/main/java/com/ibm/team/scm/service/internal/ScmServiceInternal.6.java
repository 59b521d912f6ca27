/*
 * Implements repository-side workspace operations: a combined deliver of change sets and baselines
 * from an optional, possibly remote, source workspace into a target, creation of a baseline or a
 * baseline set, and name lookups and root-folder lookup in a configuration. The writing operations
 * follow one sequence: lock the affected components, build refresh parameters before any change,
 * validate the client's sync times, check read access, do the work through the utility classes,
 * then return a result DTO with refresh results. All methods share the transaction context rtc for
 * fetching, locking, dependency tracking and logging. createBaselineSet delegates to
 * createBaselineSet2 by mapping its boolean onto flag bit 1.
 */
package com.ibm.team.scm.service.internal;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationConfigurationInfo;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.IComponentizedAncestorList;
import com.ibm.team.scm.common.dto.IItemInfoData;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.BaselineSet;
import com.ibm.team.scm.common.internal.ChangeHistory;
import com.ibm.team.scm.common.internal.ChangeHistoryEntry;
import com.ibm.team.scm.common.internal.ChangeSet;
import com.ibm.team.scm.common.internal.Component;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.ScmPackage;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.ComponentizedAncestorReport;
import com.ibm.team.scm.common.internal.dto.DeliverCombinedOperationDescriptor;
import com.ibm.team.scm.common.internal.dto.ItemConflictReport;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.WorkspaceDeliveryResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceLocks;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.service.internal.permissions.IScmReadAccessValidator;
import com.ibm.team.scm.service.internal.permissions.ReadAccessUtils;
import com.ibm.team.scm.service.internal.utils.AcceptImpl;
import com.ibm.team.scm.service.internal.utils.BaselineUtils;
import com.ibm.team.scm.service.internal.utils.ChangeHistoryUtils;
import com.ibm.team.scm.service.internal.utils.ComponentUtils;
import com.ibm.team.scm.service.internal.utils.ConfigurationUtils;
import com.ibm.team.scm.service.internal.utils.IExceptionFactory;
import com.ibm.team.scm.service.internal.utils.ScmChangeEventUtils;
import com.ibm.team.scm.service.internal.utils.WorkspaceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScmServiceInternal implements IScmService, IScmFsService {
    /**
     * Transaction context for every method here: latest-item fetches, locks, cancellation checks,
     * time dependencies, the configuration of a change history, and the list of locks to release
     * that deliverCombined reads back once its work is done.
     */
    private final ScmTransactionContext rtc;
    /**
     * Builds the error deliverCombined throws when a source component entry still holds unresolved
     * conflicts; the component is passed along with the message.
     */
    private static final IExceptionFactory OUTSTANDING_CONFLICTS_FTY;
    /**
     * Builds the error deliverCombined throws when accepting into the target reports conflicts; it
     * carries an IItemInfoData naming workspace, component, item and path.
     */
    private static final IExceptionFactory INTRODUCES_CONFLICTS_FTY;

    /**
     * Performs a deliver operation with the given target and source(s) workspace.
     */
    public IObjectsResponse deliverCombined(IWorkspaceHandle sourceWorkspaceHandle, RemoteRepoDescriptor remoteDescriptorForSource,
            IWorkspaceHandle targetWorkspaceHandle, IBaselineHandle[] baselineHandles, IChangeSetHandle[] outgoingChangeSetHandles,
            WorkspaceRefreshParameter currentState, WorkspaceRefreshParameter targetState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        // The source workspace is passed only for a local deliver, so a remote source gets no
        // locks here. The returned component list scopes the refresh parameters, the read check on
        // the target, the conflict lookup and both refreshes below.
        List<IComponentHandle> components = lockComponentsForChangesetsBaselines(targetWorkspaceHandle, (remoteDescriptorForSource == null ? sourceWorkspaceHandle : null), true,
                outgoingChangeSetHandles, baselineHandles);

        // Stays null on a remote deliver or when there is no source workspace; every later use
        // checks the same condition or tests for null first.
        WorkspaceRefreshParameter parm = null;
      /*
       * On a remote deliver, or without a source workspace, there is no local source to refresh;
       * only the target part is refreshed then.
       */
        if (remoteDescriptorForSource == null && sourceWorkspaceHandle != null) {
            // Built before the accept changes anything, then handed to the source refresh near the
            // end together with the same component list.
            parm = AbstractScmService.initializeRefreshParameter(sourceWorkspaceHandle, currentState, components, false, rtc);
        }

      /* ensure the sync times on the target workspace are the results of this retrieve */
        final WorkspaceRefreshParameter targetParm = AbstractScmService.initializeRefreshParameter(targetWorkspaceHandle, targetState, components, false, rtc);

        /*
         * clients can request that the source configuration be a specific one by passing in an
         * array of ISynchronizationTimes
         */
        validateSyncTimes(syncTimes);

        // Checked after locking but before any change set is fetched or the target is written, so
        // a cancelled request leaves no partial deliver.
        rtc.checkCancelled(monitor);

        /*
         * See if any change sets need to be closed.
         */
        List<ChangeSet> changeSetsToClose = new ArrayList<ChangeSet>();
        // Collects only active change sets; closed ones pass through unchanged. Example: handles
        // [A active, B closed] on a local deliver give changeSetsToClose = [A]; on a remote
        // deliver the active A throws before anything is delivered.
        for (int i = 0; i < outgoingChangeSetHandles.length; i++) {
            final IChangeSetHandle handle = outgoingChangeSetHandles[i];
            // The latest state decides whether the change set is still active, not the state the
            // client last saw.
            final ChangeSet changeSet = rtc.fetchLatest(handle);
            if (changeSet.isActive()) {
                if (remoteDescriptorForSource != null) {
                    /* change sets of a remote source cannot be closed here */
                    throw new TeamRepositoryException(new IllegalArgumentException("Distributed deliver cannot close change sets"));
                } else {
                    changeSetsToClose.add(changeSet);
                }
            }
        }

        /*
         * Perform the deliver into the target workspace
         */
        final IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);

        // Remains null when no source workspace is given, and acceptCombined then receives null
        // for it.
        AcceptImpl.SourceWorkspace source = null;
        if (sourceWorkspaceHandle != null) {
            Workspace sourceWorkspace = WorkspaceUtils.retrieve(sourceWorkspaceHandle, rtc);
            validator.checkReadAccess(sourceWorkspace);
            // The third argument marks the source as remote, so the accept can tell a distributed
            // deliver from a local one.
            source = new AcceptImpl.SourceWorkspace(sourceWorkspace, changeSetsToClose, remoteDescriptorForSource != null);
        }
        // The read check on the target covers only the components locked above, not the whole
        // workspace.
        validator.checkReadAccess(targetWorkspaceHandle, components.toArray(new IComponentHandle[components.size()]));

        /* Check for component entries with outstanding conflicts */
        if (sourceWorkspaceHandle != null) {
            // Only entries of the locked components are checked. Each one is registered as a
            // change-history time dependency before its conflicts are read, and the first entry
            // with conflicts aborts the deliver before the target is touched.
            Collection<ComponentEntry> entries = WorkspaceUtils.findComponentEntriesForComponentsInWorkspace(sourceWorkspaceHandle, components, rtc);
            for (ComponentEntry e : entries) {
                rtc.addChangeHistoryTimeDependency(e);
                if (!e.getConflicts().isEmpty()) {
                    throw OUTSTANDING_CONFLICTS_FTY.createException(NLS.bind(Messages.getString("ScmServiceInternal.9"), ComponentUtils.nameTag(e.getComponent(), rtc)), e.getComponent()); //$NON-NLS-1$
                }
            }
        }

        // Target, baselines and outgoing history entries are all fetched after the conflict check,
        // so a rejected deliver does no fetching for the accept.
        Workspace targetWorkspace = rtc.fetchLatest(targetWorkspaceHandle);
        List baselines = rtc.fetchLatest(Arrays.asList(baselineHandles));
        // The typed array passed to toArray gives a real Baseline[], so the cast holds when every
        // fetched item is a Baseline.
        Baseline[] baselineArray = (Baseline[]) baselines.toArray(new Baseline[baselines.size()]);
        // One history entry is built per outgoing change-set handle, and these are the entries the
        // accept applies to the target.
        ChangeHistoryEntry[] outgoingHistoryEntries = ChangeHistoryUtils.createHistoryEntriesArray(outgoingChangeSetHandles, rtc);

        DeliverCombinedOperationDescriptor descriptor = ScmDtoFactory.eINSTANCE.createDeliverCombinedOperationDescriptor();
        // The descriptor names the source workspace only when one exists; a source-less deliver
        // leaves it unset.
        if (sourceWorkspaceHandle != null) {
            descriptor.setWorkspace(sourceWorkspaceHandle);
        }

        // Applies baselines and change sets to the target in one call; the result carries the
        // update report checked next and the operation report attached to the response.
        AcceptImpl.CombinedAcceptResult faod = AcceptImpl.acceptCombined(targetWorkspace, 0, source, AcceptImpl.createBaselineOrEras(baselineArray), outgoingHistoryEntries, descriptor, rtc, monitor);
        // On errors only the first conflict is reported. Its component's change history in the
        // target gives the configuration used to look up the item's path.
        if (faod.updateReport.hasErrors()) {
            ItemConflictReport c = (ItemConflictReport) faod.updateReport.conflicts().iterator().next();
            IComponentHandle component = c.getComponent();
            final ChangeHistory h = WorkspaceUtils.fetchChangeHistory(targetWorkspace, component, rtc);
            final ConfigurationHandle targetConfigurationHandle = rtc.getConfigForChangeHistory(h);
            final String path = ConfigurationUtils.getPathOrNull(targetConfigurationHandle, c.getItem(), rtc);
            final String componentNameTag = ComponentUtils.nameTag(component, rtc);
            // The message is chosen by whether a path was found: no path uses message 27 with just
            // the component name tag, a path uses message 10 with path and tag.
            final String message = (path == null) ? NLS.bind(Messages.getString("ScmServiceInternal.27"), componentNameTag) //$NON-NLS-1$
                    : NLS.bind(Messages.getString("ScmServiceInternal.10"), path, componentNameTag); //$NON-NLS-1$
            final IItemInfoData info = IItemInfoData.FACTORY.create(targetWorkspaceHandle, component, c.getItem(), path);
            throw INTRODUCES_CONFLICTS_FTY.createException(message, info);
        }
        // The result is built only after a conflict-free accept, so a failed deliver returns no
        // partial result.
        final WorkspaceDeliveryResult result = ScmDtoFactory.eINSTANCE.createWorkspaceDeliveryResult();
        if ((parm != null) && (parm.getOpConfigInfo() != null)) { // can be null on remote accept
            // The operation configuration info from the source refresh parameter is fetched fresh
            // and passed back to the client.
            IOperationConfigurationInfo clientOpConfigInfo = (IOperationConfigurationInfo) rtc.fetchLatest((IManagedItemHandle) parm.getOpConfigInfo());
            result.setOpConfigInfo(clientOpConfigInfo);
        }
        // The outgoing change sets are fetched again after the accept, so the client receives
        // their state after the deliver, including any that were closed.
        result.getItems().addAll(rtc.fetchLatest(Arrays.asList(outgoingChangeSetHandles)));
        IObjectsResponse response = ProcessCommon.createObjectsResponse();
        // The delivery result is the single client object in the response.
        response.setClientObjects(new Object[] { result });

        // Same condition under which parm was initialized, so parm is non-null inside this branch.
        if (remoteDescriptorForSource == null && sourceWorkspaceHandle != null) {
            /* no access check is performed since a read check has been performed above. */
            result.setRefreshResult(WorkspaceUtils.refresh(sourceWorkspaceHandle, parm, components, true, rtc));
        }

        /* no access check is performed since a read check has been performed above. */
        result.setTargetRefreshResult(WorkspaceUtils.refresh(targetWorkspaceHandle, targetParm, components, true, rtc));

        // Reads back the locks the context collected during this call; only the first entry is set
        // on the result.
        List<WorkspaceLocks> locksToRelease = rtc.getLocksToRelease();
        if (!locksToRelease.isEmpty()) {
            result.setLocksToRelease(locksToRelease.iterator().next());
        }
        response.setOperationReport(faod.forDeliver_opReport);

        // Listeners are notified last, after the result is complete; any exception earlier in the
        // method skips the notification.
        ScmChangeEventUtils.notifyPostDeliver(rtc, outgoingChangeSetHandles, baselineHandles, targetWorkspaceHandle);

        return response;
    }

    /**
     * Creates one baseline for one component of a workspace while that component is locked, and
     * returns the new baseline, the change sets closed to make it, and a refresh of that
     * component.
     */
    public WorkspaceItemListResult createBaseline(IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle, String baselineName, String comment, WorkspaceRefreshParameter currentState,
            ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {

        /* ensure exclusion with publication in the target workspace */

        List<IComponentHandle> components = Collections.singletonList(componentHandle);
        {
            // The same single-entry map fills both workspace lock arguments, so only this one
            // component of the workspace is locked.
            Map<IWorkspaceHandle, Collection<IComponentHandle>> toLock = Collections.singletonMap(workspaceHandle, components);
            rtc.lock(Collections.EMPTY_LIST, toLock, toLock, Collections.EMPTY_LIST, null, null);
        }
      /* ensure the sync times on the workspace are the results of this retrieve */
        WorkspaceRefreshParameter parm = AbstractScmService.initializeRefreshParameter(workspaceHandle, currentState, components, false, rtc);

        // The read check runs after locking and after the refresh parameter is built, but before
        // anything is created.
        ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspaceHandle, componentHandle);

        validateSyncTimes(syncTimes);

        List<IChangeSet> closed = new ArrayList<IChangeSet>();
        // The closed list is filled by the utility with the change sets it closed while creating
        // the baseline.
        Baseline newBaseline = BaselineUtils.createBaseline(workspaceHandle, componentHandle, baselineName, comment, true, false, closed, rtc);

        final WorkspaceItemListResult result = ScmDtoFactory.eINSTANCE.createWorkspaceItemListResult();
        // The result lists the new baseline first, then the closed change sets.
        result.getItems().add(newBaseline);
        result.getItems().addAll(closed);
        // The refresh is limited to the single component that was baselined.
        result.setRefreshResult(WorkspaceUtils.refresh(workspaceHandle, parm, components, true, rtc));

        return result;
    }

    /**
     * Builds a baseline set from the workspace's component entries minus excludedComponents. Flags
     * pick between a locked path that may create new baselines and an unlocked path that only
     * collects existing entries.
     */
    public WorkspaceItemListResult createBaselineSet2(IWorkspaceHandle workspaceHandle, IComponentHandle[] excludedComponents, String name, String comment, int flags,
            WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {

        // Exclusion compares item ids, so distinct handle objects for the same component still
        // match.
        Set<UUID> toExclude = new HashSet<UUID>();
        for (IComponentHandle c : excludedComponents) {
            toExclude.add(c.getItemId());
        }

        Collection<ComponentEntry> entries;
        WorkspaceRefreshParameter parm = null; // parm contains client config info

        final IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);

        // bit 1: create new baselines, bit 2: force baseline creation
        final boolean createNewBaselines = (flags & 1) != 0;
        // Example: flags 3 sets both; flags 2 forces creation only; flags 0 takes the unlocked
        // else branch below.
        final boolean forceBaselineCreation = (flags & 2) != 0;
        if (createNewBaselines || forceBaselineCreation) {

            /* ensure exclusion with publication in the target workspace */
            Map<IWorkspaceHandle, Collection<IComponentHandle>> locked = new HashMap<IWorkspaceHandle, Collection<IComponentHandle>>();
            {
                // A null component collection asks to lock the whole workspace; the lock call
                // fills the locked map with the components actually locked, per workspace.
                Map<IWorkspaceHandle, Collection<IComponentHandle>> toLock = Collections.singletonMap(workspaceHandle, null);
                rtc.lock(Collections.EMPTY_LIST, toLock, toLock, Collections.EMPTY_LIST, null, locked);
            }

            ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspaceHandle);

            /* ensure the sync times on the workspace are the results of this retrieve */
            parm = AbstractScmService.initializeRefreshParameter(workspaceHandle, currentState, null, false, rtc);

            // Keeps locked components that are readable and not excluded. Example: locked {A, B,
            // C}, B unreadable, C excluded gives [A].
            List<IComponentHandle> components = new ArrayList<IComponentHandle>();
            for (Collection<IComponentHandle> lockedComponentHandles : locked.values()) {

                final ArrayList<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>(lockedComponentHandles);
                List<IComponentHandle> filteredComponentHandles = validator.filterForReadAccess(componentHandles);
                for (IComponentHandle componentHandle : filteredComponentHandles) {
                    if (!toExclude.contains(componentHandle.getItemId())) {
                        components.add(componentHandle);
                    }
                }
            }
            entries = WorkspaceUtils.findComponentEntriesForComponentsInWorkspace(workspaceHandle, components, rtc);

            /* Add any modified entries that weren't included yet */
            IItemType type = ItemUtil.itemTypeFor(ScmPackage.eINSTANCE.getComponentEntry());
            // Entries changed earlier in this transaction may be missing from the lookup above, so
            // they are added here when they belong to this workspace and are not excluded.
            Map<UUID, ? extends IItemHandle> modified = rtc.getModifiedItems(type);
            if (!modified.isEmpty()) {
                Set<UUID> existing = new HashSet<UUID>();
                for (ComponentEntry e : entries) {
                    existing.add(e.getItemId());
                }
                for (IItemHandle h : modified.values()) {
                    // Null values in the modified map are skipped rather than cast.
                    if (h == null) {
                        continue;
                    }
                    ComponentEntry e = (ComponentEntry) h;
                    // existing.add returns false for an id already present, so each entry id is
                    // added at most once.
                    if (e.getWorkspace().sameItemId(workspaceHandle) && !toExclude.contains(e.getComponent().getItemId()) && existing.add(e.getItemId())) {
                        entries.add(e);
                    }
                }
            }
        } else {

            // Without the creation flags nothing is locked; only a read check on the workspace is
            // made.
            ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspaceHandle);

            parm = AbstractScmService.initializeRefreshParameter(workspaceHandle, currentState, null, false, rtc);

            // All entries of the workspace are fetched at their latest state before filtering.
            List<ComponentEntry> all = rtc.fetchLatest(new ArrayList(WorkspaceUtils.findComponentEntriesForWorkspace(workspaceHandle, rtc)));

            entries = new ArrayList<ComponentEntry>(all.size());
            for (ComponentEntry e : all) {
                // Every entry becomes a time dependency, including ones later dropped as
                // unreadable or excluded.
                rtc.addChangeHistoryTimeDependency(e);
                Component component = rtc.fetchLatest(e.getComponent());
                final boolean read = validator.validateManagedItem(component);
                // An entry is kept only if its component is readable and not excluded.
                if (!toExclude.contains(e.getComponent().getItemId()) && read) {
                    entries.add(e);
                }
            }
        }
        toExclude = null;

        /*
         * Create the BaselineSet
         */
        validateSyncTimes(syncTimes);

        List<IChangeSet> closedChangeSets = new ArrayList<IChangeSet>();
        // The flags are passed on, so the creation and force bits take effect in the utility that
        // builds the set.
        BaselineSet newBaselineSet = BaselineUtils.createBaselineSet(workspaceHandle, name, comment, flags, closedChangeSets, entries, rtc);

        final WorkspaceItemListResult result = ScmDtoFactory.eINSTANCE.createWorkspaceItemListResult();
        result.getItems().add(newBaselineSet);
        result.getItems().addAll(closedChangeSets);
        // A null component list refreshes the whole workspace rather than selected components.
        result.setRefreshResult(WorkspaceUtils.refresh(workspaceHandle, parm, null, true, rtc));
        // Listeners are notified of the new set only when the workspace is a stream.
        if (result.getRefreshResult().getWorkspace().isStream()) {
            ScmChangeEventUtils.notifyPostAddBaselineSet(rtc, result.getRefreshResult().getWorkspace(), newBaselineSet);
        }

        return result;
    }


    public WorkspaceItemListResult createBaselineSet(IWorkspaceHandle workspaceHandle, IComponentHandle[] excludedComponents, String name, String comment, boolean createNewBaselines,
            WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        // Maps true to 1 and false to 0, so this entry point never sets the force bit 2.
        return createBaselineSet2(workspaceHandle, excludedComponents, name, comment, createNewBaselines ? 1 : 0,
                currentState, syncTimes, monitor);
    }

    public IFolderHandle configurationRootFolderHandle(ServiceConfigurationProvider configProvider, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {

        // Sync times are validated before the configuration is resolved.
        validateSyncTimes(syncTimes);

        ConfigurationHandle configHandle = ConfigurationUtils.getConfigurationHandle(rtc, configProvider);

        // Fails unless the configuration has a single parentless item and that item is a folder.
        IFolderHandle root = getRootFolderFromConfig(configHandle);
        return root;
    }

    public IAncestorReport[] configurationFindByName(ServiceConfigurationProvider configurationProvider, String exactName, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitorFor)
            throws TeamRepositoryException {
        validateSyncTimes(syncTimes);

        ConfigurationHandle configHandle = ConfigurationUtils.getConfigurationHandle(rtc, configurationProvider);

        // The reports from the utility are returned as they are, with no read check made here.
        return ConfigurationUtils.locateAncestorsByName(configHandle, exactName, rtc);
    }

    public IComponentizedAncestorList[] workspaceFindVersionablesByName(final IWorkspaceHandle workspace, final String exactName, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitorFor) throws TeamRepositoryException {
        validateSyncTimes(syncTimes);

        final IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
        // The workspace read check comes first; each component is checked again in the visitor.
        validator.checkReadAccess(workspace);

        // Keyed by component item id, so each component contributes one configuration.
        final Map<UUID, ConfigurationHandle> componentIdToConfigurationMap = new HashMap<UUID, ConfigurationHandle>();

        WorkspaceUtils.forEachWorkspaceComponentEntry(workspace, true, true, rtc, new WorkspaceUtils.IVisitComponentEntry() {
            public boolean visit(ComponentEntry wce, Component component, ChangeHistory changeHistory) throws TeamRepositoryException {
                // Unreadable components are skipped before any time dependency is recorded, so
                // they add nothing to the result.
                if (!validator.validateManagedItem(component)) {
                    return true;
                }
                rtc.addConfigurationTimeDependency(wce);
                componentIdToConfigurationMap.put(wce.getComponent().getItemId(), rtc.getConfigForChangeHistory(changeHistory));
                return true;
            }

        });

        // The array is sized to the readable components found; its order follows HashMap
        // iteration, not workspace order.
        final int size = componentIdToConfigurationMap.size();
        IComponentizedAncestorList[] result = new IComponentizedAncestorList[size];

        int i = 0;
        for (Map.Entry<UUID, ConfigurationHandle> entry : componentIdToConfigurationMap.entrySet()) {
            ComponentizedAncestorReport perComp = ScmDtoFactory.eINSTANCE.createComponentizedAncestorReport();
            // The component handle is rebuilt from the map key alone, with null state.
            perComp.setComponent((IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(entry.getKey(), null));
            // Each component's configuration is searched separately, and its reports are grouped
            // under that component.
            perComp.getReports().addAll(Arrays.asList(ConfigurationUtils.locateAncestorsByName(entry.getValue(), exactName, rtc)));
            result[i++] = perComp;
        }
        return result;
    }

    /**
     * Finds the configuration's single root folder; any other shape of top-level items is logged
     * and raised as an internal error.
     */
    private IFolderHandle getRootFolderFromConfig(ConfigurationHandle configHandle) throws TeamRepositoryException, InternalRepositoryException {
        IVersionableHandle[] allParentlessItems = internalRetrieveChildHandlesFromConfig(configHandle, null, rtc);
        IFolderHandle root;
        // Example: [folder] returns that folder; [file] or [folder, folder] is logged and thrown.
        if ((allParentlessItems.length > 1) || !allParentlessItems[0].getItemType().equals(IFolder.ITEM_TYPE)) {
            InternalRepositoryException ire = new InternalRepositoryException(
                    "Multiple or invalid root for component in workspace"); //$NON-NLS-1$
            // Logged before throwing, so the server log keeps the error even when a caller handles
            // the exception.
            rtc.getLog().error(LogMessageUtil.getIREMessage(), ire);
            throw ire;
        } else {
            root = (IFolderHandle) allParentlessItems[0];
        }
        return root;
    }

}

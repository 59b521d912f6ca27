/*
 * Serves SCM queries inside a server transaction: it lists folder children, reads an item's state
 * from a configuration, resolves a path of names, compares the change histories of baselines,
 * workspaces and histories, and reads a versionable's history and predecessor state. The instance
 * methods share the transaction context in rtc and pass it to the utility, permission and history
 * helpers; the static helpers take it as a parameter instead. Several methods check read access
 * before returning data: folder children are filtered item by item, while the history and baseline
 * methods check the whole item first and throw when access is denied. Comparisons find the change
 * sets unique to each side and append them to a sync report per component.
 */
package com.ibm.team.scm.service.internal;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.VersionablePermissionDeniedException;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.Change;
import com.ibm.team.scm.common.internal.ChangeHistory;
import com.ibm.team.scm.common.internal.ChangeHistoryEntry;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.ChangeSet;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.StateSelection;
import com.ibm.team.scm.common.internal.Versionable;
import com.ibm.team.scm.common.internal.VersionableHandle;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.ChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.dto.FolderEntryReport;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.ServiceHistoryProvider;
import com.ibm.team.scm.common.internal.dto.UpdateReport;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import com.ibm.team.scm.common.internal.util.SCMItemUtil;
import com.ibm.team.scm.service.internal.compare.ChangeHistoryComparisonResult;
import com.ibm.team.scm.service.internal.compare.IChangeHistoryData;
import com.ibm.team.scm.service.internal.compare.LocalChangeHistoryData;
import com.ibm.team.scm.service.internal.compare.RemoteChangeHistoryData;
import com.ibm.team.scm.service.internal.permissions.IScmReadAccessValidator;
import com.ibm.team.scm.service.internal.permissions.IVersionablePermissionProvider;
import com.ibm.team.scm.service.internal.permissions.ReadAccessUtils;
import com.ibm.team.scm.service.internal.permissions.VersionablePermissionsProvider;
import com.ibm.team.scm.service.internal.tasks.IInternalScmService;
import com.ibm.team.scm.service.internal.utils.ChangeHistoryUtils;
import com.ibm.team.scm.service.internal.utils.CompatibilityUtil;
import com.ibm.team.scm.service.internal.utils.ComponentUtils;
import com.ibm.team.scm.service.internal.utils.ConfigurationUtils;
import com.ibm.team.scm.service.internal.utils.IExceptionFactory;
import com.ibm.team.scm.service.internal.utils.SyncReportUtils;
import com.ibm.team.scm.service.internal.utils.WorkspaceUtils;
import com.ibm.team.scm.service.internal.utils.history.VersionableHistoryImpl;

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
 * Implements the public SCM service interface and the file system service interface over one
 * shared context; most public methods here first pass their syncTimes argument to
 * validateSyncTimes before doing any other work.
 */
public class ScmServiceInternal implements IScmService, IScmFsService
{
    /**
     * Transaction context for the current request; each instance method uses it for permission
     * checks, item fetches and service lookups.
     */
    private final ScmTransactionContext rtc;

    /**
     * Builds one report per input folder, in the same order, that maps child names to child
     * handles carrying their state ids. A slot stays null when the folder itself is not readable
     * or has no state in the configuration, while a readable folder with state but no children
     * gets an empty report. Unreadable children are dropped from their folder's map and their
     * readable siblings stay.
     */
    private FolderEntryReport[] internalBasicChildEntries(ConfigurationHandle configHandle,
            List<? extends IFolderHandle> folderHandles)
            throws TeamRepositoryException
    {
        IVersionablePermissionProvider vpp = VersionablePermissionsProvider.createFor(rtc);

        IComponentHandle component = VersionablePermissionsProvider.getComponent(rtc, configHandle);
        // validateForRead returns one flag per handle, indexed like the input array, so
        // accessible[i] refers to folderHandles.get(i).
        boolean[] accessible = vpp.validateForRead(rtc, component,
                (IVersionableHandle[]) folderHandles.toArray(new IVersionableHandle[folderHandles.size()]));

        // Create temporary mapping between the folder and the associated entries
        Map<UUID, Map<String, IVersionableHandle>> childMap = new HashMap<UUID, Map<String, IVersionableHandle>>(
                (int) (folderHandles.size() / .75));
        {
            // Only readable folders get a name map, and later steps treat presence in childMap as
            // the mark of a folder still being reported, so an unreadable folder is skipped
            // everywhere below. The map is sized at size / .75, so 3 folders give an initial
            // capacity of 4.
            for (int i = 0; i < folderHandles.size(); i++) {
                IFolderHandle folder = folderHandles.get(i);
                if (accessible[i]) {
                    childMap.put(folder.getItemId(), new HashMap<String, IVersionableHandle>());
                }
            }
        }

        // Child selections are fetched for all requested folders in one call, unreadable ones
        // included; selections under those folders are dropped below because childMap has no entry
        // for their parent.
        Collection<StateSelection> selections = ConfigurationUtils.internalRetrieveChildStateSelectionsFromConfig(configHandle,
                folderHandles, rtc);

        List<IVersionableHandle> children = new ArrayList<IVersionableHandle>(selections.size());

        for (StateSelection selection : selections) {
            Map<String, IVersionableHandle> map = childMap.get(selection.getParent());
            // For a readable parent, the child is queued for its own permission check and stored
            // by name with its state id; if two selections in one folder share a name, the later
            // one replaces the earlier.
            if (map != null) {
                children.add(selection.getItem());
                VersionableHandle h = SCMItemUtil.newVersionableHandle(selection.getItem(), false);
                h.setStateId(selection.getState());
                map.put(selection.getName(), h);
            }
        }

        // Now go back and remove access if necessary
        CompatibilityUtil.checkItems(children.toArray(new IVersionableHandle[children.size()]));

        // Second permission pass, over the collected children; the flags line up with the children
        // list, so accessibleChildren[i] belongs to children.get(i).
        boolean[] accessibleChildren = vpp.validateForRead(rtc, component,
                (IVersionableHandle[]) children.toArray(new IVersionableHandle[children.size()]));
        // Keyed by item id, so a child denied here is filtered out of every folder map that holds
        // it.
        Set<UUID> inaccessible = new HashSet<UUID>();
        for (int i = 0; i < accessibleChildren.length; i++) {
            boolean isAccessible = accessibleChildren[i];
            if (!isAccessible) {
                inaccessible.add(children.get(i).getItemId());
            }
        }

        // A readable folder with an empty map either has no children or has no state in this
        // configuration; these folders are looked up again to tell the two cases apart.
        List toFetch = new ArrayList();
        for (IFolderHandle folder : folderHandles) {
            if (childMap.get(folder.getItemId()) != null && childMap.get(folder.getItemId()).isEmpty()) {
                toFetch.add(folder);
            }
        }

        if (!toFetch.isEmpty()) {
            selections = internalRetrieveStateSelectionsForItems(configHandle, toFetch, rtc).values();
            for (StateSelection selection : selections) {
                // A null state means the folder has no state in the configuration, so its map is
                // replaced by null and its result slot stays null rather than holding an empty
                // report.
                if (selection.getState() == null) {
                    childMap.put(selection.getItem().getItemId(), null);
                }
            }
        }

        // The index i advances for every folder, including those left null, which keeps result
        // aligned with folderHandles.
        FolderEntryReport[] result = new FolderEntryReport[folderHandles.size()];
        int i = 0;
        for (IFolderHandle folder : folderHandles) {
            Map<String, IVersionableHandle> folderChildMap = childMap.get(folder.getItemId());
            if (folderChildMap != null) {
                result[i] = ScmDtoFactory.eINSTANCE.createFolderEntryReport();
                // Filter out the inaccessible children
                Map<String, IVersionableHandle> accessibleChildMap = new HashMap<String, IVersionableHandle>();
                // A new map is built instead of editing folderChildMap, so the shared per-folder
                // maps stay unchanged while inaccessible children are skipped.
                for (Map.Entry<String, IVersionableHandle> entry : folderChildMap.entrySet()) {
                    if (!inaccessible.contains(entry.getValue().getItemId())) {
                        accessibleChildMap.put(entry.getKey(), entry.getValue());
                    }
                }

                result[i].getEntries().putAll(accessibleChildMap);
            }
            i++;
        }

        return result;
    }

    /**
     * Returns the item's state as selected in the configuration, fetched with only the requested
     * properties, or null when the configuration has no selection for the item or the selection
     * carries no state id. The selection map is keyed by item id, so the lookup uses the handle's
     * item id rather than the handle itself.
     */
    public static final Versionable internalRetrieveItemFromConfig(ConfigurationHandle configHandle,
            VersionableHandle versionableItemHandle, String[] properties, ScmTransactionContext rtc)
            throws TeamRepositoryException
    {
        Map stateSelections = internalRetrieveStateSelectionsForItems(configHandle,
                Collections.singletonList(versionableItemHandle), rtc);
        UUID itemId = versionableItemHandle.getItemId();
        StateSelection sel = (StateSelection) stateSelections.get(itemId);
        if (sel != null && sel.getState() != null) {
            UUID itemStateId = sel.getState();
            VersionableHandle stateHandle = SCMItemUtil.newVersionableHandle(versionableItemHandle, true);
            stateHandle.setStateId(itemStateId);
            Versionable result = (Versionable) rtc.scmItemService().fetchStateTrusted(stateHandle, properties);
            return result;
        }
        return null;
    }

    public IAncestorReport[] configurationLocateAncestors(ServiceConfigurationProvider configProvider,
            IVersionableHandle[] versionableItemHandles, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException
    {
        validateSyncTimes(syncTimes);
        // The provider is turned into a configuration handle before the ancestor search, which is
        // then done entirely by ConfigurationUtils.
        ConfigurationHandle configHandle = ConfigurationUtils.getConfigurationHandle(rtc, configProvider);
        return (IAncestorReport[]) ConfigurationUtils.basicLocateAncestors(configHandle, versionableItemHandles, rtc);
    }

    public IVersionableHandle configurationResolvePath(ServiceConfigurationProvider configProvider,
            IFolderHandle folderHandle, String[] nameSegments, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException
    {
        validateSyncTimes(syncTimes);
        ConfigurationHandle configHandle = ConfigurationUtils.getConfigurationHandle(rtc, configProvider);
        // Path resolution itself is the static helper below, so it can run against any
        // configuration handle.
        return internalBasicResolvePath(configHandle, folderHandle, nameSegments, rtc);
    }

    /**
     * Walks nameSegments one level at a time from folderHandle, reading the current parent and its
     * children from the configuration again at each step. It returns a handle with the resolved
     * state id, or null when a folder on the way has no state, a name is not found, or a segment
     * other than the last names an item that is not a folder. Example: segments {"src", "A.java"}
     * find "src" under the start folder, check that it is a folder, then find "A.java" under "src"
     * and return it with its state id.
     */
    private static IVersionableHandle internalBasicResolvePath(ConfigurationHandle configHandle,
            IFolderHandle folderHandle, String[] nameSegments, ScmTransactionContext rtc)
            throws TeamRepositoryException
    {
        IFolderHandle parentFolderHandle = folderHandle;
        int pIndex = 0;
        for (;;) {
            Map parentAndChildTable = internalRetrieveStateSelectionsForItemsAndChildren(configHandle,
                    Collections.singletonList(parentFolderHandle), Collections.EMPTY_LIST, rtc);
            StateSelection parentSel = (StateSelection) parentAndChildTable.get(parentFolderHandle.getItemId());
            if (parentSel != null && parentSel.getState() != null) {
                // An empty path resolves to the starting folder itself, carrying its current state
                // id.
                if (pIndex == 0 && nameSegments.length == 0) {
                    VersionableHandle stateHandle = SCMItemUtil.newVersionableHandle(parentFolderHandle, false);
                    stateHandle.setStateId(parentSel.getState());
                    return stateHandle;
                }
                String childName = nameSegments[pIndex];
                VersionableHandle childHandle = null;
                UUID childState = null;
                // A match needs both the name and the current parent's id, because the table also
                // holds the parent's own selection under its item id; the first matching entry
                // ends the scan.
                for (Iterator it = parentAndChildTable.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    StateSelection childSel = (StateSelection) entry.getValue();
                    if (childName.equals(childSel.getName())
                            && parentFolderHandle.getItemId().equals(childSel.getParent())) {
                        childHandle = (VersionableHandle) childSel.getItem();
                        childState = childSel.getState();
                        break;
                    }
                }
                if (childHandle == null) {
                    return null;
                }
                // On the last segment the match is returned whatever its type, so a path may end
                // at a file.
                if (pIndex == nameSegments.length - 1) {
                    VersionableHandle stateHandle = SCMItemUtil.newVersionableHandle(childHandle, false);
                    stateHandle.setStateId(childState);
                    return stateHandle;
                }
                // Only items with the starting folder's item type are descended into; anything
                // else cannot contain further segments, so resolution fails with null.
                if (!childHandle.getItemType().equals(folderHandle.getItemType())) {
                    return null;
                }
                parentFolderHandle = (IFolderHandle) childHandle;
                ++pIndex;
                continue;
            }
            // Reached only when the current parent has no selection or no state, which ends the
            // walk with null.
            break;
        }
        return null;
    }

    public IChangeHistorySyncReport compareBaselines(IBaselineHandle baselineHandle,
            IBaselineHandle otherBaselineHandle, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException
    {
        validateSyncTimes(syncTimes);
        IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
        // Both checks load the baselines as well as checking access; their history handles then
        // feed a comparison with no remote descriptor, so both sides are read from this
        // repository.
        Baseline baseline = validator.checkReadAccess(baselineHandle);
        Baseline otherBaseline = validator.checkReadAccess(otherBaselineHandle);
        return compareChangeHistories(ServiceHistoryProvider.FACTORY.create(baseline.getHistory()), ServiceHistoryProvider.FACTORY.create(otherBaseline.getHistory()),
                null, null, null);
    }

    /**
     * Compares two change histories and reports the incoming and outgoing change sets found by
     * ChangeHistoryUtils. When remoteRepoDescriptor is null both sides are read as local
     * histories; otherwise the remote side is read through the internal SCM service using the
     * descriptor and the remote provider.
     */
    public IChangeHistorySyncReport compareChangeHistories(ServiceHistoryProvider localHistoryProvider,
            ServiceHistoryProvider remoteHistoryProvider, RemoteRepoDescriptor remoteRepoDescriptor,
            ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException
    {
        validateSyncTimes(syncTimes);
        
        ChangeHistorySyncReport report = ScmDtoFactory.eINSTANCE.createChangeHistorySyncReport();
        // The compare flags start at zero; nothing else in this method changes them.
        report.setCompareFlags(0);
        ChangeHistoryHandle localHistoryHandle = getHistoryHandle(localHistoryProvider);
        LocalChangeHistoryData localData = new LocalChangeHistoryData(localHistoryHandle, rtc);
        IChangeHistoryData remoteData;
        if (remoteRepoDescriptor == null) { 
            ChangeHistoryHandle remoteHistoryHandle = getHistoryHandle(remoteHistoryProvider);
            remoteData = new LocalChangeHistoryData(remoteHistoryHandle, rtc);
        } else {
            remoteData = new RemoteChangeHistoryData(remoteHistoryProvider, remoteRepoDescriptor,
                    (IAbstractScmService) rtc.service(IInternalScmService.class));    
        }

        try {
            ChangeHistoryComparisonResult result = ChangeHistoryUtils.findUniqueEntriesInChangeHistories(localData,
                    remoteData, 0);

            // Append entries
            ComponentHandle localComponent = (ComponentHandle) localData.getComponentHandle();
            ComponentHandle remoteComponent = (ComponentHandle) remoteData.getComponentHandle();
            // When both histories belong to the same component, incoming and outgoing sets go
            // under that one component; otherwise outgoing sets go under the local component and
            // incoming ones under the remote, each paired with an empty list for the other
            // direction.
            if (localComponent.sameItemId(remoteComponent)) {
                SyncReportUtils.appendToSyncReport(report, localComponent, result.getIncomingChangeSets(), result
                        .getOutgoingChangeSets());
            } else {
                SyncReportUtils.appendToSyncReport(report, localComponent, Collections.EMPTY_LIST, result
                        .getOutgoingChangeSets());
                SyncReportUtils.appendToSyncReport(report, remoteComponent, result.getIncomingChangeSets(),
                        Collections.EMPTY_LIST);
            }
            // Each side's component is added only if not already in its list, so a report with no
            // unique change sets still names both components, and this code never adds one twice.
            if (!ItemUtil.itemInCollection(localComponent, report.getLocalComponents())) {
                report.getLocalComponents().add(localComponent);
            }
            if (!ItemUtil.itemInCollection(remoteComponent, report.getRemoteComponents())) {
                report.getRemoteComponents().add(remoteComponent);
            }
            return report;
        } finally {
            // Both data sources are disposed whether the comparison returns or throws.
            remoteData.dispose();
            localData.dispose();
        }

    }

    /**
     * Checks read access to the history and then to the versionable within the history's
     * component, throwing a permission-denied exception when only the versionable is unreadable.
     * Otherwise it collects up to limit entries for the versionable, passing two fresh empty sets
     * on each call.
     */
    public ChangeHistoryEntry[] getHistoryForVersionable(ServiceHistoryProvider historyProvider, IVersionableHandle versionableHandle,
            int limit, boolean examineEras, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException
    {
        validateSyncTimes(syncTimes);
        ChangeHistoryHandle chh = getHistoryHandle(historyProvider);
        IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
        ChangeHistory ch = validator.checkReadAccess(chh);
        IComponentHandle component = ch.getComponent();
        boolean[] accessible = validator.validateVersionables(component, new IVersionableHandle[] {versionableHandle});

        if (!accessible[0]) {
            // The message is bound with the logged-in user's id, and the exception carries the
            // repository root's item id, the component and the versionable.
            throw VersionablePermissionDeniedException.exceptionFor(NLS.bind(Messages.getString("ScmServiceInternal.33"), rtc.getLoggedInContributor().getUserId()), //$NON-NLS-1$ 
                    rtc.repositoryItemService().getRepositoryRoot().getItemId(), null, component, versionableHandle);
        }

        ArrayList<ChangeHistoryEntry> result = new ArrayList<ChangeHistoryEntry>();
        VersionableHistoryImpl.internalGetHistoryEntries(chh, versionableHandle, limit, result, new HashSet<>(), new HashSet<>(),
                rtc);
        return result.toArray(new ChangeHistoryEntry[result.size()]);
    }

    /**
     * Compares the workspace's history for the baseline's component with the baseline's own
     * history, then stamps the report with the workspace's latest state and time. It throws with
     * the component's name when the workspace has no entry for that component.
     */
    public IChangeHistorySyncReport compareWorkspaceToBaseline(IWorkspaceHandle localHandle,
            IBaselineHandle baselineHandle, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException
    {
        validateSyncTimes(syncTimes);
        IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
        // The workspace check passes an empty component array; the baseline check that follows
        // also loads the baseline, whose component and history drive the rest.
        validator.checkReadAccess(localHandle, new IComponentHandle[0]);
        Baseline baseline = validator.checkReadAccess(baselineHandle);

        ComponentHandle remoteComponent = (ComponentHandle) baseline.getComponent();
        ComponentEntry e = WorkspaceUtils.findComponentEntryForComponentInWorkspace(localHandle, remoteComponent, rtc);
        if (e == null) {
            // The workspace is retrieved before the missing-component exception is built, so an
            // error thrown by that retrieval propagates in place of the message below.
            WorkspaceUtils.retrieve(localHandle, rtc);
            throw IExceptionFactory.DEFAULT_EXCEPTION_FACTORY.createException(NLS.bind(Messages.getString("ScmServiceInternal.11"), ComponentUtils.nameTag(baseline.getComponent(), rtc)), baseline.getComponent()); //$NON-NLS-1$
        }
        // register time dependency before the component's change history is compared
        rtc.addChangeHistoryTimeDependency(e);
        ChangeHistoryHandle localHistory = e.getChangehistory();

        ChangeHistoryHandle remoteHistory = baseline.getHistory();

        ChangeHistorySyncReport report = (ChangeHistorySyncReport) compareChangeHistories(ServiceHistoryProvider.FACTORY.create(localHistory),
                ServiceHistoryProvider.FACTORY.create(remoteHistory), null, null, null);

        // Record the workspace state in the report
        Workspace ws = rtc.fetchLatest(localHandle);
        // The workspace is fetched after the comparison and its time dependency registered, so the
        // report's local state and time come from that fetch.
        rtc.addWorkspaceTimeDependency(ws);
        report.setLocal((IWorkspaceHandle) ws.getStateHandle());
        report.setLocalTime(ws.getTime());

        return report;

    }

    @SuppressWarnings("unused")
    private WorkspaceUpdateReportResult createUpdateResult(UpdateReport report)
    {
        // Wraps the given update report in a newly created result object.
        WorkspaceUpdateReportResult result = ScmDtoFactory.eINSTANCE.createWorkspaceUpdateReportResult();
        result.setReport(report);
        return result;
    }
    
    /**
     * Tells whether the history can be resolved and retrieved: any TeamRepositoryException from
     * either step gives false, but one thrown by validateSyncTimes is outside the try block and
     * propagates.
     */
    public boolean isAvailable(ServiceHistoryProvider historyProvider, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException
    {
        validateSyncTimes(syncTimes);
        try {
            ChangeHistoryHandle chh = getHistoryHandle(historyProvider);
            internalRetrieveChangeHistory(chh, rtc);
            return true;
        } catch (TeamRepositoryException e) {
            return false;
        }
    }

    /**
     * Reads every history entry for the state (limit Integer.MAX_VALUE), extracts their change
     * sets, and returns the before state of the first change whose after state has the given
     * state's id. It throws ItemNotFoundException with the same message when there are no entries
     * and when no change matches; unlike most methods here, it takes no sync times.
     */
    public IVersionableHandle historyGetPredecessorState(ServiceHistoryProvider provider, IVersionableHandle state, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException
    {
        ChangeHistoryHandle chh = getHistoryHandle(provider);
        List<ChangeHistoryEntry> entries = new ArrayList<ChangeHistoryEntry>();
        VersionableHistoryImpl.internalGetHistoryEntries(chh, state, Integer.MAX_VALUE, entries, new HashSet<>(),
                new HashSet<>(), rtc);
        if (entries.isEmpty())
            throw new ItemNotFoundException(Messages.getString("ScmServiceInternal.23"), state); //$NON-NLS-1$
        List<ChangeSet> changeSets = ChangeHistoryUtils.extractChangeSets(entries, rtc);

        for (ChangeSet cset : changeSets) {
            Change change = ConfigUtil.findChange(cset, state);
            // Change sets for which findChange gives null are skipped, and a change only counts
            // when its after state carries the same state id as the input.
            if (change != null) {
                if (state.sameStateId(change.afterState())) {
                    return change.beforeState();
                }
            }
        }
        throw new ItemNotFoundException(Messages.getString("ScmServiceInternal.23"), state); //$NON-NLS-1$
    }

    public ChangeHistoryEntry[] recentEntries(ServiceHistoryProvider historyProvider,
            ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException
    {
        validateSyncTimes(syncTimes);
        ChangeHistoryHandle chh = getHistoryHandle(historyProvider);
        // The retrieved history's recent-entry list is copied to an array in list order; the cast
        // holds only if every element is a ChangeHistoryEntry.
        ChangeHistory history = internalRetrieveChangeHistory(chh, rtc);
        List recentChangeList = history.getRecentEntries();
        return (ChangeHistoryEntry[]) recentChangeList.toArray(new ChangeHistoryEntry[recentChangeList.size()]);
    }
    
    protected ChangeHistoryHandle getHistoryHandle(ServiceHistoryProvider provider) throws TeamRepositoryException
    {
        // Resolves the provider through the two-argument overload, supplying this instance's
        // transaction context.
        return getHistoryHandle(provider, rtc);
    }

}

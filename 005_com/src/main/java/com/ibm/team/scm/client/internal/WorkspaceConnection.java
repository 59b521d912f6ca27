/*
 * Connects a client to one server workspace or stream. It keeps a cached component hierarchy and
 * refetches it when an update report touches components or a subcomponent data file. An inner
 * configuration view asks the server service for versionables by name, full item states in
 * batches, and root folder entries. A stateless factory builds conflict-resolution operation
 * objects, and each one turns itself into a current-patch descriptor. The constructor fixes the
 * call order: it fetches the hierarchy, then refreshes, then builds the configuration view and the
 * stream-only lock search criteria.
 */
package com.ibm.team.scm.client.internal;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.scm.client.IWorkspaceConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.isv.IWorkspaceOperationRunner;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyResult;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.ICurrentPatchInput;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IComponentizedAncestorList;
import com.ibm.team.scm.common.dto.ICurrentPatchOperationDescriptor;
import com.ibm.team.scm.common.dto.IItemUpdateReport;
import com.ibm.team.scm.common.dto.ILockSearchCriteria;
import com.ibm.team.scm.common.dto.ILockSearchResult;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.dto.ComponentizedFetchParameter;
import com.ibm.team.scm.common.internal.dto.ComponentizedFetchResult;
import com.ibm.team.scm.common.internal.dto.ComponentizedFolderEntryReport;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.dto2.ScmDto2Factory;
import com.ibm.team.scm.common.internal.subcomponents.SubcomponentCommonUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Adds component-hierarchy caching, conflict reports and current-patch operation building on top
 * of FlowNodeConnection.
 */
public class WorkspaceConnection extends FlowNodeConnection implements IWorkspaceConnection, IWorkspaceOperationRunner {

    /**
     * Starts as an empty hierarchy result so the field is never null. The constructor replaces it,
     * and so does refreshComponentHierarchyCache when a refresh is needed.
     */
    private IComponentHierarchyResult cachedComponentHierarchy = ScmDtoFactory.eINSTANCE.createComponentHierarchyResult();

    /**
     * A non-static inner class, so every call reads the enclosing connection's workspaceHandle,
     * validate() and workspaceManager() at call time rather than copying them.
     */
    public class WorkspaceConfigurationProxy implements IWorkspaceConfiguration {
        /**
         * Returns one ancestor list per match of the exact name. Null or empty names are rejected
         * before any server work. Sync times come from getSyncTimes(null), meaning no
         * caller-supplied synchronization info.
         */
        public List<IComponentizedAncestorList> fetchAncestorsByName(String exactVersionableName, IProgressMonitor monitor) throws TeamRepositoryException {
            // The monitor is sized to 100 ticks, and the finally block always calls done(), even
            // when validation throws.
            monitor = SCMClientUtil.getMonitor(monitor, 100);
            try {
                if (exactVersionableName == null || exactVersionableName.equals(""))
                    throw new IllegalArgumentException();
                WorkspaceConnection.this.validate();
                IScmService service = WorkspaceConnection.this.workspaceManager().getServerConfigurationService();
                SCMClientUtil.checkMonitor(monitor);
                IComponentizedAncestorList[] reports = service.workspaceFindVersionablesByName(WorkspaceConnection.this.workspaceHandle, exactVersionableName,
                        Connection.getSyncTimes(null),
                        monitorFor(monitor));
                // Arrays.asList gives a fixed-size list backed by the server's array, so callers
                // cannot add to or remove from it.
                return Arrays.asList(reports);
            } finally {
                monitor.done();
            }
        }

        /**
         * Takes two parallel lists: components.get(k) owns the handles in
         * versionableItemsByComponent.get(k). It returns component id to (item id to state), with
         * a null state for deleted items. All arguments are validated before any server call.
         */
        public Map<UUID, Map<UUID, ? extends IVersionable>> fetchCompleteItems(List<? extends IComponentHandle> components,
                List<List<? extends IVersionableHandle>> versionableItemsByComponent,
                IProgressMonitor monitor)
                throws TeamRepositoryException {
            monitor = SCMClientUtil.getMonitor(monitor, 100);
            try {
                if (components == null)
                    throw new IllegalArgumentException();
                // Each component must be non-null, must not repeat an id already seen, and must be
                // known to this connection. A server config provider is created once per component
                // and reused by every batch.
                Set<UUID> componentIds = new HashSet<UUID>();
                // Capacity size/.75 keeps the map under the default load factor. For example, 3
                // components give capacity 4.
                Map<UUID, ServiceConfigurationProvider> configProviders = new HashMap<UUID, ServiceConfigurationProvider>((int) (components.size() / .75));
                for (IComponentHandle ch : components) {
                    if (ch == null)
                        throw new IllegalArgumentException();
                    if (!componentIds.add(ch.getItemId()))
                        throw new IllegalArgumentException();
                    WorkspaceConnection.this.checkKnownComponent(ch, monitor);
                    configProviders.put(ch.getItemId(), ServiceConfigurationProvider.FACTORY.create(workspaceHandle, ch));
                }
                if (versionableItemsByComponent == null)
                    throw new IllegalArgumentException();
                // Each component needs exactly one handle list; a length mismatch throws before
                // anything is fetched.
                if (versionableItemsByComponent.size() != components.size())
                    throw new IllegalArgumentException();
                // Split the handles into batches of at most 2048 handles per server request;
                // a component's handles may be spread over several batches.
                int totalSize = 0;
                // i walks components in step with the outer loop, so component k gets the k-th
                // handle list.
                int i = 0;
                List<Map<UUID, ComponentizedFetchParameter>> batches = new ArrayList();
                Map<UUID, ComponentizedFetchParameter> current = new HashMap<UUID, ComponentizedFetchParameter>();
                for (List<? extends IVersionableHandle> items : versionableItemsByComponent) {
                    ComponentizedFetchParameter param = ScmDtoFactory.eINSTANCE.createComponentizedFetchParameter();
                    IComponentHandle ch = components.get(i++);
                    // The parameter is registered even when the list turns out empty. A component
                    // with no handles therefore still sends an empty request and still gets an
                    // empty inner map.
                    current.put(ch.getItemId(), param);
                    if (items == null)
                        throw new IllegalArgumentException();

                    for (IVersionableHandle vh : items) {
                        if (vh == null)
                            throw new IllegalArgumentException();
                        // totalSize counts handles across all components in the current batch, not
                        // per component. Example: component A with 3000 handles puts 2048 in batch
                        // 1. Handle 2049 starts batch 2 with totalSize 1, and A's remaining 952
                        // handles plus later components fill batch 2.
                        if (totalSize < 2048) {
                            param.getHandles().add(vh);
                            totalSize++;
                        } else {
                            batches.add(current);
                            current = new HashMap<UUID, ComponentizedFetchParameter>();
                            param = ScmDtoFactory.eINSTANCE.createComponentizedFetchParameter();
                            totalSize = 1;
                            // The new batch map gets a fresh parameter for the same component id.
                            // Because each batch is its own map, a component appears at most once
                            // per batch.
                            current.put(ch.getItemId(), param);
                            param.getHandles().add(vh);
                        }
                    }
                }
                // The last open batch is always appended, so batches has at least one entry and
                // the division by batches.size() below cannot divide by zero.
                batches.add(current);
                SCMClientUtil.checkMonitor(monitor);
                validate();
                IScmService service = workspaceManager().getServerConfigurationService();
                // 20 ticks cover validation and batching; up to 75 more are spread over the server
                // calls.
                monitor.worked(20);
                Map<UUID, Map<UUID, ? extends IVersionable>> result = new HashMap<UUID, Map<UUID, ? extends IVersionable>>();

                // Every requested component gets an inner map up front, so result.get(componentId)
                // below never returns null.
                for (UUID compId : componentIds) {
                    result.put(compId, new HashMap<UUID, IVersionable>());
                }

                VersionableManager vman = (VersionableManager) workspaceManager().versionableManager();

                // Integer division: 3 batches give 25 ticks each, and more than 75 batches give 0
                // each. The total can therefore fall short of 100, which monitor.done() absorbs.
                int ticks = 75 / batches.size();
                for (Map<UUID, ComponentizedFetchParameter> batch : batches) {
                    int size = batch.size();
                    ServiceConfigurationProvider[] cfgs = new ServiceConfigurationProvider[size];
                    ComponentizedFetchParameter[] parm = new ComponentizedFetchParameter[size];
                    UUID[] compId = new UUID[size];
                    int j = 0;
                    // The three arrays are filled in the same map iteration order. The server's
                    // result at index j is then read as belonging to compId[j].
                    for (Map.Entry<UUID, ComponentizedFetchParameter> e : batch.entrySet()) {
                        UUID componentId = e.getKey();
                        cfgs[j] = configProviders.get(componentId);
                        compId[j] = componentId;
                        parm[j++] = e.getValue();
                    }
                    // One server round trip per batch, each carrying at most 2048 handles in
                    // total.
                    ComponentizedFetchResult[] fromServer = service.configurationBatchFetch(cfgs, parm, null, null, monitorFor(monitor));
                    SCMClientUtil.checkMonitor(monitor);
                    monitor.worked(ticks);
                    // A component split over several batches merges its states into the same inner
                    // map across iterations.
                    for (j = 0; j < size; j++) {

                        UUID componentId = compId[j];
                        Map<UUID, IVersionable> perComponent = (Map<UUID, IVersionable>) result.get(componentId);
                        ComponentizedFetchResult r = fromServer[j];
                        // i is reused here as the item index; its earlier role as a component
                        // index ended with the batching loop.
                        for (i = 0; i < r.getItemIds().size(); i++) {
                            IVersionable v = (IVersionable) r.getStates().get(i);
                            // deleted items are reported as null
                            if (v.getStateId().equals(ItemUtil.DELETED_UUID)) {
                                v = null;
                            } else {
                                // Live states go through the versionable manager one at a time as
                                // a singleton list, and the first element of its returned list
                                // replaces the server copy.
                                v = (IVersionable) vman.applyItemStates(Collections.singletonList((IVersionable) v)).get(0);
                            }
                            UUID itemId = (UUID) r.getItemIds().get(i);
                            // A key mapped to null means the server reported the item as deleted,
                            // which differs from a key that is absent.
                            perComponent.put(itemId, v);
                        }
                    }
                }

                return result;
            } finally {
                monitor.done();
            }
        }

        /**
         * Maps each component id to the name-to-handle entries of that component's root folder.
         * Components whose report carries no folder report are left out, so a missing key is
         * possible.
         */
        public Map<UUID, Map<String, IVersionableHandle>> childEntriesForRoots(IProgressMonitor monitor) throws TeamRepositoryException {

            monitor = SCMClientUtil.getMonitor(monitor, 100);
            try {
                validate();

                IScmService service = workspaceManager().getServerConfigurationService();
                SCMClientUtil.checkMonitor(monitor);
                ComponentizedFolderEntryReport[] fromServer = service.configurationBatchChildEntriesForRoot(workspaceHandle, Connection.getSyncTimes(null),
                        monitorFor(monitor));
                // Capacity is sized from the server's report count. For example, 6 reports give
                // capacity 8.
                Map<UUID, Map<String, IVersionableHandle>> toReturn = new HashMap<UUID, Map<String, IVersionableHandle>>((int) (fromServer.length / .75));
                for (ComponentizedFolderEntryReport report : fromServer) {
                    if (report.getReport() != null) {
                        toReturn.put(report.getComponent().getItemId(), report.getReport().getEntries());
                    }
                }
                return toReturn;
            } finally {
                monitor.done();
            }
        }

    }

    private final LineDelimiterHandlingCache lineDelimiterCache = new LineDelimiterHandlingCache();

    /**
     * One shared empty lock search result, created once for the whole class.
     */
    private static final ILockSearchResult NO_LOCKS = ScmDtoFactory.eINSTANCE.createLockSearchResult();
    private final IConfigurationOpFactory configurationOpFactory;
    private final ChangeSetClientCache changeSetCache;
    private final IWorkspaceConfiguration workspaceConfiguration;
    /**
     * Set once in the constructor. It is non-null only when the resolved workspace is a stream,
     * and then it lists just that stream.
     */
    private final ILockSearchCriteria criteria;// if stream
    /**
     * Starts as the immutable Collections.emptyMap, so adding to it throws; it must be replaced
     * with a new map rather than changed in place.
     */
    protected Map<UUID, ICurrentPatch> currentPorts;
    private final CurrentPortOpFactory currentPortOpFactory;

    /**
     * Stateless and holds no connection reference. Each create method only wraps its arguments,
     * and overloads without changeDetailId pass null.
     */
    private static class CurrentPortOpFactory implements IWorkspaceConnection.ICurrentPatchOperationFactory {

        public IWorkspaceConnection.ICurrentPatchOperation createMarkAsResolvedOp(IVersionableHandle versionable, boolean force) {
            return new PortMarkAsResolvedOp(versionable, null, force);
        }

        public IWorkspaceConnection.ICurrentPatchOperation createMarkAsResolvedOp(IVersionableHandle versionable, UUID changeDetailId, boolean force) {
            return new PortMarkAsResolvedOp(versionable, changeDetailId, force);
        }

        public IWorkspaceConnection.ICurrentPatchOperation createResolveWithProposedOp(IVersionableHandle versionable, boolean force) {
            return new PortResolveWithProposedOp(versionable, null, force);
        }

        public IWorkspaceConnection.ICurrentPatchOperation createResolveWithProposedOp(IVersionableHandle versionable, UUID changeDetailId, boolean force) {
            return new PortResolveWithProposedOp(versionable, changeDetailId, force);
        }

        public IWorkspaceConnection.ICurrentPatchOperation createAttemptAutoResolveOp(IVersionableHandle versionable, boolean bestEffort) {
            return new PortAutoResolveOp(versionable, null, bestEffort);
        }

        public IWorkspaceConnection.ICurrentPatchOperation createAttemptAutoResolveOp(IVersionableHandle versionable, UUID changeDetailId, boolean bestEffort) {
            return new PortAutoResolveOp(versionable, changeDetailId, bestEffort);
        }

        public IWorkspaceConnection.ICurrentPatchOperation createUndoChangeOp(IVersionableHandle versionable, boolean force) {
            return new PortUndoOp(versionable, null, force);
        }

        public IWorkspaceConnection.ICurrentPatchOperation createUndoChangeOp(IVersionableHandle versionable, UUID changeDetailId, boolean force) {
            return new PortUndoOp(versionable, changeDetailId, force);
        }

        public IWorkspaceConnection.ICurrentPatchOperation createMarkAsUnresolvedOp(IVersionableHandle versionable, UUID changeDetailId) {
            return new PortMarkAsUnresolvedOp(versionable, changeDetailId);
        }

        public IWorkspaceConnection.ICurrentPatchOperation createMarkAsUnresolvedOp(IVersionableHandle versionable) {
            return new PortMarkAsUnresolvedOp(versionable, null);
        }

        public IWorkspaceConnection.ICurrentPatchOperation createReparentVersionableOp(IVersionableHandle versionable, IFolderHandle newParent) {
            return new ReparentVersionableOp(versionable, newParent);
        }

        /**
         * Returns a new, empty patch input from the dto2 factory on each call.
         */
        public ICurrentPatchInput createCurrentPatchInput() {
            return ScmDto2Factory.eINSTANCE.createCurrentPatchInput();
        }
    }

    /**
     * Base of every patch operation. The versionable is required and checked at construction, so a
     * factory call with a null versionable throws at once. changeDetailId may be null.
     */
    private static abstract class CurrentPortOp implements IWorkspaceConnection.ICurrentPatchOperation {

        private final IVersionableHandle versionable;
        private final UUID changeDetailId;

        public CurrentPortOp(IVersionableHandle versionable, UUID changeDetailId) {
            if (versionable == null)
                throw new InvalidParameterException();
            this.versionable = versionable;
            this.changeDetailId = changeDetailId;
        }

        public IVersionableHandle getVersionable() {
            return versionable;
        }

        public UUID getChangeDetailId() {
            return changeDetailId;
        }

        /**
         * Each subclass maps its own fields to exactly one descriptor and passes the versionable's
         * item id, not the handle itself.
         */
        public abstract ICurrentPatchOperationDescriptor asCurrentPortOpDescriptor();
    }

    private static class PortMarkAsResolvedOp extends CurrentPortOp implements IWorkspaceConnection.IMarkAsResolvedOp {

        private final boolean force;

        public PortMarkAsResolvedOp(IVersionableHandle versionable, UUID changeDetailId, boolean force) {
            super(versionable, changeDetailId);
            this.force = force;
        }

        @Override
        public ICurrentPatchOperationDescriptor asCurrentPortOpDescriptor() {
            return ICurrentPatchOperationDescriptor.FACTORY.markAsResolved(getVersionable().getItemId(), getChangeDetailId(), force);
        }
    }

    /**
     * Has no force flag and implements only the base operation interface.
     */
    private static class PortMarkAsUnresolvedOp extends CurrentPortOp {

        public PortMarkAsUnresolvedOp(IVersionableHandle versionable, UUID changeDetailId) {
            super(versionable, changeDetailId);
        }

        @Override
        public ICurrentPatchOperationDescriptor asCurrentPortOpDescriptor() {
            return ICurrentPatchOperationDescriptor.FACTORY.markAsUnresolved(getVersionable().getItemId(), getChangeDetailId());
        }
    }

    private static class PortResolveWithProposedOp extends CurrentPortOp implements IWorkspaceConnection.IResolveWithProposedOp {

        private final boolean force;

        public PortResolveWithProposedOp(IVersionableHandle versionable, UUID changeDetailId, boolean force) {
            super(versionable, changeDetailId);
            this.force = force;
        }

        @Override
        public ICurrentPatchOperationDescriptor asCurrentPortOpDescriptor() {
            return ICurrentPatchOperationDescriptor.FACTORY.resolveWithProposed(getVersionable().getItemId(), getChangeDetailId(), force);
        }
    }

    /**
     * bestEffort is both sent in the descriptor and readable through isBestEffort.
     */
    private static class PortAutoResolveOp extends CurrentPortOp implements IWorkspaceConnection.IAutoResolveOp {

        private final boolean bestEffort;

        public PortAutoResolveOp(IVersionableHandle versionable, UUID changeDetailId, boolean bestEffort) {
            super(versionable, changeDetailId);
            this.bestEffort = bestEffort;
        }

        @Override
        public ICurrentPatchOperationDescriptor asCurrentPortOpDescriptor() {
            return ICurrentPatchOperationDescriptor.FACTORY.autoResolve(getVersionable().getItemId(), getChangeDetailId(), bestEffort);
        }

        public boolean isBestEffort() {
            return bestEffort;
        }
    }

    private static class PortUndoOp extends CurrentPortOp {

        private final boolean force;

        public PortUndoOp(IVersionableHandle versionable, UUID changeDetailId, boolean force) {
            super(versionable, changeDetailId);
            this.force = force;
        }

        @Override
        public ICurrentPatchOperationDescriptor asCurrentPortOpDescriptor() {
            return ICurrentPatchOperationDescriptor.FACTORY.undo(getVersionable().getItemId(), getChangeDetailId(), force);
        }
    }

    /**
     * changeDetailId is always null here. The descriptor carries the target folder handle as
     * given, with no null check.
     */
    private static class ReparentVersionableOp extends CurrentPortOp implements IWorkspaceConnection.IReparentVersionableOp {

        private final IFolderHandle newParent;

        public ReparentVersionableOp(IVersionableHandle versionable, IFolderHandle newParent) {
            super(versionable, null);
            this.newParent = newParent;
        }

        @Override
        public ICurrentPatchOperationDescriptor asCurrentPortOpDescriptor() {
            return ICurrentPatchOperationDescriptor.FACTORY.setParent(getVersionable().getItemId(), newParent);
        }

        public IFolderHandle getNewParent() {
            return newParent;
        }
    }

    /**
     * Progress is split 50/50: the hierarchy fetch uses the first half and refresh uses the
     * second. The hierarchy is fetched before refresh runs. The configuration view and lock
     * criteria come only after refresh, and criteria reads getResolvedWorkspace().
     */
    WorkspaceConnection(WorkspaceManager workspaceManager, WorkspaceRefreshResult refreshResult, IProgressMonitor monitor) throws TeamRepositoryException {
        super(workspaceManager, refreshResult);
        configurationOpFactory = new ConfigurationOpFactory();
        changeSetCache = new ChangeSetClientCache();
        currentPorts = Collections.emptyMap();
        currentPortOpFactory = new CurrentPortOpFactory();
        SubMonitor progess = SubMonitor.convert(monitor, 100);
        cachedComponentHierarchy = getComponentHierarchy(null, progess.newChild(50));
        refresh(refreshResult, null, false, progess.newChild(50));
        workspaceConfiguration = new WorkspaceConfigurationProxy();
        if (getResolvedWorkspace().isStream()) {
            criteria = ILockSearchCriteria.FACTORY.newInstance();
            criteria.getStreams().add((IWorkspaceHandle) getResolvedWorkspace().getItemHandle());
        } else {
            criteria = null;
        }
    }

    /**
     * Refetches the hierarchy and queues a change event when the report is null or has component
     * deltas. Otherwise it refetches only if some item update touches a component's subcomponent
     * data file, and in every other case the cache is left as is.
     */
    protected void refreshComponentHierarchyCache(IUpdateReport updateReport, IProgressMonitor monitor) throws TeamRepositoryException {

        boolean shouldRefresh = false;
        if (updateReport == null) {
            shouldRefresh = true;
        } else if (!updateReport.getComponentDeltas().isEmpty()) {
            shouldRefresh = true;
        } else {
            for (Object update : updateReport.updates()) {
                IItemUpdateReport itemUpdateReport = (IItemUpdateReport) update;
                // Refresh when a component's subcomponent data file was changed
                IVersionableHandle versionableHandle = itemUpdateReport.getNewCurrentState();
                // A deleted item has no new state, so the previous state's item id is compared
                // instead. This way deleting the data file also triggers a refresh.
                if (versionableHandle == null) {
                    versionableHandle = itemUpdateReport.getPreviousState();
                }
                if (versionableHandle != null && versionableHandle.getItemId().equals(SubcomponentCommonUtils.getDataFileID(itemUpdateReport.getComponent()))) {
                    shouldRefresh = true;
                    // One matching update is enough, so the scan stops at the first match.
                    break;
                }
            }
        }

        if (shouldRefresh) {
            cachedComponentHierarchy = getComponentHierarchy(null, monitor);
            // The event is queued only after the cache has been replaced.
            queue(new ComponentHierarchyChangeEvent(this, "com.ibm.team.scm.ComponentHierarchyUpdate"));
        }
    }

    /**
     * Public form of the conflict report; it passes no synchronization info.
     */
    public IUpdateReport conflictReport(IProgressMonitor monitor) throws TeamRepositoryException {
        return conflictReport(null, monitor);
    }

    /**
     * Package-visible variant. syncInfo, which may be null, is turned into sync times for the
     * server call.
     */
    IUpdateReport conflictReport(ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            monitor.worked(10);
            IUpdateReport result = service.conflictReport(getWorkspaceHandle(), getSyncTimes(syncInfo), monitorFor(monitor));
            // 10 ticks cover validation and 80 cover the server call. Cancellation is checked only
            // after the call returns.
            monitor.worked(80);
            SCMClientUtil.checkMonitor(monitor);

            return result;
        } finally {
            monitor.done();
        }
    }

}

package com.ibm.team.scm.client.internal;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.ContextLock;
import com.ibm.team.scm.client.HistoryReorderingCausesNWayConflictException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.isv.IWorkspaceOperationRunner;
import com.ibm.team.scm.client.interop.IImportChangeSetResult;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.InvalidAuthenticationTokenException;
import com.ibm.team.scm.common.InvalidStreamOperationException;
import com.ibm.team.scm.common.NWayConflictUnsupportedException;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IComponentLockReport;
import com.ibm.team.scm.common.dto.ILockSearchCriteria;
import com.ibm.team.scm.common.dto.ILockSearchResult;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.IScmImportService;
import com.ibm.team.scm.common.internal.dto.ICommitParameter;
import com.ibm.team.scm.common.internal.dto.ItemConflictReport;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.UpdateReport;
import com.ibm.team.scm.common.internal.dto.WorkspaceImportResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import com.ibm.team.scm.common.internal.impl.BaselineImpl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Client connection to a workspace or stream. Each mutating call locks the workspace, and the
 * component where there is one, with a ContextLock first. The server call runs outside acquire();
 * only the local refresh and events run between acquire() and release(). Inner release() always
 * precedes lock.release().
 */
public class WorkspaceConnection extends FlowNodeConnection implements IWorkspaceConnection, IWorkspaceOperationRunner {

    /**
     * A single shared empty result, returned for every non-stream workspace.
     */
    private static final ILockSearchResult NO_LOCKS = ScmDtoFactory.eINSTANCE.createLockSearchResult();

    private final IWorkspaceConfiguration workspaceConfiguration;
    private final ILockSearchCriteria criteria;

    IBaseline createPostImportBaseline(IComponentHandle component, String baselineNamePattern, String comment, ISynchronizationInfo syncTimes, IProgressMonitor monitor) throws TeamRepositoryException {
        // The component must be a ComponentHandle, not just any IComponentHandle; anything else is
        // rejected before locking.
        if (!(component instanceof ComponentHandle)) {
            throw new IllegalArgumentException();
        }
        // Progress budget of 100: 1 for the lock, 90 for the server call, 5 for the refresh. The
        // rest is consumed by done().
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        lock.addExclusive(getWorkspaceHandle(), component);
        lock.acquire(progress.newChild(1));
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createPostImportBaseline begins");

        try {
            validate();
            IScmImportService scmImportService = workspaceManager.getScmImportService();
            WorkspaceRefreshParameter delta = getDeltaParameter();
            WorkspaceItemListResult serviceResult = scmImportService.createPostImportBaseline(getWorkspaceHandle(), component, baselineNamePattern, comment, delta, getSyncTimes(syncTimes),
                    monitorFor(progress));
            progress.worked(90);
            acquire();
            try {
                refresh(serviceResult.getRefreshResult(), delta, false, progress.newChild(5));
                // The first returned item is taken as the new baseline. The items are applied to
                // the item manager, then unset so the result no longer holds them.
                IBaseline result = (IBaseline) serviceResult.getItems().get(0);
                teamRepository().itemManager().applyItemUpdates(serviceResult.getItems());
                serviceResult.unsetItems();
                log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createPostImportBaseline ends");
                return result;
            } finally {
                release();
            }
        } finally {
            lock.release();
            progress.done();
        }
    }

    IImportChangeSetResult importChangeSet(IComponentHandle component, String comment, Collection configOps, long creationTimestamp, IContributorHandle author,
            IProgressMonitor monitor) throws TeamRepositoryException {
        if (!(component instanceof ComponentHandle)) {
            throw new IllegalArgumentException();
        }

        if (comment == null) {
            throw new IllegalArgumentException();
        }

        if (configOps == null) {
            throw new IllegalArgumentException();
        }

        // Streams cannot take imported change sets; this is rejected before any lock or progress
        // is taken.
        if (getResolvedWorkspace().isStream()) {
            throw new InvalidStreamOperationException(Messages.WorkspaceConnection_18);
        }

        SubMonitor progress = SubMonitor.convert(monitor, 100);

        ContextLock lock = new ContextLock();
        lock.addExclusive(getWorkspaceHandle(), component);
        lock.acquire(progress.newChild(1));

        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " importChangeSet begins");
        try {
            validate();
            IScmImportService importService = workspaceManager.getScmImportService();
            Set<UUID> changeSetBeingRemoved = new HashSet<UUID>();
            Map<UUID, IVersionable> itemsToSave = new HashMap<UUID, IVersionable>();
            ICommitParameter instruction = ICommitParameter.FACTORY.create();
            // Every element must be an IConfigurationOp, or the cast throws. processConfigOp fills
            // the removed set, items to save and the commit instruction.
            for (Iterator iterator = configOps.iterator(); iterator.hasNext();) {
                IConfigurationOp element = (IConfigurationOp) iterator.next();
                processConfigOp(element, changeSetBeingRemoved, itemsToSave, instruction);
            }
            WorkspaceRefreshParameter parm = getDeltaParameter();
            WorkspaceImportResult serviceResult = importService.importChangeSet(getWorkspaceHandle(), component, comment, instruction, creationTimestamp, author, parm,
                    monitorFor(progress));
            progress.worked(90);

            IChangeSet changeSet = (IChangeSet) serviceResult.getItem();
            IUpdateReport report = serviceResult.getReport();
            // Take the change set and report before unsetting the item. Saved items are applied
            // before acquire(), so the refresh sees them.
            serviceResult.unsetItem();
            applyUpdatesAfterCommit(itemsToSave, report);

            acquire();
            try {
                refresh(serviceResult.getRefreshResult(), parm, false, progress.newChild(5));
                sendEvent(report, progress.newChild(5));
            } finally {
                release();
            }

            log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " importChangeSet ends");
            return new ImportChangeSetResult(changeSet, report);
        } finally {
            lock.release();
            progress.done();
        }
    }

    @Override
    public IBaselineConnection createBaseline(IComponentHandle component, String name, String comment, IProgressMonitor monitor) throws TeamRepositoryException {
        return createBaseline(component, name, comment, null, monitor);
    }

    IBaselineConnection createBaseline(IComponentHandle component, String name, String comment, ISynchronizationInfo syncTimes, IProgressMonitor monitor) throws TeamRepositoryException {
        if (name == null)
            name = ""; //$NON-NLS-1$
        if (comment == null)
            comment = ""; //$NON-NLS-1$
        if (component == null)
            throw new IllegalArgumentException("component must not be null"); //$NON-NLS-1$
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle, component);
        lock.acquire(progress.newChild(1));

        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createBaseline begins");
        try {
            validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            IWorkspaceHandle workspaceItemId = workspaceHandle;
            WorkspaceRefreshParameter delta = getDeltaParameter();
            WorkspaceItemListResult result = service.createBaseline(workspaceItemId, component, name, comment, delta, getSyncTimes(syncTimes), monitorFor(progress));
            progress.worked(90);

            acquire();
            try {
                refresh(result.getRefreshResult(), delta, false, "", progress.newChild(5)); //$NON-NLS-1$
                IBaseline baseline = (IBaseline) result.getItems().get(0);
                teamRepository().itemManager().applyItemUpdates(result.getItems());
                result.unsetItems();
                // Progress here adds up to 100: 1 + 90 + 5 + 4.
                IBaselineConnection baselineConnection = workspaceManager.getBaselineConnection(baseline, progress.newChild(4));

                log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createBaseline ends");

                return baselineConnection;
            } finally {
                release();
            }
        } catch (ItemNotFoundException e) {
            // A missing item is rethrown as the exception built by expandItemNotFoundDetails; the
            // lock is still released in finally.
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
    }

    @Override
    public Collection<IBaselineConnection> createMultipleBaselines(Collection<IComponentHandle> components, String name, String comment, IProgressMonitor monitor) throws TeamRepositoryException {
        if (name == null)
            name = ""; //$NON-NLS-1$
        if (comment == null)
            comment = ""; //$NON-NLS-1$
        if (components == null)
            throw new IllegalArgumentException("components must not be null"); //$NON-NLS-1$
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        ContextLock lock = new ContextLock();
        for (IComponentHandle nextComponent : components) {
            lock.addExclusive(workspaceHandle, nextComponent);
        }
        lock.acquire(progress.newChild(1));

        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createMultipleBaselines begins");
        try {
            validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            IWorkspaceHandle workspaceItemId = workspaceHandle;
            WorkspaceRefreshParameter delta = getDeltaParameter();
            // Every handle must be a ComponentHandle instance, or toArray throws
            // ArrayStoreException.
            ComponentHandle[] componentHandles = components.toArray(new ComponentHandle[components.size()]);
            WorkspaceItemListResult result = service.createMultipleBaselines(workspaceItemId, componentHandles, name, comment, delta, getSyncTimes((ISynchronizationInfo) null),
                    monitorFor(progress));
            // Unlike the single-baseline path, the remaining work is set to 10 and split as 5 for
            // the refresh and 5 for the loop.
            progress.setWorkRemaining(10);

            acquire();
            try {
                refresh(result.getRefreshResult(), delta, false, "", progress.newChild(5)); //$NON-NLS-1$

                Collection<IBaselineConnection> newBaselineConnections = new ArrayList<IBaselineConnection>();
                // The loop gets one unit per returned item. Non-baseline items skip their unit.
                SubMonitor loopProgress = progress.newChild(5).setWorkRemaining(result.getItems().size());
                for (Object nextItem : result.getItems()) {
                    // Only baseline items become connections, but every returned item is still
                    // applied to the item manager below.
                    if (nextItem instanceof BaselineImpl) {
                        IBaselineConnection baselineConnection = workspaceManager.getBaselineConnection((IBaseline) nextItem, loopProgress.newChild(1));
                        newBaselineConnections.add(baselineConnection);
                    }
                }
                teamRepository().itemManager().applyItemUpdates(result.getItems());
                result.unsetItems();

                log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createMultipleBaselines ends");

                return newBaselineConnections;
            } finally {
                release();
            }
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }

    }

    @Override
    public IBaselineSetHandle createBaselineSet(Collection excludedComponents, String name, String comment, int createNewBaselines, IProgressMonitor monitor)
            throws TeamRepositoryException {
        if (excludedComponents == null)
            excludedComponents = Collections.EMPTY_LIST;

        ISynchronizationInfo syncTimes = ISynchronizationInfo.FACTORY.newInstance();
        // For a stream, each non-excluded component's current change history and configuration
        // times are captured. This pins the baseline set to the state this client knows. Other
        // workspaces pass null sync times.
        if (isStream()) {
            List<UUID> excludedComUUIDs = new ArrayList<UUID>();
            for (Iterator it = excludedComponents.iterator(); it.hasNext();) {
                IComponentHandle exludedComponentHandle = (IComponentHandle) it.next();
                excludedComUUIDs.add(exludedComponentHandle.getItemId());
            }
            for (IComponentHandle component : getComponents()) {
                if (!excludedComUUIDs.contains(component.getItemId())) {
                    ICurrentComponentInfo componentInfo = getComponentInfo(component);
                    syncTimes.addChangeHistoryTime(workspace, component, componentInfo.changeHistoryTime());
                    syncTimes.addConfigurationTime(workspace, component, componentInfo.configurationTime());
                }
            }
        } else {
            syncTimes = null;
        }

        return createBaselineSet(excludedComponents, name, comment, createNewBaselines, syncTimes, monitor);
    }

    @Override
    public IBaselineSetHandle createBaselineSet(Collection excludedComponents, String name, String comment, boolean createNewBaselines, IProgressMonitor monitor)
            throws TeamRepositoryException {

        // The boolean maps to 1 for true and 0 for false.
        return createBaselineSet(excludedComponents, name, comment, createNewBaselines ? 1 : 0, monitor);
    }

    IBaselineSetHandle createBaselineSet(Collection excludedComponents, String name, String comment, int createNewBaselines, ISynchronizationInfo syncTimes, IProgressMonitor monitor)
            throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        ComponentHandle[] excludedComponentsArray = null;
        // An empty or null exclusion collection is passed to the server as a null array.
        if (excludedComponents != null && excludedComponents.size() > 0) {
            for (Iterator it = excludedComponents.iterator(); it.hasNext();) {
                Object element = it.next();
                // Every exclusion must be a non-null component handle already known to this
                // workspace. checkKnownComponent gets a zero-work monitor.
                if (element == null || !(element instanceof IComponentHandle)) {
                    throw new IllegalArgumentException();
                }
                checkKnownComponent((IComponentHandle) element, progress.newChild(0));
            }
            excludedComponentsArray = (ComponentHandle[]) excludedComponents.toArray(new ComponentHandle[excludedComponents.size()]);
        }
        // A name is required here; only the comment defaults to empty.
        if (name == null) {

            throw new IllegalArgumentException();
        }
        if (comment == null) {
            comment = ""; //$NON-NLS-1$
        }

        ContextLock lock = new ContextLock();
        // The whole workspace is locked rather than single components, because the baseline set
        // spans all components.
        lock.addExclusive(workspaceHandle);
        lock.acquire(progress.newChild(1));

        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createBaselineSet begins");
        try {
            validate();
            IScmService scmService = workspaceManager.getServerConfigurationService();
            IWorkspaceHandle workspaceItemId = workspaceHandle;
            WorkspaceRefreshParameter delta = getDeltaParameter();
            WorkspaceItemListResult result = scmService.createBaselineSet2(workspaceItemId, excludedComponentsArray, name, comment, createNewBaselines, delta, getSyncTimes(syncTimes),
                    monitorFor(progress));
            progress.worked(90);

            // The first returned item is the new baseline set. It is applied before acquire(), and
            // the property-add event fires before the refresh.
            IBaselineSet baselineSet = (IBaselineSet) result.getItems().get(0);
            teamRepository().itemManager().applyItemUpdates(result.getItems());
            result.unsetItems();

            acquire();
            try {
                sendPropertyChangeEvent("com.ibm.team.repository.PropertyAdd", "baseline sets", null, baselineSet); //$NON-NLS-1$ //$NON-NLS-2$
                refresh(result.getRefreshResult(), delta, false, progress.newChild(5));

                log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createBaselineSet ends");
                return baselineSet;
            } finally {
                release();
            }
        } finally {
            lock.release();
            progress.done();
        }
    }

    @Override
    public IUpdateReport conflictReport() {
        UpdateReport result = ScmDtoFactory.eINSTANCE.createUpdateReport();
        // Before and after are both the current workspace time, so the report describes existing
        // conflicts rather than a change.
        result.setStateAfter(workspace.getTime());
        result.setStateBefore(workspace.getTime());

        // Assumes every component info held by this connection is a ClientCurrentComponentInfo.
        Collection<ClientCurrentComponentInfo> infos = (Collection<ClientCurrentComponentInfo>) getComponentsInfo();

        for (ClientCurrentComponentInfo info : infos) {
            Map<UUID, ClientCurrentComponentInfo.ConflictInfo> conflicts = info.getConflicts();
            for (ClientCurrentComponentInfo.ConflictInfo conflict : conflicts.values()) {
                ItemConflictReport icr = conflict.toItemConflictReport();
                result.getConflicts().add(icr);
            }

        }
        return result;
    }

    @Override
    public IUpdateReport conflictReport(IComponentHandle component) throws TeamRepositoryException {
        if (component == null) {
            throw new IllegalArgumentException();
        }
        checkKnownComponent(component, null);
        UpdateReport result = ScmDtoFactory.eINSTANCE.createUpdateReport();
        result.setStateAfter(workspace.getTime());
        result.setStateBefore(workspace.getTime());

        // checkKnownComponent runs first, so the component belongs to this workspace before its
        // info is read.
        ClientCurrentComponentInfo info = (ClientCurrentComponentInfo) getComponentInfo(component);
        Map<UUID, ClientCurrentComponentInfo.ConflictInfo> conflicts = info.getConflicts();
        for (ClientCurrentComponentInfo.ConflictInfo conflict : conflicts.values()) {
            ItemConflictReport icr = conflict.toItemConflictReport();
            result.getConflicts().add(icr);
        }

        return result;
    }

    @Override
    public List<IComponentLockReport> runDeliverWithPrecondition(IWorkspaceOperationRunnable preConditionCheck, IWorkspaceConnection remoteWorkspaceConnection,
            IChangeHistorySyncReport syncReport, List<IBaselineHandle> baselines, List<IChangeSetHandle> outgoingChangeSets, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Delivers with the precondition check supplied by the caller; the fifth argument is
        // always null from here.
        return deliver(remoteWorkspaceConnection, syncReport, baselines, outgoingChangeSets, null, preConditionCheck, monitor);
    }

    @Override
    public IWorkspaceConfiguration configuration() {
        return workspaceConfiguration;
    }

    @Override
    public ILockSearchResult getLocks(IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor mon = SubMonitor.convert(monitor);
        try {
            validate();
            if (isStream()) {
                // Locks are searched only for streams, with no limit on the result count.
                return workspaceManager().findLocks(criteria, Integer.MAX_VALUE, mon.newChild(99));
            }
            return NO_LOCKS;
        } finally {
            mon.done();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public IUpdateReport harmonizeHistory(IWorkspaceConnection remoteConnection, IComponentHandle componentHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor mon = SubMonitor.convert(monitor);
        try {
            validate();

            if (remoteConnection == null) {
                throw new IllegalArgumentException();
            }
            if (componentHandle == null) {
                throw new IllegalArgumentException();
            }

            // The remote connection must be a WorkspaceConnection, or the cast throws. It is
            // validated just like this one.
            WorkspaceConnection conn = (WorkspaceConnection) remoteConnection;
            conn.validate();
            IWorkspaceHandle remoteWorkspace = conn.getWorkspaceHandle();

            IWorkspaceHandle ws = getWorkspaceHandle();
            WorkspaceRefreshParameter delta = getDeltaParameter();
            IScmService service = getScmServiceForUpdate();
            WorkspaceUpdateReportResult result = null;
            RemoteRepoDescriptor remoteDescriptor = null;
            InvalidAuthenticationTokenException authEx = null;
            // Retry with a fresh remote descriptor while the auth token keeps changing
            for (;;) {
                RemoteRepoDescriptor newDescriptor = extractRemoteDescriptor(conn, mon.newChild(5));
                // Stop retrying once a freshly extracted descriptor carries the same token truth
                // as the one that just failed, because retrying would fail the same way. Rethrow
                // the last authentication failure instead of looping forever.
                if (remoteDescriptor != null && newDescriptor.getAuthToken().getTruth().equals(remoteDescriptor.getAuthToken().getTruth()))
                    throw authEx;
                remoteDescriptor = newDescriptor;
                try {
                    result = service.harmonizeWorkspaceHistory(ws, remoteWorkspace, remoteDescriptor, componentHandle, delta, monitorFor(mon));
                    break;
                } catch (InvalidAuthenticationTokenException e) {
                    // If no descriptor was obtained there is no token to refresh, so the failure
                    // propagates at once.
                    if (remoteDescriptor == null)
                        throw e;
                    // Clear the descriptor held for the remote connection so the next pass
                    // extracts a new one whose token can be compared with the failed one.
                    resetRemoteDescriptor(conn);
                    authEx = e;
                    // Each retry resets the remaining work to 90, so repeated retries never run
                    // the monitor out of ticks.
                    mon.setWorkRemaining(90);
                } catch (NWayConflictUnsupportedException e) {
                    // This converts the caller's monitor, not mon, and gives 5 units to fetching
                    // the component for its name.
                    SubMonitor sm = SubMonitor.convert(monitor, 5);
                    IComponent component = (IComponent) teamRepository().itemManager().fetchCompleteItem(componentHandle, 0, sm);
                    String componentName = component.getName();
                    // Translate the server's n-way conflict into the client exception, named by
                    // component. The handle is attached so callers can tell which component
                    // failed.
                    HistoryReorderingCausesNWayConflictException ex = new HistoryReorderingCausesNWayConflictException(NLS.bind(Messages.WorkspaceConnection_8, componentName));
                    ex.setData(componentHandle);
                    throw ex;
                }
            }

            // The loop only exits through break after a successful call, so result is non-null
            // here.
            IUpdateReport updateReport = result.getReport();
            mon.worked(75);

            acquire();
            try {
                refresh(result.getRefreshResult(), delta, false, mon.newChild(5));
                sendEvent(updateReport, mon.newChild(5));
                // Also announce the history change with an empty item list, keyed by the
                // component, after the update report.
                sendEvent("com.ibm.team.scm.HistoryRestructure", Collections.EMPTY_LIST, componentHandle); //$NON-NLS-1$
            } finally {
                release();
            }

            log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " harmonizeHistory() ends");
            return updateReport;

        } finally {
            mon.done();
        }
    }
}

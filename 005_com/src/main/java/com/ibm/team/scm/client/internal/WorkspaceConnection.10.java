/*
 * Runs workspace and stream operations from the client against the SCM server: lock lookup,
 * history harmonization with a remote workspace, owner and visibility changes, versionable
 * permissions, and the accept queue with its current patch per component. Most mutating methods
 * share one sequence: convert the monitor, take an exclusive ContextLock on the workspace (and
 * component where given), validate, call IScmService with a delta parameter, then, between
 * acquire() and release(), refresh local state from the result and send events. The ContextLock is
 * released and the monitor finished in a finally block. The current patches live in the
 * currentPorts map keyed by component item id, and every read of it here is synchronized on lock.
 */
package com.ibm.team.scm.client.internal;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.ContextLock;
import com.ibm.team.scm.client.HistoryReorderingCausesNWayConflictException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.isv.IWorkspaceOperationRunner;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IChangeDetail;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableChange;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.InvalidAuthenticationTokenException;
import com.ibm.team.scm.common.NWayConflictUnsupportedException;
import com.ibm.team.scm.common.dto.ICurrentPatchOperationDescriptor;
import com.ibm.team.scm.common.dto.ILockSearchCriteria;
import com.ibm.team.scm.common.dto.ILockSearchResult;
import com.ibm.team.scm.common.dto.IPermissionContextProvider;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class WorkspaceConnection extends FlowNodeConnection implements IWorkspaceConnection, IWorkspaceOperationRunner {

    /**
     * Base for current patch operations; applyCurrentPatchOperations casts every submitted
     * operation to this type, so operations of any other ICurrentPatchOperation class fail there
     * with ClassCastException after validation.
     */
    private abstract static class CurrentPortOp implements ICurrentPatchOperation {

        private final IVersionableHandle versionable;

        private final UUID changeDetailId;

        public CurrentPortOp(IVersionableHandle versionable, UUID changeDetailId) {
            // A versionable is mandatory here; a null changeDetailId is allowed and, in
            // validateCurrentPortOps, marks the operation as covering the whole versionable.
            if (versionable == null)
                throw new InvalidParameterException();
            this.versionable = versionable;
            this.changeDetailId = changeDetailId;
        }

        @Override
        public IVersionableHandle getVersionable() {
            return versionable;
        }

        @Override
        public UUID getChangeDetailId() {
            return changeDetailId;
        }

        /**
         * Converts the operation into the DTO form that IScmService.applyCurrentPatchOperations
         * receives.
         */
        public abstract ICurrentPatchOperationDescriptor asCurrentPortOpDescriptor();
    }

    /**
     * One shared empty result returned by getLocks for anything that is not a stream.
     */
    private static final ILockSearchResult NO_LOCKS = ScmDtoFactory.eINSTANCE.createLockSearchResult();

    /**
     * Search criteria passed unchanged to findLocks.
     */
    private final ILockSearchCriteria criteria;

    /**
     * Starts as an immutable empty map, so getCurrentPatch returns null for every component until
     * this field is replaced with real patches.
     */
    protected Map<UUID, ICurrentPatch> currentPorts = Collections.emptyMap();

    /**
     * Searches for locks only when this connection is a stream; for a workspace it returns
     * NO_LOCKS without contacting the server. Integer.MAX_VALUE removes any cap on the number of
     * results.
     */
    public ILockSearchResult getLocks(IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor mon = SubMonitor.convert(monitor);
        try {
            validate();
            if (isStream()) {
                return workspaceManager().findLocks(criteria, Integer.MAX_VALUE, mon.newChild(99));
            }
            return NO_LOCKS;
        } finally {
            mon.done();
        }
    }

	/**
	 * Asks the server to harmonize this workspace's history for one component with a remote
	 * connection, which must be a WorkspaceConnection because of the cast below. Remote
	 * authentication failures are retried, and an N-way conflict becomes a
	 * HistoryReorderingCausesNWayConflictException. On success local state is refreshed, then two
	 * events are sent and the report is returned.
	 */
	public IUpdateReport harmonizeHistory(IWorkspaceConnection remoteConnection, IComponentHandle componentHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor mon = SubMonitor.convert(monitor);
        try {
            validate();
            if (remoteConnection == null)
                throw new IllegalArgumentException();
            if (componentHandle == null)
                throw new IllegalArgumentException();

            WorkspaceConnection conn = (WorkspaceConnection) remoteConnection;
            conn.validate();
            IWorkspaceHandle remoteWorkspace = conn.getWorkspaceHandle();

            IWorkspaceHandle ws = getWorkspaceHandle();
            // The delta parameter is taken before the server call and reused in refresh so the
            // returned refresh result is applied against the same baseline.
            WorkspaceRefreshParameter delta = getDeltaParameter();
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceUpdateReportResult result = null;
            RemoteRepoDescriptor remoteDescriptor = null;
            InvalidAuthenticationTokenException authEx = null;

            // retry with a fresh remote descriptor after a rejected token; give up once the token no longer changes
            while (true) {
                RemoteRepoDescriptor newDescriptor = extractRemoteDescriptor(conn, mon.newChild(5));
                // On the first pass remoteDescriptor is null, so no comparison happens. After a
                // rejected token the descriptor is reset and extracted again; if the new token's
                // truth equals the old one, retrying cannot help and the stored authEx is thrown.
                if (remoteDescriptor != null && newDescriptor.getAuthToken().getTruth().equals(remoteDescriptor.getAuthToken().getTruth())) {
                    throw authEx;
                }
                remoteDescriptor = newDescriptor;
                try {
                    result = service.harmonizeWorkspaceHistory(ws, remoteWorkspace, remoteDescriptor, componentHandle, delta, monitorFor(mon));
                    break;
                } catch (InvalidAuthenticationTokenException e) {
                    if (remoteDescriptor == null) {
                        throw e;
                    }
                    // Drops the cached descriptor so the next extractRemoteDescriptor call builds
                    // a fresh one with a new token; setWorkRemaining(90) resizes progress for the
                    // retry.
                    resetRemoteDescriptor(conn);
                    authEx = e;
                    mon.setWorkRemaining(90);
                } catch (NWayConflictUnsupportedException e) {
                    // The component is fetched only so its name can appear in the message; the
                    // handle is attached as data so callers can identify the component without
                    // parsing text.
                    SubMonitor sm = SubMonitor.convert(monitor, 5);
                    IComponent component = (IComponent) teamRepository().itemManager().fetchCompleteItem(componentHandle, 0, sm);
                    String componentName = component.getName();
                    HistoryReorderingCausesNWayConflictException ex = new HistoryReorderingCausesNWayConflictException(NLS.bind(Messages.WorkspaceConnection_8, componentName));
                    ex.setData(componentHandle);
                    throw ex;
                }
            }

            IUpdateReport updateReport = result.getReport();
            // Progress after the call: 75 here, then 5 for the refresh and 5 for the update report
            // event.
            mon.worked(75);
            // acquire() is held across refresh and both events so listeners see the refreshed
            // state, and release() in finally frees it even if sending fails.
            acquire();
            try {
                refresh(result.getRefreshResult(), delta, false, mon.newChild(5));
                sendEvent(updateReport, mon.newChild(5));
                // also fire a second event which is specific to this api
                sendEvent("com.ibm.team.scm.HistoryRestructure", Collections.emptyList(), componentHandle); //$NON-NLS-1$
            } finally {
                release();
            }
            log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " harmonizeHistory() ends"); //$NON-NLS-1$//$NON-NLS-2$
            return updateReport;
        } finally {
            mon.done();
        }
    }

    /**
     * Changes owner and read scope on the server while holding an exclusive lock on this
     * workspace, then replaces the cached workspace with the returned one. Progress is sized to
     * 100 and 1 unit goes to acquiring the lock.
     */
    public void setOwnerAndVisibility(IAuditableHandle newOwner, IReadScope newScope, IProgressMonitor mon) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(mon, 100);
        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle);
        lock.acquire(progress.newChild(1));
        try {
            // The begin log reads the cached this.workspace, while the end log reads the local
            // workspace returned by the server.
            log("Workspace " + this.workspace.getItemId().getUuidValue() + " setOwnerAndVisibility() begins"); //$NON-NLS-1$//$NON-NLS-2$
            validate();
            IScmService scm = workspaceManager.getServerConfigurationService();
            Workspace workspace = (Workspace) scm.setWorkspaceOwnerAndVisibility(getWorkspaceHandle(), newOwner, newScope, null, monitorFor(progress));
            refreshWorkspace(workspace);
            log("Workspace " + workspace.getItemId().getUuidValue() + " setOwnerAndVisibility() ends"); //$NON-NLS-1$//$NON-NLS-2$
        } catch (ItemNotFoundException e) {
            // Item-not-found errors are rethrown after expandItemNotFoundDetails so callers
            // receive the expanded form; the lock is still released in finally.
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
    }


    /**
     * Served from the cached workspace item, so it shows the scope as of the last refresh with no
     * server call.
     */
    public IReadScope getReadScope() {
        return workspace.getReadScope();
    }

    /**
     * Permissions are set through the component's configuration first; the event is only queued,
     * not sent immediately, and it reads contextProvider, which therefore must be non-null.
     */
    public void setVersionablePermissions(IVersionableHandle[] versionables, IComponentHandle componentHandle, IPermissionContextProvider contextProvider, IProgressMonitor monitor)
            throws TeamRepositoryException {
        configuration(componentHandle).setVersionablePermissions(versionables, contextProvider, monitor);
        queueEvent(new ItemPermissionChangeEvent(this, "item_permission_change_event", versionables, contextProvider.getReadContext())); //$NON-NLS-1$
    }

    /**
     * Rejects null, checks the component against the workspace before reading its component info,
     * and returns that info's pending port count as the queue size.
     */
    public long getAcceptQueueSize(IComponentHandle component) throws ComponentNotInWorkspaceException {
        if (component == null) {
            throw new IllegalArgumentException();
        }
        checkKnownComponent(component, null);
        ClientCurrentComponentInfo info = (ClientCurrentComponentInfo) getComponentInfo(component);
        return info.numPendingPorts();
    }

    /**
     * Looks up the current patch by the component's item id under lock; the component must be
     * non-null, and null is returned when no patch is recorded.
     */
    public ICurrentPatch getCurrentPatch(IComponentHandle component) {
        ICurrentPatch currentPort;
        synchronized (lock) {
            currentPort = currentPorts.get(component.getItemId());
        }
        return currentPort;
    }

    /**
     * Aborts the current patches of all given components in one server call. Every component is
     * locked exclusively together with the workspace before any work, and a DiscardChangeSet event
     * lists the target change sets of the aborted patches.
     */
    public IUpdateReport abortCurrentPatch(IComponentHandle[] components, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
        if (components == null)
            throw new IllegalArgumentException();
        ISynchronizationInfo syncInfo = null;
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        for (IComponentHandle component : components) {
            lock.addExclusive(workspaceHandle, component);
        }
        lock.acquire(progress.newChild(1));
        // Target change sets are collected before the server call and refresh, so the discard
        // event names the change sets the patches had on entry; patches without a target change
        // set are skipped.
        List<IChangeSetHandle> changeSets = new ArrayList<IChangeSetHandle>();
        for (IComponentHandle component: components) {
            ICurrentPatch currentPort = getCurrentPatch(component);
            if (currentPort != null && currentPort.getTargetChangeSet() != null) {
                changeSets.add(currentPort.getTargetChangeSet());
            }
        }
        // Progress arithmetic: 1 unit for the lock, then 95 remaining split as 85 after the server
        // call, 5 for refresh and 5 for the report event.
        progress.setWorkRemaining(95);
        try {
            validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceUpdateReportResult result = service.abortCurrentPatches(getWorkspaceHandle(), components, flags, deltaParameter, getSyncTimes(syncInfo), monitorFor(progress));
            IUpdateReport report = result.getReport();
            progress.worked(85);

            acquire();
            try {
                refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
                // The discard event is sent only when at least one patch had a target change set,
                // and it goes after the refresh but before the update report event.
                if (!changeSets.isEmpty()) {
                    sendEvent("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", changeSets); //$NON-NLS-1$
                }
                sendEvent(report, progress.newChild(5));
            } finally {
                release();
            }
            return report;
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
    }

    /**
     * Completes the current patch of one component under an exclusive lock on the workspace and
     * component. It sends a CloseChangeSets event for the patch's target change set, if there was
     * one, then refreshes and applies any items the server returned.
     */
    public void completeCurrentPatch(IComponentHandle componentHandle, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle, componentHandle);
        lock.acquire(progress.newChild(1));
        IChangeSetHandle toClose = null;
        // The target change set is captured before the server call, while the current patch is
        // still recorded for this component.
        ICurrentPatch currentPort = getCurrentPatch(componentHandle);
        if (currentPort != null) {
            toClose = currentPort.getTargetChangeSet();
        }
        try {
            validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceItemListResult result = service.completeCurrentPatch(workspace, componentHandle, flags, deltaParameter, getSyncTimes(null), monitorFor(progress));
            progress.worked(85);

            acquire();
            try {
                // Unlike abortCurrentPatch, the close event is sent before the refresh, and no
                // update report event is sent.
                if (toClose != null) {
                    sendEvent("com.ibm.team.scm.ChangeHistoryEvent.CloseChangeSets", Collections.singletonList(toClose)); //$NON-NLS-1$
                }
                WorkspaceRefreshResult refreshResult = result.getRefreshResult();
                refresh(refreshResult, deltaParameter, false, progress.newChild(5));
                // Items returned by the server are pushed into the item manager's cache, and
                // unsetItems then clears them from the result.
                teamRepository().itemManager().applyItemUpdates(result.getItems());
                result.unsetItems();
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

    /**
     * Processes the component's accept queue on the server and follows the shared
     * refresh-then-report sequence. Progress gets 1 unit for the lock, with 95 remaining split as
     * 85, 5 and 5.
     */
    public IUpdateReport processAcceptQueue(IComponentHandle component, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
        if (component == null)
            throw new IllegalArgumentException();
        ISynchronizationInfo syncInfo = null;
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle, component);
        lock.acquire(progress.newChild(1));
        progress.setWorkRemaining(95);
        try {
            validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceUpdateReportResult result = service.processAcceptQueue(workspace, component, flags, deltaParameter, getSyncTimes(syncInfo), monitorFor(progress));
            IUpdateReport report = result.getReport();
            progress.worked(85);

            acquire();
            try {
                refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
                sendEvent(report, progress.newChild(5));
            } finally {
                release();
            }
            return report;
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
    }

    /**
     * One factory instance per connection, always returned by getCurrentPatchOperationFactory.
     */
    private final CurrentPortOpFactory currentPortOpFactory = new CurrentPortOpFactory();
    
    public ICurrentPatchOperationFactory getCurrentPatchOperationFactory() {
        return currentPortOpFactory;
    }

    /**
     * Applies operations to the component's current patch. The list must be non-null and a current
     * patch must exist, otherwise IllegalArgumentException. Operations are validated against that
     * patch and converted to descriptors before any lock or server call, so invalid input fails
     * early.
     */
    public IUpdateReport applyCurrentPatchOperations(IComponentHandle component, List<ICurrentPatchOperation> operations, IProgressMonitor monitor) throws TeamRepositoryException {
        if ((operations == null))
            throw new IllegalArgumentException();
        ICurrentPatch currentPort = getCurrentPatch(component);
        if (currentPort == null) {
            throw new IllegalArgumentException();
        }
        // Validation runs against the patch object read above, which is also used after the call
        // to decide on the commit event.
        validateCurrentPortOps(currentPort, operations);
        List<ICurrentPatchOperationDescriptor> descriptors = new ArrayList<ICurrentPatchOperationDescriptor>(operations.size());
        for (Iterator i = operations.iterator(); i.hasNext();) {
            CurrentPortOp op = (CurrentPortOp) i.next();
            descriptors.add(op.asCurrentPortOpDescriptor());
        }
        SubMonitor sm = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        // This ContextLock has no exclusive entries added before acquire.
        lock.acquire(sm.newChild(1));
        try {
            log("Workspace " + workspace.getItemId().getUuidValue() + " applyCurrentPortOperation() begins"); //$NON-NLS-1$//$NON-NLS-2$
            validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            IWorkspaceHandle handle = workspaceHandle;
            ISynchronizationInfo syncInfo = null;
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceUpdateReportResult result = service.applyCurrentPatchOperations(handle, component,
                    descriptors.toArray(new ICurrentPatchOperationDescriptor[descriptors.size()]), deltaParameter, getSyncTimes(syncInfo), monitorFor(sm));
            sm.worked(85);
            log("Workspace " + workspace.getItemId().getUuidValue() + " applyCurrentPortOperation() ends"); //$NON-NLS-1$//$NON-NLS-2$
            IUpdateReport updateReport = result.getReport();
            acquire();
            try {
                refresh(result.getRefreshResult(), deltaParameter, false, sm.newChild(5));
                sendEvent(updateReport, sm.newChild(5));
                // When the patch targets a change set, a commit event for it follows the update
                // report event, still while acquire() is held.
                if (currentPort.getTargetChangeSet() != null) {
                    sendCommitEvent(currentPort.getTargetChangeSet());
                }
            } finally {
                release();
            }
            return updateReport;
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            sm.done();
        }
    }

    /**
     * Enforces two rules across the whole list: a versionable may have either one versionable-wide
     * operation or operations on its individual change details, never both, and no change detail
     * may be named twice. For example (V1, null) then (V1, D1) fails on the second because V1 is
     * already versionable-wide, and (V1, D1) twice fails as a duplicate detail. Order matters only
     * for which operation triggers the error.
     */
    private void validateCurrentPortOps(ICurrentPatch port, List<com.ibm.team.scm.client.IWorkspaceConnection.ICurrentPatchOperation> operations) 
    {
        Set<UUID> versionableWideOps = new HashSet<UUID>();
        Map<UUID, Set<UUID>> changeDetailOps = new HashMap<UUID, Set<UUID>>();
        for (ICurrentPatchOperation op : operations) {
            // With no versionable, the operation must name a change detail, and the owning
            // versionable is found by searching the patch; an unknown detail id is rejected.
            if (op.getVersionable() == null) {
                if (op.getChangeDetailId() == null)
                    throw new IllegalArgumentException();
                IVersionableHandle versionable = getVersionable(port, op.getChangeDetailId());
                if (versionable == null)
                    throw new IllegalArgumentException();
                if (versionableWideOps.contains(versionable.getItemId())) {
                    throw new IllegalArgumentException(
                            "There cannot be ops at the detail level and versionable level for the same versionable"); //$NON-NLS-1$
                }
                Set<UUID> set = changeDetailOps.get(versionable.getItemId());
                if (set == null) {
                    set = new HashSet<UUID>();
                    changeDetailOps.put(versionable.getItemId(), set);
                } else if (set.contains(op.getChangeDetailId())) {
                    throw new IllegalArgumentException(
                            "There cannot be multiple ops that affect teh same change detail"); //$NON-NLS-1$
                }
                set.add(op.getChangeDetailId());
            } else {
                // A null change detail id with a versionable means the operation covers the whole
                // versionable, so any earlier detail-level operation on it is a conflict.
                if (op.getChangeDetailId() == null) {
                    if (changeDetailOps.containsKey(op.getVersionable().getItemId())) {
                        throw new IllegalArgumentException(
                            "There cannot be ops at the detail level and versionable level for the same versionable"); //$NON-NLS-1$
                    }
                    versionableWideOps.add(op.getVersionable().getItemId());
                } else {
                    if (versionableWideOps.contains(op.getVersionable().getItemId())) {
                        throw new IllegalArgumentException(
                                "There cannot be ops at the detail level and versionable level for the same versionable"); //$NON-NLS-1$
                    }
                    // Detail ids are grouped per versionable item id, whether the versionable was
                    // supplied directly or derived from the patch, so both forms collide on a
                    // duplicate.
                    Set<UUID> set = changeDetailOps.get(op.getVersionable().getItemId());
                    if (set == null) {
                        set = new HashSet<UUID>();
                        changeDetailOps.put(op.getVersionable().getItemId(), set);
                    } else if (set.contains(op.getChangeDetailId())) {
                        throw new IllegalArgumentException(
                                "There cannot be multiple ops that affect teh same change detail"); //$NON-NLS-1$
                    }
                    set.add(op.getChangeDetailId());
                }
            }
        }
    }

    // Finds the versionable whose changes in the patch contain the given change detail, or null.
    private IVersionableHandle getVersionable(ICurrentPatch port, UUID changeDetailId) {
        // Linear scan over every change of every versionable in the patch; the first matching
        // detail decides the result.
        for (Iterator iterator = port.getVersionableChanges().iterator(); iterator.hasNext();) {
            IVersionableChange vc = (IVersionableChange) iterator.next();
            for (Iterator changes = vc.getChanges().iterator(); changes.hasNext();) {
                IChangeDetail cd = (IChangeDetail) changes.next();
                if (cd.getId().equals(changeDetailId)) {
                    return vc.getVersionable();
                }
                
            }
        }
        return null;
    }


}

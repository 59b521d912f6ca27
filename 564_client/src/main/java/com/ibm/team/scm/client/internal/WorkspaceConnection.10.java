package com.ibm.team.scm.client.internal;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.ContextLock;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.isv.IWorkspaceOperationRunner;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IChangeDetail;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.ICurrentPatchInput;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableChange;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.ICurrentPatchOperationDescriptor;
import com.ibm.team.scm.common.dto.IPermissionContextProvider;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceOperationResult;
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

public class WorkspaceConnection extends FlowNodeConnection implements IWorkspaceConnection, IWorkspaceOperationRunner  {
    /**
     * Base for current patch operations. The versionable is required. A null change detail id
     * means the operation targets the whole versionable rather than a single change detail.
     */
    private abstract static class CurrentPortOp implements ICurrentPatchOperation {
        private final IVersionableHandle versionable;
        private final UUID changeDetailId;

        public CurrentPortOp(IVersionableHandle versionable, UUID changeDetailId) {
            super();
            if (versionable == null)
                throw new InvalidParameterException();
            this.versionable = versionable;
            this.changeDetailId = changeDetailId;
        }

        @Override
        public IVersionableHandle getVersionable() {
            return this.versionable;
        }

        @Override
        public UUID getChangeDetailId() {
            return this.changeDetailId;
        }

        public abstract ICurrentPatchOperationDescriptor asCurrentPortOpDescriptor();
    }

    /**
     * Keyed by component item id. It starts as the immutable empty map, so lookups return null
     * until the field is replaced. Calling put on this initial map would throw
     * UnsupportedOperationException.
     */
    protected Map<UUID, ICurrentPatch> currentPorts = Collections.emptyMap() ;

    private final CurrentPortOpFactory currentPortOpFactory = new CurrentPortOpFactory();

    /**
     * Sets who is named as the owner of the workspace, as well as its visibility.
     *
     * @param owner the new owner
     * @param newScope the new read scope of the workspace
     */
    public void setOwnerAndVisibility(
            IAuditableHandle owner, IReadScope newScope, IProgressMonitor mon) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(mon, 100);
        ContextLock lock = new ContextLock();
        // Only the workspace is locked, because owner and visibility are workspace-wide settings.
        lock.addExclusive(workspaceHandle);
        lock.acquire(progress.newChild(1));
        try {
            log("Workspace " + this.workspace.getItemId().getUuidValue() + " setOwnerAndVisibility() begins");
            validate();
            IScmService scm = workspaceManager.getServerConfigurationService();
            Workspace _workspace = (Workspace) scm.setWorkspaceOwnerAndVisibility(getWorkspaceHandle(), owner, newScope,
                    null, monitorFor(progress));
            // The workspace returned by the server replaces the local copy, so getReadScope
            // reflects the new scope.
            refreshWorkspace(_workspace);
            log("Workspace " + _workspace.getItemId().getUuidValue() + " setOwnerAndVisibility() ends");
        } catch (ItemNotFoundException e) {
            // Not-found errors are rethrown with their details expanded. The finally block still
            // releases the lock.
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
    }

    public IReadScope getReadScope() {
        return this.workspace.getReadScope();
    }

    public void setVersionablePermissions(IVersionableHandle[] versionables, IComponentHandle componentHandle,
            IPermissionContextProvider contextProvider, IProgressMonitor monitor) throws TeamRepositoryException {
        configuration(componentHandle).setVersionablePermissions(versionables, contextProvider, monitor);
        // Queued only after the server call returns normally. If it throws, no permission event is
        // raised.
        queueEvent(new ItemPermissionChangeEvent(this, "item_permission_change_event", versionables,
                contextProvider.getReadContext()));
    }

    public long getAcceptQueueSize(IComponentHandle component) throws ComponentNotInWorkspaceException {
        if (component == null)
            throw new IllegalArgumentException();
        // Throws ComponentNotInWorkspaceException if the component is not part of this workspace.
        checkKnownComponent(component, null);
        ClientCurrentComponentInfo ci = (ClientCurrentComponentInfo) getComponentInfo(component);
        // Assumes the component info for a known component is a ClientCurrentComponentInfo.
        return ci.numPendingPorts();
    }

    public ICurrentPatch getCurrentPatch(IComponentHandle component) {
        synchronized(lock) {
            // Reads are guarded by the connection lock. A null component throws
            // NullPointerException.
            return this.currentPorts.get(component.getItemId());
        }
    }

    public IUpdateReport abortCurrentPatch(IComponentHandle[] components, int flags, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // A null array is rejected, but an empty array still goes to the server with no components
        // locked.
        if (components == null)
            throw new IllegalArgumentException();
        ISynchronizationInfo syncInfo = null;
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        for (IComponentHandle component : components) {
            // Each component is locked exclusively together with the workspace, so concurrent
            // operations on any of them wait.
            lock.addExclusive(workspaceHandle, component);
        }
        lock.acquire(progress.newChild(1));

        // Target change sets are gathered before the abort runs. The DiscardChangeSet event then
        // names the change sets that were targets when the patches were aborted.
        List<IChangeSetHandle> changeSets = new ArrayList<>();
        for (IComponentHandle component : components) {
            ICurrentPatch currentPort = getCurrentPatch(component);
            if (currentPort != null && currentPort.getTargetChangeSet() != null) {
                changeSets.add(currentPort.getTargetChangeSet());
            }
        }

        // Progress budget out of 100: 1 for the lock, then 85 for the server call, 5 for the
        // refresh and 5 for events. That is 96, and the rest is consumed by done().
        progress.setWorkRemaining(95);
        try {
        	validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceUpdateReportResult result = service.abortCurrentPatches(getWorkspaceHandle(), components, flags,
                    deltaParameter, getSyncTimes(syncInfo), monitorFor(progress));
            IUpdateReport report = result.getReport();
            progress.worked(85);
            // The connection's own lock is held only for the local refresh and event dispatch. It
            // is taken inside the exclusive ContextLock and released first.
            acquire();
            try {
                // Refresh runs before events, so listeners see the updated workspace state.
                refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
                if (!changeSets.isEmpty()) {
                	// Sent only when at least one aborted component had a target change set.
                	sendEvent("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", changeSets);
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


    @Override
    public void completeCurrentPatch(IComponentHandle componentHandle, int flags, IProgressMonitor monitor)
			throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle, componentHandle);
        lock.acquire(progress.newChild(1));

        IChangeSetHandle toClose = null;
        // The target change set is read before completion so the close event can still name it
        // afterwards.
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
                if (toClose != null) {
                	// Unlike abort, the close event is sent before the refresh.
                	sendEvent("com.ibm.team.scm.ChangeHistoryEvent.CloseChangeSets", Collections.singletonList(toClose));
                }
	            WorkspaceRefreshResult refreshResult = result.getRefreshResult();
	            refresh(refreshResult, deltaParameter, false, progress.newChild(5));
	            // Items returned by the server go into the item manager. They are then unset on
	            // the result so it no longer holds them.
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

    public IUpdateReport processAcceptQueue(IComponentHandle component, int flags, IProgressMonitor monitor)
            throws TeamRepositoryException {
        if (component == null)
            throw new IllegalArgumentException();
        ISynchronizationInfo syncInfo = null;
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle, component);
        lock.acquire(progress.newChild(1));
        // The work left after the lock is 85 for the server call plus 5 for the refresh and 5 for
        // events.
        progress.setWorkRemaining(95);
        try {
        	validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceUpdateReportResult result = service.processAcceptQueue(workspace, component, flags, deltaParameter,
                    getSyncTimes(syncInfo), monitorFor(progress));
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

	@Override
	public ICurrentPatchOperationFactory getCurrentPatchOperationFactory() {
		return this.currentPortOpFactory;
	}

	@Override
	public IUpdateReport applyCurrentPatchOperations(IComponentHandle component,
			List<ICurrentPatchOperation> operations, IProgressMonitor monitor) throws TeamRepositoryException {
		if (operations == null)
			throw new IllegalArgumentException();
		// Operations apply only to an existing current patch. A component without one is rejected
		// before any lock is taken.
		ICurrentPatch currentPort = getCurrentPatch(component);
		if (currentPort == null)
			throw new IllegalArgumentException();

		validateCurrentPortOps(currentPort, operations);

		List<ICurrentPatchOperationDescriptor> descriptors = new ArrayList<>(operations.size());
		Iterator i = operations.iterator();
		while (i.hasNext()) {
			// Every op must be a CurrentPortOp. Any other ICurrentPatchOperation passes validation
			// but then fails here with ClassCastException.
			CurrentPortOp op = (CurrentPortOp) i.next();
			descriptors.add(op.asCurrentPortOpDescriptor());
		}

		SubMonitor sm = SubMonitor.convert(monitor, 100);
		ContextLock lock = new ContextLock();
		lock.acquire(sm.newChild(1));
		try {
			log("Workspace " + workspace.getItemId().getUuidValue() + " applyCurrentPortOperation() begins");
			validate();
			IScmService service = workspaceManager.getServerConfigurationService();
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			WorkspaceUpdateReportResult result = service.applyCurrentPatchOperations(workspaceHandle, component,
					descriptors.toArray(new ICurrentPatchOperationDescriptor[descriptors.size()]), 
					deltaParameter,getSyncTimes(null),  monitorFor(sm));
			sm.worked(85);
			log("Workspace " + workspace.getItemId().getUuidValue() + " applyCurrentPortOperation() ends");
			IUpdateReport updateReport = result.getReport();
			acquire();
			try {
				refresh(result.getRefreshResult(), deltaParameter, false, sm.newChild(5));
				sendEvent(updateReport, sm.newChild(5));
				// Uses the patch captured before the server call. The commit event therefore names
				// the target change set as it was when the operations were submitted.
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
	 * Rejects the whole list before anything is sent to the server. An op with a null change
	 * detail id covers its entire versionable, so it cannot be combined with any detail-level op
	 * on that versionable. For example, [(V1, null), (null, D1)] where D1 belongs to V1 fails on
	 * the second op. Both orders are checked, so the result does not depend on list order.
	 */
	private void validateCurrentPortOps(ICurrentPatch port, List<ICurrentPatchOperation> operations) {
		// verify that:
		// - versionable and change detail id are not both null
		// - no versionable has ops at both the versionable and the change detail level
		// - no two ops affect the same change detail
		// Otherwise throw IllegalArgumentException
		Set<UUID> versionableWideOps = new HashSet<>();
		Map<UUID, Set<UUID>> changeDetailOps = new HashMap<>(); // keys are versionable ids, values are Sets of change detail ids
		for (ICurrentPatchOperation op : operations) {
			if (op.getVersionable() == null) {
				if (op.getChangeDetailId() == null) {
					throw new IllegalArgumentException();
				}
				// if op at change detail level only, find versionable ID in the patch and ensure no conflict
				IVersionableHandle versionable = getVersionable(port, op.getChangeDetailId());
				// A change detail id that no versionable change in the patch contains is rejected.
				if (versionable == null)
					throw new IllegalArgumentException();
				if (versionableWideOps.contains(versionable.getItemId())) 
					throw new IllegalArgumentException("There cannot be ops at the detail level and versionable level for the same versionable");
				Set<UUID> set = changeDetailOps.get(versionable.getItemId());
				if (set == null) {
					set = new HashSet<>();
					changeDetailOps.put(versionable.getItemId(),set);
				} else {
					if (set.contains(op.getChangeDetailId()))
						throw new IllegalArgumentException("There cannot be multiple ops that affect teh same change detail");
				}
				set.add(op.getChangeDetailId());
			} else {
				if (op.getChangeDetailId() == null) {
					if (changeDetailOps.containsKey(op.getVersionable().getItemId())) 
						throw new IllegalArgumentException("There cannot be ops at the detail level and versionable level for the same versionable");
					versionableWideOps.add(op.getVersionable().getItemId()); 
				} else {
					// this should be a change detail op in the context of the versionable specified
					// first, check that we don't already have a versionable-wide op with this id
					// then, check that there is no duplicate change detail op with this id (on this versionable)
					if (versionableWideOps.contains(op.getVersionable().getItemId())) 
						throw new IllegalArgumentException("There cannot be ops at the detail level and versionable level for the same versionable");
					Set<UUID> set = changeDetailOps.get(op.getVersionable().getItemId());
					if (set == null) {
						set = new HashSet<>();
						changeDetailOps.put(op.getVersionable().getItemId(),set);
					} else {
						if (set.contains(op.getChangeDetailId()))
							throw new IllegalArgumentException("There cannot be multiple ops that affect teh same change detail");
					}
					set.add(op.getChangeDetailId());
				}
			}
		}

	}

	/**
	 * Linear scan over every change detail in the patch. Returns the first versionable whose
	 * changes contain the id, or null if there is none.
	 */
	private IVersionableHandle getVersionable(ICurrentPatch port, UUID changeDetailId) {
		for (IVersionableChange vc : port.getVersionableChanges()) {
			for (IChangeDetail cd : vc.getChanges()) {
				if (cd.getId().equals(changeDetailId))  {
					return vc.getVersionable();
				}
			}
		}
		return null;
	}

	@Override
	public IUpdateReport createCurrentPatch(IComponentHandle component, ICurrentPatchInput input,
			IProgressMonitor monitor) throws TeamRepositoryException {
		if (input == null)
			throw new IllegalArgumentException();
		// A patch must be created from at least one change.
		if (input.getChanges().size() == 0)
				throw new IllegalArgumentException();
		if (component == null)
			throw new IllegalArgumentException();
		// Only one current patch may exist per component. Creating a second one is rejected on the
		// client.
		ICurrentPatch currentPort = getCurrentPatch(component);
		if (currentPort != null)
			throw new IllegalArgumentException();

		SubMonitor sm = SubMonitor.convert(monitor, 100);
		ContextLock lock = new ContextLock();
		lock.acquire(sm.newChild(1));
		try {
			log("Workspace " + workspace.getItemId().getUuidValue() + " applyAsCurrentPatchOperations() begins");
			validate();
			IScmService service = workspaceManager.getServerConfigurationService();
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			// fixed flags value passed when creating the patch
			WorkspaceUpdateReportResult result = service.createCurrentPatch(workspaceHandle, component,
					input, 8, deltaParameter,getSyncTimes(null),  monitorFor(sm));
			sm.worked(85);
			log("Workspace " + workspace.getItemId().getUuidValue() + " applyAsCurrentPatchOperations() ends");
			IUpdateReport updateReport = result.getReport();
			acquire();
			try {
				refresh(result.getRefreshResult(), deltaParameter, false, sm.newChild(5));
				sendEvent(updateReport, sm.newChild(5));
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

	public void reorderAcceptQueueEntries(IComponentHandle componentHandle, UUID[] itemsToMove, UUID insertionPoint, IProgressMonitor monitor) throws TeamRepositoryException {
        if (componentHandle == null)
            throw new IllegalArgumentException();
        if (itemsToMove == null)
            throw new IllegalArgumentException();
        // Every id to move must be non-null. An empty array is passed through unchanged.
        for (UUID uuid : itemsToMove) {
        	if (uuid == null)
        		throw new IllegalArgumentException();
        }

        ISynchronizationInfo syncInfo = null;
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle, componentHandle);
        lock.acquire(progress.newChild(1));
        progress.setWorkRemaining(95);
        try {
        	validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceOperationResult result = service.reorderAcceptQueueEntries(workspace, componentHandle, itemsToMove, insertionPoint, deltaParameter, getSyncTimes(syncInfo), monitorFor(monitor));
            progress.worked(85);
            acquire();
            try {
                refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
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

	public void addChangeSetsToAcceptQueue(IComponentHandle componentHandle, IChangeSetHandle[] changeSets, UUID insertionPoint, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
        if (componentHandle == null)
            throw new IllegalArgumentException();
        if (changeSets == null)
            throw new IllegalArgumentException();
        // Every change set handle must be non-null. The insertion point itself is not checked.
        for (IChangeSetHandle uuid : changeSets) {
        	if (uuid == null)
        		throw new IllegalArgumentException();
        }

        ISynchronizationInfo syncInfo = null;
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle, componentHandle);
        lock.acquire(progress.newChild(1));
        progress.setWorkRemaining(95);
        try {
        	validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceOperationResult result = service.addChangeSetsToAcceptQueueAfter(workspace, componentHandle, changeSets, insertionPoint, flags, deltaParameter, getSyncTimes(syncInfo), monitorFor(monitor));
            progress.worked(85);
            acquire();
            try {
                refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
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
}

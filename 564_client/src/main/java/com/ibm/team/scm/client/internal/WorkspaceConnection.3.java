package com.ibm.team.scm.client.internal;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.ContextLock;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.isv.IWorkspaceOperationRunner;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.dto.ComponentStateSummary;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.SyncTime;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class WorkspaceConnection extends FlowNodeConnection implements IWorkspaceConnection, IWorkspaceOperationRunner {
	private boolean isLightweight;

	@Override
	public IUpdateReport discardChangeSets(boolean preflight, Collection changeSets, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return discardChangeSets(preflight, changeSets, null, monitor);
	}

	@Override
	public List<IBaseline> getMostRecentBaselinesAffecting(IComponentHandle component,
			List<? extends IFolderHandle> folderHandles, IProgressMonitor monitor) throws TeamRepositoryException {
		// Only 50 of the 100 units are reported; done() in the finally block completes the rest.
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			// Every folder handle must be non-null and an IVersionableHandle. This is checked
			// before any server call, so a bad list fails without contacting the server.
			for (Iterator it = folderHandles.iterator(); it.hasNext();) {
				Object object = it.next();
				if (object == null) {
					throw new IllegalArgumentException();
				}
				if (!(object instanceof IVersionableHandle))
					throw new IllegalArgumentException();
			}
			SCMClientUtil.checkMonitor(monitor);
			validate();
			IScmService service = workspaceManager().getServerConfigurationService();
			IBaseline[] baselines = service.getMostRecentBaselinesAffecting(getResolvedWorkspace(), component,
					folderHandles.toArray(new IFolderHandle[folderHandles.size()]),
					monitorFor(monitor));
			SCMClientUtil.checkMonitor(monitor);
			monitor.worked(50);
			return Arrays.asList(baselines);
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
			monitor.done();
		}
	}

	@Override
	public void initializeMostRecentBaselinesAffecting(IComponentHandle component,
			List<? extends IBaselineHandle> baselines, List<? extends IFolderHandle> folderHandles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			// Baselines and folder handles are paired by index, so both lists must have the same
			// length.
			if (baselines.size() != folderHandles.size()) {
				throw new IllegalArgumentException();
			}
			for (Iterator it = folderHandles.iterator(); it.hasNext(); ) {
				Object object = it.next();
				if (object == null) {
					throw new IllegalArgumentException();
				}
				if (!(object instanceof IVersionableHandle)) {
					throw new IllegalArgumentException();
				}
			}
			for (Iterator it = baselines.iterator(); it.hasNext(); ) {
				Object object = it.next();
				if (object == null) {
					throw new IllegalArgumentException();
				}
			}
			SCMClientUtil.checkMonitor(monitor);
			validate();
			IScmService service = workspaceManager().getServerConfigurationService();
			service.initializeMostRecentBaselinesAffecting(getResolvedWorkspace(), component,
					baselines.toArray(new IBaselineHandle[baselines.size()]),
					folderHandles.toArray(new IFolderHandle[folderHandles.size()]),
					monitorFor(monitor));
			SCMClientUtil.checkMonitor(monitor);
			monitor.worked(50);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Preflight runs with no lock and, given the non-preflight paths below, sends no events and
	 * makes no local refresh, so it only asks the server for the report. Every element of
	 * changeSets must be a ChangeSetHandle, or the toArray call below throws ArrayStoreException.
	 */
	IUpdateReport discardChangeSets(boolean preflight, Collection changeSets, ISynchronizationInfo syncInfo,
			IProgressMonitor monitor) throws TeamRepositoryException {
		if (changeSets == null)
			throw new IllegalArgumentException();
		checkForDuplicates(changeSets);
		// lock and acquire change sets
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ContextLock lock;
		if (!preflight) {
			lock = new ContextLock();
			addToLock(lock, changeSets, teamRepository(), progress.newChild(5));
			lock.acquire(progress.newChild(1));
			if (!preflight) {
				log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " discardChangeSets() begins");
			}
		} else {
			// The finally block releases the lock only when not preflight, so this null is never
			// dereferenced.
			lock = null;
		}
		// Resets the budget to the same 95 whether or not 6 units went to locking. It is then
		// spent as 85 for the server call, 5 for the local refresh and 5 for the update report
		// events.
		progress.setWorkRemaining(95);
		try {
			validate();
			IScmService service = getScmServiceForUpdate();
			WorkspaceRefreshParameter parm = getDeltaParameter();
			WorkspaceUpdateReportResult dischargeResult = service.discardChangeSets(getWorkspaceHandle(), preflight,
					(IChangeSetHandle[]) changeSets.toArray(new ChangeSetHandle[changeSets.size()]), parm,
					getSyncTimes(syncInfo), monitorFor(progress));
			IUpdateReport ur = dischargeResult.getReport();
			progress.worked(85);
			if (!preflight) {
				// The local refresh and both events run under this connection's own lock, so
				// listeners see the workspace already updated to match the report.
				this.acquire();
				try {
					this.refresh(dischargeResult.getRefreshResult(), parm, false, progress.newChild(5));
					final String type = "com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet";
					sendEvent(type, new ArrayList(changeSets));
					sendEvent(ur, progress.newChild(5));
				} finally {
					this.release();
				}
			}
			if (!preflight) {
				log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " discardChangeSets() ends");
			}
			return ur;
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
			if (!preflight)
				lock.release();
			progress.done();
		}
	}

	@Override
	public void refresh(IProgressMonitor monitor) throws TeamRepositoryException {
		refresh(false, monitor);
	}

	@Override
	public void refresh(boolean replaceComponent, IProgressMonitor monitor) throws TeamRepositoryException {
		// The tag ties together the log lines of one refresh call when several run concurrently.
		UUID tag = UUID.generate();
		log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(bool,monitor) begins"
				+ " - tag " + tag.getUuidValue());
		log("WorkspaceConnection.refresh() - " + getName() + " (" + (isLightweight ? "lightweight" : "complete")
				+ ")");
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			WorkspaceRefreshParameter parm = createRefreshParameter();
			// The server round trip happens before the exclusive workspace lock is taken, so the
			// lock is held only while the result is applied locally. Progress is split as 90 for
			// the server, 5 for the lock and 5 for applying the result.
			WorkspaceRefreshResult refreshResult = refreshInternal(progress.newChild(90), parm, tag);
			log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(bool,monitor) acquires lock"
					+ " - tag " + tag.getUuidValue());
			ContextLock lock = new ContextLock();
			lock.addExclusive(getWorkspaceHandle());
			lock.acquire(progress.newChild(5));
			log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(bool,monitor) acquires lock"
					+ " - tag " + tag.getUuidValue());
			try {
				refresh(refreshResult, parm, false, " - tag " + tag.getUuidValue(), progress.newChild(5));
			} finally {
				lock.release();
			}
			refreshComponentHierarchyCache(null, monitor);
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
			progress.done();
		}
		log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(bool,monitor) ends" + " - tag "
				+ tag.getUuidValue());
	}

	private WorkspaceRefreshResult refreshInternal(IProgressMonitor monitor, WorkspaceRefreshParameter parm)
			throws TeamRepositoryException {
		return refreshInternal(monitor, parm, null);
	}

	private WorkspaceRefreshResult refreshInternal(IProgressMonitor monitor, WorkspaceRefreshParameter parm, UUID tag)
			throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			log("WorkspaceConnection.refreshInternal - " + getName());
			IScmService service = workspaceManager.getServerConfigurationService();
			if (tag != null) {
				log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refreshParameter created"
						+ tag.getUuidValue());
			}
			// The server call takes a batch, so the single parameter is wrapped and only result 0
			// is read.
			WorkspaceRefreshParameter[] parms = new WorkspaceRefreshParameter[] { parm };
			log("WorkspaceConnection:refreshInternal(): SERVER CALL:refreshWorkspaces() - " + getName());
			WorkspaceRefreshResult refreshResult = service.refreshWorkspaces(parms,
					IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor))[0];
			if (tag != null) {
				log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refreshResult returned"
						+ tag.getUuidValue());
			}
			// A null entry in the server's reply means the workspace could not be resolved. It is
			// reported as ItemNotFoundException for the resolved workspace's handle.
			if (refreshResult == null) {
				throw new ItemNotFoundException(getResolvedWorkspace().getItemHandle());
			} else {
				log("SERVER:refreshWorkspaces() returns " + refreshResult.getWorkspace().getName());
			}
			return refreshResult;
		} finally {
			monitor.done();
		}
	}

	protected WorkspaceRefreshParameter createRefreshParameter() {
		WorkspaceRefreshParameter parm = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshParameter();
		parm.setContributorState(workspaceManager.getRefreshParameter());
		// The workspace state, active state and per-component sync times are read under one lock,
		// so the server receives a consistent snapshot to compute its delta from.
		synchronized (lock) {
			IWorkspace resolvedWorkspace = getResolvedWorkspace();
			parm.setWorkspace((IWorkspaceHandle) resolvedWorkspace.getStateHandle());
			parm.setActiveState(activeState());
			for (Iterator it = getComponentsInfo().iterator(); it.hasNext();) {
				ICurrentComponentInfo info = (ICurrentComponentInfo) it.next();
				ComponentStateSummary state = ScmDtoFactory.eINSTANCE.createComponentStateSummary();
				// Each time value must be a SyncTime, or the cast throws ClassCastException.
				state.setChangeHistoryState(((SyncTime) info.changeHistoryTime()).getValue());
				state.setComponent(info.getComponent());
				state.setConfigurationState(((SyncTime) info.configurationTime()).getValue());
				state.setLockState(((SyncTime) info.lockTime()).getValue());
				state.setAcceptQueueState(((SyncTime) info.pendingPortsTime()).getValue());
				state.setCurrentPatchState(((SyncTime) info.currentPortTime()).getValue());
				state.setDivergenceState(info.getDivergenceState());
				parm.getCurrentComponents().add(state);
			}
			return parm;
		}
	}

	public void refresh(WorkspaceRefreshResult data, WorkspaceRefreshParameter parm, IProgressMonitor progress)
			throws TeamRepositoryException {
		// A null result is rejected here, before delegating.
		if (data == null) {
			throw new IllegalArgumentException();
		}
		refresh(data, parm, false, progress);
	}

	@Override
	protected void refresh(WorkspaceRefreshResult refreshResult, WorkspaceRefreshParameter parm,
			boolean replaceComponent, IProgressMonitor monitor) throws TeamRepositoryException {
		// An empty string adds no tag suffix to the log lines.
		refresh(refreshResult, parm, replaceComponent, "", monitor); //$NON-NLS-1$
	}
}

/*
 * Keeps a snapshot of the shares that a verify-in-sync check reports as out of sync, keyed first
 * by workspace item id and then by component item id. Callers take the shared instance from get()
 * and call update(), which schedules a background job one second later. The job checks every local
 * component sync context, gathers each reported share into a fresh map through a dilemma handler,
 * then swaps that map in and queues an OUT_OF_SYNC event only when its contents differ from the
 * old one. Since the field is replaced whole and never edited, readers see either the old snapshot
 * or the new one.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.outofsync;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class OutOfSyncCache extends EventSource {
	public static final String OUT_OF_SYNC = "out_of_sync"; //$NON-NLS-1$
	/**
	 * Created lazily by get() and shared by all callers after that.
	 */
	static OutOfSyncCache INSTANCE;
	
	/**
	 * The job only forwards to the private update(IProgressMonitor), so all cache rebuilding
	 * happens on the job's thread.
	 */
	Job updateJob = new Job(Messages.OutOfSyncCache_0) {
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			return OutOfSyncCache.this.update(monitor);
		}
	};
	/**
	 * Outer key is the workspace item id, inner key the component item id. It is volatile so
	 * reader threads see the map the job assigns.
	 */
	volatile HashMap<UUID, HashMap<UUID, HashSet<IShare>>> cache = new HashMap<UUID,  HashMap<UUID, HashSet<IShare>>>();

	public static synchronized OutOfSyncCache get() {
		if (INSTANCE == null) {
			INSTANCE = new OutOfSyncCache();
		}
		return INSTANCE;
	}
	
	/**
	 * Returns the set held in the current snapshot itself, or an empty list when the workspace or
	 * the component has no entry.
	 */
	public Collection<IShare> getOutOfSync(IWorkspaceHandle workspace, IComponentHandle component) {
		Collection<IShare> result = null;
		HashMap<UUID, HashSet<IShare>> componentCache = cache.get(workspace.getItemId());
		if (componentCache != null) {
			result = componentCache.get(component.getItemId());
		}
		return result != null ? result : Collections.<IShare>emptyList();
	}
	
	/**
	 * Sums the set sizes across all components of the workspace, e.g. components holding 2 and 3
	 * shares give 5. A workspace with no entry gives 0.
	 */
	public int getOutOfSyncCount(IWorkspaceHandle workspace) {
		int result = 0;
		HashMap<UUID, HashSet<IShare>> componentCache = cache.get(workspace.getItemId());
		if (componentCache != null) {
			for (Map.Entry<UUID, HashSet<IShare>>entry : componentCache.entrySet()) {
				result += entry.getValue().size();
			}
		}
		return result;
	}
	
	public void update() {
		// The 1000 ms delay means the rebuild starts a second after the request.
		updateJob.schedule(1000L);
	}
	
	private IStatus update(IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.OutOfSyncCache_1, 100);
		
		// This local map shadows the field, and the handler fills it. The field keeps serving
		// readers until the comparison at the end.
		final HashMap<UUID, HashMap<UUID, HashSet<IShare>>> cache = new HashMap<UUID,  HashMap<UUID, HashSet<IShare>>>();
		OutOfSyncDilemmaHandler handler = new OutOfSyncDilemmaHandler() {
			@Override
			public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
				// A share is recorded only when its sharing descriptor is tied to a workspace and
				// names a component. Other shares are dropped, so they are never counted.
				for (IShareOutOfSync shareOutOfSync : sharesOutOfSync) {
					IShare share = shareOutOfSync.getShare();
					ISharingDescriptor sd = share.getSharingDescriptor();
					IWorkspaceHandle workspace = sd.associatedWithWorkspace() ? (IWorkspaceHandle)sd.getConnectionHandle() : null;
					IComponentHandle component = sd.getComponent();
					
					if (workspace != null && component != null) {
						HashMap<UUID, HashSet<IShare>> componentCache = cache.get(workspace.getItemId());
						if (componentCache == null) {
							componentCache = new HashMap<UUID, HashSet<IShare>>();
							cache.put(workspace.getItemId(), componentCache);
						}
						HashSet<IShare> shares = componentCache.get(component.getItemId());
						if (shares == null) {
							shares = new HashSet<IShare>();
							componentCache.put(component.getItemId(), shares);
						}
						shares.add(share);						
					}
				}
				return 0;
			}
		};
				
		IVerifyInSyncOperation verifyOp = IOperationFactory.instance.getVerifyInSyncOperation(handler);
		// Only local contexts are verified, each against its outgoing team place.
		for (IComponentSyncContext context : FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncContexts()) {
			if (context.isLocal()) {
				verifyOp.addToVerify(context.getOutgoingTeamPlace(), context.getComponent());
			}
		}

		verifyOp.setVerifyAgainstCache(true);
		try {
			verifyOp.run(progress);
		} catch (ComponentNotInWorkspaceException e) {
			return Status.OK_STATUS;
		} catch (TeamRepositoryException e) {
			return FileSystemStatus.getStatusFor(e);
		} catch (FileSystemClientException e) {
			return FileSystemStatus.getStatusFor(e);
		}
		// HashMap.equals compares the nested maps and sets by content, so a rebuild that finds the
		// same shares neither replaces the field nor fires an event.
		if (!this.cache.equals(cache)) {
			this.cache = cache;
			queueEvent(new Event(this, OUT_OF_SYNC));
		}
		return Status.OK_STATUS;
	}
}

/*
 * Narrows a multi-component sync model to the components whose outgoing side is one local
 * workspace connection, and pairs that workspace with a remote connection to compare against.
 * Component contexts and their incoming connections are both filtered by object identity against
 * the local field. The sync report is fetched through the shared SyncCache, and only when the
 * remote is itself a workspace connection.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.CompareInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncCache;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class WorkspaceSyncContext extends MultiComponentSyncContext implements IWorkspaceSyncContext {

	
	public IWorkspaceConnection local;
	public IConnection remote;
	
	public WorkspaceSyncContext(IComponentSyncModel modelManager, ITeamRepository repo, IWorkspaceConnection local, IConnection remote, CompareInput input) {	
		super(modelManager, repo, input);
		this.local = local;
		this.remote = remote;
	}
	
	public IComponentSyncContext[] getComponentSyncContexts() {
		List result = new ArrayList();
		IComponentSyncContext[] contexts = model.getComponentSyncContexts();
		for (int i = 0; i < contexts.length; i++) {
			// Identity comparison, not equals: a context is kept only if it holds the very same
			// connection object as local.
			if (contexts[i].getOutgoingTeamPlace() == local)
				result.add(contexts[i]);
		}
		
		return (IComponentSyncContext[])result.toArray(new IComponentSyncContext[result.size()]);
	}

	public IComponentSyncModel getComponentSyncModel() {
		return model;
	}

	public IWorkspaceConnection getLocal() {
		return local;
	}

	public IConnection getRemote() {
		return remote;
	}
	
	public void setRemote(IConnection remote) {
		// A null remote falls back to local, so getSyncReport would then compare the workspace
		// with itself.
		if (remote == null)
			remote = local;
		this.remote = remote;
	}
	
	public IConnection[] getRemoteTargets() {
		// A set is used so that several components flowing to the same incoming connection yield
		// that connection once.
		HashSet result = new HashSet();
		IComponentSyncContext[] contexts = model.getComponentSyncContexts();
		for (IComponentSyncContext context : contexts) {
			if (context.getOutgoingTeamPlace() == local)
				result.add(context.getIncomingConnection());
		}
		return (IConnection[])result.toArray(new IConnection[result.size()]);		
	}

	public IChangeHistorySyncReport getSyncReport(IProgressMonitor monitor) throws TeamRepositoryException {
		// Guards the cast below; a null remote also fails instanceof and so throws
		// IllegalArgumentException.
		if (! (getRemote() instanceof IWorkspaceConnection)) 
			throw new IllegalArgumentException("only supported when comparing against workspace"); //$NON-NLS-1$
		return SyncCache.get().fetch(getLocal(), (IWorkspaceConnection)getRemote(), model.getCompareToFlags(), monitor).syncReport;
	}

}

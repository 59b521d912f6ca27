/*
 * Describes a sync comparison between one local workspace connection and a remote connection. It
 * answers by filtering the shared component sync model down to the component contexts whose
 * outgoing team place is that local workspace. The remote side is held in a volatile field that
 * can be replaced through `setRemote`. `getSyncReport` resolves the remote connection and, only
 * when it is another workspace, fetches the change history report from the shared sync cache using
 * the model's compare flags.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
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
import org.eclipse.core.runtime.SubMonitor;

public class WorkspaceSyncContext extends MultiComponentSyncContext implements IWorkspaceSyncContext {

	public final IWorkspaceConnection local;

	public volatile ConnectionFacade remote;

	public WorkspaceSyncContext(IComponentSyncModel model, ITeamRepository repo,
							   IWorkspaceConnection local, ConnectionFacade remote, CompareInput input) {
		super(model, repo, input);
    	this.local = local;
    	this.remote = remote;
    }

	@Override
	public IComponentSyncContext[] getComponentSyncContexts() {
		final List<IComponentSyncContext> result = new ArrayList<IComponentSyncContext>();
		IComponentSyncContext[] contexts = model.getComponentSyncContexts();
		for (int i = 0; i < contexts.length; i++) {
			// Contexts are matched by reference identity with the local connection, not by equals.
			if (contexts[i].getOutgoingTeamPlace() == local) {
				result.add(contexts[i]);
			}
		}
		return result.toArray(new IComponentSyncContext[result.size()]);
	}

	@Override
	public IComponentSyncModel getComponentSyncModel() {
		return model;
	}

	public IWorkspaceConnection getLocal() {
		return local;
	}

    public ConnectionFacade getRemoteConnectionDescriptor() {
    	return remote;
    }

	public void setRemote(ConnectionFacade remote) {
		// Passing null resets the remote side to a facade over the local workspace itself.
		if (remote == null) {
			remote = new ConnectionFacade(local);
		}
		this.remote = remote;
	}

    public ConnectionFacade[] getRemoteConnectionDescriptors() {
        // The set collapses contexts that share an incoming connection, so each remote appears
        // once; how duplicates are detected depends on ConnectionFacade's equals and hashCode.
        final HashSet<ConnectionFacade> result = new HashSet<ConnectionFacade>();
        for (final IComponentSyncContext context : model.getComponentSyncContexts()) {
            if (context.getOutgoingTeamPlace() == local) {
            	result.add(context.getIncomingConnection());
            }
        }
        return result.toArray(new ConnectionFacade[result.size()]);
    }

	public IChangeHistorySyncReport getSyncReport(IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Progress is split into two equal units: one for opening the remote connection and one
		// for fetching the report.
		SubMonitor progress = SubMonitor.convert(monitor, 2);

		final IConnection remoteConnection = getRemoteConnectionDescriptor().getConnection(progress.newChild(1));
		// Only a workspace can serve as the remote side, because the sync cache fetch takes two
		// workspace connections; any other connection type leads to an IllegalArgumentException.
		if (remoteConnection instanceof IWorkspaceConnection) {
			return SyncCache.get().fetch(getLocal(), 
					           (IWorkspaceConnection) remoteConnection, model.getCompareToFlags(), progress.newChild(1)).syncReport;
		} else { 
			throw new IllegalArgumentException("only supported when comparing against workspace");
		}
	}
}

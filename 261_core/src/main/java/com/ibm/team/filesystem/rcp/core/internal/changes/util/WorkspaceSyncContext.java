/*
 * Narrows the shared sync model to one local workspace connection compared against a remote
 * connection. A component context belongs to this workspace when its outgoing team place is the
 * same object as the local connection. getSyncReport fetches the change history report through
 * SyncCache, and only when the remote is also a workspace.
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

    IWorkspaceConnection local;
    IConnection remote;

    public WorkspaceSyncContext(IComponentSyncModel model, ITeamRepository repo, IWorkspaceConnection local, IConnection remote, CompareInput input) {
        super(model, repo, input);

        this.local = local;
        this.remote = remote;
    }

    public IComponentSyncContext[] getComponentSyncContexts() {
        List result = new ArrayList();
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (int i = 0; i < contexts.length; i++) {
            // Uses identity, not equals, so a different connection object for the same workspace
            // does not match.
            if (contexts[i].getOutgoingTeamPlace() == local)
                result.add(contexts[i]);
        }
        return (IComponentSyncContext[]) result.toArray(new IComponentSyncContext[result.size()]);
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
        // A null remote falls back to the local connection.
        if (remote == null) {
            remote = local;
        }
        this.remote = remote;
    }

    public IConnection[] getRemoteTargets() {
        // The set drops an incoming connection shared by several components; the order of the
        // returned array is unspecified.
        HashSet<IConnection> result = new HashSet<IConnection>();

        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (IComponentSyncContext context : contexts) {
            if (context.getOutgoingTeamPlace() == local) {
                result.add(context.getIncomingConnection());
            }
        }

        return result.toArray(new IConnection[result.size()]);
    }

    public IChangeHistorySyncReport getSyncReport(IProgressMonitor monitor) throws TeamRepositoryException {
        if (!(getRemote() instanceof IWorkspaceConnection)) {
            throw new IllegalArgumentException("only supported when comparing against workspace");
        }
        // Passes the model's compare flags and returns the syncReport field of the value SyncCache
        // fetches.
        return SyncCache.get().fetch(getLocal(), ((IWorkspaceConnection) getRemote()), model.getCompareToFlags(), monitor).syncReport;
    }

}

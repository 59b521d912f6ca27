/*
 * Ties a multi-component sync context to one local workspace connection and a pair of remote
 * connection descriptors, one for incoming and one for outgoing changes. Component contexts belong
 * to it when their outgoing team place is the very same local connection object. The remote
 * descriptors it reports are derived from those contexts, and its sync reports from its own two
 * descriptors. Equality and hashing use the repository id and the three connections, and setRemote
 * can swap the remotes later, so both can change over the object's life. Sync reports are fetched
 * through SyncCache and work only when the remote resolves to a workspace connection.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.rcp.core.internal.changes.WorkspaceCollaboration;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CompareInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncCache;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyNode;
import com.ibm.team.scm.common.IComponentHierarchyResult;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Specialization of {@link MultiComponentSyncContext} to a {@link IWorkspaceConnection}.
 */
public class WorkspaceSyncContext extends MultiComponentSyncContext implements IWorkspaceSyncContext {

    /**
     * The local workspace to compare against.
     */
    final IWorkspaceConnection local;

    /**
     * The connection used to compute incoming changes.
     */
    volatile ConnectionFacade incomingRemote;

    /**
     * The connection used to compute outgoing changes.
     */
    volatile ConnectionFacade outgoingRemote;

    /**
     * Creates a new context for the given workspaces.
     * 
     * @param model the model this context is part of
     * @param repo the team repository used to compute changes
     * @param local the local workspace to compare against
     * @param remote the remote workspace to compare against
     * @param input optional info about the comparison being performed.
     */
    public WorkspaceSyncContext(IComponentSyncModel model, ITeamRepository repo, IWorkspaceConnection local,
        ConnectionFacade remote, CompareInput input) {
        // Uses the one remote for both directions.
        this(model, repo, local, remote, remote, input);
    }

    /**
     * Creates a new context for the given workspaces.
     * 
     * @param model the model this context is part of
     * @param repo the team repository used to compute changes
     * @param local the local workspace to compare against
     * @param incomingRemote the remote workspace to compare incoming changes against
     * @param outgoingRemote the remote workspace to compare outgoing changes against
     */
    public WorkspaceSyncContext(IComponentSyncModel model, ITeamRepository repo, IWorkspaceConnection local,
        ConnectionFacade incomingRemote, ConnectionFacade outgoingRemote) {
        // No compare input is passed on.
        this(model, repo, local, incomingRemote, outgoingRemote, null);
    }

    /**
     * Creates a new context for the given workspaces.
     * 
     * @param model the model this context is part of
     * @param repo the team repository used to compute changes
     * @param local the local workspace to compare against
     * @param incomingRemote the remote workspace to compare incoming changes against
     * @param outgoingRemote the remote workspace to compare outgoing changes against
     * @param input optional info about the comparison being performed.
     */
    public WorkspaceSyncContext(IComponentSyncModel model, ITeamRepository repo, IWorkspaceConnection local,
        ConnectionFacade incomingRemote, ConnectionFacade outgoingRemote, CompareInput input) {
        super(model, repo, input);

        // All three connections must be non-null at construction.
        Assert.isNotNull(local);
        Assert.isNotNull(incomingRemote);
        Assert.isNotNull(outgoingRemote);
        this.local = local;
        this.incomingRemote = incomingRemote;
        this.outgoingRemote = outgoingRemote;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the repository id rather than the repository object, matching equals. Because
        // setRemote replaces the remotes, the hash changes then, so an instance stored in a hash
        // set or used as a map key is no longer found after its remotes change.
        result = prime * result + ((repo == null) ? 0 : repo.getId().hashCode());
        result = prime * result + ((local == null) ? 0 : local.hashCode());
        result = prime * result + ((incomingRemote == null) ? 0 : incomingRemote.hashCode());
        result = prime * result + ((outgoingRemote == null) ? 0 : outgoingRemote.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so an instance of a subclass never equals a
        // WorkspaceSyncContext.
        if (getClass() != obj.getClass()) {
            return false;
        }
        WorkspaceSyncContext other = (WorkspaceSyncContext)obj;
        if (repo == null) {
            if (other.repo != null) {
                return false;
            }
        } else if (other.repo == null || !repo.getId().equals(other.repo.getId())) {
            return false;
        }
        if (incomingRemote == null) {
            if (other.incomingRemote != null) {
                return false;
            }
        } else if (!incomingRemote.equals(other.incomingRemote)) {
            return false;
        }
        if (local == null) {
            if (other.local != null) {
                return false;
            }
        } else if (!local.equals(other.local)) {
            return false;
        }
        if (outgoingRemote == null) {
            if (other.outgoingRemote != null) {
                return false;
            }
        } else if (!outgoingRemote.equals(other.outgoingRemote)) {
            return false;
        }
        return true;
    }

    @Override
    public IComponentSyncContext[] getRootComponentSyncContexts() {

        // Collects the root component handles of the local workspace's component hierarchy.
        IComponentHierarchyResult componentHierarchy = getLocal().getComponentHierarchy(null);
        List<IComponentHandle> roots = new ArrayList<IComponentHandle>();
        for (IComponentHierarchyNode node : componentHierarchy.getRoots()) {
            roots.add(node.getComponentHandle());
        }
        // A set, so a context listed under several component UUIDs, or added again by the loop
        // below, appears once.
        HashSet<IComponentSyncContext> result = new HashSet<IComponentSyncContext>();
        Map<UUID, List<IComponentSyncContext>> componentSyncContexts = getComponentSyncModel().getComponentSyncContexts(
            getLocal(), roots);
        for (List<IComponentSyncContext> allContextsForComponent : componentSyncContexts.values()) {
            result.addAll(allContextsForComponent);
        }

        // Also adds this workspace's contexts for which isOfType reports either flag, whether or
        // not they sit under a root component.
        IComponentSyncContext[] contexts = getComponentSyncContexts();
        for (int i = 0; i < contexts.length; i++) {
            IComponentSyncContext context = contexts[i];
            if (context.isOfType(64)
                || context.isOfType(32)) {
                result.add(context);
            }
        }

        return result.toArray(new IComponentSyncContext[result.size()]);
    }

    @Override
    public IComponentSyncContext[] getComponentSyncContexts() {
        List<IComponentSyncContext> result = new ArrayList<IComponentSyncContext>();
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (int i = 0; i < contexts.length; i++) {
            // Compares by identity: a context whose outgoing team place is a different but equal
            // connection object is left out.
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

    @Override
    public IWorkspaceConnection getLocal() {
        return local;
    }

    @Override
    public ConnectionFacade getRemoteIncomingConnectionDescriptor() {
        return incomingRemote;
    }

    @Override
    public ConnectionFacade getRemoteOutgoingConnectionDescriptor() {
        return outgoingRemote;
    }

    /**
     * Changes which connection to compare against.
     * 
     * @param remote the remote connection to compare against
     */
    public void setRemote(ConnectionFacade remote) {
        if (remote == null) {
            // A null remote means comparing the workspace with itself, through a facade over the
            // local connection.
            remote = new ConnectionFacade(local);
        }
        // The two fields are written one after the other, so a concurrent reader can briefly see
        // the new incoming descriptor with the old outgoing one.
        this.incomingRemote = remote;
        this.outgoingRemote = remote;
    }

    /**
     * Changes which connections to compare against.
     * 
     * @param remote the remote connection to compare against
     */
    public void setRemote(WorkspaceCollaboration remote) {
        if (remote == null) {
            // A null collaboration likewise pairs the local workspace with itself for both
            // directions.
            remote = new WorkspaceCollaboration(local, local);
        }
        this.incomingRemote = remote.getIncomingCollaboration();
        this.outgoingRemote = remote.getOutgoingCollaboration();
    }

    @Override
    public ConnectionFacade[] getRemoteConnectionDescriptors() {
        // Collects the distinct remotes used by this workspace's contexts and leaves out any
        // remote that describes the local workspace itself. Example: a context with incoming A and
        // outgoing B adds A and B; a context with A for both directions adds A once.
        HashSet<ConnectionFacade> result = new HashSet<ConnectionFacade>();

        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (IComponentSyncContext context : contexts) {
            if (context.getOutgoingTeamPlace() == local) {
                if (!context.getRemoteIncomingConnection().describesConnection(local)) {
                    result.add(context.getRemoteIncomingConnection());
                }
                // The outgoing remote is considered only when it differs from the incoming one.
                if (!context.getRemoteOutgoingConnection().equals(context.getRemoteIncomingConnection())) {
                    if (!context.getRemoteOutgoingConnection().describesConnection(local)) {
                        result.add(context.getRemoteOutgoingConnection());
                    }
                }
            }
        }

        return (ConnectionFacade[])result.toArray(new ConnectionFacade[result.size()]);
    }

    @Override
    public ConnectionFacade[][] getRemoteConnectionDescriptorsSplitByFlowDirection() {

        // Slot 0 holds remotes used for both directions, slot 1 holds incoming-only and slot 2
        // outgoing-only remotes; each slot is a non-null array, possibly empty.
        ConnectionFacade[][] result = new ConnectionFacade[3][];
        HashSet<ConnectionFacade> both = new HashSet<ConnectionFacade>();
        HashSet<ConnectionFacade> incomingOnly = new HashSet<ConnectionFacade>();
        HashSet<ConnectionFacade> outgoingOnly = new HashSet<ConnectionFacade>();

        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (IComponentSyncContext context : contexts) {
            if (context.getOutgoingTeamPlace() == local) {
                // A context counts for both directions only when its two remotes are equal and do
                // not describe the local workspace. If they are equal but do describe it, the else
                // branch runs and both of its checks skip the remote, so nothing is added.
                if (context.getRemoteIncomingConnection().equals(context.getRemoteOutgoingConnection())
                    && !context.getRemoteIncomingConnection().describesConnection(local)) {
                    both.add(context.getRemoteIncomingConnection());
                } else {
                    if (!context.getRemoteIncomingConnection().describesConnection(local)) {
                        boolean found = false;
                        //Skip connections already recorded for both directions.
                        for (ConnectionFacade connection : both) {
                            if (context.getRemoteIncomingConnection().equals(connection)) {
                                found = true;
                                break;
                            }
                        }
                        // Only connections added to both by earlier contexts are skipped, so a
                        // remote recorded here before a later context adds it to both stays in
                        // both arrays.
                        if (!found) {
                            incomingOnly.add(context.getRemoteIncomingConnection());
                        }
                    }
                    if (!context.getRemoteOutgoingConnection().describesConnection(local)) {
                        boolean found = false;
                        //Skip connections already recorded for both directions.
                        for (ConnectionFacade connection : both) {
                            if (context.getRemoteOutgoingConnection().equals(connection)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            outgoingOnly.add(context.getRemoteOutgoingConnection());
                        }
                    }
                }
            }
        }

        result[0] = both.toArray(new ConnectionFacade[both.size()]);
        result[1] = incomingOnly.toArray(new ConnectionFacade[incomingOnly.size()]);
        result[2] = outgoingOnly.toArray(new ConnectionFacade[outgoingOnly.size()]);
        return result;
    }

    private IChangeHistorySyncReport getSyncReport(IConnection remoteConnection, IProgressMonitor monitor)
        throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 1);
        // A connection that is not an IWorkspaceConnection is rejected with
        // IllegalArgumentException.
        if (!(remoteConnection instanceof IWorkspaceConnection) || !(remoteConnection instanceof IWorkspaceConnection)) {
            throw new IllegalArgumentException("only supported when comparing against workspace");
        }
        // Fetches through SyncCache using the model's compare flags and the single tick of
        // progress, and returns only the syncReport of the result.
        return SyncCache.get().fetch(getLocal(), (IWorkspaceConnection)remoteConnection, model.getCompareToFlags(),
            progress.newChild(1)).syncReport;
    }

    @Override
    public IChangeHistorySyncReport getIncomingSyncReport(IProgressMonitor monitor) throws TeamRepositoryException {
        // Two ticks: one to resolve the incoming descriptor to a connection, one to fetch the
        // report.
        SubMonitor progress = SubMonitor.convert(monitor, 2);
        IConnection remoteConnection = getRemoteIncomingConnectionDescriptor().getConnection(
            progress.newChild(1));
        return getSyncReport(remoteConnection, progress.newChild(1));
    }

    @Override
    public IChangeHistorySyncReport getOutgoingSyncReport(IProgressMonitor monitor) throws TeamRepositoryException {
        // Same as the incoming report but resolves the outgoing descriptor.
        SubMonitor progress = SubMonitor.convert(monitor, 2);
        IConnection remoteConnection = getRemoteOutgoingConnectionDescriptor().getConnection(progress.newChild(1));
        return getSyncReport(remoteConnection, progress.newChild(1));
    }

}

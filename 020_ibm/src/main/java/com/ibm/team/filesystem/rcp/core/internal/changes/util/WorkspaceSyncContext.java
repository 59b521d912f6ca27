/*
 * Tracks one local workspace connection against a remote incoming connection and a remote outgoing
 * connection, which may be the same. It draws on the component sync model shared through the
 * superclass, keeping only contexts whose outgoing team place is this exact local object. From
 * those it collects root contexts and the distinct remote connections, either together or split by
 * flow direction. Sync reports are fetched through the shared SyncCache after the remote facade is
 * resolved to a live connection. The remote fields can be swapped by setRemote while other threads
 * read them through the getters.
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

public class WorkspaceSyncContext extends MultiComponentSyncContext implements IWorkspaceSyncContext {

    /**
     * The exact object compared by identity in every filter below; a context holding an equal but
     * different connection object is not treated as part of this workspace.
     */
    final IWorkspaceConnection local;
    /**
     * Volatile so that facades replaced by setRemote are seen by threads that later call the
     * getters or the sync-report methods.
     */
    volatile ConnectionFacade incomingRemote;
    volatile ConnectionFacade outgoingRemote;

    public WorkspaceSyncContext(IComponentSyncModel model, ITeamRepository repo, IWorkspaceConnection local, ConnectionFacade remote, CompareInput input) {
        // A single remote is used for both incoming and outgoing flow.
        this(model, repo, local, remote, remote, input);
    }

    public WorkspaceSyncContext(IComponentSyncModel model, ITeamRepository repo, IWorkspaceConnection local, ConnectionFacade incomingRemote,
            ConnectionFacade outgoingRemote) {
        // No compare input is passed, so the superclass receives null.
        this(model, repo, local, incomingRemote, outgoingRemote, null);
    }

    public WorkspaceSyncContext(IComponentSyncModel model, ITeamRepository repo, IWorkspaceConnection local, ConnectionFacade incomingRemote,
            ConnectionFacade outgoingRemote, CompareInput input) {
        super(model, repo, input);
        // All three connections are required, so the getters return non-null right after
        // construction.
        Assert.isNotNull(local);
        Assert.isNotNull(incomingRemote);
        Assert.isNotNull(outgoingRemote);
        this.local = local;
        this.incomingRemote = incomingRemote;
        this.outgoingRemote = outgoingRemote;
    }

    /*
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext#getRootComponentSyncContexts()
     */
    @Override
    public IComponentSyncContext[] getRootComponentSyncContexts() {
        // The roots of the local workspace's component hierarchy become the component handles used
        // in the model lookup below.
        IComponentHierarchyResult componentHierarchy = getLocal().getComponentHierarchy(null);
        List<IComponentHandle> roots = new ArrayList<IComponentHandle>();
        for (IComponentHierarchyNode node : componentHierarchy.getRoots()) {
            roots.add(node.getComponentHandle());
        }

        // A set, so a context listed under several components, or matched again by the type check
        // below, appears only once; the returned array therefore has no fixed order.
        HashSet<IComponentSyncContext> result = new HashSet<IComponentSyncContext>();
        Map<UUID, List<IComponentSyncContext>> componentSyncContexts = getComponentSyncModel().getComponentSyncContexts(getLocal(), roots);
        for (List<IComponentSyncContext> allContextsForComponent : componentSyncContexts.values()) {
            result.addAll(allContextsForComponent);
        }

        // also add contexts of these types, even when they are not in the hierarchy
        IComponentSyncContext[] contexts = getComponentSyncContexts();
        // These candidates come from getComponentSyncContexts, so only contexts belonging to this
        // workspace are added here.
        for (int i = 0; i < contexts.length; i++) {
            IComponentSyncContext context = contexts[i];
            if (context.isOfType(64) || context.isOfType(32)) {
                result.add(context);
            }
        }
        return result.toArray(new IComponentSyncContext[result.size()]);
    }

    @Override
    public IComponentSyncContext[] getComponentSyncContexts() {
        List result = new ArrayList();
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (int i = 0; i < contexts.length; i++) {
            // Identity comparison with the local connection, not equals.
            if (contexts[i].getOutgoingTeamPlace() == local) {
                result.add(contexts[i]);
            }
        }
        return (IComponentSyncContext[]) result.toArray(new IComponentSyncContext[result.size()]);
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
     * Passing null makes both directions compare against a facade over the local workspace itself.
     */
    public void setRemote(ConnectionFacade remote) {
        if (remote == null) {
            remote = new ConnectionFacade(local);
        }
        this.incomingRemote = remote;
        this.outgoingRemote = remote;
    }

    /**
     * Passing null builds a collaboration from the local workspace to itself; the incoming and
     * outgoing facades are then taken from it separately.
     */
    public void setRemote(WorkspaceCollaboration remote) {
        if (remote == null) {
            remote = new WorkspaceCollaboration(local, local);
        }
        this.incomingRemote = remote.getIncomingCollaboration();
        this.outgoingRemote = remote.getOutgoingCollaboration();
    }

    /*
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext#getRemoteConnectionDescriptors()
     */
    @Override
    public ConnectionFacade[] getRemoteConnectionDescriptors() {
        // A set, so a facade shared by many contexts is returned once.
        HashSet<ConnectionFacade> result = new HashSet<ConnectionFacade>();

        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (IComponentSyncContext context : contexts) {
            if (context.getOutgoingTeamPlace() == local) {
                // Facades that describe the local workspace itself are left out.
                if (!context.getRemoteIncomingConnection().describesConnection(local)) {
                    result.add(context.getRemoteIncomingConnection());
                }

                // The outgoing facade is added only when it differs from the incoming one, e.g.
                // incoming A and outgoing A adds just A, while incoming A and outgoing B adds
                // both.
                if (!context.getRemoteOutgoingConnection().equals(context.getRemoteIncomingConnection())
                        && !context.getRemoteOutgoingConnection().describesConnection(local)) {
                    result.add(context.getRemoteOutgoingConnection());
                }
            }
        }
        return result.toArray(new ConnectionFacade[result.size()]);
    }

    /**
     * ordered list;
     * 
     * 0 = in and out are same
     * 
     * 1 = only in
     * 
     * 2 = only out
     * 
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext#getRemoteConnectionDescriptorsSplitByFlowDirection()
     */
    @Override
    public ConnectionFacade[][] getRemoteConnectionDescriptorsSplitByFlowDirection() {
        // The three slots follow the order in the Javadoc: shared, incoming only, outgoing only.
        ConnectionFacade[][] result = new ConnectionFacade[3][];

        HashSet<ConnectionFacade> both = new HashSet<ConnectionFacade>();
        HashSet<ConnectionFacade> incomingOnly = new HashSet<ConnectionFacade>();
        HashSet<ConnectionFacade> outgoingOnly = new HashSet<ConnectionFacade>();

        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (IComponentSyncContext context : contexts) {
            if (context.getOutgoingTeamPlace() == local) {
                // A context whose incoming and outgoing facades are equal, and not the local
                // workspace, goes to both; otherwise each side is sorted on its own, e.g. incoming
                // A with outgoing B puts A in incomingOnly and B in outgoingOnly.
                if (context.getRemoteIncomingConnection().equals(context.getRemoteOutgoingConnection())
                        && !context.getRemoteIncomingConnection().describesConnection(local)) {
                    both.add(context.getRemoteIncomingConnection());
                } else {
                    if (!context.getRemoteIncomingConnection().describesConnection(local)) {
                        boolean found = false;
                        // This scan only sees facades that earlier contexts in the loop have
                        // already placed in both.
                        for (ConnectionFacade connection : both) {
                            if (context.getRemoteIncomingConnection().equals(connection)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            incomingOnly.add(context.getRemoteIncomingConnection());
                        }
                    }
                    // The outgoing side repeats the incoming logic: skip the local workspace, skip
                    // anything already in both, otherwise record it as outgoing only.
                    if (!context.getRemoteOutgoingConnection().describesConnection(local)) {
                        boolean found = false;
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

        // Each slot is always filled, with an empty array when no facade fell into that group.
        result[0] = both.toArray(new ConnectionFacade[both.size()]);
        result[1] = incomingOnly.toArray(new ConnectionFacade[incomingOnly.size()]);
        result[2] = outgoingOnly.toArray(new ConnectionFacade[outgoingOnly.size()]);
        return result;
    }

    private IChangeHistorySyncReport getSyncReport(IConnection remoteConnection, IProgressMonitor monitor) throws TeamRepositoryException {
        // One unit of work, handed entirely to the cache fetch.
        SubMonitor progress = SubMonitor.convert(monitor, 1);
        // Only workspace connections can be compared; any other kind of connection ends in an
        // IllegalArgumentException.
        if (!(remoteConnection instanceof IWorkspaceConnection) || !(remoteConnection instanceof IWorkspaceConnection)) {
            throw new IllegalArgumentException("only supported when comparing against workspace");
        }
        // The shared SyncCache is asked for local versus remote under the model's compare flags,
        // and only the syncReport field of its result is returned.
        return SyncCache.get().fetch(getLocal(), (IWorkspaceConnection) remoteConnection, model.getCompareToFlags(), progress.newChild(1)).syncReport;
    }

    @Override
    public IChangeHistorySyncReport getIncomingSyncReport(IProgressMonitor monitor) throws TeamRepositoryException {
        // Two units: one to resolve the incoming facade into a connection, one for the report.
        SubMonitor progress = SubMonitor.convert(monitor, 2);
        IConnection remoteConnection = getRemoteIncomingConnectionDescriptor().getConnection(progress.newChild(1));
        return getSyncReport(remoteConnection, progress.newChild(1));
    }

    @Override
    public IChangeHistorySyncReport getOutgoingSyncReport(IProgressMonitor monitor) throws TeamRepositoryException {
        // Same split as the incoming case, but the outgoing facade is resolved instead.
        SubMonitor progress = SubMonitor.convert(monitor, 2);
        IConnection remoteConnection = getRemoteOutgoingConnectionDescriptor().getConnection(progress.newChild(1));
        return getSyncReport(remoteConnection, progress.newChild(1));
    }

}

/*
 * Models one comparison for a component between an outgoing context and an incoming connection.
 * The outgoing context is a workspace or baseline resolved from the outgoing connection. It holds
 * the change sets, baselines, owner handles and reports that a query fills in. getQuery hands the
 * mutator the shared QUERY, which runs a CompareToOperation over the elements. clean then fetches
 * the owner auditables through the item cache and pushes the change-set and baseline lists into
 * the two workspace nodes. Both workspace nodes sit in a synchronized list that
 * setIncomingConnectionDescriptor updates under its lock, and addActivity inserts a locally
 * created outgoing change set.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CompareInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentFlowUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncIDWorkspace;
import com.ibm.team.filesystem.rcp.core.internal.changes.operations.CompareToOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class CompareToNode implements IMutate {

    /**
     * Two child slots; getChildren returns this array itself, and addActivity replaces slot 0 with
     * the combined incoming and outgoing change sets.
     */
    public List[] children = new List[2];

    public final IContextHandle from;

    /**
     * Volatile because setIncomingConnectionDescriptor replaces it along with the incoming
     * descriptor and node.
     */
    public volatile IContextHandle to;

    /**
     * addActivity assigns a fresh list instead of adding in place, so a reader of these volatile
     * fields sees either the old or the new list as a whole.
     */
    public volatile List incomingFileChangeSets = new ArrayList();
    public volatile List outgoingFileChangeSets = new ArrayList();
    public volatile List incomingBaselines = new ArrayList();
    public volatile List outgoingBaselines = new ArrayList();

    public final OutgoingWorkspaceNode fromWorkspaceNode;

    public volatile IncomingWorkspaceNode toWorkspaceNode;

    /**
     * Synchronized list; compound updates such as swapping the incoming node lock on it so no
     * reader sees both or neither node.
     */
    volatile List activitySources;

    public final IComponentSyncContext model;

    private final IConnection outgoingConnection;

    private volatile ConnectionFacade incomingConnectionDescriptor;

    public final IComponent component;

    /**
     * vTimeTo is cleared whenever the incoming connection changes.
     */
    public SyncIDWorkspace vTimeFrom;
    public SyncIDWorkspace vTimeTo;
    public int compareToFlags;
    public IChangeHistorySyncReport changeHistorySyncReport;
    public IUpdateReport conflictReport;
    public ILogicalConflictReport logicalConflictReport;
    public ILogicalConflictReport freeFlightLogicalConflictReport;
    public List outgoingChangeSetHandles;
    public List incomingChangeSetHandles;
    public IAuditableHandle fromOwnerHandle;
    public IAuditableHandle toOwnerHandle;
    public IAuditable fromOwner;
    public IAuditable toOwner;
    public IBaseline fromBasis;
    public IBaseline toBasis;
    /**
     * Left at 0 when the flow type cannot be computed.
     */
    public int componentFlowType;
    public boolean customQuery;

    public CompareToNode(IComponentSyncContext model, IConnection from, ConnectionFacade to, IComponent c) {
        super();
        this.model = model;
        this.outgoingConnection = from;
        this.incomingConnectionDescriptor = to;
        this.component = c;

        // Only workspace and baseline connections are accepted; any other connection type is
        // rejected with IllegalArgumentException.
        if (from instanceof IWorkspaceConnection) {
            this.from = ((IWorkspaceConnection) from).getResolvedWorkspace();
        } else if (from instanceof IBaselineConnection) {
            this.from = ((IBaselineConnection) from).getResolvedBaseline();
        } else {
            throw new IllegalArgumentException("Unsupported type " + from);
        }

        this.to = incomingConnectionDescriptor.connectionHandle;

        // create the workspace nodes
        if (this.from instanceof IWorkspace) {
            fromWorkspaceNode = new OutgoingWorkspaceNode(model, (IWorkspace) this.from);
        } else {
            fromWorkspaceNode = new OutgoingWorkspaceNode(model, (IBaseline) this.from);
        }

        toWorkspaceNode = new IncomingWorkspaceNode(model, incomingConnectionDescriptor);

        activitySources = Collections.synchronizedList(new ArrayList(2));
        synchronized (activitySources) {
            activitySources.add(fromWorkspaceNode);
            activitySources.add(toWorkspaceNode);
        }

        CompareInput input = null;
        // customQuery is true only when the parent context's change input is a CompareInput that
        // asks for a custom query.
        if (model.getParentContext().getChangeInput() instanceof CompareInput)
            input = (CompareInput) model.getParentContext().getChangeInput();
        customQuery = (input != null && input.useCustomQuery()) ? true : false;

        ComponentSyncInfo info = model.getComponentSyncInfo();
        try {
            // A repository failure while determining the flow type is absorbed and falls back to
            // 0.
            componentFlowType = ComponentFlowUtil.getComponentFlowType(info);
        } catch (TeamRepositoryException e) {
            componentFlowType = 0;
        }
    }

    @Override
    public IModelMutator getModelMutator() {
        // Requires the model to be a ComponentSyncContext, whose mutator tracks this node.
        return ((ComponentSyncContext) model).mutator;
    }

    @Override
    public void markDirty() {
        // Registers this node with the mutator so it is queried and cleaned again.
        getModelMutator().markDirty(this);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate#getQuery()
     */
    @Override
    public IQuery getQuery() {
        return QUERY;
    }

    /**
     * Returns null for any context that is not a workspace, such as a baseline.
     */
    public static IAuditableHandle getOwner(IContextHandle change) {
        if (change instanceof IWorkspace) {
            IWorkspace workspace = ((IWorkspace) change);
            return workspace.getOwner();
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate#getChildren()
     */
    @Override
    public List[] getChildren() {
        return children;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate#getItems()
     */
    @Override
    public List getItems() {
        // The node has no items of its own; its content lives in the children and the workspace
        // nodes.
        return Collections.EMPTY_LIST;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate#clean(com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public void clean(final IItemCache cache, final IProgressMonitor monitor) {
        // Two units of work, one per owner fetch; a fetch is skipped when its owner handle is
        // null.
        final SubMonitor progress = SubMonitor.convert(monitor, 2);

        if (fromOwnerHandle != null) {
            fromOwner = cache.fetchCurrent(ComponentSyncUtil.getTeamRepository2(fromWorkspaceNode), fromOwnerHandle, progress.newChild(1));
        }
        if (toOwnerHandle != null) {
            toOwner = cache.fetchCurrent(ComponentSyncUtil.getTeamRepository2(toWorkspaceNode), toOwnerHandle, progress.newChild(1));
        }

        // An owner may still be null or left over from an earlier clean if its handle was not set.
        fromWorkspaceNode.update(outgoingFileChangeSets, outgoingBaselines, from, fromOwner);
        toWorkspaceNode.update(incomingFileChangeSets, incomingBaselines, incomingConnectionDescriptor, toOwner);
    }

    public ConnectionFacade getIncomingConnectionDescriptor() {
        return incomingConnectionDescriptor;
    }

    public void setIncomingConnectionDescriptor(ConnectionFacade facade) {
        this.incomingConnectionDescriptor = facade;
        // Cleared so a time recorded against the previous incoming context is not reused.
        vTimeTo = null;
        this.to = facade.connectionHandle;
        // Removal and insertion happen under one lock so concurrent readers never see a
        // half-swapped list.
        synchronized (activitySources) {
            activitySources.remove(toWorkspaceNode);
            toWorkspaceNode = new IncomingWorkspaceNode(model, facade);
            activitySources.add(toWorkspaceNode);
        }
    }

    public OutgoingChangeSetNode addActivity(IChangeSetHandle activity) {
        // Copies the outgoing list so the volatile field is only ever replaced, never mutated.
        List incoming = new ArrayList(outgoingFileChangeSets);
        OutgoingChangeSetNode changesetNode = new OutgoingChangeSetNode(getOutgoingConnection(), activity, fromWorkspaceNode);

        // set modified by to current owner
        IAuditable modifiedBy = fromWorkspaceNode.getOwner();
        if (modifiedBy instanceof IContributor)
            changesetNode.modifiedBy = (IContributor) modifiedBy;

        ((ComponentSyncContext) model).mutator.setAdded(Collections.singletonList(changesetNode));
        // The id is the negated size of the outgoing list before insertion: with three existing
        // change sets the new node gets -3, and with an empty list it gets 0.
        changesetNode.id = -incoming.size();
        incoming.add(changesetNode);
        outgoingFileChangeSets = incoming;
        fromWorkspaceNode.update(outgoingFileChangeSets, outgoingBaselines, from, fromOwner);
        // Slot 0 is rebuilt with incoming change sets first, then outgoing ones including the new
        // node.
        List tempList = new ArrayList();
        tempList.addAll(incomingFileChangeSets);
        tempList.addAll(outgoingFileChangeSets);
        // first child slot holds all change sets
        children[0] = tempList;

        return changesetNode;

    }

    /**
     * @return the outgoingConnection
     */
    public IConnection getOutgoingConnection() {
        return outgoingConnection;
    }

    /**
     * Shared and stateless; each call creates a new CompareToOperation, lets it compute items and
     * children for the elements, then runs it, letting failures propagate to the caller.
     */
    static final IQuery QUERY = new IQuery() {
        @Override
        public void computeItemsAndChildren(List elements, IQueryContext agent, IProgressMonitor monitor) throws FileSystemException,
                TeamRepositoryException {
            CompareToOperation op = new CompareToOperation(null);
            op.computeItemsAndChildren(elements, agent);
            op.run(monitor);
        }
    };

}

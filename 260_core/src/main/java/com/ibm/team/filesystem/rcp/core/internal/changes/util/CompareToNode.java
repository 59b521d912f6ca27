/*
 * Holds the state of one component compare between a source context and two target connections: a
 * workspace or baseline is the source, and there is one target for incoming changes and one for
 * outgoing changes. It is a node that the model mutator can mark dirty and recompute. The
 * constructor resolves the source handle, builds one outgoing and two incoming workspace nodes,
 * and registers them in the shared activitySources list. The shared QUERY hands batches of dirty
 * nodes to a CompareToOperation. clean then fetches the owner items named by the owner handle
 * fields and pushes the change sets and baselines into the workspace nodes, while addActivity and
 * setRemoteConnectionDescriptor change the node in place afterwards.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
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
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IItemNWayConflictReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class CompareToNode implements IMutate {

    /**
     * addActivity fills slot 0 with the combined incoming and outgoing change-set nodes. It
     * assigns a new list rather than mutating the old one, so holders of the previous list keep a
     * stable view.
     */
    public List[] children = new List[2];
    
    public final IContextHandle from;

    /**
     * Target context handles, copied from the descriptors' connectionHandle in the constructor and
     * again in setRemoteConnectionDescriptor.
     */
    public volatile IContextHandle toIncoming;
    public volatile IContextHandle toOutgoing;

    /**
     * These lists are replaced as whole lists (see addActivity) rather than edited in place;
     * volatile so other threads see a new list once it is assigned.
     */
    public volatile List<ChangeSetNode> incomingFileChangeSets = new ArrayList<ChangeSetNode>();
    public volatile List<ChangeSetNode> outgoingFileChangeSets = new ArrayList<ChangeSetNode>();

    public volatile List<BaselineGroupNode> incomingBaselines = new ArrayList<BaselineGroupNode>();
    public volatile List<BaselineGroupNode> outgoingBaselines = new ArrayList<BaselineGroupNode>();
    
    public final OutgoingWorkspaceNode fromWorkspaceNode;

    public volatile IncomingWorkspaceNode toIncomingWorkspaceNode;
    public volatile IncomingWorkspaceNode toOutgoingWorkspaceNode;

    /**
     * Synchronized list holding the source node and the two target nodes. Compound updates lock on
     * the list itself, which is the mutex Collections.synchronizedList uses internally.
     */
    volatile List activitySources;

    public final IComponentSyncContext model;

    private final IConnection fromConnection;
    
    private volatile ConnectionFacade toIncomingConnectionDescriptor;
    private volatile ConnectionFacade toOutgoingConnectionDescriptor;
    
    public final IComponent component;
    /**
     * Sync IDs per context. The two target ones are reset to null whenever the target descriptors
     * change.
     */
    public SyncIDWorkspace vTimeFrom;
    public SyncIDWorkspace vTimeToIncoming;
    public SyncIDWorkspace vTimeToOutgoing;

    public int compareToFlags;
    public IChangeHistorySyncReport incomingChangeHistorySyncReport;
    public IChangeHistorySyncReport outgoingChangeHistorySyncReport;
    public IUpdateReport conflictReport;
    public ILogicalConflictReport logicalConflictReport;
    public ILogicalConflictReport freeFlightLogicalConflictReport;

    public List<IChangeSetHandle> outgoingChangeSetHandles;
    public List<IChangeSetHandle> incomingChangeSetHandles;

    public IAuditableHandle fromOwnerHandle;
    public IAuditableHandle toIncomingOwnerHandle;
    public IAuditableHandle toOutgoingOwnerHandle;
    public IAuditable fromOwner;
    public IAuditable toIncomingOwner;
    public IAuditable toOutgoingOwner;
    public IBaseline fromBasis;
    public IBaseline toIncomingBasis;
    public IBaseline toOutgoingBasis;
    public int componentFlowType;
    public List<IItemNWayConflictReport> nWayConflictReports;

    /**
     * Throws IllegalArgumentException when fromConnection is neither a workspace nor a baseline
     * connection. Both descriptors must be non-null, because their connectionHandle is read
     * directly.
     */
    public CompareToNode(IComponentSyncContext model, IConnection fromConnection, ConnectionFacade toIncomingConnectionDescriptor, ConnectionFacade toOutgoingConnectionDescriptor, IComponent component) {
        this.model = model;
        this.fromConnection = fromConnection;
        this.toIncomingConnectionDescriptor = toIncomingConnectionDescriptor;
        this.toOutgoingConnectionDescriptor = toOutgoingConnectionDescriptor;
        this.component = component;

        if (fromConnection instanceof IWorkspaceConnection) {
            IWorkspaceConnection workspaceConnection = (IWorkspaceConnection)fromConnection;
            from = workspaceConnection.getResolvedWorkspace();
        } else if (fromConnection instanceof IBaselineConnection) {
            IBaselineConnection baselineConnection = (IBaselineConnection)fromConnection;
            from = baselineConnection.getResolvedBaseline();
        } else {
            throw new IllegalArgumentException("Unsupported type " + fromConnection);
        }

        this.toIncoming = this.toIncomingConnectionDescriptor.connectionHandle;
        this.toOutgoing = this.toOutgoingConnectionDescriptor.connectionHandle;

        // append node representing outbound workspace state
        if (from instanceof IWorkspace)
            fromWorkspaceNode = new OutgoingWorkspaceNode(model, (IWorkspace)from);
        else
            fromWorkspaceNode = new OutgoingWorkspaceNode(model, (IBaseline)from);

        // append node representing inbound workspace state
        toIncomingWorkspaceNode= new IncomingWorkspaceNode(model, this.toIncomingConnectionDescriptor);
        toOutgoingWorkspaceNode= new IncomingWorkspaceNode(model, this.toOutgoingConnectionDescriptor);
        activitySources = Collections.synchronizedList(new ArrayList(3));
        synchronized (activitySources) {
            activitySources.add(fromWorkspaceNode);
            if (toIncomingWorkspaceNode != null)
                activitySources.add(toIncomingWorkspaceNode);
            if (toOutgoingWorkspaceNode != null)
                activitySources.add(toOutgoingWorkspaceNode);
        }

        
        // Failing to determine the flow type is not fatal: componentFlowType falls back to 0.
        ComponentSyncInfo info = model.getComponentSyncInfo();
        try {
            componentFlowType = ComponentFlowUtil.getComponentFlowType(info);
        } catch (TeamRepositoryException e) {
            componentFlowType = 0;
        }
    }
    
    /**
     * Assumes the model is a ComponentSyncContext; any other IComponentSyncContext causes a
     * ClassCastException here, in markDirty and in addActivity.
     */
    public IModelMutator getModelMutator() {
        return ((ComponentSyncContext)model).mutator;
    }

    public void markDirty() {
        getModelMutator().markDirty(this);
    }
    
    /**
     * Stateless and shared by every instance. Each call builds a fresh CompareToOperation over the
     * whole batch of elements and runs it on the caller's monitor, so one operation serves many
     * nodes.
     */
    static final IQuery QUERY = new IQuery() {
        public void computeItemsAndChildren(List<? extends IMutate> elements, IQueryContext agent, IProgressMonitor monitor) 
                throws FileSystemException, TeamRepositoryException {     
            CompareToOperation operation = new CompareToOperation(null);
            operation.computeItemsAndChildren((Collection)elements, agent);
            operation.run(monitor);
        }
        
    };

    public IQuery getQuery() {
        return QUERY;
    }
    
    /**
     * Returns the owner only for a workspace handle; for a baseline or any other context handle
     * the result is null.
     */
    public static IAuditableHandle getOwner(IContextHandle handle) {
        if (handle instanceof IWorkspace)
            return ((IWorkspace)handle).getOwner();
        return null;
    }
    
    /**
     * Returns the array itself, so a slot assigned later, as in addActivity, is visible to earlier
     * callers.
     */
    @SuppressWarnings("unchecked")
    public List[] getChildren() {
        return children;
    }

    /**
     * This node contributes no items of its own, only children.
     */
    public List getItems() {
        return Collections.EMPTY_LIST;
    }

    /**
     * The monitor is split into three units, one per owner fetch. An owner whose handle is null is
     * not fetched and keeps its previous value, and its unit goes unused.
     */
    public void clean(IItemCache itemCache, IProgressMonitor monitor) {
        SubMonitor localMonitor = SubMonitor.convert(monitor, 3);
        if (fromOwnerHandle != null) {
            fromOwner = itemCache.fetchCurrent(ComponentSyncUtil.getTeamRepository2(fromWorkspaceNode), fromOwnerHandle, localMonitor.newChild(1));
        }
        if (toIncomingOwnerHandle != null) {
            toIncomingOwner = itemCache.fetchCurrent(ComponentSyncUtil.getTeamRepository2(toIncomingWorkspaceNode), toIncomingOwnerHandle, localMonitor.newChild(1));
        }
        if (toOutgoingOwnerHandle != null) {
            toOutgoingOwner = itemCache.fetchCurrent(ComponentSyncUtil.getTeamRepository2(toOutgoingWorkspaceNode), toOutgoingOwnerHandle, localMonitor.newChild(1));
        }
        
        // The source node gets the outgoing change sets and baselines, and the incoming target
        // gets the incoming ones. The outgoing target always receives fresh empty lists, so it
        // shows its connection and owner but no change sets or baselines.
        fromWorkspaceNode.update(outgoingFileChangeSets, outgoingBaselines, from, fromOwner);
        if (toIncomingWorkspaceNode != null)
            toIncomingWorkspaceNode.update(incomingFileChangeSets, incomingBaselines, toIncomingConnectionDescriptor, toIncomingOwner);
        if (toOutgoingWorkspaceNode != null)
            toOutgoingWorkspaceNode.update(new ArrayList<ChangeSetNode>(), new ArrayList<BaselineGroupNode>(), toOutgoingConnectionDescriptor, toOutgoingOwner);
    }

    public ConnectionFacade getIncomingConnectionDescriptor() {
        return toIncomingConnectionDescriptor;
    }

    public ConnectionFacade getOutgoingConnectionDescriptor() {
        return toOutgoingConnectionDescriptor;
    }

    /**
     * Both descriptors are required; a null for either is rejected with IllegalArgumentException
     * before any field changes.
     */
    public void setRemoteConnectionDescriptor(ConnectionFacade newIncomingConnectionDescriptor, ConnectionFacade newOutgoingConnectionDescriptor) {
        if (newIncomingConnectionDescriptor == null) {
            throw new IllegalArgumentException();
        }
        if (newOutgoingConnectionDescriptor == null) {
            throw new IllegalArgumentException();
        }

        this.toIncomingConnectionDescriptor = newIncomingConnectionDescriptor;
        this.toOutgoingConnectionDescriptor = newOutgoingConnectionDescriptor;
        // The target sync IDs belonged to the previous descriptors, so they are cleared.
        vTimeToIncoming = null;
        vTimeToOutgoing = null;

        this.toIncoming = newIncomingConnectionDescriptor.connectionHandle;
        this.toOutgoing = newOutgoingConnectionDescriptor.connectionHandle;
        
        // Removing each old node and adding its replacement under the list lock means a thread
        // that iterates activitySources while holding the same lock never sees a half-replaced
        // set.
        synchronized (activitySources) {
            activitySources.remove(toIncomingWorkspaceNode);
            toIncomingWorkspaceNode = new IncomingWorkspaceNode(model, newIncomingConnectionDescriptor);
            activitySources.add(toIncomingWorkspaceNode);

            activitySources.remove(toOutgoingWorkspaceNode);
            toOutgoingWorkspaceNode = new IncomingWorkspaceNode(model, newOutgoingConnectionDescriptor);
            activitySources.add(toOutgoingWorkspaceNode);                        
        }
    }
   
    /**
     * Creates an outgoing change-set node for a new change set and publishes it into the lists and
     * children at once, without waiting for a recompute.
     */
    public OutgoingChangeSetNode addActivity(IChangeSetHandle changeSet) {
        // add change set  
        List outgoingFileChangeSets = new ArrayList(this.outgoingFileChangeSets);
        OutgoingChangeSetNode cs = new OutgoingChangeSetNode(getSourceConnection(), changeSet, fromWorkspaceNode);
        // The source node's owner becomes modifiedBy only when it is a contributor; otherwise the
        // field is left untouched.
        IAuditable owner = fromWorkspaceNode.getOwner();
        if (owner instanceof IContributor)
            cs.modifiedBy = (IContributor)owner;
        ((ComponentSyncContext)model).mutator.setAdded(Collections.singletonList(cs));
        // The id is the negated count before adding: the first set added to an empty list gets 0,
        // and with two sets already listed the new one gets -2.
        cs.id = -outgoingFileChangeSets.size();
        outgoingFileChangeSets.add(cs);
        // Copy-on-write: the new list is assigned to the volatile field only once it is complete,
        // so readers see either the old list or the full new one.
        this.outgoingFileChangeSets = outgoingFileChangeSets;
        
        // update outgoing workspace node 
        fromWorkspaceNode.update(outgoingFileChangeSets, outgoingBaselines, from, fromOwner); 

        // refresh changes node
        List newChildren = new ArrayList();
        // Incoming sets come first, then outgoing ones, including the one just added.
        newChildren.addAll(incomingFileChangeSets);
        newChildren.addAll(outgoingFileChangeSets);
        children[0] = newChildren; // change notification
        return cs;
    }

    public IConnection getSourceConnection() {
        return fromConnection;
    }

    /**
     * True only when some report names both the same item and the same component; a null or empty
     * report list gives false.
     */
    public boolean hasNWayConflict(IComponentHandle theComponent, IVersionableHandle item) {
        if (nWayConflictReports == null || nWayConflictReports.isEmpty())
            return false;
        for (IItemNWayConflictReport conflict : nWayConflictReports) {
            if (conflict.item().sameItemId(item) && conflict.getComponent().sameItemId(theComponent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Component-wide variant: true when any report belongs to the given component, whatever its
     * item.
     */
    public boolean hasNWayConflict(IComponent theComponent) {
        if (nWayConflictReports == null || nWayConflictReports.isEmpty())
            return false;
        for (IItemNWayConflictReport conflict : nWayConflictReports) {
            if (conflict.getComponent().sameItemId(theComponent)) {
                return true;
            }
        }
        return false;
    }
}

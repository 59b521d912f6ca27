/*
 * Supplies the component's suspended change sets as an activity source and owns the mutator
 * machinery that keeps them current. When a workspace connection is given, the constructor builds
 * a SuspendedNode, an item cache and a model mutator, and registers the node as the mutator's
 * root. The activity list is then read straight from that node's suspendedChangeSets. Without a
 * connection none of these objects exist, so activities are empty, size is zero, and the mutator
 * and workspace are null. Name, owner, baseline and baselines are always empty or null.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.ItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.ModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.ModelMutatorFactory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Collections;
import java.util.List;

public class SuspendedActivitySource extends EventSource implements ISuspendedActivitySource  {

    private final ComponentSyncContext model;
    private final IWorkspaceConnection wc;
    volatile SuspendedNode suspendedNode;
    volatile IModelMutator mutator;
    volatile ItemCache itemCache;
    
    public SuspendedActivitySource(ComponentSyncContext model, IWorkspaceConnection wc) {
        // The local synchronization manager becomes the parent event source; the cast fails if it
        // is not an EventSource.
        super((EventSource)model.getComponentSyncModel().getLocalSynchronizationManager());
        this.model = model;
        this.wc = wc;
        if (wc != null) {
            // The node is created first because it is registered as the mutator's root once the
            // mutator exists; the node keeps this source as its owner.
            suspendedNode = new SuspendedNode(model, wc, this);
            itemCache = new ItemCache();
            mutator = ModelMutatorFactory.create(this, itemCache, model.getEventManager());
            mutator.addMutateRoot(suspendedNode);
        }
    }
    
    /**
     * Returns null when no workspace connection was given.
     */
    public ModelMutator getModelMutator() {
        return (ModelMutator)mutator;
    }

    public SuspendedNode getSuspendedNode() {
        return suspendedNode;
    }
    
    public List getActivities() {
        return suspendedNode != null ? Collections.unmodifiableList(suspendedNode.suspendedChangeSets) : Collections.EMPTY_LIST;
    }

    public int size() {
        return suspendedNode != null ? suspendedNode.suspendedChangeSets.size() : 0;
    }

    public List getBaselines() {
        return Collections.EMPTY_LIST;
    }

    public IComponentSyncContext getModel() {
        return model;
    }

    public String getName() {
        return "";
    }

    public IAuditable getOwner() {
        return null;
    }

    public String getOwnerName() {
        return "";
    }

    public ITeamRepository getTeamRepository() {
        return model.localTeamRepository();
    }

    public IContextHandle getContextHandle() {
        return model.getOutgoingConnection().getContextHandle();
    }
    
    public IWorkspace getWorkspace() {
        return wc != null ? wc.getResolvedWorkspace() : null;
    }

    public IBaseline getBaseline() {
        return null;
    }

}

/*
 * Holds the outgoing side of a component's synchronization: the activities and baselines waiting
 * to be delivered, the workspace or baseline they come from, its owner, and the conflict items
 * derived from the sync context's root reports. update and updateConflictItems replace the
 * volatile fields as a whole rather than editing them in place, so a reader sees either the old or
 * the new value. Getters return read-only views, or empty lists while a field is still null. After
 * the conflicts change, the component's unresolved source is asked to rebuild.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class OutgoingWorkspaceNode implements IOutgoingActivitySource {
    
    volatile List activities;
    volatile List baselines;
    /**
     * Holds an IWorkspace or an IBaseline, depending on the constructor used; getWorkspace and
     * getBaseline test its type and return null for the other kind.
     */
    volatile IContextHandle workspace;
    volatile IAuditable owner;
    final ComponentSyncContext context;
    /**
     * Stays null until updateConflictItems first runs; until then getConflictItems reports an
     * empty list.
     */
    volatile Collection conflicts = null;
    
    public OutgoingWorkspaceNode(IComponentSyncContext context, IWorkspace workspace) {
        this.context = (ComponentSyncContext)context;
        this.workspace = workspace;
    }
    
    public OutgoingWorkspaceNode(IComponentSyncContext context, IBaseline baseline) {
        this.context = (ComponentSyncContext)context;
        this.workspace = baseline;
    }

    public List getActivities() {
        return activities != null ? Collections.unmodifiableList(activities) : Collections.EMPTY_LIST;
    }

    public int size() {
        List activities = this.activities;
        int nBaselines = baselines == null ? 0 : baselines.size();
        int nActivities = activities == null ? 0 : activities.size();
        return nBaselines + nActivities;
    }

    public List getBaselines() {
        return baselines != null ? Collections.unmodifiableList(baselines) : Collections.EMPTY_LIST;
    }

    public IComponentSyncContext getModel() {
        return context;
    }

    public String getName() {
        return IncomingWorkspaceNode.getWorkspaceName(workspace);
    }

    public IAuditable getOwner() {
        return owner;
    }

    public String getOwnerName() {
        return IncomingWorkspaceNode.getOwnerName(owner);
    }

    public ITeamRepository getTeamRepository() {
        return context.localTeamRepository();
    }

    public IContextHandle getContextHandle() {
        return context.getOutgoingConnection().getContextHandle();
    }
    
    public IWorkspace getWorkspace() {
        return workspace instanceof IWorkspace ? (IWorkspace)workspace : null;
    }

    public IBaseline getBaseline() {
        return workspace instanceof IBaseline ? (IBaseline)workspace : null;
    }

    public Collection getConflictItems() {
        return conflicts == null ? Collections.EMPTY_LIST : Collections.unmodifiableCollection(conflicts);
    }

    public void updateConflictItems() {
        IUpdateReport updateReport = context.root.conflictReport;
        ILogicalConflictReport conflictReport = context.root.logicalConflictReport;
        // When either root report is missing, the new set is empty, so an existing conflict list
        // is updated against nothing and does not keep stale items.
        Collection newConflicts = updateReport != null && conflictReport  != null ? 
                ComponentConflictUtil.createConflictItems(updateReport, conflictReport, this) : new ArrayList();
        if (conflicts != null) {
            // The update runs on a copy, and the copy is then published, so a reader iterating the
            // current collection never sees it change.
            List oldConflicts = new ArrayList(conflicts);
            ComponentConflictUtil.update(oldConflicts, newConflicts);
            conflicts = oldConflicts;
        } else {
            conflicts = newConflicts;
        }
        ((UnresolvedSource)getModel().getUnresolvedSource()).update();
    }

    public void update(List activities, List baselines, IContextHandle workspace, IAuditable owner) {
        // The lists are stored by reference, and the getters only wrap them, so later changes the
        // caller makes show through.
        this.activities = activities;
        this.baselines = baselines;
        this.workspace = workspace;
        this.owner = owner;
    }

}

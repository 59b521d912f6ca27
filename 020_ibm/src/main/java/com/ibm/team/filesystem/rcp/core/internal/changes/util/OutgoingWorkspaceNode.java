/*
 * Holds the outgoing side of a component sync: its context, which is a workspace or a baseline,
 * the owner, the outgoing activities and baselines, and the conflict items derived from the root's
 * reports. The fields are volatile and replaced as whole values. Readers take one reference and
 * wrap it unmodifiable, and fall back to an empty list before any value is set.
 * updateConflictItems rebuilds the conflicts from the context root's update report and logical
 * conflict report, merges them into the current collection, then tells the model's unresolved
 * source to refresh.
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
	/*
	 * Must be either IWorkspace or IBaseline
	 */
	volatile IContextHandle workspace;
	volatile IAuditable owner;
	volatile List activities;
	volatile List baselines;
	final ComponentSyncContext context;
    volatile Collection conflicts = null;
    
	public OutgoingWorkspaceNode(IComponentSyncContext context, IWorkspace workspace) {
	this.context = (ComponentSyncContext) context;
	this.workspace = workspace;
	}
	
	public OutgoingWorkspaceNode(IComponentSyncContext context, IBaseline workspace) {
		this.context = (ComponentSyncContext) context;
		this.workspace = workspace;
	}
	
	public List getActivities() {
		return activities != null ? Collections.unmodifiableList(activities) : Collections.EMPTY_LIST;
	}

	public int size() {
		// The activities reference is read once into a local, so a concurrent update cannot swap
		// the list between the null check and size(). For example, 2 baselines and 3 activities
		// give 5.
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
		Collection newConflicts;
		IUpdateReport updateReport = context.root.conflictReport;	
	    ILogicalConflictReport conflictReport = context.root.logicalConflictReport;
	    // When either report is absent the new set is empty, so any existing conflicts are
	    // reconciled down to nothing rather than kept.
	    if(updateReport == null || conflictReport == null){ // no reports, so no conflicts
	    	newConflicts = new ArrayList();
	    }else{
	    	newConflicts = ComponentConflictUtil.createConflictItems(updateReport, conflictReport, this);
	    }
        // The old items are copied, reconciled against the new ones by
        // ComponentConflictUtil.update, and the copy is published in one volatile write, so
        // readers never see the collection part-way through a change.
        if(conflicts != null) {
            List oldItems = new ArrayList(conflicts);
            ComponentConflictUtil.update(oldItems, newConflicts);
            conflicts = oldItems;
        } else {
            conflicts = newConflicts;
        }
        ((UnresolvedSource)getModel().getUnresolvedSource()).update();
	}
	
	/**
	 * Each of the four writes is a separate volatile store, so readers see them one at a time, not
	 * as a single unit.
	 */
	public void update(List activities, List baselines, IContextHandle workspace, IAuditable owner) {
		this.activities = activities;
		this.baselines = baselines;
		this.workspace = workspace;
		this.owner = owner;		
	}
}

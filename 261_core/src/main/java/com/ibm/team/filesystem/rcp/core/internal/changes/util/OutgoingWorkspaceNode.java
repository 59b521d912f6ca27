/*
 * Represents the outgoing side of one component's sync state: the activities and baselines that
 * update() stores, the workspace or baseline they come from, and its owner. Conflict items are
 * rebuilt from the conflict reports held on the context's root, and after each rebuild the
 * context's unresolved source is told to refresh. Name and owner formatting reuse the static
 * helpers on IncomingWorkspaceNode.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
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

	List activities;
	List baselines;
	/**
	 * May be either a workspace or a baseline; getWorkspace and getBaseline each return it only
	 * when it has the matching type, otherwise null.
	 */
	IContextHandle workspace;
	IAuditable owner;
	ComponentSyncContext context;
	/**
	 * Null until updateConflictItems first runs; getConflictItems treats null as empty.
	 */
	Collection conflicts = null;

	public OutgoingWorkspaceNode(IComponentSyncContext context, IContextHandle workspace) {
		this.context = (ComponentSyncContext)context;
		this.workspace = workspace;
	}
	
	public List getActivities() {
		// The view wraps the list handed to update() without copying, so later changes to that
		// list show through.
		return activities != null ? Collections.unmodifiableList(activities) : Collections.EMPTY_LIST;
	}

	/**
	 * Null lists count as zero, so a node that was never updated reports 0; e.g. 2 baselines and 3
	 * activities give 5.
	 */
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
         // Both reports must be present; if either is missing the node gets an empty conflict list
         // rather than keeping the old items.
         Collection newConflicts = updateReport != null && conflictReport != null ?
        		 ComponentConflictUtil.createConflictItems(updateReport, conflictReport, OutgoingWorkspaceNode.this) : new ArrayList();
         // On later runs the old items are copied and merged with the new ones through
         // ComponentConflictUtil.update, and the merged copy replaces the field; views handed out
         // earlier still wrap the previous collection.
         if (conflicts != null) {
        	 List oldConflicts = new ArrayList(conflicts);
        	 ComponentConflictUtil.update(oldConflicts, newConflicts);
        	 conflicts = oldConflicts;
         } else {
        	 conflicts = newConflicts;
         }
			// refresh the unresolved source with the new conflicts
         ((UnresolvedSource)getModel().getUnresolvedSource()).update();
	}

	/**
	 * Stores the lists by reference; callers must not reuse them for unrelated data afterwards.
	 */
	void update(List activities, List baselines, IContextHandle workspace, IAuditable owner) {
		this.activities = activities;
		this.baselines = baselines;
		this.workspace = workspace;
		this.owner = owner;
	}

}

/*
 * Represents the outgoing side of one component's sync: the workspace or baseline being compared,
 * its owner, the pending activities and baselines, and the conflict items. update swaps in
 * activities, baselines, handle and owner but leaves conflicts alone. updateConflictItems rebuilds
 * conflicts from the reports stored on the context's root and merges them with the current ones.
 * It then tells the context's unresolved source to rebuild, so that source can see the new
 * conflicts.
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
	IContextHandle workspace;
	IAuditable owner;
	/**
	 * Kept as the concrete class because updateConflictItems reads the reports from context.root.
	 */
	ComponentSyncContext context;
	Collection conflicts = null;
	public OutgoingWorkspaceNode(IComponentSyncContext context, IContextHandle workspace) {
		// A context that is not a ComponentSyncContext fails here with ClassCastException.
		this.context = (ComponentSyncContext)context;
		this.workspace = workspace;
	}
	public List getActivities() {
		// Read-only view over the list last passed to update; it is not a copy, so it follows that
		// list.
		return activities != null ? Collections.unmodifiableList(activities) : Collections.EMPTY_LIST;
	}
	public int size() {
		List activities = this.activities;
		// Null lists count as zero, e.g. 2 baselines and no activities gives 2.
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
		// The handle may be a workspace or a baseline; each getter returns null for the other
		// kind.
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
		// If either report is missing, the new set is empty, so the merge below clears the old
		// conflicts.
		Collection newConflicts = updateReport == null || conflictReport == null ?
				new ArrayList() : ComponentConflictUtil.createConflictItems(updateReport, conflictReport, this);
		if (conflicts != null) {
			// The old items are copied and merged into the copy, which then replaces the field;
			// the previous collection object is not changed.
			List oldConflicts = new ArrayList(conflicts);
			ComponentConflictUtil.update(oldConflicts, newConflicts);
			conflicts = oldConflicts;
		} else {
			conflicts = newConflicts;
		}
		
		((UnresolvedSource)getModel().getUnresolvedSource()).update();
	}
	/**
	 * Conflicts are not recomputed here; call updateConflictItems after the root's reports change.
	 */
	public void update(List activities, List baselines, IContextHandle workspace, IAuditable owner) {
		this.activities = activities;
		this.baselines = baselines;
		this.workspace = workspace;
		this.owner = owner;
	}
}

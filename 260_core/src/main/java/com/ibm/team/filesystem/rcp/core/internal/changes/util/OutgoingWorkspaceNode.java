/*
 * Holds the outgoing side of a component sync context: the activities, baselines, owner and
 * workspace or baseline handle, plus the conflict items derived from the root context's reports.
 * All mutable fields are volatile references that update() replaces outright. Getters wrap them in
 * unmodifiable views or return empty lists while they are null. updateConflictItems merges freshly
 * built conflict items into the current set and then refreshes the model's unresolved source.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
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

/**
 * The model element for a workspace that contains outgoing activities
 */
public class OutgoingWorkspaceNode implements IOutgoingActivitySource {
	volatile List activities, baselines;
	/**
	 * Constructors store either an IWorkspace or an IBaseline here, but update() accepts any
	 * IContextHandle; getWorkspace and getBaseline return null when the handle is not of their
	 * type.
	 */
	volatile IContextHandle workspace;
	volatile IAuditable owner;
	final ComponentSyncContext context;
	/**
	 * Stays null until the first updateConflictItems call, and getConflictItems returns an empty
	 * list until then.
	 */
	volatile Collection conflicts = null;

	public OutgoingWorkspaceNode(IComponentSyncContext context, IWorkspace workspace) {
		this.context = (ComponentSyncContext)context;
		this.workspace = workspace;
	}

	public OutgoingWorkspaceNode(IComponentSyncContext context, IBaseline workspace) {
		this.context = (ComponentSyncContext)context;
		this.workspace = workspace;
	}

	@Override
	public List getActivities() {
		return activities != null ? Collections.unmodifiableList(activities) : Collections.EMPTY_LIST;
	}

	@Override
	public int size() {
		// Read once into a local so the null check and size() use the same list even if update()
		// swaps it in between.
		final List activities = this.activities;
		// For example, 2 baselines and 3 activities give a size of 5.
		final int nBaselines = this.baselines == null ? 0 : this.baselines.size();
		final int nActivities = activities == null ? 0 : activities.size();
		return nBaselines + nActivities;
	}

	@Override
	public List getBaselines() {
		return this.baselines != null ? Collections.unmodifiableList(this.baselines) : Collections.EMPTY_LIST;
	}

	@Override
	public IComponentSyncContext getModel() {
		return this.context;
	}

	@Override
	public String getName() {
		return IncomingWorkspaceNode.getWorkspaceName(this.workspace);
	}

	@Override
	public IAuditable getOwner() {
		return this.owner;
	}

	@Override
	public String getOwnerName() {
		return IncomingWorkspaceNode.getOwnerName(this.owner);
	}

	@Override
	public ITeamRepository getTeamRepository() {
		return context.localTeamRepository();
	}

	@Override
	public IContextHandle getContextHandle() {
		return context.getOutgoingConnection().getContextHandle();
	}

	@Override
	public IWorkspace getWorkspace() {
		return this.workspace instanceof IWorkspace ? (IWorkspace)this.workspace : null;
	}

	@Override
	public IBaseline getBaseline() {
		return this.workspace instanceof IBaseline ? (IBaseline)this.workspace : null;
	}

	@Override
	public Collection getConflictItems() {
		return conflicts == null ? Collections.EMPTY_LIST : Collections.unmodifiableCollection(conflicts);
	}

	public void updateConflictItems() {
		final IUpdateReport updateReport = context.root.conflictReport;
		final ILogicalConflictReport conflictReport = context.root.logicalConflictReport;
		// If either report is missing, an empty new collection is passed on instead of building
		// items.
		Collection<IConflictItem> newConflicts = updateReport != null && conflictReport != null ? ComponentConflictUtil.createConflictItems(updateReport, conflictReport, this) : new ArrayList<IConflictItem>();
		if (conflicts != null) {
			// The merge works on a copy and then assigns it, so unmodifiable views handed out
			// earlier never see the old list change.
			final List<IConflictItem> oldConflicts = new ArrayList<IConflictItem>(this.conflicts);
			ComponentConflictUtil.update(oldConflicts, newConflicts);
			this.conflicts = oldConflicts;
		} else {
			this.conflicts = newConflicts;
		}
		((UnresolvedSource)getModel().getUnresolvedSource()).update();
	}

	/**
	 * Stores the given references as they are, so the getters return views of the caller's lists.
	 */
	public void update(List activities, List baselines, IContextHandle workspace, IAuditable owner) {
		this.activities = activities;
		this.baselines = baselines;
		this.workspace = workspace;
		this.owner = owner;
	}
}

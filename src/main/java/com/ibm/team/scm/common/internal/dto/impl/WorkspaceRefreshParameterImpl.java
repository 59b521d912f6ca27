package com.ibm.team.scm.common.internal.dto.impl;

import java.util.ArrayList;
import java.util.List;

import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.ComponentStateSummary;
import com.ibm.team.scm.common.internal.dto.ContributorRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;

/**
 * A workspace state as a client last saw it, kept in fields; the lists start empty and are filled
 * in place.
 */
public class WorkspaceRefreshParameterImpl implements WorkspaceRefreshParameter {
	protected IWorkspaceHandle workspace = null;

	protected long activeState = 0L;

	protected final List<IChangeSetHandle> activeChangeSets = new ArrayList<IChangeSetHandle>();

	protected final List<ComponentStateSummary> currentComponents = new ArrayList<ComponentStateSummary>();

	protected final List<IComponentHandle> unreachableComponents = new ArrayList<IComponentHandle>();

	protected ContributorRefreshParameter contributorState = null;

	protected WorkspaceRefreshParameterImpl() {
		super();
	}

	public IWorkspaceHandle getWorkspace() {
		return workspace;
	}

	public void setWorkspace(IWorkspaceHandle value) {
		workspace = value;
	}

	public long getActiveState() {
		return activeState;
	}

	public List<IChangeSetHandle> getActiveChangeSets() {
		return activeChangeSets;
	}

	public List<ComponentStateSummary> getCurrentComponents() {
		return currentComponents;
	}

	public List<IComponentHandle> getUnreachableComponents() {
		return unreachableComponents;
	}

	public ContributorRefreshParameter getContributorState() {
		return contributorState;
	}

	public void setContributorState(ContributorRefreshParameter value) {
		contributorState = value;
	}
}

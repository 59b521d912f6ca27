package com.ibm.team.scm.common.internal.dto;

import java.util.List;

import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * The state of a workspace that a client last saw: its active change sets, the states of its
 * components, the components it could not read, and the contributor's state. An operation given
 * it answers with what has changed since (a {@link WorkspaceRefreshResult}).
 */
public interface WorkspaceRefreshParameter {

	IWorkspaceHandle getWorkspace();

	void setWorkspace(IWorkspaceHandle value);

	/**
	 * @return the state of the active change sets the client has seen, 0 for none
	 */
	long getActiveState();

	List<IChangeSetHandle> getActiveChangeSets();

	List<ComponentStateSummary> getCurrentComponents();

	List<IComponentHandle> getUnreachableComponents();

	ContributorRefreshParameter getContributorState();

	void setContributorState(ContributorRefreshParameter value);
}

package com.ibm.team.scm.common.internal.dto;

import java.util.List;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;

/**
 * What has changed in a workspace since the state a client gave in a
 * {@link WorkspaceRefreshParameter}: the workspace, its components, its active change sets and
 * current patches, and the contributor's state.
 */
public interface WorkspaceRefreshResult {

	IWorkspace getWorkspace();

	UUID getWorkspaceItemId();

	long getActiveState();

	void setActiveState(long value);

	/**
	 * @return the active change sets sent in full
	 */
	List<IChangeSet> getActiveChangeSets();

	/**
	 * @return the active change sets sent as handles, where the client has their state already
	 */
	List<IChangeSetHandle> getActiveChangeSetHandles();

	List<IChangeSetHandle> getActiveRemoved();

	List<ComponentInfo> getComponents();

	/**
	 * @return the entry of the given component in {@link #getComponents()}, or null
	 */
	ComponentInfo getComponent(IComponentHandle component);

	List<IComponentHandle> getRemovedComponents();

	List<IComponentHandle> getNewUnreachableComponents();

	List<IComponentHandle> getUnreachableComponentsRemoved();

	List<ICurrentPatch> getCurrentPatches();

	ContributorRefreshResult getContributorState();

	void setContributorState(ContributorRefreshResult value);

	/**
	 * @return a parameter that stands for the state this result brings the client to
	 */
	WorkspaceRefreshParameter createRefreshParameter();
}

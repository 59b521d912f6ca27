/*
 * Adds a suspended flag to a change set wrapper, either supplied by the caller or worked out by
 * searching the suspended change sets of the change set's component. The flag is left out of the
 * inherited equals and hashCode.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.List;

/**
 * Change set wrapper that also tracks whether the change set is suspended.
 * 
 */
public class ContributorPlaceChangeSetWrapper extends ChangeSetWrapper {

	private boolean isSuspended;
	
	public ContributorPlaceChangeSetWrapper(ITeamRepository repo, IChangeSet changeSet, boolean isSuspended) {
		super(repo, changeSet);
		this.isSuspended = isSuspended;
	}
	
	public ContributorPlaceChangeSetWrapper(ITeamRepository repo, IChangeSet changeSet) {
		super(repo, changeSet);
		// Costs one workspace-manager query per construction; if no handle matches by item id, the
		// flag keeps its default of false.
		List<IChangeSetHandle> suspendedChangeSets = SCMPlatform.getWorkspaceManager(repo).suspendedChangeSets(getChangeSet().getComponent());
		for (IChangeSetHandle suspendedHandle : suspendedChangeSets) {
			if (getChangeSet().getItemId().equals(suspendedHandle.getItemId())) {
				isSuspended = true;
				break;
			}
		}
	}
		
	public boolean isSuspended() {
		return isSuspended;
	}

	public void setSuspended(boolean value) {
		isSuspended = value;
	}
	
}

/*
 * Quick fix that makes the logged-in user the owner of the first work item of a problem that lacks
 * one; run in the base class connects, edits and saves or opens the item.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * RequireWorkItem advice delegate.
 */
public class AssignWorkItemOwnerResolutionDelegate extends AbstractWorkItemResolutionDelegate {

	public boolean mayBeApplicable (RequireWorkItemProblemObject problemObject) {
		// Offered only when the problem object reports that an owner is needed.
		return problemObject.isNeedOwner();
	}

	public void modifyWorkItem (IWorkItem workItem, IDevelopmentLine developmentLine,
			ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {
		// The owner is whoever is logged in to the repository of the problem's project area.
		workItem.setOwner(repository.loggedInContributor());
	}
}

/*
 * Quick fix that plans the first work item of a problem that lacks a target into the current
 * iteration of the team area's development line; the base class run supplies that development line
 * and saves or opens the item.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * RequireWorkItem advice delegate.
 */
public class AssignWorkItemTargetResolutionDelegate extends AbstractWorkItemResolutionDelegate {

	public boolean mayBeApplicable (RequireWorkItemProblemObject problemObject) {
		// Offered only when the problem object reports that a target is needed.
		return problemObject.isNeedTarget();		
	}

	public void modifyWorkItem (IWorkItem workItem, IDevelopmentLine developmentLine,
			ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {
		// The development line comes from the team area of the operation being advised, so the
		// target follows that team's current iteration.
		IIterationHandle iterationHandle= developmentLine.getCurrentIteration();
		workItem.setTarget(iterationHandle);
	}
}

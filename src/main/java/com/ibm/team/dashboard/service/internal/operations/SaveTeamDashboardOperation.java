/*
 * Represents saving a team dashboard as an advisable operation bound to a team area rather than a
 * project area. It uses a fixed ID, reports the single action id given at construction, and
 * returns no report from run.
 */
package com.ibm.team.dashboard.service.internal.operations;

import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Allows contributions to advice when user saves team dashboard
 *
 */

public class SaveTeamDashboardOperation extends AdvisableOperation {

	public static final String ID = "com.ibm.team.dashboard.server.saveTeamDashboard"; //$NON-NLS-1$
	private String actionId;

	public SaveTeamDashboardOperation(ITeamArea teamArea, String actionId) {
		// The team area is passed where the project variants pass a project area; the middle
		// argument is null.
		super(ID,null,teamArea);
		this.actionId = actionId;
	}
	

	public String[] getActions() throws TeamRepositoryException {
		// This is a one-element array built fresh per call from the stored action id.
		return new String[] { actionId };
	}

	public IOperationReport run(IBehaviorConfiguration config, IProgressMonitor monitor) throws TeamRepositoryException {
		// Null is returned, so running this operation produces no report.
		return null;
	}

}

/*
 * Represents saving a personal dashboard as a project-area operation under a fixed ID. It reports
 * only the action id passed at construction, and its run method does no work.
 */
package com.ibm.team.dashboard.service.internal.operations;

import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProjectOperation;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Allows contributions to advice when a user saves personal dashboard if a project context is active.
 *
 */

public class SavePersonalDashboardOperation extends ProjectOperation {

	public static final String ID = "com.ibm.team.dashboard.server.savePersonalDashboard"; //$NON-NLS-1$
	private String actionId;

	public SavePersonalDashboardOperation(IProjectArea projectArea, String actionId) {
		// The second constructor argument is passed as null; only the ID and the project area
		// identify the operation.
		super(ID, null, projectArea);
		this.actionId = actionId;
	}

	public String[] getActions() throws TeamRepositoryException {
		// A new single-element array is built on each call, and a null actionId yields an array
		// holding null.
		return new String[] { actionId };
	}

	public IOperationReport run(IBehaviorConfiguration config, IProgressMonitor monitor) throws TeamRepositoryException {
		// No report is produced; the operation only carries its identity and action.
		return null;
	}

}

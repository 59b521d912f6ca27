/*
 * Asks the build service to complete the build activity named by activityId on the given build
 * result and returns the service's operation report directly. Unlike the other runnables, it keeps
 * no result field for the caller to read.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class TeamBuildClient$1EndBuildActivityRunnable extends ProcessRunnable {

	private final TeamBuildClient client;
	private final IBuildResultHandle buildResultHandle;
	private final String activityId;

	TeamBuildClient$1EndBuildActivityRunnable(TeamBuildClient client, IBuildResultHandle buildResultHandle, String activityId) {
		super();
		this.client = client;
		this.buildResultHandle = buildResultHandle;
		this.activityId = activityId;
	}

	/**
	 * The progress monitor is not used; the whole call is one service request.
	 */
	public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
		return client.getService().completeBuildActivity(buildResultHandle, activityId);
	}
}

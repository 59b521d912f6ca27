/*
 * Starts a build activity on a build result through the build service and keeps the new activity's
 * id string. The label, parentId and autoComplete flag go to startBuildActivity unchanged, and the
 * caller reads fActivityId after run.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class TeamBuildClient$1StartBuildActivityRunnable extends ProcessRunnable {
	
	/**
	 * Null until run completes successfully.
	 */
	public String fActivityId;

	private final TeamBuildClient client;
	private final IBuildResultHandle buildResultHandle;
	private final String label;
	private final String parentId;
	private final boolean autoComplete;

	TeamBuildClient$1StartBuildActivityRunnable(TeamBuildClient client, IBuildResultHandle buildResultHandle, String label, String parentId, boolean autoComplete) {
		super();
		this.client = client;
		this.buildResultHandle = buildResultHandle;
		this.label = label;
		this.parentId = parentId;
		this.autoComplete = autoComplete;
	}


	public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
		IObjectsResponse response = client.getService().startBuildActivity(buildResultHandle, label, parentId, autoComplete);
		// Takes element 0 of the client objects, so an empty array throws
		// ArrayIndexOutOfBoundsException and an element that is not an IBuildActivityId throws
		// ClassCastException.
		IBuildActivityId actId = (IBuildActivityId)response.getClientObjects()[0];
		fActivityId = actId.getId();
		return response.getOperationReport();
	}

}

/*
 * Sets a build engine's last contact time through the build service and keeps the engine item the
 * service sends back. The caller creates the runnable, executes run, and then reads fBuildEngine.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;

import org.eclipse.core.runtime.IProgressMonitor;

class TeamBuildClient$1LastContactRunnable extends ProcessRunnable {
	
	/**
	 * Null until run completes; after that it holds the first client item of the response.
	 */
	public IBuildEngine fBuildEngine;

	private final TeamBuildClient client;
	private final IBuildEngineHandle buildEngineHandle;
	private final Timestamp lastContactTime;

	TeamBuildClient$1LastContactRunnable(TeamBuildClient client, IBuildEngineHandle buildEngineHandle, Timestamp lastContactTime) {
		super();
		this.client = client;
		this.buildEngineHandle = buildEngineHandle;
		this.lastContactTime = lastContactTime;
	}
	
	public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
		IItemsResponse response = client.getService().setLastContactTime(buildEngineHandle, lastContactTime);
		// The cast throws ClassCastException if the first client item is not an IBuildEngine.
		fBuildEngine = (IBuildEngine) response.getFirstClientItem();
		return response.getOperationReport();
	}
}

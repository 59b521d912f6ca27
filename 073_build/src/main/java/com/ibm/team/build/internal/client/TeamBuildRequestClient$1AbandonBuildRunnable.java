/*
 * Marks a build result incomplete on the server as a process runnable.
 * TeamBuildRequestClient.makeBuildIncomplete builds it, runs it through the process client
 * service, and then reads fIncompleteBuild, which holds a value only after run has executed.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class TeamBuildRequestClient$1AbandonBuildRunnable extends ProcessRunnable {

	final TeamBuildRequestClient client;
	private final IBuildResultHandle buildResultHandle;
	private final String[] properties;
	/**
	 * Filled by run from the response's first client item. The client reads it after execution and
	 * passes it to addToItemManager.
	 */
	public IBuildResult fIncompleteBuild;

	TeamBuildRequestClient$1AbandonBuildRunnable(TeamBuildRequestClient client, IBuildResultHandle buildResultHandle,
			String[] properties) {
		this.client = client;
		this.buildResultHandle = buildResultHandle;
		this.properties = properties;
	}

	public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
		IItemsResponse response = client.getService().makeBuildIncomplete(buildResultHandle, properties);
		// getFirstClientItem is used here rather than indexing getClientItems directly, as the
		// sibling runnables do.
		fIncompleteBuild = (IBuildResult) response.getFirstClientItem();
		return response.getOperationReport();
	}
}

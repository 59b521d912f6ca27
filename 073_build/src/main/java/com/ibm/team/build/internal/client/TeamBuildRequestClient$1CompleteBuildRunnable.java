/*
 * Asks the server to mark a build result complete, passing the buildNotNecessary flag through, as
 * a process runnable. TeamBuildRequestClient.makeBuildComplete executes it, then inspects
 * fCompleteBuild: a null there makes the client drop the handle from its item manager instead of
 * caching a result.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class TeamBuildRequestClient$1CompleteBuildRunnable extends ProcessRunnable {

	final TeamBuildRequestClient client;
	private final IBuildResultHandle buildResultHandle;
	private final boolean buildNotNecessary;
	private final String[] properties;
	/**
	 * Stays null when the response has no client items, and the client relies on that null to
	 * choose its delete branch.
	 */
	public IBuildResult fCompleteBuild;

	TeamBuildRequestClient$1CompleteBuildRunnable(TeamBuildRequestClient client, IBuildResultHandle buildResultHandle,
			boolean buildNotNecessary, String[] properties) {
		this.client = client;
		this.buildResultHandle = buildResultHandle;
		this.buildNotNecessary = buildNotNecessary;
		this.properties = properties;
	}

	public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
		IItemsResponse response = client.getService()
				.makeBuildComplete(buildResultHandle, buildNotNecessary, properties);
		// The length guard keeps an empty response from throwing, which leaves fCompleteBuild null
		// rather than failing the operation.
		if (response.getClientItems().length > 0) {
			fCompleteBuild = (IBuildResult) response.getClientItems()[0];
		}
		return response.getOperationReport();
	}
}

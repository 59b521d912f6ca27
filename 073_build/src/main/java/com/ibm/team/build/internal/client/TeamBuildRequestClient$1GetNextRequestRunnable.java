/*
 * Fetches the next build request for a build engine from the server as a process runnable.
 * TeamBuildRequestClient.getNextRequest creates it with the engine handle and properties, executes
 * it through the process client service, and afterwards passes fBuildRequest to addToItemManager.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class TeamBuildRequestClient$1GetNextRequestRunnable extends ProcessRunnable {

	final TeamBuildRequestClient client;
	private final IBuildEngineHandle buildEngineHandle;
	private final String[] properties;
	/**
	 * Remains null when the service response carries no client items, and that null is what the
	 * client then hands to addToItemManager.
	 */
	public IBuildRequest fBuildRequest;

	TeamBuildRequestClient$1GetNextRequestRunnable(TeamBuildRequestClient client, IBuildEngineHandle buildEngineHandle,
			String[] properties) {
		this.client = client;
		this.buildEngineHandle = buildEngineHandle;
		this.properties = properties;
	}

	public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
		IItemsResponse response = client.getService().getNextRequest(buildEngineHandle, properties);
		// Only the first client item is taken, and an empty response leaves fBuildRequest unset
		// instead of throwing.
		if (response.getClientItems().length > 0) {
			fBuildRequest = (IBuildRequest) response.getClientItems()[0];
		}
		return response.getOperationReport();
	}

}

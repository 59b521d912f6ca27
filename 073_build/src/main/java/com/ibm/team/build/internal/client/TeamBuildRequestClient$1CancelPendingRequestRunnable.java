/*
 * Cancels a pending build request on the server as a process runnable.
 * TeamBuildRequestClient.cancelPendingRequest creates it, executes it through the process client
 * service, and then reads fCanceledRequest, which is set only once run has completed.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class TeamBuildRequestClient$1CancelPendingRequestRunnable extends ProcessRunnable {

	final TeamBuildRequestClient client;
	private final IBuildRequestHandle buildRequestHandle;
	private final String[] properties;
	/**
	 * Holds the canceled request taken from the service response, or stays null if run has not
	 * been executed.
	 */
	public IBuildRequest fCanceledRequest;

	TeamBuildRequestClient$1CancelPendingRequestRunnable(TeamBuildRequestClient client,
			IBuildRequestHandle buildRequestHandle, String[] properties) {
		this.client = client;
		this.buildRequestHandle = buildRequestHandle;
		this.properties = properties;
	}

	public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
		IItemsResponse response = client.getService().cancelPendingRequest(buildRequestHandle, properties);
		// Index 0 is read without a length check, so this depends on the response carrying at
		// least one item. An empty array would raise ArrayIndexOutOfBoundsException.
		fCanceledRequest = (IBuildRequest) response.getClientItems()[0];
		return response.getOperationReport();
	}
}

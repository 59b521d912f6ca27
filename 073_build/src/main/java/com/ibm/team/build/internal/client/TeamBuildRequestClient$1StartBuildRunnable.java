/*
 * Starts the build for an existing request through the owning client's service, passing string
 * properties, and keeps the resulting build result. Call run first. It stores the response's first
 * client item as fStartedBuild and returns the operation report.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class TeamBuildRequestClient$1StartBuildRunnable extends ProcessRunnable
{

	/*
	 * The owning client
	 */
	final TeamBuildRequestClient client;
    private final IBuildRequestHandle buildRequestHandle;
    private final String[] properties;

	

	TeamBuildRequestClient$1StartBuildRunnable(TeamBuildRequestClient client, IBuildRequestHandle buildRequestHandle,
			String[] properties) {
		this.client = client;
		this.buildRequestHandle = buildRequestHandle;
		this.properties = properties;
	}

	/**
	 * Null before run. The cast in run means the first client item must be an IBuildResult, or a
	 * ClassCastException is thrown.
	 */
	public IBuildResult fStartedBuild;
	
    public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException
    {
        IItemsResponse items= client.getService().startBuild(buildRequestHandle, properties);
        // Look for a started result
        fStartedBuild= (IBuildResult) items.getFirstClientItem();
        return items.getOperationReport();
    }
}

/*
 * Claims a given build request for a build engine through the owning client's service and exposes
 * the claimed request, if there is one. Run passes the request handle, the engine handle and the
 * properties to claimRequest. It returns the operation report whether or not anything was claimed.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class TeamBuildRequestClient$2GetNextRequestRunnable extends ProcessRunnable
{

	/*
	 * The owning client
	 */
	final TeamBuildRequestClient client;
    private final IBuildRequestHandle buildRequestHandle;
    private final IBuildEngineHandle buildEngineHandle;
    private final String[] properties;

	

	TeamBuildRequestClient$2GetNextRequestRunnable(TeamBuildRequestClient client, IBuildRequestHandle buildRequestHandle,
			IBuildEngineHandle buildEngineHandle,
			String[] properties) {
		this.client = client;
		this.buildRequestHandle = buildRequestHandle;
		this.buildEngineHandle = buildEngineHandle;
		this.properties = properties;
	}

	public IBuildRequest fBuildRequest;
	
    public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException
    {
        IItemsResponse items= client.getService().claimRequest(buildRequestHandle, buildEngineHandle, properties);
        // Look for a claimed request
        if (items.getClientItems().length>0)
        	fBuildRequest= (IBuildRequest) items.getClientItems()[0];
        return items.getOperationReport();
    }
}

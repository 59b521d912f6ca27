/*
 * Asks the build service, through the owning client, to both request and start a build for one
 * definition on one engine. The caller supplies both handles at construction and invokes run. It
 * then reads fBuildRequest. The value run returns is the operation report taken from the service
 * response.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class TeamBuildRequestClient$1RequestAndStartBuildRunnable extends ProcessRunnable
{

	/*
	 * The owning client
	 */
	final TeamBuildRequestClient client;
    private final IBuildDefinitionHandle buildDefinitionHandle;
    private final IBuildEngineHandle buildEngineHandle;

	

	TeamBuildRequestClient$1RequestAndStartBuildRunnable(TeamBuildRequestClient client, IBuildDefinitionHandle buildDefinitionHandle,
			IBuildEngineHandle buildEngineHandle) {
		this.client = client;
		this.buildDefinitionHandle = buildDefinitionHandle;
		this.buildEngineHandle = buildEngineHandle;
	}

	/**
	 * Null until run completes. It holds the response's first client item cast to IBuildRequest,
	 * so any other item type there makes run throw ClassCastException.
	 */
	public IBuildRequest fBuildRequest;
	
    public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException
    {
    	IItemsResponse items= client.getService().requestAndStartBuild(buildDefinitionHandle, buildEngineHandle);
        // The first client item is the request
        fBuildRequest= (IBuildRequest) items.getFirstClientItem();
        return items.getOperationReport();
    }
}

/*
 * Asks the owning client's service for the next build request of a definition given by its string
 * id, for one engine, and exposes that request if one comes back. No request handle is passed,
 * only the definition id, the engine handle and the properties. Run sets fBuildRequest only when
 * the client item array is non-empty and returns the operation report in every case.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class TeamBuildRequestClient$3GetNextRequestRunnable extends ProcessRunnable
{

	final TeamBuildRequestClient client;
    private final String buildDefinitionId;
    private final IBuildEngineHandle buildEngineHandle;
    private final String[] properties;

	

	TeamBuildRequestClient$3GetNextRequestRunnable(TeamBuildRequestClient client, String buildDefinitionId,
			IBuildEngineHandle buildEngineHandle,
			String[] properties) {
		this.client = client;
		this.buildDefinitionId = buildDefinitionId;
		this.buildEngineHandle = buildEngineHandle;
		this.properties = properties;
	}

	/**
	 * Remains null after run when the response holds no client items, so callers must check it
	 * before use.
	 */
	public IBuildRequest fBuildRequest;
	
    public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException
    {
        IItemsResponse items= client.getService().getNextRequestByBuildDefinition(buildDefinitionId, buildEngineHandle, properties);
        // Look for the next request
        if (items.getClientItems().length>0)
        	fBuildRequest= (IBuildRequest) items.getClientItems()[0];
        return items.getOperationReport();
    }
}

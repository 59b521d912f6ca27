/*
 * Submits a build request described by a single parameter object through the owning client's
 * service's requestBuild2. Run stores the response's first client item, cast to IBuildRequest, in
 * fBuildRequest and returns the operation report. The field is null until run finishes.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class TeamBuildRequestClient$2RequestBuildRunnable extends ProcessRunnable
{

	final TeamBuildRequestClient client;
    /**
     * Held exactly as given. Nothing here checks it before it is passed to the service.
     */
    private final IBuildRequestParams params;

	

	TeamBuildRequestClient$2RequestBuildRunnable(TeamBuildRequestClient client, IBuildRequestParams params) {
		this.client = client;
		this.params = params;
	}

	public IBuildRequest fBuildRequest;
	
    public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException
    {
        IItemsResponse items= client.getService().requestBuild2(params);
        // The first client item is the new request
        fBuildRequest= (IBuildRequest) items.getFirstClientItem();
        return items.getOperationReport();
    }
}

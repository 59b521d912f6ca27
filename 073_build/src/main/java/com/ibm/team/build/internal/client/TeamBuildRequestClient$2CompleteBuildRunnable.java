/*
 * Marks a build result complete with a given status through the owning client's service and keeps
 * the completed result. Run sends the status as its enum constant name string together with the
 * properties. It stores item zero of the client items as fCompleteBuild and returns the operation
 * report.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class TeamBuildRequestClient$2CompleteBuildRunnable extends ProcessRunnable
{

	/*
	 * The owning client
	 */
	final TeamBuildRequestClient client;
    private final IBuildResultHandle buildResultHandle;
    /**
     * Must not be null: run calls name() on it before contacting the service, so a null status
     * throws NullPointerException.
     */
    private final BuildStatus buildStatus;


	private final String[] properties;

	

	TeamBuildRequestClient$2CompleteBuildRunnable(TeamBuildRequestClient client, IBuildResultHandle buildResultHandle,
			BuildStatus buildStatus, String[] properties) {
		this.client = client;
		this.buildResultHandle = buildResultHandle;
		this.buildStatus = buildStatus;
		this.properties = properties;
	}

	public IBuildResult fCompleteBuild;
	
    public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException
    {
        IItemsResponse items= client.getService().makeBuildCompleteWithStatus(buildResultHandle, buildStatus.name(), properties);
        // The first client item is the completed build
    	fCompleteBuild= (IBuildResult) items.getClientItems()[0];
        return items.getOperationReport();
    }
}

/*
 * Submits a new build request for a definition through the owning client's service, carrying
 * property additions, property deletions and two flags, and exposes the created request
 * afterwards. The constructor captures every argument unchanged. Run passes them in that same
 * order to requestBuild, stores the first client item as fBuildRequest and returns the response's
 * operation report.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class TeamBuildRequestClient$1RequestBuildRunnable extends ProcessRunnable
{

	/*
	 * The owning client
	 */
	final TeamBuildRequestClient client;
    private final IBuildDefinitionHandle buildDefinitionHandle;
    /**
     * Both arrays are kept by reference, not copied here, so any change a caller makes to them
     * before run is what the service receives.
     */
    private final IBuildProperty[] newOrModifiedBuildProperties;
	private final IBuildProperty[] deletedBuildProperties;
	private final boolean allowDuplicateRequests;
    private final boolean personalBuild;
	

	TeamBuildRequestClient$1RequestBuildRunnable(TeamBuildRequestClient client, IBuildDefinitionHandle buildDefinitionHandle,
			IBuildProperty[] newOrModifiedBuildProperties,
			IBuildProperty[] deletedBuildProperties, boolean allowDuplicateRequests,
			boolean personalBuild) {
		this.client = client;
		this.buildDefinitionHandle = buildDefinitionHandle;
		this.newOrModifiedBuildProperties = newOrModifiedBuildProperties;
		this.deletedBuildProperties = deletedBuildProperties;
		this.allowDuplicateRequests = allowDuplicateRequests;
		this.personalBuild = personalBuild;
	}

	/**
	 * Stays null until run has returned, so read it only afterwards. The cast in run needs the
	 * first client item to be an IBuildRequest.
	 */
	public IBuildRequest fBuildRequest;
	
    public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException
    {
    	IItemsResponse items= client.getService().requestBuild(buildDefinitionHandle, newOrModifiedBuildProperties, deletedBuildProperties, allowDuplicateRequests, personalBuild);
        // The first client item is the new request
        fBuildRequest= (IBuildRequest) items.getFirstClientItem();
        return items.getOperationReport();
    }
}

/*
 * Asks the build SCM service for the incoming changes of a snapshot connector item. The service
 * proxy is looked up from the stored context on every call rather than cached. The caller's
 * Eclipse progress monitor is wrapped into a repository progress monitor before the request is
 * sent.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.internal.common.ITeamBuildScmService;
import com.ibm.team.build.internal.common.model.dto.IIncomingChangesResponse;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.ThreadCheck;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A client library for communicating with the build scm participant
 * 
 */
public class TeamBuildScmClient implements ITeamBuildScmClient {

	/**
	 * Set once by the constructor and never null afterwards, since the constructor rejects a null
	 * context with IllegalArgumentException.
	 */
	private IClientLibraryContext clientLibraryContext;

	/**
	 * Constructor
	 */
	public TeamBuildScmClient(IClientLibraryContext context) {
		if(context == null)
			throw new IllegalArgumentException();
		clientLibraryContext = context;
	}

	private ITeamBuildScmService getScmBuildParticipantService() throws TeamRepositoryException {
		return (ITeamBuildScmService) clientLibraryContext.getServiceInterface(ITeamBuildScmService.class);
	}

	public IIncomingChangesResponse incomingChanges(IItemHandle snapshotConnectorHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		// Runs before the monitor wrapping and the service lookup, so a refusal here stops the
		// call before any service work begins.
		ThreadCheck.checkLongOpsAllowed();
		
		IRepositoryProgressMonitor progressMonitor = IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor);
		ITeamBuildScmService service = getScmBuildParticipantService();
		return service.incomingChanges(snapshotConnectorHandle, progressMonitor);
	}
	
	

}

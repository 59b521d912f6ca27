package com.ibm.team.build.logging.client;

import com.ibm.team.build.common.logging.ILiveLogMessage;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Allows the calling client to publish live build messages to the Jazz
 * instance. The messages can then be consumed by another application.
 * 
 * @noimplement This interface is not intended to be implemented by clients.
 * @noextend This interface is not intended to be extended by clients.
 * 
 * 
 */
public interface ILiveLogger extends ILiveLogClient {

	/**
	 * Publish build progress information.
	 * 
	 * @param progressMesage
	 *            The details of the progress to be published.
	 * 
	 * @throws TeamRepositoryException
	 */
	public void publishBuildProgress(ILiveLogMessage progressMesage) throws TeamRepositoryException;
}

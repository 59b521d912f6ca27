package com.ibm.team.repository.service.setup;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A service for querying if the setup has been run.
 */
public interface ISetupStatusService {
	/**
	 * @return whether the setup was run
	 * @throws TeamRepositoryException if an error occurs
	 */
	public boolean hasSetupBeenRun() throws TeamRepositoryException;
}

package com.ibm.team.repository.service.compatibility.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Implementations publish validity as a service property. refreshState recomputes it, while
 * getStatus rechecks only when the last known state is invalid.
 */
public interface IJtsConfigurationStateService {

	/**
	 * Triggers a full refresh of the state of Jts Configuration for the
	 * server.
	 */
	public void refreshState();

	/**
	 * @return A string describing how the configuration is invalid. Returns
	 *         null if it is valid; will recheck the Jts Configuration for the
	 *         server if the current state is invalid. The string returned is
	 *         suitable to be returned to a user.
	 * @throws TeamRepositoryException
	 */
	public String getStatus() throws TeamRepositoryException;

}

package com.ibm.team.repository.service.setup;

import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * Exposed as a REST service.
 */
public interface ISetupConfigurationRestService extends ITeamModelledRestService {
	/**
	 * Returns true if the setup has previously been run successfully
	 */
	public boolean getHasSetupBeenCompleted();
}

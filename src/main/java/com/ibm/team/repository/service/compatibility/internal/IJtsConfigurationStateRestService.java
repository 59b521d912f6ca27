package com.ibm.team.repository.service.compatibility.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * REST view of the JTS configuration status. A null result means valid or not yet known, so
 * callers must treat null as success.
 */
public interface IJtsConfigurationStateRestService extends ITeamModelledRestService {

	/**
	 * Returns a validation result. If the return value is null, then
	 * the configuration is valid. Otherwise, the response is an error message.
	 * 
	 * @return String validation result
	 * @throws TeamRepositoryException
	 */
	public String getJtsConfigurationStatus() throws TeamRepositoryException;

}

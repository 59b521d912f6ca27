/*
 * Serves the JTS configuration status over REST by passing the call straight to the state service.
 * A null result means the configuration is valid; otherwise the string is the user-facing error.
 */
package com.ibm.team.repository.service.compatibility.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

public class JtsConfigurationStateRestService extends AbstractService implements IJtsConfigurationStateRestService {

	@Override
	public String getJtsConfigurationStatus() throws TeamRepositoryException {
		return getJtsConfigurationStateService().getStatus();
	}

	private IJtsConfigurationStateService getJtsConfigurationStateService() {
		return getService(IJtsConfigurationStateService.class);
	}

}

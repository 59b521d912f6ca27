/*
 * Shared plumbing for the mode-routing license services. It looks up the server mode and
 * compatibility license services by class on each call, and isThisJazzTeamServer() reports whether
 * the server provides core integration services.
 */
package com.ibm.team.repository.service.internal.license.jts;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.compatibility.license.ICompatibilityLicenseService;

public abstract class AbstractJtsLicenseService extends AbstractService {

	protected IServerModeService getServerModeService() {
		return (IServerModeService) getService(IServerModeService.class);
	}

	protected ICompatibilityLicenseService getCompatibilityLicenseService() {
		return (ICompatibilityLicenseService) getService(ICompatibilityLicenseService.class);
	}

	protected boolean isThisJazzTeamServer() {
		return getServerModeService().providesCoreIntegrationServices();
	}
}

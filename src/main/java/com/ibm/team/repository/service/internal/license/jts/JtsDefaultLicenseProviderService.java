/*
 * Answers default license id queries from the internal provider when the server provides core
 * integration services, and from the compatibility license service otherwise. The mode is
 * re-tested on each call.
 */
package com.ibm.team.repository.service.internal.license.jts;

import com.ibm.team.repository.common.IDefaultLicenseProviderService;
import com.ibm.team.repository.common.TeamRepositoryException;

public class JtsDefaultLicenseProviderService extends AbstractJtsLicenseService implements IDefaultLicenseProviderService {

	@Override
	public String getDefaultLicenseId() throws TeamRepositoryException {
		// Both methods use the same test, so while the mode holds steady, the single id and the id
		// array come from the same backend.
		if (isThisJazzTeamServer()) {
			return getInternalDefaultLicenseProviderService().getDefaultLicenseId();
		}
		return getCompatibilityLicenseService().getDefaultLicenseId();
	}

	@Override
	public String[] getDefaultLicenseIds() throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalDefaultLicenseProviderService().getDefaultLicenseIds();
		}
		return getCompatibilityLicenseService().getDefaultLicenseIds();
	}

	/**
	 * Looked up by class on each call, like the inherited lookups.
	 */
	private IInternalDefaultLicenseProviderService getInternalDefaultLicenseProviderService() {
		return (IInternalDefaultLicenseProviderService) getService(IInternalDefaultLicenseProviderService.class);
	}

}

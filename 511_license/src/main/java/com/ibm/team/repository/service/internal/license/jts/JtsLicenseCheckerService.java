package com.ibm.team.repository.service.internal.license.jts;

import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.service.ILicenseChecker;
import com.ibm.team.repository.service.compatibility.license.ICompatibilityLicenseCheckerService;

/**
 * Delegates to a specific implementation of ILicenseChecker based on whether the JTS is running in Jazz Team Server mode.
 * If it is in Jazz Team Server mode, then the Jazz Team Server specific implementation will be used. Otherwise, the
 * compatibility implementation is used.
 */
public class JtsLicenseCheckerService extends AbstractJtsLicenseService implements ILicenseChecker {

	/**
	 * A LicenseNotGrantedException from either delegate reaches the caller unchanged; nothing is
	 * caught here.
	 */
	@Override
	public void assertLicense(String operationId) throws LicenseNotGrantedException {
		if (isThisJazzTeamServer()) {
			this.getInternalLicenseCheckerService().assertLicense(operationId);
		} else {
			this.getCompatibilityLicenseCheckerService().assertLicense(operationId);
		}
	}

	@Override
	public boolean isOperationAllowed(String operationId) {
		if (isThisJazzTeamServer()) {
			return getInternalLicenseCheckerService().isOperationAllowed(operationId);
		}
		return getCompatibilityLicenseCheckerService().isOperationAllowed(operationId);
	}

	/**
	 * Both checker lookups happen on each call, so only the implementation for the current mode is
	 * looked up.
	 */
	private IInternalLicenseCheckerService getInternalLicenseCheckerService() {
		return (IInternalLicenseCheckerService) this.getService(IInternalLicenseCheckerService.class);
	}

	private ICompatibilityLicenseCheckerService getCompatibilityLicenseCheckerService() {
		return (ICompatibilityLicenseCheckerService) this.getService(ICompatibilityLicenseCheckerService.class);
	}
}

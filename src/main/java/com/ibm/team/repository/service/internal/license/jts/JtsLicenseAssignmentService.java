/*
 * Routes the unassigning of all of a contributor's licenses. In core mode it goes to the internal
 * license assignment service; otherwise it goes to the compatibility license service, the same
 * fallback JtsLicenseService uses.
 */
package com.ibm.team.repository.service.internal.license.jts;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.ILicenseAssignmentService;
import com.ibm.team.repository.service.internal.license.IInternalLicenseAssignmentService;

public class JtsLicenseAssignmentService extends AbstractJtsLicenseService implements ILicenseAssignmentService {

	@Override
	public void unassignAllLicenses(IContributorHandle contributor) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			this.getInternalLicenseAssignmentService().unassignAllLicenses(contributor);
		} else {
			this.getCompatibilityLicenseService().unassignAllLicenses(contributor);
		}
	}

	/**
	 * Looked up by class on each call and cast, so no reference is held between calls.
	 */
	private IInternalLicenseAssignmentService getInternalLicenseAssignmentService() {
		return (IInternalLicenseAssignmentService) this.getService(IInternalLicenseAssignmentService.class);
	}
}

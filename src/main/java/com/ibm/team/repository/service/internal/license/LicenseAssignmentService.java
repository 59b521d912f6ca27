/*
 * Forwards the removal of all of a contributor's licenses to an ILicenseAdminService, which must
 * be supplied through setLicenseAdminService first.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

public class LicenseAssignmentService extends AbstractService implements IInternalLicenseAssignmentService {

	private ILicenseAdminService adminService = null;
	
	@Override
	public void unassignAllLicenses(IContributorHandle contributor) throws TeamRepositoryException {
		// Until the setter has supplied a service, calls fail with IllegalStateException instead
		// of reaching the admin service. Passing null to the setter returns it to that state.
		if (adminService == null) {
			throw new IllegalStateException("The required service: ILicenseAdminService is not available."); //$NON-NLS-1$
		} else 
			adminService.unassignAllLicenses(contributor);
	}

	@Override
	public void setLicenseAdminService(ILicenseAdminService adminService) {
		this.adminService = adminService;
	}


}

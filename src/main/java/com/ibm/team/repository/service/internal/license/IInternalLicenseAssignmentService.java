/*
 * Extends the license assignment service with a setter through which it receives the license admin
 * service.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.service.internal.ILicenseAssignmentService;

public interface IInternalLicenseAssignmentService extends
		ILicenseAssignmentService {

	void setLicenseAdminService(ILicenseAdminService licenseAdminService);

}

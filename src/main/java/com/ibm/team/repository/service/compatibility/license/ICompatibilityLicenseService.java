/*
 * Joins the license, license admin, second admin and default license provider contracts into one
 * type without adding members, so a single implementation can serve all four.
 */
package com.ibm.team.repository.service.compatibility.license;

import com.ibm.team.repository.common.IDefaultLicenseProviderService;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.ILicenseAdminService2;
import com.ibm.team.repository.common.ILicenseService;

public interface ICompatibilityLicenseService extends ILicenseService, ILicenseAdminService, ILicenseAdminService2, IDefaultLicenseProviderService {
	// empty
}

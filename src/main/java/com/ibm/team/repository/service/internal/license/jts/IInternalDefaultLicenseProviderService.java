/*
 * Adds no members; it gives the internal default license provider its own lookup type.
 */
package com.ibm.team.repository.service.internal.license.jts;

import com.ibm.team.repository.common.IDefaultLicenseProviderService;

public interface IInternalDefaultLicenseProviderService extends IDefaultLicenseProviderService {

}

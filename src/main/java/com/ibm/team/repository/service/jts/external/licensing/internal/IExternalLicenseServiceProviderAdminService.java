/*
 * Admin operation that lists the registered external license providers.
 */
package com.ibm.team.repository.service.jts.external.licensing.internal;

import com.ibm.team.repository.service.internal.dto.ExternalLicenseServiceProviderDTO;

public interface IExternalLicenseServiceProviderAdminService {

	ExternalLicenseServiceProviderDTO[] getRegisteredProviders();

}

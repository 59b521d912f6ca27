/*
 * Admin REST operations on external license providers: listing the registered providers, and
 * checking one provider's status, selected through the params' providerId. The license server
 * diagnostic uses both to decide which token status to report.
 */
package com.ibm.team.repository.service.jts.external.licensing.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.ExternalLicenseServiceProviderDTO;
import com.ibm.team.repository.service.internal.dto.StatusDTO;
import com.ibm.team.repository.service.internal.license.IExternalLicenseProvider;

public interface IExternalLicenseServiceProviderAdminRestService extends ITeamModelledRestService {

	ExternalLicenseServiceProviderDTO[] getRegisteredProviders();
	
	StatusDTO getStatus(IExternalLicenseProvider.StatusCheckParams params) throws TeamRepositoryException;
	
}

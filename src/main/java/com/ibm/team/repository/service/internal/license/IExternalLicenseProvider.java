package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.service.internal.dto.ExternalLicenseServiceProviderDTO;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

/**
 * This is the governor between each type of external licensing server. There is one of these services for each
 * external licensing protocol.
 * 
 *
 */
public interface IExternalLicenseProvider {
	
	/**
	 * Get a cached list of registered ExternalLicenseServiceProviders from the ExternalLicenseProviderRegistry
	 * 
	 * @return
	 */
	ExternalLicenseServiceProviderDTO[] getRegisteredProviders();
	
	/**
     * Get the status of a provider by it's id, and update the status if the health check criteria have expired
     * 
     * @param params holds the id of the configured external licensing provider
     * 
     * @return the status
     * 
     * @throws TeamRepositoryException
     */
    StatusDTO getStatus(StatusCheckParams params) throws TeamRepositoryException;
	
    /**
     * Parameters for getStatus. The provider's status is refreshed once its health check criteria
     * have expired.
     */
    public final static class StatusCheckParams implements IParameterWrapper {

        /**
         * Id of the configured external licensing provider to query.
         */
        public String providerId;
        
    }
}

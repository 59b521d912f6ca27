package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.team.enterprise.build.preprocess.service.IConfigurationPropertyProviderService;
import com.ibm.team.repository.service.AbstractService;

/**
 * Service that returns build configuration properties from the service configuration.
 */

public class ConfigurationPropertyProviderService extends AbstractService implements IConfigurationPropertyProviderService {

    
	public ConfigurationPropertyProviderService() {
		super();
	}

	
	/**
     * Get configuration property that controls whether only outgoing changesets should be considered while processing personal builds.
     * @return true if only outgoing changesets should be considered while processing personal builds.
     */
    @Override
    public boolean isConsiderOnlyOutgoingChangesetsInPersonalBuild(){
		
        // The value is read by this exact key, so renaming the key changes which configuration
        // entry is consulted.
        return getBooleanConfigProperty("considerOnlyOutgoingChangesetsInPersonalBuild"); //$NON-NLS-1$
    }

}

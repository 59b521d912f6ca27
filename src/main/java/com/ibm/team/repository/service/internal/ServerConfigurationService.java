/*
 * Resolves a ServiceConfiguration from the OSGi services manager by implementation class name and
 * turns a missing configuration into a TeamRepositoryException instead of returning null.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.nls.Messages;

/**
 * Implementation of the ServerConfigurationService.
 */
public class ServerConfigurationService extends AbstractService implements IServerConfigurationService {

    /**
     * Default constructor.
     */
    public ServerConfigurationService() {
        super();
    }

    /**
     * @see com.ibm.team.repository.service.internal.IServerConfigurationService#getConfiguration(java.lang.String)
     */
    @Override
	public ServiceConfiguration getConfiguration(String implementationClass) throws TeamRepositoryException {
        ServiceConfiguration config = OsgiServicesManager.INSTANCE.getServiceConfigurationForImplementation(implementationClass);
        // Null means no configuration is registered for that class name; the exception message is
        // bound with the requested name.
        if (config==null)
        	throw new TeamRepositoryException(NLS.bind(Messages.getClientString("ServerConfigurationService.ConfigurationNotFound"), implementationClass)); //$NON-NLS-1$
        return config;
    }
}

package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;

/**
 * Interface to the service for accessing per-service configuration entries.
 */
public interface IServerConfigurationService {

    /**
     * Loads the configuration for the specified service interface name.
     *
     * @param service name of the service interface for which to load configuration.
     * @return the configuration for the specified service
     * @throws TeamRepositoryException when there is an error retrieving the configuration information.
     */
    ServiceConfiguration getConfiguration(String service) throws TeamRepositoryException;
}

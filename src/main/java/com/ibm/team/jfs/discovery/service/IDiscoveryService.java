package com.ibm.team.jfs.discovery.service;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The annotation is on the interface, so it covers every operation below. The contributions for
 * one application are kept under its appId. Callers pass refresh=true only on the first scheduled
 * registration run and false for friend add, update and remove events.
 */
@AllowAnonymousAccess
public interface IDiscoveryService extends ITeamRestService {

    /**
     * Updates the services contributed by the application indicated by {@code appId}.
     * 
     * @param url application services catalog resource
     * @param appId application identifier
     * @param appName application name
     * @param internal whether the application is internal
     * @param refresh whether the contributions are fully refreshed
     * @throws TeamRepositoryException
     */
    public void updateServiceContributions(String url, String appId, String appName, boolean internal, boolean refresh)
        throws TeamRepositoryException;

    /**
     * Updates the services contributed by JTS.
     * 
     * @param refresh whether the contributions are fully refreshed
     * @throws TeamRepositoryException
     */
    public void updateJtsServiceContributions(boolean refresh) throws TeamRepositoryException;

    /**
     * Removes the service contributions of the given application.
     * 
     * @param appId application identifier.
     * @throws TeamRepositoryException
     */
    public void removeServiceContributions(String appId) throws TeamRepositoryException;

    /**
     * Get the application identifiers for all applications contributing to this service registry
     * 
     * @return the application identifiers of all applications contributing services to this repository
     * @throws TeamRepositoryException
     */
    public String[] getAllApplicationIdentifiers() throws TeamRepositoryException;
}

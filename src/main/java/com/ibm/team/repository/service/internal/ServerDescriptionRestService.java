/*
 * Answers server-description queries by delegating each getter to the server mode service or the
 * server description service. Both are looked up on each call, and the class keeps no state of its
 * own.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerDescriptionRestService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.TeamRawService;

public class ServerDescriptionRestService extends TeamRawService implements IServerDescriptionRestService {
    @Override
    public boolean getIsJazzTeamServer() throws TeamRepositoryException {
        return getServerModeService().isThisJazzTeamServer();
    }

    @Override
    public String getConfiguredJazzTeamServerURI() throws TeamRepositoryException {
        // In ServerDescriptionService this returns the "server.jts.url" property with its trailing
        // slash trimmed, or null when the property is unset or empty.
        return getServerDescriptionService().getConfiguredJazzTeamServerURI();
    }

    @Override
    public String getJazzTeamServerURI() throws TeamRepositoryException {
        // Unlike the configured value, ServerDescriptionService falls back to the public URI root
        // and then the public repository URL, and adds a trailing slash. So a configured
        // ".../jts/" comes back as ".../jts" above but ".../jts/" here.
        return getServerDescriptionService().getJazzTeamServerURI();
    }

    @Override
    public boolean getIsApplication() throws TeamRepositoryException {
        return getServerModeService().isThisApplication();
    }

    @Override
    public boolean getIsStandalone() throws TeamRepositoryException {
        return getServerModeService().isThisStandalone();
    }

    @Override
    public String getServerModeString() {
        return getServerModeService().getServerModeString();
    }

    private IServerDescriptionService getServerDescriptionService() {
        return getService(IServerDescriptionService.class);
    }

    private IServerModeService getServerModeService() {
        return getService(IServerModeService.class);
    }
}

/*
 * Answers discovery lookups with fixed values: the URL passed in comes back unchanged for the
 * public repository and auth server URLs, both no-argument getters return the "unknown"
 * placeholder, and expiresLater always reports false.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.service.TeamRawService;

public class ServerRenameRootServicesService extends TeamRawService implements IServerRenameRootServicesService {

    private static final String UNKNOWN_URL = "unknown"; //$NON-NLS-1$

    @Override
    public String getPublicRepositoryUrl(String requestURL) {
        return requestURL;
    }

    @Override
    public String getJazzTeamServerUrl() {
        return UNKNOWN_URL;
    }

    @Override
    public String getAuthServerUrl(String repoURL) {
        return repoURL;
    }

    @Override
    public String getAuthRealmName() {
        return UNKNOWN_URL;
    }

    @Override
    public boolean expiresLater() {
        return false;
    }
}

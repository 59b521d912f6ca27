/*
 * Supplies the values a root services discovery document needs, reading them on each call from the
 * server description and servlet configuration services that AbstractService's getService looks
 * up. The auth server URL defaults to the caller's repository URL and switches to the Jazz Team
 * Server URL, minus its trailing slash, only when that URL is set and delegated authentication is
 * enabled.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.IServletConfigurationService;

public class DefaultRootServicesService extends AbstractService implements IDefaultRootServiceService {

    @Override
    protected void activate() {
        super.activate();
    }

    @Override
    protected void deactivate() {
        super.deactivate();
    }

    @Override
    public String getPublicRepositoryUrl(String requestURL) {

        // The requestURL argument is not used, so every request gets the same configured public
        // URL.
        String publicURL = super.getPublicRepositoryURL();

        return publicURL;
    }

    @Override
    public String getAuthServerUrl(String repoUrl) {
        String authServerUrl = repoUrl;
        String jtsUrl = getServerDescriptionService().getJazzTeamServerURI();
        // A null or empty JTS URI leaves the passed repoUrl as the result.
        if (jtsUrl != null && jtsUrl.length() != 0) {
            jtsUrl = UriUtil.trimTrailingSlash(jtsUrl);
            if (servletConfigurationService().useDelegatedAuthentication()) {
                // if set, always use that rather than defaulting
                authServerUrl = jtsUrl;
            }
        }
        return authServerUrl;
    }

    @Override
    public String getJazzTeamServerUrl() {
        String jtsUrl = getServerDescriptionService().getJazzTeamServerURI();
        // A null or empty value is returned unchanged rather than trimmed.
        if (jtsUrl != null && jtsUrl.length() != 0) {
            jtsUrl = UriUtil.trimTrailingSlash(jtsUrl);
        }

        return jtsUrl;
    }

    @Override
    public String getAuthRealmName() {
        String authRealm = getServerDescriptionService().getAuthRealmName();
        return authRealm;
    }

    @Override
    public boolean expiresLater() {
        // a configured public URI root allows a longer expiry for the discovery document
        if (((IServerDescriptionService) getService(IServerDescriptionService.class)).getPublicUriRoot() != null) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Get the servlet configuration service
     * 
     * @return the servlet configuration service
     */
    private IServletConfigurationService servletConfigurationService() {
        // Looked up on every call rather than cached in a field.
        return (IServletConfigurationService) getService(IServletConfigurationService.class);
    }

    /**
     * Get the server description service
     * 
     * @return the server description service
     */
    private IServerDescriptionService getServerDescriptionService() {
        return ((IServerDescriptionService) getService(IServerDescriptionService.class));
    }
}

package com.ibm.team.repository.service.internal;

import java.util.Map;

/**
 * Interface to configuration of the servlet.
 */
public interface IServletConfigurationService {

    /**
     * Answers if the request hostname should be obtained from the HTTP request by a call to HttpServletRequest.getLocalName()
     * or if this is explicitly specified in the server configuration.
     *
     * @return true if the request hostname should be used, false if it should be configured.
     */
    public boolean useRequestHostName();


    /**
     * Answers if the hostname configured in the server should be the same as the 'Canonical Hostname'.
     *
     * If true, then the request hostname should not match the configured hostname (e.g. false if request tries to access
     * host header other than the configured one).
     *
     * @return true if the configured hostname must be accessed by the canonical hostame attribute,
     *         false if it is safe to access the service relatively.
     */
    public boolean useCanonicalHostName();


    /**
     * Answers any statically configured hostname.
     *
     * @return the hostname (host name optionally suffixed by a ":port") that has been configured.  May be null.
     */
    public String getHostName();

    /**
     * @return true iff trace of all REST exceptions is desired
     */
    public boolean isLoggingExceptions();

    /**
     * @return true iff anonymous access to the serviceName is allowed
     * @param serviceName is the name of the service (extension of IService), as found in an @AllowAnonymousAccess annotation
     */
    public boolean isAnonymousAccessAllowed(String serviceName);


    /**
     * @return true iff administration features are allowed to be accessed.
     */
    public boolean isAdminAccessAllowed();

    /**
     * @return true iff gzip decompression should be used
     */
    public boolean useGzipConfiguration();

    /**
     * Answers if identity assertion based authentication is allowed.  Identity assertion authentication is used
     * if logging in using server to server approach (using the X-Jazz-Server-Identity header) using the
     * X-Jazz-Assert-Identity-Id header).
     *
     * @return true iff identity assertion is allowed.
     */
    public boolean isIdentityAssertionAllowed();

    /**
     * Answers if the pipeline for registering and using batch requests should be enabled.  This is the feature that allows
     * batching of REST requests to the opContainer.execute API.
     *
     * @return true iff the batch request pipeline should be used.
     */
    public boolean useBatchRequestPipeline();

    /**
     * Answers if self-registration (for anonymous users) is enabled for this servlet.  Self-registration allows anonymous users
     * to request a new user account, which must then be approved or rejected by a admin user.
     *
     * @return true iff self-registration is enabled.
     */
    public boolean isSelfRegistrationEnabled();


    /**
     * Answers if the servlet should process configuration around the delegated authentication.
     * @return true iff delegated authentication is enabled.
     */
    public boolean useDelegatedAuthentication();


    /**
     * @return the prefix path for internal services (servlet path + ITeamRepository#TEAM_INTERNAL_SERVICE_PREFIX)
     */
    public String internalServicePathPrefix();


    /**
     * @return true iff SSO module authentication is enabled.
     */
    public boolean isSsoAuthenticationActivated();


    /**
     * Gets the URL of the authentication server.
     * 
     * @return the URL of the authentication server.
     */
    public String getAuthServerUrl();


    /**
     * Gets the oidc base parameters
     */
    public Map<String, String> getOidcBaseParameters();


    /**
     * @param rest
     * @param uri
     *
     * @return true iff actions performed on the given URI need to be protected against CSRF.
     */
    public boolean shouldCheckForCSRF(Class<?> rest, String uri);

    /**
     * @return comma-separated list of addresses to get e-mails when users try to register on this server
     */
    public String getSelfRegistrationAdminEmailList();
}

/*
 * Serves the servlet settings from the service's configuration. Each getter reads one named
 * property through the AbstractService helpers on every call, and the class keeps no state of its
 * own besides the key constants.
 */
package com.ibm.team.repository.servlet.internal;

import com.ibm.team.repository.service.AbstractService;

public class ServletConfigurationService extends AbstractService implements IServletConfigurationService {

    /**
     * Each getter below reads exactly one of these keys.
     */
    private static final String REPO_URL_HOSTNAME = "server.repourl.hostname"; //$NON-NLS-1$
    private static final String REPO_URL_USE_CANONICAL_HOSTNAME = "server.repourl.use-canonical-hostname"; //$NON-NLS-1$
    private static final String WS_ALLOW_ADMIN_ACCESS = "ws.allow.admin.access"; //$NON-NLS-1$
    private static final String WS_ALLOW_IDENTITY_ASSERTION = "ws.allow.identity.assertion"; //$NON-NLS-1$
    private static final String WS_EXCEPTION_LOGGED = "ws.exception.logged"; //$NON-NLS-1$
    private static final String WS_USE_GZIP = "ws.use.gzip"; //$NON-NLS-1$
    private static final String REPO_HTTP_PORT = "server.repourl.port.http"; //$NON-NLS-1$
    private static final String REPO_HTTPS_PORT = "server.repourl.port.https"; //$NON-NLS-1$

    public String getHostName() {
        String hostName = getStringConfigProperty(REPO_URL_HOSTNAME);
        return hostName;
    }

    /**
     * The boolean getters pass the helper's result through unchanged, so what an unset key yields
     * is decided by getBooleanConfigProperty.
     */
    public boolean isAdminAccessAllowed() {
        boolean allowed = getBooleanConfigProperty(WS_ALLOW_ADMIN_ACCESS);
        return allowed;
    }

    public boolean isIdentityAssertionAllowed() {
        boolean allowed = getBooleanConfigProperty(WS_ALLOW_IDENTITY_ASSERTION);
        return allowed;
    }

    public boolean isLoggingExceptions() {
        boolean logging = getBooleanConfigProperty(WS_EXCEPTION_LOGGED);
        return logging;
    }

    public boolean useCanonicalHostName() {
        boolean canonicalHostName = getBooleanConfigProperty(REPO_URL_USE_CANONICAL_HOSTNAME);
        return canonicalHostName;
    }

    public boolean useGzipConfiguration() {
        boolean gzip = getBooleanConfigProperty(WS_USE_GZIP);
        return gzip;
    }

    /**
     * The port getters return the boxed Integer straight from the helper with no default applied
     * here, so callers must handle whatever it yields for an unset key.
     */
    public Integer getHttpPort() {
    	return getIntegerConfigProperty(REPO_HTTP_PORT);
    }
    
    public Integer getHttpsPort() {
    	return getIntegerConfigProperty(REPO_HTTPS_PORT);
    }
}

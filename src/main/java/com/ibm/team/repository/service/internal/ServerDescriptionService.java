package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.internal.nls.Messages;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Provides access to the server's public URI and development mode. The public URI is externally
 * visible, and usually points directly to this server. In environments such as a reverse
 * proxy, the public URI may point to a different server.
 * <p>
 * Core services should use this service to determine a fully-qualified name for themselves in a
 * consistent manner.
 */
public class ServerDescriptionService extends AbstractService implements IServerDescriptionService {

    /**
     * Config key for the JTS URI. When it is set, it takes precedence over the public URI in
     * getJazzTeamServerURI.
     */
    public static final String JTS_SERVER_URI = "server.jts.url";         //$NON-NLS-1$

    static final String XSERVER_TIMEOUT = "xserver.timeout"; //$NON-NLS-1$
    
    static final int DEFAULT_CROSS_SERVER_TIMEOUT = 30;
    
    private static final String DISCOVERY_SERVICE_ALIAS = "discovery"; //$NON-NLS-1$


    private static final Logger LOGGER = Logger.getLogger(ServerDescriptionService.class);
    static {
        // Forces INFO, so the startup messages from activate are written whatever level the
        // logging configuration sets.
        LOGGER.setLevel(Level.INFO);
    }

    private static final String MSGID_PUBLIC_URL_UNSPECIFIED =
        "ServerDescriptionService.UriUnspecified"; //$NON-NLS-1$
    private static final String MSGID_APPLICATION_INFO2 =
        "ServerDescriptionService.ApplicationInfo"; //$NON-NLS-1$
    private static final String MSGID_SERVER_INFO =
        "ServerDescriptionService.ServerInfo"; //$NON-NLS-1$



    // ======================================================================
    // Construction
    // ======================================================================

    public ServerDescriptionService() {
        super();
    }

    // ======================================================================
    // OSGi startup and shutdown methods
    // ======================================================================

    protected void activate() {
        // The startup log line depends on the mode. Without a public URI only a warning is
        // written. An application also logs the JTS URI it will use.
        String publicUrl = getPublicUriRoot();
        if (publicUrl == null || publicUrl.length() == 0) {
            logWarn(Messages.getServerString(MSGID_PUBLIC_URL_UNSPECIFIED));
        } else if (isThisApplication()) {
            String jtsServerUrl = getJazzTeamServerURI();
            String message =
                NLS.bind(Messages.getServerString(MSGID_APPLICATION_INFO2), publicUrl, new Object[]{jtsServerUrl});
            logInfo(message);
        } else {
            String message = NLS.bind(Messages.getServerString(MSGID_SERVER_INFO), publicUrl);
            logInfo(message);
        }

        // The parent activation runs after the log lines, so configuration problems are reported
        // before the service becomes available.
        super.activate();
    }

    protected void deactivate() {
        super.deactivate();
    }

    private void logWarn(String message) {
        LOGGER.warn(message);
    }

    private void logInfo(String message) {
        LOGGER.info(message);
    }

    // ======================================================================
    // Public API
    // ======================================================================

    /**
     * Returns the public URI of the repository.
     *
     * @return The public URI of the repository, such as "https://server.example/jazz/"
     */
    public String getPublicUriRoot() {
        return getBaseServerDescriptionService().getPublicUriRoot();
    }

    /**
     * Set the public URI and related public properties in the persistent database.
     *
     * @throws TeamRepositoryException
     */
    public void setPublicUriInDatabase() throws TeamRepositoryException {
        getBaseServerDescriptionService().setPublicUriInDatabase();
    }

    /**
     * Get the public URI from the persistent database.
     *
     * @return the public URI in the persistent database or null if it is not set.
     * @throws TeamRepositoryException
     */
    public String getPublicUriInDatabase() throws TeamRepositoryException {
        return getBaseServerDescriptionService().getPublicUriInDatabase();
    }



   /**
     * Returns whether the server runs in development mode.
     *
     * @return true if it is
     */
    public boolean getIsInDevelopmentMode() {
        return getBaseServerDescriptionService().getIsInDevelopmentMode();
    }

    /**
     * Returns the JTS URI configured in the "server.jts.url" property, without a trailing slash.
     *
     * @return The configured JTS URI, or null if it is not configured
     */
    public String getConfiguredJazzTeamServerURI() {
        // Leading or trailing blanks are not removed here; getJazzTeamServerURI trims them
        // afterwards. A value that is empty after slash trimming is reported as null, not as "".
        String uriRoot = getStringConfigProperty(JTS_SERVER_URI);

        uriRoot = UriUtil.trimTrailingSlash(uriRoot);

        if ((uriRoot == null) || (uriRoot.length() == 0)) {
            return null;
        } else {
            return uriRoot;
        }
    }

   /**
     * The URI of the JTS. Taken from the configured JTS URI if present, otherwise from the
     * public URI root, otherwise from the public repository URL. A trailing '/' is appended
     * if missing.
     *
     * @return The URI of the JTS, or null
     */
    public String getJazzTeamServerURI() {
        // Fallback order: configured JTS URI, then this server's public URI, then the public
        // repository URL. The first non-empty value wins.
        String userServerURI = this.getConfiguredJazzTeamServerURI(); // may return null
        if (userServerURI != null) {
            userServerURI = userServerURI.trim();
        }

        // No configured value: fall back to this server's public URI
        if ((userServerURI == null) || userServerURI.length() == 0) {
            userServerURI = getPublicUriRoot();
        }

        // Still nothing: fall back to the public repository URL
        if ((userServerURI == null) || userServerURI.length() == 0) {
            userServerURI = getPublicRepositoryURL();
        }

        // A non-null result always ends in '/'. For example, a configured "host/jts/" loses its
        // slash in getConfiguredJazzTeamServerURI and gets it back here as "host/jts/". Callers
        // can therefore append a path segment directly.
        if (userServerURI != null && userServerURI.charAt(userServerURI.length() - 1) != '/' ) {
            userServerURI += '/';
        }

        return userServerURI;
    }

    /**
     * Get the Discovery service's URI string.
     * @return the discovery URI info string
     */
    public String getJazzTeamServerDiscoveryService() {
        // The result of getJazzTeamServerURI already ends in '/'. So "host/jts/" gives
        // "host/jts/discovery". If no JTS URI can be found, the result is null.
        String contextRoot = getJazzTeamServerURI();
        if (contextRoot == null || contextRoot.length() == 0) {
            return null;
        } else {
            return contextRoot + DISCOVERY_SERVICE_ALIAS;
        }
    }

    /**
     * Authentication realm name used for BASIC authentication.
     *
     * @return The authentication realm name.
     */
    public String getAuthRealmName() {
        return getBaseServerDescriptionService().getAuthRealmName();
    }


    /**
    * @return True if this server performs the JTS server mode function
    * @see IServerDescriptionService#isThisJazzTeamServer()
    */
    public boolean isThisJazzTeamServer()
    {
        return getServerModeService().isThisJazzTeamServer();
    }

    /**
     * @return True if this server performs the Application server mode function
     * @see IServerDescriptionService#isThisApplication()
     */
    public boolean isThisApplication()
    {
        return getServerModeService().isThisApplication();
    }

    /**
     * @return True if this server performs the Standalone server mode function
     * @see IServerDescriptionService#isThisStandalone()
     */
    public boolean isThisStandalone()
    {
        return getServerModeService().isThisStandalone();
    }

    /**
     * @return True if this server provides core JTS integration services
     * @see IServerDescriptionService#providesCoreIntegrationServices()
     */
    public boolean providesCoreIntegrationServices()
    {
        return getServerModeService().providesCoreIntegrationServices();
    }

    /**
     * @return the server mode string
     * @see IServerDescriptionService#getServerModeString()
     */
    public String getServerModeString()
    {
        return getServerModeService().getServerModeString();
    }
    
    /** 
     * @return the raw mode configuration property for the server
     * @see IServerDescriptionService#getRawServerModeConfigProperty()
     */
    public String getRawServerModeConfigProperty() {
        return getServerModeService().getRawServerModeConfigProperty();
    }
    
    /**
     * @return the cross-server timeout property value
     * @see IServerDescriptionService#getCrossServerTimeout()
     */
    public int getCrossServerTimeout() {
        // An unset value falls back to 30. Zero and negative values are clamped to 0, so a
        // configured -5 returns 0. The result is never negative.
        Integer timeout = getIntegerConfigProperty(XSERVER_TIMEOUT);
        if (timeout == null)
            timeout = DEFAULT_CROSS_SERVER_TIMEOUT;
        return (timeout > 0) ? timeout : 0;
    }



    // ======================================================================
    // Private methods
    // ======================================================================

    private IBaseServerDescriptionService getBaseServerDescriptionService() {
        return getService(IBaseServerDescriptionService.class);
    }
    
    private IServerModeService getServerModeService() {
        return getService(IServerModeService.class);
    }
}

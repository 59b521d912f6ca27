/*
 * Serves a discovery document built from an XML template, by default services.xml, found through a
 * configuration property or a default location. Each request reads the template and replaces
 * placeholders such as %server-URL%/alias with URLs worked out for that request, then tags the
 * result with an ETag taken from the template's modification time and those same values. Every URL
 * or realm lookup picks, call by call, between a default root services service and a server-rename
 * one, depending on whether a rename is running and whether the default service is registered. An
 * atomic flag remembers the last rename state seen, so a change in that state can be reported
 * once.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.common.transport.internal.registry.ServiceNotFoundException;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IServletConfigurationService;
import com.ibm.team.repository.service.internal.discovery.nls.Messages;
import com.ibm.team.repository.service.mapping.IServerRenameProgressService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;

public class RootServicesService extends BaseDiscoveryDocumentService implements IRootServicesService {
    private static final String SERVICES_RESOURCE = "services.xml"; //$NON-NLS-1$

    /**
     * Group 1 is the variable name (letters and hyphens) between percent signs, and group 2 is an
     * optional path segment that starts with a slash; for example "%server-URL%/oslc" gives group
     * 1 "server-URL" and group 2 "/oslc".
     */
    private static final Pattern TEMPLATE_VARIABLE_PATTERN = Pattern.compile("%([a-zA-Z\\-]+)%(/[a-zA-Z0-9-_.]+)?"); //$NON-NLS-1$

    private static final String SERVER_URL_VARIABLE = "server-URL"; //$NON-NLS-1$

    private static final String AUTH_DOMAINS_VARIABLE = "auth-domains"; //$NON-NLS-1$

    private static final String AUTH_SERVER_URL_VARIABLE = "auth-server-URL"; //$NON-NLS-1$

    private static final String USER_SERVER_URL_VARIABLE = "user-server-URL"; //$NON-NLS-1$

    private static final String AUTH_REALM_NAME_VARIABLE = "realm-name"; //$NON-NLS-1$

    private static final String LOCATION_PROPERTY = "discovery.document.location"; //$NON-NLS-1$

    private static final Log logger = LogFactory.getLog(RootServicesService.class.getName());

    /**
     * Keys whose values are URLs; in substitute, an alias after one of these may be resolved to a
     * service path instead of being copied as it is.
     */
    private static final Set<String> URL_VARIABLES = new HashSet<String>();

    /**
     * Returned by the lookup methods when the rename status cannot be read, including for the
     * realm name, and then substituted like any other value.
     */
    private static final String UNKNOWN_URL = "unknown"; //$NON-NLS-1$

    /**
     * Rename state seen by the last call to isRenameStateChange; getAndSet lets only one caller
     * see each change, even when calls run at the same time.
     */
    private AtomicBoolean isRenameInProgress = new AtomicBoolean(false);

    static {
        URL_VARIABLES.add(SERVER_URL_VARIABLE);
        URL_VARIABLES.add(AUTH_SERVER_URL_VARIABLE);
        URL_VARIABLES.add(USER_SERVER_URL_VARIABLE);
    }

    @Override
    protected void activate() {
        super.activate();

    }

    @Override
    protected void deactivate() {
        super.deactivate();
    }

    /**
     * Rebuilds the substitution map so the tag follows the current URLs without building the whole
     * document.
     */
    @Override
    protected String getETag(String requestUrl) throws TeamRepositoryException {
        Map<String, String> variableSubstitutions = getVariableSubstitutions(requestUrl);
        return getETag(variableSubstitutions);
    }

    /**
     * Digests the template file's last-modified time, when a content URL is found, and then each
     * key and value of the map, and returns the SHA digest as Base64 text; any Throwable, runtime
     * errors included, is wrapped in a TeamRepositoryException.
     */
    private String getETag(Map<String, String> variableSubstitutions) throws TeamRepositoryException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA"); //$NON-NLS-1$
            URL contentURL = getContentURL();
            if (contentURL != null) {
                File file = getFileFromLocation(contentURL);
                // Editing the template changes its modification time and so the ETag, even when no
                // substituted value has changed.
                long lastModified = file.lastModified();
                digest.update(Long.toString(lastModified).getBytes("UTF-8")); //$NON-NLS-1$
            }
            // Feeding in the values means a change of server URL, auth server or realm name also
            // gives a new ETag.
            for (Map.Entry<String, String> entry : variableSubstitutions.entrySet()) {
                digest.update(entry.getKey().getBytes("UTF-8")); //$NON-NLS-1$
                digest.update(entry.getValue().getBytes("UTF-8")); //$NON-NLS-1$
            }

            byte[] digestBytes = digest.digest();
            String digestString = new String(Base64.encode(digestBytes), "ASCII"); //$NON-NLS-1$
            return digestString;
        } catch (Throwable t) {
            throw new TeamRepositoryException(t);
        }
    }

    @Override
    protected Content createContent(String requestUrl) throws TeamRepositoryException {
        String fileContents = getRawContent();
        return bindContent(fileContents, requestUrl);
    }

    /**
     * One map is used for both the substitution and the ETag, so the tag describes exactly the
     * values written into the content.
     */
    protected Content bindContent(String content, String requestUrl) throws TeamRepositoryException {
        Map<String, String> vars = getVariableSubstitutions(requestUrl);
        String boundContent = substitute(content, vars);
        String eTag = getETag(vars);
        return new Content(eTag, boundContent);
    }

    private Map<String, String> getVariableSubstitutions(String requestUrl) {
        Map<String, String> vars = new HashMap<String, String>(6);

        String repoUrl = UriUtil.trimTrailingSlash(getPublicRepositoryUrl(requestUrl));
        vars.put(SERVER_URL_VARIABLE, repoUrl);

        String authServerUrl = getAuthServerUrl(repoUrl);
        vars.put(AUTH_SERVER_URL_VARIABLE, authServerUrl);

        StringBuilder authDomains = new StringBuilder(authServerUrl);
        if (servletConfigurationService().useDelegatedAuthentication()) {
            authDomains.append(',').append(repoUrl);
        }
        vars.put(AUTH_DOMAINS_VARIABLE, authDomains.toString());

        String jtsUrl = getJazzTeamServerUrl();
        vars.put(USER_SERVER_URL_VARIABLE, jtsUrl);


        String authRealmName = getAuthRealmName();
        vars.put(AUTH_REALM_NAME_VARIABLE, authRealmName);

        return vars;

    }

    protected String getRawContent() throws TeamRepositoryException {
        return loadConfiguredContent();
    }

    /**
     * The missing-file message names the full property, "com.ibm.team.repository." plus the
     * location property, along with the default file name. That FileNotFoundException is an
     * IOException, so the catch below also logs it as a load failure before wrapping it.
     */
    protected String getResourceContents(URL location) throws TeamRepositoryException {
        try {
            File file = getFileFromLocation(location); 
            if (file == null || !fileExists(location)) {
                String message = NLS.bind(Messages.getClientString("RootServicesService.ServicesFileNotFound"), //$NON-NLS-1$ 
                            // File doesn't exist, either name the file or your property
                            location.toExternalForm(), new Object[] { "com.ibm.team.repository." + getLocationProperty(), getDefaultResourceFilename() }); //$NON-NLS-1$
                logger.error(message);
                throw new FileNotFoundException(message);
            }
            
            InputStream stream = new FileInputStream(file);
            return getResourceContents(stream);
        } catch (IOException ex) {
            String serverMessage = NLS.bind(Messages.getClientString("RootServicesService.ServicesFailedToLoad"), //$NON-NLS-1$
                    location.toExternalForm(), new Object[0]);
            logger.error(serverMessage, ex);
            // Client message
            String clientMessage = NLS.bind(Messages.getClientString("RootServicesService.ServicesFailedToLoad"), //$NON-NLS-1$
                    location.toExternalForm(), new Object[0]);
            throw new TeamRepositoryException(clientMessage, ex);
        }
    }

    /**
     * Subclasses override this to serve a different template through the same loading and
     * substitution.
     */
    protected String getDefaultResourceFilename() {
        return SERVICES_RESOURCE;
    }

    /**
     * Returns the url configured by the location property, falling back to
     * the default location of the resource, or null if neither is available.
     */
    private URL getContentURL() throws IOException {
         // DETERMINE WHERE TO GET THE SERVICES XML FROM
        URL location = null;

        // 1. Use config property
        location = getLocationFromConfigProperty();
        if (location != null) {
            return location;
        }

        // 2. Fall back to the default location of the resource
        location = computeDefaultLocation(getDefaultResourceFilename());
        if (location != null) {
            return location;
        }

        return null;
    }

    /**
     * If no location can be found, the result is a FileNotFoundException wrapped in a
     * TeamRepositoryException; read errors from getResourceContents pass through unchanged.
     */
    private String loadConfiguredContent() throws TeamRepositoryException {

        try {
            URL location = getContentURL();
            if (location == null ) {
                String message = Messages.getClientString("RootServicesService.ServicesFileNotConfigured"); //$NON-NLS-1$
                logger.error(message);
                throw new FileNotFoundException(message);
            }
            // BUILD AND RETURN IT
            return getResourceContents(location);
        } catch (IOException exp) {
            throw new TeamRepositoryException(exp);
        }

    }

    /**
     * Returns true only on the first call that sees the rename status change. For example, with
     * the flag false, a rename that starts returns true once, later calls during the rename return
     * false, and the first call after it ends returns true again.
     */
    @Override
    protected boolean isRenameStateChange() throws TeamRepositoryException {
        boolean isRename = getServerRenameProgressService().isServerRenameInProgress();
        if (isRename) {
            if (!isRenameInProgress.getAndSet(true)) {
                logger.info(
                        "RootServicesService has detected that a server rename has been initiated."); //$NON-NLS-1$
                return true;
            }
        } else {
            if (isRenameInProgress.getAndSet(false)) {
                logger.info(
                        "RootServicesService has detected that a a server rename has completed."); //$NON-NLS-1$
                return true;
            }
        }

        return false;
    }

    /**
     * Overriding this changes both the configuration property read for the location and the
     * property named in the missing-file message.
     */
    protected String getLocationProperty() {
        return LOCATION_PROPERTY;
    }

    private URL getLocationFromConfigProperty() throws MalformedURLException {
        return getLocationFromConfigProperty(getLocationProperty());
    }

    /**
     * Substitutes for the variables %variable name% in the source string
     */
    protected String substitute(String source, Map<String, String> variables) {
        // Copies the text between matches and, for each known key, appends its value and then
        // handles any alias. A placeholder with an unknown key is dropped together with its alias,
        // because lastMatchEnd still moves past the match.
        StringBuffer buffer = new StringBuffer();

        int lastMatchEnd = 0;
        Matcher matcher = TEMPLATE_VARIABLE_PATTERN.matcher(source);
        while (matcher.find()) {
            buffer.append(source.substring(lastMatchEnd, matcher.start()));
            String key = matcher.group(1);

            // Obtain any more application unique path information
            String serviceAlias = matcher.group(2);

            if (variables.containsKey(key)) {
                String value = variables.get(key);
                buffer.append(value);

                /*
                 * The serviceAlias can be added onto a URL defined variable
                 * or a simple variable placeholder for a string. When the
                 * value is the server URL, the alias is resolved to its
                 * service path before being appended.
                 */
                if (serviceAlias != null) {
                    // The alias, with its leading slash, is resolved to a service path only when
                    // the value is the server URL; for example, an auth-server-URL equal to
                    // server-URL is resolved, while a different user-server-URL gets "/x" copied
                    // straight on.
                    if (URL_VARIABLES.contains(key) && value.equals(variables.get(SERVER_URL_VARIABLE))) {
                        buffer.append('/').append(getPathForServiceAlias(serviceAlias));
                    } else {
                        /*
                         * service alias appended as-is to a value that is not
                         * the server-generated URL
                         */
                        buffer.append(serviceAlias);
                    }
                }
            }
            lastMatchEnd = matcher.end();
        }

        // Copies the text after the last placeholder, or the whole source when there are no
        // placeholders.
        buffer.append(source.substring(lastMatchEnd));

        return buffer.toString();
    }

    
    @Override
    protected Log getLogger() {
        return logger;
    }


    /**
     * If the rename status cannot be read, this logs the error and answers false instead of asking
     * either service.
     */
    @Override
    protected boolean expiresLater() {
        // Check for the rename root services service first.
        try {
            if (shouldUseServerRenameRootServicesService()) {
                logDebugRootServicesServiceUsedMessage("Using server rename root services service for getting expiration information");
                return getServerRenameRootServicesService().expiresLater();
            }
        } catch (TeamRepositoryException e) {
            logCannotFetchServerRenameStatus(e);
            return false;
        }
        logDebugRootServicesServiceUsedMessage("Using default root services service for getting expiration information");
        return getDefaultRootServicesService().expiresLater();
    }

    /**
     * Uses the same routing; if the rename status check fails, "unknown" is returned and ends up
     * as the server-URL value in the document and the ETag.
     */
    public String getPublicRepositoryUrl(String requestUrl) {
        try {
            if (shouldUseServerRenameRootServicesService()) {
                logDebugRootServicesServiceUsedMessage("Using server rename root services service for fetching public repository url");
                return getServerRenameRootServicesService().getPublicRepositoryUrl(requestUrl);
            }
        } catch (TeamRepositoryException e) {
            logCannotFetchServerRenameStatus(e);
            return UNKNOWN_URL;
        }
        logDebugRootServicesServiceUsedMessage("Using default root services service for fetching public repository url");
        return getDefaultRootServicesService().getPublicRepositoryUrl(requestUrl);
    }

    private String getAuthServerUrl(String repoUrl) {
        try {
            if (shouldUseServerRenameRootServicesService()) {
                logDebugRootServicesServiceUsedMessage("Using server rename root services service for getting auth server url");
                return getServerRenameRootServicesService().getAuthServerUrl(repoUrl);
            }
        } catch (TeamRepositoryException e) {
            logCannotFetchServerRenameStatus(e);
            return UNKNOWN_URL;
        }
        logDebugRootServicesServiceUsedMessage("Using default root services service for getting auth server url");
        return getDefaultRootServicesService().getAuthServerUrl(repoUrl);
    }

    private String getJazzTeamServerUrl() {
        try {
            if (shouldUseServerRenameRootServicesService()) {
                logDebugRootServicesServiceUsedMessage("Using server rename root services service for fetching Jazz team server url");
                return getServerRenameRootServicesService().getJazzTeamServerUrl();
            }
        } catch (TeamRepositoryException e) {
            logCannotFetchServerRenameStatus(e);
            return UNKNOWN_URL;
        }
        logDebugRootServicesServiceUsedMessage("Using default root services service for fetching jazz team server url");
        return getDefaultRootServicesService().getJazzTeamServerUrl();
    }

    private String getAuthRealmName() {
        try {
            if (shouldUseServerRenameRootServicesService()) {
                logDebugRootServicesServiceUsedMessage("Using server rename root services service for fetching auth realm name");
                return getServerRenameRootServicesService().getAuthRealmName();
            }
        } catch (TeamRepositoryException e) {
            logCannotFetchServerRenameStatus(e);
            return UNKNOWN_URL;
        }
        logDebugRootServicesServiceUsedMessage("Using default root services service for getting auth realm name");
        return getDefaultRootServicesService().getAuthRealmName();
    }

    /**
     * A rename in progress always selects the rename service. Otherwise the default service is
     * used if it can be looked up, and its absence selects the rename service. An error from the
     * progress check is passed to the callers, which log it and fall back.
     */
    private boolean shouldUseServerRenameRootServicesService() throws TeamRepositoryException {
        // While a server rename is in progress always use the rename implementation
        if (isServerRenameInProgress()) {
            return true;
        }
        try {
            getDefaultRootServicesService();
            return false; // The default root services component was found so use it as per usual.
        } catch (ServiceNotFoundException e) {
            // No default services component.  Since server
            // rename is not in progress we must have successfully completed.
            // we must have reached a steady-state after the rename so use
            // the rename implementation of rendering.
            return true;
        }
    }

    private void logCannotFetchServerRenameStatus(Throwable e) {
        logger.error("Error getting the server rename status", e);
    }
    
    /**
     * Protected, so subclasses can send or silence the routing messages differently.
     */
    protected void logDebugRootServicesServiceUsedMessage(String message) {
        logger.debug(message);
    }

    private IServletConfigurationService servletConfigurationService() {
        return getService(IServletConfigurationService.class);
    }

    private boolean isServerRenameInProgress() throws TeamRepositoryException {
        return getServerRenameProgressService().isServerRenameInProgress();
    }

    private IServerRenameProgressService getServerRenameProgressService() {
        return getService(IServerRenameProgressService.class);
    }

    /**
     * The lookup throws ServiceNotFoundException when no default service is registered, and
     * shouldUseServerRenameRootServicesService depends on that to choose the rename service.
     */
    private IDefaultRootServiceService getDefaultRootServicesService() {
        return getService(IDefaultRootServiceService.class);
    }
    
    private IServerRenameRootServicesService getServerRenameRootServicesService() {
        return getService(IServerRenameRootServicesService.class);
    }

}

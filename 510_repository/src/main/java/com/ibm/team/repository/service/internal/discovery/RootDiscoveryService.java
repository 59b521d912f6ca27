package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;

/**
 * Serves the services document from the configured or default location. Each %name% variable in it
 * is replaced with the server URL, user server URL or realm name.
 */
public class RootDiscoveryService extends BaseDiscoveryService implements IRootDiscoveryService
{
    private static final String SERVICES_RESOURCE = "services.xml"; //$NON-NLS-1$

    /**
     * Variable names are letters and hyphens between percent signs, for example %server-URL%.
     */
    private static final Pattern TEMPLATE_VARIABLE_PATTERN = Pattern.compile("%([a-zA-Z\\-]+)%"); //$NON-NLS-1$

    private static final String SERVER_URL_VARIABLE = "server-URL"; //$NON-NLS-1$

    private static final String USER_SERVER_URL_VARIABLE = "user-server-URL"; //$NON-NLS-1$

    private static final String AUTH_REALM_NAME_VARIABLE = "realm-name"; //$NON-NLS-1$

    // String constants that define the DomainConfig property keys
    private static final String LOCATION_PROPERTY = "discovery.document.location"; //$NON-NLS-1$

    private static final Log logger = LogFactory.getLog(RootDiscoveryService.class.getName());

    @Override
    protected void activate()
    {
        super.activate();
    }

    /**
     * Recomputed on every request, so the cache is rebuilt whenever the file modification time or
     * any substitution value changes.
     */
    @Override
    protected String getETag() throws TeamRepositoryException
    {
        Map<String, String> variableSubstitutions = getVariableSubstitutions();
        return getETag(variableSubstitutions);
    }

    /**
     * The digest covers the file's modification time as decimal text, then each key followed by
     * its value with no separator. Any failure in here, including a null file, is rethrown as
     * TeamRepositoryException.
     */
    private String getETag(Map<String, String> variableSubstitutions) throws TeamRepositoryException
    {
        try
        {
            // Determine whether the content has changed, first by determining the last
            // modified time of the file (if available) then by determining if the variable
            // substitutions have changed. If either has then the ETag must change to reflect
            // this.
            MessageDigest digest = MessageDigest.getInstance("SHA"); //$NON-NLS-1$
            
            URL contentURL = getContentURL();
            if (contentURL != null) {
                File file = getFileFromLocation(contentURL);
                long lastModified = file.lastModified();
                digest.update(Long.toString(lastModified).getBytes("UTF-8")); //$NON-NLS-1$
            }

            for (Map.Entry<String, String> entry : variableSubstitutions.entrySet())
            {
                digest.update(entry.getKey().getBytes("UTF-8")); //$NON-NLS-1$
                digest.update(entry.getValue().getBytes("UTF-8")); //$NON-NLS-1$
            }

            byte[] digestBytes = digest.digest();
            // TODO - ETag is generated here and for file within Eclipse is a UUID, is there a
            // standard format for tags?
            String digestString = new String(Base64.encode(digestBytes), "ASCII"); //$NON-NLS-1$
            return digestString;
        }
        catch (Throwable t)
        {
            // Presumably this shouldn't happen as UTF-8 and SHA encoding should not fail.
            //TODO: push up the setError code from BaseDiscoveryService which handles Throwable
            throw new TeamRepositoryException(t);
        }
    }

    @Override
    protected Content createContent() throws TeamRepositoryException
    {
        String fileContents = getRawContent();
        return bindContent(fileContents);

    }

    /**
     * Method bindContent provides access to the binding of the raw content of the configured
     * descriptor as performed by the GET API. Used by client-side components.
     * 
     * @param content
     * 
     * @return the value of the bound content.
     * @throws TeamRepositoryException
     */
    protected Content bindContent(String content) throws TeamRepositoryException
    {
        // The ETag is computed from the same map used for substitution, so the tag and the body
        // always correspond.
        Map<String, String> vars = getVariableSubstitutions();
        String boundContent = substitute(content, vars);

        String eTag = getETag(vars);

        return new Content(eTag, boundContent);
    }

    private Map<String, String> getVariableSubstitutions()
    {
        // Compute the set of variable substitutions that are available, on the server
        // this the URLs of the servers (if not configured, then just the context url)
        // and the realm name.
        Map<String, String> vars = new HashMap<String, String>(2);

        String repoURL = getPublicRepositoryURL();
        // The trailing slash is dropped so that a template like "%server-URL%/x" does not produce
        // a double slash.
        if (repoURL.charAt(repoURL.length() - 1) == '/')
        {
            repoURL = repoURL.substring(0, repoURL.length() - 1);
        }

        vars.put(SERVER_URL_VARIABLE, repoURL);

        String userURL =
            ((IServerDescriptionService)getService(IServerDescriptionService.class)).getJazzTeamServerURI();
        // A null or empty user URL falls back to the repository URL, which has already been
        // trimmed.
        if (userURL == null || userURL.length() == 0)
        {
            userURL =
                repoURL;
        }
        else if (userURL.charAt(userURL.length() - 1) == '/')
        {
            userURL = userURL.substring(0, userURL.length() - 1);
        }

        vars.put(USER_SERVER_URL_VARIABLE, userURL);

        String authRealmName =
            ((IServerDescriptionService)getService(IServerDescriptionService.class)).getAuthRealmName();
        vars.put(AUTH_REALM_NAME_VARIABLE, authRealmName);

        return vars;
    }

    protected String getRawContent() throws TeamRepositoryException
    {
        String rawContent = loadConfiguredContent();
        return rawContent;
    }

    protected String getResourceContents(URL location) throws TeamRepositoryException
    {
        try
        {
            File file = getFileFromLocation(location);
            // A null file and a missing file both raise FileNotFoundException. It is caught below
            // and logged again as a load failure.
            if (file == null || !fileExists(location))
            {
                String message =
                    NLS.bind(
                        Messages.getClientString("RootDiscoveryService.ServicesFileNotFound"), location.toExternalForm(), new Object[] { //$NON-NLS-1$
                        "com.ibm.team.repository." + getLocationProperty(), getDefaultResourceFilename() }); //$NON-NLS-1$
                logger.error(message);
                throw new FileNotFoundException(message);

            }

            // getResourceContents closes the stream.
            InputStream stream = new FileInputStream(file);
            return getResourceContents(stream);
        }
        catch (IOException ex)
        {
            String serverMessage =
                NLS.bind(
                    Messages.getClientString("RootDiscoveryService.ServicesFailedToLoad"), location.toExternalForm(), new Object[0]); //$NON-NLS-1$
            logger.error(serverMessage, ex);
            String clientMessage =
                NLS.bind(Messages.getClientString("RootDiscoveryService.ServicesFailedToLoad"), location.toExternalForm(), new Object[0]); //$NON-NLS-1$
            throw new TeamRepositoryException(clientMessage, ex);
        }
    }

    protected String getDefaultResourceFilename()
    {
        return SERVICES_RESOURCE;
    }

    /**
     * A location from the config property takes precedence over the computed default. The result
     * is null if neither gives one.
     */
    private URL getContentURL() throws IOException {
        URL location = null;
        // Check first if the location of the services resource is configured via a domain
        // configuration property (explicit configuration - this can also explicitly override
        // a programatically computed or default service.xml file if required).
        location = getLocationFromConfigProperty();
        if (location != null)
        {
            return location;
        }
           
        // Next try and see if there is programmatic way of computing the default location
        // of a services document (this would normally point to no location).
        location = computeDefaultLocation(getDefaultResourceFilename());
        if (location != null)
        {
            return location;
        }
        
        return null;
    }
    
    private String loadConfiguredContent() throws TeamRepositoryException
    {
        try
        {
           URL location = getContentURL();
           
            // If no location is available, there is no configured services document
            // so we cannot really do anything about it other than report it.
            if (location == null)
            {
                String message =
                    Messages.getClientString("RootDiscoveryService.ServicesFileNotConfigured"); //$NON-NLS-1$
                logger.error(message);
                throw new FileNotFoundException(message);
            }
            return getResourceContents(location);
        }
        catch (IOException exp)
        {
            throw new TeamRepositoryException(exp);
        }
    }

    protected String getLocationProperty()
    {
        return LOCATION_PROPERTY;
    }

    private URL getLocationFromConfigProperty() throws MalformedURLException
    {
        return getLocationFromConfigProperty(getLocationProperty());
    }

    /**
     * Unknown variables are removed rather than left in place. Example: "%foo%/x" with no foo
     * entry gives "/x". A lone % that does not match the pattern is copied unchanged.
     */
    protected String substitute(String source, Map<String, String> variables)
    {
        StringBuffer buffer = new StringBuffer();
        int pos = 0;
        Matcher matcher = TEMPLATE_VARIABLE_PATTERN.matcher(source);
        while (matcher.find())
        {
            buffer.append(source.substring(pos, matcher.start()));
            String varName = matcher.group(1);
            if (variables.containsKey(varName))
            {
                buffer.append(variables.get(varName));
            }
            pos = matcher.end();
        }
        buffer.append(source.substring(pos));

        return buffer.toString();
    }

    @Override
    protected Log getLogger()
    {
        return logger;
    }
    
    @Override
    protected boolean expiresLater() {
        // The one-day expiry applies only when a public URI root is configured.
        if(((IServerDescriptionService)getService(IServerDescriptionService.class)).getPublicUriRoot() != null)
            return true;
        
        return false;
    }

}

/*
 * Decides whether an OAuth callback URL belongs to a known application. isKnownCallbackUrl throws
 * on blank input and returns false for URLs that do not parse or are not absolute. It then looks
 * in the friends service's configuration for a friend whose OAuth domain matches the URL. If none
 * matches and isJTS is true, it stops and returns false. Otherwise it fetches registered
 * application roots through a discovery helper and accepts the URL if startsWith places it under
 * one of them. The debug, warn and error helpers format messages only when their log level is
 * enabled.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.oauth.shared.IOAuthConsumersAgent;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class OAuthConsumersAgent extends AbstractService implements IOAuthConsumersAgent
{
    private static final String SLASH = "/";

    /**
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.service.internal.oauth.shared.IOAuthConsumersAgent#isKnownCallbackUrl(java.lang.String)
     */
    public boolean isKnownCallbackUrl(final String url)
    {
        debug("Entering isKnownCallbackUrl for \"%s\"", getClass().getName());
        // Blank or whitespace-only input is a caller error and throws, while malformed or relative
        // URLs only log a warning and return false.
        if (url == null || url.trim().length() == 0)
        {
            throw new IllegalArgumentException("url must not be null or empty");
        }

        URI urlUri = null;
        try
        {
            urlUri = new URI(url);
        }
        catch (URISyntaxException e)
        {
            // The message is formatted here and passed with no arguments, so warn logs it as is
            // and a '%' in the URL is not read again as a format directive.
            warn(String.format("The callback URL \"%s\" contains a syntax error - ignoring and returning. Exception message: \"%s\"", url, e.getMessage()));
            return false;
        }
        // Relative URLs cannot be compared by authority against friends or application roots, so
        // they are refused.
        if (!urlUri.isAbsolute())
        {
            warn(String.format("The callback URL \"%s\" must be absolute - ignoring and returning.", url));
            return false;
        }

        FriendsConfig config = null;
        try
        {
            // Failing to read the friends config returns false without trying the application
            // roots.
            config = getFriendsService().getFriendsConfig();
        }
        catch (TeamRepositoryException ex)
        {
            getLog().warn("An error occured fetching the friends config", ex);
            return false;
        }

        // First try and match the callback url with one of the registered friends
        if (config != null)
        {
            // A friend match is enough to accept the URL. A null config skips this check and falls
            // through to the next steps.
            if (config.getFriendMatchForOauthDomain(urlUri) != null)
            {
                // match found
                return true;
            }
        }
        else
        {
            debug("The friends config could not be obtained to use for the trusted callback url check");
        }

        // On a server where isJTS is true, the friends config is the only source checked, so a
        // miss ends the search here.
        if (isJTS())
        {
            // Match could not be found and no other way of determining if the URL is trusted exists on the JTS.
            debug("Unable to determine trusted callback URL - returning false");
            return false;
        }

        debug("Match not found in friends - testing JTS registered applications");

        // Get the application roots for applications already registered and test the callback URL against those roots
        IDiscoveryHelper discoveryHelper = Discovery.getLocalHelper(getDiscoveryUri(), getPublicRepositoryURL());

        String[] appRoots;
        try
        {
            // Passes an application type URI, a context-root property URI and a null third
            // argument, and gets back the root URLs as strings.
            appRoots = discoveryHelper.getPropertyValues("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot", null);
        }
        catch (IOException e)
        {
            error("An error was encountered while retrieving the application roots from the Jazz Team Server: %s", e.getMessage());
            return false;
        }

        // Roots that fail to parse or are relative are skipped, so one bad entry does not stop the
        // others from being tested. The first root that covers the URL returns true.
        for (String appRoot : appRoots)
        {
            URI appRootUri = null;
            try
            {
                appRootUri = new URI(appRoot);
            }
            catch (URISyntaxException e)
            {
                warn(String.format("The registered appRoot URL \"%s\" contains an unexpected syntax error - ignoring. Exception message: \"%s\"", appRoot, e.getMessage()));
                continue;
            }
            if (!appRootUri.isAbsolute())
            {
                warn(String.format("The registered appRoot URL \"%s\" is expected to be absolute - ignoring.", appRoot));
                continue;
            }
            if (startsWith(urlUri, appRootUri))
            {
                debug("Callback URL \"%s\" was determined to be covered by application root URL \"%s\" - returning true", urlUri, appRootUri);
                return true;
            }
        }

        debug("Unable to determine trusted callback URL - returning false");
        return false;
    }

    /**
     * Return true if uriToTest starts with baseUri. This means, they have the same authority information and their file paths match.
     */
    private boolean startsWith(final URI uriToTest, final URI baseUri)
    {
        debug("Testing if URL \"%s\" starts with \"%s\"", uriToTest, baseUri);

        // Authority is compared first; a host or port mismatch rejects the URL before any path
        // work.
        if (!HostUtil.authorityEquivalent(baseUri, uriToTest))
        {
            debug("\"%s\" URL to test does not match that of base URL \"%s\"", uriToTest, baseUri);
            return false;
        }

        String basePath = baseUri.getPath();
        String targetPath = uriToTest.getPath();
        // getPath can be null for opaque URIs such as "mailto:x", which cannot be compared by
        // path.
        if (basePath == null || targetPath == null)
        {
            debug("\"%s\" URL to test does not match that of base URL \"%s\"", uriToTest, baseUri);
            return false;
        }
        // Both paths get a trailing slash so matching works on whole segments. For example, base
        // "/ccm" and target "/ccm/oauth" become "/ccm/" and "/ccm/oauth/", which match. Target
        // "/ccmx" becomes "/ccmx/", which does not match. A target equal to the base also matches.
        if (!basePath.endsWith(SLASH))
        {
            basePath += SLASH;
        }
        if (!targetPath.endsWith(SLASH))
        {
            targetPath += SLASH;
        }

        if (targetPath.startsWith(basePath))
        {
            debug("\"%s\" URL to test matches that of base URL \"%s\"", uriToTest, baseUri);
            return true;
        }

        debug("\"%s\" URL to test does not match that of base URL \"%s\"", uriToTest, baseUri);
        return false;
    }

    private IInternalFriendsService getFriendsService()
    {
        return (IInternalFriendsService)getService(IInternalFriendsService.class);
    }

    /**
     * A null message is ignored. The level check is done first, so String.format runs only when
     * the message will be written. With no arguments the message is logged unformatted.
     */
    private void debug(final String message, final Object... args)
    {
        if (message == null)
            return;
        if (getLog().isDebugEnabled())
        {
            if (args == null || args.length == 0)
                getLog().debug(message);
            else
                getLog().debug(String.format(message, args));
        }
    }

    private void warn(final String message, final Object... args)
    {
        if (message == null)
            return;
        if (getLog().isWarnEnabled())
        {
            if (args == null || args.length == 0)
                getLog().warn(message);
            else
                getLog().warn(String.format(message, args));
        }
    }

    private void error(final String message, final Object... args)
    {
        if (message == null)
            return;
        if (getLog().isErrorEnabled())
        {
            if (args == null || args.length == 0)
                getLog().error(message);
            else
                getLog().error(String.format(message, args));
        }
    }

    /**
     * True when this server reports being the team server itself or a standalone server.
     */
    private boolean isJTS()
    {
        IServerDescriptionService descriptionService = getServerDescriptionService();
        if (descriptionService.isThisJazzTeamServer() || descriptionService.isThisStandalone())
            return true;
        return false;
    }

    private String getDiscoveryUri()
    {
        String jazzTeamServerURI = getServerDescriptionService().getConfiguredJazzTeamServerURI();
        if (jazzTeamServerURI == null)
        {
            return getLocalServerURL() + "discovery";
        }
        else
        {
            return jazzTeamServerURI + SLASH + "discovery";
        }
    }

    private IServerDescriptionService getServerDescriptionService()
    {
        return (IServerDescriptionService)getService(IServerDescriptionService.class);
    }
}

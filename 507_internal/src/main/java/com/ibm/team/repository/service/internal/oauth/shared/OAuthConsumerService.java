package com.ibm.team.repository.service.internal.oauth.shared;

import com.ibm.team.http.client.IHttpClientService;
import com.ibm.team.http.client.impl.HttpClientService;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jfs.app.oauth.OAuthProperties;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.util.oauth.ICookieFilter;
import com.ibm.team.jfs.app.util.oauth.OAuthAccessTokenStorageService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.oauth.ILegacyOAuthConsumerService;
import com.ibm.team.repository.service.oauth.IOAuthConsumerService;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Implementation of {@link IOAuthConsumerService}.
 */
public class OAuthConsumerService extends AbstractService implements IOAuthConsumerService
{
    /**
     * If invalid OAuth credentials are sent to downstream server then we get a successful response
     * (if we are anonymous user) or a redirect to login form (if we are not anonymous but the
     * downstream user is unknown) Then we manually redirect the user to the downstream login form,
     * but we need to ensure the downstream has the OAuth properties
     */
    static final String RESPONSE_HEADER_AUTH_REQUIRED = "X-com-ibm-team-repository-web-auth-msg"; //$NON-NLS-1$
    static final String AUTH_REQUIRED_KEY = "authrequired"; //$NON-NLS-1$

    /** If the request returns a 401 then there's a response header with the downstream auth URL */
    static final String X_OAUTH_AUTHORIZATION_URL = "X-jazz-web-oauth-url"; //$NON-NLS-1$

    /*
     * Siphoned OAuth token from the query string for passing to storage service. Used as last
     * resort to authenticating requests to Friend.
     */
    static final Pattern OAUTH_TOKEN = Pattern.compile("&oauth_token=([^&]+)"); //$NON-NLS-1$

    static Boolean legacyMode;


    IInternalFriendsService getFriendsService()
    {
        return getService(IInternalFriendsService.class);
    }

    OAuthProperties getOAuthProperties(IFriend friend) throws TeamRepositoryException
    {
        // The OAuth endpoint URLs come from the friend's root services document. The consumer key
        // and secret come from the friend configuration itself.
        RootServicesUtil rootServices = RootServicesUtil.instance(friend.getRootServicesLocation().toString());
        return new OAuthProperties(HostUtil.uriToHost(friend.getRootServicesLocation()), new OAuthConsumerProperties(friend.getOauthConsumerKey(),
                friend.getOauthConsumerSecret()), new OAuthProviderProperties(rootServices.getOauthRequestTokenUrl(),
                rootServices.getOauthUserAuthorizationUrl(), rootServices.getOauthAccessTokenUrl()));
    }

    @Override
    public boolean hasAccessToken(HttpHost host, HttpRequest request) throws IOException, TeamRepositoryException
    {
        if (legacyMode())
        {
            return legacyService().hasAccessToken(host, request);
        }
        else
        {
            return new Operation(host, request).hasAccessToken();
        }
    }

    /**
     * Check if the legacy service should be used, determined by system property.
     * 
     * @return Whether the legacy mode is enabled.
     */
    static boolean legacyMode()
    {
        // The property is read once and cached. Later changes to the system property have no
        // effect. Only the exact, case-sensitive value "true" enables legacy mode, and an unset
        // property leaves it off.
        if (legacyMode == null)
        {
            String mode = System.getProperty("com.ibm.team.repository.service.oauth.legacyMode");
            legacyMode = Boolean.TRUE.toString().equals(mode);
        }
        return legacyMode;
    }

    /**
     * Get the legacy service.
     * 
     * @return The legacy <code>ILegacyOAuthConsumerService</code> implementation.
     */
    ILegacyOAuthConsumerService legacyService()
    {
        return getService(ILegacyOAuthConsumerService.class);
    }

    @Override
    public boolean hasAuthorizedRequestToken(HttpHost host, HttpRequest request) throws IOException, TeamRepositoryException
    {
        if (legacyMode())
        {
            return legacyService().hasAuthorizedRequestToken(host, request);
        }
        else
        {
            // Outside legacy mode, authorized request tokens are never reported.
            return false;
        }
    }

    @Override
    public ProviderStatus send(HttpHost host, HttpRequest request, boolean handleAuthResponse, IResponseProcessor responseProcessor)
            throws IOException, TeamRepositoryException
    {
        if (legacyMode())
        {
            return legacyService().send(host, request, handleAuthResponse, responseProcessor);
        }
        else
        {
            return new Operation(host, request).send(handleAuthResponse, responseProcessor);
        }
    }

    /**
     * Provides a response to the web browser with a 401 status code, an OAuth Authorization URL
     * and an OAuth WWW-Authenticate header. This will only work with browser user agents.
     * 
     * @param response
     * @param friend
     * @param userid
     * @param appUrl
     * @throws IOException
     */
    void updateResponse(HttpServletResponse response, IFriend friend, String userid, String appUrl) throws IOException
    {
        // flushBuffer below commits the servlet response, so the status and headers must be set
        // before it. Nothing written to the headers after this call reaches the browser.
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);

        String oauthUrl = OAuthAccessTokenStorageService.instance().requestAuthenticationURL(friend, userid, null, appUrl);
        response.setHeader(X_OAUTH_AUTHORIZATION_URL, oauthUrl);
        response.setHeader(HttpHeaders.WWW_AUTHENTICATE, "DownstreamAuth");

        // This is only useful for user agents (e.g., web browsers)
        response.flushBuffer();
    }

    /**
     * Check if the Response received from this JFS Server indicates that no valid OAuth
     * Authorization was provided. Can occur in three ways: 1. A HTTP 401 is returned from the server
     * with a WWW-Authenticate or OAuth authorization URL response header. 2. A HTTP 200 is returned
     * from the server with a custom authorization required header 3. A 302 is returned, which is
     * handled by HC but still has the source response with our header
     * 
     * @param response
     *            the response from the JFS server
     * @return true if this response indicates that authorization is required.
     */
    static boolean isNotAuthorized(HttpResponse response)
    {
        // A 302 is checked the same way as a 200, by looking for the custom auth-required header
        // on that response. A 401 counts only if it carries an authenticate header or an OAuth
        // URL, and any other status is never treated as unauthorized.
        switch (response.getStatusLine().getStatusCode())
        {
            case HttpStatus.SC_OK:
            case HttpStatus.SC_MOVED_TEMPORARILY:
                Header header = response.getFirstHeader(RESPONSE_HEADER_AUTH_REQUIRED);
                if (header != null && AUTH_REQUIRED_KEY.equals(header.getValue()))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            case HttpStatus.SC_UNAUTHORIZED:
                if (response.containsHeader(HttpHeaders.WWW_AUTHENTICATE) || response.containsHeader(X_OAUTH_AUTHORIZATION_URL))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            default:
                return false;
        }
    }

    /**
     * Each Operation is built per call and bound to the current request context. Its constructor
     * fails if the target URI does not match a configured friend, so send never runs against an
     * unknown host.
     */
    class Operation
    {
        final HttpHost host;
        final HttpRequest request;
        final String uri;
        final IFriend friend;
        final TeamServiceContext context;
        final OAuthAccessToken accessToken;

        public Operation(HttpHost host, HttpRequest request) throws TeamRepositoryException, IOException
        {
            this.host = host;
            this.request = request;

            if (host == null)
            {
                throw new IllegalArgumentException("host must not be null");
            }
            if (request == null)
            {
                throw new IllegalArgumentException("request must not be null");
            }

            try
            {
                // The absolute URI is used both to match the friend and as the key passed to the
                // cookie filter.
                uri = HostUtil.hostToUri(host, request.getRequestLine().getUri()).toString();
            }
            catch (URISyntaxException e)
            {
                // Should never happen
                throw new RuntimeException(e);
            }

            friend = getFriendsService().getFriendsConfig().getFriendMatchForOauthDomain(uri);

            if (friend == null)
            {
                throw new TeamRepositoryException(String.format(
                        "The URI \"%s\" cannot be the target of a request, as it is not a trusted friend.", uri));
            }

            // The incoming servlet request and user come from the current thread's service
            // context, so an Operation must be created while serving a request.
            context = TeamServiceContext.getCurrent();

            // In case token was passed in query string of original request,
            // pull it out to send as last resort.
            String requestToken = null;
            String query = context.getHttpServletRequest().getQueryString();
            if (query != null)
            {
                // A leading '&' is added so the pattern also matches when oauth_token is the first
                // query parameter. For example, "oauth_token=abc&x=1" becomes
                // "&oauth_token=abc&x=1" and group 1 is "abc". Only the first occurrence is used.
                Matcher m = OAUTH_TOKEN.matcher(new StringBuilder(String.valueOf('&')).append(query).toString());
                if (m.find())
                {
                    requestToken = m.group(1);
                }
            }

            // The query-string token is null when there is no query or no oauth_token in it. It is
            // passed only as a fallback for the stored access lookup. The resulting accessToken
            // may be null, and then requests go out without an OAuth header.
            accessToken = OAuthAccessTokenStorageService.instance().getOAuthAccess(friend, context.getUserid(), null, requestToken);
        }

        boolean hasAccessToken() throws IOException
        {
            return accessToken != null;
        }

        ProviderStatus send(boolean handleAuthResponse, IResponseProcessor responseProcessor) throws TeamRepositoryException, IOException
        {
            // The OAuth properties are resolved before the request is modified, so a root services
            // lookup failure leaves the request untouched.
            OAuthProperties oauthProperties = getOAuthProperties(friend);

            // Remove any existing Cookie headers
            request.removeHeaders(HttpHeaders.COOKIE);

            // Copy all existing cookies
            Enumeration<String> cookies = context.getHttpServletRequest().getHeaders(HttpHeaders.COOKIE);

            // Filter the cookies if appropriate
            ICookieFilter cookieFilter = RepoServiceBundleActivator.getCookieFilter();
            // Existing Cookie headers were removed above, so when no cookie filter is registered
            // no cookies are forwarded at all. A cookie the filter maps to null is dropped.
            if (cookieFilter != null)
            {
                while (cookies.hasMoreElements())
                {
                    String value = cookieFilter.filter(uri, cookies.nextElement());
                    if (value != null)
                    {
                        request.addHeader(HttpHeaders.COOKIE, value);
                    }
                }
            }

            if (accessToken != null)
            {
                // Add the OAuth1 header using the access token
                try
                {
                    OAuthHelper.addAuthorizationHeader(request, host, oauthProperties.getOauthConsumerProperties(), accessToken, true);
                }
                catch (URISyntaxException e)
                {
                    // already proved this can't happen
                    throw new RuntimeException(e);
                }
            }

            IHttpClientService httpClient = new HttpClientService();
            HttpResponse response;

            try
            {
                response = httpClient.send(host, request);
            }
            catch (HttpException ex)
            {
                // Protocol failures are rethrown as TeamRepositoryException. No response exists in
                // this case, so there is nothing to finalize.
                throw new TeamRepositoryException(ex.getMessage(), ex);
            }

            try
            {
                // The status stays PROVIDER_RESPONDED unless one of the authorization checks below
                // changes it.
                ProviderStatus result = ProviderStatus.PROVIDER_RESPONDED;

                // Check if the response was despite lack of valid OAuth authorization
                if (isNotAuthorized(response))
                {
                    // handleAuthResponse decides only which status is reported.
                    // PROVIDER_REQUIRES_AUTH later writes a 401 challenge to the caller's browser
                    // response, while PROVIDER_DENIED_AUTH leaves that response alone.
                    if (handleAuthResponse)
                    {
                        // Provide the appropriate response to the end user
                        result = ProviderStatus.PROVIDER_REQUIRES_AUTH;
                    }
                    else
                    {
                        result = ProviderStatus.PROVIDER_DENIED_AUTH;
                    }
                }

                // Check for other OAuth validation related errors
                try
                {
                    // The OAuth error check runs only when a token was attached. An invalid or
                    // expired token overrides any status set by isNotAuthorized.
                    if (accessToken != null)
                    {
                        OAuthHelper.checkResponseForOAuthErrors(response);
                    }
                }
                catch (OAuthInvalidOrExpiredTokenException e)
                {
                    if (handleAuthResponse)
                    {
                        // Provide the appropriate response to the end user
                        result = ProviderStatus.PROVIDER_REQUIRES_AUTH;
                    }
                    else
                    {
                        result = ProviderStatus.PROVIDER_DENIED_AUTH;
                    }
                }

                // The response processor sees only responses the provider answered with
                // authorization. With PROVIDER_DENIED_AUTH the response is neither processed nor
                // turned into a downstream auth challenge, and the caller gets only the status.
                if (result == ProviderStatus.PROVIDER_RESPONDED && responseProcessor != null)
                {
                    responseProcessor.processResponse(response);
                }
                else if (result == ProviderStatus.PROVIDER_REQUIRES_AUTH)
                {
                    // Not handling the oauth response so update the prov response to point to the
                    // downstream server
                    updateResponse(context.getHttpServletResponse(), friend, context.getUserid(), context.getHttpServletRequest().getRequestURL()
                                .toString());
                }

                return result;
            }
            finally
            {
                // This runs even when the response processor or updateResponse throws, so the HTTP
                // response is always finalized once it has been received.
                httpClient.finalizeResponse(response);
            }
        }
    }
}

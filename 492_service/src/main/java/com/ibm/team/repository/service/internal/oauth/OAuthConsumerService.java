package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.http.client.IHttpClientService;
import com.ibm.team.http.client.impl.HttpClientService;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.CookieUtil;
import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthCookieNameSet;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jfs.app.oauth.OAuthProperties;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.oauth.OAuthRequestToken;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.discovery.IInternalFriendsService;
import com.ibm.team.repository.service.oauth.IOAuthConsumerService;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.oauth.OAuthException;

import org.apache.http.HttpEntity;
import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;

/**
 * Sends a request to a friend server, signed with an OAuth access token that is kept in cookies.
 * When no usable token exists, it either writes a 401 carrying the authorization URL or reports
 * the denial.
 */
public class OAuthConsumerService extends AbstractService implements IOAuthConsumerService {

    /**
     * Constructs an instance
     */
    public OAuthConsumerService() {
        super();
    }

    //
    // Implementation of IOAuthConsumerService interface
    //
    
    /**
     * Issue an HTTP request, to the supplied host for the supplied request
     * info.  The response is handed to the supplied response processor,
     * if one is specified.
     * 
     * @param host      The target of the request (e.g. http://server:nnn)
     * @param request   The request info
     * @param handleAuthResponse If true, this method will redirect the user
     *                  to any necessary OAuth authentication sequence. If
     *                  false, and authentication is required, this method will
     *                  return {@link ProviderStatus#PROVIDER_DENIED_AUTH}.
     * @param responseProcessor access to the HttpResponse
     * @return Whether the provider has responded.
     * @throws IOException 
     * @throws TeamRepositoryException 
     */
    public ProviderStatus send(HttpHost host, HttpRequest request,
        boolean handleAuthResponse,
        IResponseProcessor responseProcessor)
        throws IOException, TeamRepositoryException {
        
        // Both arguments are checked before the servlet context is touched, so a bad call fails
        // the same way inside or outside a servlet request.
        if (host == null) {
            // Mandatory arguments
            throw new IllegalArgumentException("host must not be null");
        } else if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }

        // Remember the cookies supplied by the caller for the target, as
        // opposed to those of the servlet request
        Header[] targetCookies = request.getHeaders("Cookie");

        // Rebuild the request from the servlet request to add in
        // any cookies that are contained in the servlet request;
        // this clones the original request object so use the result
        // from this method for all subsequent access
        request = updateRequestFromServlet(request);
        
        // Verify that the user could talk to this target server by
        // first checking to see that it is a trusted 'friend' (the
        // check below throws if it isn't)
        FriendsConfig friends = 
            getFriendsService().getFriendsConfig();
            
        // Convert the request into an absolute URI 
        URI absoluteUri = null;
        // The friend match and the OAuth properties are looked up by absolute URI, so the host and
        // the relative request line have to be joined first.
        try {
            absoluteUri = 
                HostUtil.hostToUri(host, request.getRequestLine().getUri());
        } catch (URISyntaxException e) {
            throw new TeamRepositoryException
                ("Unable to construct absolute URI from request", e);
        }
        
        // An unknown target ends the call with IllegalArgumentException rather than
        // TeamRepositoryException, because it is raised outside the wrapping try below.
        IFriend friend = 
            friends.getFriendMatchForOauthDomain(absoluteUri.toString());
        if (friend == null) {
            throw new IllegalArgumentException
                (String.format("The URI \"%s\" cannot be the target of " +
                               "a request, as it is not a trusted friend.",
                               absoluteUri));
        }

        // Now check that we can authenticate to the host using OAuth
        OAuthProperties oauthProperties = 
            getOAuthProperties(absoluteUri, host);
        // This lookup reads the static FriendsConfig and is cached per host, so it can still
        // return null after the friends service check above has passed.
        if (oauthProperties == null) {
            throw new IllegalArgumentException
                (String.format("The URI \"%s\" has no OAuth authorization " +
                               "information associated to it.",
                               absoluteUri));
        }
        
        // Grab the context path, so that we can generate cookies that 
        // apply the request context
        String contextPath = getContextPath();
        // The context path becomes the cookie path for the token cookies. getContextPath maps a
        // null path to "", so a missing path and an empty path are both rejected here.
        if (contextPath.length() == 0) {
            throw new IllegalArgumentException(
                "Referenced httpRequest must contain a context path");
        }
        
        // Placeholder response used to build the cookie name set; it is
        // replaced by the provider's response once the request is sent
        HttpResponse response = new BasicHttpResponse
            (HttpVersion.HTTP_1_1, HttpStatus.SC_OK, "OK");

        // Only the four checked exception types caught at the end are wrapped. IOException,
        // IllegalArgumentException and IllegalStateException reach the caller unchanged.
        try {
            // Locate / generate an access token for these credentials
            OAuthCookieNameSet oauthCookieSet = 
                new OAuthCookieNameSet(request,
                                       response,
                                       host,
                                       contextPath,
                                       _oauthProviders.keySet());         
            // The provider uri is the absolute uri unless the OAuth
            // parameters have to be stripped from it below
            String providerUri = absoluteUri.toString();
            
            // A token held in cookies takes priority. An authorized request token in the request
            // is only exchanged when no cookie token is present.
            OAuthAccessToken accessToken = null;
            if (OAuthHelper.hasAccessToken(request,
                                           oauthCookieSet.getAccessToken(), 
                                           oauthCookieSet.getAccessTokenSecret())) {
                // Use access tokens stored in cookies
                accessToken = OAuthHelper.getAccessTokenFromRequest(request,
                                                                    oauthCookieSet.getAccessToken(),
                                                                    oauthCookieSet.getAccessTokenSecret());
            } else if (OAuthHelper.hasAuthorizedRequestToken(request)) {
                // Exchange the authorized request token carried by the
                // request for an access token
                OAuthRequestToken requestToken = 
                    OAuthHelper.getAuthorizedRequestTokenFromRequest(request);
                // After the exchange, oauth_token and request_token_secret are dropped from both
                // providerUri and the request. The URI that gets signed must match the URI
                // actually sent.
                accessToken = 
                    OAuthHelper.exchangeRequestTokenForAccessToken
                            (oauthProperties.getOauthProviderProperties(),
                             oauthProperties.getOauthConsumerProperties(),
                             requestToken);
                
                // Strip the request token parameters from the provider URI
                providerUri = stripOAuthParms(absoluteUri);
                
                // The stripping of these parameters requires a new Request,
                // to be built from the stripped path.
                request = cloneRequest(request, UriUtil.toRelativeUri(providerUri, false));
            }
            
            // With handleAuthResponse set, the 401 and the authorization URL header have already
            // been written to the servlet response when PROVIDER_REQUIRES_AUTH is returned.
            if (accessToken == null) {
                // No access token available... trigger the auth sequence or return appropriate signal
                if (handleAuthResponse) {
                    // Flow the response into the servlet response in order to trigger the auth sequence
                    writeProviderAuthRequest(getServletResponse(),
                                             request.getRequestLine().getUri(),
                                             oauthProperties,
                                             oauthCookieSet);
                    return ProviderStatus.PROVIDER_REQUIRES_AUTH;
                } else {
                    // Can't launch auth sequence... give up
                    return ProviderStatus.PROVIDER_DENIED_AUTH;
                }                
            } else {
                // Add the authorization header to the existing request
                String authHeader = 
                    OAuthHelper.getAuthorizationHeader(request,
                                                       providerUri,
                                                       request.getRequestLine().getMethod(),
                                                       oauthProperties.getOauthConsumerProperties(), 
                                                       accessToken);

                // The header signs providerUri and the method. Any change to the request URI after
                // this point would no longer match the signature.
                request.addHeader("Authorization", authHeader);
            }

            // The servlet request's cookies belong to this server and only
            // serve to locate the access token; the target receives the
            // cookies supplied by the caller
            request.removeHeaders("Cookie");
            // The caller's own cookies go back in their original order. If the caller supplied
            // none, the target receives no Cookie header at all.
            if (targetCookies != null) {
                for (Header targetCookie : targetCookies) {
                    request.addHeader(targetCookie);
                }
            }

            // Issue the request
            IHttpClientService httpClientService = getHttpClientService();
            // A new client service is created for each send, so nothing is shared between calls.
            response = httpClientService.send(host, request);

            // Only an invalid or expired token ends the call here. Any other non-200 response goes
            // on to the processor and is reported as PROVIDER_RESPONDED, and the token cookies are
            // still written.
            if (response.getStatusLine().getStatusCode() != 
                HttpStatus.SC_OK) {
                try {
                    // Check whether the response reflects a recoverable problem
                    // with the auth token (the exception suppressed below)
                    OAuthHelper.checkUnauthorizedResponse(response);
                } catch (OAuthInvalidOrExpiredTokenException e) {
                    // writeProviderAuthRequest also expires the access token cookie, so the stale
                    // token is not picked up again on the next attempt.
                    if (handleAuthResponse) {
                        // Flow the response into the servlet response in order to trigger the auth sequence
                        writeProviderAuthRequest(getServletResponse(), request.getRequestLine().getUri(), oauthProperties, oauthCookieSet);
                        return ProviderStatus.PROVIDER_REQUIRES_AUTH;
                    } else {
                        // Can't launch auth sequence... give up
                        return ProviderStatus.PROVIDER_DENIED_AUTH;
                    }
                }
            } 
            
            // Store our access tokens in cookies so that they can be
            // used for subsequent requests, both on the servlet response
            // and on the provider response
            OAuthHelper.setAccessTokenAsCookies(getServletResponse(), 
                                                accessToken, 
                                                oauthCookieSet.getAccessToken(),
                                                oauthCookieSet.getAccessTokenSecret(),
                                                contextPath);
            // The token is written as cookies onto the provider response as well, so a response
            // processor sees the same cookies the client is given.
            OAuthHelper.setAccessTokenAsCookies(response, 
                                                accessToken, 
                                                oauthCookieSet.getAccessToken(),
                                                oauthCookieSet.getAccessTokenSecret(),
                                                contextPath);
            // The same values are queued on TeamServiceContext. updateRequestFromServlet reads
            // these "set-cookie" entries, so a later send within the same servlet request reuses
            // this token without waiting for the client to return the cookies.
            String cookieValue = 
                CookieUtil.createSetCookieHeader(oauthCookieSet.getAccessToken(), 
                                                 accessToken.token,
                                                 contextPath,
                                                 null);
            // The header name must stay lowercase "set-cookie", because that exact key is what
            // updateRequestFromServlet looks up.
            TeamServiceContext.getCurrent().addResponseHeader("set-cookie", cookieValue);
            cookieValue = 
                CookieUtil.createSetCookieHeader(oauthCookieSet.getAccessTokenSecret(), 
                                                 accessToken.secret,
                                                 contextPath,
                                                 null);
            TeamServiceContext.getCurrent().addResponseHeader("set-cookie", cookieValue);
                        
            // If the processor throws, finalizeResponse is skipped for this response.
            if (responseProcessor != null) {
                // Allow the response processor to work with the result
                responseProcessor.processResponse(response);
            }
            
            // Finalize the response
            httpClientService.finalizeResponse(response);
            
        } catch (URISyntaxException ex) {
            // The message is kept so the cause still shows in the TeamRepositoryException.
            throw new TeamRepositoryException(ex.getMessage(), ex);
        } catch (JfsHttpException ex) {
            throw new TeamRepositoryException(ex.getMessage(), ex);
        } catch (HttpException ex) {
            throw new TeamRepositoryException(ex.getMessage(), ex);
        } catch (OAuthException ex) {
            throw new TeamRepositoryException(ex.getMessage(), ex);
        }
        
        return ProviderStatus.PROVIDER_RESPONDED;
    }
    
    // 
    // Private helper methods
    // 
    
    /**
     * Returns the supplied request URI string with the oauth_token and 
     * request_token_secret query parms removed
     */
    private String stripOAuthParms(URI uri) 
        throws URISyntaxException {
        
        Map<String, String[]> queryParms =
            UriUtil.parseQueryParameters(uri.getRawQuery());
        String queryString =
            UriUtil.queryString(queryParms, 
                                new String[]{"oauth_token",
                                             "request_token_secret"});
        URI newUri = 
            new URI(uri.getScheme(),
                    uri.getAuthority(),
                    uri.getPath(),
                    (queryString.length() == 0) ? null : queryString,
                    uri.getFragment());
        return newUri.toString();
    }
    
    /**
     * Write an OAuth authentication request to the supplied servlet response.
     * 
     * @param response The servlet response onto which to write
     * @param uri The URI needing an OAuth access token
     * @param oauthProperties The OAuth properties for the referenced domain
     * @throws HttpException On invalid data or request states
     * @throws IOException On any i/o errors
     */
    private static void writeProviderAuthRequest(HttpServletResponse response, 
                                                 String uri, 
                                                 OAuthProperties oauthProperties, 
                                                 OAuthCookieNameSet oauthCookieSet) 
        throws HttpException, IOException {
        
        // Get a request token
        OAuthRequestToken newToken = null;
        // Both checked failures are converted to HttpException, which send later turns into
        // TeamRepositoryException.
        try {
            newToken = OAuthHelper.getNewRequestTokenFromProvider(oauthProperties.getOauthProviderProperties(),
                                                                  oauthProperties.getOauthConsumerProperties());
        } catch (URISyntaxException e) {
            throw new HttpException(e.getMessage(), e);
        } catch (JfsHttpException e) {
            throw new HttpException(e.getMessage(), e);
        }
        
        // Set the authorization redirect URL in the response header
        String authorizationURL = OAuthHelper.buildAuthorizationRedirectURL(oauthProperties.getOauthProviderProperties(),
                                                                            uri,
                                                                            newToken);
        // The client is expected to follow this header to authorize the new request token. The 401
        // status is only set once the header and the cookie are in place.
        response.setHeader("X-jazz-web-oauth-url", authorizationURL);
        
        // Expire any existing access token cookie
        String cookiePath = oauthCookieSet.getCookiePath();
        // A null value with an expiry at the epoch deletes the cookie. The cookie path comes from
        // the cookie name set, not from the context path.
        String cookieValue = CookieUtil.createSetCookieHeader(oauthCookieSet.getAccessToken(), 
                                                              null, 
                                                              cookiePath, 
                                                              THE_PAST);
        response.addHeader("set-cookie", cookieValue);
        
        // Return back a 401 response
        response.setStatus(HttpStatus.SC_UNAUTHORIZED);
    }
    
    /**
     * @return The current ServletResponse
     */
    private static HttpServletResponse getServletResponse() {
        // Callable only while a servlet response is bound to the current context. Otherwise it
        // throws IllegalStateException.
        HttpServletResponse response = 
            TeamServiceContext.getCurrent().getHttpServletResponse();
        if (response == null) {
            throw new IllegalStateException
                ("TeamServiceContext must reference an HttpServletResponse");
        }
        return response;
    }
    
    /**
     * @return The internal friends service for the current Team context
     */
    private IInternalFriendsService getFriendsService() {
        return getService(IInternalFriendsService.class);
    }
    
    /**
     * Gets the OAuth properties for the host in the supplied URI, lazily 
     * instantiated from friend info.
     * 
     * @param uri The URI having its OAuth properties retrieved
     * @param host
     * @return The OAuth properties (maybe <code>null</code>)
     */
    private OAuthProperties getOAuthProperties(URI uri, HttpHost host) {
        // Entries are keyed by host, so every path on a host shares the properties built from the
        // first URI seen. Entries are never removed or rebuilt, so friend changes after the first
        // lookup are not picked up. A host with no matching friend is not stored, and it is looked
        // up again on every call.
        if (!_oauthProviders.containsKey(host)) {
            synchronized(_oauthPropLock) {
                // First check the friend config, to see if there is 
                // any friend associated with the supplied URI
                FriendsConfig friendsConfig = FriendsConfig.getFriendsConfig();
                if (friendsConfig != null) {
                    IFriend friend = 
                        friendsConfig.getFriendMatchForOauthDomain(uri.toString());
                    if (friend != null) {
                        // We need the root services for the 'target' domain
                        RootServicesUtil rootServicesUtil = 
                            RootServicesUtil.instance(friend.getRootServicesLocation().toString());
                        OAuthConsumerProperties oauthConsumerProps = 
                            new OAuthConsumerProperties(friend.getOauthConsumerKey(), 
                                                        friend.getOauthConsumerSecret());
                        OAuthProviderProperties oauthProviderProps = 
                            new OAuthProviderProperties(rootServicesUtil.getOauthRequestTokenUrl(),
                                                        rootServicesUtil.getOauthUserAuthorizationUrl(),
                                                        rootServicesUtil.getOauthAccessTokenUrl());
                        _oauthProviders.put(host,                         
                                            new OAuthProperties(host, 
                                                                oauthConsumerProps, 
                                                                oauthProviderProps));
                    }
                }
            }
        }
        return _oauthProviders.get(host);
    }
    
    /**
     * Updates the supplied request so that cookies within it are set to 
     * those that exist within the active HttpServletRequest
     * 
     * @param request 
     * @returns An updated request
     */
    private HttpRequest updateRequestFromServlet(HttpRequest request) 
        throws IOException {
        
        HttpServletRequest servletRequest =
            TeamServiceContext.getCurrent().getHttpServletRequest();
        if (servletRequest == null) {
            throw new IllegalStateException("TeamServiceContext must reference an HttpServletRequest");
        }   

        // The URI is parsed only to tell whether it already has a query, which decides between "?"
        // and "&" below.
        URI requestUri = null;
        try {
            requestUri = new URI(request.getRequestLine().getUri());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException
                (String.format("Invalid URI \"%s\" specified in request. Exception message: \"%s\"",
                                request.getRequestLine().getUri(), e.getMessage()));
        }
        
        // Append the servlet request's query string to the request URI,
        // so that all query parameters reach the target
        String requestUriStr = requestUri.toString();
        // Example: a request URI /target?x=1 and a servlet query y=2 give /target?x=1&y=2. Without
        // x=1 the result is /target?y=2.
        String queryString = servletRequest.getQueryString();
        if (queryString != null) {
            queryString = UriUtil.decode(queryString);
            if (requestUri.getQuery() == null) {
                requestUriStr = String.format("%s?%s", requestUriStr, queryString);
            } else {
                requestUriStr = String.format("%s&%s", requestUriStr, queryString);
            }
        }
        
        // Clone the original request, so that we can add cookies appropriately
        HttpRequest newRequest = cloneRequest(request, requestUriStr);

        // First take any existing cookies from the HttpServletRequest (i.e. original client request)
        // and add them as a header onto the newly issued HttpRequest
        Enumeration cookies = servletRequest.getHeaders("Cookie");
        // Servlet cookies are added first, then the set-cookie values queued earlier in this
        // context. Each queued value is added whole as a Cookie header.
        while (cookies.hasMoreElements()) {
            String value = (String)cookies.nextElement();
            newRequest.addHeader("Cookie", value);
        }

        // Check the current context for any set-cookie values that we would like to 
        // include in subsequent requests _made_within the context of this httpRequest 
        // (e.g. we just obtained / set an access_token in OAuth sequence)
        Map<String, ArrayList<String>> responseHeaders = 
            TeamServiceContext.getCurrent().getResponseHeaders();
        // The context may have no response headers yet, for example on the first send of a
        // request. In that case only the servlet cookies are carried.
        if (responseHeaders != null) {
            ArrayList<String> setCookies = responseHeaders.get("set-cookie");
            if (setCookies != null) {
                for (String setCookie : setCookies) {
                    newRequest.addHeader("Cookie", setCookie);            
                }
                return newRequest;
            }
        }
        return newRequest;     
    }
    
    /**
     * Clones the supplied request, which may include copying any entity-related
     * data contained within the initial request.  The referenced request URL
     * will be the same as the original, unless overridden in the supplied uri
     * parameter.
     * 
     * @param request The request to be cloned
     * @param uri The (optional) uri to set into the new Request.
     * @return The cloned request (can be cast to HttpEntityEnclosingRequest
     * if the original request was one)
     * @throws IOException 
     */
    private HttpRequest cloneRequest(HttpRequest request, String uri) 
        throws IOException {
        
        // A null uri keeps the original request line URI.
        if (uri == null) {
            uri = request.getRequestLine().getUri();
        }

        HttpRequest newRequest = null;
        
        // Create something that looks like the original request
        String methodName = request.getRequestLine().getMethod();
        if (request instanceof HttpEntityEnclosingRequest) {
            // BufferedHttpEntity holds the body in memory when it is not repeatable. That lets a
            // later clone or a resend read it again after the original stream is spent.
            newRequest = new BasicHttpEntityEnclosingRequest(methodName, uri, HttpVersion.HTTP_1_1);
            
            // Buffer the original entity so that it can be re-read
            HttpEntity originalEntity = ((HttpEntityEnclosingRequest)request).getEntity();
            ((HttpEntityEnclosingRequest)newRequest).setEntity(new BufferedHttpEntity(originalEntity));
        } else {
            // The clone is always HTTP/1.1, whatever version the original used.
            newRequest = new BasicHttpRequest(methodName, uri, HttpVersion.HTTP_1_1);
        }
        
        // Clone the original set of headers and other httpRequest parameters onto
        // the newly created request
        newRequest.setHeaders( request.getAllHeaders() );
        newRequest.setParams( request.getParams() );
        
        return newRequest;
    }
    
    /**
     * A map of the form { endpoint -> OAuthProperties } that describes
     * the known domains for which we have OAuth credentials
     */
    private Map<HttpHost, OAuthProperties> _oauthProviders = new HashMap<HttpHost, OAuthProperties>(7);
    /**
     * Held while one host's properties are built and inserted into _oauthProviders.
     */
    private final Object _oauthPropLock = new Object();

    /**
     * @return The context path of the servlet request referenced by the
     * current TeamServiceContext, without a trailing slash
     */
    private String getContextPath() {
        // Requires a servlet request bound to the current context. Returns "" rather than null
        // when no path is available.
        HttpServletRequest servletRequest = 
            TeamServiceContext.getCurrent().getHttpServletRequest();
        if (servletRequest == null) {
            throw new IllegalStateException
                ("TeamServiceContext must reference an HttpServletRequest");
        }
        
        // The context path is used as cookie path, so strip any trailing slash
        String contextPath = UriUtil.trimTrailingSlash(servletRequest.getContextPath());
        if (contextPath == null) {
            contextPath = "";
        }
        
        return contextPath;
    }
    
    /**
     * @return A new default http client service
     */
    private IHttpClientService getHttpClientService() {
        // A fresh instance on every call, so no connection state carries over between sends.
        return new HttpClientService();
    }
    
    /**
     * The start of time... passed as the expiry date of cookies
     * to remove them
     */
    private static final Date THE_PAST = new Date(0L);
}

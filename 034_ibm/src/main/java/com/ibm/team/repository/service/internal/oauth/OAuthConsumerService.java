/*
 * Sends an outgoing HTTP request to a trusted friend server on behalf of the current servlet
 * request and signs it with an OAuth access token. `send` first rebuilds the request from the
 * current TeamServiceContext, copying in the OAuth query parameters and cookies. It then checks
 * the target against the friends configuration and looks up, or builds and caches, the OAuth
 * consumer and provider properties for that friend. The access token comes from cookies, or is
 * obtained by exchanging an authorized request token. The signed request goes out through a fresh
 * HTTP client, and the token and realm cookies are written back. When no usable token exists, the
 * code either writes a 401 that carries an authorization URL or reports that the provider denied
 * access.
 */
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
import com.ibm.team.jfs.app.oauth.OAuthCookieNames;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jfs.app.oauth.OAuthProperties;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.oauth.OAuthRequestException;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;

/**
 * OAuth consumer service whose only instance state is the cache of OAuth properties per friend and
 * the lock guarding its creation; everything else is read from TeamServiceContext.getCurrent(),
 * which must hold both the servlet request and the servlet response.
 */
public class OAuthConsumerService extends AbstractService implements IOAuthConsumerService {
	
	/**
	 * Returns PROVIDER_RESPONDED after a response is processed and finalized. Without a usable
	 * token it returns PROVIDER_REQUIRES_AUTH when handleAuthResponse is true (a 401 is written to
	 * the servlet response) or PROVIDER_DENIED_AUTH when it is false (the servlet response is
	 * untouched).
	 */
	public ProviderStatus send(HttpHost host, HttpRequest request, boolean handleAuthResponse, IResponseProcessor responseProcessor) throws IOException, TeamRepositoryException {
		if (host == null) {
			throw new IllegalArgumentException("host must not be null");
		}
		if (request == null) {
			throw new IllegalArgumentException("request must not be null");
		}
		// From here on the method works on a copy, so the Authorization header and cookie changes
		// below never reach the caller's request object.
		request = updateRequestFromServlet(request);
		
		// validate URL referenced in request
		FriendsConfig friends = getFriendsService().getFriendsConfig();
		URI absoluteUri = null;
		try {
			absoluteUri = HostUtil.hostToUri(host, request.getRequestLine().getUri());
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(String.format("Unable to construct absolute URI from request: %s", e.getMessage()), e);
		}
		// Only URIs matched to a friend by its OAuth domain may be targeted; every other URI is
		// rejected before any token handling.
		IFriend friend = friends.getFriendMatchForOauthDomain(absoluteUri);
		if (friend == null) {
			throw new TeamRepositoryException(String.format("The URI \"%s\" cannot be the target of a request, as it is not a trusted friend.", absoluteUri));
		}
		OAuthProperties oauthProperties = getOAuthProperties(absoluteUri, host);
		if (oauthProperties == null) {
			throw new TeamRepositoryException(String.format("The URI \"%s\" has no OAuth authorization information associated to it.", absoluteUri));
		}
		
		String contextPath = getContextPath();
		// An empty context path is rejected because the token and realm cookies written below are
		// scoped to this path.
		if (contextPath.length() == 0) {
			throw new TeamRepositoryException("The referenced httpRequest must contain a context path");
		}
		
		// a place to hold the response from the provider
		HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		
		// The cookie names depend on the request, the friend, the context path and the set of
		// friends already cached, so each friend gets its own token cookies.
		OAuthCookieNames oauthCookieSet = new OAuthCookieNames(request, friend, contextPath, _oauthProviders.keySet());
		
		try {
			String providerUri = absoluteUri.toString();
			OAuthAccessToken accessToken = null;
			// A token already held in cookies takes precedence; an authorized request token in the
			// query is only exchanged when no access-token cookie is present.
			if (OAuthHelper.hasAccessToken(request, oauthCookieSet.getAccessTokenName(), oauthCookieSet.getAccessTokenSecretName())) {
				accessToken = OAuthHelper.getAccessTokenFromRequest(request, oauthCookieSet.getAccessTokenName(), oauthCookieSet.getAccessTokenSecretName());
			} else if (OAuthHelper.hasAuthorizedRequestToken(request)) {
				// Authorized request token was received, try to exchange it for an access token
				OAuthRequestToken requestToken = OAuthHelper.getAuthorizedRequestTokenFromRequest(request);
				// Contacts the provider's access-token URL; an HTTP failure here surfaces as
				// JfsHttpException and is handled by the catch below.
				accessToken = OAuthHelper.exchangeRequestTokenForAccessToken(oauthProperties.getOauthProviderProperties(), oauthProperties.getOauthConsumerProperties(), requestToken);
				
				// adjust request for providerUri and path (remove oauth parameters)
				providerUri = stripOAuthParms(absoluteUri);
				removeOAuthParmsFromServlet();
				request = cloneRequest(request, UriUtil.toRelativeUri(providerUri, false));
			}
			
			if (accessToken == null) {
				// Both branches return before any request is sent to the provider.
				if (handleAuthResponse) {
					writeProviderAuthRequest(getServletResponse(), request.getRequestLine().getUri(), oauthProperties, oauthCookieSet);
					return ProviderStatus.PROVIDER_REQUIRES_AUTH;
				} else {
					return ProviderStatus.PROVIDER_DENIED_AUTH;
				}
			}
			
			// provider participates in OAuth, access token is provided
			String authHeader  = OAuthHelper.getAuthorizationHeader(request, providerUri, request.getRequestLine().getMethod(), oauthProperties.getOauthConsumerProperties(), accessToken, true);
			// add auth header to request
			request.addHeader("Authorization", authHeader);
			// strip the OAuth cookies from the outgoing request
			OAuthCookieNames.stripOAuthCookies(request);
			
			// send request and get server response
			IHttpClientService httpClientService = getHttpClientService();
			response = httpClientService.send(host, request);
			// For a non-200 status, only an invalid or expired token diverts into the auth path.
			// If checkUnauthorizedResponse returns normally, the response continues as a provider
			// response and cookies are still set.
			if (response.getStatusLine().getStatusCode() != 200) {
				try {
					OAuthHelper.checkUnauthorizedResponse(response);
				} catch (OAuthInvalidOrExpiredTokenException e) {
					if (handleAuthResponse) {
						writeProviderAuthRequest(getServletResponse(), request.getRequestLine().getUri(), oauthProperties, oauthCookieSet);
						return ProviderStatus.PROVIDER_REQUIRES_AUTH;
					} else {
						return ProviderStatus.PROVIDER_DENIED_AUTH;
					}
				}
			}

			// set access token as cookies
			OAuthHelper.setAccessTokenAsCookies(getServletResponse(), accessToken, oauthCookieSet.getAccessTokenName(), oauthCookieSet.getAccessTokenSecretName(), contextPath);
			// The token cookies are written to three places: the servlet response (for the
			// browser), the returned response (for the responseProcessor), and the context
			// response headers below.
			OAuthHelper.setAccessTokenAsCookies(response, accessToken, oauthCookieSet.getAccessTokenName(), oauthCookieSet.getAccessTokenSecretName(), contextPath);

			// set realm cookie
			getServletResponse().addHeader("set-cookie", oauthCookieSet.getRealmMappingCookie());
			response.addHeader(new BasicHeader("set-cookie", oauthCookieSet.getRealmMappingCookie()));

			// set cookies for subsequent requests
			String cookieValue = CookieUtil.createSetCookieHeader(oauthCookieSet.getAccessTokenName(), accessToken.token, contextPath, null);
			// The context's set-cookie headers are read back by updateRequestFromServlet as Cookie
			// headers, so a later send in the same context reuses the token without another
			// exchange.
			TeamServiceContext.getCurrent().addResponseHeader("set-cookie", cookieValue);
			cookieValue = CookieUtil.createSetCookieHeader(oauthCookieSet.getAccessTokenSecretName(), accessToken.secret, contextPath, null);
			TeamServiceContext.getCurrent().addResponseHeader("set-cookie", cookieValue);
			TeamServiceContext.getCurrent().addResponseHeader("set-cookie", oauthCookieSet.getRealmMappingCookie());

			// The processor sees the response before finalizeResponse is called on it.
			if (responseProcessor != null) {
				responseProcessor.processResponse(response);
			}
			httpClientService.finalizeResponse(response);
		} catch (JfsHttpException ex) {
			// The context query is cleaned on every HTTP failure, so a stale request token is not
			// retried.
			removeOAuthParmsFromServlet();
			// A 401 OAuthRequestException means the provider rejected the OAuth credentials and is
			// handled like a missing token; any other HTTP failure is wrapped and rethrown.
			if (ex.getStatusCode() == 401 && (Object) ex instanceof OAuthRequestException) {
				if (handleAuthResponse) {
					writeProviderAuthRequest(getServletResponse(), request.getRequestLine().getUri(), oauthProperties, oauthCookieSet);
					return ProviderStatus.PROVIDER_REQUIRES_AUTH;
				} else {
					return ProviderStatus.PROVIDER_DENIED_AUTH;
				}
			}
			// convert to TeamRepositoryException for calling code to process
			throw new TeamRepositoryException(ex.getMessage(), ex);
		} catch (URISyntaxException ex) {
			throw new TeamRepositoryException(ex.getMessage(), ex);
		} catch (HttpException ex) {
			throw new TeamRepositoryException(ex.getMessage(), ex);
		}
		return ProviderStatus.PROVIDER_RESPONDED;
	}

	/*
	 * Returns true if the request contains an access token in the request
	 * cookie.
	 */
	public boolean hasAccessToken(HttpHost host, HttpRequest request) throws IOException, TeamRepositoryException {
		// Performs the same context checks and friend validation as send and throws the same
		// exceptions, but it only inspects cookie names and sends nothing to the provider.
		if (host == null) {
			throw new IllegalArgumentException("host must not be null");
		}
		if (request == null) {
			throw new IllegalArgumentException("request must not be null");
		}
		request = updateRequestFromServlet(request);
		
		URI absoluteUri = null;
		try {
			absoluteUri = HostUtil.hostToUri(host, request.getRequestLine().getUri());
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException("Unable to construct absolute URI from request", e);
		}

		// validate URL referenced in request
		FriendsConfig friends = getFriendsService().getFriendsConfig();
		IFriend friend = friends.getFriendMatchForOauthDomain(absoluteUri.toString());
		if (friend == null) {
			throw new TeamRepositoryException(String.format("The URI \"%s\" cannot be the target of a request, as it is not a trusted friend.", absoluteUri));
		}
		OAuthProperties oauthProperties = getOAuthProperties(absoluteUri, host);
		if (oauthProperties == null) {
			throw new TeamRepositoryException(String.format("The URI \"%s\" has no OAuth authorization information associated to it.", absoluteUri));
		}
		
		String contextPath = getContextPath();
		if (contextPath.length() == 0) {
			throw new TeamRepositoryException("The referenced httpRequest must contain a context path");
		}
		
		OAuthCookieNames oauthCookieSet = new OAuthCookieNames(request, friend, contextPath, _oauthProviders.keySet());
		
		if (OAuthHelper.hasAccessToken(request, oauthCookieSet.getAccessTokenName(), oauthCookieSet.getAccessTokenSecretName())) {
			return true;
		}
		return false;
	}
	
	/*
	 * Returns true if the request contains a authorized OAuth Request Token in the request URI.
	 */
	public boolean hasAuthorizedRequestToken(HttpHost host, HttpRequest request) throws IOException, TeamRepositoryException {
		// Unlike hasAccessToken, this method does no friend or OAuth-property validation; it only
		// looks for an authorized request token in the rebuilt request.
		if (host == null) {
			throw new IllegalArgumentException("host must not be null");
		}
		if (request == null) {
			throw new IllegalArgumentException("request must not be null");
		}
		request = updateRequestFromServlet(request);
		try {
			if (OAuthHelper.hasAuthorizedRequestToken(request)) {
				return true;
			}
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException("Unable to construct URI from request: ", e);
		}
		return false;
	}

	/*
	 * Returns the URI with any OAuth parameters stripped.
	 */
	private String stripOAuthParms(URI uri) throws URISyntaxException {
		// Removes oauth_provider, oauth_token and request_token_secret from the query. When
		// nothing remains, the query is passed as null so the result has no trailing '?', and
		// scheme, authority, path and fragment are kept.
		Map<String, String[]> queryParms = UriUtil.parseQueryParameters(uri.getRawQuery());
		String queryString = UriUtil.queryString(queryParms, new String[] {"oauth_provider", "oauth_token", "request_token_secret"});
		URI newUri = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), queryString.length() == 0 ? null : queryString, uri.getFragment());
		return newUri.toString();
	}
	
	/*
	 * Returns a query string with the OAuth parameters stripped.
	 */
	private String stripOAuthParms(String queryString) throws URISyntaxException {
		// A null query yields an empty string, so the context query is set to "" rather than left
		// null.
		if (queryString == null) {
			return new String();
		}
		Map<String, String[]> queryParms = UriUtil.parseQueryParameters(queryString);
		String newQueryString = UriUtil.queryString(queryParms, new String[] {"oauth_provider", "oauth_token", "request_token_secret"});
		return newQueryString;
	}

	/*
	 * This method removes the OAuth query string parameters from the TeamServiceContext. It does not affect the request 
	 * URI referenced in the cloned request.
	 */
	private void removeOAuthParmsFromServlet() throws TeamRepositoryException {
		// This changes the context query string that getAuthorizedRequestTokenQueryString reads on
		// later calls; requests that are already built keep their URI.
		String queryString = TeamServiceContext.getCurrent().getServletUriQueryString();
		String newQueryString;
		try {
			newQueryString = stripOAuthParms(queryString);
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(e.getMessage(), e);
		}
		TeamServiceContext.getCurrent().setServletUriQueryString(newQueryString);
	}
	
	/*
	 * Generates the HTTP response that initiates the access token grant process.
	 */
	private void writeProviderAuthRequest(HttpServletResponse response, String uri, OAuthProperties oauthProperties, OAuthCookieNames oauthCookieSet) throws TeamRepositoryException, IOException {
		OAuthRequestToken newToken = null;
		try {
			// Each auth round trip fetches a fresh, unauthorized request token from the provider.
			newToken = OAuthHelper.getNewRequestTokenFromProvider(oauthProperties.getOauthProviderProperties(), oauthProperties.getOauthConsumerProperties());
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(e.getMessage(), e);
		} catch (JfsHttpException e) {
			throw new TeamRepositoryException(e.getMessage(), e);
		}
		
		// Add the request URI as a query parameter so we know where to redirect the request after obtaining an access token.
		// see if there are already query parms in the request
		StringBuffer uriBuf = new StringBuffer(uri);
		// The original request URI is appended as an encoded oauth_provider parameter. For
		// example, "/x?a=1" becomes "/x?a=1&oauth_provider=" plus the encoded "/x?a=1". When the
		// user returns, getAuthorizedRequestTokenQueryString compares this value with the request
		// URI to decide whether the token belongs to this request.
		if (UriUtil.hasQuery(uri)) {
			uriBuf.append('&');
		} else {
			uriBuf.append('?');
		}
		uriBuf.append("oauth_provider");
		uriBuf.append('=');
		uriBuf.append(UriUtil.encode(uri));
		uri = uriBuf.toString();
		
		String authorizationURL = OAuthHelper.buildAuthorizationRedirectURL(oauthProperties.getOauthProviderProperties(), uri, newToken);
		// The authorization URL is carried in a response header together with status 401, not as a
		// redirect status.
		response.setHeader("X-jazz-web-oauth-url", authorizationURL);
		removeOAuthParmsFromServlet();
		// Only the access-token cookie is expired, which makes the next call fail hasAccessToken
		// and start a new grant.
		expireTokenCookie(response, oauthCookieSet);
		response.setStatus(401);
		// Flushing commits the response, so every header and the status must be set before this
		// call.
		response.flushBuffer();
	}
	
	/*
	 * Expires the OAuth access token cookie.
	 */
	private static void expireTokenCookie(HttpServletResponse response, OAuthCookieNames oauthCookieSet) {
		String cookiePath = oauthCookieSet.getCookiePath();
		// A null value combined with an expiry date in the past tells the client to drop the
		// cookie; it uses the cookie path from the cookie set rather than the context path.
		String cookieValue = CookieUtil.createSetCookieHeader(oauthCookieSet.getAccessTokenName(), null, cookiePath, THE_PAST);
		response.addHeader("set-cookie", cookieValue);
	}
	
	/*
	 * Returns the HttpServletResponse for the current request.
	 */
	private static HttpServletResponse getServletResponse() {
		HttpServletResponse response = TeamServiceContext.getCurrent().getHttpServletResponse();
		if (response==null) {
			throw new IllegalStateException("TeamServiceContext must reference an HttpServletResponse");
		}
		return response;
	}

	/*
	 * Returns the IInternalFriendsService to access the friends trust configuration.
	 */
	private IInternalFriendsService getFriendsService() {
		// The cast assumes the registered service for this interface is the internal friends
		// service.
		return (IInternalFriendsService) this.getService(IInternalFriendsService.class);
	}

	/*
	 * Returns the OAuth consumer and provider properties for the specified URI
	 */
	private OAuthProperties getOAuthProperties(URI uri, HttpHost host) {
		// Reads the static FriendsConfig directly and returns null when there is no config or no
		// matching friend. The result is cached per friend, and the host stored is the one passed
		// on the call that created the entry.
		OAuthProperties oauthProps = null;
		FriendsConfig friendsConfig = FriendsConfig.getFriendsConfig();
		if (friendsConfig != null) {
			IFriend friend = friendsConfig.getFriendMatchForOauthDomain(uri.toString());
			if (friend != null) {
				if (!_oauthProviders.containsKey(friend)) {
					synchronized (_oauthPropLock) {
						// derive the URL for the OAuth protocol from the rootservices location attribute
						RootServicesUtil rootServicesUtil = RootServicesUtil.instance(friend.getRootServicesLocation().toString());
						
						// create an OAuthProviderProperties instance
						OAuthConsumerProperties oauthConsumerProps = new OAuthConsumerProperties(friend.getOauthConsumerKey(), friend.getOauthConsumerSecret());
						OAuthProviderProperties oauthProviderProps = new OAuthProviderProperties(rootServicesUtil.getOauthRequestTokenUrl(), rootServicesUtil.getOauthUserAuthorizationUrl(), rootServicesUtil.getOauthAccessTokenUrl());
						oauthProps = new OAuthProperties(host, oauthConsumerProps, oauthProviderProps);
						// The cache is keyed by the IFriend object, so a lookup hits only when the
						// friends config returns an equal friend instance.
						_oauthProviders.put(friend, oauthProps);
					}
				} else {
					oauthProps = _oauthProviders.get(friend);
				}
			}
		}
		
		return oauthProps;
	}

	
	/*
	 * Copies the HttpRequest provided, adding the authorized request token parameters from the servlet query string
	 * to its URI, and adds Cookie headers from the originating request and from the set-cookie headers of the context.
	 */
	private HttpRequest updateRequestFromServlet(HttpRequest request) throws IOException, TeamRepositoryException {
		// The servlet request is required here only for its Cookie headers; the OAuth parameters
		// come from the context's query string.
		HttpServletRequest servletRequest = TeamServiceContext.getCurrent().getHttpServletRequest();
		if (servletRequest == null) {
			throw new IllegalStateException("TeamServiceContext must reference an HttpServletRequest");
		}
		
		// Check for and add OAuth query parameters from TeamServiceContext
		URI requestUri = null;
		try {
			requestUri = new URI(request.getRequestLine().getUri());
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(String.format("Invalid URI \"%s\" specified in request. Exception message: \"%s\"", request.getRequestLine().getUri(), e.getMessage()));
		}
		String requestUriStr = requestUri.toString();
		// For example, request URI "/x" with context query
		// "oauth_provider=/x&oauth_token=t&request_token_secret=s" becomes
		// "/x?oauth_token=t&request_token_secret=s"; if the request URI already has a query, the
		// parameters are joined with '&'.
		String oAuthQueryString = getAuthorizedRequestTokenQueryString(requestUriStr);
		if (oAuthQueryString != null) {
			// see if there are already query parms in the request
			if (requestUri.getQuery() == null) {
				requestUriStr = String.format("%s?%s", requestUriStr, oAuthQueryString);
			} else {
				requestUriStr = String.format("%s&%s", requestUriStr, oAuthQueryString);
			}
		}
		
		HttpRequest newRequest = cloneRequest(request, requestUriStr);
		
		// copy cookie request headers from servlet request
		Enumeration<?> cookies = servletRequest.getHeaders("Cookie");
		while (cookies.hasMoreElements()) {
			String value = (String) cookies.nextElement();
			newRequest.addHeader("Cookie", value);
		}
		
		//set-cookie headers from context service
		Map<String,ArrayList<String>> responseHeaders = TeamServiceContext.getCurrent().getResponseHeaders();
		if (responseHeaders!=null) {
			ArrayList<String> setCookies = responseHeaders.get("set-cookie");
			if (setCookies!=null) {
				for (String setCookie : setCookies) {
					newRequest.addHeader("Cookie", setCookie);
				}
			}
		}
		return newRequest;
	}
	
	/*
	 * Returns the query string produced from the OAuth provider parameters in the current TeamServiceContext. This is used to
	 * extract the OAuth parameters from the context and add them to the HttpRequest URI.
	 */
	private String getAuthorizedRequestTokenQueryString(String uri) {
		String retVal = null;
		String queryString = TeamServiceContext.getCurrent().getServletUriQueryString();
		if (queryString != null) {
			// The whole query is decoded before parsing so that the encoded oauth_provider value
			// can be compared with the plain request URI, ignoring case; only the first value of
			// each parameter is used.
			queryString = UriUtil.decode(queryString);
			Map<String, String[]> queryParms = UriUtil.parseQueryParameters(queryString);
			String[] requestingUri = queryParms.get("oauth_provider");
			if (requestingUri != null && uri.equalsIgnoreCase(requestingUri[0])) {
				String[] tokenValue = (String[]) queryParms.get("oauth_token");
				String[] secretValue = (String[]) queryParms.get("request_token_secret");
				// Both the token and the secret are required; if either is missing, nothing is
				// added to the request.
				if (tokenValue != null && secretValue != null) {
					retVal = String.format("%s=%s&%s=%s", "oauth_token", tokenValue[0], "request_token_secret", secretValue[0]);
				}
			}
		}
		return retVal;
	}
	
	/*
	 * Makes a copy of the provided request and sets the new URI in the copied request.
	 */
	private HttpRequest cloneRequest(HttpRequest request, String uri) throws IOException {
		// A null URI keeps the original request line's URI.
		if (uri == null) {
			uri = request.getRequestLine().getUri();
		}
		HttpRequest newRequest = null;
		String methodName  = request.getRequestLine().getMethod();
		if (request instanceof HttpEntityEnclosingRequest) {
			newRequest = new BasicHttpEntityEnclosingRequest(methodName, uri, HttpVersion.HTTP_1_1);
			HttpEntity originalEntity = ((HttpEntityEnclosingRequest) request).getEntity();
			((HttpEntityEnclosingRequest) newRequest).setEntity(new BufferedHttpEntity(originalEntity));
		} else {
			newRequest = new BasicHttpRequest(methodName, uri, HttpVersion.HTTP_1_1);
		}
		// Headers and params are copied, while the HTTP version is always set to 1.1 regardless of
		// the source request.
		newRequest.setHeaders(request.getAllHeaders());
		newRequest.setParams(request.getParams());
		return newRequest;
	}

	/*
	 * Returns the context path for the current HttpServletRequest.
	 */
	private String getContextPath() {
		HttpServletRequest servletRequest = TeamServiceContext.getCurrent().getHttpServletRequest();
		if (servletRequest==null) {
			throw new IllegalStateException("TeamServiceContext must reference an HttpServletRequest");
		}

		// A trailing slash is trimmed, so "/ccm/" becomes "/ccm", and a null result becomes "" so
		// callers can test the length.
		String contextPath = UriUtil.trimTrailingSlash(servletRequest.getContextPath());
		if (contextPath == null) {
			contextPath = "";
		}
		return contextPath;
	}
	
	/*
	 * Returns an instance of the HttpClientService.
	 */
	private IHttpClientService getHttpClientService() {
		// Each call creates a new client; no client is shared between sends.
		return new HttpClientService();
	}
	
    /**
     * Cache of OAuth properties per friend, filled by getOAuthProperties; its key set is also
     * passed to every OAuthCookieNames.
     */
    private Map<IFriend, OAuthProperties> _oauthProviders = new HashMap<IFriend, OAuthProperties>(7);
    /**
     * Serializes creation of cache entries; reads and the containsKey check happen outside it.
     */
    private final Object _oauthPropLock = new Object();
		
	/**
	 * Date at time zero, used as the expiry that makes a cookie expire immediately.
	 */
	private static final Date THE_PAST = new Date(0);
}

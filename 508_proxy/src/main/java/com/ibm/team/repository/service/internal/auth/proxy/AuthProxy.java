/*
 * Forwards incoming HTTP requests to a target URL named in the "url" query parameter, choosing how
 * to authenticate the outgoing call from where that URL points. Every perform_ method hands off to
 * proxyRequest. proxyRequest tries, in order: a target on this application, a whitelisted target,
 * and then a registered friend. A friend is reached by app-to-app forwarding when no user token is
 * set, with an OAuth or JAuth header when it shares this server's OAuth domain, and otherwise with
 * per-user AppCreds obtained through an OAuth request-token exchange. AppCreds are stored, fetched
 * and deleted as admin, and each step re-queries the store so that concurrent requests for the
 * same app, user and context settle on one record. The target's response is copied back onto the
 * servlet response with a marker header added.
 */
package com.ibm.team.repository.service.internal.auth.proxy;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.client.protocol.RemoveHopByHopHeaders;
import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.oauth.OAuthRequestToken;
import com.ibm.team.jfs.app.oauth.OAuthUnauthorizedException;
import com.ibm.team.jfs.internal.app.servlet.util.EntitySerializationUtil;
import com.ibm.team.jfs.internal.app.servlet.util.HttpTransformUtil;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.jauth.IAuthProxy;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.internal.auth.model.AppCreds;
import com.ibm.team.repository.internal.auth.model.AppCredsHandle;
import com.ibm.team.repository.internal.auth.model.JAuthToken;
import com.ibm.team.repository.internal.auth.model.query.BaseAppCredsQueryModel;
import com.ibm.team.repository.internal.service.auth.IAuthConfigurationProperties;
import com.ibm.team.repository.internal.service.auth.impl.AuthBase;
import com.ibm.team.repository.internal.service.auth.impl.AuthTokenUtil;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.auth.OAuthEndPoints;
import com.ibm.team.repository.service.auth.OAuthUtil;
import com.ibm.team.repository.service.internal.AuthContext;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.identity.UserIdentity;
import com.ibm.team.repository.service.internal.identity.UserIdentityHelper;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.oauth.OAuthException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;

/**
 * The class has no instance fields. Per-request state lives in method parameters, in AuthContext
 * and TeamServiceContext, and in AppCreds and JAuthToken items held by the repository services.
 * Concurrent requests therefore coordinate only through those stored items.
 */
public class AuthProxy extends AuthBase implements IAuthProxy, IInternalAuthProxy {

	/**
	 * The uri argument is not read here or in the other perform_ methods. proxyRequest takes the
	 * target from the request's own query string, so all seven HTTP methods share one routing
	 * path.
	 */
	public void perform_GET(String originalUri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		proxyRequest(request, response);
	}
	

	public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		proxyRequest(request, response);
	}

	public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		proxyRequest(request, response);
	}

	public void perform_OPTIONS(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		proxyRequest(request, response);
	}

	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		proxyRequest(request, response);
	}

	public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		proxyRequest(request, response);
	}

	public void perform_TRACE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		proxyRequest(request, response);
	}
	
	/**
	 * The order of the checks decides which credentials leave the server. Same-application targets
	 * keep the caller's headers, whitelisted targets lose them, and only then is a friend looked
	 * up. App-to-app handling is tried before the OAuth-domain split. Every branch either writes a
	 * response or lets an IOException propagate to the perform_ caller.
	 */
	private void proxyRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ClientProtocolException {
		debug("Handling proxyRequest", new Object[]{});
		
		// Any other server type gets the not-implemented response, and nothing is forwarded.
		if (!isJTS()) {
			// the proxy is only enabled on the JTS or a standalone server
			serviceNotImplemented(request, response);
			return;
		}
		
		String method = request.getMethod();
		
		// necessary to unpack target uri
		Map<String, String[]> queryParms = UriUtil.parseQueryParameters(request.getQueryString());
		String[] urls = queryParms.get(URL_PARM);
		// A missing parameter and a parameter with no values both end in a bad-request response
		// before any network call.
		if ((urls == null) || (urls.length == 0)) {
			String msg = String.format("The request to \"%s\" is missing a required \"%s\" parameter",request.getRequestURL(),URL_PARM);
			badRequest(request,response,msg);	
			return;
		}
		
		String targetUrl = UriUtil.decode(urls[0]);

		debug("Proxying the \"%s\" method on the \"%s\" URL", new Object[]{method,targetUrl});
		
		// Check if the requested target URL is on this repository
		if (targetOnApp(targetUrl)) {
			debug("URL \"%s\" is to this application - sending request with JAuth authorization", new Object[]{targetUrl});
			// Passing false keeps the caller's Host, Authorization and Cookie headers on the
			// forwarded request, so the target application receives the caller's own credentials.
			forwardRequestNoAuth(method, targetUrl, false, request, response);
			return;
		}
		
		// Check if the requested target URL is in the proxy whitelist
		if (inWhitelist(targetUrl)) {
			debug("URL \"%s\" found in whitelist - sending request with no authorization", new Object[]{targetUrl});
			// Passing true strips Host, Authorization and Cookie, so no credentials of the caller
			// reach the whitelisted host.
			forwardRequestNoAuth(method, targetUrl, true, request, response);
			return;
		}
		
		IFriend registeredFriend = null;
		try {
			// The friends configuration is matched against the full target URL. A repository
			// failure here becomes a server-error response, and no forwarding happens.
			registeredFriend = getFriendsService().getFriendsConfig().getFriendMatchForOauthDomain(targetUrl);
		} catch (TeamRepositoryException e) {
			debug("Exception raised: %s. Message: %s", new Object[]{e.getClass().getName(),e.getMessage()});
			serverError(request,response,e);	
			return;
		}
		// A URL that is neither this application, whitelisted, nor a friend's is refused with a
		// bad request.
		if (registeredFriend == null) {
			// the requested url is not in the proxy whitelist and not registered with the server as a friend
			String msg = String.format("The URL requested for proxying, \"%s\", is not registered in this proxy's whitelist or list of registered friends",targetUrl);
			debug(msg, new Object[]{});
			badRequest(request,response,msg);		
			return;
		}
		
		// Check if the request is in fact app-to-app proxying
		if (handleAppToAppProxying(method, targetUrl, registeredFriend, request, response))
			// the request was indeed appToApp proxying, and it has been 
			// dealt with; no further processing necessary
			return;
		
		// the requested url is associated with a friend registered with the server -
		// determine whether it is registered in the same oauth domain, and forward the request
		// (or proxy OAuth dance and forward) as appropriate
		if (sameOAuthDomains(registeredFriend)) {
			debug("Proxying to app in the same oauth domain", new Object[]{});
			
			// The choice comes from a JVM system property that defaults to "true", so the OAuth
			// branch is taken unless the property is set to something other than "true".
			if (useOAuthInternally()) {
				// the proxy is redirected to an internal app which is configured to
				// allow incoming oauth -need to build an auth header with oauth params
				proxyInternalFriendOAuth(method,targetUrl,registeredFriend,request,response);
			}
			else {
				// the proxy is redirected to an internal app and will be configured to
				// use JAuth as the incoming auth scheme - proxy and forward
				proxyInternalFriendJAuth(method,targetUrl,
						 				 registeredFriend.getOauthConsumerKey(),
						 				 registeredFriend.getOauthConsumerSecret(),
						 				 request,response);
			}
		}
		else {
			// the requested url is associated with a friend registered with the server, 
			// but that friend belongs to an oauth domain different to that of the proxy -
			// require the user to auth to the registered friend app and fetch appCreds
			debug("Proxying to an app in an oauth domain different than the proxy", new Object[]{});
			
			// Only TeamRepositoryException is turned into a server-error response here; an
			// IOException from the external-friend path propagates out of proxyRequest.
			try {
				proxyExternalFriend(method, targetUrl, queryParms, registeredFriend, request, response);
			} catch (TeamRepositoryException e) {
				debug("Exception raised: %s. Message: %s", new Object[]{e.getClass().getName(),e.getMessage()});
				serverError(request,response,e);	
			}
		}
	}
	
	/**
	 * Returns true when it has already written the response, which tells proxyRequest to stop. It
	 * returns false only when the current AuthContext carries a non-empty token, meaning a user is
	 * present and the domain-based routing should run.
	 */
	private boolean handleAppToAppProxying(String method, String targetUrl, IFriend registeredFriend, HttpServletRequest request, HttpServletResponse response) throws ClientProtocolException, IOException {
		debug("Handling handleAppToAppProxying for \"%s\"", new Object[]{targetUrl});
		
		AuthContext authContext = AuthContext.getCurrent();
		// Both a null token and an empty string count as "no user", so either one leads to
		// app-to-app handling.
		if ((authContext.getToken() != null) && (!authContext.getToken().equals(""))) {
			debug("Not handling appToApp proxying - user auth context set", new Object[]{});
			return false;
		}
		
		// Without a user only GET and HEAD are forwarded. Any other method, for example POST,
		// receives a forbidden response and the method still reports the request as handled.
		if ( !((method.equalsIgnoreCase(GET)) || (method.equalsIgnoreCase(HEAD))) ) {
			String msg = NLS.bind(Messages.getClientString("AuthProxy.0"), method, new Object[]{});
			forbidden(request,response,msg);
			return true;
		}
			
		// no auth context, and it's a GET/HEAD - must be appToApp proxying
		// don't authenticate, don't send creds, and no need to force (re)login
		debug("Handling appToApp proxying", new Object[]{});
		
		// Empty strings are passed as the access token and secret, so the OAuth header is signed
		// with the friend's consumer key and secret only.
		proxyOAuthRequest(method, targetUrl, registeredFriend, "", "", request, response);
		
		return true;
	}
	
	/**
	 * Builds the outgoing request, derives the host from the target URL, executes the request and
	 * copies the result back. The filterHeaders flag decides whether the caller's Host,
	 * Authorization and Cookie headers are forwarded.
	 */
	private void forwardRequestNoAuth(String method, String targetUrl, boolean filterHeaders, HttpServletRequest request, HttpServletResponse response) throws IOException, ClientProtocolException {
		debug("Forwarding request to \"%s\" with no authentication", new Object[]{targetUrl});
		
		HttpRequest proxiedRequest = createProxiedRequest(method, targetUrl, filterHeaders, request, response);
    	// A null request means createProxiedRequest has already written a server-error response,
    	// so nothing more is sent.
    	if (proxiedRequest == null)
    		return;
    	
    	HttpResponse proxiedResponse = null;
    	try {
    		HttpHost host = null;
    		try {
				host = HostUtil.uriToHost(targetUrl);
			} catch (URISyntaxException e) {
				debug("Exception raised: %s. Message: %s", new Object[]{e.getClass().getName(),e.getMessage()});
				serverError(request, response, e);
				return;
			}
    		
    		// A new client is created for each call, so no connection state is shared between
    		// proxied requests.
    		proxiedResponse = getHttpClient().execute(host, proxiedRequest, null);
        	updateResponseFromProxy(proxiedRequest, proxiedResponse, request, response);
    	}
    	finally {
    		// The response is finalized only if execute returned one. If execute throws, there is
    		// nothing to release and the exception propagates.
    		if (proxiedResponse != null)
    			HttpResponseUtil.finalize(proxiedResponse);
    	}
    	
	}
	
	/**
	 * Tests whether the target lies at or under this server's repository URL. A parse failure of
	 * either URL is logged and rethrown as IOException, which proxyRequest does not catch.
	 */
	private boolean targetOnApp (String uri) throws IOException {
		URI proxyUri = null;
		URI targetUri = null;
		
		try {
			proxyUri = new URI(getRequestRepositoryURL());
		} catch (URISyntaxException e) {
			debug("Exception raised: %s. Message: %s", new Object[]{e.getClass().getName(),e.getMessage()});
			String msg = String.format("URI syntax error parsing \"%s\" - exception message: \"%s\"", getRequestRepositoryURL(), e.getMessage());
			info(msg, new Object[]{});
			throw new IOException(e.getMessage());
		}
		
		try {
			targetUri = new URI(uri);
		} catch (URISyntaxException e) {
			debug("Exception raised: %s. Message: %s", new Object[]{e.getClass().getName(),e.getMessage()});
			String msg = String.format("URI syntax error parsing \"%s\" - exception message: \"%s\"", uri, e.getMessage());
			info(msg, new Object[]{});
			throw new IOException(e.getMessage());
		}
		
		// The target is tested against the repository URL as the base, not the other way round.
		return startsWith(targetUri, proxyUri);
	}
	
	
	/**
	 * Requires an equivalent authority (host and port) and then a path-prefix match at directory
	 * boundaries. A null path on either side, as with an opaque URI, gives false.
	 */
	private boolean startsWith (URI uriToTest, URI baseUri) {
		// host and port match
		if (HostUtil.authorityEquiv(baseUri, uriToTest)) {
			String domainPath = baseUri.getPath();
			String targetPath = uriToTest.getPath();
			
			// base URIs must be absolute - check anyway to be safe
			if ((domainPath != null) && (targetPath != null)) {
				// prepare for testing if the URLs match a directory heirarchy specified
			    // in the url
				if (!domainPath.endsWith(SLASH)) {
					// Appending a slash to both paths makes the prefix test work on whole
					// segments. With base "/jts", the path becomes "/jts/". Target "/jts/auth"
					// becomes "/jts/auth/" and matches, while "/jtsx" becomes "/jtsx/" and does
					// not.
					domainPath = domainPath + SLASH;
				}
				if (!targetPath.endsWith(SLASH)) {
					targetPath = targetPath + SLASH;
				}
				
				// A target equal to the base matches as well, because both paths end in the same
				// slash-terminated string.
				if (targetPath.startsWith(domainPath)) {
					debug("\"%s\" URL to test matches that of base URL \"%s\"", new Object[]{uriToTest, baseUri});
					return true;
				}
			}
		}
		
		debug("\"%s\" URL to test does not match that of base URL \"%s\"", new Object[]{uriToTest, baseUri});
		return false;
	}
	
	// checks if the target uri is in the same oauth domain as the proxy. A base uri is considered to
	// be in the same oauth domain as the uri supplied as a request parameter if the request uri is of the same
	// scheme, authority, and path that begins with the path of the the base uri. The URIs must be absolute
	// and must have an authority component
	private boolean sameOAuthDomains(IFriend friend) throws IOException {
		List<String> oauthDomainUris = friend.getOauthDomainURIs();
		// A friend with no domain URIs is always routed as an external friend.
		if (oauthDomainUris.size() == 0) {
			// the registered friend has no oath domains - treat as not being in the same domain as proxy
			debug("Referenced friend with root services \"%s\" has no registered oauth domain URIs - returning false", 
					new Object[]{friend.getRootServicesLocation()});
			return false;
		}
		
		URI proxyUri = null;
		URI oauthDomainUri = null;
		
		try {
			proxyUri = new URI(getRequestRepositoryURL());
		} catch (URISyntaxException e) {
			debug("Exception raised: %s. Message: %s", new Object[]{e.getClass().getName(),e.getMessage()});
			String msg = String.format("URI syntax error parsing \"%s\" - exception message: \"%s\"", getRequestRepositoryURL(), e.getMessage());
			info(msg, new Object[]{});
			throw new IOException(e.getMessage());
		}
		
		// One malformed domain URI aborts the whole check with an IOException rather than being
		// skipped. inWhitelist, by contrast, skips malformed entries.
		for (String uri : oauthDomainUris) {
			try {
				oauthDomainUri = new URI(uri);
			} catch (URISyntaxException e) {
				debug("Exception raised: %s. Message: %s", new Object[]{e.getClass().getName(),e.getMessage()});
				String msg = String.format("URI syntax error parsing \"%s\" - exception message: \"%s\"", uri, e.getMessage());
				info(msg, new Object[]{});
				throw new IOException(e.getMessage());
			}
			
			if (startsWith(oauthDomainUri, proxyUri)) {
				debug("Referenced friend (with root services \"%s\") has an oauth domain \"%s\" that matches this proxy - returning true", 
						new Object[]{friend.getRootServicesLocation(),uri});
				return true;
			}
		}
		
		// none of the friend's registered domains match 
		debug("Referenced friend (with root services \"%s\") has no oauth domains that matches this proxy - returning false", 
				new Object[]{friend.getRootServicesLocation()});
		return false;
	}
	
	/**
	 * Looks up stored AppCreds for friend, user and context. With none, it starts authorization
	 * and answers 401. With pending creds, it exchanges the request token first. It then forwards
	 * the request signed with the stored access token and secret.
	 */
	private void proxyExternalFriend(String method, String targetUrl, Map<String, String[]> queryParms, IFriend registeredFriend, HttpServletRequest request, HttpServletResponse response) throws IOException, JfsHttpException, ClientProtocolException, TeamRepositoryException {
		debug("Handling proxyExternalFriend - sending request to \"%s\" with OAuth authorization", new Object[]{targetUrl});

		// The optional "context" parameter scopes the credentials. When present it must carry
		// exactly one value, otherwise the request is refused.
		String[] contexts = queryParms.get(CONTEXT_PARM);
		if ((contexts != null) && (contexts.length != 1)) {
			// there shouldn't be more than one context param
			String msg = String.format("The request to \"%s\" has multiple \"%s\" parameters specified",
					                   request.getRequestURL(),CONTEXT_PARM);
			badRequest(request,response,msg);	
			return;
		}
		
		String context = null;
		if (contexts != null) {
			debug("Context ID for credentials lookup: \"%s\"", new Object[]{context});
			// The decoded context becomes part of the AppCreds lookup key. An absent parameter
			// leaves it null, which matches only records whose context is null.
			context = UriUtil.decode(contexts[0]);
		}

		AppCreds appCreds;
		try {
			// The remote user is the principal of the lookup. A null remote user makes
			// queryAppCreds throw IllegalArgumentException, which is not caught here.
			appCreds = queryAppCreds(registeredFriend.getId(), request.getRemoteUser(), context);
		} catch (TeamRepositoryException e1) {
			debug("Exception raised: %s. Message: %s", new Object[]{e1.getClass().getName(),e1.getMessage()});
			serverError(request,response,e1);	
			return;
		}
		
		// With no credentials for this key, the client is sent a 401 with a guidance URL instead
		// of the proxied content.
		if (appCreds == null) {
			String[] callbackUris = queryParms.get(CALLBACK_PARM);
			// The optional "callback_uri" value, when given, must be single. It is passed on as
			// the application URL that is stored in the new AppCreds and used for the
			// authorization redirect.
			if ((callbackUris != null) && (callbackUris.length != 1)) {
				String msg = String.format("The request to \"%s\" has multiple \"%s\" parameters specified",
		                				   request.getRequestURL(),CALLBACK_PARM);
				badRequest(request,response,msg);		
				return;
			}
			
			// the proxy is configured to redirect to an external oauth provider For which
			// there are no current appCreds tokens for the user & context - a new set of
			// credentials must be obtained from the provider, and the requester must obtain
			// authorization from the user through the external provider app
			requestAuthentication(request, response, registeredFriend, targetUrl, context,
					(callbackUris != null) ? callbackUris[0] : null);
			
			return;
		}
		else if (appCreds.getVerificationToken() != null) {
			// there is a pending verification for the credentials - 
			// verify the request token and swap it for an access token
			appCreds = updateAccessToken(registeredFriend,appCreds);
		}
		
		// Reached either with creds that already hold an access token or with creds just exchanged
		// by updateAccessToken. If the exchange throws, nothing is forwarded and the exception
		// leaves this method.
		proxyOAuthRequest(method, targetUrl, registeredFriend, appCreds.getAccessToken(), 
						  appCreds.getTokenSecret(), request, response);
	}
	
	/**
	 * Uses the caller's own OAuth token and secret when the current AuthContext is of type
	 * "oauth". Otherwise it generates an access token for the friend's consumer key on behalf of
	 * the current user id, and uses the friend's consumer secret as the token secret.
	 */
	private void proxyInternalFriendOAuth(String method, String targetUrl, IFriend registeredFriend, HttpServletRequest request, HttpServletResponse response) throws IOException, ClientProtocolException {
		debug("Handling proxyInternalFriendOAuth - URL \"%s\" is an internal friend - sending request with OAuth authorization", new Object[]{targetUrl});
		
		// use the auth credentials of the supplied request - first
		// check if an auth context (oauth in this case) exists
		String token = null;
		String secret = null;
		AuthContext authContext = AuthContext.getCurrent();
		if ((authContext.getAuthType() != null) && authContext.getAuthType().equals("oauth")) {
			token = authContext.getToken();
			secret = authContext.getSecret();
		}
	
		// A missing token or a missing secret triggers generation, so a partial OAuth context is
		// never used.
		if ((token == null) || (secret == null)) {
			// no usable auth context - generate oauth access for the target
			// oauth consumer on behalf of the current user
			IOAuthImplicitKeyService keyService = getOAuthKeyService();
			try {
				// An OAuthException from the key service becomes a server-error response, and
				// nothing is forwarded.
				token = keyService.getAccessToken(registeredFriend.getOauthConsumerKey(), TeamServiceContext.getCurrent().getUserid());
				secret = registeredFriend.getOauthConsumerSecret();
			} catch (OAuthException e) {
				debug("Exception raised: %s. Message: %s", new Object[]{e.getClass().getName(),e.getMessage()});
				serverError(request,response,e);	
				return;
			}
		
			debug("Generated an oauth token", new Object[]{});
		}
		
		proxyOAuthRequest(method, targetUrl, registeredFriend, token, secret, request, response);
	}
	
	/**
	 * Shared by the app-to-app, internal-OAuth and external-friend paths. It always strips the
	 * caller's Host, Authorization and Cookie headers, then signs the request for the target URL
	 * and method with the friend's consumer key and secret and the given token pair.
	 */
	private void proxyOAuthRequest(String method, String targetUrl, IFriend registeredFriend, String accessToken, String tokenSecret, HttpServletRequest request, HttpServletResponse response) throws IOException, ClientProtocolException {
		debug("Handling proxyOAuthRequest - proxying to target URL \"%s\" with OAuth authorization", new Object[]{targetUrl});
		
		HttpRequest proxiedRequest = createProxiedRequest(method, targetUrl, true, request, response);
    	if (proxiedRequest == null)
    		return;
   
    	HttpHost requestHost = null;
		try {
			// Unlike forwardRequestNoAuth, a bad host URL here is thrown as IOException instead of
			// being written as a server error.
			requestHost = HostUtil.uriToHost(targetUrl);
		} catch (URISyntaxException e) {
			debug("Exception raised: %s. Message: %s", new Object[]{e.getClass().getName(),e.getMessage()});
			throw new IOException(String.format("Error creating host from proxied url \"%s\": %s", targetUrl, e.getMessage()));
		}	
	
    	OAuthConsumerProperties consumerProps = new OAuthConsumerProperties(registeredFriend.getOauthConsumerKey(),registeredFriend.getOauthConsumerSecret());
   
    	HttpResponse proxiedResponse = null;
    	try {
    		// set the OAuth Authorization header with the target uri, and 
    		// user/token/secret tuples appropriate for the target
    		String oauthHeader = OAuthUtil.buildOAuthAuthorizationHeader(targetUrl, method, 
    				 													 consumerProps, accessToken, tokenSecret);
    		
    		debug("OAuth Authorization header built", new Object[]{});
    		
    		// setHeader replaces any existing Authorization value. Since filtering already dropped
    		// the caller's header, only the OAuth header is sent.
    		proxiedRequest.setHeader("Authorization",oauthHeader);
    		proxiedResponse = getHttpClient().execute(requestHost, proxiedRequest, null);
    		updateResponseFromProxy(proxiedRequest, proxiedResponse, request, response);
    	}
    	finally {
    		if (proxiedResponse != null)
    			HttpResponseUtil.finalize(proxiedResponse);
    	}
	}
	
	/**
	 * The friend's consumer key and secret act as the application credentials, combined with the
	 * current user's JAuth token id into one Authorization value. Any failure while resolving the
	 * identity or the token becomes a server-error response before anything is sent.
	 */
	private void proxyInternalFriendJAuth(String method, String targetUrl, String appToken, String appSecret, HttpServletRequest request, HttpServletResponse response) throws IOException, ClientProtocolException {
		debug("Handling proxyInternalFriendJAuth - sending request to \"%s\" with JAuth authorization", new Object[]{targetUrl});
		
		HttpRequest proxiedRequest = createProxiedRequest(method, targetUrl, true, request, response);
    	if (proxiedRequest == null)
    		return;
		
		JAuthToken userToken = null;
		try {
			UserIdentity userId = UserIdentityHelper.getUserIdentity(request);
			userToken = fetchJAuthToken(userId);
		} catch (Exception e) {
			debug("Exception raised: %s. Message: %s", new Object[]{e.getClass().getName(),e.getMessage()});
			serverError(request,response,e);
			return;
		}
		
    	HttpResponse proxiedResponse = null;
    	try {
    		// set the Authorization header with the target uri, and the user/token
    		// Jazz server jauth token for the user/token pairing
			proxiedRequest.setHeader("Authorization",
				buildAuthorizationValue(userToken.getTokenId(), appToken, appSecret));
			// No host is given, so the client has to take the host from the absolute URI in the
			// request line; getHttpClient notes that it supports this.
			proxiedResponse = getHttpClient().execute(null, proxiedRequest, null);
			updateResponseFromProxy(proxiedRequest, proxiedResponse, request, response);
    	}
    	finally {
    		if (proxiedResponse != null) {
    			HttpResponseUtil.finalize(proxiedResponse);
    		}
    	}
	}
	
	/**
	 * Swaps the stored request token for an access token. Because several requests from one user
	 * may race, it re-reads the record before the exchange, after an unauthorized exchange, and
	 * after a stale save. It returns the other thread's result whenever that result already holds
	 * an access token.
	 */
	public AppCreds updateAccessToken (final IFriend registeredFriend, final AppCreds appCreds) throws IOException, JfsHttpException, TeamRepositoryException {
		debug("Handling updateAccessToken for \"%s/%s/%s", 
				new Object[]{appCreds.getAppId(),appCreds.getPrincipalId(),appCreds.getPrincipalContext()});
		
		// If another request has already completed the exchange, its creds are returned and no
		// call is made to the provider.
		AppCreds updatedCreds = queryAppCreds(appCreds.getAppId(), appCreds.getPrincipalId(), appCreds.getPrincipalContext());
		if ((updatedCreds != null) && (updatedCreds.getAccessToken() != null)) {
			// another thread updated the appCreds object with the result of a verification - return that
			debug("An updated accessToken is available for the appCreds object \"%s/%s/%s\" - returning that",
					new Object[]{appCreds.getAppId(),appCreds.getPrincipalId(),appCreds.getPrincipalContext()});
			return updatedCreds;
		}

		// The provider endpoints are read from the friend's root services document on every call,
		// not cached.
		OAuthEndPoints oauthEndPoints = OAuthEndPoints.fromRootServices(registeredFriend.getRootServicesLocation().toASCIIString());
		OAuthProviderProperties provider = new OAuthProviderProperties(oauthEndPoints.getRequestUrl().toASCIIString(), 
				                                    				   oauthEndPoints.getAuthUrl().toASCIIString(),
				                                    				   oauthEndPoints.getTokenUrl().toASCIIString());
		
		OAuthConsumerProperties consumer = new OAuthConsumerProperties(registeredFriend.getOauthConsumerKey(),registeredFriend.getOauthConsumerSecret());
		// The pending record stores the request token in its verification-token field and the
		// request secret in its token-secret field.
		OAuthRequestToken requestToken = new OAuthRequestToken(appCreds.getVerificationToken(), appCreds.getTokenSecret());
		OAuthAccessToken accessToken = null;
		try {
			accessToken = OAuthHelper.exchangeRequestTokenForAccessToken(provider, consumer, requestToken);
		} catch (URISyntaxException e) {
			// A URISyntaxException from the helper is rethrown unchecked, so callers see it as a
			// RuntimeException.
			throw new RuntimeException(e);
		} 
		catch (OAuthUnauthorizedException e) {
			// check if the exception was thrown because another thread
			// swapped the token for an access token - check the appCreds object
			updatedCreds = queryAppCreds(appCreds.getAppId(), appCreds.getPrincipalId(), appCreds.getPrincipalContext());
			// An unauthorized reply can mean another thread consumed the request token first, so a
			// re-read record holding an access token counts as success.
			if ((updatedCreds != null) && (updatedCreds.getAccessToken() != null)) {
				// another thread updated the appCreds object with the result of a verification - return that
				debug("An oauth exception \"%s\" was raised with message \"%s\", but an updated appCreds object was found and is returned",
						new Object[]{e.getClass().getName(),e.getMessage()});
				return updatedCreds;
			}
			
			debug("Exception raised: %s. Message: %s", new Object[]{e.getClass().getName(),e.getMessage()});
			
			// the verification for the credentials is not valid any longer - delete the
			// stored appCreds
			debug("OAuthUnauthorizedException raised exchanging provider's verification token for access token.  Provider's token URL: \"%s\" - Message: \"%s\".  Deleting pending verification",
					new Object[]{provider.accessTokenURL,e.getMessage()});
			// Deleting the dead pending record means the next request finds no creds and starts a
			// fresh authorization through createNewAppCreds. The original exception is then
			// rethrown.
			adminDelete(appCreds);
			throw e;
		}

		// successfully exchanged the verification token for an access token -
		// replace the pending verfiication with the access token
		AppCreds newAppCreds = (AppCreds)appCreds.getWorkingCopy();
		// The update is made on a working copy. Clearing the verification token marks the record
		// as complete, so proxyExternalFriend skips the exchange from then on. Expiration fields
		// are cleared along with it.
		newAppCreds.setAccessToken(accessToken.token);
		newAppCreds.setTokenSecret(accessToken.secret);
		newAppCreds.setVerificationToken(null);
		newAppCreds.setExpiration(null);
		newAppCreds.setQueriableExpiration(null);
		
		try {
			// A concurrent save of the same record surfaces as StaleDataException, which is
			// handled separately from other repository errors.
			AppCreds updatedAppCreds = adminSave(newAppCreds);

			debug("Updated AppCreds \"%s/%s/%s\" for validated access token",
					new Object[]{updatedAppCreds.getAppId(),updatedAppCreds.getPrincipalId(),updatedAppCreds.getPrincipalContext()});
			
			return updatedAppCreds;
		}
		catch (StaleDataException e) {
			// After a stale save, another thread's record with an access token is accepted.
			// Otherwise the conflict is rethrown and the record is left in place.
			updatedCreds = queryAppCreds(appCreds.getAppId(), appCreds.getPrincipalId(), appCreds.getPrincipalContext());
			
			// check if another thread updated the appCreds object with the result of a verification - return that if it did
			if ((updatedCreds != null) && (updatedCreds.getAccessToken() != null)) {
				debug("The appCreds object was updated in another thread - returning the updated appCreds", new Object[]{});
				
				return updatedCreds;
			}
			else {
				debug("A StaleDataException was raised while updating appCreds with a swapped access token", new Object[]{});
				throw e;
			}
		}
		catch (TeamRepositoryException e) {
			debug("Exception raised: %s. Message: %s", new Object[]{e.getClass().getName(),e.getMessage()});
			debug("Error saving authorized credentials - message: \"%s\".  Deleting pending credentials",
					new Object[]{e.getMessage()});
			// Any other save failure deletes the pending record, so the user is asked to authorize
			// again on the next request.
			adminDelete(appCreds);
			throw e;
		}
	}
	
	/**
	 * Deletes as admin inside its own transaction. A record that is already gone, for example one
	 * removed by a concurrent request, is only logged, so repeated deletes do not fail.
	 */
	private void adminDelete(final AppCredsHandle existingCreds) throws TeamRepositoryException {
		debug("Handling adminDelete", new Object[]{});

		TeamServiceContext.runAsAdmin(new ITransactionRunnable<Object>() {
			public Object run() throws TeamRepositoryException {
				IInternalTransactionService txnSvc = getService(IInternalTransactionService.class);
				return txnSvc.runInNewTransaction(false, new ITransactionRunnable<Object>() {
					public Object run() throws TeamRepositoryException {
						try {
							getItemService().deleteItem(existingCreds);
						} catch (ItemNotFoundException e) {
							debug("Request for AppCreds deletion failed with ItemNotFoundException: %s",new Object[]{e.getMessage()});
						}
						return null;
					}
				});
			}
		});
	}
	
	/**
	 * Saves as admin in its own transaction and returns the stored item. Save conflicts such as
	 * StaleDataException propagate to the caller.
	 */
	private AppCreds adminSave(final AppCreds newCreds) throws TeamRepositoryException {
		return TeamServiceContext.runAsAdmin(new ITransactionRunnable<AppCreds>() {
			public AppCreds run() throws TeamRepositoryException {
				IInternalTransactionService txnSvc = getService(IInternalTransactionService.class);
				return txnSvc.runInNewTransaction(false, new ITransactionRunnable<AppCreds>() {
					public AppCreds run() throws TeamRepositoryException {
						return (AppCreds) getItemService().saveItem(newCreds);
					}
				});
			}
		});

	}
	
	/**
	 * Returns an open query result over every AppCreds record of one principal. The caller must
	 * close it, as clearAppCreds does in its finally block.
	 */
	private IItemQueryResult adminQueryAppCredsByPrincipal(final String principal) throws TeamRepositoryException {
		return TeamServiceContext.runAsAdmin(new ITransactionRunnable<IItemQueryResult>() {
			public IItemQueryResult run() throws TeamRepositoryException {
				BaseAppCredsQueryModel.AppCredsQueryModel root = BaseAppCredsQueryModel.AppCredsQueryModel.ROOT;
				IItemQuery query = IItemQuery.FACTORY.newInstance(root);
				query.filter(root.principalId()._eq(query.newStringArg()));
				IItemQueryResult result = getQueryService().queryItems(query, new Object[]{principal});
				return result;
			}
		});
	}
	
	/**
	 * Returns null when the item disappeared between the query and the fetch, which queryAppCreds
	 * reports as "no longer available".
	 */
	private AppCreds adminFetch(final AppCredsHandle handle) throws TeamRepositoryException {
		return TeamServiceContext.runAsAdmin(new ITransactionRunnable<AppCreds>() {
			public AppCreds run() throws TeamRepositoryException {
				try {
					return (AppCreds) getItemService().fetchItem(handle,null);
				} catch (ItemNotFoundException e) {
					debug("Request for AppCreds fetch failed with ItemNotFoundException: %s", new Object[]{e.getMessage()});
					return null;
				}
			}
		});

	}
	
	/**
	 * Produces the authorization URL for the friend's provider and sends it in the guidance header
	 * together with a 401 status, leaving any body empty. Repository failures become a
	 * server-error response; IOException and JfsHttpException propagate.
	 */
	private void requestAuthentication(HttpServletRequest request, 
									   HttpServletResponse response, 
									   IFriend registeredFriend, 
									   String targetUrl,
									   String context,
									   String callbackUri) throws IOException, JfsHttpException {
		try {
			String guidanceURL = createNewAppCreds(registeredFriend, request.getRemoteUser(), context, callbackUri);
			response.addHeader(AUTH_GUIDANCE_PROXY_HEADER, guidanceURL);
			// send back a 401 so that clients don't treat the response as a redirect
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		} catch (TeamRepositoryException e) {
			debug("Exception raised: %s. Message: %s", new Object[]{e.getClass().getName(),e.getMessage()});
			serverError(request,response,e);
			return;
		}
	}
		
	/**
	 * Ensures a pending AppCreds record exists for app, principal and context, and returns the
	 * provider URL where the user can approve its request token. An existing pending record
	 * younger than one minute is reused rather than replaced.
	 */
	public String createNewAppCreds (IFriend registeredFriend, 
			                         String principal, 
			                         String context, 
			                         String appUrl) throws IOException, TeamRepositoryException {
		
    	debug("Handling request for creating new appCreds for \"%s/%s/%s\"",
    			new Object[]{registeredFriend.getId(),principal,context});
       	OAuthRequestToken requestToken = null;
       	
       	String appId = registeredFriend.getId();
 
       	// check if appCreds already exist for the app/user/context - if there, no need to recreate.
       	AppCreds existingCreds = queryAppCreds(appId, principal, context);
    	// if there are credentials that exist, but they hold an access token or their
    	// verification token is expired, delete them so that a new set is created.
    	// The cutoff is one minute.
       	if ((existingCreds != null) &&
    		((existingCreds.getAccessToken() != null) ||
     		 (((existingCreds.getVerificationToken() != null)) &&
     		   ((existingCreds.getModified().getTime() + 60000) <
     		    System.currentTimeMillis())))) {
    		
    		// Reached for a record holding an access token, or for a pending one whose last
    		// modification is over 60000 ms old. A record modified at T and checked at T+61000 is
    		// deleted; the same record checked at T+30000 is reused.
    		debug("AppCreds for \"%s/%s/%s\" already exist with expired validation - deleting",
    				new Object[]{appId,principal,context});
    		
    		adminDelete(existingCreds);
    		existingCreds = null;
    	}

		// The endpoints are needed both for a new request token and for building the redirect URL,
		// so they are resolved even when an existing record is reused.
		OAuthEndPoints oauthEndPoints = OAuthEndPoints.fromRootServices(registeredFriend.getRootServicesLocation().toASCIIString());
		OAuthProviderProperties provider = new OAuthProviderProperties(oauthEndPoints.getRequestUrl().toASCIIString(), 
				                                    				   oauthEndPoints.getAuthUrl().toASCIIString(),
				                                    				   oauthEndPoints.getTokenUrl().toASCIIString());
		OAuthConsumerProperties consumer = new OAuthConsumerProperties(registeredFriend.getOauthConsumerKey(),registeredFriend.getOauthConsumerSecret());
		
    	if (existingCreds == null) {
    		try {
    			// A URISyntaxException while asking the provider for a request token is rethrown
    			// unchecked.
    			requestToken = OAuthHelper.getNewRequestTokenFromProvider(provider, consumer);
    			debug("Retrieved new request token from provider", new Object[]{});
    		} catch (URISyntaxException e1) {
    			throw new RuntimeException(e1);
    		}
    		
    		AppCreds appCreds = (AppCreds)AppCreds.ITEM_TYPE.createItem();
    		appCreds.setTokenScheme("oauth");
    		appCreds.setPrincipalId(principal);
    		appCreds.setAccessToken(null);
    		// The stored application URL is cut to at most 240 characters; a 300-character
    		// callback keeps its first 240. The redirect URL built at the end still uses the full
    		// appUrl.
    		if (appUrl != null)
    			appCreds.setAppUrl(appUrl.substring(0, Math.min(240,appUrl.length())));
    		else
    			appCreds.setAppUrl(appUrl);                                    			
    		appCreds.setAppId(appId);
    		appCreds.setPrincipalContext(context);
    		appCreds.setRefreshToken(null);                                						
    		// Storing the request token as the verification token, with no access token, is what
    		// marks the record as pending for proxyExternalFriend and updateAccessToken.
    		appCreds.setVerificationToken(requestToken.token);
    		appCreds.setTokenSecret(requestToken.secret);
    		appCreds.setContextId(IContext.APPLICATION_MANAGED);

    		// The same default verification expiration is written to both expiration fields.
    		Timestamp verificationExpiration = getDefaultTokenVerificationExpiration();
    		appCreds.setExpiration(verificationExpiration);
    		appCreds.setQueriableExpiration(verificationExpiration);
    		
    		try {
    			// The save can fail when a concurrent request saved a record for the same key. The
    			// catch below re-reads the record to decide whether the failure matters.
    			adminSave(appCreds);
    			debug("Created new AppCreds for \"%s/%s/%s\"",new Object[]{appId,principal,context});				
    		}
    		catch (InternalRepositoryException e) {
    			// the save failed - see if the object was updated in another thread (which is probable
    			// a concurrent requests for proxied resources from the same user)
    			AppCreds updatedCreds = queryAppCreds(appId, principal, context);
    			// No record after a failed save means the failure was not a lost race, so it is
    			// rethrown.
    			if (updatedCreds == null) {
    				debug("An InternalRepositoryException \"%s\" with message \"%s\" was raised while saving AppCreds for \"%s/%s/%s\"",
    						new Object[]{e.getClass().getName(),e.getMessage(),appId,principal,context});
    				throw e;
    			}
    			// Another thread stored a pending record, so its request token is used for the
    			// redirect in place of the one just obtained.
    			if (updatedCreds.getVerificationToken() != null) {
    				debug("An InternalRepositoryException \"%s\" with message \"%s\" was raised on saving new appCreds, but will be ignored as it appears that another thread has updated the appCreds object with a verification code",
    						new Object[]{e.getClass().getName(),e.getMessage()});
    				requestToken = new OAuthRequestToken(updatedCreds.getVerificationToken(), updatedCreds.getTokenSecret());
    			}
    			else {
    				debug("An InternalRepositoryException \"%s\" with message \"%s\" was raised on saving new appCreds, but will be ignored as it appears that another thread has updated the appCreds object with an access token. A new request token is returned",
    						new Object[]{e.getClass().getName(),e.getMessage()});
    				// The other thread's record already holds an access token, so a fresh request
    				// token is fetched only to build a redirect; it is not stored.
    				try {
						requestToken = OAuthHelper.getNewRequestTokenFromProvider(provider, consumer);
					} catch (URISyntaxException e1) {
						throw new IllegalArgumentException(e1);
					}
    			}
    			
    		}
    	}
    	else {
    		// A recent pending record is reused, so repeated 401 responses within the minute point
    		// at the same request token.
    		requestToken = new OAuthRequestToken(existingCreds.getVerificationToken(), existingCreds.getTokenSecret());
    		
    	}
    	
    	// return the target url for guiding the user to authenticate
	    return OAuthHelper.buildAuthorizationRedirectURL(provider, appUrl, requestToken);
	}
	
    /**
     * Returns the first AppCreds matching app id, principal and context, or null. Both the app id
     * and the principal are required. The query and fetch run as admin so that records are visible
     * regardless of the caller's permissions.
     */
    public AppCreds queryAppCreds(final String appId, final String principal, final String context) throws TeamRepositoryException {
    	debug("Querying application credentials \"%s/%s/%s\"", 
    			new Object[]{appId,principal,context});
    	
        if (appId == null) {
            throw new IllegalArgumentException("appId must not be null"); //$NON-NLS-1$
        }
        
        if (principal == null) {
            throw new IllegalArgumentException("principal must not be null"); //$NON-NLS-1$
        }
       
        BaseAppCredsQueryModel.AppCredsQueryModel root = BaseAppCredsQueryModel.AppCredsQueryModel.ROOT;
        final IItemQuery query = IItemQuery.FACTORY.newInstance(root);
        IPredicate appPred = root.appId()._eq(query.newStringArg());
        IPredicate userPred = root.principalId()._eq(query.newStringArg());
        IPredicate contextPred;
        // A null context is matched with an is-null test, which needs no argument. The arguments
        // built below must then number two, otherwise three, so that they line up with the string
        // placeholders created here.
        if (context == null) {
            contextPred = root.principalContext()._isNull();
        }
        else {
            contextPred = root.principalContext()._eq(query.newStringArg());
        }
        query.filter(appPred._and(userPred)._and(contextPred));

                
        final Object[] queryArgs;
        if (context == null) {
            queryArgs = new Object[]{ appId, principal };
        }
        else {
            queryArgs = new Object[]{ appId, principal, context };
        }
        
		AppCreds result = TeamServiceContext.runAsAdmin(new ITransactionRunnable<AppCreds>() {
		    public AppCreds run() throws TeamRepositoryException {
		    	IItemQueryResult queryResult = null;
		    	try {
		    		queryResult = getQueryService().queryItems(query, queryArgs);
		    		// Only the first matching handle is read; any further matches for the same key
		    		// are ignored.
		    		if (queryResult.hasNext()) {
		    			AppCredsHandle handle = (AppCredsHandle)queryResult.nextHandle();
		    			
		    			AppCreds appCreds = adminFetch(handle);
		    			if (appCreds == null)
		    				debug("AppCreds handle found, but AppCreds object for \"%s/%s/%s\" no longer available - returning null", 
		    						new Object[]{appId,principal,context});
		    			else
		    				debug("AppCreds for \"%s/%s/%s\" found", 
		    						new Object[]{appId,principal,context});
		    			
		    			return appCreds;
		    		}
		    		else {
		    			debug("No query results found for AppCreds \"%s/%s/%s\"", 
		    					new Object[]{appId,principal,context});
		    		}
		    	}
		    	finally {
		    		// The result is closed in every path, including when the fetch throws.
		    		if (queryResult != null)
		    			queryResult.close();
		    	}
		    	
		    	return null;
		    }
		});
		
		return result;
    }
    
    /**
     * Deletes every AppCreds record of the principal, across all apps and contexts. Each deletion
     * runs through adminDelete on its own, so a failure part-way leaves the earlier deletions in
     * effect.
     */
    public boolean clearAppCreds(final String principal) throws TeamRepositoryException {
    	debug("Clearing application credentials for user \"%s\"", new Object[]{principal});
       
        if (principal == null) {
            throw new IllegalArgumentException("principal must not be null"); //$NON-NLS-1$
        }
              
        IItemQueryResult result = adminQueryAppCredsByPrincipal(principal);
        try {
        	while (result.hasNext()) {
        		AppCredsHandle handle = (AppCredsHandle)result.nextHandle();
        		adminDelete(handle);
        	}
        }
        finally {
        	result.close();
        }
		return false;
    }

	/**
	 * Looks for a token in this order: the token id cached in a "jauth" AuthContext, then any
	 * stored token for the user id, and finally a newly created token. A new token gets the
	 * default expiration and the identity's roles and is saved as admin before it is returned.
	 */
	private JAuthToken fetchJAuthToken(UserIdentity identity) throws TeamRepositoryException {
		debug("Fetching token for user: %s", new Object[]{identity.getUserId()});
		
		JAuthToken userToken = null;
		
		AuthContext authContext = AuthContext.getCurrent();
		String authToken = authContext.getToken();
		if ((authToken != null) && authContext.getAuthType().equals("jauth")) {
			userToken = findTokenById(authToken, getQueryService(), getItemService());
			if (userToken != null) {
				debug("Returning token cached by auth context", new Object[]{});
				return userToken;
			}
		}
		userToken = findTokenByPrincipal(identity.getUserId(), getQueryService(), getItemService());
		if (userToken == null) {
			debug("Token not found - creating", new Object[]{});
			// IContributor exists - auth token not found
			final JAuthToken token = AuthTokenUtil.createToken(getContributor(), getDefaultTokenExpiration(), identity.getRoles());
			userToken = token;
			TeamServiceContext.runAsAdmin(new ITransactionRunnable<Object>() {
				public Object run() throws TeamRepositoryException {
					getItemService().saveItem(token);
					return null;
				}
			});
		}
		return userToken;
	}
	
	/**
	 * Read from the auth configuration service on each call, and used as the lifetime of newly
	 * created JAuth tokens.
	 */
	private Timestamp getDefaultTokenExpiration () {
    	IAuthConfigurationProperties service = getService(IAuthConfigurationProperties.class);
    	return service.getDefaultAuthTokenExpiration();
	}
	
	/**
	 * Read from the auth configuration service on each call, and used as the expiry of pending
	 * AppCreds verifications.
	 */
	private Timestamp getDefaultTokenVerificationExpiration () {
		IAuthConfigurationProperties service = getService(IAuthConfigurationProperties.class);
    	return service.getDefaultTokenVerificationExpiration();
	}
	
	/**
	 * Fetches the full contributor item for the authenticated handle, because token creation needs
	 * the item rather than the handle.
	 */
	private IContributor getContributor() throws TeamRepositoryException {
		IContributorHandle contribHandle = getAuthenticatedContributor();
		IRepositoryItemService service = getItemService();
        IContributor contributor = (IContributor) service.fetchItem(contribHandle, null);
        return contributor;
	}

	/**
	 * The marker header is set on the target's response before it is copied, so the client
	 * receives it alongside the target's own headers. A transform failure replaces the reply with
	 * a server-error response.
	 */
	private void updateResponseFromProxy(HttpRequest proxiedRequest, HttpResponse proxiedResponse, HttpServletRequest request, HttpServletResponse response) throws IOException {
		debug("Updating original response with that of the origin server", new Object[]{});
		
		try {
			// marks the response as having passed through the proxy
			proxiedResponse.setHeader(VIA_PROXY_HEADER, "true");
			HttpTransformUtil.updateServletResponse(proxiedRequest, proxiedResponse, response);
		} catch (HttpException e) {
			debug("Exception raised: %s. Message: %s", new Object[]{e.getClass().getName(),e.getMessage()});
    		serverError(request,response,e);
    		return;
    	}
	}

	/**
	 * Copies every caller header value by value into an entity-enclosing request, whatever the
	 * method, and attaches the body read from the servlet input stream. Returns null after writing
	 * a server-error response if the body cannot be read.
	 */
	private HttpRequest createProxiedRequest(String method, String uri, boolean filterAuthHeaders,
											 HttpServletRequest request, HttpServletResponse response) throws IOException {
		debug("Creating the proxied request", new Object[]{});
		
		// craft base request from the incoming request headers and payload
		HttpRequest httpRequest = new BasicHttpEntityEnclosingRequest(method, uri);
		
		// add all pass through headers
		Enumeration<String> headerNames = request.getHeaderNames();
		while (headerNames.hasMoreElements()) {
			String headerName = headerNames.nextElement();
			// Header names are compared case-insensitively, so "cookie" and "Cookie" are filtered
			// alike.
			if (filterAuthHeaders && 
				((headerName.equalsIgnoreCase("Host")) || 
				 (headerName.equalsIgnoreCase("Authorization")) ||
				 (headerName.equalsIgnoreCase("Cookie")))) {
				continue;
			}
			// Should not add Content-Length here as the EntityDeserializator will
			// add the header with correct value below.
			else if (headerName.equalsIgnoreCase("Content-Length")) {
				continue;
			}
			// Multi-valued headers are added once per value, which keeps their order and count.
			Enumeration<?> headerVals = request.getHeaders(headerName);
			while (headerVals.hasMoreElements()) {
				String headerVal = (String)headerVals.nextElement();
				httpRequest.addHeader(headerName, headerVal);
			}
		}
		
		// add the payload as an entity
		HttpEntity entity = null;
		try {
			// The entity is built from the headers already copied onto the request, so content
			// headers such as Content-Type have to be in place before this call.
			entity = EntitySerializationUtil.deserializeEntity(httpRequest, request.getInputStream());
		} catch (HttpException e) {
			debug("Exception raised: %s. Message: %s", new Object[]{e.getClass().getName(),e.getMessage()});
    		serverError(request,response,e);
    		return null;
		}
		
		((BasicHttpEntityEnclosingRequest)httpRequest).setEntity(entity);
		
		return httpRequest;
	}
	
    /**
     * Returns the one static logger that all instances share.
     */
    protected Log getLogger() {
        return _logger;
    }
    
    private IRepositoryItemService getItemService() {
        IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);
        return service;
    }
    
    private IServerQueryService getQueryService() {
        IServerQueryService service = getService(IServerQueryService.class);
        return service;
    }
    
    private IInternalFriendsService getFriendsService() {
       IInternalFriendsService service = getService(IInternalFriendsService.class);
 	   return service;
    }
    
    private IOAuthImplicitKeyService getOAuthKeyService() {
    	IOAuthImplicitKeyService service = getService(IOAuthImplicitKeyService.class);
    	return service;
    }
    
    /**
     * The whitelist is re-read from configuration on every check, so configuration changes apply
     * to the next request.
     */
    private String[] getWhiteList() {
    	IAuthConfigurationProperties service = getService(IAuthConfigurationProperties.class);
		String[] whiteList = service.getProxyWhiteListUrls();
		return whiteList;
    }
    
    private boolean inWhitelist(String url) {
    	URI targetUrl = null;
    	try {
			targetUrl = new URI(url);
		} catch (URISyntaxException e) {
			warn(String.format("The URL \"%s\" contains a syntax error - ignoring and returning false.",url), new Object[]{});	
			return false;
		}
    	
    	// A relative target never matches, even if its path would.
    	if (!targetUrl.isAbsolute()) {
    		debug(String.format("Returning false from inWhitelist - the proxy target '%s' is not absolute",url), new Object[]{});
    		return false;
    	}
    	
    	for (String whitelistUrl : getWhiteList()) {
    		URI whitelistBase = null;
    		try {
				whitelistBase = new URI(whitelistUrl);
			} catch (URISyntaxException e) {
				warn(String.format("The URL \"%s\" in the JFAM proxy's whitelist contains a syntax error - ignoring.",whitelistUrl), new Object[]{});	
				continue;
			}
    		// Malformed or relative entries are skipped with a warning instead of failing the
    		// whole check.
    		if (!whitelistBase.isAbsolute()) {
    			warn(String.format("The URL \"%s\" in the JFAM proxy's whitelist must be absolute - ignoring.",whitelistUrl), new Object[]{});	
        		continue;
    		}

    		// host and port match
    		if (HostUtil.authorityEquiv(whitelistBase, targetUrl)) {
    			String whitelistPath = whitelistBase.getPath();
    			String targetPath = targetUrl.getPath();
    			
    			if ((whitelistPath == null) || (targetPath == null)) {
    				// base URIs must be absolute - check anyway to be safe
    				continue;
    			}
    			
    			// prepare for testing if the URLs match a directory heirarchy specified
                // in the url
    			if (!whitelistPath.endsWith(SLASH)) {
    				whitelistPath = whitelistPath + SLASH;
    			}
    			if (!targetPath.endsWith(SLASH)) {
    				targetPath = targetPath + SLASH;
    			}
    			
    			if (targetPath.startsWith(whitelistPath)) {
    				debug("\"%s\" URL matches that of whitelist base URL \"%s\"", new Object[]{targetUrl, whitelistBase});
    				debug("\"%s\" found in whitelist", new Object[]{targetUrl});
    				return true;
    			}
    			else {
    				continue;
    			}
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Each call returns a new client with the hop-by-hop interceptor attached, so every outgoing
     * request passes through it.
     */
    private HttpClient getHttpClient() {
    	// use a client that supports null host arguments
    	// on request execution
    	DefaultHttpClient client = new DefaultHttpClient();
    	// hop-by-hop headers must be removed from all outgoing requests
		client.addRequestInterceptor(new RemoveHopByHopHeaders());
		return client;
	} 
    
    /**
     * Boolean.valueOf yields true only for "true" in any letter case. A property value of "yes"
     * therefore selects JAuth, while an unset property selects OAuth.
     */
    private boolean useOAuthInternally () {
		String property = System.getProperty(USE_OAUTH_INTERNAL,"true");
		Boolean useOAuth = Boolean.valueOf(property);
		debug(String.format("The value of the 'useJAuth' property: \"%s\"", useOAuth),new Object[]{});
		return useOAuth;
	}
    
    /**
     * True only on a JTS or a standalone server. proxyRequest refuses every request everywhere
     * else.
     */
    private boolean isJTS() {
		// verify the service is the JTS or standalone. If not, the proxy is not supported.
		IServerDescriptionService descriptionService = (IServerDescriptionService) getService(IServerDescriptionService.class);
		if ((descriptionService.isThisJazzTeamServer()) ||
			(descriptionService.isThisStandalone()))
			return true;
		else
			return false;
    }
    
    private static final Log _logger = LogFactory.getLog(AuthProxy.class);
    
    /**
     * Name of the system property read by useOAuthInternally.
     */
    private static final String USE_OAUTH_INTERNAL = "com.ibm.team.repository.jts.auth.useOAuthInternal";
    
    /**
     * Query parameter that carries the encoded target URL.
     */
    private static final String URL_PARM = "url";
    /**
     * Query parameter whose decoded value scopes stored credentials.
     */
    private static final String CONTEXT_PARM = "context";
    /**
     * Query parameter that gives the application URL used for the authorization redirect and
     * stored in new AppCreds.
     */
    private static final String CALLBACK_PARM = "callback_uri";
    
    /**
     * Response header that updateResponseFromProxy sets to "true" on every proxied reply.
     */
    private static final String VIA_PROXY_HEADER = "X-Via-Jazz-Proxy";
    /**
     * Response header that carries the provider authorization URL alongside the 401 status.
     */
    private static final String AUTH_GUIDANCE_PROXY_HEADER = "X-Jazz-Authorization-Guidance";
    
    /**
     * Separator appended to paths so that prefix tests match only whole segments.
     */
    private static final String SLASH = "/";
    
    /**
     * Method names compared case-insensitively in handleAppToAppProxying.
     */
    private static final String GET = "GET";
    private static final String HEAD = "HEAD";
}

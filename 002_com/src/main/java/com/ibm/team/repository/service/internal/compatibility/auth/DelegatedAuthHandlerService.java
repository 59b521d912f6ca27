/*
 * Decides how each incoming HTTP request is authenticated before a servlet handler services it.
 * doHandleRequest tries three routes in order: a server without the required services (or with the
 * override property set) runs everything as ADMIN, a request signed with a locally registered
 * OAuth consumer key goes to the OAuth handler service, and anything else has its identity
 * discovered by IdentityHelper against the Jazz Team Server. Most outcomes are returned as an
 * IAuthRequestHandlerRunnable that the caller must run to actually service the request; HANDLED is
 * returned when a response has already been written here. When authentication is missing,
 * requestOAuthAuthorization starts a browser redirect, answers an XMLHttpRequest, or writes a
 * small HTML page. The OAuth consumer and provider properties are built lazily and cached in
 * static fields shared by every instance.
 */
package com.ibm.team.repository.service.internal.compatibility.auth;

import com.ibm.team.jfs.app.auth.AuthenticationException;
import com.ibm.team.jfs.app.auth.Identity;
import com.ibm.team.jfs.app.auth.IdentityHelper;
import com.ibm.team.jfs.app.auth.JAuthUtil;
import com.ibm.team.jfs.app.auth.JazzTokenCookie;
import com.ibm.team.jfs.app.auth.OAuthEndPoints;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.servlet.util.RequestStringAdapter;
import com.ibm.team.jfs.app.util.LogUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.provision.AuthHelper;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.auth.IAuthRequestHandlerRunnable;
import com.ibm.team.repository.service.auth.OAuthUtil;
import com.ibm.team.repository.service.internal.AuthContext;
import com.ibm.team.repository.service.internal.IInternalContributorService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.auth.TeamServletUtil;
import com.ibm.team.repository.service.internal.compatibility.auth.nls.Messages;
import com.ibm.team.repository.service.internal.identity.DelegatedHttpRequest;
import com.ibm.team.repository.service.internal.identity.UserIdentity;
import com.ibm.team.repository.service.internal.oauth.IInternalOAuthConsumerRegistrationService;
import com.ibm.team.repository.service.internal.oauth.IOAuthHandlerService;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.util.IRequestHandler;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DelegatedAuthHandlerService extends AbstractService implements IDelegatedAuthHandlerService {
    /***
     * The string used to redirect the browser to the OAuth Login Redirect Servlet. The servlet will
     * redirect the browser back to the jazz repository which should have an auth token cookie set.
     */
    private static final String template = 
    	"<html><body onload=\"location.replace(\'%s/loginRedirect?redirect=\' + encodeURIComponent(location.href))\"/></html>"; //$NON-NLS-1$
    
	public DelegatedAuthHandlerService() {
		super();
	}

	/**
	 * Passes false for handleFragments, so this path never writes the HTML template page; it ends
	 * in either a redirect or an XMLHttpRequest-style response.
	 */
	public void handleRedirectedLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {
		requestOAuthAuthorization(request, response, false);
	}
	
	/**
	 * Passes true for handleFragments, so browsers that pass the User-Agent test in
	 * requestOAuthAuthorization may get the HTML page instead of a redirect.
	 */
	public IAuthRequestHandlerRunnable handleRequest(final HttpServletRequest request,
			final HttpServletResponse response, final IRequestHandler servletHandler) 
			throws ServletException, IOException {
		return doHandleRequest(request, response, servletHandler, true);
	}
	
	/**
	 * The returned runnable does not touch the response until run() is called, except in the
	 * HANDLED cases, where the response was already set up. An IOException from identity discovery
	 * is rethrown only when the request requires authentication.
	 */
	private IAuthRequestHandlerRunnable doHandleRequest(final HttpServletRequest request,
			final HttpServletResponse response, final IRequestHandler servletHandler, final boolean handleFragments) 
			throws ServletException, IOException {
		try {
		_logger.traceEnter("handleRequest"); //$NON-NLS-1$
		
		_logger.debug("Value of incoming request: %s", //$NON-NLS-1$
				RequestStringAdapter.getInstance(request, 
						TeamServiceContext.getCurrent().getHttpServlet()));
		
		// Non-null when the server is not configured for delegated authentication
		final IAuthRequestHandlerRunnable unconfiguredHandler = getUnconfiguredServerAuthRequestHandler(request, response, servletHandler);
		if (unconfiguredHandler != null) {
			_logger.debug("No configured authRequestHandler"); //$NON-NLS-1$
			return unconfiguredHandler;
		}
		
		// Handle if it's OAuth request with a local consumer key
		String consumerKey = OAuthUtil.getConsumerKeyFromRequest(request);
		// A consumer key that is not registered locally falls through to identity discovery below,
		// as does a request that carries no key.
		if (consumerKey != null) {
			try {
				if (getOauthConsumerService().isRegisteredConsumer(consumerKey)) {
					IOAuthHandlerService oauthHandler = 
						getOauthHandlerService();
					
					if (oauthHandler == null) {
						servletHandler.handleException(request, response, 
								500, 
								NLS.bind(Messages.getClientString("DelegatedAuthHandler.2"), //$NON-NLS-1$
										consumerKey,
										IOAuthHandlerService.class.getName()), 
								null, true);
						
						return IAuthRequestHandlerRunnable.HANDLED;
					}
					else {
						_logger.debug("Handling a request signed with a local consumer key"); //$NON-NLS-1$
						return oauthHandler.handleRequest(request, response, servletHandler);
					}
				}
			}
			catch (TeamRepositoryException tre) {
				// false is passed here where the missing-handler case passes true; the lookup
				// failure is reported as a 500 and no identity discovery is attempted.
				servletHandler.handleException(request, response, 
						500, 
						NLS.bind("Unable to determine if \"{0}\" is an local consumer key", consumerKey), //$NON-NLS-1$
						tre, false);
				
				_logger.debug("Handling TeamRepository exception raised by oauthHandler"); //$NON-NLS-1$
				return IAuthRequestHandlerRunnable.HANDLED;
			}
		}
		
		// From here on only the wrapped request is used, both for discovery and for the request
		// that is finally serviced.
		final HttpServletRequest wrappedRequest = IdentityHelper.wrapRequestForIdentity(request);
		Identity identity = null;
		
		try {
			// getConsumer may throw an IOException when no friend matches the configured server
			// URL; that lands in the IOException branch below like any discovery failure.
			identity = IdentityHelper.getIdentityFromRequest(wrappedRequest, getConsumer(), getDiscoveryUri());
			_logger.debug("Identity retrieved from request: %s", identity); //$NON-NLS-1$
		}
		catch (AuthenticationException ae) {
			_logger.debug("The identity information associated to the request caused an AuthenticationException: %s", ae); //$NON-NLS-1$
			if (TeamServletUtil.requiresAuthentication(wrappedRequest)) {
				_logger.debug("authentication required"); //$NON-NLS-1$
				// No Authorization header means the client has not tried yet, so the OAuth flow is
				// started. A header that is present was rejected, so the client gets a 401 with
				// the challenge taken from the exception.
				if (wrappedRequest.getHeader("Authorization") == null) { //$NON-NLS-1$
					_logger.debug("no %s header so requesting OAuth authorization", //$NON-NLS-1$
							"Authorization" //$NON-NLS-1$
							);
					requestOAuthAuthorization(wrappedRequest, response, handleFragments);
				}
				else {
					_logger.debug("found %s header. setting status to %s with the header name %s with value %s", //$NON-NLS-1$
							"Authorization", //$NON-NLS-1$
							HttpServletResponse.SC_UNAUTHORIZED,
							"WWW-Authenticate", //$NON-NLS-1$
							ae.getAuthChallenge());

					response.setHeader("WWW-Authenticate",ae.getAuthChallenge()); //$NON-NLS-1$
					response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				}
				return IAuthRequestHandlerRunnable.HANDLED;
			}
			else {
				_logger.debug("Authentication not required - returning an anonymous auth handler"); //$NON-NLS-1$
				// The request is serviced without any user identity attached and with no
				// AuthContext values set.
				return getRawRequestHandler(servletHandler, wrappedRequest, response);
				
			}
		}
		catch (IOException ioe) {
			if (TeamServletUtil.requiresAuthentication(wrappedRequest)) {
				_logger.debug("Exception \"%s\" raised during identity discovery - rethrowing. Message: %s", //$NON-NLS-1$
						ioe.getClass().getSimpleName(), ioe.getMessage());
				throw ioe;
			}
			else {
				_logger.debug("Because the specified request does not require authentication, the following exception from IdentityHelper is ignored"); //$NON-NLS-1$
				_logger.debug("Exception \"%s\" raised during identity discovery: %s", //$NON-NLS-1$
						ioe.getClass().getSimpleName(), ioe.getMessage());
				return getRawRequestHandler(servletHandler, wrappedRequest, response);
			}
		}
		
		_logger.debug("resending request with retrieved identity"); //$NON-NLS-1$
		// Copied to finals so the anonymous runnable can capture them; the path info comes from
		// the original, unwrapped request.
		final Identity retrieved = identity;
		final String serviceRequest= request.getPathInfo();
		return new IAuthRequestHandlerRunnable() {
			public boolean run() throws IOException, ServletException {	
				boolean restoreXSRFValue = false;
				Boolean oldValue = null;
				// Requests carrying OAuth or JAuth authorization are marked as not a possible
				// cross-site request forgery for the duration of run(); the previous flag is
				// restored in finally only when it was changed here.
				if (OAuthUtil.hasOAuthAuthorization(wrappedRequest)
						|| JAuthUtil.isJAuthAuthorization(wrappedRequest)) {

					oldValue = SecurityHelper.setCouldBeSCRFAttack(Boolean.FALSE);
					restoreXSRFValue = true;
				}
				
				try {
					_logger.traceEnter("run"); //$NON-NLS-1$
					// The current AuthContext is filled from the discovered identity so downstream
					// code sees the token and client id; the app secret is always cleared.
					AuthContext context = AuthContext.getCurrent();
					context.setAuthType(retrieved.getAuthType());
					context.setToken(retrieved.getAuthToken());
					context.setSecret(retrieved.getAuthSecret());
					context.setAppToken(retrieved.getClientId());
					context.setAppSecret(null);

					// The logout service is excluded so that logging out does not hand the browser
					// a fresh token cookie.
					if (serviceRequest != null &&  serviceRequest.equals("/service/com.ibm.team.repository.service.internal.ILogoutRestService")){ //$NON-NLS-1$
						// do not add cookie
					} else if(retrieved.getAuthToken().trim().length()>0){
						// add cookie
						JazzTokenCookie cookie = new JazzTokenCookie(retrieved.getAuthToken(), retrieved.getAuthSecret(), retrieved.getExpiration());
						setCookieHeader(cookie, wrappedRequest,response);
					}

					// a request without auth token and secret comes from a functional user
					final UserIdentity userIdentity = new UserIdentity(retrieved.getUserId(), retrieved.getRoles());
					// Functional means an exactly empty token and a null or empty secret. A token
					// of two spaces sets no cookie above, yet it is not functional, because its
					// length is 2.
					boolean functional =  retrieved.getAuthToken().length()== 0 && (retrieved.getAuthSecret() == null || retrieved.getAuthSecret().length()==0); 
					TeamServiceContext.getCurrent().setFunctionalUser(functional);
					servletHandler.service(new DelegatedHttpRequest(
							wrappedRequest,
							userIdentity), response);
				} finally {
					// Cleared in finally so the identity does not leak into later work on the same
					// thread, even when servicing throws.
					AuthContext.setCurrent(null);
					if(restoreXSRFValue){
						SecurityHelper.setCouldBeSCRFAttack(oldValue);
					}
					_logger.traceLeave("run"); //$NON-NLS-1$
				}
				
				return true;
			}
		};
		} finally {
		_logger.traceLeave("handleRequest"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Runs the handler with the request as given, so no DelegatedHttpRequest and no UserIdentity
	 * is attached; used when authentication is not required.
	 */
	private static IAuthRequestHandlerRunnable getRawRequestHandler(final IRequestHandler servletHandler, final HttpServletRequest request,
			final HttpServletResponse response) {
		return new IAuthRequestHandlerRunnable() {
			public boolean run() throws IOException, ServletException {	
				try {
					_logger.traceEnter("run"); //$NON-NLS-1$
					servletHandler.service(request, response);
				}
				finally {
					_logger.traceLeave("run"); //$NON-NLS-1$
				}
				
				return true;
			}
		};
	}
	
	/**
	 * Returns null when every required service is present and the override property is false;
	 * doHandleRequest then goes on to real authentication.
	 */
	private IAuthRequestHandlerRunnable getUnconfiguredServerAuthRequestHandler(
			final HttpServletRequest request,
			final HttpServletResponse response, final IRequestHandler servletHandler) {
		
		// The server counts as unconfigured when any of the required services is missing
		// or when the valid JTS state override property is set.
		if (getInternalContributorService() == null ||
				getFriendsService() == null ||
				getOauthConsumerService() == null ||
				getOauthHandlerService() == null ||
				getServerDescriptionService() == null ||
				jtsConfigValidOverridePropertySet()) {
		
			// Requests on an unconfigured server run as the ADMIN user with the JazzAdmins role.
			
			_logger.warn(Messages.getClientString("DelegatedAuthHandler.1")); //$NON-NLS-1$

			return new IAuthRequestHandlerRunnable() {
				public boolean run() throws IOException, ServletException {
					try {
						// Any exception from servicing is wrapped in a TeamRepositoryException and
						// reported below as a 500 carrying its message; run() still returns true.
						TeamServiceContext.runAsAdmin(
								new ITransactionRunnable<Object>() {
									public Object run() throws TeamRepositoryException {
										try {
											// Every request on such a server is serviced as ADMIN
											// with the single JazzAdmins role.
											final UserIdentity userIdentity = new UserIdentity("ADMIN", _adminRoles); //$NON-NLS-1$
											servletHandler.service(
													new DelegatedHttpRequest(
															request,
															userIdentity), 
													response);
											
											return null;
										}
										catch (Exception e) {
											throw new TeamRepositoryException(e);
										}
									}
								});
					}
					catch (TeamRepositoryException tre) {
						servletHandler.handleException(request, response, 
								500, 
								tre.getMessage(), 
								tre, true);
					}
					
					return true;
				}
			};
		}
		else {
			return null;
		}
	}
	
	private boolean jtsConfigValidOverridePropertySet() {
		// Defaults to false, so only an explicit true forces the unconfigured path.
		return RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.valid.jts.state", Boolean.FALSE); //$NON-NLS-1$
	}
	
	/**
	 * Has three outcomes: an XMLHttpRequest gets no redirect and no callback, a qualifying browser
	 * with handleFragments gets a 401 HTML page, and every other request is redirected with its
	 * own URL as the callback.
	 */
	private void requestOAuthAuthorization(
			HttpServletRequest request,
			HttpServletResponse response,
			boolean handleFragments) throws IOException {
		_logger.traceEnter("requestOAuthAuthorization"); //$NON-NLS-1$
		OAuthProviderProperties provider = getProvider();
		OAuthConsumerProperties consumer = getConsumer();
		
		String callback;
		boolean redirect;
		
		// Fragment handling survives only for a User-Agent that starts with "Mozilla" and contains
		// "Safari/" or "MSIE 9.0;". A header starting "Mozilla" that holds neither token turns it
		// off, and so does a missing header.
		if (handleFragments) {
			String userAgentHeader = request.getHeader("User-Agent"); //$NON-NLS-1$
			handleFragments = (userAgentHeader != null &&
				userAgentHeader.startsWith("Mozilla") && //$NON-NLS-1$
				((userAgentHeader.indexOf("Safari/") != -1) || //$NON-NLS-1$
				 (userAgentHeader.indexOf("MSIE 9.0;") != -1))); //$NON-NLS-1$
		}
		
		String requestedWithValue = request.getHeader("X-Requested-With"); //$NON-NLS-1$
		// The header value is trimmed and compared case-insensitively, so " xmlhttprequest" also
		// counts.
		if (requestedWithValue != null && requestedWithValue.trim().equalsIgnoreCase("XMLHttpRequest")) { //$NON-NLS-1$
			redirect = false;
			callback = null;
		}
		else {
			// Returns early, so OAuthHelper is not called and the auth-required header is not
			// added; the page's script drives the login through loginRedirect instead.
			if (handleFragments) {
				response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				response.setContentType("text/html");
				response.setCharacterEncoding("UTF-8");
				response.getWriter().write(String.format(template,request.getContextPath()));
				_logger.debug("Redirected, returning 401"); //$NON-NLS-1$
				return;
			}
			// getRequestURL excludes the query, so it is appended by hand. For example, a request
			// to /jazz/web with query a=1 gets the callback /jazz/web?a=1, while a query of only
			// spaces is dropped.
			StringBuffer requestURL = request.getRequestURL();
			String queryString = request.getQueryString();
			if (queryString != null && queryString.trim().length() > 0) {
				requestURL.append('?');
				requestURL.append(request.getQueryString());
			}
			
			callback = requestURL.toString();
			redirect = true;
		}
		
		_logger.debug("Value of redirect parm: %s", String.valueOf(redirect)); //$NON-NLS-1$
		_logger.debug("Value of callback: %s", callback); //$NON-NLS-1$
		
		if (redirect) {
			// Added only on the redirect path; XMLHttpRequest responses never carry it.
			response.addHeader("X-com-ibm-team-repository-web-auth-msg", "authrequired"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		OAuthHelper.updateResponseForAuthentication(consumer, provider, request, response, callback, redirect);
		_logger.traceLeave("requestOAuthAuthorization"); //$NON-NLS-1$
	}
	
	/**
	 * The provider is built once from the endpoints discovered at the discovery URI and kept in a
	 * static field. If discovery throws, the IOException propagates and nothing is cached, so the
	 * next call tries again.
	 */
	private OAuthProviderProperties getProvider() throws IOException {
		if (_oauthProvider != null) {
			return _oauthProvider;
		}
		else {
			synchronized(_lock) {
				OAuthEndPoints endPoints = OAuthEndPoints.get(getDiscoveryUri());

				_oauthProvider = new OAuthProviderProperties(
						endPoints.getRequestUrl().toASCIIString(),
						endPoints.getAuthUrl().toASCIIString(),
						endPoints.getTokenUrl().toASCIIString());
			}
			
			return _oauthProvider;
		}
	}
	
	/**
	 * The consumer key and secret come from the friend entry that matches the configured Jazz Team
	 * Server URL. A lookup error or a missing friend becomes an IOException and leaves the cache
	 * empty, so the next call retries.
	 */
	private OAuthConsumerProperties getConsumer() throws IOException {
		if (_oauthConsumer != null) {
			return _oauthConsumer;
		}
		
		else {
			synchronized(_lock) {
				String jtsUrl = getConfiguredJazzTeamServerURL();
				
				IFriend friend = null;
				try {
					friend = getFriendsService().getFriendMatchForOauthDomain(jtsUrl);
				}
				catch (TeamRepositoryException tre) {
					String msg = String.format(
							"There was an error retrieving the friends configuration information: \"%s\"", //$NON-NLS-1$
							tre.getMessage());
					
					throw new IOException(msg);
				}
				
				if (friend == null) {
					throw new IOException(String.format("No friend configured for: \"%s\"", jtsUrl));
				}
				
				_oauthConsumer = new OAuthConsumerProperties(
						friend.getOauthConsumerKey(),
						friend.getOauthConsumerSecret());
			}
			
			return _oauthConsumer;
		}
	}
	
	/**
	 * Read from the server description service on every call; it is not cached.
	 */
	private String getDiscoveryUri() {
		return getServerDescriptionService().getJazzTeamServerDiscoveryService();
	}
	
	private IInternalContributorService getInternalContributorService() {
		return (IInternalContributorService) getService(IInternalContributorService.class.getName());
	}
	
	private IInternalFriendsService getFriendsService() {
		return (IInternalFriendsService) getService(IInternalFriendsService.class.getName());
	}
	
	private IOAuthHandlerService getOauthHandlerService() {
		return (IOAuthHandlerService) getService(IOAuthHandlerService.class.getName());
	}
	
	private IInternalOAuthConsumerRegistrationService getOauthConsumerService() {
		return (IInternalOAuthConsumerRegistrationService) getService(IInternalOAuthConsumerRegistrationService.class.getName());
	}
	
	private IServerDescriptionService getServerDescriptionService() {
		return (IServerDescriptionService) getService(IServerDescriptionService.class.getName());
	}
	
	private String getConfiguredJazzTeamServerURL() {
		String serverUri = getServerDescriptionService().getConfiguredJazzTeamServerURI();
		
		return serverUri;
	}
	
	/**
	 * A null context path becomes "" so the cookie gets "Path=" rather than the text "null" from
	 * String.format.
	 */
	private static String getContextPath(HttpServletRequest request){
		String contextPath =  UriUtil.trimTrailingSlash(request.getContextPath());
		if(contextPath == null)
			contextPath="";
		return contextPath;
	}
	
	/**
	 * The Set-Cookie value is built by hand: Secure is added only when AuthHelper asks for it,
	 * HttpOnly is always present, and Max-Age is appended unless maxAge is -1. For example, with
	 * maxAge 3600 the value ends in "HttpOnly; Max-Age=3600".
	 */
	private static void setCookieHeader(JazzTokenCookie cookie, HttpServletRequest request,
			HttpServletResponse response) {
		
		String mask=AuthHelper.shouldUseSecureModeForCookies()? 
				"%s=%s; Path=%s; Secure; HttpOnly":"%s=%s; Path=%s; HttpOnly"; //$NON-NLS-1$ //$NON-NLS-2$
		
		String cookieValue = String.format(mask,
			JazzTokenCookie.JAZZ_AUTH_TOKEN_COOKIE_NAME,
			cookie.toString(),
			getContextPath(request));
		
		long maxAge = cookie.maxAge();
		// -1 marks a session-only cookie
		if (maxAge != -1L) {
			cookieValue = String.format("%s; Max-Age=%s", cookieValue, Long.toString(maxAge)); //$NON-NLS-1$
		}
		
		_logger.debug("Adding set-cookie header for cookie %s", JazzTokenCookie.JAZZ_AUTH_TOKEN_COOKIE_NAME); //$NON-NLS-1$
		// addHeader rather than setHeader, so any other Set-Cookie headers already on the response
		// are kept.
		response.addHeader("set-cookie", cookieValue); //$NON-NLS-1$
	}
	
	private static final LogUtil _logger = new LogUtil(DelegatedAuthHandlerService.class);
	private static final Set<String> _adminRoles = Collections.singleton("JazzAdmins");
	/**
	 * Guards the lazy creation of the two cached properties below; being static, it is shared by
	 * every instance.
	 */
	private static Object _lock = new Object();
	/**
	 * Null until getConsumer succeeds, and never reset afterwards, so later changes to the friend
	 * configuration are not picked up by a running server.
	 */
	private static OAuthConsumerProperties _oauthConsumer = null;
	private static OAuthProviderProperties _oauthProvider = null;
}

/*
 * Authenticates servlet requests against an OpenID Connect authorization server whose endpoints
 * are read once from auth_url's discovery document and kept in a lazily built AuthenticatorHelper.
 * Per request, an Authorization header goes to token introspection (Bearer) or to a server-side
 * implicit flow (Basic). For non-browser clients a configured LTPA cookie also runs the implicit
 * flow. Otherwise the Jsa_Session_Identity cookie is looked up in a local cache and then in the
 * shared session-state provider, and if that fails a 401 challenge is sent, with an HTML redirect
 * page for browsers. The sign-in callback goes through verifyState() and
 * setIdentityFromAuthCodeFlow(), which exchange the code, issue a new cookie and store the
 * identity locally and in the provider. Every method that touches authenticatorHelper needs an
 * earlier authentication to have run initializeEndpoints().
 */
package com.ibm.team.integration.auth.sdk.internal;

import com.ibm.team.integration.auth.sdk.AuthenticatorException;
import com.ibm.team.integration.auth.sdk.AuthenticatorUtil;
import com.ibm.team.integration.auth.sdk.IAuthenticator;
import com.ibm.team.integration.auth.sdk.IAuthenticatorResponseWriter;
import com.ibm.team.integration.auth.sdk.IJsaPrincipal;
import com.ibm.team.integration.auth.sdk.ISessionStateProvider;
import com.ibm.team.integration.auth.sdk.ISignoutAction;
import com.ibm.team.integration.auth.sdk.nls.Messages;
import com.ibm.team.integration.core.common.http.DateFormatterUtil;
import com.ibm.team.integration.core.common.http.JSONEntity;
import com.ibm.team.integration.core.common.http.UriUtil;
import com.ibm.team.integration.core.common.json.JSONArray;
import com.ibm.team.integration.core.common.json.JSONObject;
import com.ibm.team.integration.core.common.util.JWTTokenUtil;
import com.ibm.team.integration.core.common.util.JsaClaims;
import com.ibm.team.integration.serviceability.common.localization.IMessage;
import com.ibm.team.integration.serviceability.common.localization.MessageBundle;
import com.ibm.team.integration.serviceability.common.logging.ILog;
import com.ibm.team.integration.serviceability.common.logging.Log;
import com.nimbusds.jose.JOSEException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.net.URLCodec;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

/**
 * One instance serves concurrent requests: authenticatorHelper is built with double-checked
 * locking, functionalUserAccessToken is volatile and the coverage fields are read and written
 * under coverageLock in isCoveredBySsoGroup. The identity caches are keyed by different credential
 * kinds so a value from one kind never matches an entry of another.
 */
public final class Authenticator implements IAuthenticator {

	/**
	 * The 'com.ibm.team.integration.sdk.test' test flag is private for the SDK and only for internal testing purposes. Do not use it.
	 * It allows the testing of internal APIs to the SDK based on accessing internal cache data.
	 */
	public static final boolean testMode = Boolean.getBoolean("com.ibm.team.integration.sdk.test");
	
	/*
	 * Keys for storing information in the HttpServletRequest attributes.
	 */
	public static final String REDIRECT_URI_ATTRIBUTE_NAME = "redirect_uri";
	
	/**
	 * Query parameter that makes the jsa service serve a crypto script for the sign-in page; the
	 * slash is percent-encoded, giving crypto_js=rollups%2Fsha256.js, so the whole path travels as
	 * one parameter value.
	 */
	private static final String Sha256Parameter = "crypto_js=" + "rollups/sha256.js".replace("/", "%2F");
	/**
	 * Same encoding for the Base64 encoder script, giving
	 * crypto_js=components%2Fenc-base64-min.js. Any request to the jsa service carrying crypto_js
	 * passes isIncomingServiceSigninOrSignoutCbService, so the page can load these scripts before
	 * the user is signed in.
	 */
	private static final String EncBase64Parameter = "crypto_js=" + "components/enc-base64-min.js".replace("/", "%2F");

	public static final String SERVLET_CONTEXT_AUTHENTICATOR = "interal_sso_sdk_authenticator";
	/**
	 * authenticate() stores a Boolean under this key on every request it handles, and
	 * processAuthentication, setWWWAuthenticateHeaders and requestAuthorization read it back with
	 * an unboxing cast, so those must only run on requests that went through authenticate() first.
	 */
	public static final String REQUEST_FROM_BROWSER = "interal_request_from_browser";
	
	private static final ILog _logger = Log.getLogger(Authenticator.class);
	private static final MessageBundle _messages = Messages.bundle;

	private final CloseableHttpClient httpClient;
	/**
	 * One context with one cookie store is reused by every outgoing call, so cookies set by the
	 * authorization server or identity provider during an implicit-flow redirect chain are sent on
	 * the following hops.
	 */
	private final HttpClientContext httpClientContext;
	/**
	 * Writes the JSON error bodies that go with the 400, 401 and 403 challenges produced below.
	 */
	private static final IAuthenticatorResponseWriter responseWriter = AuthenticatorUtil.getAuthenticatorResponseWriter(); 

	/*
	 * Set lazily from the endpoints of the authorization server's discovery service.
	 */
	private AuthenticatorHelper authenticatorHelper = null;
	
	/**
	 * Four identity caches, keyed by session cookie value, raw access token, Base64 Basic
	 * credentials and the name=value LTPA cookie pair. Each put gives an expiry date, and
	 * cleanState() replaces all of them in test mode.
	 */
	private IdentityForStringCache identityForCookieCache; 
	private IdentityForStringCache identityForAccessTokenCache; 
	private IdentityForStringCache identityForBasicCredsCache;
	private IdentityForStringCache identityForLtpaTokenCache;
	/**
	 * True only when the constructor built the client itself, so shutdown() closes just a client
	 * owned by this instance and leaves a caller-supplied one open.
	 */
	private final boolean httpClientCloseable;
	private final ServletContext servletContext;
	/**
	 * Shares serialized identities between nodes, keyed by the session cookie value; written in
	 * setIdentityFromAuthCodeFlow and read in processAuthentication when the local cache misses.
	 */
	private final ISessionStateProvider sessionStateProvider;
	
	/*
	 * This object lock is used to control state initialization for coverage map.
	 */
	private Object coverageLock = new Object();
	private long coverageExpiryTime = 0;
	/**
	 * coverageExpiryTime is an epoch time in ms after which isCoveredBySsoGroup fetches
	 * coverageMap again; the value 0 forces a fetch on the next call, which is how
	 * clearApplicationAuthenticationState invalidates the map.
	 */
	private URI[] coverageMap = null;	

	/*
	 * URL codec used for encoding and decoding parameter values.
	 */
	private URLCodec codec = new URLCodec("UTF-8");
	
	/*
	 * The following fields are updated frequently to new values.
	 */
	private volatile AccessToken functionalUserAccessToken = null;
	/**
	 * Access tokens obtained by impersonation, keyed by user id and filled by accessTokenAsUser.
	 */
	private AccessTokenForStringCache impersonatedUserAccessTokenCache;
	
	/**
	 * A null client makes the instance create and own one from the servlet context; a supplied
	 * client stays the caller's. Endpoints are not discovered here, so the first request with
	 * complete client parameters does the discovery.
	 */
	public Authenticator(ServletContext servletContext, CloseableHttpClient closableHttpClient, ISessionStateProvider sessionStateProvider) throws AuthenticatorException {
		if (closableHttpClient == null) {
			httpClient = AuthenticatorHelper.createHttpClient(servletContext);
			httpClientCloseable = true;
		} else {
			httpClient = closableHttpClient;
			httpClientCloseable = false;
		}
		this.servletContext = servletContext;
		httpClientContext = HttpClientContext.create();
		// A fresh context and cookie store per instance keeps this instance's cookies apart from
		// other users of a caller-supplied client, since cookies are held in the context passed to
		// execute.
		httpClientContext.setCookieStore(new BasicCookieStore());
		identityForCookieCache = new IdentityForStringCache();
		identityForAccessTokenCache = new IdentityForStringCache();
		identityForBasicCredsCache = new IdentityForStringCache();
		identityForLtpaTokenCache = new IdentityForStringCache();
		impersonatedUserAccessTokenCache = new AccessTokenForStringCache();
		this.sessionStateProvider = sessionStateProvider;
	}
		
	/**
	 * Returns the same request when it already carries a JsaPrincipal, an AuthenticatedHttpRequest
	 * wrapping the identity when internalAuthenticate yields one (the setup user included), or
	 * null when authentication did not succeed; in that case a challenge or error may already be
	 * written to the response.
	 */
	@Override
	public HttpServletRequest authenticate(HttpServletRequest request, HttpServletResponse response, IAuthenticationConfiguration authConfig) throws AuthenticatorException {

		Principal userPrincipal = request.getUserPrincipal();
		// A request wrapped by an earlier pass is returned as is, so nothing is checked twice and
		// no attribute is reset.
		if (userPrincipal != null && userPrincipal instanceof JsaPrincipal) {
			return request;
		}
		
		/** 
		 * Determine whether this is a request from a browser, or via some software. This will determine
		 * responses to challenges and redirects both to the browser network stack and to the application.
		 */
		final String userAgentHeader = request.getHeader("User-Agent");
		// Browser detection looks only at the start of the lower-cased User-Agent; a missing
		// header counts as non-browser. Locale.ENGLISH keeps lower-casing independent of the
		// server locale.
		boolean browserRequest = userAgentHeader == null ? false : userAgentHeader.toLowerCase(Locale.ENGLISH).startsWith("mozilla"); 
		// Stored as a Boolean because later helpers cast it to boolean; a request that skipped
		// this line would make those casts throw.
		request.setAttribute(REQUEST_FROM_BROWSER, browserRequest);
		
		// internalAuthenticate returns null after it has already answered the request with a
		// challenge or an error body.
		IJsaPrincipal authenticatedUser = internalAuthenticate(request, response, authConfig);
		if (authenticatedUser != null) {
			return new AuthenticatedHttpRequest(request, authenticatedUser);
		} else {
			return null;
		}
	}
	
	/**
	 * Acts only on a request already holding a non-setup JsaPrincipal. It answers 303 to the
	 * authorization endpoint with prompt=none and the principal's id token as hint, so the server
	 * can confirm the session without user interaction; the callback lands in
	 * setIdentityFromAuthCodeFlow. Any other request returns with the response untouched.
	 */
	@Override
	public void requestAuthenticationCheck(HttpServletRequest request, HttpServletResponse response, IAuthenticationConfiguration authConfig) throws AuthenticatorException {
		
		Principal userPrincipal = request.getUserPrincipal();
		// This is only necessary for authorization code flows with user principals. 
		if (userPrincipal != null && userPrincipal instanceof JsaPrincipal) {
 			JsaPrincipal authenticatedUser = (JsaPrincipal)userPrincipal;
			if (authenticatedUser.isSetupUser()) {
				return;
			}
			/*
			 * Build the check authentication request via the authorization endpoint with prompt=none.
			 */
			String clientId = authenticatedUser.getAccessToken().getClientId();
			// Absolute URI of the jsa service under the context; it is the redirect_uri the server
			// will call back with the code or an error.
			String signinCallBack = UriUtil.getAbsoluteContextUri(request, authConfig.getJsaServiceName());
			String idToken = authenticatedUser.getIdToken();
			String nonce = UUID.randomUUID().toString();
			String scopes = AuthenticatorHelper.serializeScopes(authenticatedUser.getAccessToken().getScope());
			// The state carries a hash of the session cookie value alone, with no return element.
			// verifyState hashes cookie value plus an absent return URI, which is the same string,
			// so the callback validates. The request needs the session cookie, since the hash is
			// taken of its value.
			String sessionIdentityValue = getSessionCookieValue(request);
			String hashedSessionIdentityValue = hashIdentityTokenValue(sessionIdentityValue);
			// The state is encoded as a whole below, so its inner '&' and '=' travel inside one
			// parameter; for example security_token=h&scope=s is sent as
			// security_token%3Dh%26scope%3Ds.
			String state = String.format("security_token=%s&scope=%s", hashedSessionIdentityValue, scopes);
			// authenticatorHelper is only set by initializeEndpoints, so this relies on an earlier
			// authenticate() call on this instance having run discovery.
			String authorizeEndpoint = authenticatorHelper.getEndPoint("authorization_endpoint");
			try {
				// Every value is encoded with the UTF-8 URLCodec, which turns spaces into '+' and
				// escapes reserved characters such as '&', '=', '/' and ':'.
				String authRequestUriValue = String.format("%s?response_type=code&prompt=none&client_id=%s&state=%s&scope=%s&redirect_uri=%s&id_token_hint=%s&nonce=%s", 
						authorizeEndpoint, 
						codec.encode(clientId), 
						codec.encode(state),
						codec.encode(scopes),
						codec.encode(signinCallBack),
						codec.encode(idToken),
						codec.encode(nonce)
				);		        
				// 303 makes the browser follow the Location with a GET.
				response.setStatus(HttpServletResponse.SC_SEE_OTHER);
				response.setHeader("Location", authRequestUriValue);
			} catch (EncoderException e) {
				// EncoderException cannot arise from valid UTF-8 input, so it is reported as an
				// SDK error with status 500.
				final IMessage msg = _messages.message("Authenticator.SdkError");
				throw new AuthenticatorException(msg, "sso_sdk_bug", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
			}
		}
	}

    /**
     * Checks configuration, lets jsa service callbacks through, reads client parameters and
     * discovers endpoints, then delegates to processAuthentication. Incomplete client
     * configuration returns the setup user, so the request proceeds as that user, while a missing
     * service name or a client_parameters attribute of the wrong type throws 500.
     */
    private IJsaPrincipal internalAuthenticate(HttpServletRequest request, HttpServletResponse response, IAuthenticationConfiguration authConfig) throws AuthenticatorException {
		
		if (_logger.isDebugEnabled()) {
			_logger.debug("Attempting to authenticate request \"%s\"", request.getRequestURL().toString());
		}
		
		/*
		 * Check authentication configuration for JSA Service name.
		 */
		if (authConfig.getJsaServiceName() == null) {
			final IMessage msg = _messages.message("SSOSDK.ApplicationError");
			throw new AuthenticatorException(msg, "missing_jsa_service_name", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);	
		}
		
		/*
		 * Identify whether the request is actually the continuation of an authorization sign-in or sign-out challenge. This can only be determined 
		 * by using the JSA service as name constraint, e.g. validating a signin callback or a signout callback under the well-known URI paths defined
		 * for the JSA service. 
		 * 
		 */
		if (isIncomingServiceSigninOrSignoutCbService(request, authConfig.getJsaServiceName())) {
			if (_logger.isDebugEnabled()) {
				_logger.debug("The request \"%s\" is permitted through because it identified as accessing the jsa service in a certain capacity", request.getRequestURL().toString());
			}
			// Callbacks must pass before client parameters are examined, because they are what
			// completes sign-in or sign-out; they are handed the setup user.
			return authConfig.getSetupUser();
		}

		/*
		 * Check client parameters in servlet context.
		 */
		final Object clientParametersAsObject = servletContext.getAttribute("client_parameters");
		// No client_parameters attribute means the application is not set up yet: a warning is
		// logged and the request proceeds as the setup user.
		if (clientParametersAsObject == null) {
			String developerMessage = String.format("The servlet context is missing the required attribute \"%s\" while accessing %s", "client_parameters", request.getRequestURL());
			final IMessage unprotectedAccessToSetupService = _messages.message("Authenticator.UnprotectedAccessToSetup");
			_logger.warn(unprotectedAccessToSetupService, developerMessage);				
			return authConfig.getSetupUser();
		}
		// Only the Map type is checked; key and value types are not.
		if (!(clientParametersAsObject instanceof Map<?,?>)) {
			final IMessage msg = _messages.message("SSOSDK.ApplicationError");
			String devMessage = String.format("The servlet context has attribute \"%s\", but it does not have the type \"java.util.Map\"", "client_parameters");
			throw new AuthenticatorException(msg, "client_parameters_not_map", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, devMessage);	
		}
		// The cast is unchecked: a non-String value under one of the three keys makes the
		// assignment below throw ClassCastException.
		@SuppressWarnings("unchecked")
		Map<String,String> clientParameters = (Map<String,String>) clientParametersAsObject;
		String clientId = clientParameters.get("client_id");
		String clientSecret = clientParameters.get("client_secret");
		String authUrl = clientParameters.get("auth_url");
		
		// The three keys are checked in the order client_id, client_secret, auth_url, and the
		// warning names the first one missing; each case falls back to the setup user.
		if (clientId == null) {
			String developerMessage = String.format("The provided client parameters are missing an entry for \"%s\" while accessing %s", "client_id", request.getRequestURL());
			final IMessage unprotectedAccessToSetupService = _messages.message("Authenticator.UnprotectedAccessToSetup");
			_logger.warn(unprotectedAccessToSetupService, developerMessage);				
			return authConfig.getSetupUser();
		}
		if (clientSecret == null) {
			String developerMessage = String.format("The provided client parameters are missing an entry for \"%s\" while accessing %s", "client_secret", request.getRequestURL());
			final IMessage unprotectedAccessToSetupService = _messages.message("Authenticator.UnprotectedAccessToSetup");
			_logger.warn(unprotectedAccessToSetupService, developerMessage);				
			return authConfig.getSetupUser();
		}
		if (authUrl == null) {
			String developerMessage = String.format("The provided client parameters are missing an entry for \"%s\" while accessing %s", "auth_url", request.getRequestURL());
			final IMessage unprotectedAccessToSetupService = _messages.message("Authenticator.UnprotectedAccessToSetup");
			_logger.warn(unprotectedAccessToSetupService, developerMessage);				
			return authConfig.getSetupUser();
		}
		
		// Must run before processAuthentication because the challenge and introspection paths use
		// authenticatorHelper. Once the helper exists the call returns immediately, so a later
		// change of auth_url in the servlet context does not lead to new discovery.
		initializeEndpoints(authUrl);

		// May be null when the servlet context has no group roles mapping; the principal
		// constructors receive it as is.
		Map<String, String[]> groupRolesMap = getGroupRolesMap();

		
		/*
		 * Start actual authentication process.
		 */
		if (_logger.isDebugEnabled()) {
			_logger.debug("Authenticating request \"%s\"", request.getRequestURL().toString());
		}
		// A null result means the response already holds a challenge or an error and the caller
		// must not continue with the request.
		IJsaPrincipal authenticatedUser = processAuthentication(request, response, authConfig, clientId, clientSecret, authUrl, groupRolesMap);
		if (_logger.isDebugEnabled()) {
			if (authenticatedUser != null) {
				_logger.debug("Request \"%s\" authenticated for user \"%s\"", request.getRequestURL().toString(), authenticatedUser.getUserId());
			} else {
				_logger.debug("Request \"%s\" failed to authenticate", request.getRequestURL().toString());
			}
		}
		return authenticatedUser;

	}

	/**
	 * A request counts as a callback when the servlet path (or path info when the servlet path is
	 * empty), minus its first character and trimmed, equals the service name's path part, and it
	 * carries crypto_js, error, code or id_token. Example: service 'jsa?m=1', servlet path '/jsa'
	 * and a code parameter gives true.
	 */
	private boolean isIncomingServiceSigninOrSignoutCbService(HttpServletRequest request, String jsaServiceName) {
		_logger.debug("provided jsa service name: %s", jsaServiceName);
		String servletPath = request.getServletPath();
		_logger.debug("ServletPath: %s", servletPath);
		if (servletPath.isEmpty()) {
			servletPath = request.getPathInfo();
			_logger.debug("Adjusted ServletPath: %s", servletPath);
		}
		// Only the first character is dropped, so '/jsa' becomes 'jsa', while '/jsa/extra' becomes
		// 'jsa/extra' and does not match a service named 'jsa'.
		String servletPathWithoutStartingSlash = servletPath.isEmpty() ? "" : servletPath.substring(1, servletPath.length()).trim();
		_logger.debug("ServletPath without slash: %s", servletPathWithoutStartingSlash);
		boolean isJsaService = false;
		if (jsaServiceName != null) {
			/*
			 * The jsa service name may carry a query part; only its path part identifies the service.
			 */
			int indexOfQuestion = jsaServiceName.indexOf('?');
			// Example: 'jsa?m=1' gives 'jsa'; a name without '?' is used whole.
			String jsaServicePath = indexOfQuestion >= 0 ? jsaServiceName.substring(0, indexOfQuestion) : jsaServiceName;
			isJsaService = servletPathWithoutStartingSlash.equals(jsaServicePath);
		}
		_logger.debug("Determined to be jsa service: %s", isJsaService);
		if (isJsaService) {
			/*
			 * A call to the jsa service carrying any of the sign-in callback parameters (crypto_js, error, code or id_token) is let through.
			 */
			String cryptoJsParameter = request.getParameter("crypto_js");
			// The first parameter found returns true; a jsa service request with none of the four
			// is treated like any other request and must authenticate.
			if (cryptoJsParameter != null) {
				return true;
			}
			String errorParameter = request.getParameter("error");
			if (errorParameter != null) {
				return true;
			}
			String codeParameter = request.getParameter("code");
			if (codeParameter != null) {
				return true;
			}
			String idTokenParameter = request.getParameter("id_token");
			if (idTokenParameter != null) {
				return true;
			}	
		}
		return false;
	}
	
	private boolean initializeEndpoints(String authUrl) throws AuthenticatorException {
		// Double-checked lazy initialisation: the unlocked read skips locking once the helper
		// exists, and the second read inside the lock stops concurrent first requests from each
		// running discovery. If getEndpoints throws, the field stays null and the next request
		// tries again.
		AuthenticatorHelper localHelper = authenticatorHelper;
		if (localHelper == null) {
			synchronized (this) {
				localHelper = authenticatorHelper;
				if (localHelper == null) {
					/*
					 * Extract end points from authorization server's openid configuration discovery service.
					 */
					Map<String,String> endPointMap = getEndpoints(authUrl);
					localHelper = (authenticatorHelper = new AuthenticatorHelper(endPointMap));
				}
			}
		}
		// After the block localHelper is non-null on every normal return, so the method returns
		// true unless it throws.
		if (localHelper != null) return true;
		return false;
	}

	/**
	 * Turns one HTTP response into a result. execute() closes the response as soon as handle
	 * returns or throws, so a handler must read the entity inside handle.
	 */
	public interface IResponseHandler<T> {
		
		T handle(HttpResponse response) throws AuthenticatorException, IOException;
	}
	
	/**
	 * Runs the request with the shared client and context. ClientProtocolException is caught
	 * before IOException because it is a subclass; both become 500. An AuthenticatorException
	 * thrown by the handler passes through unchanged.
	 */
	private <T> T execute(HttpUriRequest uriRequest, IResponseHandler<T> responseHandler) throws AuthenticatorException {
		CloseableHttpResponse response = null;
		try {
			response = (CloseableHttpResponse) httpClient.execute(uriRequest, httpClientContext);
			return responseHandler.handle(response);
		} catch (ClientProtocolException e) {
			final IMessage msg = _messages.message("Authenticator.HttpClientCommunicationException");
			throw new AuthenticatorException(msg, "_http_client_protocol_exception", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
		} catch (IOException e) {
			final IMessage msg = _messages.message("Authenticator.HttpClientCommunicationException");
			throw new AuthenticatorException(msg, "_http_client_io_exception", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
		} finally {
			// The finally block releases the response and its connection on every path, including
			// when the handler throws.
			HttpClientUtils.closeQuietly(response);
		}
	}

	/**
	 * Return a map for endpoint URIs retrieved via the authorization server's OpenID Discovery request.
	 */
	public Map<String,String> getEndpoints(final String authUrl) throws AuthenticatorException {
		
		// Fetches auth_url + '/.well-known/openid-configuration' with Accept: application/json.
		// Since the suffix is appended as text, an auth_url ending in '/' produces a double slash
		// before '.well-known'.
		_logger.debug("Entering getEndpoints");
		
		/*
		 * Store Self-Discovery link since it needs to be used multiple times later.
		 */
		URI discoveryUrl;
		// internalAuthenticate already rejects a null auth_url; this guards other callers of the
		// public method.
		if (authUrl == null) {
			final IMessage msg = _messages.message("Authenticator.SdkError");
			String developerMessage = String.format("The authorization server url cannot possibly be null at this point");
			throw new AuthenticatorException(msg, "sso_sdk_bug", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, developerMessage);
		}
		try {
			// A syntactically bad auth_url becomes 500, with the failing discovery URL in the
			// developer message.
			discoveryUrl = new URI(authUrl + "/.well-known/openid-configuration");
		} catch (URISyntaxException e) {
			final IMessage msg = _messages.message("Authenticator.InvalidAuthorizationServerUrl", authUrl);
			String developerMessage = String.format("The authorization discovery url \"%s\" has syntactic problems", authUrl + "/.well-known/openid-configuration");
			throw new AuthenticatorException(msg, "_invalid_auth_server_url", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e, developerMessage);
		}
		HttpGet request = new HttpGet(discoveryUrl);
		request.setHeader("Accept", "application/json");
		return execute(request, new IResponseHandler<Map<String,String>>() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public Map<String, String> handle(HttpResponse response) throws AuthenticatorException {
				int status = response.getStatusLine().getStatusCode();
				// Any status other than 200 is reported as 502, with error and error_description
				// from the response's JSON body in the developer message.
				if (status != HttpServletResponse.SC_OK) { 
					final IMessage msg = _messages.message("Authenticator.InvalidAuthorizationServerUrl", authUrl);
					JSONObject errorResponse = AuthenticatorUtil.getJSONResponse(response);
					String errorCode = (String) errorResponse.get("error");
					String errorDescription = (String) errorResponse.get("error_description");
					String developerMessage = String.format("The authorization discovery url \"%s\" is not returning an expected response. It has error code %s and description \"%s\"", authUrl + "/.well-known/openid-configuration", errorCode, errorDescription);
					throw new AuthenticatorException(msg, "_invalid_auth_server_url", HttpServletResponse.SC_BAD_GATEWAY, developerMessage);
				}
				@SuppressWarnings("unchecked")
				JSONObject result;
				try {
					// An IOException while reading the body is mapped here to 502 with the
					// discovery URL, instead of reaching execute()'s generic 500 mapping.
					result = JSONEntity.getJSONObject(response);
				} catch (IOException e) {
					final IMessage msg = _messages.message("Authenticator.InvalidAuthorizationServerUrl", authUrl);
					String developerMessage = String.format("The authorization discovery url \"%s\" is producing an IOException", authUrl + "/.well-known/openid-configuration");
					throw new AuthenticatorException(msg, "_invalid_auth_server_url", HttpServletResponse.SC_BAD_GATEWAY, e, developerMessage);
				}
				// A body that is absent or an empty object counts as a failed discovery, since no
				// endpoint could be read from it.
				if (result == null || result.size() == 0) {
					final IMessage msg = _messages.message("Authenticator.InvalidAuthorizationServerUrl", authUrl);
					String developerMessage = String.format("The authorization discovery url \"%s\" is not returning entries", authUrl + "/.well-known/openid-configuration");
					throw new AuthenticatorException(msg, "_invalid_auth_server_url", HttpServletResponse.SC_BAD_GATEWAY, developerMessage);					
				}
				if (_logger.isDebugEnabled()) {
					_logger.debug("Result from discovery service \"%s\": %s", discoveryUrl, result);
				}
				// The JSONObject itself is returned as the endpoint map and handed to the
				// AuthenticatorHelper constructor.
				return result;
			}
		});
	}
	
	/**
	 * Returns null before the first successful discovery, instead of dereferencing a null helper
	 * as getEndPoint callers inside this class would.
	 */
	public String getEndpoint(String endpointKey) {
		if (authenticatorHelper == null) {
			return null;
		} else {
			return authenticatorHelper.getEndPoint(endpointKey);
		}
	}
	
	/*
	 * For an invalid token (null or inactive), the return value is null. 
	 */
	private IJsaPrincipal checkBearerAccess(final String accessToken, final HttpServletRequest incomingRequest, final HttpServletResponse incomingResponse, final IAuthenticationConfiguration authConfig, final String clientId, final String clientSecret, final String authUrl, final Map<String,String[]> groupRolesMap) throws AuthenticatorException {

		// A cache hit returns the principal without contacting the authorization server; entries
		// carry the expiry time that introspection reported for the token.
		IdentityCacheEntry identityCacheEntry = identityForAccessTokenCache.get(accessToken);
		if (identityCacheEntry != null) {
			if (_logger.isDebugEnabled()) {
				_logger.debug("Found accessToken in the cache");
			}
			return identityCacheEntry.getIdentity();
		}

		/*
		 * Build the introspection request for the access token.
		 */
		HttpGet introspectionRequest = authenticatorHelper.getIntrospectionRequest(clientId, clientSecret, accessToken);

		/*
		 * Execute introspection request 
		 */
		IJsaPrincipal authenticatedUser = execute(introspectionRequest, new IResponseHandler<IJsaPrincipal>() {

			// Maps the introspection answer. A 200 with active=true, token type bearer and the
			// general scope yields a principal that is cached and returned. Inactive, non-bearer
			// or missing general scope produce a challenge and null. A missing active flag or a
			// non-200 status throws 502.
			@SuppressWarnings("synthetic-access")
			@Override
			public IJsaPrincipal handle(HttpResponse introspectionResponse)
					throws AuthenticatorException, IOException {
				int status = introspectionResponse.getStatusLine().getStatusCode();
				if (status == HttpServletResponse.SC_OK) {
					// Place all object initialization in here that are only necessary if a successful response has been captured. 
					final JSONObject jsonObject = JSONObject.parse(new StringReader(EntityUtils.toString(introspectionResponse.getEntity())));
					final Boolean active = (Boolean) jsonObject.get("active");
					if (active == null) {
						final IMessage msg = _messages.message("SSOSDK.AuthorizationServerError");
						String devMessage = "The authorization server's introspection endpoint is not setting an 'active' parameter";
						throw new AuthenticatorException(msg, "unexpected_introspection_endpoint_response", HttpServletResponse.SC_BAD_GATEWAY, devMessage);
					} else if (!active) {
						invalidBearerTokenRequest(incomingRequest, incomingResponse, authConfig, authUrl);
						return null;
					}
					/*
					 * We require the token type to be bearer.
					 */
					String type = (String) jsonObject.get("token_type");
					// The token type is compared after lower-casing with Locale.ENGLISH, so
					// 'Bearer' and 'bearer' are both accepted.
					if (!"bearer".equals(type.toLowerCase(Locale.ENGLISH))) {
						if (_logger.isDebugEnabled()) {
							_logger.debug("The bearer access request has an accessToken which is not of the bearer type, but instead of type %s", type);
						}
						invalidBearerTokenRequest(incomingRequest, incomingResponse, authConfig, authUrl);
						return null;
					}
					String subject = (String) jsonObject.get("sub");
					JSONArray groupIds = (JSONArray)jsonObject.get("groupIds");
					String grantType = (String) jsonObject.get("grant_type");
					// For a client_credentials token the functional user's id and groups, where
					// present, replace sub and groupIds, so the principal stands for that
					// functional user; without them the token's own subject is kept.
					if (grantType != null && "client_credentials".equals(grantType)) {
						// grant type can be client_credentials.
						String functionalUserId = (String) jsonObject.get("functional_user_id");
						JSONArray functionalUserGroups = (JSONArray)jsonObject.get("functional_user_groupIds");
						// functional user fields might not be present if the access token was acquired via the client id and secret, without a functional user. 
						if (functionalUserId != null) {
							subject = functionalUserId;
						}
						if (functionalUserGroups != null) {
							groupIds = functionalUserGroups;
						}
					}
					// exp is in seconds since the epoch; 1700000000 becomes 1700000000000 ms. The
					// cast expects the JSON parser to deliver a Long here.
					long expiryTimeInSeconds = (long) jsonObject.get("exp");
					long expiryTimeInMs = expiryTimeInSeconds * 1000;
					String scope = (String) jsonObject.get("scope");
					boolean retrievedScope[] = null;
					if (scope != null) {
						retrievedScope = AuthenticatorHelper.parseScopes(scope);
					}
					// Index 1 of the parsed scope flags is the general scope; the same index is
					// set when accessTokenAsUser and accessTokenAsFunctionalUser ask for tokens. A
					// token without any scope claim is treated as lacking it.
					if (retrievedScope == null || !retrievedScope[1]) {
						/*
						 * This is an access token that does not have the general scope that all the authorization holders need to have.
						 */
						if (_logger.isDebugEnabled()) {
							_logger.debug("The accessToken is missing the general scope");
						}
						String devMessage = String.format("Your request is attempting to gain access to an application with a Bearer token, but the token has insufficient access rights.");
						String devExplanation = "If an application is using a Bearer token to gain access to an application, the token needs to have at least the \"general\" scope.";
						// When challenges are configured, the answer is 403 with WWW-Authenticate
						// error insufficient_scope; otherwise nothing is written, and in both
						// cases the caller receives null.
						if (authConfig.produceResponseOnAuthorizationChallenge()) {
							setWWWAuthenticateHeaders(incomingRequest, incomingResponse, "insufficient_scope", authConfig, authUrl);
							responseWriter.sendError(incomingRequest, incomingResponse, HttpServletResponse.SC_FORBIDDEN, "_missing_general_scope", devMessage, devExplanation, null);
							if (_logger.isDebugEnabled()) {
								StringBuilder msg = new StringBuilder();
								msg.append("Returned status ").append(HttpServletResponse.SC_FORBIDDEN).append("with WWW-Authenticate error code ").append("insufficient_scope").append(" and body (json) error code ").append("_missing_general_scope").append("\n");
								msg.append("message : ").append(devMessage).append("\n");
								msg.append("explanation : ").append(devExplanation).append("\n");
								_logger.debug(msg.toString());
							}
						} else {
							if (_logger.isDebugEnabled()) {
								StringBuilder msg = new StringBuilder();
								msg.append("No Response has been written, but a 403 challenge is encountered");
								msg.append("message : ").append(devMessage).append("\n");
								msg.append("explanation : ").append(devExplanation).append("\n");
								_logger.debug(msg.toString());
							}						
						}
						return null;
					}
					// The principal is built from the introspection data, including impersonation
					// permission and the group roles map.
					JsaPrincipal principal = new JsaPrincipal(accessToken, expiryTimeInMs, subject,groupIds, Authenticator.this, clientId, clientSecret, authConfig.permitImpersonation(), retrievedScope, groupRolesMap);
					// Cached under the raw token until the principal's access token expiry, so
					// repeat requests with the same token skip introspection.
					identityForAccessTokenCache.put(accessToken, principal, new Date(principal.getAccessToken().getExpiryTime()), null);
					return principal;
				} else {
					// throwUnexpectedResponseTypeError always throws, so the return only satisfies
					// the compiler.
					throwUnexpectedResponseTypeError(introspectionResponse, "unexpected_introspection_endpoint_response");
					return null;
				}
			}
		});
		return authenticatedUser;
	}

	/**
	 * Builds the error from the error and error_description request parameters of a callback, not
	 * from an HTTP response, and always throws 502.
	 */
	private void throwUnexpectedResponseTypeErrorForBearer(HttpServletRequest request, String errorCode) throws AuthenticatorException {
		String error = request.getParameter("error");
		String errorDescription = request.getParameter("error_description");
		String developerMessage = String.format("Bearer response with ErrorCode: %s, ErrorDescription: %s", error, errorDescription);
		final IMessage msg = _messages.message("SSOSDK.AuthorizationServerError");
		throw new AuthenticatorException(msg, errorCode, HttpServletResponse.SC_BAD_GATEWAY, developerMessage);
	}
	
	private void throwUnexpectedResponseTypeError(HttpResponse response, String errorCode) throws AuthenticatorException {
		throwUnexpectedResponseTypeError(response, errorCode, null);
	}

	/**
	 * Always throws 502 with the given error code; only the developer message differs. JSON bodies
	 * contribute error and error_description, other bodies just status and content type. Handlers
	 * that already consumed the entity pass their parsed JSONObject so the body is not read a
	 * second time.
	 */
	private void throwUnexpectedResponseTypeError(HttpResponse response, String errorCode, JSONObject providedJsonObject) throws AuthenticatorException {
		Header contentTypeHeader = response.getFirstHeader("Content-Type");
		String developerMessage = null;
		// A prefix test, so a header such as 'application/json;charset=UTF-8' also counts as JSON.
		if (contentTypeHeader != null && contentTypeHeader.getValue().startsWith("application/json")) {
			JSONObject jsonObject;
			if (providedJsonObject == null) {
				try {
					jsonObject = JSONEntity.getJSONObject(response);
				} catch (IOException e) {
					// Failing to read the error body is reported as 500 instead of the 502 below.
					final IMessage msg = _messages.message("Authenticator.HttpClientCommunicationException");
					throw new AuthenticatorException(msg, "_http_client_io_exception", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);				
				}
			} else {
				jsonObject = providedJsonObject;
			}
			if (jsonObject != null) {
				@SuppressWarnings("hiding")
				String errorCode2 = (String)jsonObject.get("error");
				String errorDescription = (String) jsonObject.get("error_description");
				developerMessage = String.format("Status: %s, ErrorCode: %s, ErrorDescription: %s", response.getStatusLine().getStatusCode(),  errorCode2, errorDescription);
			} else {
				developerMessage = String.format("Status: %s,  ContentType: %s, No Json body", response.getStatusLine().getStatusCode(), contentTypeHeader.getValue());
			}
		} else {
			if (contentTypeHeader != null) {
				developerMessage = String.format("Status: %s, ContentType: %s", response.getStatusLine().getStatusCode(), contentTypeHeader.getValue());
			} else {
				developerMessage = String.format("Status: %s, No ContentType", response.getStatusLine().getStatusCode());
			}
		}
		final IMessage msg = _messages.message("SSOSDK.AuthorizationServerError");
		throw new AuthenticatorException(msg, errorCode, HttpServletResponse.SC_BAD_GATEWAY, developerMessage);
	}
	
	/**
	 * Marker for the two credential kinds checkImplicitAccess can run the implicit flow with.
	 */
	public interface IImplicitCredentials {}
	
	/**
	 * Holds the decoded user id and password plus their Base64 form, computed once in the
	 * constructor. That form is the identityForBasicCredsCache key and the value forwarded in the
	 * Authorization header to the identity provider.
	 */
	public static final class BasicCredentials implements IImplicitCredentials {
		
		private final String userId;
		private final String password;
		private final String encodedBasicCreds;
		
		public BasicCredentials(String userId, String password) {
			this.userId = userId;
			this.password = password;
			this.encodedBasicCreds = AuthenticatorUtil.createEncodedBasicCredentials(userId, password);
		}
		
		public String getUserId(){
			return userId;
		}

		public String getPassword() {
			return password;
		}
		
		public String getEncodedBasicCreds(){
			return encodedBasicCreds;
		}
	};

	public static final class LtpaCredentials implements IImplicitCredentials {
		
		private final String ltpaTokenPair;
		
		public LtpaCredentials(String tokenKey, String tokenPair) {
			// Joins cookie name and value, e.g. ("T", "abc") gives "T=abc"; the same string is the
			// cache key and the Cookie header value sent to the identity provider.
			this.ltpaTokenPair = tokenKey + "=" + tokenPair;
		}
		
		public String getLtpaTokenPair() {
			return ltpaTokenPair;
		}
	}
	
	/**
	 * Issues a new random session cookie and caches the principal under it with the given expiry.
	 * Nothing is written to the session-state provider, so other nodes do not see Basic sessions.
	 */
	private void setSessionForBasicCredentials(HttpServletRequest request, HttpServletResponse response, JsaPrincipal jsaPrincipal, Date expiryTime) {
		
		String cookieValue = setSessionCookie(response);
		identityForCookieCache.put(cookieValue, jsaPrincipal, expiryTime, null);
	}

	
	/**
	 * Authenticates Basic or LTPA credentials by running the implicit flow on the user's behalf:
	 * cache lookup first, then a GET to the authorization endpoint whose redirects are followed by
	 * hand until they reach the jsa service callback, whose fragment carries the tokens. Returns
	 * null after a 401 when the server answers login_required, and throws for other errors or a
	 * nonce mismatch.
	 */
	private IJsaPrincipal checkImplicitAccess(final IImplicitCredentials implicitCredentials, final HttpServletRequest incomingRequest, final HttpServletResponse incomingResponse, final IAuthenticationConfiguration authConfig, final String clientId, final String clientSecret, final String authUrl, final Map<String,String[]> groupRoleMap) throws AuthenticatorException {

		/*
		 * Check against cache.
		 */
		if (implicitCredentials instanceof BasicCredentials) {
			
			BasicCredentials basicCredentials = (BasicCredentials) implicitCredentials;
			
			/*
			 * Clear potentially existing cache entry for the same basic credentials.
			 */
			String cookieValue = getSessionCookieValue(incomingRequest);
			// A session cookie left from an earlier Basic request is dropped: its cached and
			// shared identity is removed, and setSessionForBasicCredentials issues a new cookie
			// further down.
			if (cookieValue != null) {
				IdentityCacheEntry cookieCacheEntry = identityForCookieCache.get(cookieValue);
				// A cookie belonging to an auth-code session means the same agent is now sending
				// Basic credentials; that is rejected with 500 rather than replacing the session.
				if (cookieCacheEntry != null && cookieCacheEntry.getIdentity().getUserAuthenticationType().equals(IJsaPrincipal.AuthenticationType.AUTH_CODE)) {
					/*
					 * Mixing the auth code flow and the implicit flow with the same agent is not permitted.
					 */
					final IMessage msg = _messages.message("SSOSDK.ApplicationError");
					String devMessage = String.format("There was an auth code web session in progress, but somehow the same agent with the session cookie is now wanting to bypass this session with basic authentication. This mix of authentication flows is not permitted.");
					throw new AuthenticatorException(msg, "mixing_auth_code_and_implicit_flow", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, devMessage);
				}
				// The cookie is not deleted here because a new one is set later. This call also
				// resets the coverage map and the functional-user token for the whole instance.
				clearApplicationAuthenticationState(incomingResponse, false, cookieValue);
			}
			
			// The key is the encoded user id and password pair, so the same user with a different
			// password misses the cache and goes through the flow again.
			IdentityCacheEntry identityCacheEntry = identityForBasicCredsCache.get(basicCredentials.getEncodedBasicCreds());
			if (identityCacheEntry != null) {
				if (_logger.isDebugEnabled()) {
					_logger.debug("Found basic creds for user %s in the cache", basicCredentials.getUserId());
				}
				JsaPrincipal jsaPrincipal = identityCacheEntry.getIdentity();
				/*
				 * Since we are using same cookie value caching mechanism for basic creds, we need to specify the cookie expiry time.
				 * It is set to the adjusted expiry time of the identity's access token.  
				 */
				Date expiryTime = new Date(jsaPrincipal.getAccessToken().getAdjustedExpiryTime());
				// The request parameter is passed along but only the response and principal are
				// used to set the session.
				setSessionForBasicCredentials(incomingRequest, incomingResponse, jsaPrincipal, expiryTime);
				return jsaPrincipal;
			}
		} else if (implicitCredentials instanceof LtpaCredentials) {
			LtpaCredentials ltpaCredentials = (LtpaCredentials) implicitCredentials;
			/*
			 * The LTPA cookie name and value pair is the cache key.
			 */
			IdentityCacheEntry identityCacheEntry = identityForLtpaTokenCache.get(ltpaCredentials.getLtpaTokenPair());
			// LTPA hits are returned directly; no session cookie is issued, so every LTPA request
			// is matched through this cache.
			if (identityCacheEntry != null) {
				if (_logger.isDebugEnabled()) {
					_logger.debug("Found ltpa token in the cache for user %s", identityCacheEntry.getIdentity().getUserId());
				}
				return identityCacheEntry.getIdentity();
			}
			
		}
		
		/*
		 * Invoke implicit flow via trusted client to retrieve bearer and id tokens.
		 */
		final String[] askingScope = authConfig.getScopes();
		// A fresh random nonce per attempt; it must come back unchanged inside the id token, as
		// checked at the end of the method.
		final String nonce = UUID.randomUUID().toString();
		String signinCallBack = UriUtil.getAbsoluteContextUri(incomingRequest, authConfig.getJsaServiceName());
		// With an identity provider prefix the credentials are left off the first request and only
		// attached to redirects whose Location starts with that prefix, see
		// followRedirectsConditionally; without one, getImplicitAuthRequest receives the
		// credentials directly.
		String identityProviderPrefix = authenticatorHelper.getIdentityProviderPrefix();
		
		HttpGet implicitAuthRequest;
		if (identityProviderPrefix == null) {
			implicitAuthRequest = authenticatorHelper.getImplicitAuthRequest(clientId, signinCallBack, askingScope, nonce, implicitCredentials);
		} else {
			implicitAuthRequest = authenticatorHelper.getImplicitAuthRequest(clientId, signinCallBack, askingScope, nonce, null);
		}
		// Automatic redirects are switched off so each hop can be inspected and credentials
		// forwarded only where intended.
		final RequestConfig requestConfig = RequestConfig.custom().setRedirectsEnabled(false).build();
		implicitAuthRequest.setConfig(requestConfig);
		
		/*
		 * Follow the redirects until the location returns to the jsa service callback.
		 */
		final String finalLocation = followRedirectsConditionally(implicitAuthRequest, identityProviderPrefix, implicitCredentials, signinCallBack, incomingRequest, new HashSet<URI>());
		/*
		 * We extract the relevant parameters from the final location. 
		 */
		final URI finalLocationAsUri = URI.create(finalLocation);
		String rawFragment = finalLocationAsUri.getRawFragment();
		Map<String, String[]> parameters = UriUtil.parseQueryParameters(rawFragment, true);
		
		// login_required means the credentials were rejected: a 401 login_required challenge is
		// written and null returned. Any other error code throws 502 with the server's
		// description.
		String[] error = parameters.get("error");
		if (error != null) {
			if ("login_required".equals(error[0])) {
				if (implicitCredentials instanceof BasicCredentials) {
					invalidBasicCredsRequest(incomingRequest, incomingResponse, authConfig, authUrl);
				} else {
					invalidLtpaTokenRequest(incomingRequest, incomingResponse, authConfig, authUrl);
				}
				return null;
			} else {
				String[] errorDescription = parameters.get("error_description");
				String error_description = errorDescription != null ? errorDescription[0] : "";
				final IMessage msg = _messages.message("SSOSDK.AuthorizationServerError");
				String developerMessage = String.format("The call to the AS with implicit flow returned error code \"%s\" with description \"%s\"", error[0], error_description);
				throw new AuthenticatorException(msg, "unexpected_auth_endpoint_response", HttpServletResponse.SC_BAD_GATEWAY, developerMessage);
			}
		}
		
		// token_type, access_token, id_token, session_state and expires_in are required in the
		// fragment, and only the first value of each is used.
		final String tokenType = parameters.get("token_type")[0];
		// Compared case-sensitively here, unlike the lower-cased comparison in introspection.
		if (!"bearer".equals(tokenType)) {
			final IMessage msg = _messages.message("SSOSDK.AuthorizationServerError");
			String devMessage = "The AS is returning something other than the bearer type";
			throw new AuthenticatorException(msg, "unexpected_token_endpoint_response", HttpServletResponse.SC_BAD_GATEWAY, devMessage);
		}
		String accessToken = parameters.get("access_token")[0];
		String idToken = parameters.get("id_token")[0];
		String sessionState = parameters.get("session_state")[0];
		String[] scope = parameters.get("scope");
		// Without a scope in the fragment the configured scopes are taken as granted.
		boolean retrievedScope[] = scope == null ? AuthenticatorHelper.parseScopes(askingScope) : AuthenticatorHelper.parseScopes(scope[0]);
		String expiresInString = parameters.get("expires_in")[0];
		long expiry = Long.valueOf(expiresInString);
		
		// expires_in is relative: 3600 gives now + 3,600,000 ms.
		long expiryTimeInMs = System.currentTimeMillis() + expiry * 1000;

		// The flag after retrievedScope records whether the identity came from Basic credentials.
		JsaPrincipal userIdentity = new JsaPrincipal(idToken, accessToken, expiryTimeInMs, sessionState, this, clientId, clientSecret, authConfig.permitImpersonation(), retrievedScope, implicitCredentials instanceof BasicCredentials, groupRoleMap);
		String idTokenNonce = userIdentity.getNonce();
		// The id token's nonce must equal the one sent; a missing or different nonce throws 503
		// and nothing is cached.
		if (idTokenNonce != null && nonce.equals(idTokenNonce)) {
			/*
			 * Add the new client credentials and identity to the cache. 
			 */
			long adjustedExpiryTime = userIdentity.getAccessToken().getAdjustedExpiryTime();
			Date expiryDate = new Date(adjustedExpiryTime);
			if (implicitCredentials instanceof BasicCredentials) {
				identityForBasicCredsCache.put(((BasicCredentials)implicitCredentials).getEncodedBasicCreds(), userIdentity, expiryDate, null);
				/*
				 * Since we are using same cookie value caching mechanism for basic creds, we need to specify the cookie expiry time.
				 */
				setSessionForBasicCredentials(incomingRequest, incomingResponse, userIdentity, expiryDate);
			} else if (implicitCredentials instanceof LtpaCredentials) {
				// LTPA identities are cached under the name=value pair only; no session cookie is
				// set.
				identityForLtpaTokenCache.put(((LtpaCredentials)implicitCredentials).getLtpaTokenPair(), userIdentity, expiryDate, null);
			}
			return userIdentity;	
		} else {
			final IMessage msg = _messages.message("Authenticator.ReplayAttack");
			throw new AuthenticatorException(msg, "_replay_attack", HttpServletResponse.SC_SERVICE_UNAVAILABLE);				
		}
	}

	/*
	 * Follows the redirects of the implicit flow one by one, forwarding the credentials only to the identity provider,
	 * and fails on a circular redirect.
	 */
	private String followRedirectsConditionally(final HttpGet implicitAuthRequest, final String identityProviderPrefix, final IImplicitCredentials credentials, final String redirectUri, final HttpServletRequest incomingRequest, final Set<URI> seenRedirectUris) throws AuthenticatorException {
		
		// Set.add returns false for a URI already requested in this chain, so a loop such as A, B,
		// A is stopped with 502 before A is fetched again. Each distinct hop adds one level of
		// recursion.
		if (!seenRedirectUris.add(implicitAuthRequest.getURI())) {
			final IMessage msg = _messages.message("SSOSDK.AuthorizationServerError");
			String devMessage = String.format("The authorization server is causing a circular return to the uri %s", implicitAuthRequest.getURI());
			throw new AuthenticatorException(msg, "unexpected_implicit_flow_circular_response", HttpServletResponse.SC_BAD_GATEWAY, devMessage);	
		}
		
		// The response is consumed inside the handler and only the Location string leaves it.
		final String location = execute(implicitAuthRequest, new IResponseHandler<String>() {

			@SuppressWarnings("synthetic-access")
			@Override
			public String handle(final HttpResponse response) throws AuthenticatorException, IOException {
				int statusCode = response.getStatusLine().getStatusCode();
				// Only 302, 303 and 307 count as redirects; 301, 308, any 2xx and every other
				// status end the flow with 502.
				switch (statusCode) {
					case HttpServletResponse.SC_FOUND:
					case HttpServletResponse.SC_SEE_OTHER:
					case HttpServletResponse.SC_TEMPORARY_REDIRECT:
						// The handler expects a Location header on every redirect response it
						// accepts.
						final Header location = response.getFirstHeader("Location");
						return location.getValue();
					default:
						throwUnexpectedResponseTypeError(response, "unexpected_auth_endpoint_response");
						return null;
				}
			}
			
		});
		
		// A plain string-prefix match: the chain stops at the first Location beginning with the
		// callback URI, whatever query or fragment follows, and that full string goes back to
		// checkImplicitAccess.
		if (location.startsWith(redirectUri)) {
			return location;
		}
		
		// Each hop is a new request with redirects disabled and only the headers added below;
		// headers from earlier hops are not carried over, while cookies still travel through the
		// shared cookie store.
		HttpGet newImplicitAuthRequest = new HttpGet(location);
		final RequestConfig requestConfig = RequestConfig.custom().setRedirectsEnabled(false).build();
		newImplicitAuthRequest.setConfig(requestConfig);
		
		/*
		 * If there is an identity provider prefix and the redirect is from the identity provider, then we must forward the original authorization through the redirect.
		 */
		if (identityProviderPrefix != null && location.startsWith(identityProviderPrefix)){
			// Credentials go only to locations starting with the identity provider prefix: Basic
			// as 'basic <encoded>' in Authorization, LTPA as a Cookie header holding name=value.
			if (credentials instanceof BasicCredentials) {
				BasicCredentials basicCreds = (BasicCredentials)credentials; 
				BasicHeader basicAuthorization = new BasicHeader("Authorization", String.format("basic %s", basicCreds.getEncodedBasicCreds()));
				newImplicitAuthRequest.addHeader(basicAuthorization);
			} else if (credentials instanceof LtpaCredentials) {
				LtpaCredentials ltpaToken = (LtpaCredentials) credentials;
				BasicHeader basicCookieHeader = new BasicHeader("Cookie", ltpaToken.getLtpaTokenPair());
				newImplicitAuthRequest.addHeader(basicCookieHeader);
			}
		}
		// The same seen-set is passed down so loop detection covers the whole chain.
		return followRedirectsConditionally(newImplicitAuthRequest, identityProviderPrefix, credentials, redirectUri, incomingRequest, seenRedirectUris);
	}

	/**
	 * When challenges are configured, writes 401 with WWW-Authenticate error invalid_token and
	 * JSON error '_invalid_access_token'; otherwise the response is left untouched and only a
	 * debug line is logged.
	 */
	private void invalidBearerTokenRequest(HttpServletRequest request, HttpServletResponse response, IAuthenticationConfiguration authConfig, String authUrl) {
		String devMessage = String.format("Your request is attempting to gain access to an application with a Bearer token, but the token is either invalid or is no longer active.");
		String devExplanation = "If an application is using a Bearer token to gain access to an application, the token is validated with an authorization server which may reject it, for example because the access token has expired.";
		if (authConfig.produceResponseOnAuthorizationChallenge()) {
			setWWWAuthenticateHeaders(request, response, "invalid_token", authConfig, authUrl);
			responseWriter.sendError(request, response, HttpServletResponse.SC_UNAUTHORIZED, "_invalid_access_token", devMessage, devExplanation, null);
			if (_logger.isDebugEnabled()) {
				StringBuilder msg = new StringBuilder();
				msg.append("Returned status ").append(HttpServletResponse.SC_UNAUTHORIZED).append("with WWW-Authenticate error code ").append("invalid_token").append(" and body (json) error code ").append("_invalid_access_token").append("\n");
				msg.append("message : ").append(devMessage).append("\n");
				msg.append("explanation : ").append(devExplanation).append("\n");
				_logger.debug(msg.toString());
			}
		} else {
			if (_logger.isDebugEnabled()) {
				StringBuilder msg = new StringBuilder();
				msg.append("No Response has been written, but a 401 challenge is encountered");
				msg.append("message : ").append(devMessage).append("\n");
				msg.append("explanation : ").append(devExplanation).append("\n");
				_logger.debug(msg.toString());
			}						
		}
	}

	/**
	 * Same pattern for rejected Basic credentials: 401 with WWW-Authenticate error login_required
	 * and JSON error '_invalid_basic_credentials', or only a debug line when challenges are off.
	 */
	private void invalidBasicCredsRequest(HttpServletRequest request, HttpServletResponse response, IAuthenticationConfiguration authConfig, String authUrl) {
		String devMessage = String.format("Your request is attempting to gain access to an application with Basic credentials, but the credentials are invalid.");
		String devExplanation = "If an application is using a Basic authorization header to gain access to an application, the credentials are validated with an authorization server which may reject them.";
		if (authConfig.produceResponseOnAuthorizationChallenge()) {
			setWWWAuthenticateHeaders(request, response, "login_required", authConfig, authUrl);
			responseWriter.sendError(request, response, HttpServletResponse.SC_UNAUTHORIZED, "_invalid_basic_credentials", devMessage, devExplanation, null);
			if (_logger.isDebugEnabled()) {
				StringBuilder msg = new StringBuilder();
				msg.append("Returned status ").append(HttpServletResponse.SC_UNAUTHORIZED).append("with WWW-Authenticate error code ").append("login_required").append(" and body (json) error code ").append("_invalid_basic_credentials").append("\n");
				msg.append("message : ").append(devMessage).append("\n");
				msg.append("explanation : ").append(devExplanation).append("\n");
				_logger.debug(msg.toString());
			}
		} else {
			if (_logger.isDebugEnabled()) {
				StringBuilder msg = new StringBuilder();
				msg.append("No Response has been written, but a 401 challenge is encountered");
				msg.append("message : ").append(devMessage).append("\n");
				msg.append("explanation : ").append(devExplanation).append("\n");
				_logger.debug(msg.toString());
			}						
		}
	}

	/**
	 * Same pattern for a rejected LTPA cookie: 401 login_required with JSON error
	 * '_invalid_ltpa_token_credentials', or only a debug line.
	 */
	private void invalidLtpaTokenRequest(HttpServletRequest request, HttpServletResponse response, IAuthenticationConfiguration authConfig, String authUrl) {
		String devMessage = String.format("Your request is attempting to gain access to an application with an LTPA token, but the token is invalid.");
		String devExplanation = "If an application is using an LTPA token to gain access to an application, the token is validated with an LTPA-accepting authorization server which may reject them.";
		if (authConfig.produceResponseOnAuthorizationChallenge()) {
			setWWWAuthenticateHeaders(request, response, "login_required", authConfig, authUrl);
			responseWriter.sendError(request, response, HttpServletResponse.SC_UNAUTHORIZED, "_invalid_ltpa_token_credentials", devMessage, devExplanation, null);
			if (_logger.isDebugEnabled()) {
				StringBuilder msg = new StringBuilder();
				msg.append("Returned status ").append(HttpServletResponse.SC_UNAUTHORIZED).append("with WWW-Authenticate error code ").append("login_required").append(" and body (json) error code ").append("_invalid_ltpa_token_credentials").append("\n");
				msg.append("message : ").append(devMessage).append("\n");
				msg.append("explanation : ").append(devExplanation).append("\n");
				_logger.debug(msg.toString());
			}
		} else {
			if (_logger.isDebugEnabled()) {
				StringBuilder msg = new StringBuilder();
				msg.append("No Response has been written, but a 401 challenge is encountered");
				msg.append("message : ").append(devMessage).append("\n");
				msg.append("explanation : ").append(devExplanation).append("\n");
				_logger.debug(msg.toString());
			}						
		}
	}

	/**
	 * Outcome of parsing the Authorization header: error() marks a request already answered with
	 * 400, while basic() and bearer() carry the text after the scheme.
	 */
	public static class AuthorizationHeaderValue {
		
		private final boolean error;
		private boolean bearer;
		private final String value;
		
		public static AuthorizationHeaderValue error() {
			return new AuthorizationHeaderValue(true, false, null);
		}

		public static AuthorizationHeaderValue basic(String basicCredsEncoded) {
			return new AuthorizationHeaderValue(false, false, basicCredsEncoded);
		}
		
		public static AuthorizationHeaderValue bearer(String accessToken) {
			return new AuthorizationHeaderValue(false, true, accessToken);
		}
		
		private AuthorizationHeaderValue(boolean _error, boolean _bearer, String _value) {
			this.bearer = _bearer;
			this.error = _error;
			this.value = _value;
		}
		
		public String getValue() {
			return value;
		}
		
		public boolean isError() {
			return error;
		}
		
		/**
		 * isBasic is just the negation of bearer, so an error value also reports true; isError
		 * must be checked first, as processAuthentication does.
		 */
		public boolean isBasic() {
			return !bearer;
		}
		
		public boolean isBearer(){
			return bearer;
		}
	}
	
	/**
	 * Returns null when there is no Authorization header or its scheme is not protected by the
	 * configuration, error() after writing a 400, and otherwise the raw credential text.
	 */
	private AuthorizationHeaderValue parseAuthorizationHeader(final HttpServletRequest request, final HttpServletResponse response, final IAuthenticationConfiguration authConfig, final String authUrl) {

		/*
		 * Retrieve all authorization header values of the request; only a single one is accepted. 
		 */
		List<String> authHeaders = request.getHeaders("Authorization") == null ? null : Collections.list(request.getHeaders("Authorization")); 
		// More than one Authorization header is rejected with 400 invalid_request whatever the
		// schemes are.
		if (authHeaders != null && authHeaders.size() > 0) {
			if (authHeaders.size() != 1) {
				String devMessage = String.format("Your request is attempting to gain access to an application with more than one authorization header.");
				String devExplanation = "Applications need to provide a form of authorization via an HTTP authorization header. However, only one such header is acceptable per incoming request.";
				setWWWAuthenticateHeaders(request, response, "invalid_request", authConfig, authUrl);
				responseWriter.sendError(request, response, HttpServletResponse.SC_BAD_REQUEST, "_multiple_authorization_headers", devMessage, devExplanation, null);
				if (_logger.isDebugEnabled()) {
					StringBuilder msg = new StringBuilder();
					msg.append("Returned status ").append(HttpServletResponse.SC_BAD_REQUEST).append("with WWW-Authenticate error code ").append("invalid_request").append(" and body (json) error code ").append("_multiple_authorization_headers").append("\n");
					msg.append("message : ").append(devMessage).append("\n");
					msg.append("explanation : ").append(devExplanation).append("\n");
					_logger.debug(msg.toString());
				}
				return AuthorizationHeaderValue.error();
			}
			String authHeader = authHeaders.get(0);
			// Lower-cased, trimmed and given a trailing space so that a bare 'Bearer' still
			// matches 'bearer ' and reaches the missing-token check below; 'Bearer' becomes
			// 'bearer '.
			String _authHeaderValueLowerCase = authHeader.toLowerCase(Locale.ENGLISH).trim() + " ";
			/*
			 * While the following work flow is very similar, we keep the now duplicative code separate in order to be able to improve error messages
			 * and have transparent control flow. 
			 */
			if (_authHeaderValueLowerCase.startsWith("bearer" + " ") && authConfig.protectBearer()) {
				// The length test is done on the untrimmed header: 'Bearer' (6 chars) and 'Bearer
				// ' (7) are both at most 7 and get 400 _missing_bearer_token, while 'Bearer x' (8)
				// passes.
				if (authHeader.length() <= "bearer".length() + 1) {
					String devMessage = String.format("Your request is attempting to gain access to an application with a Bearer token authorization header, but the actual token is missing from the authorization header.");
					String devExplanation = "If an application is using a Bearer authorization header, it needs to provide the Bearer token as specified in IETF RFC 6750.";
					setWWWAuthenticateHeaders(request, response, "invalid_request", authConfig, authUrl);
					responseWriter.sendError(request, response, HttpServletResponse.SC_BAD_REQUEST, "_missing_bearer_token", devMessage, devExplanation, null);
					if (_logger.isDebugEnabled()) {
						StringBuilder msg = new StringBuilder();
						msg.append("Returned status ").append(HttpServletResponse.SC_BAD_REQUEST).append("with WWW-Authenticate error code ").append("invalid_request").append(" and body (json) error code ").append("_missing_bearer_token").append("\n");
						msg.append("message : ").append(devMessage).append("\n");
						msg.append("explanation : ").append(devExplanation).append("\n");
						_logger.debug(msg.toString());
					}
					return AuthorizationHeaderValue.error();
				}
				// Everything after the first seven characters is the token, taken from the
				// original header so its case is kept; 'Bearer  t' with two spaces yields ' t'.
				String authorizationValue = authHeader.substring("bearer".length() + 1);
				if (_logger.isDebugEnabled()) {
					_logger.debug("Perform bearer authentication with access token");
				}
				return AuthorizationHeaderValue.bearer(authorizationValue);
			} else if (_authHeaderValueLowerCase.startsWith("basic" + " ")&& authConfig.protectBasic()) {
				// Basic uses the same test with a six-character prefix: 'Basic' and 'Basic ' are
				// rejected, 'Basic X' yields 'X'.
				if (authHeader.length() <= "basic".length() + 1) {
					String devMessage = String.format("Your request is attempting to gain access to an application with Basic credentials, but the actual credentials are missing from the Basic authorization header.");
					String devExplanation = "If an application is using a Basic authorization header, it needs to provide the actual credentials as specified in IETF RFC 2617.";
					setWWWAuthenticateHeaders(request, response, "invalid_request", authConfig, authUrl);
					responseWriter.sendError(request, response, HttpServletResponse.SC_BAD_REQUEST, "_missing_basic_authorization_value", devMessage, devExplanation, null);
					if (_logger.isDebugEnabled()) {
						StringBuilder msg = new StringBuilder();
						msg.append("Returned status ").append(HttpServletResponse.SC_BAD_REQUEST).append("with WWW-Authenticate error code ").append("invalid_request").append(" and body (json) error code ").append("_missing_basic_authorization_value").append("\n");
						msg.append("message : ").append(devMessage).append("\n");
						msg.append("explanation : ").append(devExplanation).append("\n");
						_logger.debug(msg.toString());
					}
					return AuthorizationHeaderValue.error();
				}
				String authorizationValue = authHeader.substring("basic".length() + 1);
				return AuthorizationHeaderValue.basic(authorizationValue);
			}
		}
		// A header with any other scheme, or a scheme the configuration does not protect, also
		// ends here, so processing falls through to LTPA cookies and the session cookie.
		return null;
	}
	
	/*
	 * Will return null if authentication fails for whatever reason. If so, the response is already written out.
	 */
	private IJsaPrincipal processAuthentication(final HttpServletRequest request, final HttpServletResponse response, final IAuthenticationConfiguration authConfig, final String clientId, final String clientSecret, final String authUrl, final Map<String,String[]> groupRolesMap)
			throws AuthenticatorException {
		
		// Precedence is an Authorization header first, then an LTPA cookie for non-browser
		// requests, then the Jsa_Session_Identity cookie, then a challenge. A header that parsed
		// as Bearer or Basic decides the outcome even when it fails, without trying any cookie.
		if (_logger.isDebugEnabled()) {
			_logger.debug("Processing authentication");
		}
		
		/*
		 * Retrieve and check the authorization header value.
		 */
		AuthorizationHeaderValue authorizationHeaderValue = parseAuthorizationHeader(request, response, authConfig, authUrl);
		// An error value means the 400 is already written, so the method just returns null.
		if (authorizationHeaderValue != null) {
			if (authorizationHeaderValue.isError()) {
				return null;
			}
			if (authorizationHeaderValue.isBearer()) {
				String authorizationValue = authorizationHeaderValue.getValue();
				if (_logger.isDebugEnabled()) {
					_logger.debug("Perform bearer authentication with access token");
				}
				// The outcome of introspection is final for this request, whether a principal or
				// null.
				return checkBearerAccess(authorizationValue, request, response, authConfig, clientId, clientSecret, authUrl, groupRolesMap);
			} else if (authorizationHeaderValue.isBasic()) {
				String authorizationValue = authorizationHeaderValue.getValue();
				// null here means the decoded value had no colon, which is answered like wrong
				// credentials.
				BasicCredentials basicCredentials = parseBasicAuthorization(authorizationValue);
				if (basicCredentials == null) {
					invalidBasicCredsRequest(request, response, authConfig, authUrl);
					return null;
				} else {
					if (_logger.isDebugEnabled()) {
						_logger.debug("Perform basic authentication with user id \"%s\" and password \"*****\" ", basicCredentials.getUserId());
					}
					return checkImplicitAccess(basicCredentials, request, response, authConfig, clientId, clientSecret, authUrl, groupRolesMap);
				}
			}
		}

		/*
		 * Check if there is token-based SSO to make use of, but only if it is not a request from a browser. 
		 */
		boolean browserRequest = (boolean) request.getAttribute(REQUEST_FROM_BROWSER);
		// protectLtpa() gives the cookie names to honour and null when LTPA is off. Cookie names
		// are lower-cased before the lookup, so the set must hold lower-case names; the first
		// matching cookie is used and the rest ignored.
		if (authConfig.protectLtpa() != null && !browserRequest) {
			if (_logger.isDebugEnabled()) {
				_logger.debug("Ltpa token-based authentication");
			}
			Set<String> relevantCookieKeys = authConfig.protectLtpa();
			Cookie[] cookies = request.getCookies();
			if (cookies != null) {
				for (int i = 0; i< cookies.length; i++ ) {
					Cookie cookie = cookies[i];
					if (relevantCookieKeys.contains(cookie.getName().toLowerCase(Locale.ENGLISH))) {
						LtpaCredentials ltpaCredentials = new LtpaCredentials(cookie.getName(), cookie.getValue());
						return checkImplicitAccess(ltpaCredentials, request, response, authConfig, clientId, clientSecret, authUrl, groupRolesMap);
					}
				}
			}
		}
		
		/*
		 * No access header was presented or present header wasn't recognized as matching any protected configuration. 
		 * Check prior identity cookie against cache.
		 */
		String sessionTokenValue = getSessionCookieValue(request);
		// Reached when no header decided the request; only the session cookie can identify the
		// user now.
		if (sessionTokenValue != null) {
			_logger.debug("Session cookie value found");
			IdentityCacheEntry identityCacheEntry = identityForCookieCache.get(sessionTokenValue);
			/*
			* The following section supports multi-node access given that another node may be creating the session
			* state. The logic is very simple:
			*
			* 1) If there is not locally a cache entry given the retrieved cookie value, check if there is a sessionState with
			* the key value.
			*
			* 2) If there is not a session state, this must be the first access with that cookie, forcing the thrown challenge.
			*
			* 3) If there is a session state, create the JSAPrincipal from it and use it.
			*/
			if (identityCacheEntry == null) {
				_logger.debug("No local cache entry present for cookie value");
				// Another node may have completed the sign-in; its serialized identity is stored
				// in the shared provider under the same cookie value.
				String sharedSessionState = sessionStateProvider.getSessionState(sessionTokenValue);
				if (sharedSessionState == null) {
					_logger.debug("No shared session state present for cookie value - challenge");
					// A cookie known neither locally nor in shared state gets a fresh challenge,
					// which for browsers also replaces the cookie.
					requestAuthorization(request, response, authConfig, clientId, authUrl);
					return null;
				} else {
					_logger.debug("Shared session state present for cookie value. Cluster node initializes local cache");
					JSONObject identityAsJson;
					try {
						identityAsJson = JSONObject.parse(new StringReader(sharedSessionState));
					} catch (IOException e) {
						final IMessage msg = _messages.message("Authenticator.SdkError");
						String devMessage = String.format("The json object in the shared state failed to parse as valid json:%n %s", sharedSessionState);
						throw new AuthenticatorException(msg, "sso_sdk_bug", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e, devMessage);						
					}
					// The rebuilt principal is returned but not put into identityForCookieCache,
					// so later requests on this node with the same cookie read the shared state
					// again.
					JsaPrincipal jsaPrincipal = new JsaPrincipal(identityAsJson, this, clientSecret, groupRolesMap);
					if (_logger.isDebugEnabled()) {
						_logger.debug("Node synchronized principal is %n: %s", jsaPrincipal);
					}
					return jsaPrincipal;
				}
			} else {
				_logger.debug("Local cache entry present for cookie value");
				JsaPrincipal principal = identityCacheEntry.getIdentity();
				_logger.debug("The authentication type is %s", principal.getUserAuthenticationType()); 
				String userId = principal.getUserId();
				_logger.debug("The user_id for found identity is: %s", userId);
				/*
				 * The locally cached principal can only be used if its client id is the same as the requesting client id.
				 */
				if (! clientId.equals(principal.getAccessToken().getClientId())) {
					if (_logger.isDebugEnabled()) {
						_logger.debug("Provided client id (%s) was different from client id in locally cached principal (%s). Forced re-authentication", clientId, principal.getAccessToken().getClientId());
					}
					// The cookie is not deleted here because requestAuthorization sets a new one
					// for browser requests.
					clearApplicationAuthenticationState(response, false, sessionTokenValue);
					requestAuthorization(request, response, authConfig, clientId, authUrl);
					return null;	
				}
				if (_logger.isDebugEnabled()) {
					_logger.debug("Locally cached principal usable and returned.");
				}
				return principal;
			}
		} else {
			if (_logger.isDebugEnabled()) {
				_logger.debug("No local authentication information found for web call. Throw challenge");
			}
			requestAuthorization(request, response, authConfig, clientId, authUrl);
			return null;
		}
		
	}

	/**
	 * Decodes Base64, splits at the first colon so passwords may contain colons, and URL-decodes
	 * each non-empty half. Example: 'u:p%3Aq' gives user 'u' and password 'p:q'; a '+' in either
	 * half becomes a space. No colon gives null.
	 */
	private BasicCredentials parseBasicAuthorization(final String authorizationValue) throws AuthenticatorException {
		
		// Decoding happens before the try block; its result is turned into a string as UTF-8.
		byte[] decodedBytes = Base64.decodeBase64(authorizationValue);
		try {
			String userIdPasswordPair = new String(decodedBytes, "UTF-8");
			int indexOfColon = userIdPasswordPair.indexOf(':');
			if (indexOfColon < 0) {
				return null;
			}
			String userIdUrlEncoded = userIdPasswordPair.substring(0, indexOfColon);
			String passwordUrlEncoded = userIdPasswordPair.substring(indexOfColon+1);
			/*
			 * Code needs to be URL-decoded.
			 */
			String userId = userIdUrlEncoded.isEmpty() ? userIdUrlEncoded : codec.decode(userIdUrlEncoded);
			// Empty halves are kept empty without decoding, so ':' alone gives an empty user id
			// and an empty password.
			String password = passwordUrlEncoded.isEmpty() ? passwordUrlEncoded : codec.decode(passwordUrlEncoded);
			BasicCredentials basicCredentials = new BasicCredentials(userId, password);
			return basicCredentials;
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform supports, so this branch is not reached in
			// practice.
			throw new RuntimeException(e);
		} catch (DecoderException e) {
			// A malformed escape such as '%G1' in either half makes codec.decode fail, reported as
			// 500.
			final IMessage msg = _messages.message("Authenticator.SdkError");
			throw new AuthenticatorException(msg, "sso_sdk_bug", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);				
		}		
	}
	
	/**
	 * Requires the session cookie; it expires the cookie in the response and removes the identity
	 * from the shared and local stores.
	 */
	public void clearApplicationAuthenticationState(HttpServletRequest request, HttpServletResponse response) throws AuthenticatorException {
		String sessionCookieValue = getSessionCookieValue(request);
		if (sessionCookieValue == null) {
			final IMessage msg = _messages.message("SSOSDK.ApplicationError");
			String devMessage = String.format("A call to clearLocalAuthenticationStateForCookie is unexpectedly not having an session/identity cookie.");
			throw new AuthenticatorException(msg, "missing_session_cookie_on_application_state", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, devMessage);
		}
		// The flag true means the browser is also told to drop the cookie.
		clearApplicationAuthenticationState(response, true, sessionCookieValue);
	}					
				
	/**
	 * Besides the identity under this cookie, it resets the instance-wide coverage map and
	 * functional-user token, so both are fetched again on next use for every user.
	 */
	private void clearApplicationAuthenticationState(HttpServletResponse response, boolean deleteSessionCookie, String sessionTokenValue) {
		if (deleteSessionCookie) {
			/*
			 * Expire the session cookie immediately. 
			 */
			deleteSessionCookie(response);
		}
		// Shared state goes first, then the local cache entry, so the cookie no longer resolves on
		// any node.
		sessionStateProvider.removeSessionState(sessionTokenValue);
		identityForCookieCache.remove(sessionTokenValue);
		/*
		 * Also remove the cached coverage map and the functional user access token. Note the coverage map then has to be
		 * retrieved again on its next use.
		 */
		coverageExpiryTime = 0;
		// A coverage expiry of 0 makes the next isCoveredBySsoGroup call refetch before it reads
		// the map.
		coverageMap = null;
		functionalUserAccessToken = null;
	}
	
	/**
	 * Synchronized so concurrent shutdown calls don't overlap; an IOException while closing is
	 * logged as fatal, not thrown.
	 */
	public synchronized void shutdown() {
		try {
			if (httpClientCloseable) {
				httpClient.close();
			}
		} catch (IOException e) {
			final IMessage msg = _messages.message("Authenticator.HttpClientCommunicationException");
			_logger.fatal(msg, e);
		}
	}
	
	/**
	 * Creates a random UUID cookie value (36 characters) and returns it so callers can key caches
	 * and shared state by it.
	 */
	private String setSessionCookie(HttpServletResponse response) {
		String value = UUID.randomUUID().toString();
		_logger.debug("Setting identity cookie value");
		Cookie sessionCookie = new Cookie("Jsa_Session_Identity", value);
		// The cookie is sent without the Secure flag.
		sessionCookie.setSecure(false);
		// HttpOnly is only set on Servlet 3 and later, where Cookie.setHttpOnly exists.
		if (servletContext.getMajorVersion() >= 3){
			setHttpOnly(sessionCookie);
		}
		// A blank context path (the root context) leaves the path to the container's default.
		if (!StringUtils.isBlank(servletContext.getContextPath())) {
			sessionCookie.setPath(servletContext.getContextPath());
		}
		/*
		 * The cookie persists only for the duration of the browser session. Any deletion of the session will only occur
		 * based on explicitly calling the delete method.
		 */
		sessionCookie.setMaxAge((int)-1);
		// Max age -1 makes a browser-session cookie; server-side expiry comes from the cache
		// entries and session state instead.
		response.addCookie(sessionCookie);
		return value;
	}

	/*
	 * Sets the HttpOnly flag, which is available from the Servlet 3.0 API on.
	 */
	private void setHttpOnly(Cookie cookie){
		// Kept in its own method so the Servlet 3.0 call sits behind the callers' version check.
		cookie.setHttpOnly(true);
	}
	
	/**
	 * Name and path must match setSessionCookie for the browser to replace the stored cookie; max
	 * age 0 tells it to discard it.
	 */
	private void deleteSessionCookie(HttpServletResponse response) {
		_logger.debug("Deleting session cookie");
		Cookie flushedSessionCookie = new Cookie("Jsa_Session_Identity", null);
		flushedSessionCookie.setSecure(false);
		if (servletContext.getMajorVersion() >= 3){
			setHttpOnly(flushedSessionCookie);
		}
		if (!StringUtils.isBlank(servletContext.getContextPath())) {
			flushedSessionCookie.setPath(servletContext.getContextPath());
		}
		flushedSessionCookie.setMaxAge((int)0);
		response.addCookie(flushedSessionCookie);
	}
	
	/**
	 * Returns the value of the first cookie named Jsa_Session_Identity, matched case-sensitively,
	 * or null when there is none.
	 */
	private String getSessionCookieValue(HttpServletRequest request) {
		_logger.debug("Entering getIdentityCookie");
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				if ("Jsa_Session_Identity".equals(cookie.getName())) {
					String value = cookie.getValue();
					_logger.debug("Identity cookie found");
					return value;
				}
			}
		}
		_logger.debug("Identity cookie not found");
		return null;
	}

	/**
	 * SHA-256 over the UTF-8 bytes, Base64-encoded with padding, so the result is always 44
	 * characters (32 bytes) and may contain '+', '/' and '='. The sign-in page computes the same
	 * value in the browser so verifyState can compare them.
	 */
	private String hashIdentityTokenValue(String sessionIdentityValue) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] digestBytes;
			digestBytes = digest.digest(sessionIdentityValue.getBytes("UTF-8"));
			// SHA-256 and UTF-8 are required on every Java platform, so both catch branches are
			// not reached in practice.
			return Base64.encodeBase64String(digestBytes);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Always adds a Bearer challenge such as 'Bearer realm="JSA", error=invalid_token', with the
	 * error unquoted. A Basic challenge is added only for non-browser requests with Basic
	 * protected; a browser receiving one would show its own credential dialog.
	 */
	private void setWWWAuthenticateHeaders(HttpServletRequest request, HttpServletResponse response, String errorCode, IAuthenticationConfiguration authConfig, String authUrl) {
		boolean browserRequest = (boolean) request.getAttribute(REQUEST_FROM_BROWSER);
		boolean setBasicRealm = authConfig.protectBasic() && !browserRequest;
		String bearerAuthenticate = "Bearer realm=\"JSA\"";
		if (errorCode != null) {
			bearerAuthenticate = bearerAuthenticate + ", error=" + errorCode;
		}
		response.addHeader("WWW-Authenticate", bearerAuthenticate);
		if (setBasicRealm) {
			String basicAuthenticate = "Basic realm=\"JSA\"";
			response.addHeader("WWW-Authenticate", basicAuthenticate);
		}
		/*
		 * Let's also put out the authorization server url as a header if it is not null.
		 */
		if (authUrl != null) {
			// Lets non-browser clients learn which authorization server to obtain tokens from.
			response.addHeader("X-JSA-AUTHORIZATION_URL", authUrl);
		}
	}
	
	/**
	 * With challenges switched off in the configuration, the response is left as it is.
	 */
	private void requestAuthorization(HttpServletRequest request, HttpServletResponse response, IAuthenticationConfiguration authConfig, String clientId, String authUrl) throws AuthenticatorException {
		if (authConfig.produceResponseOnAuthorizationChallenge()) {
			requestAuthorization(request, response, authConfig, clientId, authUrl, null, null);
		}
	}
	
	/**
	 * Always sets 401 and the WWW-Authenticate headers; for browser requests it also writes an
	 * HTML page whose onload script computes the state hash and replaces the location with the
	 * authorization URL. A non-null idTokenHint asks for re-authentication: the existing cookie is
	 * kept, prompt=login and the hint are added, and the callback gets confirm=true.
	 */
	public void requestAuthorization(HttpServletRequest request, HttpServletResponse response, IAuthenticationConfiguration authConfig, String clientId, String authUrl, String idTokenHint, String explicitRedirectUri) throws AuthenticatorException {
		
		_logger.debug("Entering requestAuthorization");
		
		/*
		 * Lets first put the Basic and Bearer stuff into the response regardless of the browser vs. non-browser. 
		 */
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		// A null error code gives a plain challenge without an error attribute.
		setWWWAuthenticateHeaders(request, response, null, authConfig, authUrl); 
		
		/*
		 * The code below is browser specific. It needs to redirect. For a Basic or Bearer flow, this disrupts the client-side protocol. 
		 * We can recognize when we have not a browser based request.
		 */
		boolean browserRequest = (boolean) request.getAttribute(REQUEST_FROM_BROWSER);
		
		/*
		 * Create and set the HTML page that triggers the signin.html location. 
		 */		
		if (browserRequest) {

			// Content type is set before getWriter is called below so the page is written as
			// UTF-8.
			response.setContentType(MessageFormat.format("{0};charset={1}", "text/html", "UTF-8"));

			// With a hint the current session cookie is reused; otherwise a new cookie is issued,
			// and its value is embedded in the page so the state hash binds the later callback to
			// it.
			String sessionIdentityValue;
			if (idTokenHint != null) {
				sessionIdentityValue = getSessionCookieValue(request);
			} else {
				sessionIdentityValue = setSessionCookie(response);
			}
			// The state and authorization URL are JavaScript source, not finished strings: they
			// are concatenated in the browser where securityTokenHashed, returnUri and redirectUri
			// exist. With scopes 's' the state evaluates to security_token=<hash>&return=<encoded
			// return>&scope=s and is then encoded once more as a whole.
			String scopes = AuthenticatorHelper.serializeScopes(authConfig.getScopes());
			
			//
			// securityTokenHashed and returnUri are variables initialized in the script of the generated html page
			//
			String state = String.format("'security_token=' + securityTokenHashed + '&return=' + encodeURIComponent(returnUri) + '&scope=' +  encodeURIComponent('%s')", scopes);
			
			// Relies on endpoints discovered by an earlier initializeEndpoints call.
			String authorizeEndpoint = authenticatorHelper.getEndPoint("authorization_endpoint");
			String authRequestUriValue = 
					String.format("'%s?client_id=%s&response_type=code&state=' + encodeURIComponent(%s) + '&scope=' + encodeURIComponent('%s') + '&redirect_uri=' + encodeURIComponent(redirectUri)", 
							authorizeEndpoint,
							clientId,
							state,
							scopes
					);		        
			// The hint is appended unencoded inside the JavaScript string, after the redirect_uri
			// part.
			if (idTokenHint != null) {
				authRequestUriValue = authRequestUriValue + "+'&prompt=login&id_token_hint=" + idTokenHint + "'";
			}
			/*
			 * Build the script URIs for the crypto libraries and the signin callback from the jsa service URI.
			 */
			String jsaCallBackBase = getJsaUri(request, authConfig.getJsaServiceName());
			// The delimiter is '&' when the service URI already has a query and '?' otherwise:
			// 'jsa?x=1' gives 'jsa?x=1&crypto_js=...', 'jsa' gives 'jsa?crypto_js=...'.
			int indexOfQuestion = jsaCallBackBase.indexOf('?');
			String paramDelimiter;
			if (indexOfQuestion > 0) paramDelimiter = "&"; else paramDelimiter = "?";
			String sha256Script = jsaCallBackBase + paramDelimiter + Sha256Parameter;
			String encBase64Script = jsaCallBackBase + paramDelimiter + EncBase64Parameter;
			// Without a hint the redirect URI is the bare jsa service URI, which
			// setIdentityFromAuthCodeFlow later sends as redirect_uri; with a hint confirm=true is
			// added, matching what extractIdentityCode sends.
			String jsaCallBack = jsaCallBackBase;
			if (idTokenHint != null) {
				jsaCallBack = jsaCallBackBase + paramDelimiter + "confirm=true";
			}
			
			// Only in test mode: the fully encoded authorization URL is exposed in a response
			// header so tests can follow it without running the script. Its state uses the raw
			// cookie value instead of the hash, and the placeholder RETURN_PARM_TO_REPLACE when no
			// explicit return URI is given.
			if (testMode) {
				try {
					String testState;
					if (explicitRedirectUri != null) {
						String encodedReturnUri = codec.encode(explicitRedirectUri);
						testState = String.format("security_token=%s&return=%s&scope=%s", sessionIdentityValue, encodedReturnUri, codec.encode(scopes));
					} else {
						testState = String.format("security_token=%s&return=RETURN_PARM_TO_REPLACE&scope=%s", sessionIdentityValue, codec.encode(scopes));
					}
					String testAuthRequestUriValue = 
							String.format("%s?client_id=%s&response_type=code&state=%s&scope=%s&redirect_uri=%s",
									authorizeEndpoint,
									clientId,
									codec.encode(testState),
									codec.encode(scopes),
									codec.encode(jsaCallBack)
							);
					if (idTokenHint != null) {
						testAuthRequestUriValue = testAuthRequestUriValue + "&prompt=login&id_token_hint=" + idTokenHint;
					}
					response.addHeader("X-JSA-SDK-TEST-AUTHORIZATION_REDIRECT", codec.encode(testAuthRequestUriValue));
				} catch (EncoderException e) {
					final IMessage msg = _messages.message("Authenticator.SdkError");
					throw new AuthenticatorException(msg, "sso_sdk_bug", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);				}
			}

			// The page loads both crypto scripts through the jsa service before its onload handler
			// runs.
			String content = 			
					"<html>" 
					+ "    <head>" 
					+ "      <title>Redirecting Sign-In Page</title>" 
					+ "    </head> <script src=\"" + sha256Script + "\"></script>" + " <script src=\"" + encBase64Script + "\"></script>" 
					+ "    <body onload=\"" 
					+ "       var sessionIdentityValue='" + sessionIdentityValue + "';";
			// An explicit redirect is embedded as a literal; otherwise the return target is the
			// page the browser asked for.
			if (explicitRedirectUri != null) {
				content = content 
						+ "       var returnUri='" + explicitRedirectUri + "';";				
			} else {
				content = content 
						+ "       var returnUri=window.location.href;";
			}
			// The hash covers cookie value plus return URI, which is exactly what verifyState
			// recomputes; location.replace adds no history entry, so Back does not land on this
			// page again.
			content = content 
					+ "       var securityTokenHashed = CryptoJS.SHA256(sessionIdentityValue + returnUri).toString(CryptoJS.enc.Base64);"            
					+ "       var redirectUri = '" + jsaCallBack + "';"
					+ "       var authRequestUri = " + authRequestUriValue + ";"
					+ "       location.replace(authRequestUri);\">"
					+ "      <h1>Redirecting Sign-In Page</h1>\n"
					+ "    </body>"
					+ "</html>";	        
			// An IOException while writing the page is reported as a container error with 500.
			try {
				response.getWriter().write(content);
			} catch (IOException e) {
				final IMessage msg = _messages.message("SSOSDK.ContainerError");
				throw new AuthenticatorException(msg, "_container_io_exception", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
			}
		}
	}


	/*
	 * returnValue[0] is the return URI
	 * returnValue[1] is the scope
	 * returnValue[2] is the cookie value
	 */
	private String[] verifyState(HttpServletRequest request) throws AuthenticatorException {
		
		// Parses the state of a callback into security_token, return and scope. The container has
		// decoded the query once; return and scope were encoded a second time in the page, so they
		// are decoded again here, while the hash is used as received.
		String state = request.getParameter("state");
		if (state == null) {
			final IMessage msg = _messages.message("Authenticator.SdkError");
			String contextUri = UriUtil.getAbsoluteContextUri(request);
			String params = request.getQueryString();
			String devMessage = String.format("The call to the signin or confirm service (%s) is unexpectedly missing a \"state\" parameter. Provided parameters are %s", contextUri, params);
			throw new AuthenticatorException(msg, "sso_sdk_bug", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, devMessage);
		}
		/*
		 * There are various state elements separated by '&'.
		 */
		StringTokenizer st = new StringTokenizer(state, "&");
		String hashedSecurityTokenValue = null;
		String returnUri = null;
		String scope = null;
		// Elements are matched by prefix, and the value is everything after the name plus one
		// following character; elements with other names are ignored.
		while (st.hasMoreTokens()) {
			String stateElement = st.nextToken();
			try {
				if (stateElement.startsWith("security_token")) {
					hashedSecurityTokenValue = stateElement.substring("security_token".length()+1);
					continue;
				} 
				if (stateElement.startsWith("return")) {
					returnUri = codec.decode(stateElement.substring("return".length()+1));
					continue;
				}
				if (stateElement.startsWith("scope")) {
					scope = codec.decode(stateElement.substring("scope".length()+1));
					continue;
				}
			} catch (DecoderException e) {
				final IMessage msg = _messages.message("SSOSDK.SdkError");
				throw new AuthenticatorException(msg, "sso_sdk_bug", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);								
			}
		}							
		// A missing or empty security token is reported as 500.
		if (hashedSecurityTokenValue == null || hashedSecurityTokenValue.length() == 0) {
			final IMessage msg = _messages.message("SSOSDK.SdkError");
			String contextUri = UriUtil.getAbsoluteContextUri(request);
			String params = request.getQueryString();
			String devMessage = String.format("The call to the signin or confirm service (%s) is unexpectedly missing a \"security_token\" parameter. Provided parameters are %s", contextUri, params);
			throw new AuthenticatorException(msg, "sso_sdk_bug", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, devMessage);
		}
		// scope must be present, while return may be absent, as in the state built by
		// requestAuthenticationCheck.
		if (scope == null) {
			final IMessage msg = _messages.message("SSOSDK.SdkError");
			String contextUri = UriUtil.getAbsoluteContextUri(request);
			String params = request.getQueryString();
			String devMessage = String.format("The call to the signin or confirm service (%s) is unexpectedly missing a \"scope\" parameter. Provided parameters are %s", contextUri, params);
			throw new AuthenticatorException(msg, "sso_sdk_bug", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, devMessage);
		}
		
		// The cookie value of this request is the one the hash must have been built from.
		String returnedIdentityTokenValue = getSessionCookieValue(request);
		// Example: cookie value c and return URI r give hash(c + r); with no return element the
		// hash is taken over c alone.
		String securityToken = returnedIdentityTokenValue + (returnUri == null ? "" : returnUri);
		// A callback arriving with a different cookie value, or with a state built for another
		// cookie, fails this comparison and is answered with 503.
		if (!hashIdentityTokenValue(securityToken).equals(hashedSecurityTokenValue)) {
			String devMessage = String.format("A possible CSRF attack has been detected where the incoming URI is %s and the returned identity token value is %s", returnUri, returnedIdentityTokenValue);
			final IMessage msg = _messages.message("Authenticator.CsrfAttack");
			throw new AuthenticatorException(msg, "_csrf_attack", HttpServletResponse.SC_SERVICE_UNAVAILABLE, devMessage);
		}
		// Order is return URI, scope, cookie value; callers index the array by these positions.
		return new String[]{returnUri, scope, returnedIdentityTokenValue};
	}
	
	/**
	 * Answers 302 to the end-session location built from the principal's id token and an optional
	 * post-logout URI; Cache-Control no-store keeps the redirect from being cached. The principal
	 * must be a JsaPrincipal, since it is cast to get the id token.
	 */
	public void setAuthServerSignoutRedirect(IJsaPrincipal jsaPrincipal, HttpServletRequest request, HttpServletResponse response, String postLogoutUri) throws AuthenticatorException {
		String encodedPostLogoutUri = null;

		// An empty or null post-logout URI sends no landing page to the end-session endpoint.
		if (postLogoutUri != null && !postLogoutUri.isEmpty()) {
			try {
				// make a relative URI absolute against the context and normalize it.
				if (!new URI(postLogoutUri).isAbsolute()) {
					// A relative URI is made absolute against the request context and normalized,
					// so '..' segments are resolved before encoding.
					postLogoutUri = URI.create(UriUtil.getAbsoluteContextUri(request, postLogoutUri)).normalize().toString();
				}
				encodedPostLogoutUri = codec.encode(postLogoutUri);
			} catch (EncoderException e) {
				final IMessage msg = _messages.message("Authenticator.SdkError");
				throw new AuthenticatorException(msg, "sso_sdk_bug", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);				
			} catch (URISyntaxException e) {
				final IMessage msg = _messages.message("SSOSDK.ApplicationError");
				throw new AuthenticatorException(msg, "_bad_syntax_logout_landing_page_uri", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);				
			}
		}

		/*
		 * Prepare the redirect and set the needed redirect headers. 
		 */         	
		String id_token = ((JsaPrincipal)jsaPrincipal).getIdToken();
		// The encoded URI is placed as is by the helper, hence the encoding above.
		String redirectLocation = authenticatorHelper.getEndSessionRedirectLocation(id_token, encodedPostLogoutUri);

		response.setStatus(HttpServletResponse.SC_FOUND);
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Location", redirectLocation);

	}

	/*
	 * This method assumes context /jsaCallbackName as the base context used for calling back with the code.
	 */
	private String getJsaUri(HttpServletRequest request, String jsaServiceName) {
		// Only the path part before '?' is made absolute against the context; the query part is
		// appended unchanged, so 'jsa?m=1' yields the absolute URI for 'jsa' followed by '?m=1'.
		if (jsaServiceName == null) {
			throw new IllegalArgumentException("Unexpected empty jsa service name");
		}
		//
		// Seperate the constant prefix in jsaServiceName from the query part
		//
		int indexOfQuestion = jsaServiceName.indexOf('?');
		if (indexOfQuestion >= 0) {
			String pathParts = jsaServiceName.substring(0, indexOfQuestion);
			String remnants = jsaServiceName.substring(indexOfQuestion);
			return UriUtil.getAbsoluteContextUri(request, pathParts) + remnants;				
		} else {
			return UriUtil.getAbsoluteContextUri(request, jsaServiceName);
		}
	}
	
	/*
	 * A signin needs to exist prior to this call being made such that the cookie is in place and the state is saved into the state parameter.
	 */
	public String extractIdentityCode(HttpServletRequest request, String jsaServiceName) throws AuthenticatorException {

		/*
		 * Extract the return URI and the cookie value from the state.
		 */
		String[] parms = verifyState(request);
		// Handles the confirm callback: after verifyState it does not redeem the code but packs
		// the code and the confirm redirect URI into a confirmation_state parameter appended to
		// the application's return URI, for confirmIdentity to redeem. login_required returns the
		// bare return URI, other errors throw 502.
		String userProvidedRedirectUri = parms[0];
		
		// login_required sends the browser back to the return URI without confirmation_state,
		// which confirmIdentity treats as a null state and answers false.
		String error = request.getParameter("error");
		if (error != null) {
			if ("login_required".equals(error)) {
				return userProvidedRedirectUri;
			} else {
				throwUnexpectedResponseTypeErrorForBearer(request, "unexpected_auth_endpoint_response");
				return null;
			}
		}
		
		String code = request.getParameter("code");
		if (code == null) {
			final IMessage msg = _messages.message("Authenticator.SdkError");
			String devMessage = String.format("The call to the confirm callback service is unexpectedly missing a \"code\" parameter");
			throw new AuthenticatorException(msg, "sso_sdk_bug", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, devMessage);
		}
		// Rebuilds the redirect URI of the re-authentication request, because the code exchange
		// must send the same redirect_uri the code was issued for.
		String redirectUri = getJsaUri(request, jsaServiceName);
		int indexOfQuestion = redirectUri.indexOf('?');
		String paramDelimiter;
		if (indexOfQuestion > 0) paramDelimiter = "&"; else paramDelimiter = "?";
		// Same delimiter rule as in requestAuthorization, so the string matches the jsaCallBack
		// used there with confirm=true.
		redirectUri = redirectUri + paramDelimiter + "confirm" + "=true";
		String state;
		try {
			// Double encoding: redirect_uri is encoded inside, then the whole pair string is
			// encoded, so after the container decodes the query once the value reads
			// code=C&redirect_uri=<encoded URI>, which confirmIdentity splits at '&' and decodes
			// once more.
			state = codec.encode(String.format("%s=%s&%s=%s", "code", code, "redirect_uri", codec.encode(redirectUri)));
		} catch (EncoderException e) {
			final IMessage msg = _messages.message("Authenticator.SdkError");
			throw new AuthenticatorException(msg, "sso_sdk_bug", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);				
		}
		// The return URI gets '&' when it already has a query and '?' otherwise.
		indexOfQuestion = userProvidedRedirectUri.indexOf('?');
		if (indexOfQuestion > 0) paramDelimiter = "&"; else paramDelimiter = "?";
		return userProvidedRedirectUri + paramDelimiter + "confirmation_state" + "=" + state;
	}
	
	/*
	 * The state must be the one previously extracted with extractIdentityCode(). 
	 */
	public boolean confirmIdentity(final JsaPrincipal jsaPrincipal, final String confirmationState) throws AuthenticatorException {
		// Redeems the code packed by extractIdentityCode and returns true only when the id token's
		// subject equals the given principal's user id. A null state, or an invalid_grant answer
		// such as for a code already used, gives false.
		final Object clientParametersAsObject = servletContext.getAttribute("client_parameters");
		if (clientParametersAsObject == null) {
			final IMessage msg = _messages.message("SSOSDK.ApplicationError");
			String devMessage = String.format("The servlet context is mising the required attribute \"%s\"", "client_parameters");
			throw new AuthenticatorException(msg, "_missing_client_parameters", HttpServletResponse.SC_SERVICE_UNAVAILABLE, devMessage);
		}
		@SuppressWarnings("unchecked")
		Map<String,String> clientParameters = (Map<String,String>) clientParametersAsObject;
		String clientId = clientParameters.get("client_id");
		String clientSecret = clientParameters.get("client_secret");
		
		// Client parameters are read before this check, so a missing client_parameters attribute
		// throws even when the state is null.
		if (confirmationState == null) return false;

		String code = null;
		String redirectUri = null;
		
		// The state is split at '&'; tokens are matched by prefix and the value starts one
		// character after the name.
		StringTokenizer st = new StringTokenizer(confirmationState, "&");
		while (st.hasMoreTokens()) {
			String token = st.nextToken(); 
			if (token.startsWith("code")) {
				code = token.substring("code".length()+1); 
				continue; 
			}
			if (token.startsWith("redirect_uri")) {
				redirectUri = token.substring("redirect_uri".length()+1);
				continue;
			}
		}
		if (code ==null || redirectUri == null) {
			final IMessage msg = _messages.message("Authenticator.SdkError");
			String devMessage = String.format("The provided confirmation state %s is unexpectedly missing either a code or a redirectUri", confirmationState);
			throw new AuthenticatorException(msg, "sso_sdk_bug", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, devMessage);
		}
		try {
			// Reverses the inner encoding applied in extractIdentityCode.
			redirectUri = codec.decode(redirectUri);
		} catch (DecoderException e) {
			final IMessage msg = _messages.message("Authenticator.SdkError");
			throw new AuthenticatorException(msg, "sso_sdk_bug", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);				
		}

		//
		// Exchange the code for tokens and check that the subject of the returned id token is the current user id.
		//
		final HttpPost postAuthCodeRequest = authenticatorHelper.getAuthorizationCodeRequest(clientId, clientSecret, code, redirectUri);

		// The body is parsed before the status is checked, so error answers must carry a JSON body
		// as well.
		Boolean result = execute(postAuthCodeRequest, new IResponseHandler<Boolean>() {
			@SuppressWarnings("synthetic-access")
			@Override
			public Boolean handle(HttpResponse postAuthCodeResponse) throws AuthenticatorException, IOException {
				int status = postAuthCodeResponse.getStatusLine().getStatusCode();
				// The entity is read inside the handler, before execute() closes the response.
				JSONObject jsonObject = JSONObject.parse(new StringReader(EntityUtils.toString(postAuthCodeResponse.getEntity())));

				if (status == HttpServletResponse.SC_OK) {
					final String tokenType = (String)jsonObject.get("token_type");
					if (!"bearer".equals(tokenType)) {
						final IMessage msg = _messages.message("SSOSDK.AuthorizationServerError");
						String devMessage = "The AS is returning something other than the bearer type";
						throw new AuthenticatorException(msg, "unexpected_token_endpoint_response", HttpServletResponse.SC_BAD_GATEWAY, devMessage);
					}
					String idToken = (String)jsonObject.get("id_token"); 
					JsaClaims jsaClaims;
					try {
						// A ParseException or JOSEException while processing the id token is
						// reported as 502.
						jsaClaims = JWTTokenUtil.parseAndVerifyJWTToken(idToken, null);
					} catch (ParseException e) {
						final IMessage msg = _messages.message("SSOSDK.AuthorizationServerError");
						throw new AuthenticatorException(msg, "unexpected_token_endpoint_response", HttpServletResponse.SC_BAD_GATEWAY, e);
					} catch (JOSEException e) {
						final IMessage msg = _messages.message("SSOSDK.AuthorizationServerError");
						throw new AuthenticatorException(msg, "unexpected_token_endpoint_response", HttpServletResponse.SC_BAD_GATEWAY, e);
					}
					String subject = jsaClaims.getSubject();
					String currentUserId = jsaPrincipal.getUserId();
					// A case-sensitive string comparison between the token subject and the current
					// user id.
					return subject.equals(currentUserId);
				} else {
					@SuppressWarnings("hiding")
					String errorCode = (String)jsonObject.get("error");
					// invalid_grant gives false; any other error code becomes 502 using the
					// already parsed body.
					if (errorCode != null && "invalid_grant".equals(errorCode)) {
						return false;
					}
					throwUnexpectedResponseTypeError(postAuthCodeResponse, "unexpected_token_endpoint_response", jsonObject);
					return false;
				}
			}
		});

		return result;
	}
	
	/**
	 * Returns null when the servlet context has no group_roles_mapping attribute; only the Map
	 * type is checked, not its key or value types.
	 */
	private Map<String,String[]> getGroupRolesMap() throws AuthenticatorException {
		/* 
		 * If the servlet context has no group roles mapping, there will be no roles per group id.
		 */
		Map<String,String[]> groupRolesMap = null;
		Object groupRolesMapAsObject = servletContext.getAttribute("group_roles_mapping"); 
		if (groupRolesMapAsObject != null) {
			if (groupRolesMapAsObject instanceof Map<?,?>) {
				@SuppressWarnings("unchecked")
				Map<String,String[]> _groupRolesMap = (Map<String,String[]>) groupRolesMapAsObject;
				groupRolesMap = _groupRolesMap;
			} else {
				final IMessage msg = _messages.message("SSOSDK.ApplicationError");
				String devMessage = String.format("The servlet context has the attribute \"%s\" but it isn't of the required type of Map<String, String[]>", "group_roles_mapping");
				throw new AuthenticatorException(msg, "group_roles_parameter_not_map", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, devMessage);
			}
		}
		return groupRolesMap;
	}
	
	/**
	 * Completes browser sign-in: verifies state, exchanges the code with the jsa service URI as
	 * redirect_uri, builds the principal, issues a new session cookie and stores the serialized
	 * identity in the session-state provider and local cache for sessionLength seconds. Returns
	 * the wrapped request with the state's return URI under REDIRECT_URI_ATTRIBUTE_NAME.
	 * login_required instead signs out locally and returns null.
	 */
	public HttpServletRequest setIdentityFromAuthCodeFlow(final HttpServletRequest request, final HttpServletResponse response, final String jsaServiceName, final ISignoutAction signoutAction, long sessionLength) throws AuthenticatorException {

		final Object clientParametersAsObject = servletContext.getAttribute("client_parameters");
		if (clientParametersAsObject == null) {
			final IMessage msg = _messages.message("SSOSDK.ApplicationError");
			String devMessage = String.format("The servlet context is mising the required attribute \"%s\"", "client_parameters");
			throw new AuthenticatorException(msg, "_missing_client_parameters", HttpServletResponse.SC_SERVICE_UNAVAILABLE, devMessage);
		}
		@SuppressWarnings("unchecked")
		final Map<String,String> clientParameters = (Map<String,String>) clientParametersAsObject;
		final String clientId = clientParameters.get("client_id");
		final String clientSecret = clientParameters.get("client_secret");

		// Read before the state check so a bad mapping attribute fails the callback with 500
		// before anything else is done.
		Map<String, String[]> groupRolesMap = getGroupRolesMap();

		/*
		 * Extract the return URI and the cookie value from the state.
		 */
		String[] parms = verifyState(request);
		String redirectUri = parms[0];
		final String askingScope = parms[1];
		String currentIdentityTokenValue = parms[2];
		// Looked up before the error check so a login_required callback can hand the old principal
		// to signoutAction.
		IdentityCacheEntry oldIdentityCacheEntry = identityForCookieCache.get(currentIdentityTokenValue);

		/*
		 * If there is an error such as due to login_required, we are in a signout scenario and don't continue.
		 */
		String error = request.getParameter("error");
		if (error != null) {
			// Results from the prompt=none request sent by requestAuthenticationCheck: the
			// authorization server no longer has a session for the user, so the local session ends
			// as well.
			if ("login_required".equals(error)) {
				_logger.debug("The signin service encountered a scenario with prompt=none indicating the user is no longer signed in");
				if (oldIdentityCacheEntry != null) {
					if (signoutAction != null) {
						IJsaPrincipal jsaPrincipal = oldIdentityCacheEntry.getIdentity();
						_logger.debug("The signout action was performed for user %s", jsaPrincipal.getUserId());
						signoutAction.signoutAction(jsaPrincipal, null);
					}
				}

				/*
				 * The clearing here happens indeed to both the identity cookie and the session state
				 */
				clearApplicationAuthenticationState(response, true, currentIdentityTokenValue);
				return null;				
			} else {
				throwUnexpectedResponseTypeErrorForBearer(request, "unexpected_auth_endpoint_response");
				return null;
			}
		}
		
		String code = request.getParameter("code");
		if (code == null) {
			final IMessage msg = _messages.message("Authenticator.SdkError");
			String devMessage = String.format("The call to the signin service is unexpectedly missing a \"code\" parameter");
			throw new AuthenticatorException(msg, "sso_sdk_bug", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, devMessage);
		} else {
			_logger.debug("The oauth2 auth code flow's code is %s", code);
		}
		
		// session_state is optional here; its absence is only logged as a warning.
		final String sessionState = request.getParameter("session_state");
		if (sessionState == null) {
			final IMessage msg = _messages.message("SSOSDK.ApplicationError");
			_logger.warn(msg);
		} else {
			_logger.debug("The oauth2 auth code flow's session state is %s", sessionState);
		}
		
		final String jsaUri = getJsaUri(request, jsaServiceName);
		_logger.debug("The jsa service uri is ", jsaUri);
		// The redirect_uri must equal the one in the authorization request, which for a plain
		// sign-in is the jsa service URI without confirm=true.
		final HttpPost postAuthCodeRequest = authenticatorHelper.getAuthorizationCodeRequest(clientId, clientSecret, code, jsaUri); 

		// A null result only comes with a throw from the handler, so the returned request can take
		// the attribute set after the call.
		final HttpServletRequest result = execute(postAuthCodeRequest, new IResponseHandler<HttpServletRequest>() {
			@SuppressWarnings("synthetic-access")
			@Override
			public HttpServletRequest handle(HttpResponse postAuthCodeResponse) throws AuthenticatorException, IOException {
				int status = postAuthCodeResponse.getStatusLine().getStatusCode();
				// The body is parsed before the status check, so error answers are expected to be
				// JSON as well.
				JSONObject jsonObject = JSONObject.parse(new StringReader(EntityUtils.toString(postAuthCodeResponse.getEntity())));

				//
				// Properly get the token and store it in the cache for use later.
				if (status == HttpServletResponse.SC_OK) {
					final String tokenType = (String)jsonObject.get("token_type");
					if (!"bearer".equals(tokenType)) {
						final IMessage msg = _messages.message("SSOSDK.AuthorizationServerError");
						String devMessage = "The AS is returning something other than the bearer type";
						throw new AuthenticatorException(msg, "unexpected_token_endpoint_response", HttpServletResponse.SC_BAD_GATEWAY, devMessage);
					}
					String accessToken = (String)jsonObject.get("access_token");
					_logger.debug("The access token is ", accessToken);
					String refreshToken = (String)jsonObject.get("refresh_token");
					_logger.debug("The refresh token is ", refreshToken);
					String idToken = (String)jsonObject.get("id_token");
					_logger.debug("The id_token is ", idToken);
					// expires_in is relative: 3600 gives now + 3,600,000 ms for the token expiry.
					Long expiresInS = (Long)jsonObject.get("expires_in");
					long expiryTimeInMs = System.currentTimeMillis() + expiresInS * 1000;
					if (_logger.isDebugEnabled()) {
						_logger.debug("The expiry time is ", DateFormatterUtil.formatTimeISO8601(new Date(expiryTimeInMs)));
					}
					@SuppressWarnings("hiding")
					String scope = (String)jsonObject.get("scope");
					_logger.debug("The scope is ", scope);
					// Without a scope in the answer, the scope requested in the state is taken as
					// granted.
					boolean retrievedScope[] = scope == null ? AuthenticatorHelper.parseScopes(askingScope) : AuthenticatorHelper.parseScopes(scope);
					// The principal keeps the token's own expiry, while the local session below
					// lasts sessionLength seconds from now; 28800 gives now + 28,800,000 ms
					// regardless of the token lifetime.
					JsaPrincipal userIdentity = new JsaPrincipal(idToken, refreshToken, accessToken, expiryTimeInMs, sessionState, Authenticator.this, clientId, clientSecret, retrievedScope, groupRolesMap);

					/*
					 * The expiry time of the local session is derived from the given session length.
					 */
					Date localSessionExpiryTime = new Date(System.currentTimeMillis() + sessionLength * 1000);
					if (_logger.isDebugEnabled()) {
						_logger.debug("The expiry time is ", DateFormatterUtil.formatTimeISO8601(localSessionExpiryTime));
					}
					/*
					 * The is server-side trusted identity value. It needs to be securely cached.
					 */
					String newIdentityTokenValue = setSessionCookie(response);
					/*
					 * Using a writer to produce for the session state the JSON payload.
					 */
					StringWriter sw = new StringWriter();
					// The new cookie value keys both stores; the serialized JSON is what
					// processAuthentication rebuilds a principal from on nodes without a local
					// entry.
					userIdentity.toJson().serialize(sw);
					// The shared state and the local entry get the same expiry date.
					sessionStateProvider.setSessionState(newIdentityTokenValue, sw.toString(), localSessionExpiryTime);
					// The sign-out action is stored with the entry, unlike the Basic-credential
					// entries, which pass null.
					identityForCookieCache.put(newIdentityTokenValue, userIdentity, localSessionExpiryTime, signoutAction);
					return new AuthenticatedHttpRequest(request, userIdentity);
				} else {
					@SuppressWarnings("hiding")
					String errorCode = (String)jsonObject.get("error");
					// invalid_client means the configured client id or secret is rejected,
					// reported as an application error with 500.
					if (errorCode != null && "invalid_client".equals(errorCode)) {
						final IMessage msg = _messages.message("SSOSDK.ApplicationError");
						String errDesc = (String)jsonObject.get("error_description");
						String devMessage = "status: " + status + " errorCode: " + errorCode + (errDesc != null ? errDesc : " description: The provided client credentials are wrong");
						throw new AuthenticatorException(msg, "_invalid_client_credentials", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, devMessage);
					}
					// Every other error becomes 502, using the already parsed body.
					throwUnexpectedResponseTypeError(postAuthCodeResponse, "unexpected_token_endpoint_response", jsonObject);
					return null;
				}
			}
		});
		
		/*
		 * Set for external access in order to enable a redirect after the access.
		 */
		result.setAttribute(REDIRECT_URI_ATTRIBUTE_NAME, redirectUri);
		
		return result;
		
	}
	
	/**
	 * Client-credentials grant. The expiry is computed locally from expires_in, and when the
	 * answer has no scope the requested flags are reused.
	 */
	public AccessToken clientCreds(final String clientId, final String clientSecret, final boolean[] askingScope) throws AuthenticatorException {
		if (clientId == null) {
			throw new IllegalArgumentException("clientId cannot be null at this point");
		}
		if (clientSecret == null) {
			throw new IllegalArgumentException("clientSecret cannot be null at this point");
		}
		final HttpPost clientCredentialsRequest = 
				authenticatorHelper.getClientCredentialsGrantParms(clientId, clientSecret, askingScope);

		return execute(clientCredentialsRequest, new IResponseHandler<AccessToken>() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public AccessToken handle(HttpResponse clientCredentialsResponse)
					throws AuthenticatorException, IOException {
				int status = clientCredentialsResponse.getStatusLine().getStatusCode();
				final JSONObject jsonObject = JSONObject.parse(new StringReader(EntityUtils.toString(clientCredentialsResponse.getEntity())));
				// Non-200 answers become 502 with the parsed error details; this grant has no
				// error code that returns null.
				if (status == HttpServletResponse.SC_OK) {
					// Place all object initialization in here that are only necessary if a successful response has been captured. 
					final String tokenType = (String)jsonObject.get("token_type");
					if (!"bearer".equals(tokenType)) {
						final IMessage msg = _messages.message("SSOSDK.AuthorizationServerError");
						String devMessage = "The AS is returning something other than the bearer type";
						throw new AuthenticatorException(msg, "unexpected_token_endpoint_response", HttpServletResponse.SC_BAD_GATEWAY, devMessage);
					}
					String newAccessTokenValue = (String)jsonObject.get("access_token");
					Long expiresInInS = (Long)jsonObject.get("expires_in");
					long expiryTime = System.currentTimeMillis() + expiresInInS * 1000; // This is an expiry time in ms.
					String retrievedScope = (String)jsonObject.get("scope");
					// The requested array itself is kept when the server does not state a scope.
					boolean[] scope = retrievedScope == null ? askingScope : AuthenticatorHelper.parseScopes(retrievedScope);
					AccessToken accessToken = new AccessToken(newAccessTokenValue, expiryTime, clientId, clientSecret, true, scope);
					if (_logger.isDebugEnabled()) {
						_logger.debug("Obtained a new access token via client credentials: \n%s", accessToken);
					}
					return accessToken;
				} else {
					throwUnexpectedResponseTypeError(clientCredentialsResponse, "unexpected_token_endpoint_response", jsonObject);
					return null;
				}
			}
		});
	}
	
	/**
	 * JWT bearer grant that obtains a token for userId. invalid_grant is read as an unknown user
	 * id and reported with 500; other errors become 502.
	 */
	public AccessToken impersonate(final String clientId, final String clientSecret, final String userId, final boolean[] askingScope)  throws AuthenticatorException {
		if (clientId == null) {
			throw new IllegalArgumentException("clientId cannot be null at this point");
		}
		if (clientSecret == null) {
			throw new IllegalArgumentException("clientSecret cannot be null at this point");
		}
		final HttpPost impersonationRequest = 
				authenticatorHelper.getJwtBearerGrantParms(clientId, clientSecret, userId, askingScope);
		return execute(impersonationRequest, new IResponseHandler<AccessToken>() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public AccessToken handle(HttpResponse impersonationResponse)
					throws AuthenticatorException, IOException {

				int status = impersonationResponse.getStatusLine().getStatusCode();
				final JSONObject jsonObject = JSONObject.parse(new StringReader(EntityUtils.toString(impersonationResponse.getEntity())));
				if (status == HttpServletResponse.SC_OK) {
					// Place all object initialization in here that are only necessary if a successful response has been captured. 
					String tokenType = (String)jsonObject.get("token_type");
					if (!"bearer".equals(tokenType)) {
						final IMessage msg = _messages.message("SSOSDK.AuthorizationServerError");
						String devMessage = "The AS is returning something other than the bearer type";
						throw new AuthenticatorException(msg, "unexpected_token_endpoint_response", HttpServletResponse.SC_BAD_GATEWAY, devMessage);
					}
					String newAccessTokenValue = (String)jsonObject.get("access_token");
					Long expiresInInS = (Long)jsonObject.get("expires_in");
					long expiryTime = System.currentTimeMillis() + expiresInInS * 1000; // This is an expiry time in ms.
					String retrievedScope = (String)jsonObject.get("scope");
					boolean[] scope = retrievedScope == null ? askingScope : AuthenticatorHelper.parseScopes(retrievedScope);
					AccessToken accessToken = new AccessToken(newAccessTokenValue, expiryTime, clientId, clientSecret, true, scope);
					if (_logger.isDebugEnabled()) {
						_logger.debug("Obtained a new access token via impersonation: \n%s", accessToken);
					}
					return accessToken;
				} else {
					@SuppressWarnings("hiding")
					String errorCode = (String)jsonObject.get("error");
					if (errorCode != null && "invalid_grant".equals(errorCode)) {
						final IMessage msg = _messages.message("SSOSDK.ApplicationError");
						String errDesc = (String)jsonObject.get("error_description");
						String devMessage = "status: " + status + " errorCode: " + errorCode + (errDesc != null ? errDesc : " description: An invalid grant was received implying an invalid user id for impersonation");
						throw new AuthenticatorException(msg, "_unknown_user_id_for_impersonation", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, devMessage);
					}
					throwUnexpectedResponseTypeError(impersonationResponse, "unexpected_token_endpoint_response", jsonObject);
					return null;
				}
			}
		});

	}

	/**
	 * Refresh-token grant. invalid_grant returns null instead of throwing, and an answer without a
	 * new refresh token keeps the one passed in.
	 */
	public AccessToken refreshAccessToken(final String clientId, final String clientSecret, final String refreshToken, final boolean[] currentScope) throws AuthenticatorException {

		if (refreshToken == null) {
			throw new IllegalArgumentException("refreshToken cannot be null at this point");
		}
		if (clientId == null) {
			throw new IllegalArgumentException("clientId cannot be null at this point");
		}
		if (clientSecret == null) {
			throw new IllegalArgumentException("clientSecret cannot be null at this point");
		}
		final HttpPost refreshTokenRequest = 
				authenticatorHelper.getRefreshTokenGrantParms(clientId, clientSecret, refreshToken);

		return execute(refreshTokenRequest, new IResponseHandler<AccessToken>() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public AccessToken handle(HttpResponse refreshTokenResponse)
					throws AuthenticatorException, IOException {
				int status = refreshTokenResponse.getStatusLine().getStatusCode();
				final JSONObject jsonObject = JSONObject.parse(new StringReader(EntityUtils.toString(refreshTokenResponse.getEntity())));
				if (status == HttpServletResponse.SC_OK) {
					// Place all object initialization in here that are only necessary if a successful response has been captured. 
					final String tokenType = (String)jsonObject.get("token_type");
					if (!"bearer".equals(tokenType)) {
						final IMessage msg = _messages.message("SSOSDK.AuthorizationServerError");
						String devMessage = "The AS is returning something other than the bearer type";
						throw new AuthenticatorException(msg, "unexpected_token_endpoint_response", HttpServletResponse.SC_BAD_GATEWAY, devMessage);
					}
					String newAccessTokenValue = (String)jsonObject.get("access_token");
					Long expiresInInS = (Long)jsonObject.get("expires_in");
					long expiryTime = System.currentTimeMillis() + expiresInInS * 1000; // This is an expiry time in ms.
					String newRefreshToken = (String)jsonObject.get("refresh_token");
					// The old refresh token stays usable for the next refresh when the server does
					// not rotate it.
					if (newRefreshToken == null) {
						/*
						 * If there is no new refresh token, then use same refresh token value as was input. 
						 */
						newRefreshToken = refreshToken;
					}
					String retrievedScope = (String)jsonObject.get("scope");
					boolean[] scope; 
					if (retrievedScope != null) {
						scope = AuthenticatorHelper.parseScopes(retrievedScope);
					} else {
						scope = currentScope;
					}
					AccessToken accessToken = new AccessToken(newAccessTokenValue, expiryTime, clientId, clientSecret, newRefreshToken, scope);
					if (_logger.isDebugEnabled()) {
						_logger.debug("Obtained a new access token via the refresh flow: \n%s", accessToken);
					}
					return accessToken;
				} else {
					@SuppressWarnings("hiding")
					String errorCode = (String)jsonObject.get("error");
					// Callers receive null and must obtain tokens another way, for example a new
					// sign-in.
					if (errorCode != null && "invalid_grant".equals(errorCode)) {
						//
						// An invalid grant yields no access token.
						//
						return null;
					}
					throwUnexpectedResponseTypeError(refreshTokenResponse, "unexpected_token_endpoint_response", jsonObject);
					return null;
				}
			}
		});
	}
	
	
	/**
	 * Looks up the user id first; on a miss it impersonates the user asking only for the general
	 * scope and stores the result. The entry returned by put is the one whose token is handed out.
	 */
	public AccessToken accessTokenAsUser(final String clientId, final String clientSecret, final String userId) throws AuthenticatorException {
		
		AccessTokenCacheEntry accessTokenCacheEntry = impersonatedUserAccessTokenCache.get(userId);
		if (accessTokenCacheEntry == null) {
			/*
			 * Obtain a new access token for the user via impersonation and cache it.
			 */
			boolean askingScope[] = new boolean[4];
			// Four scope flags with only index 1, the general scope, requested.
			askingScope[1] = true;
			final AccessToken newAccessToken = impersonate(clientId, clientSecret, userId, askingScope);
			accessTokenCacheEntry = impersonatedUserAccessTokenCache.put(userId, newAccessToken);
		}
		return accessTokenCacheEntry.getAccessToken();
		
	}

	/**
	 * Reuses the current functional-user token until its adjusted expiry time passes, then obtains
	 * a new one through the client-credentials grant. Two callers arriving together after expiry
	 * may both fetch, and the later assignment is the one kept.
	 */
	public AccessToken accessTokenAsFunctionalUser(final String clientId, final String clientSecret) throws AuthenticatorException {
		long now = System.currentTimeMillis();
		/*
		 * The existing access token is used as long as it has not expired.
		 */
		if (functionalUserAccessToken == null || functionalUserAccessToken.getAdjustedExpiryTime() < now) {
			// Only the general scope is requested, as for impersonated users.
			final boolean[] askingScope = new boolean[4];
			askingScope[1] = true;
			functionalUserAccessToken = clientCreds(clientId, clientSecret, askingScope);
		}
		return functionalUserAccessToken;
	}
	
	/**
	 * Answers whether the normalized request URI starts with any coverage-map entry. The map is
	 * refetched under coverageLock once its expiry has passed, so one thread fetches while others
	 * wait; the lookup also runs under the lock.
	 */
	public boolean isCoveredBySsoGroup(final String requestUri) throws AuthenticatorException {
	    
		// Normalization resolves '.' and '..' segments before the prefix test, so 'a/b/../c' is
		// compared as 'a/c'.
		final URI normalizedRequestUri = URI.create(requestUri).normalize();
		long now = System.currentTimeMillis();
		/** 
		 * This lock makes sure that only one request is actually doing the acquisition of the coverage map and the initialization.
		 */
		synchronized(coverageLock) {
			// The initial expiry of 0 makes the first call fetch the map.
			if (now > coverageExpiryTime) {
				// The coverage map request comes from the discovered endpoints, so endpoint
				// discovery must have run first.
				final HttpGet getCoverageMapRequest = authenticatorHelper.getCoverageMap();
				execute(getCoverageMapRequest, new IResponseHandler<Void>() {
					
					@SuppressWarnings("synthetic-access")
					@Override
					public Void handle(HttpResponse getCoverageMapResponse) throws AuthenticatorException, IOException {
						int status = getCoverageMapResponse.getStatusLine().getStatusCode();
						if (status == HttpServletResponse.SC_OK) {
							final JSONArray jsonArray = JSONArray.parse(new StringReader(EntityUtils.toString(getCoverageMapResponse.getEntity())));
							Header cacheControl = getCoverageMapResponse.getFirstHeader("Cache-Control");
							if (cacheControl != null) {
								boolean changedExpiry = false;
								for (HeaderElement headerElement : cacheControl.getElements()) {
									String elName = headerElement.getName().toLowerCase(Locale.ENGLISH);
									// max-age is in seconds: max-age=300 gives an expiry of now +
									// 300,000 ms; only the first max-age element is used.
									if (elName.equals("max-age")) {
										String maxAgeInSeconds = headerElement.getValue();
										long expiryTime = System.currentTimeMillis() + Long.valueOf(maxAgeInSeconds) * 1000; // This is an expiry time in ms.
										coverageExpiryTime = expiryTime;
										changedExpiry = true;
										if (_logger.isDebugEnabled()) {
											_logger.debug("Found cache control of coverage map set to %s seconds", maxAgeInSeconds);
										}
										break;
									}
								}
								if (!changedExpiry) {
									// 60 * 60 * 1000 * 60 is 216,000,000 ms, i.e. 60 hours after
									// now.
									coverageExpiryTime = now + 60 * 60 * 1000 * 60; // default expiry without max-age
								}
							} else {
								// Same 60-hour expiry when there is no Cache-Control header at
								// all.
								coverageExpiryTime = now + 60 * 60 *1000 * 60; // default expiry without cache control
							}
							if (_logger.isDebugEnabled()) {
								_logger.debug("New coverage map expiry time is %s", new Date(coverageExpiryTime));
								_logger.debug("Obtained a coverage map: \n%s", jsonArray);
							}
							// The array holds one normalized URI per entry of the answer, in
							// answer order.
							coverageMap = new URI[jsonArray.size()];
							int i = 0;
							for (Object jsonString : jsonArray) {
								if (jsonString instanceof String) {
									coverageMap[i++] = URI.create((String)jsonString).normalize(); 
								} else {
									final IMessage msg = _messages.message("SSOSDK.AuthorizationServerError");
									String devMessage = String.format("Coverage map not following protocol defined response: %s", jsonArray);
									throw new AuthenticatorException(msg, "unexpected_coverage_map_endpoint_response", HttpServletResponse.SC_BAD_GATEWAY, devMessage);
								}
							}
							return null;
						} else {
							throwUnexpectedResponseTypeError(getCoverageMapResponse, "unexpected_coverage_map_endpoint_response");
							return null;
						}
					}
				});
			}
			
			// A failed fetch throws before reaching this loop; a fresh map is only read after a
			// successful fetch.
			for (URI coverageMapEntry : coverageMap) {
				if (UriUtil.startsWith(normalizedRequestUri, coverageMapEntry)) {
					return true;
				}
			}
			return false;
		}
	}

	/** 
	 * The returned user info's expiry time is taken from the max-age cache control of the response, if present. 
	 */
	public JSONObject getUserInfo(final String accessTokenValue) throws AuthenticatorException {
		
		// On 200 returns the user info JSON, with 'exp' set in ms from max-age when present. On
		// failure it reads WWW-Authenticate: invalid_token, invalid_request, insufficient_scope or
		// no error code give null, and any other code throws 502.
		final HttpGet getUserInfoRequest = authenticatorHelper.getUserInfoParms(accessTokenValue);
		
		return execute(getUserInfoRequest, new IResponseHandler<JSONObject>() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public JSONObject handle(HttpResponse getUserInfoResponse)
					throws AuthenticatorException, IOException {

				int status = getUserInfoResponse.getStatusLine().getStatusCode();
				if (status == HttpServletResponse.SC_OK) {
					final JSONObject jsonObject = JSONObject.parse(new StringReader(EntityUtils.toString(getUserInfoResponse.getEntity())));
					// Any 'exp' in the body is replaced by a time computed from max-age:
					// max-age=60 gives now + 60,000 ms.
					Header cacheControl = getUserInfoResponse.getFirstHeader("Cache-Control");
					if (cacheControl != null) {
						for (HeaderElement headerElement : cacheControl.getElements()) {
							String elName = headerElement.getName().toLowerCase(Locale.ENGLISH);
							if (elName.equals("max-age")) {
								String maxAgeInSeconds = headerElement.getValue();
								long expiryTime = System.currentTimeMillis() + Long.valueOf(maxAgeInSeconds) * 1000; // This is an expiry time in ms.
								jsonObject.put("exp", expiryTime);
								break;
							}
						}
					}
					if (_logger.isDebugEnabled()) {
						_logger.debug("Obtained a fresh user info json: \n%s", jsonObject);
					}
					return jsonObject;
				} else {
					// Error details come from the WWW-Authenticate headers, not from the body.
					Header[] headers = getUserInfoResponse.getHeaders("WWW-Authenticate");   
					String errorCode = null;
					String errorDesc = null;
					// Headers are scanned in order, collecting error and error_description; the
					// scan stops after the first header that has a bearer element, so later
					// headers cannot overwrite its values.
					for (Header header : headers) {
						boolean bearerMessage = false;
						for(HeaderElement headerElement : header.getElements()) {
							String elName = headerElement.getName().toLowerCase(Locale.ENGLISH);
							if (elName.startsWith("bearer")) {
								bearerMessage = true;
							} else if (elName.equals("error")) {
								errorCode = headerElement.getValue();
							} else if (elName.equals("error_description")) {
								errorDesc = headerElement.getValue();
							}
						}
						if (bearerMessage) {
							break;
						}
					}
					// Token problems count as no user info, while other error codes are treated as
					// a failing server.
					if (errorCode != null
							&& !"invalid_token".equals(errorCode)
							&& !"invalid_request".equals(errorCode)
							&& !"insufficient_scope".equals(errorCode)) {
						final IMessage msg = _messages.message("SSOSDK.AuthorizationServerError");
						String devMessage = String.format("User info response returned status %s with error code \"%s\" and explanation \"%s\"", status, errorCode, errorDesc);
						throw new AuthenticatorException(msg, "unexpected_user_info_endpoint_response", HttpServletResponse.SC_BAD_GATEWAY, devMessage);
					}
					/*
					 * A missing error code or an error code indicating a problem with the access token yields no user info.
					 */
					return null;
				}
			}
		});
		
	}
	
	/*
	 ********************************************************************************************
	 ********************************************************************************************
	 * Testing support 
	 ********************************************************************************************
	 ********************************************************************************************
	 */
	
	/**
	 * This is only for testing and only works in testMode. 
	 */
	public boolean removeIdToken(final String identityCookieValue) {
		// Removes both the local cache entry and the shared session state for the cookie value,
		// and reports whether a local entry existed.
		if (testMode) {
			 IdentityCacheEntry entry = identityForCookieCache.remove(identityCookieValue);
			 sessionStateProvider.removeSessionState(identityCookieValue);
			 if (entry != null) return true; else return false;
		} else {
			throw new RuntimeException("This method is only available for internal testing and requires the test flag to be set true");
		}
	}

	/**
	 * This is only for testing and only works in testMode. 
	 */
	public boolean removeAccessToken(final String accessToken) {
		// Each of these test helpers throws RuntimeException unless the test system property was
		// set when the class was loaded.
		if (testMode) {
			 IdentityCacheEntry entry = identityForAccessTokenCache.remove(accessToken);
			 if (entry != null) return true; else return false;
		} else {
			throw new RuntimeException("This method is only available for internal testing and requires the test flag to be set true");
		}
	}
	
	/**
	 * This is only for testing and only works in testMode. 
	 */
	public boolean removeBasicCredentials(final String basicCreds) {
		if (testMode) {
			IdentityCacheEntry entry = identityForBasicCredsCache.remove(basicCreds);
			if (entry != null) return true; else return false;
		} else {
			throw new RuntimeException("This method is only available for internal testing and requires the test flag to be set true");		
		}
	}
	
	/**
	 * This is only for testing and only works in testMode. 
	 */
	public boolean removeTokenValue(final String tokenValue) {
		if (testMode) {
			IdentityCacheEntry entry = identityForLtpaTokenCache.remove(tokenValue);
			if (entry != null) return true; else return false;
		} else {
			throw new RuntimeException("This method is only available for internal testing and requires the test flag to be set true");
		}
	}
	
	/**
	 * This is only for testing and only works in testMode. 
	 */
	public boolean removeImpersonatedUserAccessToken(final String userId) {
		if (testMode) {
			AccessTokenCacheEntry entry = impersonatedUserAccessTokenCache.remove(userId);
			if (entry != null) return true; else return false;
		} else {
			throw new RuntimeException("This method is only available for internal testing and requires the test flag to be set true");			
		}
	}

	/**
	 * This is only for testing and only works in testMode.
	 */
	public AccessToken expireAccessToken(final AccessToken accessToken) {
		// Returns a new token rather than changing the given one.
		if (testMode) {
			AccessToken newAccessToken;
			if (accessToken.getRefreshToken() != null) {
				// An expiry of 1 ms after the epoch makes the copy count as expired; the
				// refresh-token constructor is used when a refresh token exists, so it can still
				// be refreshed.
				newAccessToken = new AccessToken(accessToken.getAccessTokenValue(), 1L, accessToken.getClientId(), accessToken.getClientSecret(), accessToken.getRefreshToken(), accessToken.getScope());			
			} else {
				newAccessToken = new AccessToken(accessToken.getAccessTokenValue(), 1L, accessToken.getClientId(), accessToken.getClientSecret(), accessToken.isImpersonationPermitted(), accessToken.getScope());
			}
			return newAccessToken;
		} else {
			throw new RuntimeException("This method is only available for internal testing and requires the test flag to be set true");						
		}
		
	}
	
	/**
	 * This is only for testing and only works in testMode.
	 */
	public void expireFunctionalAccessToken() {
		if (testMode) {
			// Replaces the cached functional token with an expired copy, so the next
			// accessTokenAsFunctionalUser call fetches a new one.
			functionalUserAccessToken = new AccessToken(functionalUserAccessToken.getAccessTokenValue(), 1L, functionalUserAccessToken.getClientId(), functionalUserAccessToken.getClientSecret(), functionalUserAccessToken.isImpersonationPermitted(), functionalUserAccessToken.getScope());			
		} else {
			throw new RuntimeException("This method is only available for internal testing and requires the test flag to be set true");										
		}
	}
	
	/**
	 * This is only for testing and only works in testMode. 
	 */
	public AccessToken removeGeneralFromAccessToken(final AccessToken accessToken) {
		if (testMode) {
			// Clears index 1, the general scope flag, in the array returned by getScope and
			// returns the same token object.
			boolean[] newScope = accessToken.getScope();
			newScope[1] = false;
			return accessToken;
		} else {
			throw new RuntimeException("This method is only available for internal testing and requires the test flag to be set true");
		}
	}
	
	/**
	 * This is only for testing and only works in testMode.
	 */
	public void cleanState() {
		// Replaces every cache and resets the coverage and functional-user state; the cast
		// requires the session-state provider to be a LocalSessionStateProvider.
		if (testMode) {
			identityForCookieCache = new IdentityForStringCache(); 
			identityForAccessTokenCache = new IdentityForStringCache(); 
			identityForBasicCredsCache = new IdentityForStringCache();
			identityForLtpaTokenCache = new IdentityForStringCache();
			impersonatedUserAccessTokenCache = new AccessTokenForStringCache();
			((LocalSessionStateProvider)sessionStateProvider).clearCache();
			// A new cookie store drops the cookies gathered from the authorization server and
			// identity provider.
			coverageExpiryTime = 0;
			coverageMap = null;
			functionalUserAccessToken = null;
			httpClientContext.setCookieStore(new BasicCookieStore());
		} else {
			throw new RuntimeException("This method is only available for internal testing and requires the test flag to be set true");			
		}
	}
}

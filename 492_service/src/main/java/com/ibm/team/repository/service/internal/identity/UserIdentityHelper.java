/*
 * Resolves the user behind a servlet request by making HTTP loopback calls to this same server and
 * reading the identity JSON it returns. getUserIdentity first looks up a short-lived identity in a
 * cache. The cache is keyed by a random token in a cookie and checked against the JSESSIONID
 * cookie. On a miss, getUserIdentityFromLoopback asks the authenticated/identity path using the
 * caller's cookies and Authorization headers, then replays Basic credentials to j_security_check,
 * and finally sends the client a 401, a 403 or a form-login redirect. forceAuthenticate probes the
 * server's authentication style once, through the cached getAuthMethod, and sends a 401 challenge
 * or a redirect. Every loopback client shares one lazily built connection pool, which shutdown
 * releases.
 */
package com.ibm.team.repository.service.internal.identity;

import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.oauth.SecureTokenGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpException;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * One instance holds the identity cache, the probed auth method and the connection pool;
 * cachedIdentities and cachedMethod are only read or changed inside synchronized blocks.
 */
public class UserIdentityHelper {

	/**
	 * Information about the configured authentication methods.
	 */
	public static class AuthType {

		/**
		 * Set by probing the identity path: a 401 gives Basic, a 200 with the form-auth header
		 * gives Form, a plain 200 gives Unsecure, and any other status, such as a 302, gives Form.
		 */
		public static enum Type {
			Form, Basic,
			/**
			 * The repository is not password protected.
			 */
			Unsecure
		}

		/**
		 * For Basic this is the probe's WWW-Authenticate value, which is null when the 401 carried
		 * none; the one-argument constructor fills in "Jazz" instead.
		 */
		private final String authenticateHeaderValue;
		private final Type type;
		/**
		 * Only set by determineAuthMethod when the primary method is Unsecure, holding the result
		 * of probing the secure identity path.
		 */
		private AuthType secondaryMethod;

		private AuthType(Type type, String authenticateHeaderValue) {
			this.authenticateHeaderValue = authenticateHeaderValue;
			this.type = type;
		}

		private AuthType(Type type) {
			this(type, "Jazz");
		}

		public Type getType() {
			return type;
		}

		public String getAuthenticateHeaderValue() {
			return authenticateHeaderValue;
		}

		public void setSecondaryMethod(AuthType secondaryAuthMethod) {
			this.secondaryMethod = secondaryAuthMethod;
		}
		
		public AuthType getSecondaryMethod() {
			return secondaryMethod;
		}
	}

	/**
	 * Its presence on a 200 marks Form auth during probing and makes an identity response count as
	 * unauthenticated.
	 */
	private final static String HEADER_FORM_AUTH_MSG = "X-com-ibm-team-repository-web-auth-msg";
	private static final String FORM_AUTH_URL = "/auth/authrequired";
	/**
	 * Carries the random token that keys cachedIdentities.
	 */
	private final static String COOKIE_IDENTITY = "X-com-ibm-team-repository-servlet-identity";

	/**
	 * Produces the opaque tokens placed in the identity cookie.
	 */
	private final SecureTokenGenerator tokenGenerator = new SecureTokenGenerator();
	/**
	 * Guarded by synchronizing on the map itself; being weak-keyed, an entry can vanish once its
	 * token string is no longer referenced, and a miss only costs another loopback.
	 */
	private final WeakHashMap<String,UserIdentity> cachedIdentities = new WeakHashMap<String,UserIdentity>();
	/**
	 * Lazily created pool behind every client from getTrustingHttpClient; the AtomicReference lets
	 * creation race without a lock and lets shutdown clear it.
	 */
	private AtomicReference<ThreadSafeClientConnManager> sharedConnectionManager = new AtomicReference<ThreadSafeClientConnManager>();
	/**
	 * First probe result, reused for the life of this instance; only touched under
	 * synchronized(this) in getAuthMethod.
	 */
	private AuthType cachedMethod;
	
	/**
	 * The secure path is probed only when the plain path is unprotected, so forceAuthenticate
	 * still has a real challenge to send.
	 */
	private AuthType determineAuthMethod(HttpServletRequest req) throws HttpException, IOException {
		AuthType primaryAuthMethod = determineAuthMethod(req, "/authenticated/identity");
		if (AuthType.Type.Unsecure.equals(primaryAuthMethod.getType())) {
			AuthType secondaryAuthMethod = determineAuthMethod(req, "/secure/authenticated/identity");
			primaryAuthMethod.setSecondaryMethod(secondaryAuthMethod);
		}
		return primaryAuthMethod;
	}

	private AuthType determineAuthMethod(HttpServletRequest req, String url) throws HttpException, IOException {
		DefaultHttpClient client = getTrustingHttpClient();

		String credentialURL = 
			String.format("%s://%s:%d%s", 
					req.getScheme(), req.getServerName(), req.getServerPort(),
					req.getContextPath()+url);

		HttpGet formAuth = new HttpGet(credentialURL);
		HttpParams params = formAuth.getParams();
		// With redirects off, a form-login redirect arrives as its own status and falls to the
		// final else as Form.
		HttpClientParams.setRedirecting(params, false);
		
		HttpResponse response = client.execute(formAuth);
		try {
			AuthType serverAuthMethod;
			int rc = response.getStatusLine().getStatusCode();
			if (rc == 401) {
				String headerValue = null;
				Header header = response.getFirstHeader("WWW-Authenticate");
				if (header != null) {
					headerValue = header.getValue();
				}
				serverAuthMethod = new AuthType(AuthType.Type.Basic, headerValue);
			} else if (response.getStatusLine().getStatusCode() == 200) {
				if (response.getFirstHeader(HEADER_FORM_AUTH_MSG) != null) { 
					serverAuthMethod = new AuthType(AuthType.Type.Form);
				} else {
					serverAuthMethod = new AuthType(AuthType.Type.Unsecure);
				}
			} else {
				serverAuthMethod = new AuthType(AuthType.Type.Form);
			}
			return serverAuthMethod;
		} finally {
			// Consumed in every branch so the connection goes back to the shared pool.
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				entity.consumeContent();
			}
		}
	}
	
	/**
	 * Helper method that will interact with the response object to either force 401 unauthorized header (if basic auth enabled)
	 * or 302 redirect (if form auth is enabled)
	 * 
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void forceAuthenticate(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {			
		
		AuthType authMethod = getAuthMethod(request);
		
		// An unprotected identity path defers to whatever the secure path reported.
		if (AuthType.Type.Unsecure.equals(authMethod.getType())) {
			authMethod = authMethod.getSecondaryMethod();
		}
		
		request.getSession(true); //Prime session for future requests
			
		if (AuthType.Type.Form.equals(authMethod.getType())) { //Form auth method -- We redirect user to the identity page to kick off FORM login
			// The original URI and its GET query travel as redirectPath so the identity page can
			// return the user after login.
			String redirectURL = buildRedirectURL(request);
			
			response.setHeader(HEADER_FORM_AUTH_MSG, "authrequired");
			response.sendRedirect(request.getContextPath() + '/' + "authenticated/identity" + '?' +
					"redirectPath" + '=' + URLEncoder.encode(redirectURL, HttpUtil.CharsetEncoding.UTF8.toString()));					

		} else { //Basic auth method -- we return 401
			// A missing cookie gives null, which parseBoolean reads as false.
			boolean hasLoopAvoidanceCookie = Boolean.parseBoolean(findCookieValue(request, "X-com-ibm-team-foundation-auth-loop-avoidance"));
			//If an Authorization header was sent and the loop avoidance cookie is not yet set, redirect once
			//through the identity page; otherwise send the 401 challenge.
			if (request.getHeader("Authorization") != null && !hasLoopAvoidanceCookie) {
				String redirectURL = buildRedirectURL(request);
				// With the cookie at true, the next request carrying an Authorization header falls
				// to the 401 branch, so the client is redirected at most once before being
				// challenged.
				Cookie cookie = new Cookie("X-com-ibm-team-foundation-auth-loop-avoidance", Boolean.TRUE.toString());					
				response.addCookie(cookie);
				response.sendRedirect(request.getContextPath() + '/' + "authenticated/identity" + '?' +
						"redirectPath" + '=' + URLEncoder.encode(redirectURL, HttpUtil.CharsetEncoding.UTF8.toString()));
			} else {
				// Resetting it to false re-arms the single redirect for the next attempt.
				Cookie cookie = new Cookie("X-com-ibm-team-foundation-auth-loop-avoidance", Boolean.FALSE.toString());					
				response.addCookie(cookie);
				String headerValue;
				// A probe 401 without WWW-Authenticate leaves this null, so a default Basic realm
				// challenge is sent.
				if (authMethod.getAuthenticateHeaderValue() != null) {
					headerValue = authMethod.getAuthenticateHeaderValue();
				} else {
					headerValue = "Basic realm=\"Jazz\"";
				}
				response.setHeader("WWW-Authenticate", headerValue);
				response.setStatus(401);
			}					
		}
	}
	
	/**
	 * Determine the repository's configured authentication method.
	 */
	public AuthType getAuthMethod(HttpServletRequest request) throws ServletException {
		// Locking the whole check-and-set means concurrent first calls probe once; a failed probe
		// leaves cachedMethod null, so the next call probes again.
		synchronized (this) {
			if (cachedMethod == null) {
				//Determine the current authentication method 
				try {
					cachedMethod = determineAuthMethod(request);
				} catch (Exception e) {
					throw new ServletException("Failed to determine authentication method", e);
				}
			}
			return cachedMethod;
		}
	}

	@SuppressWarnings("unchecked")
	private UserIdentity getUserIdentityFromIdentityResponse(
			HttpResponse httpResponse) throws IOException,
			UnsupportedEncodingException {
		JSONObject obj;
		HttpEntity entity = httpResponse.getEntity();
		try {
			Header authMessage = httpResponse.getFirstHeader(HEADER_FORM_AUTH_MSG);		
			// Any status but 200, or a 200 flagged as needing form login, means no authenticated
			// user and yields null; the outer finally still consumes the entity.
			if (authMessage != null || httpResponse.getStatusLine().getStatusCode() != 200) {
				return null; //Something went wrong. 
			} 
			
			InputStream inputStream = entity.getContent();
			try {
				// UTF-8 unless the Content-Type names another charset.
				String encoding = HttpUtil.CharsetEncoding.UTF8.toString();
				Header contentTypeHeader = entity.getContentType();
				if (contentTypeHeader!= null){
					String recievedEncoding = ServerHttpUtil.getContentEncoding(contentTypeHeader.getValue());
					if (recievedEncoding != null) {
						encoding = recievedEncoding;
					}
				}
				Reader reader = new InputStreamReader(inputStream, encoding);
				try {
					obj = JSONObject.parse(reader);
				} finally {
					reader.close();
				}
			} finally {
				inputStream.close();
			}

		} finally {
			entity.consumeContent();
		}
		
		// Expects a userId string and a roles array; the roles are copied into a HashSet for the
		// identity.
		String userId = (String)obj.get("userId");
		JSONArray roles = (JSONArray)obj.get("roles");
		
		return new UserIdentity(userId, new HashSet<String>(roles));
	}
	
	private String getRelativeBaseURL() throws ServletException {
		String hostQualifiedRepoURL =
			TeamServiceContext.getCurrent().getRepositoryURL();
		try {
			URL url = new URL(hostQualifiedRepoURL);
			return url.getPath();
		} catch (MalformedURLException e) {
			throw new ServletException(
					NLS.bind("Failed to parse URL \"{0}\".", hostQualifiedRepoURL),
					e);
		}
		
	}
	
	/**
	 * Builds a host-relative GET; the target host is supplied when the client executes it.
	 */
	private HttpGet getIdentityPathMethod(HttpServletRequest request, AuthenticatedRequestHeaders authHeaders, boolean noRedirect) throws ServletException {
		String redirectURL = buildRedirectURL(request);

		StringBuilder url = new StringBuilder();
		url.append(getRelativeBaseURL());
		url.append("authenticated/identity");
		url.append('?');
		url.append("redirectPath");
		url.append('=');
		try {
			url.append(URLEncoder.encode(redirectURL, HttpUtil.CharsetEncoding.UTF8.toString()));
		} catch (UnsupportedEncodingException e) {
			throw new ServletException(e);
		}
		// The first loopback attempt adds this flag parameter; the form-login retry in step 3
		// leaves it out.
		if (noRedirect) {
			url.append('&');
			url.append("X-com-ibm-team-repository-servlet-identity-no-redirect");
			url.append('=');
			url.append(Boolean.TRUE.toString());
		}

		HttpGet method = new HttpGet(url.toString());
		authHeaders.addInfoToMessage(method); //Cookies and Authorization headers from client
		return method;
	}
	
	/**
	 * Attempt to determine the user's identity using a loopback to the authenticated/identity
	 * path servlet.
	 * @param request
	 * @param response The response object, if non-null then the method will send an authentication challenge.
	 * @return
	 * @throws ServletException
	 */
	public UserIdentity getUserIdentityFromLoopback(HttpServletRequest request, AuthenticatedRequestHeaders authHeaders, HttpServletResponse response) throws ServletException {
		
		// Every loopback targets the server, port and scheme the request itself named.
		HttpHost host = new HttpHost(request.getServerName(), request.getServerPort(), request.getScheme());
		DefaultHttpClient client = getTrustingHttpClient();
		try {

			// 1) Try the identity path with the client's headers...
			HttpGet method = getIdentityPathMethod(request, authHeaders, true);
			// This first response is kept; its status still decides the challenge in step 3 after
			// the Basic attempt fails.
			HttpResponse httpResponse = client.execute(host, method);
			UserIdentity user = getUserIdentityFromIdentityResponse(httpResponse);
			if (user != null) {
				return user;
			}
			
			// 2) Try basic auth...
			user = getUserIdentityFromBasic(client, authHeaders, request);
			if (user != null) {
				return user;
			}
			
			// 3) Form auth or unsecured
			if (response != null) {
				if (httpResponse.getStatusLine().getStatusCode() == 401) {
					//The basic auth failed -- we just return the response as our own 401.
					Header[] authenticateHeaders = httpResponse.getHeaders("WWW-Authenticate");
					for (Header h : authenticateHeaders) {
						response.setHeader(h.getName(), h.getValue());
					}
					// Headers are copied before sendError, which commits the response.
					response.sendError(401, httpResponse.getStatusLine().getReasonPhrase());
				} else if (httpResponse.getStatusLine().getStatusCode() == 403) {
					response.sendError(403, httpResponse.getStatusLine().getReasonPhrase());
				} else {
					//Repeat the identity request without the no-redirect parameter, pass the resulting
					//cookies on to the client and redirect it to the form auth page.
					method = getIdentityPathMethod(request, authHeaders, false);
					//Use the server name and port of the request as the Host header
					String hostValue = request.getServerName() + ':' + request.getServerPort();
					method.setHeader("Host", hostValue);
					// Only the cookies set by these loopback calls are forwarded; the body is
					// discarded.
					httpResponse = client.execute(host, method);

					HttpEntity entity = httpResponse.getEntity();
					if (entity != null) {
						entity.consumeContent();
					}

					copyCookiesToClient(response, client);

					//Do the redirect
					response.sendRedirect(request.getContextPath() + FORM_AUTH_URL);
				}
			}

			// Null means no identity; if a response was given, a challenge or redirect has already
			// been written to it.
			return null;
		} catch (IOException e) {
			// Transport failures from any loopback surface as ServletException.
			throw new ServletException(e);
		}
	}
	
	/**
	 * Determines the user's identity either from a previously seen request (from the servlet identity cookie) or based
	 * on the authentication details (loopback).  This method will handle both forms based authentication and basic based auth.
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws ServletException
	 */
	public UserIdentity getUserIdentity(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		
		// Step 3 of the loopback redirects clients to this path, so resolving identity for it here
		// is treated as a configuration error.
		if (FORM_AUTH_URL.equals(request.getPathInfo())) {
			throw new ServletException(MessageFormat.format("The AuthServlet is not processing the {0} requests. Something is wrong with your server configuration", FORM_AUTH_URL));
		}
		
		// Binds a cached identity to one container session.
		String sessionId = findCookieValue(request, "JSESSIONID");
		
		//First check cache for a hit...
		String identityToken = findCookieValue(request, COOKIE_IDENTITY);
		if (identityToken != null) {
			UserIdentity identity;
			synchronized (cachedIdentities) {
				identity = cachedIdentities.get(identityToken);
			}
			if (identity != null) {
				// A cached identity lives about five seconds from creation and is evicted once
				// stale or seen with a different session.
				if (identity.hasExpired() || !identity.matchesSession(sessionId)) {
					synchronized (cachedIdentities) {
						cachedIdentities.remove(identityToken);
					}
				} else {
					return identity;
				}
			}
		}

		//No valid cached identity, determine the identity through a loopback request
		AuthenticatedRequestHeaders authHeaders = AuthenticatedRequestHeaders.getInfo(request);
		// When this returns null, a challenge or redirect may already have been written to
		// response.
		UserIdentity identity = getUserIdentityFromLoopback(request, authHeaders, response);
		
		if (identity != null) {
			identity.setSessionId(sessionId);
			// A fresh token on each successful loopback; the cookie below replaces any earlier
			// token.
			identityToken = tokenGenerator.getNextToken();
			synchronized (cachedIdentities) {
				cachedIdentities.put(identityToken, identity);
			}
		}
		
		// When no identity was found, the cookie is re-sent with the token from the request, or
		// null if it had none.
		Cookie identityCookie = new Cookie(COOKIE_IDENTITY, identityToken);
		identityCookie.setPath(request.getContextPath());
		response.addCookie(identityCookie);
		
		return identity;
	}

	@SuppressWarnings("unchecked")
	private UserIdentity getUserIdentityFromBasic(DefaultHttpClient httpClient, AuthenticatedRequestHeaders authHeaders, HttpServletRequest request) throws ServletException {
		String authorizationHeader = request.getHeader("Authorization");
		if (authorizationHeader == null) {
			return null; //No basic auth present
		}
		
		// Captures the token after "Basic", e.g. "Basic dTpw" gives dTpw; a header using another
		// scheme doesn't match and null is returned.
		Matcher matcher =
			Pattern
				.compile("^\\s*Basic\\s*([^\\s]*)")
				.matcher(authorizationHeader);
		if (matcher.find()) {
			//decoded user:pass in base64
			String based64Encoded = matcher.group(1);
			String decoded;
			try {
				byte[] bytes = Base64.decode(based64Encoded.getBytes(HttpUtil.CharsetEncoding.UTF8.toString()));
				decoded = new String(bytes, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				throw new ServletException(e1);
			}
			
			//User:pass base64 encoded?
			Matcher split = Pattern.compile("^([^:]*):([^:]*)").matcher(decoded);
			if (split.matches()) {
				String user = split.group(1);
				String password = split.group(2);
				
				HttpHost host = new HttpHost(request.getServerName(), request.getServerPort(), request.getScheme());
				//We create a post to the j_security_check
				HttpPost postLogin = new HttpPost(request.getContextPath()+"/j_security_check");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("j_username", user));
				params.add(new BasicNameValuePair("j_password", password));
				postLogin.setHeader("Content-Type", HttpUtil.contentTypeHeader(HttpUtil.MediaType.FORM_URLENCODED.toString(),HttpUtil.CharsetEncoding.UTF8.toString()));
				try {
					postLogin.setEntity(new UrlEncodedFormEntity(params,HttpUtil.CharsetEncoding.UTF8.toString()));
				
					HttpResponse httpResponse = httpClient.execute(host, postLogin);
					UserIdentity identity = getUserIdentityFromIdentityResponse(httpResponse);
					
					if (identity != null) {
						return identity;
					} 
				} catch (IOException e) {
					throw new ServletException(e);
				}
			}
		}

		return null;
	}

	/**
	 * Request URI plus, for GET only, a query rebuilt from getParameterMap, e.g. GET
	 * /jazz/web?a=1&a=2&b=3 gives /jazz/web with a=1, a=2 and b=3 in the map's order.
	 */
	private String buildRedirectURL(HttpServletRequest request) throws ServletException {
		StringBuffer urlBuffer = new StringBuffer(200);
		urlBuffer.append(request.getRequestURI());

		//Redirect will only include URL parameters of GET requests -- no payloads suported
		if (request.getMethod().equalsIgnoreCase("GET")) {
			Object[] parms = request.getParameterMap().entrySet().toArray();
			if (parms.length> 0) {
				urlBuffer.append('?');
				for (int parmIdx =0; parmIdx < parms.length; parmIdx++) {
					@SuppressWarnings("unchecked")
					Map.Entry<String,String[]> e = (Map.Entry<String,String[]>)parms[parmIdx];
					// '&' separates parameters and the repeated values of one parameter; keys and
					// values are URL-encoded as UTF-8.
					if (parmIdx >0) urlBuffer.append('&');
					for (int valIdx=0; valIdx < e.getValue().length; valIdx++){
						String value = e.getValue()[valIdx];
						if (valIdx >0) urlBuffer.append('&');
						
						try {
							urlBuffer.append(URLEncoder.encode(e.getKey(),"UTF-8"));
							urlBuffer.append('=');
							urlBuffer.append(URLEncoder.encode(value,"UTF-8"));
						} catch (UnsupportedEncodingException e1) {
							throw new ServletException(e1);
						}
					}
				}
			}
		}
		return urlBuffer.toString();
	}

	/**
	 * First cookie with exactly this name, or null when the request has no cookies or none match.
	 */
	private String findCookieValue(HttpServletRequest request, String cookieName) {
		Cookie[] cookies = request.getCookies();
		if (cookies == null) {
			return null;
		}
		for(Cookie cookie : cookies) {
			if (cookieName.equals(cookie.getName())) {
				return cookie.getValue();
			}
		}
		return null;
	}

	/**
	 * Copies the loopback client's cookie store onto the servlet response, keeping name, value,
	 * comment, path and expiry; the domain isn't copied.
	 */
	private void copyCookiesToClient(HttpServletResponse response, DefaultHttpClient client) {
		List<org.apache.http.cookie.Cookie> cookies = client.getCookieStore().getCookies();
		for (org.apache.http.cookie.Cookie clientCookie : cookies) {
			Cookie newCookie = new Cookie(clientCookie.getName(), clientCookie.getValue());
			if (clientCookie.getComment() != null) {
				newCookie.setComment(clientCookie.getComment());
			}
			newCookie.setPath(clientCookie.getPath());
			if (clientCookie.getExpiryDate() != null) {
				long msSinceEpoch = clientCookie.getExpiryDate().getTime();
				//Convert the expiry date to a max age in seconds
				newCookie.setMaxAge((int) ((msSinceEpoch - System.currentTimeMillis()) / 1000));
			}
			response.addCookie(newCookie);
		}
	}

	private DefaultHttpClient getTrustingHttpClient() {
		ThreadSafeClientConnManager connectionManager = sharedConnectionManager.get();
		// The compareAndSet winner installs its manager and a loser adopts the winner's; if
		// shutdown clears the reference between the failed swap and the get, the loop builds
		// another.
		while (connectionManager == null) {
			HttpParams params = new BasicHttpParams();
			// Up to 10 connections in total, and all of them may go to one route, since every
			// loopback targets the same host.
			ConnManagerParams.setMaxTotalConnections(params, 10);
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			// 443 is only the default; an explicit port from the request is used instead.
			registry.register(new Scheme("https", new NaiveSSLSocketFactory(), 443));
			connectionManager = new ThreadSafeClientConnManager(params,registry);
			if (!sharedConnectionManager.compareAndSet(null, connectionManager)) {
				connectionManager = sharedConnectionManager.get();
			}
		}

		// A new client per call gets its own cookie store over the shared pool, so one request's
		// loopback cookies aren't mixed with another's.
		return new DefaultHttpClient(connectionManager,null); 
	}

	/**
	 * Free up resources.
	 */
	public void shutdown() {
		// getAndSet(null) lets only one caller shut the pool down; a later getTrustingHttpClient
		// call builds a new one.
		ThreadSafeClientConnManager connManager = sharedConnectionManager.getAndSet(null);
		if (connManager != null) {
			connManager.shutdown();
		}
	}
}

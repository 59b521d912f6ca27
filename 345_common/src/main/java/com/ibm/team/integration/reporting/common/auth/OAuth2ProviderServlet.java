package com.ibm.team.integration.reporting.common.auth;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.cache.ExpirableCache;
import com.ibm.team.integration.reporting.common.cache.ICacheKey;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.jfs.app.http.ssl.SSLUtils;
import com.ibm.team.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.codehaus.jackson.Base64Variants;

/**
 * OAuth 2.0 interface code servlet.
 * 
 */
public class OAuth2ProviderServlet extends HttpServlet {
	private static final long serialVersionUID = 3224586987885260432L;
	private static final String JSESSIONID_S = "JSESSIONID_S_";
	private static final String ACCESS_TOKEN = "access_token";
	/**
	 * Registered services, keyed by path. Adding an entry with an existing path replaces the old
	 * one.
	 */
	private static final Map<String, OAuth2Entry> oAuth2ServicesIndex = new HashMap<String, OAuth2Entry>();
	private static Logger logger = Logger.getLogger(OAuth2ProviderServlet.class.getName());

	/**
	 * ID for OAuth 2.0 service
	 */
	public static final class OAuth2Entry {
		/**
		 * Unique service path.
		 */
		private final String path;
		/** displayed name of the service */
		private final String name;
		private URI	authService;
		private URI tokenService;
		private int tokenTimeout = -1;
		private int authTimeout = -1;
		private String clientId;
		private String secretId;
		// OAuth 2 access token per user
		private ExpirableCache<UserAuthToken> sessionCache;
		private boolean authHeaderAdded = false;
		private List<NameValuePair> tokenRequestHeaders = null;

		/**
		 * Create new OAutch 2.0 Service Entry
		 * 
		 * @param path
		 *             unique path on the section..
		 * @param name
		 *             displayed name.
		 */
		public OAuth2Entry(String path, String name) {
			this.path = path;
			this.name = name;
			sessionCache = new ExpirableCache<UserAuthToken>("OAuth 2.0 Cache cleanup for - " +  //$NON-NLS-1$
															 path, UserAuthToken.class);
		}
		/**
		 * Get name of the OAuth 2.0 service.
		 * 
		 * @return This instance's <tt>name</tt> value.
		 */
		public String getName() {
			return name;
		}
		/**
		 * Set URI to the authentication service.
		 */
		public void setAuthCodeService(URI uri) {
			authService = uri;
		}
		/**
		 * Set URI to the access token service.
		 */
		public void setAuthTokenService(URI uri) {
			tokenService = uri;
		}
		
		/**
		 * Add a Token Service Request Header.
		 * 
		 * @param name		The name of the header
		 * @param value		The value of the header
		 */
		private void addTokenHeader(String name, String value){
			if(this.tokenRequestHeaders == null){
				this.tokenRequestHeaders = new ArrayList<NameValuePair>();
			}
			
			this.tokenRequestHeaders.add(new BasicNameValuePair(name, value));
		}
		
		/**
		 * Add the HTTP Authentication header.
		 */
		private void addAuthenticationHeader() throws UnsupportedEncodingException{
			// only add the header if it hasn't already been added
			if(authHeaderAdded){
				return;
			}
			
			// The header list lives on the entry and is shared by every token request for this
			// service. The flag stops repeated calls from appending another Authorization header
			// each time. The header is built from the clientId and secretId as first loaded.
			authHeaderAdded = true;
			
			// Basic credentials are "clientId:secretId" in UTF-8, then base64. For example, "abc"
			// and "xyz" give "Basic YWJjOnh5eg==".
			String authString = this.getClientId() + ':' + this.getSecretId();
			String authHeader64 = Base64Variants.getDefaultVariant().encode(authString.getBytes("UTF-8"));
 
			this.addTokenHeader("Authorization", "Basic " + authHeader64);	
		}
		
		/**
		 * Get the default auth timeout.
		 */
		public int getDefaultAuthTimeout() {
			// A negative value means the timeout has not been loaded yet. The configuration is
			// read once per entry unless it also yields a negative value.
			if (authTimeout < 0) {
				authTimeout = AppConfiguration.getInstance().getOAuth2CodeTimeout(path);
			}
			return authTimeout;
		}
		/**
		 * Get the default OAuth 2.0 user token timeout.
		 */
		public int getDefaultTokenTimeout() {
			// Same lazy loading as the auth timeout: a negative value means not yet read from the
			// configuration.
			if (tokenTimeout < 0) {
				tokenTimeout = AppConfiguration.getInstance().getOAuth2TokenTimeout(path);
			}
			return tokenTimeout;
		}
		/**
		 * Get alias or key for the OAuth 2.0 service for user trying to authenticate with URL.
		 */
		public String getClientId() {
			// Null means not loaded. When the property is absent, the lookup repeats on every
			// call.
			if (clientId == null) {
				clientId = AppConfiguration.getInstance().getPropertyValue("oauth2." + path + ".clientId", null); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return clientId;
		}
		/**
		 * Get the secret id and used when requesting a Token for the user accessing the specified service.
		 */		
		public String getSecretId() {
			if (secretId == null) {
				secretId = AppConfiguration.getInstance().getPropertyValue("oauth2." + path + ".secretId", null); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return secretId;
		}	
		/**
		 * 
		 * @return OAuth2 redirect URI as defined on services portal
		 */
		public String getOAuth2RedirectUri(String frontSideUrl) {
			return frontSideUrl.toLowerCase(Locale.ENGLISH) + "oauth2/" + path + "/code"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		@Override
		public boolean equals(Object o) {
			// An entry also equals a plain String equal to its path. hashCode is the path's hash,
			// so an entry and its path hash alike.
			if (super.equals(o)) {
				return true;
			}
			if (o instanceof String) {
				return this.path.equals(o);
			}
			if (!(o instanceof OAuth2Entry)) {
				return false;
			}
			return this.path.equals(((OAuth2Entry)o).path);
		}
		@Override
		public int hashCode() {
			return this.path.hashCode();
		}
	}
	
	/**
	 * OAuth 2.0 user token entry
	 */
	private static final class UserAuthToken implements ICacheKey {
		/**
		 * One record per service cookie value. It holds state and redirect while authorization is
		 * pending, then the access token once the code has been exchanged.
		 */
		String userUrl;
		String authToken;
		Date expiry;
		String redirect;
		String jsessionId;
		String state;
		
		public UserAuthToken(String authToken, String userUrl, String jsessionId, Date expiry) {
			this.userUrl = userUrl;
			this.authToken = authToken;
			this.jsessionId = jsessionId;
			this.expiry = expiry;
		}
		
		/**
		 * 
		 * @see com.ibm.team.integration.reporting.common.cache.ICacheKey#getCacheKey()
		 */
		@Override
		public String getCacheKey() {
			return jsessionId;
		}
	}
	
	/**
	 * User in OAuth request differs from the one trying to access the resource. User is trying
	 * to steal another user's identity.
	 */
	public static final class InvalidUserException extends SGGeneralException {
		private static final long serialVersionUID = 3327683445847766267L;
		String requestingUser;
		String owningUser;
		
 		public InvalidUserException(String messageKey,
									String requestingUser,
									String owningUser) {
			super(messageKey);
			this.requestingUser = requestingUser;
			this.owningUser = owningUser;
		}
		/**
		 * @return User trying to access
		 */
		public String getRequestingUser() {
			return requestingUser;
		}
		/**
		 * @return user who authorized this request
		 */
		public String getOwningUser() {
			return owningUser;
		}
	}
	
	/**
	 * Get the access token of the user accessing a specific OAuth 2.0 resource.
	 * 
	 * @param request
	 *                  HTTP mandatory request
	 * @param service
	 *                  path for resource as defined in properties file under oauth2.XXXX.
	 * @return null if the service is unknown or no access token exists for this session.
	 * @throws InvalidUserException
	 *                  if valid access token exists but for a different user.
	 * @throws SGGeneralException
	 *                  if the request has no user.
	 */
	public static String getAccessTokenFor(HttpServletRequest request, String service) throws InvalidUserException, SGGeneralException {
		OAuth2Entry oAuth2Entry = oAuth2ServicesIndex.get(service);
		if (oAuth2Entry == null) {
			return null;
		}
		
		// check if this user has an accessToken
		String userUrl = getUser(request);
		// A missing or blank user is an error rather than a null result, so callers can tell "no
		// user" apart from "no token yet".
		if (userUrl == null || userUrl.trim().length() == 0) {
			throw new SGGeneralException("oauth2.emptyUserUrl"); //$NON-NLS-1$
		}
		String jsessionId = getJSessionCookieIfExists(request, service);
		if (jsessionId == null) {
			return null;
		}
		UserAuthToken userAuthToken = (UserAuthToken)oAuth2Entry.sessionCache.getCachedData(jsessionId);
		if (userAuthToken == null) {
			return null;
		}
		// The token is bound to the user who started the flow, so a cookie presented under a
		// different user raises an exception instead of returning null.
		if (!userUrl.equals(userAuthToken.userUrl)) {
			throw new InvalidUserException("oauth2.wrongUser", userUrl, userAuthToken.userUrl); //$NON-NLS-1$
		}
		return userAuthToken.authToken;
	}
	
	/**
	 * 
	 * @return <tt>true</tt> if the service has been registered.
	 */
	public static boolean isServiceRegistered(String service) {
		return oAuth2ServicesIndex.containsKey(service);
	}
	
	/**
	 * Add new OAuth 2.0 services information to be used when performing
	 * the actual http token acquisition request. If service is already
	 * defined will be replaced.
	 * 
	 * @param oAuth2Entry
	 */
	public static void addService(OAuth2Entry oAuth2Entry) {
		if (oAuth2Entry == null || oAuth2Entry.path == null) {
			return;
		}
		oAuth2ServicesIndex.put(oAuth2Entry.path, oAuth2Entry);
	}
	
	/**
	 * 
	 * @param path
	 *             Unique path on the server side part of URL
	 * @return <tt>true</tt> if service has be removed or <tt>false</tt> if service with
	 * that path does not exits.
	 */
	public static boolean removeService(String path) {
		if (path == null) {
			return false;
		}
		if (oAuth2ServicesIndex.remove(path) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Handle http requests to either start the OAuth 2.0 authentication URL or to handle
	 * an OAuth 2.0 response
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
		logger.trace("doGet"); //$NON-NLS-1$
		
		String uri = request.getRequestURI();
		String[] path = uri.split("/"); //$NON-NLS-1$
		// "/app/oauth2/wa/code" splits into "", "app", "oauth2", "wa", "code", which is 5 items.
		// String.split drops trailing empty strings, so a trailing slash still gives 5. Any extra
		// context segment gives more than 5 and is rejected.
		if (path.length != 5) {
			// need 0=, 1=app, 2=oauth2, 3=service, 4=code/auth
			String clientMsg = ErrorMsgWithCode.getClientExceptionMsg("oauth2.unsupportedPath", request); //$NON-NLS-1$			
			HttpServletErrHandler.badRequest(request, resp,
                ErrorMsgWithCode.getExceptionCode("oauth2.unsupportedPath"),
                clientMsg, null); //$NON-NLS-1$
			return;
		}
		String service = path[3];
		String pathType = path[4];
		
		boolean isAuthPath = "auth".equals(pathType); //$NON-NLS-1$
		boolean isCodePath = "code".equals(pathType); //$NON-NLS-1$
		
		if (!(isAuthPath || isCodePath)) {
			String clientMsg = SGSMessages.getClientString("oauth2.invalidPath", request);
			HttpServletErrHandler.badRequest(request, resp, ErrorMsgWithCode.getExceptionCode("oauth2.invalidPath"), clientMsg, null); //$NON-NLS-1$
			
			return;
		}

		/*
		 * Requesting authentication step. Redirect request for user authentication on OAuth site. The
		 * request is rejected if the session cookie belongs to another user.
		 */
		if (isAuthPath) {
			logger.trace("/oauth2/" + service + "/auth"); //$NON-NLS-1$ //$NON-NLS-2$
			
			OAuth2Entry oAuth2Entry = assertValidService(request, resp, service);
			if (oAuth2Entry == null) {
				return;
			}
			String jsessionid = getJSessionCookieIfExists(request, service);
			String user = getUser(request);
			
			// check users previous authorization
			UserAuthToken userAuthToken = null;
			if (jsessionid != null) {
				userAuthToken = (UserAuthToken)oAuth2Entry.sessionCache.getCachedData(jsessionid);
				if (userAuthToken == null) {
					// A cookie whose cache entry has expired is treated as no cookie, and a fresh
					// record and cookie value are issued below.
					jsessionid = null;
					userAuthToken = null;
				} else if (!user.equals(userAuthToken.userUrl)) {
					// see if user is trying to use a request with old jsession        				
					String errorMessage = SGSMessages.getClientString("oauth2.stealingCredentialsAttempt", request, user, userAuthToken.userUrl); //$NON-NLS-1$			
					logger.error(errorMessage);
					// invalidate old request for user trying to steal credentials
					addSessionOAuth2Cookie(resp, service, jsessionid, 0);			
					HttpServletErrHandler.badRequest(request, resp, ErrorMsgWithCode.getExceptionCode("oauth2.stealingCredentialsAttempt"), errorMessage, null); //$NON-NLS-1$				
					return;
				}
			}
			
			try {
				// first redirect user on the authentication site
				String redirectURL = oAuth2Entry.authService.toString();
				// A random per-request value, stored on the record and expected back unchanged on
				// the /code callback.
				String state = UUID.randomUUID().toString();
				URIBuilder builder = new URIBuilder(redirectURL);
				builder.addParameter("client_id", oAuth2Entry.getClientId()); //$NON-NLS-1$
				builder.addParameter("redirect_uri", oAuth2Entry.getOAuth2RedirectUri(HttpUtil.getAppUrl(request))); //$NON-NLS-1$
				builder.addParameter("state", state); //$NON-NLS-1$
				redirectURL = builder.toString();

				int defaultAuthTimeout = oAuth2Entry.getDefaultAuthTimeout();
				// Seconds are converted to milliseconds: a 300 second timeout gives an expiry
				// 300,000 ms from now. The same number of seconds becomes the cookie max-age, so
				// the cookie and the cache entry end together.
				Date expire = new Date(System.currentTimeMillis() + defaultAuthTimeout * 1000);
				if (userAuthToken == null) {
					// create a new user record and cache it
					jsessionid = UUID.randomUUID().toString();
					userAuthToken = new UserAuthToken(null, user, jsessionid, expire);
				} else {
					userAuthToken.expiry = expire;
				}
				// save redirect parameter (target URL). If missing no redirect is done after the token is received
				String redirectParam = request.getParameter("redirect");
				if (redirectParam != null && redirectParam.length() > 0) {
					// redirect URL must be a local path on this server
					if (!redirectParam.startsWith("/") || redirectParam.startsWith("//")) {
						String clientMsg = SGSMessages.getClientString("oauth2.badRedirectUrl", request);
						HttpServletErrHandler.badRequest(request, resp, ErrorMsgWithCode.getExceptionCode("oauth2.badRedirectUrl"), clientMsg, null); //$NON-NLS-1$	
						return;
					}
					userAuthToken.redirect = redirectParam;
				} else {
					userAuthToken.redirect = null;
				}
				userAuthToken.state = state;
				// save user authorization and refresh its expiry date
				oAuth2Entry.sessionCache.cacheData(userAuthToken, userAuthToken.expiry);
				// store for this browser session the user authorization
				addSessionOAuth2Cookie(resp, service, jsessionid, defaultAuthTimeout);

				resp.setContentType("application/x-www-form-urlencoded");        
				resp.sendRedirect(redirectURL);
				return;
			} catch (URISyntaxException e) {
				HttpServletErrHandler.handleKnownException(request, resp, e);
				return;
			}
		}
		
		/*
		 * OAuth server is redirecting with an authorization code. Request this authorization code as
		 * user token.
		 */
		if (isCodePath) {
			logger.trace("/oauth2/" + service + "/code"); //$NON-NLS-1$ //$NON-NLS-2$
			
			OAuth2Entry oAuth2Entry = assertValidService(request, resp, service);
			if (oAuth2Entry == null) {
				return;
			}
			String jsessionid = getJSessionCookieIfExists(request, service);
			if (jsessionid == null) {
				// cannot request token without a cookie
				String clientMsg = SGSMessages.getClientString("oauth2.missingJSession", request);
				HttpServletErrHandler.badRequest(request, resp, ErrorMsgWithCode.getExceptionCode("oauth2.missingJSession"), clientMsg, null); //$NON-NLS-1$	
				return;
			}
			// verify cookie matches user's authorization request
			String user = getUser(request);
			UserAuthToken userAuthToken = (UserAuthToken)oAuth2Entry.sessionCache.getCachedData(jsessionid);
			if (userAuthToken == null) {
				// oAuth2Code not cached for this user. Case where timeout too long
				// or hacker trying to set-oauth form outside of application
				
				String clientMsg = ErrorMsgWithCode.getClientExceptionMsg("oauth2.missingCacheEntry", request, service, oAuth2Entry.getDefaultAuthTimeout()); //$NON-NLS-1$
				String code = ErrorMsgWithCode.getExceptionCode("oauth2.missingCacheEntry");
				HttpServletErrHandler.internalError(request, resp, code, clientMsg, null);
				
				return;
			}
			// The code may only be redeemed by the same user who started the /auth step for this
			// cookie.
			if (!user.equals(userAuthToken.userUrl)) {
				// see if user is trying to use a request not authorized
				String clientMsg = SGSMessages.getClientString("oauth2.stealingCredentialsAttempt", request, user, userAuthToken.userUrl); //$NON-NLS-1$			
				HttpServletErrHandler.badRequest(request, resp, ErrorMsgWithCode.getExceptionCode("oauth2.stealingCredentialsAttempt"), clientMsg, null); //$NON-NLS-1$				
				return;
			}
			
			Map<String, String[]> paramMap = request.getParameterMap();
			// the callback must belong to the authorization request started by this session
			String[] states = paramMap.get("state"); //$NON-NLS-1$
			String expectedState = userAuthToken.state;
			userAuthToken.state = null;
			// The expected state is cleared before it is compared, so each state value is accepted
			// at most once. A replayed callback, or a second callback for the same cookie, finds
			// null and is rejected, and the user has to start again at /auth.
			if (expectedState == null || states == null || states.length != 1 || !expectedState.equals(states[0])) {
				String clientMsg = ErrorMsgWithCode.getClientExceptionMsg("oauth2.missingCacheEntry", request, service, oAuth2Entry.getDefaultAuthTimeout()); //$NON-NLS-1$
				HttpServletErrHandler.badRequest(request, resp, ErrorMsgWithCode.getExceptionCode("oauth2.missingCacheEntry"), clientMsg, null); //$NON-NLS-1$
				return;
			}
			String[] errors = paramMap.get("error"); //$NON-NLS-1$
			// The provider's error parameter is only looked at after the state has matched, so an
			// error reply for a state that does not match is reported as a missing cache entry
			// instead.
			if (errors != null) {
				StringBuilder errorMsgs = aggregateMessages(errors);
				String message = "Authorization grant failed: " + errorMsgs; //$NON-NLS-1$
				
				String[] descriptions = paramMap.get("error_description"); //$NON-NLS-1$
				if (descriptions != null) {
					StringBuilder msgs = aggregateMessages(descriptions);
					message = message + "; Error Descriptions provided: " + msgs; //$NON-NLS-1$
				}
				HttpServletErrHandler.badRequest(request, resp, message, message, null);			
				return;
			}
			
			String[] codes = paramMap.get("code"); //$NON-NLS-1$
			// Zero values arrive as null. More than one code is refused instead of picking one.
			if (codes == null || codes.length > 1) {
				String message = SGSMessages.getClientString("oauth2.missingAuthorizationCode" , request); //$NON-NLS-1$
				HttpServletErrHandler.badRequest(request, resp, ErrorMsgWithCode.getExceptionCode("oauth2.missingAuthorizationCode"), message, null);		
				return;
			}
			String code = codes[0];
			// A single but blank code counts as missing too.
			if (code == null || code.trim().length() == 0) {
				// missing authorization grant
				String message = SGSMessages.getClientString("oauth2.missingAuthorizationCode" , request); //$NON-NLS-1$
				HttpServletErrHandler.badRequest(request, resp, ErrorMsgWithCode.getExceptionCode("oauth2.missingAuthorizationCode"), message, null);		
				return;
			}
			
			// request the user OAuth 2.0 token
			getToken(code, jsessionid, oAuth2Entry, userAuthToken, request, resp);
		}
	}
    
	/**
	 * Create a JSESSION cookie for this request and response.
	 */
    private static void addSessionOAuth2Cookie(HttpServletResponse resp, String service, String jsessionid, int timeout) {
    	// One cookie per service, for example "JSESSIONID_S_wa". Path "/" makes it visible to
    	// every path on the host.
    	Cookie cookie = new Cookie(getSessionForServiceCookieName(service), jsessionid);
    	cookie.setMaxAge(timeout);
    	cookie.setPath("/");
    	resp.addCookie(cookie);
	}
    
    private static String getJSessionCookieIfExists(HttpServletRequest request, String service) {
    	Cookie[] cookies = request.getCookies();
    	if (cookies == null) {
    		return null;
    	}
    	String cookieName = getSessionForServiceCookieName(service);
    	for(Cookie c: cookies) {
    		if (cookieName.equals(c.getName())) {
    			return c.getValue();
    		}
    	}
    	return null;
    }
    
    private static String getSessionForServiceCookieName(String service) {
    	return JSESSIONID_S + service;
    }
    
	/*
	 * Returns the registered service, or sends a bad request error if the service has not been defined.
	 */
    private static OAuth2Entry assertValidService(HttpServletRequest request, HttpServletResponse resp, String service) throws IOException {
		if (!oAuth2ServicesIndex.containsKey(service)) {
			String code = ErrorMsgWithCode.getExceptionCode("oauth2.invalidService");
			String clientMsg = ErrorMsgWithCode.getClientExceptionMsg("oauth2.invalidService", request, service);//$NON-NLS-1$
			HttpServletErrHandler.badRequest(request, resp,
					code, clientMsg, null);
			return null;
		}
		OAuth2Entry oAuth2Entry = oAuth2ServicesIndex.get(service);
		return oAuth2Entry;
    }
    
    private void getToken(String authCode, 
    					  String jsessionId,
                          OAuth2Entry entry,
    					  UserAuthToken userAuthToken,
                          HttpServletRequest request, 
    					  HttpServletResponse resp) throws UnsupportedEncodingException, IOException {
    	// Add a request timeout of 1 minute
    	RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(60000)
                .setConnectTimeout(60000)
                .setCookieSpec("default")
                .build();
    	
    	CloseableHttpClient client = null;
    	
    	try{
    		HttpClientBuilder httpBuilder = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig);
    	
    		// the wa service is accessed over TLSv1.2
    		if("wa".equals(entry.path)){
    			SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
    	        sslContext.init(null, new TrustManager[] {SSLUtils.getDefaultTrustManager()}, new SecureRandom());   	        
    	        
    	        httpBuilder = httpBuilder.setSSLContext(sslContext);
    		}
    	
    		client = httpBuilder.build();
    	} catch (NoSuchAlgorithmException e1) {
            logger.error(SGSMessages.getClientString("oauth2.wa.tls12", request), e1);  //$NON-NLS-1$
		} catch (KeyManagementException e) {
            logger.error(SGSMessages.getClientString("oauth2.wa.tls12", request), e);  //$NON-NLS-1$
		}
    	
    	// add the authentication header based on the clientId and secret id configured for this service
    	entry.addAuthenticationHeader();
    	
    	HttpPost postRequest = new HttpPost(entry.tokenService);
    	// The list is not null here, because addAuthenticationHeader has added at least the
    	// Authorization header.
    	for(NameValuePair nvp : entry.tokenRequestHeaders){
    		postRequest.addHeader(nvp.getName(), nvp.getValue());
    	}
        // The form carries only the grant type and the code; the client credentials travel in the
        // Basic header. URLEncoder turns a code of "a b" into "a+b".
        String form = "grant_type=authorization_code" +  //$NON-NLS-1$
    				  "&code=" + URLEncoder.encode(authCode, "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
        StringEntity stringEntity = new StringEntity(form, ContentType.create("application/x-www-form-urlencoded")); //$NON-NLS-1$
        postRequest.setEntity(stringEntity);
        
        try  {
        	CloseableHttpResponse response = client.execute(postRequest);
            String responseString = ""; //$NON-NLS-1$
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                if (response.getEntity() != null) {
					response.getEntity().writeTo(baos);
					// ByteArrayOutputStream.toString decodes with the platform default charset.
					responseString = baos.toString();
				} 
            } finally {
            	baos.close();
            }
            
            JSONObject responseJSON = JSONObject.parse(new StringReader(responseString));
            if (responseJSON == null) {
				// should never happen. Unknown return form service
				String clientMsg = SGSMessages.getClientString("oauth2.invalidResposeFromAuthTokenServer", request, responseString);//$NON-NLS-1$
				HttpServletErrHandler.internalError(request, resp, ErrorMsgWithCode.getExceptionCode("oauth2.invalidResposeFromAuthTokenServer"), clientMsg, null); //$NON-NLS-1$
				return;
			} else {
				if (responseJSON.get("error") != null) { //$NON-NLS-1$
					// cannot get user Token
					String msgKey = "oauth2.unableToAuthenticate"; //$NON-NLS-1$
					if("wa".equals(entry.path)){
						msgKey = "oauth2.wa.unableToAuthenticate"; //$NON-NLS-1$
					}
					
					String clientMsg = SGSMessages.getClientString(msgKey, request, (String)responseJSON.get("error")); //$NON-NLS-1$
					HttpServletErrHandler.unauthorizedUser(request, resp, ErrorMsgWithCode.getExceptionCode(msgKey), clientMsg, null);
					return;
				}
				// get user token from JSON response
				String accessToken = (String)responseJSON.get(ACCESS_TOKEN);
				userAuthToken.authToken = accessToken;
                
				/*
				 * Get the timeout from the response, falling back to the configured default
				 * if it is missing or invalid.
				 */
				String expires = (String)responseJSON.get("expires_in"); //$NON-NLS-1$       
				int oAuth2TokenTimeout;
				
				try{
					// expires_in is read as a string of seconds. "3600" gives an expiry and cookie
					// max-age of one hour. When it is absent, the configured token timeout is
					// used.
					oAuth2TokenTimeout = (expires != null) ? Integer.parseInt(expires) : entry.getDefaultTokenTimeout();
				}catch(NumberFormatException nfe){
					// we should quietly fail here and just assume the default token timeout
					logger.warn("Bad response from serivce: " + entry.getName() + ", expires_in = " + expires + ", using default value instead."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					
					oAuth2TokenTimeout = entry.getDefaultTokenTimeout();
				}
				
				// expiration date must be done on server
				userAuthToken.expiry = new Date(System.currentTimeMillis() + oAuth2TokenTimeout * 1000);
				// The cookie has the same name and path as the one set in /auth, so it replaces
				// it. Its max-age moves from the auth timeout to the token lifetime.
				addSessionOAuth2Cookie(resp, entry.path, jsessionId, oAuth2TokenTimeout);

				// The redirect is consumed once. When none was saved, no redirect is sent.
				String redirect = userAuthToken.redirect;
				userAuthToken.redirect = null;
				if (redirect != null) {
					// redirect to URL provided on the form
					resp.sendRedirect(redirect);
				}
            }        	
        } catch (ClientProtocolException e) {
			logger.error(e);
			HttpServletErrHandler.handleKnownException(request, resp, e);
		} catch (IOException e) {
			logger.error(e);
			HttpServletErrHandler.handleKnownException(request, resp, e);
		}
    }
    
    private static StringBuilder aggregateMessages(String[] msgs) {
    	StringBuilder errorMsgs = new StringBuilder();
		boolean first = true;
		for(String m: msgs) {
			// No separator goes before the first item, so {"a", "b"} becomes "a, b".
			if (first) first = false;
			else errorMsgs.append(", "); //$NON-NLS-1$
			errorMsgs.append(m);
		}
		return errorMsgs;
    }
	
    private static String getUser(HttpServletRequest request) {
		UserAccountBean userAccount = HttpUtil.getUserAccountFromRequest(request);
		// Null when the request carries no user account.
		if(userAccount == null){
			return null;
		}
		
		return userAccount.getUserURL();
	}
}

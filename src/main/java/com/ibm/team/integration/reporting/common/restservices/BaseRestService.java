/*
 * Gates each incoming REST request behind OAuth when the configured auth type asks for it, and
 * otherwise lets it pass untouched. service() first checks the request URI against the configured
 * application URL. It then looks for an access token in cookies, then in an Authorization header
 * validated against a check-auth URL found through discovery, then in an authorized request token
 * to exchange. With none of these it starts the handshake through unauthorized(), which either
 * sends the client to the provider's authorization URL or, in basic-authentication mode, logs in
 * server side with the caller's credentials and collects the token from a shared map keyed by a
 * random UUID. A true return means the response has already been set up; false means the token and
 * consumer properties sit in the thread's HttpContext for later code. Subclasses adjust behaviour
 * through the protected hooks at the end, whose base versions cache nothing.
 */
package com.ibm.team.integration.reporting.common.restservices;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.OauthHandleException;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.utils.AuthenticationUtil;
import com.ibm.team.integration.reporting.common.utils.HttpErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.RestService;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.discovery.IServiceResource;
import com.ibm.team.jfs.app.discovery.IServiceResourceProperty;
import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.oauth.OAuthRequestToken;
import com.ibm.team.jfs.app.oauth.OAuthUnauthorizedException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpException;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * Subclasses customise the flow through the protected property getters and the cache and header
 * hooks; service() holds the whole decision sequence and reauthorize() is its recovery path.
 */
public class BaseRestService extends RestService {
	private static Logger logger = Logger.getLogger(BaseRestService.class.getName());
	
	/**
	 * Query parameter that carries the UUID under which a basic-authentication callback stores its
	 * access token; unauthorized_byBasic writes it onto the callback URL and
	 * getBasicAuthAccessTokenKey reads it back, so both must use this same constant as spelled.
	 */
	public static final String ACCESS_TOEKN_KEY_PARAM_FOR_BASIC = "accessTokenKey";
	/**
	 * Serves two roles: it marks a browser redirect as needing authentication, and in
	 * postCredentials a 200 response carrying it with the value below is read as a failed form
	 * login.
	 */
	public static final String AUTH_RESPONSE_STATUS_HEADER_NAME = "X-com-ibm-team-repository-web-auth-msg";
	public static final String AUTH_RESPONSE_STATUS_HEADER_FALIED = "authfailed"; 
	
	/**
	 * Last request and response passed to service() on this instance, returned by the getters at
	 * the end of the class; both are overwritten on every call.
	 */
	private HttpRequest httpRequest;
	private HttpResponse httpResponse;

	/**
	 * Ensures an access token exists before the request goes on. Returns false when OAuth is off,
	 * or after a token was found or obtained and stored with the consumer properties in the thread
	 * context. Returns true whenever a redirect, challenge or error response has been set, and
	 * also for a basic-auth callback whose token was only placed in the shared map.
	 */
	@Override
    public boolean service(String method, HttpRequest request,
            HttpResponse response) throws IOException {
		httpRequest = request;
		httpResponse = response;
        logger.trace("enter service");
        
    	// Declared outside the try so that the consumer and the token are still in scope after it,
    	// where they are written into the thread context.
    	OAuthConsumerProperties consumer = null;
    	OAuthProviderProperties provider = null;
    	String accessTokenHolderName = null;
    	String accessTokenSecretHolderName = null;
		OAuthAccessToken token;
        try{
        	//Check if oauth handling is required
        	if (!isOauthRequired()){
            	logger.trace(SGSMessages.getString(SGSMessages.BaseService_no_oauth_needed));
        		return false;
        	}

            logger.trace(SGSMessages.getString(SGSMessages.BaseService_oauth_needed));
            consumer = getOAuthConsumerProperties();
        	logger.trace(SGSMessages.getString(SGSMessages.BaseService_obtain_oauth_consumer_properties));
            provider = getOauthProviderProperties();
        	logger.trace(SGSMessages.getString(SGSMessages.BaseService_obtain_oauth_provider_properties));
        	accessTokenHolderName = getAccessTokenHolderName();
        	logger.trace(SGSMessages.getString(SGSMessages.BaseService_obtain_oauth_accessToken_cookie_name, accessTokenHolderName));
        	accessTokenSecretHolderName = getAccessTokenSecretHolderName();
        	logger.trace(SGSMessages.getString(SGSMessages.BaseService_obtain_oauth_accessTokenSecret_cookie_name, accessTokenSecretHolderName));

        	token = null;

        	// Verify the request URI.  Redirect to the app root equivalent if it doesn't match appConfig rules
        	try {
				// Runs before any token handling, so a request whose scheme or port differs from
				// the configured app URL is answered with a 307 and gets no OAuth work at all.
				if (!isValidRequestURI(request)) {
					logger.error(ErrorMsgWithCode.getExceptionMsg("BaseService_URL_invalid_err"));
					redirectToAppRootEquivalent(request, response);
					return true;
				}
			} catch (URISyntaxException e) {
					logger.error(ErrorMsgWithCode.getExceptionMsg("BaseService_URL_syntax_err"), e);
					HttpErrHandler.badRequest(request, response,ErrorMsgWithCode.getExceptionCode("BaseService_URL_syntax_err"),ErrorMsgWithCode.getExceptionMsg("BaseService_URL_syntax_err"),e);
					return true;
			}

        	// Check request for cookies first
        	if (OAuthHelper.hasAccessToken(request, accessTokenHolderName, accessTokenSecretHolderName)) {
        		token = OAuthHelper.getAccessTokenFromRequest(request, accessTokenHolderName, accessTokenSecretHolderName);
        		logger.trace(SGSMessages.getString(SGSMessages.BaseService_obtain_accessToken));
        	}
        	else if (OAuthHelper.hasAuthorizationHeader(request)){
        		logger.trace("The request has authorization header");
        		// Defaults to true; a subclass whose checkAuthHeader returns false makes the
        		// header be skipped in favour of getCachedToken.
        		boolean shouldCheckHeader = true;
        		String checkAuthURI = null;
        		try{
        			checkAuthURI = getCheckAuthUri();
        			shouldCheckHeader = checkAuthHeader();
        		}catch (OauthHandleException e) {
					logger.error(e.getTranslatedExceptionCodeMsg(), e);
					HttpErrHandler.handleKnownException(request, response,e);
					return true;
				}
        		if (shouldCheckHeader){
        			// When the URI is null or empty, the method returns true after only logging,
        			// leaving the response as it stands.
        			if (checkAuthURI != null && checkAuthURI.length() > 0){
	            		try {
	                		// Validates the header by calling the discovered check-auth endpoint;
	                		// a rejected header throws OAuthUnauthorizedException and the
	                		// handshake is restarted below.
	                		token = OAuthHelper.getAccessTokenFromAuthorizationHeader(request, null, checkAuthURI);
	            		}
	            		// Invalid or expired token - go back through the oauth handshake
						catch (OAuthUnauthorizedException oe) {
	        				logger.trace(new StringBuilder("catch ").append(oe.getClass().getName()).append(" exception when calling getAccessTokenFromAuthorizationHeader, will call unauthorized_right").toString());
	        				try  {
	        					token = unauthorized(provider, consumer, request, response);
	        					// A null result from unauthorized means the response already holds
	        					// a redirect or a 401 challenge, so this request stops here.
	        					if (token == null){
		        					return true;
	        					}
	        				} catch (URISyntaxException e) {
	        					logger.error(ErrorMsgWithCode.getExceptionMsg("BaseService_URL_syntax_err"), e);
	        					HttpErrHandler.badRequest(request, response,ErrorMsgWithCode.getExceptionCode("BaseService_URL_syntax_err"),ErrorMsgWithCode.getClientExceptionMsg("BaseService_URL_syntax_err",ServletThreadContext.getCurrent().getServletRequest()),e);
	        					return true;
	        				} 
	        				catch(HttpException e) {
	        					logger.error(ErrorMsgWithCode.getExceptionMsg("BaseService_catch_exception_whenDanceWithOAuth",e.getClass().getName()), e);
	        					HttpErrHandler.internalError(request, response, ErrorMsgWithCode.getExceptionCode("BaseService_catch_exception_whenDanceWithOAuth"), ErrorMsgWithCode.getClientExceptionMsg("BaseService_catch_exception_whenDanceWithOAuth",ServletThreadContext.getCurrent().getServletRequest(), e.getClass().getName()), e);
	        					return true;
	        				}
	        			}
	        			
        			} else{
        				logger.trace("Can not obtain jauthCheckAuthUrl");
        				return true;
        			}
        		}
        		else{
        			logger.trace("Checking for cached token");
        			// The base getCachedToken returns null, so without an override the token stays
        			// null and the request-token path below runs.
        			token = getCachedToken();
            	}
        	}
        	// Reached when no token came from cookies, header or cache. Either a handshake is
        	// finished with the authorized request token that came back on this request, or a new
        	// one is started.
        	if (token == null)
        	{
            	try {
	        		if (OAuthHelper.hasAuthorizedRequestToken(request)) {
            			logger.trace("The request has an authorized request token");
            			// Trades the authorized request token for an access token at the
            			// provider's access-token URL.
            			token = OAuthHelper.exchangeRequestTokenForAccessToken(provider, consumer, OAuthHelper.getAuthorizedRequestTokenFromRequest(request));
                		logger.trace(SGSMessages.getString(SGSMessages.BaseService_exchange_accessToken));

    					// our access token has been obtained, check to see if this request was for basic authentication
            			if (isBasicAuthEnabled(request)) {
            				String basicAuthAccessTokenKey = getBasicAuthAccessTokenKey(request);
            				if ( basicAuthAccessTokenKey != null ) {
            					logger.trace("This is a call back from basic authentication, just save the access token into map and stop service");
            					HttpUtil.putIntoMap(basicAuthAccessTokenKey, token);
            					return true;
            				}
        				}
            			
            			// Writing the token as cookies under both holder names, scoped to the
            			// context path, lets the next request take the cookie branch above;
            			// cacheAccessToken is a no-op unless overridden.
            			AuthenticationUtil.setAccessTokenAsCookies(response, token, accessTokenHolderName, accessTokenSecretHolderName, RequestParams.getContextPath(request.getParams()));
            			cacheAccessToken(token);
                		logger.trace(SGSMessages.getString(SGSMessages.BaseService_set_accessToken));
	        		}
	        		else
	        		{
            			logger.trace("No token present in request. Redirect to authorize");
	            		logger.trace(SGSMessages.getString(SGSMessages.BaseService_redirectToAuthorization));
	            		// In redirect mode this always returns null after writing the redirect or
	            		// the 401; only basic mode can hand back a token right away.
	            		token = unauthorized(provider, consumer, request, response);
	            		if (token == null){ 
	        				return true;
	            		}
            			AuthenticationUtil.setAccessTokenAsCookies(response, token, accessTokenHolderName, accessTokenSecretHolderName, RequestParams.getContextPath(request.getParams()));
            			cacheAccessToken(token);
                		logger.trace(SGSMessages.getString(SGSMessages.BaseService_set_accessToken));
					}
            	}
            	catch (OAuthInvalidOrExpiredTokenException oe) {
            		logger.trace(new StringBuilder("catch ").append(oe.getClass().getName()).append(" exception when calling OAuthInvalidOrExpiredTokenException, will call reservice").toString());
            		logger.warn(SGSMessages.getString(SGSMessages.DataService_reservice_needed), oe);
            		reauthorize(request, response);
            		return true;
				}
            	catch (URISyntaxException e) {
            		logger.error(ErrorMsgWithCode.getExceptionMsg("BaseService_URL_syntax_err"), e);
                	HttpErrHandler.badRequest(request, response,ErrorMsgWithCode.getExceptionCode("BaseService_URL_syntax_err"),ErrorMsgWithCode.getClientExceptionMsg("BaseService_URL_syntax_err",ServletThreadContext.getCurrent().getServletRequest()),e);
                	return true;
				}
            	catch(HttpException e) {
            		logger.error(ErrorMsgWithCode.getExceptionMsg("BaseService_catch_exception_whenDanceWithOAuth",e.getClass().getName()), e);
                	HttpErrHandler.internalError(request, response, ErrorMsgWithCode.getExceptionCode("BaseService_catch_exception_whenDanceWithOAuth"), ErrorMsgWithCode.getClientExceptionMsg("BaseService_catch_exception_whenDanceWithOAuth",ServletThreadContext.getCurrent().getServletRequest(), e.getClass().getName()), e);
                	return true;
				}
				catch (HttpHostConnectException e){
					logger.error(ErrorMsgWithCode.getExceptionMsg("BaseService_catch_exception_whenDanceWithOAuth",e.getClass().getName()), e);
                	HttpErrHandler.internalError(request, response, ErrorMsgWithCode.getExceptionCode("BaseService_catch_exception_whenDanceWithOAuth"), ErrorMsgWithCode.getClientExceptionMsg("BaseService_catch_exception_whenDanceWithOAuth",ServletThreadContext.getCurrent().getServletRequest(), e.getClass().getName()), e);
                	return true;
				}
            	catch (Exception e) {
            		logger.error(ErrorMsgWithCode.getExceptionMsg("BaseService_catch_exception_whenDanceWithOAuth",e.getClass().getName()), e);
                	HttpErrHandler.internalError(request, response, ErrorMsgWithCode.getExceptionCode("BaseService_catch_exception_whenDanceWithOAuth"), ErrorMsgWithCode.getClientExceptionMsg("BaseService_catch_exception_whenDanceWithOAuth",ServletThreadContext.getCurrent().getServletRequest(), e.getClass().getName()), e);
                	return true;
				}
			} 		
        }
        catch (OauthHandleException e) {
    		logger.error(e.getTranslatedExceptionCodeMsg(), e);
    		HttpErrHandler.handleKnownException(request, response,e);
        	return true;
		}
        
        //if accessToken obtained, put it to context, which will be accessed later
        HttpContext context = ThreadContext.get();
        OAuthContextUtil.setOAuthAccessToken(context, token);
        OAuthContextUtil.setOAuthConsumerProperties(context,consumer);    
		logger.trace(SGSMessages.getString(SGSMessages.BaseService_set_accessToken_to_context));

        return false;
    }

	/**
	 * Starts authorization for a request without a usable token and returns null whenever the
	 * response has been prepared for the client to act on. In basic mode it delegates to
	 * unauthorized_byBasic, which may return a token directly. Otherwise it fetches a new request
	 * token and builds the provider's authorization URL with this request's URI as the callback.
	 */
	private OAuthAccessToken unauthorized(OAuthProviderProperties provider, OAuthConsumerProperties consumerProperties, HttpRequest request, HttpResponse response) throws IOException, URISyntaxException, HttpException
	{
				
		logger.trace("enter BaseService:unauthorized_right");
		 if (isBasicAuthEnabled(request)) {
			return unauthorized_byBasic(provider, consumerProperties, request, response);
		 } else {
			OAuthRequestToken requestToken = OAuthHelper.getNewRequestTokenFromProvider(provider, consumerProperties);
			logger.trace(SGSMessages.getString(SGSMessages.BaseService_obtain_requestToken));
	    	String authorizationURL = OAuthHelper.buildAuthorizationRedirectURL(provider, request.getRequestLine().getUri(), requestToken);
	    	logger.trace(SGSMessages.getString(SGSMessages.BaseService_obtain_authorizationURL, authorizationURL));
	    	
			// HTML requests get a 302 to the authorization URL plus the auth-required marker
			// header; other requests get a 401 error body, with the URL in a separate response
			// header.
			if (HttpUtil.isHTMLRequest(request)) {				
				response.setHeader("Location", authorizationURL);
				response.setStatusCode(HttpStatus.SC_MOVED_TEMPORARILY);
				response.setHeader(AUTH_RESPONSE_STATUS_HEADER_NAME, "authrequired"); //$NON-NLS-1$
				logger.trace(SGSMessages.getString(SGSMessages.BaseService_redirect_to_authorizationURL, authorizationURL));
	     	} else {
	     		// unauthorizedUser writes the 401 first; the URL header is then added to the same
	     		// response.
	     		HttpErrHandler.unauthorizedUser(request, response, ErrorMsgWithCode.getExceptionCode("BaseService_Missing_authorization"), ErrorMsgWithCode.getClientExceptionMsg("BaseService_Missing_authorization",ServletThreadContext.getCurrent().getServletRequest()),null);
	
	     		response.setHeader("X-jazz-web-oauth-url", authorizationURL);
				logger.trace(ErrorMsgWithCode.getExceptionMsg("BaseService_Missing_authorization"));
	     	}
	    	return null;
		 }
	    }

	/**
	 * checks the request parameters to determine if basic authentication is enabled
	 * if returns false, oauth will be used. 
	 * @param request
	 * @return true if basic authentication is enabled
	 */
	private boolean isBasicAuthEnabled(HttpRequest request) {
		// Read from the servlet request bound to the current thread. Boolean.parseBoolean accepts
		// only "true" in any letter case, so "TRUE" enables basic mode while "yes" or "1" do not.
		final String basicAuthParamVal = ServletThreadContext.getCurrent().getServletRequest().getParameter("basicAuthenticationEnabled");
		if(basicAuthParamVal != null) {
			return Boolean.parseBoolean(basicAuthParamVal);
		}
		return false;
	}

	/**
	 * Returns the key that unauthorized_byBasic put on the callback URL, or null when this request
	 * is not such a callback.
	 */
	private String getBasicAuthAccessTokenKey(HttpRequest request) {
		final String authAccessTokenKey = ServletThreadContext.getCurrent().getServletRequest().getParameter(ACCESS_TOEKN_KEY_PARAM_FOR_BASIC);
		if(authAccessTokenKey != null) {
			return authAccessTokenKey.toString();
		}
		return null;
	}
	
	/**
	 * Runs the OAuth handshake on the caller's behalf using HTTP Basic credentials from the
	 * request. It gets a request token and builds an authorization URL whose callback carries a
	 * fresh UUID key. It then drives the provider's login page with its own HttpClient, relying on
	 * service() to handle the callback on this server and store the access token in the shared map
	 * under that key, which this method then pops and returns.
	 */
	private OAuthAccessToken unauthorized_byBasic(OAuthProviderProperties provider, OAuthConsumerProperties consumerProperties, HttpRequest request, HttpResponse response) throws ClientProtocolException, IOException, URISyntaxException {
		logger.trace("enter BaseService:unauthorized_right");

		String[] basicAuthCredential = HttpUtil.getBasicAuthCredential(request);
		// A missing header, or a credential that did not split into exactly a user name and
		// password, gets a 401 with a Basic challenge and a null result.
		if (basicAuthCredential == null || basicAuthCredential.length != 2) {
			response.setStatusCode(HttpStatus.SC_UNAUTHORIZED);
			response.setHeader(HttpHeaders.WWW_AUTHENTICATE, "Basic");
			return null;
		}
		OAuthRequestToken requestToken = OAuthHelper.getNewRequestTokenFromProvider(provider, consumerProperties);
		logger.trace(SGSMessages.getString(SGSMessages.BaseService_obtain_requestToken));

		// create the access token key and add it as a URL query parameter
		List<NameValuePair> nvps = new ArrayList <NameValuePair>();
		// A new random key per call gives each attempt its own slot in the shared map.
		final String accessTokenKey = UUID.randomUUID().toString();
		nvps.add(new BasicNameValuePair(ACCESS_TOEKN_KEY_PARAM_FOR_BASIC, accessTokenKey));
		// For example, a key of abc-123 gives paramStr "accessTokenKey=abc-123", because form
		// encoding leaves letters, digits and hyphens unchanged.
		final String paramStr = URLEncodedUtils.format(nvps, "UTF-8");

		final String redirect_url = request.getRequestLine().getUri();
		// The key is joined with "&", so a request URI of /app/data?x=1 becomes
		// /app/data?x=1&accessTokenKey=abc-123.
		final String redirect_url_withAKey = redirect_url + "&" + paramStr;
		String authorizationURL = OAuthHelper.buildAuthorizationRedirectURL(provider, redirect_url_withAKey, requestToken);

		logger.trace(SGSMessages.getString(SGSMessages.BaseService_obtain_authorizationURL, authorizationURL));

		// One client serves both the GET and the POST below, and the finally block shuts its
		// connection manager down on every exit.
		HttpClient httpClient = HttpClientBuilder.buildDefaultHttpClient();
		try {
			// don't auto redirect
			authorizationURL = getLoginURL(httpClient, request, response, authorizationURL, false);

			// Check to see if access has been granted.  If so, access token will be in map
			Object accessTokenObj = HttpUtil.popFromMap(accessTokenKey);
			// If the provider already had a session, fetching the authorization URL can complete
			// the callback, so the map may hold the token before any credentials are posted.
			if (accessTokenObj != null && accessTokenObj instanceof OAuthAccessToken) {
				logger.trace("User already logged in, getLoginURL have granted the access.");				
				return (OAuthAccessToken) accessTokenObj;
			}
			// login the user using his credentials
			boolean loginResult = postCredentials(httpClient, request, authorizationURL, redirect_url_withAKey, basicAuthCredential);
			// When login succeeds but the map is still empty, the whole flow repeats with a new
			// request token and a new key; this client is shut down only after that nested attempt
			// returns.
			if (loginResult) {
				accessTokenObj = HttpUtil.popFromMap(accessTokenKey);
				if (accessTokenObj != null && accessTokenObj instanceof OAuthAccessToken) {
					logger.trace("User logged into the server and obtained the access token.");	
					return (OAuthAccessToken) accessTokenObj;
				} else {
					// access token not in map yet, try again
					return unauthorized_byBasic(provider, consumerProperties, request, response);
				}
			} else {
				// Rejected credentials get the same 401 Basic challenge as missing ones, and the
				// method returns null.
				response.setStatusCode(HttpStatus.SC_UNAUTHORIZED);
				response.setHeader(HttpHeaders.WWW_AUTHENTICATE, "Basic");
			}
		} finally {
			// Also runs after the early returns and the nested retry, so each attempt releases its
			// own client.
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
		return null;
	}
	
	/**
	 * Fetches the authorization URL and works out where credentials should be posted. A 302 with
	 * exactly one Location header is followed by a recursive call. A 200 whose Set-Cookie headers
	 * carry a Path attribute yields j_security_check under that path, resolved against the current
	 * URL. Every other outcome returns the URL it was given.
	 */
	private String getLoginURL(HttpClient httpClient, HttpRequest request, HttpResponse response, String authorizationURL, boolean autoRedirect) throws ClientProtocolException, IOException, URISyntaxException {
		HttpGet getLoginReq = new HttpGet(authorizationURL);
		// Only the recursive calls set the handle-redirects parameter on the request; the first
		// call leaves the request's parameters as they are.
		if (autoRedirect) {
			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter("http.protocol.handle-redirects", true);
			getLoginReq.setParams(httpParams);
		}
		HttpResponse getResp = null;
		try {
			getResp = httpClient.execute(getLoginReq);
			if (getResp.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
				Header[] headers = getResp.getHeaders("location");
				// Anything other than exactly one Location header stops the chain and keeps the
				// current URL.
				if (headers != null && headers.length == 1) {
					String reDirectedAuthorizationURL = headers[0].getValue();
					return getLoginURL(httpClient, request, response, reDirectedAuthorizationURL, true);
				}
				return authorizationURL;
			}
			else if (getResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String formPath = null;
				// Takes the Path attribute of the first cookie element that has one; the inner
				// break and the outer break both stop on that first match.
				Header[] cookies = getResp.getHeaders("Set-Cookie");
				for (Header cookie : cookies) {
					for (HeaderElement cookieElement : cookie.getElements()) {
						@SuppressWarnings("deprecation")
						NameValuePair cookieParameter = cookieElement.getParameterByName("Path");
						if (cookieParameter != null) {
							formPath = cookieParameter.getValue();
							break;
						}
					}
					if (formPath != null) {
						break;
					}
				}
				if (formPath != null) {
					URI authURL = new URI(authorizationURL);
					// Resolving an absolute path such as /ctx/j_security_check keeps the scheme
					// and host of authorizationURL and replaces its path, along with any query.
					return authURL.resolve(formPath + "/" + "j_security_check").toString();
				}
			}
			return authorizationURL;
		} finally {
			if (getResp != null) {
				// need to consume whole response, otherwise there could be connection leak.
				EntityUtils.consume(getResp.getEntity()); 
			}
		}
	}

	/**
	 * Posts the user name and password as a form to loginUri and reports whether the login worked.
	 * A 302 with one Location header is followed by a GET, and success means that GET answered
	 * 200. A direct 200 is success unless the auth-failed header is present. Any other status is a
	 * failure.
	 */
	private boolean postCredentials(HttpClient httpClient, HttpRequest request, String loginUri, String redirectionUri, 
			String[] basicAuthCredential) throws IOException, ClientProtocolException {
		HttpPost post = new HttpPost(loginUri);
		final Header FORM_CONTENT_TYPE_HEADER = new BasicHeader("Content-type", "application/x-www-form-urlencoded");
		post.setHeader(FORM_CONTENT_TYPE_HEADER);
		// Each value is form-encoded so that & or = inside a credential stays part of its field;
		// for example, a&b is sent as a%26b.
		String userName = URLEncoder.encode(basicAuthCredential[0], "UTF-8");
		String password = URLEncoder.encode(basicAuthCredential[1], "UTF-8");
		String body = "j_username=" + userName + "&" + "j_password" + "=" + password;
		// Every call from unauthorized_byBasic passes the callback URL with the key, so
		// redirectPage is always included from that caller.
		if (redirectionUri != null) {
			redirectionUri = URLEncoder.encode(redirectionUri, "UTF-8");
			body += "&redirectPage=" + redirectionUri;
		}
		 
		post.setEntity(new StringEntity(body));	
		// This same params object, with handle-redirects set to true, is reused on the follow-up
		// GET below.
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter("http.protocol.handle-redirects", true);
		post.setParams(httpParams);
		HttpResponse postResp = null;
		try {
			postResp = httpClient.execute(post);
			if (postResp.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {

				Header[] headers = postResp.getHeaders("location");
				if (headers != null && headers.length == 1) {
					String reDirectedAuthorizationURL = headers[0].getValue();
					// Follow the redirect manually with a GET
					HttpGet getRedirect = new HttpGet(reDirectedAuthorizationURL);
					getRedirect.setParams(httpParams);
					HttpResponse getResp = null;
					try {
						getResp = httpClient.execute(getRedirect);
						if (getResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							return true;
						} else {
							return false;
						}
					} finally {
						if (getResp != null) {
							// need to consume whole response, otherwise there could be connection leak.
							EntityUtils.consume(getResp.getEntity()); 
						}
					}
				}
				return false;
			}
			else if (postResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				final Header[] postRespHeaders = postResp.getAllHeaders();
				if (postRespHeaders != null) {
					for (Header h : postRespHeaders) {
						// The header name is compared case-sensitively; a 200 carrying it with the
						// value authfailed is treated as a rejected login, not a success.
						if (AUTH_RESPONSE_STATUS_HEADER_NAME.equals(h.getName()) && AUTH_RESPONSE_STATUS_HEADER_FALIED.equals(h.getValue())) {
							return false;
						}
					}
				}
				return true;
			}
			return false;
		} finally {
			if (postResp != null) {
				// need to consume whole response, otherwise there could be connection leak.
				EntityUtils.consume(postResp.getEntity()); 
			}
		}
	}
	
	/**
	 * Compares only the port and scheme with the configured app URL; host and path are not
	 * checked. getPort() is -1 when a URI has no explicit port, so such a request matches only an
	 * app URL that also omits its port.
	 */
	private boolean isValidRequestURI(HttpRequest request) throws URISyntaxException {
		URI uri = new URI(request.getRequestLine().getUri());
		URI appRoot = new URI(AppConfiguration.getInstance().getAppURL());
		if ((uri.getPort() == appRoot.getPort()) && (uri.getScheme().equalsIgnoreCase(appRoot.getScheme()))){
			return true;
		}
		return false;
	}
	
	/**
	 * Builds the target from the app URL's scheme and authority plus the request's own path, query
	 * and fragment. For example, path /a and query b=1 with an app URL of scheme https and
	 * authority h:9443 yield a Location built from exactly those parts. A 307 is used so the
	 * client repeats the request with the same method.
	 */
	private void redirectToAppRootEquivalent(HttpRequest request, HttpResponse response) throws URISyntaxException {
		URI uri = new URI(request.getRequestLine().getUri());
		URI appRoot = new URI(AppConfiguration.getInstance().getAppURL());
		URI redirectURI = new URI(appRoot.getScheme(), appRoot.getAuthority(), uri.getPath(), uri.getQuery(), uri.getFragment());
		response.setHeader("Location", redirectURI.toString());
		response.setStatusCode(HttpStatus.SC_TEMPORARY_REDIRECT);
		logger.trace(SGSMessages.getString(SGSMessages.BaseService_redirect_to_AppRootEquivalent, redirectURI.toString(), uri.toString()));
	}
    
	/**
	 * Drops stored tokens and restarts authorization; service() calls it when an exchange reports
	 * an invalid or expired token. It loads the same configuration as service(), then calls
	 * unauthorized() only if a token was found in cookies or through removeCachedToken. When that
	 * returns a token at once, which happens in basic mode, the token is set as cookies and in the
	 * thread context and the client gets a 307 back to the original URI.
	 */
	public void reauthorize(HttpRequest request, HttpResponse response)
			throws IOException {
		logger.trace("enter BaseService:reService");
        
    	OAuthConsumerProperties consumer = null;
    	OAuthProviderProperties provider = null;
    	String accessTokenHolderName = null;
    	String accessTokenSecretHolderName = null;
        try{
        	//Check if oauth handling is required
        	if (!isOauthRequired()){
            	logger.trace(SGSMessages.getString(SGSMessages.BaseService_no_oauth_needed));
        		return;
        	}
        	
        	consumer = getOAuthConsumerProperties();
        	logger.trace(SGSMessages.getString(SGSMessages.BaseService_obtain_oauth_consumer_properties));
        	
        	provider = getOauthProviderProperties();
        	logger.trace(SGSMessages.getString(SGSMessages.BaseService_obtain_oauth_provider_properties));
        	
        	accessTokenHolderName = getAccessTokenHolderName();
        	logger.trace(SGSMessages.getString(SGSMessages.BaseService_obtain_oauth_accessToken_cookie_name, accessTokenHolderName));
        	
        	accessTokenSecretHolderName = getAccessTokenSecretHolderName();
        	logger.trace(SGSMessages.getString(SGSMessages.BaseService_obtain_oauth_accessTokenSecret_cookie_name, accessTokenSecretHolderName));
        }
        catch (OauthHandleException e) {
    		logger.error(e.getMessage(), e);
    		HttpErrHandler.handleKnownException(request, response,e);
        	return;
		}
        
        boolean accessTokenExists = false;
        
        if (OAuthHelper.hasAccessToken(request, accessTokenHolderName, accessTokenSecretHolderName)) {
            logger.trace("Access token present, remove it");
            // Clears both token cookies for the context path.
            HttpUtil.removeCookie(response, accessTokenHolderName, accessTokenSecretHolderName, RequestParams.getContextPath(request.getParams()));
            accessTokenExists = true;
		} 
		// Short-circuit evaluation means removeCachedToken is not called at all when token cookies
		// were found.
		accessTokenExists = accessTokenExists || removeCachedToken();
		// With no token in cookies or cache, the method returns without touching the response.
		if (accessTokenExists) {
			try  {
				OAuthAccessToken token;
				token = unauthorized(provider, consumer, request, response);
				if (token != null){
					AuthenticationUtil.setAccessTokenAsCookies(response, token, accessTokenHolderName, accessTokenSecretHolderName, RequestParams.getContextPath(request.getParams()));
					logger.trace(SGSMessages.getString(SGSMessages.BaseService_set_accessToken));
					
					HttpContext context = ThreadContext.get();
			        OAuthContextUtil.setOAuthAccessToken(context, token);
			        OAuthContextUtil.setOAuthConsumerProperties(context,consumer);    
					logger.trace(SGSMessages.getString(SGSMessages.BaseService_set_accessToken_to_context));
					
					// let server redirect to the original URL
					String redirectURL = request.getRequestLine().getUri();
					response.setHeader("Location", redirectURL);
					response.setStatusCode(HttpStatus.SC_TEMPORARY_REDIRECT);
				}
					
			} catch (URISyntaxException e) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("BaseService_URL_syntax_err"), e);
				HttpErrHandler.badRequest(request, response,ErrorMsgWithCode.getExceptionCode("BaseService_URL_syntax_err"),ErrorMsgWithCode.getClientExceptionMsg("BaseService_URL_syntax_err",ServletThreadContext.getCurrent().getServletRequest()),e);
			}
    		catch(HttpException e) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("BaseService_catch_exception_whenReservice",e.getClass().getName()), e);
    			HttpErrHandler.internalError(request, response, ErrorMsgWithCode.getExceptionCode("BaseService_catch_exception_whenReservice"), ErrorMsgWithCode.getClientExceptionMsg("BaseService_catch_exception_whenReservice",ServletThreadContext.getCurrent().getServletRequest(), e.getClass().getName()), e);
			}
    		catch (Exception e) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("BaseService_catch_exception_whenReservice",e.getClass().getName()), e);
    			HttpErrHandler.internalError(request, response, ErrorMsgWithCode.getExceptionCode("BaseService_catch_exception_whenReservice"), ErrorMsgWithCode.getClientExceptionMsg("BaseService_catch_exception_whenReservice",ServletThreadContext.getCurrent().getServletRequest(), e.getClass().getName()), e);
    		}
		}
	}

	/**
	 * Throws OauthHandleException when configuration has no consumer properties; service() and
	 * reauthorize() turn that into an error response.
	 */
	protected OAuthConsumerProperties getOAuthConsumerProperties() throws OauthHandleException {
		logger.trace("enter BaseService:getOAuthConsumerProperties");
		OAuthConsumerProperties oAuthConsumerProperties = AppConfiguration.getInstance().getOauthConsumerPoperties();
		if (oAuthConsumerProperties == null){
			OauthHandleException oe = new OauthHandleException("BaseService_Missing_oauth_consumer_properties"); //$NON-NLS-1$
			logger.error(oe.getMessage());
			throw oe;
		}
		return oAuthConsumerProperties;
	}

	/**
	 * Tries discovery first when a non-empty discovery URL is configured, then falls back to the
	 * provider properties in configuration. Any exception from discovery is logged as a warning
	 * and treated like an empty result; the method throws only when both sources give nothing.
	 */
	protected OAuthProviderProperties getOauthProviderProperties() throws OauthHandleException {
		logger.trace("enter BaseService:getOauthProviderProperties");
		String discoveryURL = AppConfiguration.getInstance().getJts_discovery();
		OAuthProviderProperties providerProperties = null;
		if (discoveryURL != null && discoveryURL.length() > 0){
			try{
				logger.trace(SGSMessages.getString(SGSMessages.BaseService_oauthProviderProperties_try_discovery, discoveryURL));
				providerProperties = getOAuthProviderProperties(discoveryURL);
				if (providerProperties != null) {
					logger.trace(SGSMessages.getString(SGSMessages.BaseService_oauthProviderProperties_obtained_from_discovery));
					return providerProperties;
				}
			}catch (Exception e){
				logger.warn(ErrorMsgWithCode.getExceptionMsg("BaseService_catch_exception_getOauthProviderProperties_from_discovery",e.getClass().getName()), e);
			}
		}
		if (providerProperties == null) {
			logger.trace(SGSMessages.getString(SGSMessages.BaseService_oauthProviderProperties_not_obtained_from_discovery));
			providerProperties = AppConfiguration.getInstance().getOauthProviderProperties();
		}
		if (providerProperties == null){
			OauthHandleException oe = new OauthHandleException("BaseService_Missing_oauth_provider_properties");
			logger.error(oe.getMessage());
			throw oe;
		}
		return providerProperties;
	}

	/**
	 * Registers discoveryURL as the app group's discovery service, then looks up the OAuth service
	 * entry. It builds provider properties from the request-token, user-authorization and
	 * access-token URLs, in that constructor order. Returns null if the helper, the service or any
	 * one of the three properties is missing.
	 */
	protected OAuthProviderProperties getOAuthProviderProperties(
			String discoveryURL) throws IOException {
		Discovery.setDiscoveryServiceUriForAppGroup(discoveryURL);
		IServiceResource oauthservice = null;
		IDiscoveryHelper discoveryHelper = Discovery.getHelperForAppGroup();
		
		if (discoveryHelper != null){
			oauthservice = discoveryHelper.getService("http://galbenia.net/xmlns/foundation/1.0/OAuth", null);
		}
		if (oauthservice != null){
			final IServiceResourceProperty requestTokenProp = oauthservice.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthRequestTokenUrl");
			final IServiceResourceProperty userAuthProp = oauthservice.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthUserAuthorizationUrl");
			final IServiceResourceProperty accessTokenProp = oauthservice.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthAccessTokenUrl");
			if (requestTokenProp != null && userAuthProp != null && accessTokenProp != null) {
				return new OAuthProviderProperties(requestTokenProp.getResourceURI(), 	userAuthProp.getResourceURI(), 		accessTokenProp.getResourceURI());
			}
		}
		return null;
	}
	
    /**
     * Reads the discovery URL from configuration and delegates to the overload below.
     */
    protected String getCheckAuthUri() throws IOException,OauthHandleException {
    	logger.trace("enter BaseService:getCheckAuthUri");
		String discoveryURL = AppConfiguration.getInstance().getJts_discovery();
		return getCheckAuthUri(discoveryURL);
    } 
    
    /**
     * Returns the check-auth URL from the JAuth service entry found through discovery. A null
     * discovery URL, a missing helper or service, or any exception during lookup all end in
     * OauthHandleException. A missing property inside a found service fails on the dereference,
     * and that failure is caught and ends the same way.
     */
    protected String getCheckAuthUri(String discoveryURL) throws IOException,OauthHandleException {
    	logger.trace("enter BaseService:getCheckAuthUri");
		if (discoveryURL != null){
			try{
				Discovery.setDiscoveryServiceUriForAppGroup(discoveryURL);
		    	IServiceResource jauthservice = null;
		    	IDiscoveryHelper discoveryHelper = Discovery.getHelperForAppGroup();
		    	
		    	if (discoveryHelper != null){
		    		jauthservice = discoveryHelper.getService("http://galbenia.net/xmlns/foundation/1.0/JAuth", null);
		    	}
		    	if (jauthservice != null){
		    		logger.trace("find getCheckAuthUri");
		    		String checkAuthUri = jauthservice.getProperty("http://galbenia.net/xmlns/foundation/1.0/jauthCheckAuthUrl").getResourceURI();
		    		logger.debug(SGSMessages.getString(SGSMessages.BaseService_oauthCheckAuthUri_obtained_from_discovery, checkAuthUri));
		    		return checkAuthUri;
		    	}
			}catch (Exception e){
				logger.error(ErrorMsgWithCode.getExceptionMsg("BaseService_catch_exception_getCheckAuthUri_from_discovery",e.getClass().getName()), e);
			}
		}
    	OauthHandleException oe = new OauthHandleException("BaseService_Missing_checkAuthUri_properties"); //$NON-NLS-1$
    	logger.error(oe.getMessage());
    	throw oe;
    }

	/**
	 * Derives the access-token cookie name from the configured root URL; service() and
	 * reauthorize() pair it with the secret name below to read, set and remove the token cookies.
	 */
	protected String getAccessTokenHolderName() throws OauthHandleException {
		return HttpUtil.getJTSAccessTokenHolderName(AppConfiguration.getInstance().getJTSRootURL());
	}

	protected String getAccessTokenSecretHolderName() throws OauthHandleException {
		return HttpUtil.getJTSAccessTokenSecretHolderName(AppConfiguration.getInstance().getJTSRootURL());
	}
	
	/**
	 * Hook for subclasses, called in service() after a new token is set as cookies; the base
	 * version stores nothing and returns false.
	 */
	protected boolean cacheAccessToken(OAuthAccessToken token)
	{
		return false;
	}
	
	/**
	 * Hook read by service() when checkAuthHeader returns false; returning null here sends the
	 * request on to the request-token path.
	 */
	protected OAuthAccessToken getCachedToken()
	{
		return null;
	}
	
	/**
	 * Hook called by reauthorize() when there are no token cookies; returning true counts as a
	 * token having existed and triggers a new authorization.
	 */
	protected boolean removeCachedToken()
	{
		return false;
	}

	/**
	 * Hook that chooses whether an Authorization header is validated against the check-auth URL
	 * (true) or ignored in favour of getCachedToken (false).
	 */
	protected boolean checkAuthHeader() throws OauthHandleException {
		return true;
	}
	
	/**
	 * OAuth applies only when the configured auth type equals "authtype.jts" exactly, letter case
	 * included.
	 */
	public boolean isOauthRequired() throws OauthHandleException{
		return AppConfiguration.getInstance().getAuthType().equals("authtype.jts");
	}

	/**
	 * Returns the request from the latest service() call on this instance, or null before any
	 * call.
	 */
	public HttpRequest getHttpRequest() {
		return httpRequest;
	}

	/**
	 * Returns the response from the latest service() call on this instance, or null before any
	 * call.
	 */
	public HttpResponse getHttpResponse() {
		return httpResponse;
	}
}

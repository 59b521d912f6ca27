/*
 * Static helpers for authenticating users against a JLIP registry over HTTP. Client credentials
 * come from the per-request AuthStateInfo, or from AppConfiguration when the state lacks them, and
 * are sent as a Basic Authorization header. An access token is checked at the registry's
 * introspection endpoint and turned into a JlipPrincipal; bearer tokens are first exchanged for a
 * session token at the token endpoint. simulateJLipSignin requests the authorization endpoint and,
 * on a 401, scrapes the login form and posts the caller's Basic credentials. The one piece of
 * shared state is a process-wide concurrent map that holds AuthStateInfo objects under keys built
 * by getStateKey.
 */
package com.ibm.team.integration.reporting.common.auth;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.constants.ServletConstants;
import com.ibm.team.integration.reporting.common.exceptions.JLipReistryException;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.jfs.app.http.util.CookieUtil;
import com.ibm.team.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class JlipAuthUtil {
	/**
	 * The logger is created under BaseRestService's name, so this class's messages are filed under
	 * that category rather than its own.
	 */
	private static Logger logger = Logger.getLogger(BaseRestService.class.getName());
	/**
	 * Shared by all threads and requests. simulateJLipSignin adds an entry for each sign-in
	 * attempt. Entries leave only through popFromMap or removeFromMap.
	 */
	private static Map<String, Object> stateMap = new ConcurrentHashMap<String, Object>();

	/**
	 * Each registry URL gets its own cookie name, so identities from different registries do not
	 * overwrite one another.
	 */
	public static String getIDPrincipleCookieName(String registryURL) {
		return getKeyByRegistryURL(registryURL, "sparqlgateway-jlip-identity");
	}
	
	public static String getKeyByRegistryURL(String registryURL, String keyID){
		return new StringBuilder(registryURL.replace('/','1').replace(':', '2')).append(keyID).toString();
	}
	
	/**
	 * The log and var replace.
	 * 
	 * @param message
	 *            the message
	 * @param args
	 *            the args
	 */
	private static void debug(String message, Object... args) {
		// A null message logs nothing.
		if (message == null)
			return;
		if (logger.isDebugEnabled()) {
			// With no arguments the message is logged as given, so a literal '%' is never passed
			// to String.format.
			if (args == null || args.length == 0)
				logger.debug(message);
			else
				logger.debug(String.format(message, args));
		}
	}
	
	/**
	 * Key and secret always come from the same source: both from stateInfo, or both from
	 * configuration when stateInfo or either value is missing. For example, key "a" and secret "b"
	 * give "a:b", encoded as "YTpi".
	 */
	public static String getJLipAuthStr(AuthStateInfo stateInfo) throws UnsupportedEncodingException{
		String authKey = null;
		String authSecret = null;
		if (stateInfo == null || stateInfo.getAuthKey() == null || stateInfo.getAuthSecret() == null){
		   authKey= AppConfiguration.getInstance().getJLIPAuthServKey() ;
		   authSecret = AppConfiguration.getInstance().getJLIPAuthServSecret();
		}else {
			authKey = stateInfo.getAuthKey();
			authSecret = stateInfo.getAuthSecret();
		}		
		
		String authStr = MessageFormat.format("{0}:{1}", authKey, authSecret);
		byte[] authBytes = authStr.getBytes("UTF-8");
		byte[] encodedAuthBytes = Base64.encodeBase64(authBytes);
		// Base64 output is plain ASCII, so building the string with the default charset does not
		// change it.
		return new String(encodedAuthBytes);
		
	}
	
	/**
	 * Get the basic authorization credential from the request's headers.
	 * 
	 * @param request
	 *            the request having basic auth credential in the header
	 * @return the user name and password
	 */
	public static String[] getBasicAuthCredential(HttpServletRequest request) {
		if (request == null)
			return null;

		// Under the servlet API this is null when the container does not allow header access. That
		// case is logged and treated as no credentials.
		Enumeration<String> authHeaders = request.getHeaders("Authorization");
		if (authHeaders == null) {
			debug("Request \"%s\" contains no authorization headers",
					request.getRequestURI());
			return null;
		}

		String credentials = null;

		while (authHeaders.hasMoreElements()) {
			String val = authHeaders.nextElement();
			StringTokenizer st = new StringTokenizer(val);
			String type = st.nextToken();
			// The first header whose scheme is exactly "Basic" (case-sensitive) and has a second
			// token is used. Any later Authorization headers are ignored.
			if ("Basic".equals(type) && st.hasMoreTokens()) {
				credentials = st.nextToken();
				break;
			}
		}

		if (credentials == null) {
			debug("Request \"%s\" contains no oauth authorization header",
					request.getRequestURI());
			return null;
		}
		// The decoded bytes are turned into text with the platform default charset.
		byte[] decodeHeader=Base64.decodeBase64(credentials.getBytes());
		String userCredtial = new String(decodeHeader);
		
		// The limit of 2 keeps colons in the password. For example, "alice:pa:ss" gives ["alice",
		// "pa:ss"]. A decoded value with no colon gives a one-element array.
		String[] creds= userCredtial.split(":", 2); 

		return creds;
	}
	
	

	public static IDelegatedAuthPrincipal getPrincipleByBasicAuthAccessTokenKey(HttpClient client,
			HttpServletRequest request, HttpServletResponse response, AuthStateInfo stateInfo)
			throws IOException, JLipReistryException {
		return null;
	}
	
	public static String getToken(HttpServletRequest request, AuthStateInfo stateInfo)
			throws IOException, JLipReistryException {
		return null;
	}

	public static IDelegatedAuthPrincipal getIDpricinple(HttpClient client, HttpServletRequest request, AuthStateInfo stateInfo)
			throws IOException, JLipReistryException {
	return null;
	}

	/**
	 * Returns null when the status is not 200, the token is marked invalid, or it has expired. Any
	 * exception, including a null stateInfo, is also logged and ends in null.
	 */
	public static IDelegatedAuthPrincipal getPrincipleByAccessToken(HttpClient client,
			HttpServletRequest request, String token, AuthStateInfo stateInfo) {		
		logger.trace(SGSMessages.getString("JlipAuthUtil_tryToGetUserAccountByToken"));

		HttpResponse getResp = null;
		JlipPrincipal principal = null;
		try {
			HttpGet get = new HttpGet(JlipRegistryHelper.getIntrospectionEndpointWithToken(client, request, stateInfo.getAuthRegistryURl(), token));
			get.setHeader("Accept", "application/json"); //$NON-NLS-1$ //$NON-NLS-1$

			// The client credentials go with every request, so the registry accepts the
			// introspection call from this application.
			get.setHeader("Authorization", MessageFormat.format("Basic {0}", getJLipAuthStr(stateInfo))); //$NON-NLS-1$ //$NON-NLS-1$

			getResp = client.execute(get);
			if (getResp.getStatusLine().getStatusCode() == 200) {
				JSONObject userJson = JSONObject.parse(new InputStreamReader(getResp.getEntity().getContent()));
				
				// A missing "valid" key gives null, and unboxing it throws; the catch block turns
				// that into a null result.
				Boolean valid = (Boolean)userJson.get("valid");
				
				if (!valid){
					return null;
				}
				
				String userId = (String)userJson.get("sub");
				// The value is compared with currentTimeMillis, so it is read as epoch
				// milliseconds. A missing value means the token never expires.
				Long expires  = (Long)userJson.get("expiration_date");
				// Groups arrive as one space-separated string. For example, "admins users" becomes
				// {"admins", "users"}; with no key the set is empty.
				String[] rolesArray = userJson.containsKey("jazz_groups") ? ((String)userJson.get("jazz_groups")).split(" ") : new String[0];
				Set<String> roles = new HashSet<String>(Arrays.asList(rolesArray));
				String tokenType = (String)userJson.get("token_type");
				// Only the exact lowercase "bearer" triggers the exchange. The principal then
				// stores the session token instead of the bearer token.
				if (tokenType.equals("bearer")) {
					token = getSessionTokenFromBearer(client, request, token, stateInfo);
				}
				
				if (expires == null || (expires > System.currentTimeMillis())) {
					logger.trace(SGSMessages.getString("JlipAuthUtil_obtainUserAccByAcceesToken"));
					principal = new JlipPrincipal(getUsrURL(userId), userId, tokenType, token, expires, roles);
				}else {
					logger.trace(SGSMessages.getString("JlipAuthUtil_obtainUserAccByAcceesTokenButExpired"));
					return null;				
				}
				
			}			
		} catch (Exception catchedException) {
			logger.error(ErrorMsgWithCode.getExceptionMsg("JlipAuthUtil_catch_exception_whenObtainingUserAcc", catchedException.getClass().getName()), catchedException);
			return null;
		} finally {
			try {
				// Consuming the entity releases the connection back to the HttpClient for reuse.
				EntityUtils.consume(getResp.getEntity());
			} catch (Exception catchedException) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("JlipAuthUtil_catch_exception_whenObtainingUserAcc", catchedException.getClass().getName()), catchedException);
			}
		}
		return principal;
	}
	
	/**
	 * Get the cookie's key. The cookie's key is used to retrieve the principal and complete authentication.
	 *
	 * @param request
	 * 			HttpServletRequest received from the client
	 *
	 * @return
	 * 		Cookie's key
	 */
	public static String getIDpricinpleKey(HttpServletRequest request, String registryURL) {
		// Cookies are parsed from the raw Cookie headers. The value of the first cookie whose name
		// matches is returned; null when there is no match or no cookies.
		String idCookieName = getIDPrincipleCookieName(registryURL);
		Cookie[] cookies = CookieUtil.getCookies(request.getHeaders("Cookie"));
		if (cookies != null){
			for (Cookie cookie : cookies ){
				if (cookie.getName().equals(idCookieName))
					return cookie.getValue();
			}
			return null;
		}
		return null;
			
	}
	
	public static boolean simulateJLipSignin(HttpClient client, HttpServletRequest httpServletrequest, String[] basicAuthCredential, AuthStateInfo stateInfo) throws ClientProtocolException, IOException, JLipReistryException{
		HttpParams params = client.getParams();
		// Both timeouts are 10,000,000 ms, about 2.8 hours. They are set on the client's shared
		// parameters, so they also apply to later requests made through the same client.
		HttpConnectionParams.setConnectionTimeout(params, 10000000);
		HttpConnectionParams.setSoTimeout(params, 10000000);
		
		// simulate clicking the authorization link
		String state = UUID.randomUUID().toString();

		String authEndpoint = JlipRegistryHelper.getAuthorizationEndpoint(client, httpServletrequest, stateInfo.getAuthRegistryURl());
				

		StringBuilder sb =  new StringBuilder(httpServletrequest.getRequestURL().toString());
		String query = httpServletrequest.getQueryString();
		if( query != null && !query.equals("") ) {
			sb.append(new StringBuilder("?").append(query).toString());
		}
		URI redirectURL = URI.create(httpServletrequest.getRequestURL().toString())
				.resolve(MessageFormat.format("{0}{1}?return={2}", httpServletrequest.getContextPath(), "/jlip-auth-callback", URLEncoder.encode(sb.toString(), "UTF-8")));
		
		String redirectURLStr = redirectURL.toString();
		
		// The state key and callback URL travel with stateInfo, so whoever later reads the map
		// entry learns where to send the user back.
		stateInfo.setKey(getStateKey(state));
		stateInfo.setValue(redirectURLStr);
		
		List <NameValuePair> get_nvps = new ArrayList <NameValuePair>();
        get_nvps.add(new BasicNameValuePair("response_type", "jazz_session_code"));
        get_nvps.add(new BasicNameValuePair("client_id", stateInfo.getAuthKey()));
        get_nvps.add(new BasicNameValuePair("state", state));
        get_nvps.add(new BasicNameValuePair("redirect_uri", redirectURLStr));
        String get_paramStr = URLEncodedUtils.format(get_nvps, "UTF-8");
          
		String get_auth_url = authEndpoint + "?"+ get_paramStr;
		HttpGet getLoginReq = new HttpGet(get_auth_url);

		Cookie[] incomingCookies = httpServletrequest.getCookies();
		String cookieStr="";
		
		// Incoming cookies are forwarded as name=value pairs joined by commas. When there are
		// none, an empty Cookie header is still added.
		if(incomingCookies!=null){
			for(Cookie thisCookie:incomingCookies){
				if (cookieStr.length() == 0){
					cookieStr = thisCookie.getName()+"="+thisCookie.getValue();
				}else {
					cookieStr = cookieStr+","+ thisCookie.getName()+"="+thisCookie.getValue();
				}
				
			}
		}
		getLoginReq.addHeader("Cookie", cookieStr);
		// setHeader followed by addHeader sends two WWW-Authenticate values: a Bearer realm named
		// after the app and an X-Jazz-Session realm named after the configured client key.
		getLoginReq.setHeader("WWW-Authenticate", MessageFormat.format("{0} realm=\"{1}\"", "Bearer", AppConfiguration.getInstance().getAppName())); //$NON-NLS-1$
		getLoginReq.addHeader("WWW-Authenticate", MessageFormat.format("{0} realm=\"{1}\"", "X-Jazz-Session", AppConfiguration.getInstance().getJLIPAuthServKey())); //$NON-NLS-1$
		
		// The entry is stored before the GET is executed. It stays in the map whatever this method
		// returns.
		putIntoMap(getStateKey(state), stateInfo);
		

		HttpResponse getResp = null;
		List<NameValuePair> post_nvps = null;
        HttpParams httpParams = new BasicHttpParams();
        // Redirect handling is enabled for this GET, so the status tested below is that of the
        // final response after any redirects.
        httpParams.setParameter("http.protocol.handle-redirects", true);
        getLoginReq.setParams(httpParams);

		try {
			getResp = client.execute(getLoginReq);
			// A 200 is taken as the user already being signed in, for example through the
			// forwarded cookies. A 401 with credentials moves on to the form login; every other
			// outcome returns false.
			if (getResp.getStatusLine().getStatusCode() == 200){
				return true;
			}
			else if(getResp.getStatusLine().getStatusCode() == 401){
				if(basicAuthCredential != null && basicAuthCredential.length > 0){
					// The login page body is read here, inside the try, before the finally block
					// consumes the entity.
					post_nvps = getLoginPageParams(getResp, basicAuthCredential);
				} else{
					return false;
				}
			} else{
				return false;
			}
        } finally {
            if(getResp != null) {
            	EntityUtils.consume(getResp.getEntity());
            }
        }

		HttpPost post = null;
		if (post_nvps != null){
			// the login form URL is the last collected parameter
			int nvps_size = post_nvps.size();
			NameValuePair login_nvps = post_nvps.get(nvps_size-1); 
			String loginURL = login_nvps.getValue();
			// After removal only username, password and any scraped "return" values remain as form
			// fields.
			post_nvps.remove(nvps_size-1);
			post = new HttpPost(loginURL);	
			// The post carries only this one cookie, built from the Basic credential's user name;
			// the incoming cookies forwarded on the GET are not sent.
			post.addHeader("Cookie", "as_id_cookie="+basicAuthCredential[0]);
			post.setHeader("Content-Type", MessageFormat.format("{0};charset={1}", "application/x-www-form-urlencoded", "UTF-8")); //$NON-NLS-1$
			return postLogin(client, post, post_nvps, null);

		} else {

			return false;
		}
	}
	
	/**
	 * Post the login form; returns true if the server answers with HTTP 200.
	 */
	private static boolean postLogin(HttpClient client, HttpPost post, List<NameValuePair> post_nvps, String redirectURL) throws ClientProtocolException, IOException {
		HttpResponse loginResp = null;
		
		if( post != null){
			// The form body is encoded as UTF-8, matching the charset declared in the caller's
			// Content-Type header.
			UrlEncodedFormEntity formEnt = new UrlEncodedFormEntity(post_nvps, "UTF-8");
			post.setEntity(formEnt);

			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000000);
			HttpConnectionParams.setSoTimeout(params, 10000000);
			
	        HttpParams httpParams = new BasicHttpParams();
	        httpParams.setParameter("http.protocol.handle-redirects", true);
	        post.setParams(httpParams);
	        
			try {
				loginResp = client.execute(post);
				if( loginResp != null && loginResp.getStatusLine().getStatusCode() == 200 ){
					return true;
				}

			} finally {
				if(loginResp != null) {
					EntityUtils.consume(loginResp.getEntity());
				}
			}
		}

		return false;
	}
	
	/**
	 * The list order is fixed: username, then password, then each "return" value in page order,
	 * then login_url last when a login form was found. simulateJLipSignin depends on that last
	 * position.
	 */
	private static List<NameValuePair> getLoginPageParams(HttpResponse response, String[] basicAuthCredential) throws IllegalStateException, IOException {

		List<NameValuePair> nvps = new ArrayList <NameValuePair>();
		nvps.add(new BasicNameValuePair("username", basicAuthCredential[0]));
	    nvps.add(new BasicNameValuePair("password", basicAuthCredential[1]));

		InputStream is = response.getEntity().getContent();
	      String loginUrl = null;
	      String returnValue = null;
	      try{
	    	  String conType = HttpUtil.getContentType(response);

	       String charset = "UTF-8";

           try{
                  // For example, "text/html; charset=ISO-8859-1" splits to "ISO-8859-1". A
                  // Content-Type with no parameter throws ArrayIndexOutOfBoundsException and a
                  // null one throws NullPointerException; both leave UTF-8.
                  charset = conType.split(";")[1].split("=")[1];
           } catch (ArrayIndexOutOfBoundsException e){
                  // leave charset default to UTF-8
           } catch (NullPointerException e){
                  // leave charset default to UTF-8
           }

           InputStreamReader reader = new InputStreamReader(is, charset);			  
           BufferedReader in = new BufferedReader(reader);
           String inputLine;
	      
	        while ((inputLine = in.readLine()) != null) {
	        	logger.trace(new StringBuilder("doTransformationRaw read a line ").append(inputLine).toString());

	              int formIndex = inputLine.indexOf("form");
	              int loginFormIndex = inputLine.indexOf("\"login-form\"");
	              // The page is scanned line by line, and both markers must appear on the same
	              // line. Because the test is "> 0", a match at position 0 does not count.
	              if (formIndex > 0 && loginFormIndex > 0 ){
	                    String action_keyword = "action=\"";
	                    int actionIndex = inputLine.indexOf(action_keyword);
	                    // The action value runs up to the next double quote. For example, a line
	                    // containing id="login-form" action="/jts/auth" gives "/jts/auth".
	                    loginUrl = inputLine.substring(actionIndex+ action_keyword.length() );
	                    loginUrl = loginUrl.substring(0, loginUrl.indexOf('"'));			                  
	             }
	             int inputIndex = inputLine.indexOf("input");
	             int returnIndex = inputLine.indexOf("name=\"return\"");
	             // Each line holding a "return" input adds its own pair. For example,
	             // name="return" value="abc" adds return=abc.
	             if (inputIndex > 0 && returnIndex > 0){
	                    String value_keyword = "value=\"";
	                    int valueInt = inputLine.indexOf(value_keyword);
	                    returnValue = inputLine.substring(valueInt + value_keyword.length());
	                    returnValue = returnValue.substring(0, returnValue.indexOf('"'));
	                    nvps.add(new BasicNameValuePair("return", returnValue ));
	             }
       
	        }
	      }finally{
	    	  if (is != null) { 
	    		  // The body stream is closed in finally, even when reading or parsing throws.
	    		  is.close();
	    		  logger.trace(SGSMessages.getString("HTTPCLient_CloseIS"));
	    	  }
	      }
		if(loginUrl != null){
			nvps.add(new BasicNameValuePair("login_url", loginUrl));
		}
		return nvps;	}
	


	public static String getStateKey(String state) {
		// For example, state "123" gives "sparql_gateway:jlip:state:123".
		return MessageFormat.format("sparql_gateway:jlip:state:{0}", state); //$NON-NLS-1$
	}
	
	public static String getTokenKey(String token) {	
		try{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// MD5 of the token's UTF-8 bytes, written in hex through BigInteger. Leading zero
			// digits are dropped, so the hex part can be shorter than 32 characters.
			BigInteger bigInt = new BigInteger(1, digest.digest(token.getBytes("UTF-8")));
			return MessageFormat.format("lqe:jlip:token:{0}", bigInt.toString(16)); //$NON-NLS-1$
		} catch(Exception e) {
			logger.warn("An error occurred while calculating a bearer token md5 hash", e);
			// If hashing fails, the raw token is used in the key instead of its hash.
			return MessageFormat.format("lqe:jlip:token:{0}", token); //$NON-NLS-1$
		}
	}

	public static  void putIntoMap(String key, Object stateInfo ) {
		stateMap.put(key, stateInfo);
	}
	
	public static  Object popFromMap(String key ) throws IOException{
		// Returns and removes the entry; a missing key returns null and leaves the map unchanged.
		Object stateObj = stateMap.get(key);
		if (stateObj != null)
			stateMap.remove(key);
		return stateObj;
	}
	
	public static  Object getFromMap(String key ) throws IOException{
		// Reads the entry without removing it, so the same state can be looked up more than once.
		return stateMap.get(key);
	}
	
	public static  Object removeFromMap(String key ) throws IOException{
		return stateMap.remove(key);
	}

    public static String getJLipAccessTokenHolderName(String registryURL) {
    	
    	String autheticationHostName = null;
    	String appServerHostName = null;
    	try {
			autheticationHostName = HttpUtil.getHostName(registryURL);
			appServerHostName = HttpUtil.getHostName(AppConfiguration.getInstance().getServerRootURL());
		} catch (URISyntaxException e) {
			// If either URL fails to parse, the whole registry URL is used in place of the
			// authentication host name.
			autheticationHostName = registryURL;
		}
    	
    	// The result is the prefix, then the app server host, a colon, and the authentication
    	// host.
    	return ServletConstants.JLIP_ACCESS_TOKEN_HOLDER_NAME_PREFIX + appServerHostName + ":" + autheticationHostName;
    }
    /**
	 * Exchange a bearer token for a session token.
	 */
	private static String getSessionTokenFromBearer(HttpClient httpClient, HttpServletRequest request, String bearerToken, AuthStateInfo stateInfo) throws IOException, JLipReistryException {
		// The bearer token is posted to the token endpoint with the session-continuation grant and
		// the same Basic client credentials used for introspection. Any status other than 200
		// throws IOException; otherwise the response's "access_token" is returned.
		HttpPost post = new HttpPost(JlipRegistryHelper.getTokenEndpoint(httpClient, request, stateInfo.getAuthRegistryURl()));
        post.setHeader("Content-Type", "application/x-www-form-urlencoded"); //$NON-NLS-1$ //$NON-NLS-1$
 
        post.setHeader("Authorization", MessageFormat.format("Basic {0}", getJLipAuthStr(stateInfo))); //$NON-NLS-1$ //$NON-NLS-1$
		
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("grant_type", "urn:jazz:params:oauth:grant-type:session_continuation");
        postParams.put("access_token", bearerToken);

		// The explicit Content-Type header set above marks this plain string body as form data.
		post.setEntity(new StringEntity(toQueryString(postParams)));
		
		HttpResponse postResp = null;

        try {
        	postResp = httpClient.execute(post);

        	if(postResp.getStatusLine().getStatusCode() != 200 ){
				throw new IOException("An error occurred while attempting to exchange a bearer token for a session token with the authorization server.  This can happen if Lifecycle Query Engine is configured with the incorrect client id or client secret for the authorization server.  The client id and secret can be changed by setting the lqe.configMode property in lqe.properties to true and restarting the application.");
			}

			JSONObject json = JSONObject.parse(new InputStreamReader(postResp.getEntity().getContent()));
			return (String) json.get("access_token");
		
        } finally {
            // Errors while releasing the entity are swallowed, so the caller sees either the token
            // or the original exception.
            try {
				EntityUtils.consume(postResp.getEntity());
        	} catch(Exception e) {
        	}
		}
	}
	
	public static String toQueryString(Map<String, String> params)  throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		// Pairs follow HashMap iteration order. Keys and values are URL-encoded as UTF-8, so a
		// space becomes '+'.
		for (String key : params.keySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(URLEncoder.encode(key, "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode((String)params.get(key), "UTF-8"));
		}
		return sb.toString();
	}

	public static String getUsrURL(String userId) throws URISyntaxException {	
		String ssoRoorURL = HttpUtil.getRootUrl(AppConfiguration.getInstance().getJLIP_discovery());
		URI userURL = URI.create(ssoRoorURL).resolve(new StringBuilder("/users/").append(userId).toString());
		return userURL.toString();
	}
}

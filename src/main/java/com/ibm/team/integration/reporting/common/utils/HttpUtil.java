package com.ibm.team.integration.reporting.common.utils;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.configs.ThreadSafeServletContextHandler;
import com.ibm.team.integration.reporting.common.constants.ServletConstants;
import com.ibm.team.integration.reporting.common.exceptions.OauthHandleException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderValueParser;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.HttpParams;
import org.apache.log4j.Logger;

public class HttpUtil {
	
	private static Logger logger = Logger.getLogger(HttpUtil.class.getName());
	private static Map<String, Object> stateMap = new ConcurrentHashMap<String, Object>();
	
	public static void redirect(HttpResponse httpResponse, String redirectURI) {
		logger.trace(SGSMessages.getString("Redirect_message", redirectURI));
		httpResponse.setHeader("Location", redirectURI);
		httpResponse.setStatusCode(HttpServletResponse.SC_TEMPORARY_REDIRECT);
	}
	
	public static boolean isJSONRestRequest(HttpRequest request) {
		if (HttpUtil.isMimeTypeAcceptableExactly(request, "application/json", null)) return true;
		return false;
	}
	
	public static boolean isTurtleRestRequest(HttpRequest request) {		
		if(isMimeTypeAcceptableExactly(request, "application/x-turtle", null)) return true;
		if(isMimeTypeAcceptableExactly(request, "text/turtle", null)) return true;		
		return false;
	}
	public static boolean isRDFRestRequest(HttpRequest request) {
		boolean returnResult = false;
		if(isMimeTypeAcceptableExactly(request, "application/rdf+xml", null)) return true;
		return returnResult;
	}
	
	public static boolean isXMLRestRequest(HttpRequest request) {
		boolean returnResult = false;
		if(isMimeTypeAcceptableExactly(request, "application/xml", null)) return true;
		return returnResult;
	}
	
	public static boolean isHTMLRequest(HttpRequest request) {
		// XMLHttpRequests started from a browser should not count as a request for HTML
		Header[] requestedWithHeader = request.getHeaders("X-Requested-With");
		if (requestedWithHeader.length == 1 && requestedWithHeader[0].getValue().equals("XMLHttpRequest")) return false;
		if (HttpUtil.isMimeTypeAcceptableExactly(request, "text/html", null)) return true;
		if (HttpUtil.isMimeTypeAcceptableExactly(request, "application/xhtml+xml", null)) return true;		
		return !isRestRequest(request);
	}
	
	public static boolean isRestRequest(HttpRequest request) {
		if(isTurtleRestRequest(request)) return true;
		if(isXMLRestRequest(request)) return true;
		if(isRDFRestRequest(request)) return true;
		if(isJSONRestRequest(request)) return true;
		return false;
	}
	
	/**
	 * Returns true if the given MIME type equals one of the types in the
	 * request's Accept headers
	 * 
	 * @param request
	 *            non-null
	 * @param mimeType
	 *            MIME type for which to test, non-null, not empty
	 * @param parameters
	 *            not used
	 * @throws IllegalArgumentException
	 *             if request is null or mimeType is null or empty
	 */
	private static boolean isMimeTypeAcceptableExactly(HttpRequest request, String mimeType,
			Collection<String> parameters) {
		if (request == null)
			throw new IllegalArgumentException("request must not be null");
		if (mimeType == null || mimeType.length() == 0)
			throw new IllegalArgumentException("mimeType must not be null or empty");

		final String requestType = mimeType.trim().toLowerCase(Locale.ENGLISH);

		for (MediaRange entry : MediaRange.parse(HttpParseUtil.getHeaderValue("Accept", request))) {
			String entryType = entry.getType();
			if (entryType.equals(requestType)) {
				return true;
			}
		}
		return false;
	}
	

	public static boolean isKnownRestRequest(HttpRequest request) {
		if(!isRDFRestRequest(request) && !isXMLRestRequest(request)) {
			return false;
		}
		return true;
	}
	
	// expires the token cookies, using the default cookie names when none are given
	public static void setAccessTokenCookiesExpired(HttpResponse response, OAuthAccessToken token, String tokenCookieName, String tokenSecretCookieName, String cookiePath) {
		String key = tokenCookieName;
		if (key == null || key.length() == 0) {
			key = "jfs-oauth-access-token";
		}
		AuthenticationUtil.setSecureCookieHeader(response, key, token.token, cookiePath, new Date());
		key = tokenSecretCookieName;
		if (key == null || key.length() == 0) {
			key = "jfs-oauth-access_token-secret";
		}
		AuthenticationUtil.setSecureCookieHeader(response, key, token.secret, cookiePath, new Date());
	}
	public static void removeCookie(HttpResponse response, String tokenCookieName, String tokenSecretCookieName, String cookiePath) {
		AuthenticationUtil.setSecureCookieHeader(response, tokenCookieName, null, cookiePath, null);
		AuthenticationUtil.setSecureCookieHeader(response, tokenSecretCookieName, null, cookiePath, null);
	}
	public static void removeOauthTokenCookies(HttpRequest request, HttpResponse response, String cookiePath) {
		Header[] headers = request.getHeaders("Cookie");
		for (Header header : headers) {
			NameValuePair[] nameValues = BasicHeaderValueParser.parseParameters(header.getValue(), null);
			for (NameValuePair nameValue : nameValues) {
				if (nameValue.getName().indexOf("jfs-oauth-access-token") >= 0) {
					AuthenticationUtil.setSecureCookieHeader(response, nameValue.getName(), null, "/", null);
				}
				if (nameValue.getName().indexOf("jfs-oauth-access_token-secret") >= 0) {
					AuthenticationUtil.setSecureCookieHeader(response, nameValue.getName(), null, "/", null);
				}
			}
		}

	}
	public static OAuthAccessToken getPossibleJFSOAuthToken(HttpRequest request) {
		String accessTokenHolderName = null;
		String accessTokenSecretHolderName = null;
		Header[] headers = request.getHeaders("Cookie");
		for (Header header : headers) {
			NameValuePair[] nameValues = BasicHeaderValueParser.parseParameters(header.getValue(), null);
			for (NameValuePair nameValue : nameValues) {
				if (nameValue.getName().indexOf("jfs-oauth-access-token") >= 0) {
					accessTokenHolderName = nameValue.getName();
				}
				if (nameValue.getName().indexOf("jfs-oauth-access_token-secret") >= 0) {
					accessTokenSecretHolderName = nameValue.getName();
				}
			}
		}
		return OAuthHelper.getAccessTokenFromRequest(request, accessTokenHolderName, accessTokenSecretHolderName);
	}
	
	public static String getRootUrl(String fullURL) throws URISyntaxException {
		URI reqUri = new URI(fullURL);
		return new StringBuilder().append(reqUri.getScheme()).append("://").append(reqUri.getAuthority()).toString();
	}
	
	public static String getHostName(String fullURL) throws URISyntaxException {
		URI endPointURI = new URI(fullURL);
		int portNum = endPointURI.getPort();
		if (portNum > 0) {
			return new StringBuilder().append(endPointURI.getHost()).append(":").append(endPointURI.getPort()).toString();
		} else {
			return endPointURI.getHost();
		}
	}
	
	public static String getJTSAccessTokenHolderName (String authenticationServerURL) throws OauthHandleException {
		String appServerHostName = null;
		String autheticationHostName = null;
		try {
			autheticationHostName = getHostName(authenticationServerURL);
			appServerHostName = getHostName(AppConfiguration.getInstance().getServerRootURL());
		} catch (URISyntaxException urise) {
			autheticationHostName = authenticationServerURL;
		}
		return new StringBuilder().append(ServletConstants.ACCESS_TOKEN_HOLDER_NAME_PREFIX).append(appServerHostName).append(":").append(autheticationHostName).toString();
	}
	
	public static String getJTSAccessTokenSecretHolderName (String authenticationServerURL) throws OauthHandleException {
		String appServerHostName = null;
		String autheticationHostName = null;
		try {
			autheticationHostName = getHostName(authenticationServerURL);
			appServerHostName = getHostName(AppConfiguration.getInstance().getServerRootURL());
		} catch (URISyntaxException urise) {
			autheticationHostName = authenticationServerURL;
		}
		return new StringBuilder().append(ServletConstants.ACCESS_TOKEN_SECRET_HOLDER_NAME_PREFIX).append(appServerHostName).append(":").append(autheticationHostName).toString();
	}
	
	public static String getAccessTokenHolderNamePrefix () {
		String appServerHostName = null;
		try {
			appServerHostName = getHostName(AppConfiguration.getInstance().getServerRootURL());
		} catch (URISyntaxException urise) {
			;
		}
		return new StringBuilder().append(ServletConstants.ACCESS_TOKEN_HOLDER_NAME_PREFIX).append(appServerHostName).append(":").toString();
	}
	
	public static String getAccessTokenSecretHolderNamePrefix () {
		String appServerHostName = null;
		try {
			appServerHostName = getHostName(AppConfiguration.getInstance().getServerRootURL());
		} catch (URISyntaxException urise) {
			;
		}
		return new StringBuilder().append(ServletConstants.ACCESS_TOKEN_SECRET_HOLDER_NAME_PREFIX).append(appServerHostName).append(":").toString();
	}
	
	public static UserAccountBean popUserAccountByContext(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) throws IOException {
		UserAccountBean userAccount = getUserAccountByContext(request, servletContext);
		if (userAccount != null) {
			HttpUtil.removeUserIDByContext(request, response, servletContext);
			return userAccount;
		} else {
			return null;
		}
	}
	
	public static UserAccountBean popUserAccountByCookies(HttpServletRequest request, HttpServletResponse response) throws IOException {
		UserAccountBean userAccount = getUserAccountByCookies(request);
		if (userAccount != null) {
			HttpUtil.removeUserIDByCookies(request, response);
			return userAccount;
		} else {
			return null;
		}
	}
	public static String getUserURL(UserAccountBean userAccount) {
		if (userAccount == null) {
			return ServletConstants.EVERYONE_OWNERSHIP;
		} else {
			String ownerURL = userAccount.getUserURL();
			if (ownerURL != null && ownerURL.length() > 0) {
				return ownerURL;
			} else {
				return ServletConstants.EVERYONE_OWNERSHIP;
			}
		}
	}
	
	public static void addUserIDBySession(HttpServletRequest request, UserAccountBean userID) {
		HttpSession httpSession = request.getSession(true);
		httpSession.setAttribute(getAccountIDCookieName(), userID);
	}

	public static void addUserIDByCookies(HttpResponse response, UserAccountBean userID) {
		AuthenticationUtil.setSecureCookieHeader(response, getAccountIDCookieName(), encodeStr(userID.getUserName()), new StringBuilder().append("/").append(AppConfiguration.getInstance().getAppName()).toString(), null);
		AuthenticationUtil.setSecureCookieHeader(response, getAccountURLCookieName(), encodeStr(userID.getUserURL()), new StringBuilder().append("/").append(AppConfiguration.getInstance().getAppName()).toString(), null);
	}
	
	public static void addUserIDByContext(HttpResponse response, UserAccountBean userID, ServletContext servletContext, String authKey) {
		ThreadSafeServletContextHandler.setAttribute(servletContext, authKey, userID);
		AuthenticationUtil.setSecureCookieHeader(response, getAuthenticationKeyCookieName(), encodeStr(authKey), new StringBuilder().append("/").append(AppConfiguration.getInstance().getAppName()).toString(), null);
	}
	
	public static void addUserAccountToRequest(HttpServletRequest request, UserAccountBean userID) {
		if (userID != null) {
			request.setAttribute("userAccount", userID);
		}
	}
	
	public static UserAccountBean getUserAccountFromRequest(HttpServletRequest request) {
		return (UserAccountBean)request.getAttribute("userAccount");
	}
	
	public static UserAccountBean getUserAccountFromRequest(HttpRequest request) {
		HttpParams params = request.getParams();
		HttpServletRequest servletRequest = (HttpServletRequest)params.getParameter("com.ibm.team.jfs.servlet.request");
		if (servletRequest != null) {
			return getUserAccountFromRequest(servletRequest);
		} else {
			return null;
		}
	}
	
	public static void removeUserIDBySession(HttpServletRequest request) {
		HttpSession httpSession = request.getSession(false);
		if (httpSession != null) {
			httpSession.removeAttribute(getAccountIDCookieName());
		}
	}
	
	public static void removeUserIDByCookies(HttpServletRequest request, HttpServletResponse response) {
		HttpUtil.removeCookie(HttpUtil.getAccountIDCookieName(), new StringBuilder().append("/").append(AppConfiguration.getInstance().getAppName()).toString(), request, response);
		HttpUtil.removeCookie(HttpUtil.getAccountURLCookieName(), new StringBuilder().append("/").append(AppConfiguration.getInstance().getAppName()).toString(), request, response);
	}
	
	public static void removeUserIDByContext(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) throws IOException {
		String authKey = getAuthKey(request);
		if (authKey != null) {
			ThreadSafeServletContextHandler.removeAttribute(servletContext, authKey);
		}
		HttpUtil.removeCookie(HttpUtil.getAuthenticationKeyCookieName(), new StringBuilder().append("/").append(AppConfiguration.getInstance().getAppName()).toString(), request, response);
	}
	
	public static UserAccountBean getUserAccountbySession(HttpServletRequest request) throws IOException {
		if (!AppConfiguration.getInstance().isAuthenticationEnabled()) {
			return null;
		}
		HttpSession httpSession = request.getSession(false);
		if (httpSession != null) {
			UserAccountBean userAccount = (UserAccountBean)httpSession.getAttribute(getAccountIDCookieName());
			return userAccount;
		} else {
			return null;
		}
	}
	
	public static String generateAuthKey() {
		UUID uniqueKey = UUID.randomUUID();
		return new StringBuilder().append(uniqueKey.toString()).append(System.currentTimeMillis()).toString();
	}
	
	public static String getAuthKey(HttpServletRequest request) throws IOException {
		Enumeration headers = request.getHeaders("Cookie");
		while (headers.hasMoreElements()) {
			Object headerObj = headers.nextElement();
			String headerVal = null;
			if (headerObj instanceof Header) {
				Header header = (Header)headerObj;
				headerVal = header.getValue();
			} else if (headerObj instanceof String) {
				headerVal = (String)headerObj;
			}

			if (headerVal != null) {
				NameValuePair[] nameValues = BasicHeaderValueParser.parseParameters(headerVal, null);
				for (NameValuePair nameValue : nameValues) {
					if (getAuthenticationKeyCookieName().equals(nameValue.getName())) {
						return HttpUtil.decodeStr(nameValue.getValue());
					}
				}
			}
		}
		return null;
	}
	public static UserAccountBean getUserAccountByContext(HttpServletRequest request, ServletContext servletContext) throws IOException {
		if (!AppConfiguration.getInstance().isAuthenticationEnabled()) return null;
		String authKey = getAuthKey(request);
		if (authKey == null) {
			return null;
		} else {
			Object accountObj = ThreadSafeServletContextHandler.getAttribute(servletContext, authKey);
			if (accountObj instanceof UserAccountBean) {
				return (UserAccountBean)accountObj;
			} else {
				return null;
			}
		}
	}
	
	
	public static UserAccountBean getUserAccountByCookies(HttpServletRequest request) throws IOException {
		if (!AppConfiguration.getInstance().isAuthenticationEnabled()) return null;
		Enumeration headers = request.getHeaders("Cookie");
		String account_name = null;
		String account_url = null;
		while (headers.hasMoreElements()) {
			Object headerObj = headers.nextElement();
			String headerVal = null;
			if (headerObj instanceof Header) {
				Header header = (Header)headerObj;
				headerVal = header.getValue();
			} else if (headerObj instanceof String) {
				headerVal = (String)headerObj;
			}

			if (headerVal != null) {
				NameValuePair[] nameValues = BasicHeaderValueParser.parseParameters(headerVal, null);
				for (NameValuePair nameValue : nameValues) {
					if (getAccountIDCookieName().equals(nameValue.getName())) {
						account_name = HttpUtil.decodeStr(nameValue.getValue());
					}
					if (getAccountURLCookieName().equals(nameValue.getName())) {
						account_url = HttpUtil.decodeStr(nameValue.getValue());
					}
				}
			}
		}
		if (account_name == null && account_url == null) {
			return null;
		} else {
			if (account_name == null) {
				account_name = "";
			}
			if (account_url == null) {
				account_url = "";
			}
			return new UserAccountBean(account_url, account_name);
		}
	}
		
	private static String encodeStr(String str) {
		String encodeStr = new StringBuilder().append(ServletConstants.USER_ENCODE_KEY).append(str).toString();
		byte[] encodedBytes = Base64.encodeBase64(encodeStr.getBytes());
		String encodedStr = new String(encodedBytes);
		return encodedStr;
	}
	
	private static String decodeStr(String encodedStr) {
		if (encodedStr == null || encodedStr.length() == 0) {
			return null;
		}
		byte[] decodedBytes = Base64.decodeBase64(encodedStr.getBytes());
		String decodedStr = new String(decodedBytes);
		String encode_key;
		String encode_content = null;
		try {
			encode_key = decodedStr.substring(0, ServletConstants.USER_ENCODE_KEY.length());
			if (ServletConstants.USER_ENCODE_KEY.equals(encode_key)) {
				encode_content =  decodedStr.substring(ServletConstants.USER_ENCODE_KEY.length());
			}
		    return encode_content;
		} catch (Exception e) {
			logger.error(e);
			return null;
		}
	}
	
	public static void removeCookie(String cookieKey, String contextPath, HttpServletRequest request, HttpServletResponse response) {
		Cookie expiredUserAccCookie = new Cookie(cookieKey, "");
		expiredUserAccCookie.setMaxAge(0);
		expiredUserAccCookie.setPath(contextPath);
		if (request.isSecure()) {
			expiredUserAccCookie.setSecure(true);
		}
		response.addCookie(expiredUserAccCookie);
	}
	
	public static String getAccountIDCookieName() {
		return new StringBuilder().append("u_").append(AppConfiguration.getInstance().getAppURL()).toString();
	}
	
	public static String getAccountURLCookieName() {
		return new StringBuilder().append("uurl_").append(AppConfiguration.getInstance().getAppURL()).toString();
	}
	
	public static String getAuthenticationKeyCookieName() {
		return new StringBuilder().append("k_").append(AppConfiguration.getInstance().getAppURL()).toString();
	}
	
	public static String getWhoAmIServiceCookieName() {
		return new StringBuilder().append("whoamicookie").append(AppConfiguration.getInstance().getAppURL()).toString();
	}
	
	public static String getAppUrl(HttpServletRequest request) {
		String appRootUrl = AppConfiguration.getInstance().getAppURL();
		if (null == appRootUrl || appRootUrl.length() == 0) {
			appRootUrl = getAppUrlByRequest(request);
		}
		if (appRootUrl == null) {
			return null;
		} else {
			appRootUrl = appRootUrl.endsWith("/") ? appRootUrl : appRootUrl.concat("/");
			return appRootUrl;
		}
	}
	
	public static String getAppRootUrByRequest(HttpServletRequest request) {
		if (request == null) {
			return null;
		}
		URI reqUri = URI.create(request.getRequestURL().toString());
		String appRootUrl = new StringBuilder().append(reqUri.getScheme()).append("://").append(reqUri.getAuthority()).toString();
		appRootUrl = appRootUrl.endsWith("/") ? appRootUrl : appRootUrl.concat("/");
		return appRootUrl;
	}
	
	public static String getAppUrlByRequest(HttpServletRequest request) {
		if (request == null) {
			return null;
		}
		String appRootUrl = getAppRootUrByRequest(request);
		if (appRootUrl == null || appRootUrl.length() <=0) {
			return null;
		}
		URI serverRootUri = URI.create(appRootUrl);
		String appURL = serverRootUri.resolve(request.getContextPath()).toString();
		appURL = appURL.endsWith("/") ? appURL : appURL.concat("/");
		return appURL;
	}
	
	public static Map<String, String>  getSingleValueQueryParams(InputStream is) throws IOException {
		return getSingleValueQueryParams(new InputStreamReader(is));
	}

	public static Map<String, String>  getSingleValueQueryParams(Reader r) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		StreamTokenizer st = new StreamTokenizer(r);
	    st.wordChars(-128, '%');
	    st.wordChars('\'',(int)127);
	    st.whitespaceChars('&', '&');
	    while (st.nextToken() != StreamTokenizer.TT_EOF){
	        String[] nvPair = st.sval.split("=", 2);
	        params.put(URLDecoder.decode(nvPair[0], "UTF-8"), URLDecoder.decode(nvPair[1], "UTF-8"));

	    }
		return params;
	}
	
	public static String getServerRootURLByJTSURL(String jtsRootURL) {
		if (jtsRootURL != null) {
			URI jtsRootURI = URI.create(jtsRootURL);
			String serverRootURL = new StringBuilder().append(jtsRootURI.getScheme()).append("://").append(jtsRootURI.getAuthority()).toString();
			serverRootURL = serverRootURL.endsWith("/") ? serverRootURL : serverRootURL.concat("/");
			return serverRootURL;
		} else {
			return null;
		}
	}
	
	/**
	 * Validate a string to be a URI
	 *
	 * @param uriStr
	 *            the string to process
	 * @return true, if the string is an absolute URI
	 */
	public static boolean validateAbsoluteURL(String uriStr) {
		URI uri;
		try {
			uri = new URI(uriStr);
		} catch (URISyntaxException e) {
			return false;
		}

		if (!uri.isAbsolute()) {
			return false;
		}
		return true;
	}
	
	public static String getResponseContentType(HttpRequest request) {
		String accept = HttpParseUtil.getHeaderValue("Accept", request);
		if (accept != null) {
			return accept;
		} else {
			String method = request.getRequestLine().getMethod();
			if (HttpConstants.HttpMethod.PUT.toString().equals(method) || HttpConstants.HttpMethod.POST.toString().equals(method)) {
				String contentType = HttpParseUtil.getHeaderValue("Content-Type", request);
				return contentType;
			} else {
				return "application/rdf+xml";
			}
		}
	}
	
	public static String getResponseContentType(HttpServletRequest servletRequest) {
		String accept = servletRequest.getHeader("Accept");
		if (accept != null) {
			return accept;
		} else {
			String method = servletRequest.getMethod();
			if (HttpConstants.HttpMethod.PUT.toString().equals(method) || HttpConstants.HttpMethod.POST.toString().equals(method)) {
				String contentType = servletRequest.getContentType();
				return contentType;
			} else {
				return "application/rdf+xml";
			}
		}
	}
	public static String getRDFDataFormat(String acceptable) {
		if (acceptable == null || acceptable.length() == 0) {
			return null;
		}
		String acceptableContentype = acceptable.split(";")[0];
		for ( Map.Entry<String, String> entry : ServletConstants.ContentType_TO_RDFDataFormat_Map.entrySet() ) {
		   if (entry.getKey().equals(acceptableContentype)) {
			   return entry.getValue();
		   }
		}
		return null;
	}

	public static String getContentTypeByRDFFormat(String rdfDataFormat)
	{
		if (rdfDataFormat == null || rdfDataFormat.length() == 0) {
			return "";
		}
		for ( Map.Entry<String, String> entry : ServletConstants.ContentType_TO_RDFDataFormat_Map.entrySet() ) {
		   if (entry.getValue().equals(rdfDataFormat)) {
			   return entry.getKey();
		   }
		}
		return "";
	}
	
	public static boolean isHTMLRequest(String acceptable) {
		if (acceptable == null || acceptable.length() == 0) {
			return false;
		}
		HttpRequest request = new BasicHttpRequest(HttpConstants.HttpMethod.GET.toString(), "/");
		request.setHeader("Accept", acceptable);
		return isHTMLRequest(request);
	}
	
	public static boolean isTurtleRequest(String acceptable) {
		if (acceptable == null || acceptable.length() == 0) {
			return false;
		}
		HttpRequest request = new BasicHttpRequest(HttpConstants.HttpMethod.GET.toString(), "/");
		request.setHeader("Accept", acceptable);
		return isTurtleRestRequest(request);
	}
	
	public static boolean isRDFRestRequest(String acceptable) {
		if (acceptable == null || acceptable.length() == 0) {
			return false;
		}
		HttpRequest request = new BasicHttpRequest(HttpConstants.HttpMethod.GET.toString(), "/");
		request.setHeader("Accept", acceptable);
		return isRDFRestRequest(request);
	}
	
	public static boolean isXMLRestRequest(String acceptable) {
		if (acceptable == null || acceptable.length() == 0) {
			return false;
		}
		HttpRequest request = new BasicHttpRequest(HttpConstants.HttpMethod.GET.toString(), "/");
		request.setHeader("Accept", acceptable);
		return isXMLRestRequest(request);
	}
	
	public static String addUTF8CharSetToContentType (String contentType) {
		int charSetIndex = contentType.indexOf(";");
		if (charSetIndex > 0) {
			return contentType;
		} else {
			return new StringBuilder().append(contentType).append("; charset=").append("UTF-8").toString();
		}
	}
	
	public static String getContentType(HttpResponse httpResponse) {
		Header[] ctHeaders = httpResponse.getHeaders("Content-Type");
		for (Header ctHeader : ctHeaders) {
			String name = ctHeader.getName();
			String value = ctHeader.getValue();
			if ("Content-Type".equals(name)) {
				return value;
			}
		}
		return "";
	}
	
	public static String[] getBasicAuthCredential(HttpRequest request) {
		if (request == null) {
			return null;
		}
		Header[] authHeaders = request.getHeaders("Authorization");
		if (authHeaders == null) {
			return null;
		}
		for (Header h : authHeaders) {
			String val = h.getValue();
			StringTokenizer st = new StringTokenizer(val);
			String type = st.nextToken();

			if ("Basic".equals(type)) {
				if (st.hasMoreTokens()) {
					String credentials = st.nextToken();
					byte[] decodeHeader = Base64.decodeBase64(credentials.getBytes());
					String userCredtial = new String(decodeHeader);
					String[] creds = userCredtial.split(":", 2);
					return creds;
				}
			}
		}
		return null;
	} 
	
	/**
	 * Stores state information under the given key.
	 * @param key
	 * @param stateInfo
	 */
	public static void putIntoMap(String key, Object stateInfo) {
		stateMap.put(key, stateInfo);
	}
	
	public static Object popFromMap(String key) throws IOException {
		Object stateObj = stateMap.get(key);
		if ( stateObj != null ) {
			stateMap.remove(key);
		} 
		return stateObj;
	}

	public static Object getFromMap(String key) throws IOException {
		return stateMap.get(key);
	}
	
	public static Object removeFromMap(String key) throws IOException {
		return stateMap.remove(key);
	}
	
	public static boolean isRestRequestPassCSRF(HttpServletRequest request) {
		String content_type = request.getContentType();
		String rdfDataFormat = HttpUtil.getRDFDataFormat(content_type);
		if (rdfDataFormat != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public static Locale localeFromRequest(HttpServletRequest request) {
		return localeFromRequest(request, null, null);
	}

	public static Locale localeFromRequest(HttpServletRequest request, String langParam, String countryParam) {
		if (langParam == null) {
			langParam = "lang";
		}

		if (countryParam == null) {
			countryParam = "country";
		}

		String language = request.getParameter(langParam);
		String country = request.getParameter(countryParam);

		Locale locale;
		if (language == null) {
			locale = Locale.US;
		} else {
			if (country == null) {
				locale = new Locale(language);
			} else {
				locale = new Locale(language, country);
			}
		}

		return locale;
	}

}

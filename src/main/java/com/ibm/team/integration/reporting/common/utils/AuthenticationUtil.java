/*
 * Reads and writes OAuth access-token cookies and resolves the logged-in user's account through
 * HTTP calls that carry an OAuth context. getUserAccount(request, ...) pulls the token and secret
 * from request cookies, uses discovery to find the current-user service, GETs it for the user URL,
 * then GETs that URL as RDF to read the name and email. Results are kept in the shared
 * UserAccountCache, which is checked before any HTTP call. Most failures return null after logging
 * rather than throwing. The cookie setters write the same default cookie names that the reader
 * falls back to.
 */
package com.ibm.team.integration.reporting.common.utils;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.integration.reporting.common.auth.HTTPClientManager;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.cache.UserAccountCache;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.OauthHandleException;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.discovery.IServiceResource;
import com.ibm.team.jfs.app.http.util.CookieUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHeaderValueParser;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class AuthenticationUtil {

	private static Logger logger = Logger.getLogger(AuthenticationUtil.class.getName());

	/**
	 * parse the OAuthAccessToken from the HttpServletRequest header Cookie
	 * 
	 * @param request
	 * @return null if no cookiename found with tokenCookieName and tokenSecretCookieName
	 */
	public static OAuthAccessToken getAccessTokenFromRequest(HttpServletRequest request, String tokenCookieName,
			String tokenSecretCookieName) {
		String token = "";
		if (tokenCookieName == null || tokenCookieName.length() == 0) {
			tokenCookieName = "jfs-oauth-access-token";
		}
		String secret = "";
		if (tokenSecretCookieName == null || tokenSecretCookieName.length() == 0) {
			tokenSecretCookieName = "jfs-oauth-access_token-secret";
		}
		// The Cookie header may appear more than once, so every header is parsed. Elements may be
		// Header objects or plain strings, and anything else is skipped. parseParameters splits on
		// ';' and ',' into name=value pairs. If a name repeats, the last pair seen wins, for
		// example "a=1; a=2" leaves the value "2".
		for (Enumeration<?> en = request.getHeaders("Cookie"); en.hasMoreElements();) {
			Object headerObj = en.nextElement();
			String headerVal = null;
			if (headerObj instanceof Header) {
				Header header = (Header) headerObj;
				headerVal = header.getValue();
			} else if (headerObj instanceof String) {
				headerVal = (String) headerObj;
			}
			if (headerVal != null) {
				NameValuePair[] pairs = BasicHeaderValueParser.parseParameters(headerVal, null);
				for (NameValuePair pair : pairs) {
					if (tokenCookieName.equals(pair.getName())) {
						token = pair.getValue();
					}
					if (tokenSecretCookieName.equals(pair.getName())) {
						secret = pair.getValue();
					}
				}
			}
		}

		// A token without its secret is unusable, so an empty value for either gives null. For
		// example, "jfs-oauth-access-token=abc" with no secret cookie returns null.
		if (token == null || token.length() <= 0) {
			return null;
		}
		if (secret == null || secret.length() <= 0) {
			return null;
		}

		return new OAuthAccessToken(token, secret);
	}

	/**
	 * The request is not read. The fixed functional-user URL goes through the URL-only lookup,
	 * which can answer from the cache or build the account locally.
	 */
	public static UserAccountBean getFunctionalUserAccount(HttpServletRequest request) throws IOException {
		return getUserAccount(UserAccountBean.FUNCTIONAL_USER_URL);
	}

	/**
	 * Resolves the account in four steps: cookie names derived from the discovery URL, the cookie
	 * token, the current-user URL, then the account. A missing token, missing consumer properties
	 * or a failed lookup each give null. OauthHandleException is logged and also gives null, while
	 * IOException propagates.
	 */
	public static UserAccountBean getUserAccount(HttpServletRequest request, String jtsDiscoveryURL, OAuthConsumerProperties consumerProperties) throws IOException {
				
		UserAccountBean userAccount = null;
		try {

			String hostURL = jtsDiscoveryURL;
			String tokenCookieName = HttpUtil.getJTSAccessTokenHolderName(hostURL);
			String secretCookieName = HttpUtil.getJTSAccessTokenSecretHolderName(hostURL);
			
			OAuthAccessToken token = AuthenticationUtil.getAccessTokenFromRequest(request, tokenCookieName, secretCookieName);
			if (token == null) {
				return null;
			}

			if (consumerProperties == null) {
				//the oauth properties is not available, skip
				return null;
			}

			// The token and consumer properties are stored in the context so the HTTP client can
			// sign both follow-up GETs with them.
			HttpContext context = new BasicHttpContext();
			OAuthContextUtil.setOAuthAccessToken(context, token);
			OAuthContextUtil.setOAuthConsumerProperties(context, consumerProperties);
			logger.trace(SGSMessages.getString(SGSMessages.BaseService_set_accessToken_to_context));
			String userURL = getCurrentUserURL(context, hostURL);
			if (userURL == null) {
				return null;
			}
			return getUserAccount(context, userURL);

		} catch (OauthHandleException e) {
			logger.error(e.getTranslatedExceptionCodeMsg(), e);
		}

		return userAccount;
	}

	/**
	 * Get jts current user's service uri
	 * 
	 * @param jtsDiscoveryURL
	 * @throws IOException
	 */
	public static String getCurrentUserServiceUri(String jtsDiscoveryURL) throws IOException {
		// The discovery URI is set for the app group before the helper is fetched, because the
		// helper is resolved from that setting. It is process-wide state that later calls on any
		// thread will see.
		Discovery.setDiscoveryServiceUriForAppGroup(jtsDiscoveryURL);

		IServiceResource userServiceDescription = null;

		IDiscoveryHelper helper = Discovery.getHelperForAppGroup();
		if (helper != null) {
			userServiceDescription = helper.getService("http://galbenia.net/xmlns/foundation/1.0/CurrentUser", null);
		}
		if (userServiceDescription == null) {
			logger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Cannot_find_currentUserServiceDes"));
			return null;
		}

		// The service URI is the resource URI of the service property on the discovered
		// description.
		return userServiceDescription.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service").getResourceURI();
	}

	/**
	 * get current login user's UserURl(.../users/user}
	 * 
	 * @param context
	 * @throws IOException
	 */
	private static String getCurrentUserURL(HttpContext context, String jtsDiscoveryURL) throws IOException {
		// The current-user service answers with the user's URL as its whole response body, so the
		// body text is returned as the URL.
		String currentUserServiceUri = getCurrentUserServiceUri(jtsDiscoveryURL);
		if (currentUserServiceUri == null) {
			logger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Cannot_find_currentUserServiceURL"));
			return null;
		}

		HttpGet get = new HttpGet(currentUserServiceUri);
		get.addHeader("Accept", "application/rdf+xml");

		HttpClient httpClient = HTTPClientManager.getJazzHttpClient();
		HttpResponse jfsResponse = null;
		try {
			try {
				jfsResponse = httpClient.execute(get, context);
			} catch (OAuthInvalidOrExpiredTokenException e) {
				logger.warn(SGSMessages.getString(SGSMessages.DataService_reservice_needed), e);
				return null;
			}

			if (jfsResponse == null) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Unexpected_response1"));
				return null;
			}

			int statusCode = jfsResponse.getStatusLine().getStatusCode();
			// A non-200 status returns null without logging.
			if (statusCode != HttpStatus.SC_OK) {
				return null;
			}

			if (jfsResponse.getEntity() == null) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Unexpected_response2"));
				return null;
			}
			String userUri = EntityUtils.toString(jfsResponse.getEntity());
			if (userUri == null || userUri.length() <= 0) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Unexpected_response3"));
				return null;
			}
			return userUri;
		}

		finally {
			// This block runs on every exit after the request, including the early null returns,
			// and closes the response content stream. A failure while closing is logged only at
			// trace level, so it never hides the method's result.
			try {
				if (jfsResponse != null && jfsResponse.getEntity() != null && jfsResponse.getEntity().getContent() != null) {
					jfsResponse.getEntity().getContent().close();
					logger.trace(SGSMessages.getString("HTTPCLient_CloseIS"));
				}
			} catch (Exception ie) {
				logger.trace("An error occurred when trying to close the http repsonse input stream", ie); //$NON-NLS-1$
			}
		}

	}

	/**
	 * Looks up the account for a URL with no user token. The cache is checked first. Then the
	 * functional user is built locally. Otherwise the URL is fetched using the app's consumer
	 * properties and an empty token. Any exception in that fetch is logged and leaves null.
	 */
	public static UserAccountBean getUserAccount(String userURL) {
		UserAccountBean userAccount = UserAccountCache.INSTANCE.getCachedUserData(userURL);
		
		if (userAccount == null) {
			// The text after the last '/' is compared. For ".../users/NAME" that text is "NAME".
			// With no '/', lastIndexOf gives -1, so the whole string is compared.
			if (userURL.substring(userURL.lastIndexOf('/') + 1).equals(UserAccountBean.FUNCTIONAL_USER)) {
				userAccount = new UserAccountBean(UserAccountBean.FUNCTIONAL_USER_URL, UserAccountBean.FUNCTIONAL_USER);
				userAccount.setFunctionalUser(true);
				//cache it for other user;
				UserAccountCache.INSTANCE.cacheUserData(userAccount);
			}
		}
		
		if (userAccount == null) {
			try {
				OAuthConsumerProperties consumerProperties = AppConfiguration.getInstance().getOauthConsumerPoperties();
				
	
				HttpContext httpContext = new BasicHttpContext();
			
				//use OAuthAccessToken("","") to get the user info 
				OAuthContextUtil.setOAuthAccessToken(httpContext, new OAuthAccessToken("",""));
			
				OAuthContextUtil.setOAuthConsumerProperties(httpContext, consumerProperties);
				userAccount = getUserAccount(httpContext, userURL);
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage(), e);
			}
		}
		
		return userAccount;
	}
	
	public static UserAccountBean getUserAccount(HttpContext context, String userURL) throws IOException {
		// A cache hit skips the HTTP fetch. A new account is cached only when getUserName returns
		// properties. A null result is not cached, so the next call tries the fetch again.
		UserAccountBean userData = UserAccountCache.INSTANCE.getCachedUserData(userURL);
		if (userData == null) {
			String[] userProperties = getUserName(context, userURL);
			if (userProperties != null && userProperties.length > 0) {
				userData = new UserAccountBean(userURL, userProperties);
				UserAccountCache.INSTANCE.cacheUserData(userData);
			}
		}
		return userData;
	}

	/**
	 * get user's name from user URL
	 * 
	 * @param context
	 * @param userURL
	 * @throws IOException
	 */
	private static String[] getUserName(HttpContext context, String userURL) throws IOException {
		// Fetches the user URL as RDF and returns a two-element array: index 0 holds the foaf name
		// and index 1 holds the decoded email. Index 1 stays null when the model has no mbox
		// property. Returns null on a token error, a null response, a non-200 status, a missing
		// entity, an absent model, or a missing user or name.
		logger.trace("enter getUserName");
		HttpGet get = new HttpGet(userURL);
		get.addHeader("Accept", "application/rdf+xml");

		HttpClient httpClient = HTTPClientManager.getJazzHttpClient();
		HttpResponse jfsResponse = null;
		try {
			try {
				jfsResponse = httpClient.execute(get, context);
			} catch (OAuthInvalidOrExpiredTokenException e) {
				logger.warn(SGSMessages.getString(SGSMessages.DataService_reservice_needed), e);
				return null;
			}

			if (jfsResponse == null) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Unexpected_response1"));
				return null;
			}

			int statusCode = jfsResponse.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				return null;
			}

			if (jfsResponse.getEntity() == null) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Unexpected_response2"));
				return null;
			}

			Model model = null;
			RDFEntity entity = new RDFEntity(jfsResponse.getEntity());
			model = entity.getModel();
			String[] userProperties = new String[2];
			if (model != null) {
				// The user resource is looked up by the same URL that was requested, so the RDF
				// must describe the user under that exact URI.
				Resource user = model.getResource(userURL);
				Property name = model.getProperty("http://xmlns.com/foaf/0.1/name");
				if (user != null && name != null) {
					String userName = user.getProperty(name).getString();
					userProperties[0] = userName;

					// add the email
					Property mbox = model.getProperty("http://xmlns.com/foaf/0.1/mbox");
					if (mbox != null) {
						String userMbox = user.getProperty(mbox).getObject().toString();

						// strip the 7-character scheme prefix of the mbox URI
						userMbox = userMbox.substring(7, userMbox.length());
						// URLDecoder turns percent escapes such as "%40" into '@' and '+' into a
						// space.
						userMbox = URLDecoder.decode(userMbox, "UTF-8");

						userProperties[1] = userMbox;

					}

				} else {
					logger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Unexpected_response3"));
					return null;
				}
			} else {
				logger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Unexpected_response3"));
				return null;
			}
			return userProperties;
		}

		finally {
			// Closes the response stream on every exit path, including the early null returns and
			// exceptions thrown while reading the model.
			try {
				if (jfsResponse != null && jfsResponse.getEntity() != null && jfsResponse.getEntity().getContent() != null) {
					jfsResponse.getEntity().getContent().close();
					logger.trace(SGSMessages.getString("HTTPCLient_CloseIS"));
				}
			} catch (Exception ie) {
				logger.trace("An error occurred when trying to close the http repsonse input stream", ie); //$NON-NLS-1$
			}
		}
	}
	
	
	/**
	 * Null arguments are rejected before any header is written, so the response never gets only
	 * one of the two cookies. The default names match those used by getAccessTokenFromRequest, so
	 * cookies written here can be read back.
	 */
	public static void setAccessTokenAsCookies(HttpResponse response, OAuthAccessToken token, String tokenCookieName, String tokenSecretCookieName, String cookiePath) {
        if (response == null) throw new IllegalArgumentException("HttpResponse must not be null"); //$NON-NLS-1$
        if (token == null) throw new IllegalArgumentException("OAuthAccessToken token must not be null"); //$NON-NLS-1$
        if (token.token == null) throw new IllegalArgumentException("OAuthAccessToken.token must not be null"); //$NON-NLS-1$
        if (token.secret == null) throw new IllegalArgumentException("OAuthAccessToken.secret must not be null"); //$NON-NLS-1$

        String key;

        key = tokenCookieName;
        if (key == null || key.length() == 0) {
        	key = "jfs-oauth-access-token";
        }
     
        setSecureCookieHeader(response, key, token.token, cookiePath, null);
        
        key = tokenSecretCookieName;
        if (key == null || key.length() == 0) {
        	key = "jfs-oauth-access_token-secret";
        }
        setSecureCookieHeader(response, key, token.secret, cookiePath, null);
       
    }
	
	
	/**
	 * Needs a current ServletThreadContext with a servlet request on this thread. The secure flag
	 * is added only when that request came over HTTPS. For example, "k=v; path=/p" becomes "k=v;
	 * path=/p;secure".
	 */
	public static void setSecureCookieHeader(HttpResponse response, String key, String value, String cookiePath, Date expiration) {
		String cookieValue = CookieUtil.createSetCookieHeader(key, value, cookiePath, expiration);
		ServletThreadContext servletThreadContext = ServletThreadContext.getCurrent();
		HttpServletRequest servletRequest = servletThreadContext.getServletRequest();
		if(servletRequest.isSecure()) {
			//if running in https, set the cookie secure
			cookieValue+=";secure";
		}
		
		response.addHeader("set-cookie", cookieValue);
	}
	
	/**
	 * Unlike the HttpResponse overload, this version adds the secure flag every time, whatever the
	 * request's scheme. It also needs no thread context.
	 */
	public static void setSecureCookieHeader(HttpServletResponse response, String key, String value, String cookiePath, Date expiration) {
	   	
		String cookieValue = CookieUtil.createSetCookieHeader(key, value, cookiePath, expiration);
		cookieValue+=";secure";
		
		response.addHeader("set-cookie", cookieValue);
	}
	
}

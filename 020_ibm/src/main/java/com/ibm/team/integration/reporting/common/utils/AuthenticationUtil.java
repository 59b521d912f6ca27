/*
 * Resolves the OAuth 1.0 access token and user account behind a servlet request, and writes tokens
 * back to clients as cookies. A token comes either from Cookie headers or from an Authorization
 * header that is validated against a check-auth URL found through discovery. An account is built
 * in three steps: ask the current-user service for the user URL, read the name and mailbox from
 * that user's RDF, then probe four role names. Accounts are kept in UserAccountCache. OAuth
 * provider URLs are read from the rootservices document next to the discovery URL and kept in a
 * static map keyed by discovery URL. Most failures are logged and become a null result.
 */
package com.ibm.team.integration.reporting.common.utils;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.integration.reporting.common.auth.HTTPClientManager;
import com.ibm.team.integration.reporting.common.auth.HttpContextFactory;
import com.ibm.team.integration.reporting.common.auth.IAuthInfoProvider;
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
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.CookieUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.oauth.OAuthRequestException;
import com.ibm.team.jfs.app.oauth.OAuthUnauthorizedException;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.jfs.internal.app.servlet.util.HttpTransformUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

@SuppressWarnings("deprecation")
public class AuthenticationUtil {

	private static Logger logger = Logger.getLogger(AuthenticationUtil.class.getName());

	/**
	 * Namespace prefix for the four property names below, which pick the OAuth URL statements out
	 * of the rootservices RDF model in getOAuthProviderProperties.
	 */
	private static final String JFS_NS = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/"; //$NON-NLS-1$
	private static final String JFS_REQUEST_TOKEN_PROP = JFS_NS + "oauthRequestTokenUrl"; //$NON-NLS-1$
	private static final String JFS_USER_AUTH_PROP = JFS_NS + "oauthUserAuthorizationUrl"; //$NON-NLS-1$
	private static final String JFS_ACCESS_TOKEN_PROP = JFS_NS + "oauthAccessTokenUrl"; //$NON-NLS-1$
	private static final String JFS_CONSUMER_KEY_PROP = JFS_NS + "oauthRequestConsumerKeyUrl"; //$NON-NLS-1$

	/**
	 * Marker searched for in a discovery URL; the text before it, plus its leading slash, is the
	 * base to which "rootservices" is appended.
	 */
	private static final String JTS_DISCOVERY_SEGMENT = "/discovery"; //$NON-NLS-1$

	/**
	 * Extend OAuthProviderProperties to provide request consumerKey Url
	 */
	public static class OAuthProviderPropertiesRB extends OAuthProviderProperties {

		/**
		 * Holds the text form of the consumer-key statement's object from rootservices; it is the
		 * only value added on top of the three URLs kept by the superclass.
		 */
		public String requestConsumerKeyUrl = null;

		public OAuthProviderPropertiesRB(String requestTokenURL, String userAuthorizationURL, String accessTokenURL, String requestConsumerKeyUrl) {
			super(requestTokenURL, userAuthorizationURL, accessTokenURL);
			this.requestConsumerKeyUrl = requestConsumerKeyUrl;
		}
	}

	/**
	 * Keyed by discovery URL and filled only by getOAuthProviderProperties after a successful
	 * parse; nothing in this class removes entries, so a cached value lasts for the life of the
	 * class.
	 */
	private static final Map<String, OAuthProviderPropertiesRB> oauthProviderCache = new HashMap<String, OAuthProviderPropertiesRB>();

	/**
	 * Utility function for retrieving JFS OAuth 1.0 token information from a
	 * request (typically from a cookie in the request). NOTE that this method
	 * does not automatically validate that the token information is still valid.
	 * 
	 * @param request
	 *            current HttpServletRequest
	 * @param tokenCookieName
	 *            Name of Cookie holding OAuth 1.0 token or null to use default
	 *            ('jfs-oauth-access-token')
	 * @param tokenSecretCookieName
	 *            Name of Cookie holding OAuth 1.0 token secret or null to use
	 *            default ('jfs-oauth-access_token-secret')
	 * @return OAuthAccessToken object or null if a token and secret could not
	 *         be read.
	 */
	public static OAuthAccessToken getAccessTokenFromRequest(HttpServletRequest request, String tokenCookieName, String tokenSecretCookieName) {

		// Starts empty rather than null, so a request with no matching cookie fails the length
		// checks at the end and returns null.
		String token = ""; //$NON-NLS-1$
		String tokenKey = tokenCookieName;

		if (tokenKey == null || tokenKey.length() == 0) {
			tokenKey = "jfs-oauth-access-token"; //$NON-NLS-1$
		}

		String secret = ""; //$NON-NLS-1$
		String secretKey = tokenSecretCookieName;
		if (secretKey == null || secretKey.length() == 0) {
			secretKey = "jfs-oauth-access_token-secret"; //$NON-NLS-1$
		}

		// Every Cookie header is scanned and every name/value pair in it is compared, so if a name
		// appears more than once the last occurrence wins; for example, a header "a=1;
		// jfs-oauth-access-token=abc" sets token to "abc" under the default name.
		Enumeration headers = request.getHeaders("Cookie"); //$NON-NLS-1$
		while (headers.hasMoreElements()) {
			Object headerObj = headers.nextElement();
			String headerVal = null;
			// Header elements may arrive as HttpCore Header objects or as plain strings; elements
			// of any other type are skipped.
			if (headerObj instanceof org.apache.http.Header) {
				org.apache.http.Header header = (org.apache.http.Header) headerObj;
				headerVal = header.getValue();
			} else if (headerObj instanceof String)
				headerVal = (String) headerObj;

			if (headerVal != null) {
				org.apache.http.NameValuePair[] nameValues = org.apache.http.message.BasicHeaderValueParser.parseParameters(headerVal, null);
				for (org.apache.http.NameValuePair nameValue : nameValues) {
					if (tokenKey.equals(nameValue.getName())) {
						token = nameValue.getValue();
					}
					if (secretKey.equals(nameValue.getName())) {
						secret = nameValue.getValue();
					}
				}
			}
		}

		// Both values must be non-empty; the parser can also yield a null value for a pair with no
		// '=', which this check rejects as well.
		if (token != null && token.length() > 0 && secret != null && secret.length() > 0) {
			return new OAuthAccessToken(token, secret);
		}
		return null;
	}

	public static OAuthAccessToken getAccessTokenInAuthenticationHeader(HttpServletRequest request, HttpServletResponse response) throws IOException, OAuthRequestException, JfsHttpException {

		// With no servlet registered in AppConfiguration the request cannot be converted to an
		// HttpCore request, so no header token can be read.
		HttpServlet servlet = AppConfiguration.getInstance().getServlet();
		if (servlet == null) {
			return null;
		}

		HttpRequest httpRequest = null;
		try {
			// OAuthHelper works on HttpCore requests, so the servlet request is converted first;
			// if conversion fails the method returns null instead of propagating the error.
			httpRequest = HttpTransformUtil.createHttpRequest(servlet, request, response, new BasicHttpParams());
		} catch (HttpException e) {
			logger.trace("catch " + e.getClass().getName() + " exception when calling hasAccessTokenInAuthenticationHeader");
			return null;
		}

		boolean hasAuthen = OAuthHelper.hasAuthorizationHeader(httpRequest);
		if (hasAuthen) {
			logger.trace("The request has authorization header");

			String checkAuthURI;
			try {
				// getCheckAuthUri throws rather than returning null when the URL cannot be found;
				// here that case is written to the client through HttpServletErrHandler before
				// null is returned.
				checkAuthURI = getCheckAuthUri(AppConfiguration.getInstance().getJts_discovery());
			} catch (OauthHandleException e1) {
				logger.error(e1.getTranslatedExceptionCodeMsg(), e1);
				HttpServletErrHandler.handleKnownException(request, response, e1);
				return null;
			}

			// The discovery property can still resolve to a null or empty URI, which is treated
			// like a missing check-auth URL.
			if (checkAuthURI != null && checkAuthURI.length() > 0) {
				try {
					// The header is validated against the check-auth URL; an unauthorized result
					// is only traced and falls through to the final null, so callers cannot tell
					// rejection apart from a missing header.
					OAuthAccessToken token = OAuthHelper.getAccessTokenFromAuthorizationHeader(httpRequest, null, checkAuthURI);
					return token;
				} catch (OAuthUnauthorizedException oe) {
					logger.trace("catch " + oe.getClass().getName() + " exception when calling hasAccessTokenInAuthenticationHeader");
				}
			} else {
				logger.trace("Cannot obtain jauthCheckAuthUrl");
			}

		}

		return null;
	}

	/**
	 * Looks up the JAuth service through discovery and returns its check-auth URL property. Any
	 * exception during the lookup, including one raised when the property is absent, is logged and
	 * swallowed. A null discovery URL, a missing helper or service, or a swallowed exception all
	 * end in the OauthHandleException thrown at the bottom.
	 */
	public static String getCheckAuthUri(String discoveryURL) throws IOException, OauthHandleException {

		logger.trace("enter Authenticationutil:getCheckAuthUri");

		if (discoveryURL != null) {
			try {
				// This sets the discovery URI for the whole app group, so the lookup below, and
				// any later Discovery lookup, runs against this URL.
				Discovery.setDiscoveryServiceUriForAppGroup(discoveryURL);

				IDiscoveryHelper discoveryHelper;
				IServiceResource jauthservice = null;
				discoveryHelper = Discovery.getHelperForAppGroup();
				if (discoveryHelper != null)
					jauthservice = discoveryHelper.getService("http://galbenia.net/xmlns/foundation/1.0/JAuth", null); //$NON-NLS-1$

				if (jauthservice != null) {
					logger.trace("find getCheckAuthUri");
					String checkAuthUri = jauthservice.getProperty("http://galbenia.net/xmlns/foundation/1.0/jauthCheckAuthUrl").getResourceURI(); //$NON-NLS-1$
					logger.debug(SGSMessages.getString(SGSMessages.BaseService_oauthCheckAuthUri_obtained_from_discovery, checkAuthUri));
					return checkAuthUri;
				}
			} catch (Exception e) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("BaseService_catch_exception_getCheckAuthUri_from_discovery", e.getClass().getName()), e); //$NON-NLS-1$
			}
		}

		OauthHandleException oe = new OauthHandleException("BaseService_Missing_checkAuthUri_properties");
		logger.error(oe.getMessage());
		throw oe;

	}

	public static UserAccountBean getFunctionalUserAccount(HttpServletRequest request) {
		// Uses the request only for its servlet context; the cache-first lookup below recognises
		// the functional user URL and builds that account locally on a cache miss.
		return getUserAccount(UserAccountBean.FUNCTIONAL_USER_URL, request.getServletContext());
	}

	public static UserAccountBean getUserAccount(HttpServletRequest request, String jtsDiscoveryURL, OAuthConsumerProperties consumerProperties) throws IOException {

		UserAccountBean userAccount = null;
		try {
			// Cookie names depend on the discovery URL, so the token read here belongs to the
			// server that URL points to; a missing cookie gives a null token, and the next
			// overload turns that into a null account.
			String tokenCookieName = HttpUtil.getJTSAccessTokenHolderName(jtsDiscoveryURL);
			String secretCookieName = HttpUtil.getJTSAccessTokenSecretHolderName(jtsDiscoveryURL);
			OAuthAccessToken token = getAccessTokenFromRequest(request, tokenCookieName, secretCookieName);
			userAccount = getUserAccount(jtsDiscoveryURL, consumerProperties, token);
		} catch (OauthHandleException e) {
			logger.error(e.getTranslatedExceptionCodeMsg(), e);
		}

		return userAccount;

	}

	/**
	 * Returns null at once if either the token or the consumer properties are missing. Otherwise
	 * it resolves the user URL with a fresh HttpContext carrying both, then fetches and caches the
	 * account through that same context.
	 */
	public static UserAccountBean getUserAccount(String jtsDiscoveryURL, OAuthConsumerProperties consumerProperties, OAuthAccessToken token) throws IOException {

		if (token == null || consumerProperties == null) {
			return null;
		}

		UserAccountBean userAccount = null;
		// A new context per call keeps one user's token out of requests made for another user.
		HttpContext context = new BasicHttpContext();
		OAuthContextUtil.setOAuthAccessToken(context, token);
		OAuthContextUtil.setOAuthConsumerProperties(context, consumerProperties);
		logger.trace(SGSMessages.getString(SGSMessages.BaseService_set_accessToken_to_context));
		String userURL = getCurrentUserURL(context, jtsDiscoveryURL);
		if (userURL != null) {
			userAccount = getUserAccount(context, userURL);
		}

		return userAccount;
	}

	/**
	 * Like getCheckAuthUri, this resets the app-group discovery URI before the lookup. It returns
	 * null only when no CurrentUser service is found; a service that lacks the service property
	 * makes getProperty's result null, and the dereference then throws.
	 */
	public static String getCurrentUserServiceUri(String jtsDiscoveryURL) throws IOException {

		Discovery.setDiscoveryServiceUriForAppGroup(jtsDiscoveryURL);

		IServiceResource userServiceDescription = null;

		IDiscoveryHelper helper = Discovery.getHelperForAppGroup();
		if (helper != null) {
			userServiceDescription = helper.getService("http://galbenia.net/xmlns/foundation/1.0/CurrentUser", null); //$NON-NLS-1$
		}

		if (userServiceDescription == null) {
			logger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Cannot_find_currentUserServiceDes")); //$NON-NLS-1$
			return null;
		}

		String currentUserURL = userServiceDescription.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service").getResourceURI(); //$NON-NLS-1$

		return currentUserURL;
	}

	/**
	 * Query the current user service for the URL of the authenticated user
	 * 
	 * @throws IOException
	 */
	private static String getCurrentUserURL(HttpContext context, String jtsDiscoveryURL) throws IOException {

		String currentUserServiceUri = getCurrentUserServiceUri(jtsDiscoveryURL);
		if (currentUserServiceUri == null) {
			logger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Cannot_find_currentUserServiceURL")); //$NON-NLS-1$
			return null;
		}

		// Query the current user service for user information
		org.apache.http.client.methods.HttpGet get = new org.apache.http.client.methods.HttpGet(currentUserServiceUri);
		get.addHeader("Accept", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$
		org.apache.http.client.HttpClient httpClient = HTTPClientManager.getJazzHttpClient();
		org.apache.http.HttpResponse jfsResponse = null;

		try {
			try {
				// An invalid or expired token yields null with a warning; any other exception from
				// execute propagates to the caller, after the finally block has run.
				jfsResponse = httpClient.execute(get, context);
			} catch (OAuthInvalidOrExpiredTokenException e) {
				logger.warn(SGSMessages.getString(SGSMessages.DataService_reservice_needed), e);

				return null;
			}

			if (jfsResponse == null) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Unexpected_response1")); //$NON-NLS-1$
				return null;
			}

			int sc = jfsResponse.getStatusLine().getStatusCode();
			// Any status other than 200, including 401 or redirects, yields null without a log
			// entry.
			if (sc != 200) {
				return null;
			}

			if (jfsResponse.getEntity() == null) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Unexpected_response2")); //$NON-NLS-1$
				return null;
			}

			// The whole body text is taken as the user URL, with no trimming or parsing.
			String userUri = EntityUtils.toString(jfsResponse.getEntity());

			if (userUri != null && userUri.length() > 0) {

				return userUri;

			} else {
				logger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Unexpected_response3")); //$NON-NLS-1$
			}
		} finally {
			// Runs on every exit once execute has returned, including the early returns above, so
			// the connection is released whatever the outcome.
			try {
				if (jfsResponse != null) {
					org.apache.http.client.utils.HttpClientUtils.closeQuietly(jfsResponse);
					logger.trace(SGSMessages.getString("HTTPCLient_CloseIS"));
				}
			} catch (Exception ie) {
				logger.trace("An error occurred when trying to close the http repsonse input stream", ie);//$NON-NLS-1$
			}
		}

		return null;
	}

	/**
	 * Return the cached userAccount if one exists, otherwise get the user
	 * account from the Jazz Server and add to cached userAccount collection
	 */
	public static UserAccountBean getUserAccount(String userURL, javax.servlet.ServletContext context) {
		// A cache hit returns at once with no network call. userURL must be non-null, because the
		// functional-user check below calls methods on it.
		UserAccountBean userAccount = UserAccountCache.INSTANCE.getCachedUserData(userURL);

		// The text after the last '/' is compared with the functional user's id; for a URL whose
		// last segment equals FUNCTIONAL_USER, an account is built locally, flagged as functional
		// and cached without asking the server.
		if (userAccount == null && userURL.substring(userURL.lastIndexOf('/') + 1).equals(UserAccountBean.FUNCTIONAL_USER)) {
			userAccount = new UserAccountBean(UserAccountBean.FUNCTIONAL_USER_URL, UserAccountBean.FUNCTIONAL_USER);
			userAccount.setFunctionalUser(true);
			UserAccountCache.INSTANCE.cacheUserData(userAccount);
		}

		// Other users are fetched with a functional HttpContext built from the servlet context;
		// any failure is logged and gives null, and a null servlet context skips the fetch
		// entirely.
		if (userAccount == null && context != null) {

			try {
				HttpContext httpContext = HttpContextFactory.createFunctionalHttpContext(context, AppConfiguration.getInstance());
				userAccount = getUserAccount(httpContext, userURL);
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage(), e);
			}
		}

		return userAccount;
	}

	/**
	 * Return the cached userAccount if one exists, otherwise get the user
	 * account from the Jazz Server and add to cached userAccount collection
	 * 
	 * @throws IOException
	 */
	public static UserAccountBean getUserAccount(HttpContext context, String userURL) throws IOException {

		// On a cache miss the properties are fetched first and the roles only if that worked, so a
		// failed property fetch costs one request instead of five.
		UserAccountBean userData = UserAccountCache.INSTANCE.getCachedUserData(userURL);
		if (userData == null) {
			String[] userProperties = getUserProperties(context, userURL);
			if (userProperties != null && userProperties.length > 0) {
				userData = new UserAccountBean(userURL, userProperties);

				// Get user Roles
				String[] userRoles = getUserRoles(context, userURL);
				// An account is kept only when at least one role is found; one with no roles is
				// returned as null and not cached, so the next call asks the server again.
				if (userRoles != null && userRoles.length > 0) {

					userData.setUserRoles(userRoles);

					// Set to cached
					UserAccountCache.INSTANCE.cacheUserData(userData);
				} else {
					userData = null;
				}
			}
		}

		return userData;
	}

	/**
	 * Makes one role-asserting request per role name, always in the same fixed order, and collects
	 * the names that return 200. The probe runs with whatever credentials the context carries;
	 * userURL is not used to build the request. An empty array means the user holds none of the
	 * four roles, which the caller treats as failure.
	 */
	private static String[] getUserRoles(HttpContext context, String userURL) throws IOException {

		logger.trace("enter getUserRoles");

		List<String> userRoles = new ArrayList<String>();
		// Call assertRole to find out which of these roles the user belongs to

		if (isUserInRole(context, "JazzAdmins")) { //$NON-NLS-1$
			userRoles.add("JazzAdmins"); //$NON-NLS-1$
		}

		if (isUserInRole(context, "JazzUsers")) { //$NON-NLS-1$
			userRoles.add("JazzUsers"); //$NON-NLS-1$
		}

		if (isUserInRole(context, "JazzProjectAdmins")) { //$NON-NLS-1$
			userRoles.add("JazzProjectAdmins"); //$NON-NLS-1$
		}

		if (isUserInRole(context, "JazzGuests")) { //$NON-NLS-1$
			userRoles.add("JazzGuests"); //$NON-NLS-1$
		}

		return userRoles.toArray(new String[userRoles.size()]);
	}

	/**
	 * A role is held only when the assertRole request returns status 200; any other status, a null
	 * response or any exception counts as not held, so a server error looks the same as "not in
	 * role".
	 */
	private static boolean isUserInRole(HttpContext context, String role) throws IOException {

		// The role name is appended without URL encoding; the callers here pass only fixed names
		// that contain no characters needing it.
		org.apache.http.client.methods.HttpGet get = new org.apache.http.client.methods.HttpGet(AppConfiguration.getInstance().getJTSRootURL()
				+ "service/com.ibm.team.repository.service.internal.IRoleAssertingService/assertRole?roleName=" + role); //$NON-NLS-1$

		get.addHeader("Accept", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$

		org.apache.http.client.HttpClient httpClient = HTTPClientManager.getJazzHttpClient();
		org.apache.http.HttpResponse jfsResponse = null;
		try {
			jfsResponse = httpClient.execute(get, context);

			if (jfsResponse == null) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("Setup_UnableToGetRoleAssertingInfoFromJTS", AppConfiguration.getInstance().getJTSRootURL())); //$NON-NLS-1$
				return false;
			}

			int sc = jfsResponse.getStatusLine().getStatusCode();
			if (sc != 200) {
				return false;
			}

			return true;

		} catch (Exception e) {
			logger.error(ErrorMsgWithCode.getExceptionMsg("Setup_UnableToGetRoleAssertingInfoFromJTS", AppConfiguration.getInstance().getJTSRootURL())); //$NON-NLS-1$
		} finally {
			try {
				// Closes the entity stream directly instead of using closeQuietly; each check
				// guards a null that would otherwise throw here.
				if (jfsResponse != null && jfsResponse.getEntity() != null && jfsResponse.getEntity().getContent() != null) {
					jfsResponse.getEntity().getContent().close();
					logger.trace(SGSMessages.getString("HTTPCLient_CloseIS"));
				}
			} catch (Exception ie) {
				logger.trace("An error occurred when trying to close the http response input stream", ie);//$NON-NLS-1$
			}
		}
		return false;

	}

	/**
	 * Query the user resource for the user's name and mailbox
	 * 
	 * @throws IOException
	 */
	public static String[] getUserProperties(HttpContext context, String userURL) throws IOException {

		logger.trace("enter getUserName");
		// Query the current user service for user information

		org.apache.http.client.methods.HttpGet get = new org.apache.http.client.methods.HttpGet(userURL);
		get.addHeader("Accept", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$
		org.apache.http.client.HttpClient httpClient = HTTPClientManager.getJazzHttpClient();
		org.apache.http.HttpResponse jfsResponse = null;

		try {

			try {

				jfsResponse = httpClient.execute(get, context);

			} catch (OAuthInvalidOrExpiredTokenException e) {
				logger.warn(SGSMessages.getString(SGSMessages.DataService_reservice_needed), e);

				return null;
			}

			if (jfsResponse == null) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Unexpected_response1")); //$NON-NLS-1$
				return null;
			}

			int sc = jfsResponse.getStatusLine().getStatusCode();
			if (sc != 200) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Unexpected_response4", userURL)); //$NON-NLS-1$
				return null;
			}

			if (jfsResponse.getEntity() == null) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Unexpected_response2")); //$NON-NLS-1$
				return null;
			}

			Model model = null;
			// Parsing the body into a Jena model can throw; that exception, like every other one
			// in this block, is caught below and turned into a null result.
			RDFEntity entity = new RDFEntity(jfsResponse.getEntity());
			model = entity.getModel();

			String[] userProperties = new String[2];
			if (model != null) {
				// Use FOAF name property
				Property name = model.createProperty("http://xmlns.com/foaf/0.1/name"); //$NON-NLS-1$
				Property mbox = model.createProperty("http://xmlns.com/foaf/0.1/mbox"); //$NON-NLS-1$

				// Search for all statements with name property and get the
				// first property
				StmtIterator nameIter = model.listStatements(null, name, (RDFNode) null);
				StmtIterator mboxIter = model.listStatements(null, mbox, (RDFNode) null);
				// A name is required; without one the method logs an unexpected response and
				// returns null, even if a mailbox is present.
				if (nameIter.hasNext()) {
					String userName = nameIter.next().getObject().toString();
					userProperties[0] = userName;

					if (mboxIter.hasNext()) {
						String userMbox = mboxIter.next().getObject().toString();
						// Drops the first seven characters, the length of a "mailto:" scheme, so
						// the object text "mailto:x%20y" becomes "x%20y"; text shorter than seven
						// characters throws and the method returns null.
						userMbox = userMbox.substring(7, userMbox.length());
						// URL-decoding turns "%20" into a space, so the example above yields "x
						// y"; a literal '+' would also become a space.
						userMbox = java.net.URLDecoder.decode(userMbox, "UTF-8"); //$NON-NLS-1$
						userProperties[1] = userMbox;
					}
					return userProperties;
				}
			}

			// If we get to here then response is not as we are expecting
			logger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Unexpected_response3")); //$NON-NLS-1$

		}

		catch (Exception e) {

			logger.error(e.getLocalizedMessage(), e);
		}

		finally {
			try {
				if (jfsResponse != null) {
					org.apache.http.client.utils.HttpClientUtils.closeQuietly(jfsResponse);
					logger.trace(SGSMessages.getString("HTTPCLient_CloseIS"));
				}
			} catch (Exception ie) {
				logger.trace("An error occurred when trying to close the http repsonse input stream", ie);//$NON-NLS-1$
			}
		}

		return null;
	}

	/**
	 * Set access token and access token secret to be sent back to client in
	 * response headers.
	 * 
	 * @param response
	 *            HttpResponse of current request
	 * @param token
	 *            OAuthAccessToken containing token and secret
	 * @param tokenCookieName
	 *            Name of cookie in which to store the token or null to use
	 *            default ('jfs-oauth-access-token')
	 * @param tokenSecretCookieName
	 *            Name of cookie in which to store the token secret or null to
	 *            use default ('jfs-oauth-access_token-secret')
	 * @param cookiePath
	 *            URI path for which the cookie is valid.
	 */
	public static void setAccessTokenAsCookies(org.apache.http.HttpResponse response, OAuthAccessToken token, String tokenCookieName, String tokenSecretCookieName, String cookiePath) {
		// All four checks run before any header is added, so a failing argument leaves the
		// response untouched.
		if (response == null) {
			throw new IllegalArgumentException("HttpResponse must not be null"); //$NON-NLS-1$
		}
		if (token == null) {
			throw new IllegalArgumentException("OAuthAccessToken token must not be null"); //$NON-NLS-1$
		}
		if (token.token == null) {
			throw new IllegalArgumentException("OAuthAccessToken.token must not be null"); //$NON-NLS-1$
		}
		if (token.secret == null) {
			throw new IllegalArgumentException("OAuthAccessToken.secret must not be null"); //$NON-NLS-1$
		}

		String key = tokenCookieName;
		if (key == null || key.length() == 0) {
			key = "jfs-oauth-access-token"; //$NON-NLS-1$
		}
		// Token and secret go into two separate Set-Cookie headers with the same path and no
		// expiration date.
		setSecureCookieHeader(response, key, token.token, cookiePath, null);

		key = tokenSecretCookieName;
		if (key == null || key.length() == 0) {
			key = "jfs-oauth-access_token-secret"; //$NON-NLS-1$
		}
		setSecureCookieHeader(response, key, token.secret, cookiePath, null);
	}

	@SuppressWarnings(value = { "deprecation" })
	public static void setSecureCookieHeader(org.apache.http.HttpResponse response, String key, String value, String cookiePath, Date expiration) {
		String cookieValue = CookieUtil.createSetCookieHeader(key, value, cookiePath, expiration);
		ServletThreadContext servletThreadContext = ServletThreadContext.getCurrent();
		HttpServletRequest servletRequest = servletThreadContext.getServletRequest();

		// The secure flag follows the incoming request's channel, so over plain HTTP the cookie is
		// sent without it; HttpOnly is appended in every case.
		if (servletRequest.isSecure()) {
			cookieValue = cookieValue + ";secure"; //$NON-NLS-1$
		}
		cookieValue = cookieValue + ";HttpOnly"; //$NON-NLS-1$

		// HTTP header names are case-insensitive, so the lowercase name is valid.
		response.addHeader("set-cookie", cookieValue); //$NON-NLS-1$
	}

	/**
	 * Fetch the OAuth provider properties using the jts_discovery property in
	 * IAuthInfoProvider. The properties are cached and indexed on the jts
	 * discovery url. Does not use Discovery API; the rootservices document is
	 * read directly.
	 * 
	 * @param authInfoProvider
	 *            IAuthInfoProvider. The returned properties will be cached and
	 *            reused if the jts_discovery property in IAuthInfoProvider is
	 *            the same.
	 * @return OAuthProviderPropertiesRB containing values of the OAuth urls
	 *         obtained from rootservices document.
	 */
	public static OAuthProviderPropertiesRB getOAuthProviderProperties(IAuthInfoProvider authInfoProvider) {

		String jtsDiscoveryURL = authInfoProvider.getJts_discovery();
		// A cache hit skips the network entirely, and the lookup is keyed by the discovery URL
		// exactly as given.
		OAuthProviderPropertiesRB oauthProviderProps = oauthProviderCache.get(jtsDiscoveryURL);
		if (oauthProviderProps == null) {
			String jtsRootservicesUrl = null;
			if (jtsDiscoveryURL != null) {
				// The marker must occur after the first character; a discovery URL whose path ends
				// in /jts/discovery gives one ending in /jts/rootservices, because the substring
				// keeps the slash at index and then appends the new name.
				int index = jtsDiscoveryURL.indexOf(JTS_DISCOVERY_SEGMENT);
				if (index > 0) {
					jtsRootservicesUrl = jtsDiscoveryURL.substring(0, index + 1) + "rootservices"; //$NON-NLS-1$
				}
			}

			if (jtsRootservicesUrl != null) {
				// The rootservices document is fetched with the functional user's context built
				// from the servlet context and this provider, not with an end user's token.
				HttpContext httpContext = HttpContextFactory.createFunctionalHttpContext(AppConfiguration.getInstance().getServletContext(), authInfoProvider);
				org.apache.http.client.methods.HttpGet get = new org.apache.http.client.methods.HttpGet(jtsRootservicesUrl);
				get.addHeader("Accept", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$

				org.apache.http.client.HttpClient httpClient = HTTPClientManager.getJazzHttpClient();
				org.apache.http.HttpResponse jfsResponse = null;
				try {
					jfsResponse = httpClient.execute(get, httpContext);
					if (jfsResponse != null) {
						int sc = jfsResponse.getStatusLine().getStatusCode();
						if (sc == 200) {
							Model model = null;
							RDFEntity entity = new RDFEntity(jfsResponse.getEntity());
							model = entity.getModel();

							Property requestTokenProp = model.createProperty(JFS_REQUEST_TOKEN_PROP);
							Property userAuthProp = model.createProperty(JFS_USER_AUTH_PROP);
							Property accessTokenProp = model.createProperty(JFS_ACCESS_TOKEN_PROP);
							Property consumerKeyProp = model.createProperty(JFS_CONSUMER_KEY_PROP);
							StmtIterator requestTokenIter = model.listStatements(null, requestTokenProp, (RDFNode) null);
							StmtIterator userAuthIter = model.listStatements(null, userAuthProp, (RDFNode) null);
							StmtIterator accessTokenIter = model.listStatements(null, accessTokenProp, (RDFNode) null);
							StmtIterator consumerKeyIter = model.listStatements(null, consumerKeyProp, (RDFNode) null);

							// All four properties must be present; only the first statement of
							// each is read, and if any one is missing nothing is built or cached.
							if (requestTokenIter.hasNext() && userAuthIter.hasNext() && accessTokenIter.hasNext() && consumerKeyIter.hasNext()) {
								String requestTokenURL = requestTokenIter.next().getObject().toString();
								String userAuthURL = userAuthIter.next().getObject().toString();
								String accessTokenURL = accessTokenIter.next().getObject().toString();
								String consumerKeyURL = consumerKeyIter.next().getObject().toString();

								if (requestTokenURL != null && userAuthURL != null && accessTokenURL != null) {
									oauthProviderProps = new OAuthProviderPropertiesRB(requestTokenURL, userAuthURL, accessTokenURL, consumerKeyURL);
									// Only complete results are cached; a failed fetch stores
									// nothing, so each later call retries the request.
									oauthProviderCache.put(jtsDiscoveryURL, oauthProviderProps);
								}
							}
						}
					}
				} catch (Exception e) {

				} finally {
					// Exceptions from the request or the parse are dropped silently, so a network
					// failure and a document that lacks the properties both show up only as a null
					// result.
					try {
						if (jfsResponse != null) {
							org.apache.http.client.utils.HttpClientUtils.closeQuietly(jfsResponse);
						}
					} catch (Exception e) {
					}
				}
			}
		}

		// Null when the discovery URL is null or lacks the marker past index zero, when the
		// request fails or returns a status other than 200, or when any required statement is
		// missing.
		return oauthProviderProps;
	}

}

/*
 * Resolves the caller of a request to a principal by asking a JLIP authorization server.
 * getPrincipal takes X-Jazz-Session or Bearer tokens and Basic credentials from Authorization
 * headers, then falls back to the lqe.authIdentifier cookie. Tokens are checked at the
 * introspection endpoint, and bearer tokens are exchanged for a session token. Basic credentials
 * map to a session token cached in inbound auth storage, or are signed in afresh and the new token
 * is cached. Endpoints come from a discovery helper that is either passed in or fetched lazily
 * from the registry helper; failures of the server calls are logged and give a null principal.
 */
package com.ibm.team.jis.lqe.auth.inbound.jlipdelegated;

import com.ibm.team.jis.lqe.auth.inbound.IExtendedPrincipal;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthHandler;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.discovery.jlip.JlipAuthServerDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jlip.JlipRegistryHelper;
import com.ibm.team.jis.lqe.http.CookieUtil;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * This class is in charge of gathering and validating auth credentials if possible. It uses the following allowed auth methods to get principal info:
 *
 * 1. Authorization: Bearer <token> 2. Authorization: X-Jazz-Session <token> 3. Authorization: Basic <creds> 4. Cookie: lqe.authIdentifier=<token>
 *
 * This class only validates Jazz groups and user id from the given credentials.
 *
 */
public abstract class AbstractInboundJlipAuthHandler implements IInboundAuthHandler {

	protected static Log logger = LogFactory.getLog(AbstractInboundJlipAuthHandler.class);
	protected static final String BEARER = "Bearer";
	protected static final String X_JAZZ_SESSION = "X-Jazz-Session";
	protected static final String BASIC = "Basic";
	/**
	 * MessageFormat pattern for a WWW-Authenticate value; scheme Bearer and realm R give Bearer
	 * realm="R".
	 */
	protected static final String WWW_AUTH_PATTERN = "{0} realm=\"{1}\"";

	protected final Configuration config;
	protected final ILQEDatabaseConfiguration inboundAuthStorage;
	protected JlipRegistryHelper jlipRegistryHelper;
	/**
	 * Guards the lazy assignment of asDiscoveryHelper when concurrent requests resolve it
	 * together.
	 */
	private final Object asDiscoveryHelperLock = new Object();
	private JlipAuthServerDiscoveryHelper asDiscoveryHelper;

	/**
	 * With this constructor, the discovery helper is fetched from the registry helper on first
	 * use.
	 */
	public AbstractInboundJlipAuthHandler(Configuration config, ILQEDatabaseConfiguration inboundAuthStorage, JlipRegistryHelper jlipRegistryHelper) {
		this.config = config;
		this.inboundAuthStorage = inboundAuthStorage;
		this.jlipRegistryHelper = jlipRegistryHelper;
	}

	/**
	 * With this constructor, jlipRegistryHelper stays null, so getJlipAsDiscoveryHelper only ever
	 * returns the helper given here.
	 */
	public AbstractInboundJlipAuthHandler(Configuration config, ILQEDatabaseConfiguration inboundAuthStorage,
			JlipAuthServerDiscoveryHelper asDiscoveryHelper) {
		this.config = config;
		this.inboundAuthStorage = inboundAuthStorage;
		this.asDiscoveryHelper = asDiscoveryHelper;
	}

	@Override
	public IExtendedPrincipal getPrincipal(HttpServletRequest request) {
		// check auth header first, then look for session token cookie
		for (Enumeration<String> authHeaders = request.getHeaders("Authorization"); authHeaders.hasMoreElements();) {
			StringTokenizer st = new StringTokenizer(authHeaders.nextElement());
			String type = st.nextToken();
			// The first header with a recognized scheme and a credential decides the result; later
			// headers and the cookie are not consulted, even when that lookup returns null.
			if ((X_JAZZ_SESSION.equalsIgnoreCase(type) || BEARER.equalsIgnoreCase(type)) && st.hasMoreTokens()) {
				return getPrincipalFromToken(st.nextToken());
			}
			if (BASIC.equalsIgnoreCase(type) && st.hasMoreTokens()) {
				return getPrincipalFromBasicCreds(st.nextToken());
			}
		}
		// Cookies are parsed from the raw Cookie headers, and a null result means there is no
		// token cookie to try.
		Cookie[] cookies = CookieUtil.getCookies(request.getHeaders("Cookie"));
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals("lqe.authIdentifier")) {
					return getPrincipalFromToken(cookie.getValue());
				}
			}
		}
		return null;
	}

	/**
	 * Returns a principal only when introspection answers 200 with valid true and an unexpired
	 * token; any exception, non-200 status or invalid token gives null.
	 */
	private IExtendedPrincipal getPrincipalFromToken(String token) {
		HttpClient client = HttpClientManager.getAdminHttpClient();
		HttpResponse getResp = null;
		try {
			// The endpoint is asked for with the token itself, so it is looked up per call rather
			// than cached here.
			String introspectionEndpoint = getJlipAsDiscoveryHelper().getIntrospectionEndpoint(token);
			if (introspectionEndpoint == null) {
				logger.error("No auth token info endpoint was found in the registry.  Unable to return a valid user principal.");
				return null;
			}
			HttpGet get = new HttpGet(introspectionEndpoint);
			get.setHeader("Accept", "application/json");
			// Authenticates LQE to the server with clientId:secret in Base64; client id lqe and
			// secret s give Basic bHFlOnM=.
			get.setHeader("Authorization", MessageFormat.format("Basic {0}",
					Base64.encodeBase64String(MessageFormat.format("{0}:{1}", config.getString("jlip.authServerClientId"), config.getString("jlip.authServerSecret")).getBytes("UTF-8"))));
			getResp = client.execute(get);
			if (getResp.getStatusLine().getStatusCode() == 200) {
				JSONObject userJson = JSONObject.parse(new InputStreamReader(getResp.getEntity().getContent()));
				// A missing valid field makes the unboxing throw, and the catch below turns that
				// into null.
				if (!(Boolean) userJson.get("valid")) {
					return null;
				}
				String userId = (String) userJson.get("sub");
				Long expires = (Long) userJson.get("expiration_date");
				// jazz_groups is one space-separated string, so "JazzUsers JazzAdmins" becomes two
				// roles; an absent key gives no roles.
				String[] roles = userJson.containsKey("jazz_groups") ? ((String) userJson.get("jazz_groups")).split(" ") : new String[0];
				String tokenType = (String) userJson.get("token_type");
				// Bearer tokens are swapped for a session token so the principal carries a session
				// token; other token types are kept as received.
				if (tokenType.equalsIgnoreCase("bearer")) {
					token = getSessionTokenFromBearer(token);
				}
				// expiration_date is compared with currentTimeMillis, so an expiry at or before
				// now gives null, while a missing expiry keeps the principal.
				return expires != null && expires <= System.currentTimeMillis() ? null : new JlipDelegatedAuthPrincipal(userId, roles, token, expires);
			}
		} catch (Exception e) {
			logger.error("Exception while attempting to authorize bearer token", e);
			return null;
		} finally {
			try {
				// If execute was never reached, getResp is null; the resulting exception is
				// swallowed like any failure to drain the entity.
				EntityUtils.consume(getResp.getEntity());
			} catch (Exception e) {
				// do nothing
			}
		}
		// Reached when the server answers with any status other than 200.
		return null;
	}

	/**
	 * Tries the session token cached for these credentials first, and only signs in again when
	 * that token is absent or no longer yields a principal.
	 */
	private IExtendedPrincipal getPrincipalFromBasicCreds(String basicSignature) {

		// read the session token from credentials storage
		String storageKey = StorageKeyFactory.createStorageKey("creds", new LinkedHashMap<String, String>(Collections.singletonMap("basicAuthSignature", basicSignature)));
		if (inboundAuthStorage.containsKey(storageKey)) {
			String token = inboundAuthStorage.getString(storageKey);
			if (token != null){
				IExtendedPrincipal existing = getPrincipalFromToken(token);
				if (existing != null){
					return existing;
				}
			}
			// Reached when the stored token is null or no longer introspects to a principal; the
			// stale entry is dropped before signing in again.
			inboundAuthStorage.clearProperty(storageKey);
		}

		// the basic auth creds signature is not in credentials storage or is invalid, so we need to talk with a jlip session signin svc
		HttpClient client = HttpClientManager.getAdminHttpClient();
		HttpResponse postResp = null;
		try {
			String sessionSigninEndpoint = getJlipAsDiscoveryHelper().getSessionSigninEndpoint();
			if (sessionSigninEndpoint == null) {
				logger.error("No session signin endpoint was found in the registry.  Unable to return a valid user principal.");
				return null;
			}
			HttpPost post = new HttpPost(sessionSigninEndpoint);
			// The caller's credentials are forwarded unchanged to the sign-in service.
			post.setHeader("Authorization", MessageFormat.format("Basic {0}", basicSignature));
			postResp = client.execute(post);
			if (postResp.getStatusLine().getStatusCode() == 200) {
				JSONObject userJson = JSONObject.parse(new InputStreamReader(postResp.getEntity().getContent()));
				String userId = (String) userJson.get("jazz_subject");
				String[] roles = userJson.containsKey("jazz_groups") ? ((String) userJson.get("jazz_groups")).split(" ") : new String[0];
				String token = (String) userJson.get("access_token");
				// Caches the new session token, so later requests with the same credentials go
				// through introspection instead of sign-in.
				inboundAuthStorage.setProperty(storageKey, token);
				// Sign-in gives no expiry, so the principal is built with a null expiration.
				return new JlipDelegatedAuthPrincipal(userId, roles, token, null);
			}
		} catch (Exception e) {
			logger.error("Exception while attempting to authorize basic credentials", e);
			return null;
		} finally {
			try {
				EntityUtils.consume(postResp.getEntity());
			} catch (Exception e) {
				// do nothing
			}
		}
		return null;
	}

	@Override
	public void handleCallback(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// do nothing
	}

	/**
	 * Exchanges a bearer token for a session token with the session_continuation grant,
	 * authenticating as the LQE client; a missing endpoint or a non-200 reply throws IOException,
	 * which getPrincipalFromToken turns into a null principal.
	 */
	private String getSessionTokenFromBearer(String bearerToken) throws IOException {
		HttpClient httpClient = HttpClientManager.getAdminHttpClient();
		String tokenEndpoint = getJlipAsDiscoveryHelper().getTokenEndpoint();
		if (tokenEndpoint == null) {
			throw new IOException(
					"No auth token endpoint was found in the registry.  Unable to get a session token from the bearer token.");
		}
		HttpPost post = new HttpPost(tokenEndpoint);
		post.setHeader("Content-Type", "application/x-www-form-urlencoded");
		post.setHeader("Authorization", MessageFormat.format("Basic {0}",
				Base64.encodeBase64String(MessageFormat.format("{0}:{1}", config.getString("jlip.authServerClientId"), config.getString("jlip.authServerSecret")).getBytes("UTF-8"))));
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("grant_type", "urn:jazz:params:oauth:grant-type:session_continuation");
		postParams.put("access_token", bearerToken);
		// The parameters are sent form-encoded, which matches the Content-Type set above.
		post.setEntity(new StringEntity(HttpRequestUtil.toQueryString(postParams)));
		HttpResponse postResp = null;
		try {
			postResp = httpClient.execute(post);
			if (postResp.getStatusLine().getStatusCode() != 200) {
				throw new IOException(
						"An error occurred while attempting to exchange a bearer token for a session token with the authorization server.  "
						+ "This can happen if Lifecycle Query Engine is configured with the incorrect client id or client secret for the authorization server.  "
						+ "The client id and secret can be changed by setting the lqe.configMode property in lqe.properties to true and restarting the application.");
			}
			JSONObject json = JSONObject.parse(new InputStreamReader(postResp.getEntity().getContent()));
			return (String) json.get("access_token");
		} finally {
			try {
				EntityUtils.consume(postResp.getEntity());
			} catch (Exception e) {
				// do nothing
			}
		}
	}

	/**
	 * Fetches the helper from the registry at most once after a non-null result; while the
	 * registry helper returns null, each call tries again.
	 */
	protected JlipAuthServerDiscoveryHelper getJlipAsDiscoveryHelper() throws IOException {
		synchronized(asDiscoveryHelperLock) {
			if (asDiscoveryHelper == null && jlipRegistryHelper != null) {
				asDiscoveryHelper = jlipRegistryHelper.getAuthServerDiscoveryHelper();
			}
		}
		return asDiscoveryHelper;
	}

}

/*
 * Base for handlers that resolve a request's user through an external authorization server.
 * getPrincipal walks the Authorization headers and sends session or bearer tokens to token
 * introspection and Basic credentials to a session sign-in. If no header settles the matter, it
 * treats the lqe.authIdentifier cookie as a token. Introspection authenticates with the client id
 * and secret, and bearer tokens are also exchanged for a session token, which the principal then
 * carries. Sign-in tokens are cached in the user preferences store under the Basic signature, so a
 * repeated login is checked by introspection, and a cached token that fails introspection is
 * deleted.
 */
package com.ibm.team.jis.lqe.auth.inbound.jlipdelegated;

import com.ibm.team.integration.lqe.lib.auth.jlip.IJlipAuthServerDiscoveryHelper;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.jis.lqe.auth.inbound.IExtendedPrincipal;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthHandler;
import com.ibm.team.jis.lqe.http.CookieUtil;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public abstract class AbstractInboundJlipAuthHandler implements IInboundAuthHandler {

	protected static Log logger = LogFactory.getLog(AbstractInboundJlipAuthHandler.class);
	protected static final String BEARER = "Bearer";
	protected static final String X_JAZZ_SESSION = "X-Jazz-Session";
	protected static final String BASIC = "Basic";
	/**
	 * MessageFormat pattern for challenge headers; with "Bearer" and realm lqe it yields Bearer
	 * realm="lqe".
	 */
	protected static final String WWW_AUTH_PATTERN = "{0} realm=\"{1}\"";
	
	/**
	 * The client id and secret are sent as Basic credentials to the authorization server for
	 * introspection and the bearer exchange.
	 */
	protected final String clientId;
	protected final String clientSecret;
	/**
	 * Used only by subclasses when they build challenge headers.
	 */
	protected final String realmName;
	/**
	 * Cache of session tokens keyed by the Basic signature, shared by every request that sends the
	 * same credentials.
	 */
	protected final IKeyValueStore<UserPrefsStoreId> userPrefsStore;
	/**
	 * Supplies the introspection, sign-in and token endpoints; a null endpoint becomes an
	 * IOException.
	 */
	protected IJlipAuthServerDiscoveryHelper asdh;

	protected AbstractInboundJlipAuthHandler(
			String clientId,
			String clientSecret,
			String realmName,
			IKeyValueStore<UserPrefsStoreId> userPrefsStore,
			IJlipAuthServerDiscoveryHelper asDiscoveryHelper) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.realmName = realmName;
		this.userPrefsStore = userPrefsStore;
		asdh = asDiscoveryHelper;
	}

	@Override
	public IExtendedPrincipal getPrincipal(HttpServletRequest req) throws IOException, IllegalStateException, JSONException, VersionMismatchException, KeyAlreadyExistsException {
		Enumeration<String> authorizationHeaders = req.getHeaders("Authorization");

		// Try Authorization header first
		while (authorizationHeaders.hasMoreElements()) {
			String authHeader = authorizationHeaders.nextElement();
			StringTokenizer st = new StringTokenizer(authHeader);
			if (st.hasMoreTokens()) {
				String currentToken = st.nextToken();
				if (X_JAZZ_SESSION.equalsIgnoreCase(currentToken) || BEARER.equalsIgnoreCase(currentToken)) {
					//Get token
					if (st.hasMoreTokens()) {
						return getPrincipalFromToken(st.nextToken());
					}
				} else if (BASIC.equalsIgnoreCase(currentToken)) {
					if (st.hasMoreTokens()) {
						return getPrincipalFromBasicCreds(st.nextToken());
					}
				}
			}
		}

		// Try Authentication cookie
		Cookie[] cookies = CookieUtil.getCookies(req.getHeaders("Cookie"));
		if (cookies != null) {
			for (Cookie c : cookies) {
				if (c.getName().equals("lqe.authIdentifier")) {
					return getPrincipalFromToken(c.getValue());
				}
			}
		}

		return null;
	}

	private IExtendedPrincipal getPrincipalFromToken(String token) throws IOException, IllegalStateException, JSONException {

		//Check if token is valid
		HttpClient client = HttpClientManager.getAdminHttpClient();
		HttpGet get = null;
		HttpResponse getResp = null;
		try {
			// The endpoint is looked up per token, so different tokens may be checked at different
			// servers.
			String introspectionEndpoint = asdh.getIntrospectionEndpoint(token);
			if (introspectionEndpoint == null) {
				throw new IOException("No authorization token info endpoint was found in the registry.  Unable to determine a valid user principal.");
			}
			get = new HttpGet(introspectionEndpoint);
			get.setHeader("Accept", "application/json");
			get.setHeader("Authorization", MessageFormat.format("Basic {0}", 
					Base64.encodeBase64String(MessageFormat.format("{0}:{1}", clientId,clientSecret).getBytes(Consts.UTF_8))));
			getResp = client.execute(get);
			int st = getResp.getStatusLine().getStatusCode();
			if (st == 200) {
				// The JSON is read straight from the response stream.
				JSONObject userJson = new JSONObject(getResp.getEntity().getContent());
				// A 200 response whose valid flag is absent or false falls through to the debug
				// log and a null result.
				if (userJson.optBoolean("valid", false)) {
					String userId = userJson.optString("sub");
					Long expires = null;
					
					if (userJson.containsKey("expiration_date")) {
						expires = userJson.getLong("expiration_date");
					}
					String[] roles = new String[]{};
					
					if (userJson.containsKey("jazz_groups")) {
						// jazz_groups is one space-separated string, so "JazzUsers JazzAdmins"
						// becomes two roles; a missing key leaves the role array empty.
						roles = userJson.getString("jazz_groups").split(" ");
					}
					
					String tokenType = userJson.optString("token_type");
					// optString gives "" for a missing token_type, so only an explicit bearer type
					// triggers the exchange; the session token then replaces the one kept in the
					// principal.
					if (tokenType.equalsIgnoreCase("bearer")) {
						//Get Session Token
						token = getSessionTokenFromBearer(token);
					}
					
					//Date the token expires, or null if the server reported none
					if (expires != null && expires <= System.currentTimeMillis()) {
						// Reached when the expiration, compared as epoch milliseconds, is at or
						// before now.
						return null;
					}
					return new JlipDelegatedAuthPrincipal(userId, roles, token, expires);
				} 
			}
			logger.debug(MessageFormat.format("Token authorization failed with status {0}.", st));
		} finally {
			try {
				// Consuming the entity releases the connection; any exception, including one from
				// a response that never arrived, is swallowed.
				EntityUtils.consume(getResp.getEntity());
			} catch (Exception e) {
				//Ignore
			}		
		}
		return null;
	}
	
	private IExtendedPrincipal getPrincipalFromBasicCreds(String basicSignature) 
			throws VersionMismatchException, IOException, IllegalStateException, JSONException, KeyAlreadyExistsException {
        //Authenticate the basic auth creds against the auth server
		
		//First, get the cached token from the store so the session signin is not called for every request
		
		BasicSignatureAuthKey storageKey = new BasicSignatureAuthKey(basicSignature);
		
		KeyValuePair kvp = null;
		try {
			// KeyNotFoundException leaves kvp null, which is treated as a cache miss.
			kvp = userPrefsStore.get(storageKey.toString());
		} catch (KeyNotFoundException e) {
			//Ignore, expected if we don't have this user cached yet.
		}

		if (kvp != null) {
			String token = null;
			try {
				token = IOUtils.toString(kvp.value, "UTF-8");
			} catch (IOException e) {
				throw new IOException("An internal error occured while deserializing metadata.", e);
			}

			if (token != null) {
				// The cached token goes through full introspection, so an expired or rejected
				// token falls through to deletion and a fresh sign-in.
				IExtendedPrincipal p = getPrincipalFromToken(token);
				if (p != null) {
					return p;
				}
			}
			
			//The cached token didn't work.  Delete us from the cache
			try {
				// The delete uses the version read above, so a concurrent change surfaces as
				// VersionMismatchException; it also clears the key for the add after a new
				// sign-in.
				userPrefsStore.delete(storageKey.toString(), kvp.version);
			} catch (KeyNotFoundException e) {
				logger.debug("Unable to delete invalid token.", e);
			}
		}

		HttpClient client = HttpClientManager.getAdminHttpClient();
		HttpPost post = null;
		HttpResponse postResp = null;
		try {
			String sessionSigninEndpoint = asdh.getSessionSigninEndpoint();
			if (sessionSigninEndpoint == null) {
				throw new IOException("No session signin endpoint was found in the registry.  Unable to determine a valid user principal.");
			}
			post = new HttpPost(sessionSigninEndpoint);
			// The caller's Basic signature is forwarded unchanged, unlike introspection, which
			// authenticates with the client id and secret.
			post.setHeader("Authorization", MessageFormat.format("Basic {0}", basicSignature));
			postResp = client.execute(post);
			int st = postResp.getStatusLine().getStatusCode();
			if (st == 200) {
				JSONObject userJson = new JSONObject(postResp.getEntity().getContent());
				// At sign-in the user id comes from jazz_subject, whereas introspection reads it
				// from sub.
				String userId = userJson.optString("jazz_subject");
				String[] roles = new String[]{};
				if (userJson.containsKey("jazz_groups")) {
					roles = userJson.getString("jazz_groups").split(" ");
				}
				// This access_token is the value stored in the cache and later replayed through
				// getPrincipalFromToken.
				String token = userJson.optString("access_token");
				
				//Cache the token in the user preference store
				userPrefsStore.add(storageKey.toString(), token.getBytes("UTF-8"));
				// The expiration is passed as null, so this principal carries no expiry until its
				// token is next checked through introspection.
				return new JlipDelegatedAuthPrincipal(userId, roles, token, null);
			}
			logger.debug(MessageFormat.format("Session signin failed with status {0}. Unable to determine a valid user principal.", st));
		} finally {
			//Ensure the connection gets released.
			try {
				EntityUtils.consume(postResp.getEntity());
			} catch (Exception e) {
				//Ignore
			}		
		}
		return null;
	}

	@Override
	public void handleCallback(HttpServletRequest req, HttpServletResponse res) throws IOException {
		// Not used
		return;
	}
	
	/**
	 * Sends a session_continuation grant with the client credentials and returns the access_token
	 * of a 200 response, or "" if that field is absent; a missing endpoint, any other status or a
	 * JSON error raises IOException.
	 */
	private String getSessionTokenFromBearer(String bearerToken) throws IOException {
		HttpClient httpClient = HttpClientManager.getAdminHttpClient();
		
		String tokenEndpoint = asdh.getTokenEndpoint();
		if (tokenEndpoint != null) {
			HttpPost post = new HttpPost(tokenEndpoint);
			post.setHeader("Content-Type", "application/x-www-form-urlencoded");
			post.setHeader("Authorization", MessageFormat.format("Basic {0}", 
					Base64.encodeBase64String(MessageFormat.format("{0}:{1}", clientId,clientSecret).getBytes(Consts.UTF_8))));

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("grant_type", "urn:jazz:params:oauth:grant-type:session_continuation");
			postParams.put("access_token", bearerToken);
			// Parameters are form-encoded to match the Content-Type; the HashMap does not fix
			// their order.
			post.setEntity(new StringEntity(HttpRequestUtil.toQueryString(postParams)));

			HttpResponse postResp = null;
			{
				String sessionToken;
				try {
					postResp = httpClient.execute(post);
					if (postResp.getStatusLine().getStatusCode() == 200) {	
						try {
							JSONObject json = new JSONObject(postResp.getEntity().getContent());
							sessionToken = json.optString("access_token");
						} catch (JSONException e) {
							throw new IOException(e);
						}
					} else {
						throw new IOException("An error occurred while attempting to exchange a bearer token for a session token with the authorization server.  This can happen if Lifecycle Query Engine is configured with the incorrect client id or client secret for the authorization server.  The client id and secret can be changed by setting the lqe.configMode property in lqe.properties to true and restarting the application.");
					}
				} finally {
					//Ensure the connection gets released.
					try {
						EntityUtils.consume(postResp.getEntity());
					} catch (Exception e) {
						//Ignore
					}			
				}
				// sessionToken is definitely assigned here because every other path through the
				// try throws.
				return sessionToken;
			}
		} else {
			throw new IOException("No auth token endpoint was found in the registry.  Unable to get a session token from the bearer token.");
		}
	}
}

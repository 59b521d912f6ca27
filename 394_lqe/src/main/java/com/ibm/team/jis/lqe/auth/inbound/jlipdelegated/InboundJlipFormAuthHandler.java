/*
 * Runs a browser sign-in round trip against the discovered authorization server.
 * respondWithChallenge sends a 401 whose HTML page redirects to the authorization endpoint, and it
 * records a random state value in inboundAuthStorage, mapped to a callback URL. handleCallback
 * later receives the session code, looks up and removes that state entry, and exchanges the code
 * at the token endpoint for an access token. It puts the token in a cookie and redirects back. The
 * stored state entry is the only data the two calls share, so a challenge must come before its
 * callback, and each state serves one callback.
 */
package com.ibm.team.jis.lqe.auth.inbound.jlipdelegated;

import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthHandler;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.discovery.jlip.JlipAuthServerDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jlip.JlipRegistryHelper;
import com.ibm.team.jis.lqe.http.CookieUtil;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.http.error.HttpBadRequestException;
import com.ibm.team.jis.lqe.http.error.HttpInternalServerErrorException;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.configuration.Configuration;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/*
 * Handles auth challenges from a webapp by redirecting to login page. Handles
 * the callback redirect URL from the auth server and manages the token request.
 * 
 **/
public class InboundJlipFormAuthHandler extends AbstractInboundJlipAuthHandler
		implements IInboundAuthHandler {

	public InboundJlipFormAuthHandler(Configuration config,
			ILQEDatabaseConfiguration inboundAuthStorage,
			JlipRegistryHelper registryHelper) {
		super(config, inboundAuthStorage, registryHelper);
	}

	public InboundJlipFormAuthHandler(Configuration config,
			ILQEDatabaseConfiguration inboundAuthStorage,
			JlipAuthServerDiscoveryHelper asDiscoveryHelper) {
		super(config, inboundAuthStorage, asDiscoveryHelper);
	}

	/**
	 * The single-quoted '{' makes MessageFormat emit a literal brace instead of starting an
	 * argument, while a bare closing brace outside an argument is copied as is.
	 */
	private static final String REDIRECTING_SIGNIN_HTML_PATTERN = 
		// authorization endpoint:String
		// client_id:String
		// state:String
		// UTF-8 encoded redirect_uri
			"<html>\n"
			+ "<head>\n"
			+ "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n"
			+ "<title>Redirecting Sign-In Page for LQE</title>\n"
			+ "<script type=\"text/javascript\">\n"
			+ "function doRedirect() '{'\n"
			+ "location.replace(\"{0}?response_type=jazz_session_code&client_id={1}&state={2}&redirect_uri={3}\");\n"
			+ "}\n" + "</script>\n" + "</head>\n"
			+ "<body onload=\"doRedirect();\">\n"
			+ "<h1>Redirecting Sign-In Page for LQE</h1>\n" + "</body>\n"
			+ "</html>";

	@Override
	public void respondWithChallenge(HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		// Basic is left out of this challenge, unlike in the basic handler; the HTML body written
		// below carries the redirect instead.
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		response.addHeader("WWW-Authenticate", MessageFormat.format(
				"{0} realm=\"{1}\"",
				"Bearer",
				config.getString("jlip.authServerRealmName")));
		response.addHeader("WWW-Authenticate", MessageFormat.format(
				"{0} realm=\"{1}\"",
				"X-Jazz-Session",
				config.getString("jlip.authServerRealmName")));
		response.setContentType(MessageFormat.format("{0};charset={1}",
				"text/html", "UTF-8"));

		// A new random UUID for each challenge ties the later callback to this request.
		String state = UUID.randomUUID().toString();
		StringBuilder sb = new StringBuilder(request.getRequestURL().toString());
		String query = request.getQueryString();
		if (query != null && !query.equals("")) {
			sb.append("?" + query);
		}

		// callback URI under the same context, carrying the originally requested URL as "return"
		String redirect = URI.create(request.getRequestURL().toString()).resolve(MessageFormat
				.format("{0}{1}?return={2}", request.getContextPath(), "/inbound-auth-callback",
						URLEncoder.encode(sb.toString(), "UTF-8"))).toString();

		// The callback URL is stored under the state key so that handleCallback can send the same
		// redirect_uri that the browser is given here.
		inboundAuthStorage.setProperty(getStateKey(state), redirect);

		String authEndpoint = getJlipAsDiscoveryHelper()
				.getAuthorizationEndpoint();
		// Every value placed in the script's URL is URL-encoded; the redirect is encoded again
		// even though its return parameter is already encoded, so it arrives as one intact query
		// value.
		if (authEndpoint != null) {
			response.getWriter().write(
					MessageFormat.format(REDIRECTING_SIGNIN_HTML_PATTERN,
							authEndpoint, URLEncoder.encode(
									config.getString("jlip.authServerClientId"), "UTF-8"), URLEncoder.encode(state, "UTF-8"),
							URLEncoder.encode(redirect, "UTF-8")));
		} else {
			// By this point the 401 status, headers and content type are already set, but no page
			// is written.
			throw new IOException(
					"Unable to respond with auth challenge because no authorization endpoint was found in the registry");
		}
	}

	/**
	 * The return, jazz_session_code and state parameters are checked in that order, and the first
	 * one missing gives a 400 before any network call.
	 */
	@Override
	public void handleCallback(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String code = request.getParameter("jazz_session_code");
		String ret = request.getParameter("return");
		String state = request.getParameter("state");
		if (ret == null) {
			throw new HttpBadRequestException(
					"No return parameter was specified on the callback request");
		}
		if (code == null) {
			throw new HttpBadRequestException(
					"No jazz_session_code parameter was specified on the callback request");
		}
		if (state == null) {
			throw new HttpBadRequestException(
					"No state parameter was specified on the callback request");
		}
		// Refuses a return URL that leads off this server, because it later becomes the Location
		// of the final 303.
		if (!isSameOrigin(request, ret)) {
			throw new HttpBadRequestException(
					"The return parameter on the callback request does not refer to this server");
		}

		HttpClient httpClient = HttpClientManager.getAdminHttpClient();

		String tokenEndpoint = getJlipAsDiscoveryHelper().getTokenEndpoint();
		if (tokenEndpoint != null) {
			HttpPost post = new HttpPost(tokenEndpoint);
			post.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			post.setHeader("Accept",
					"application/json");

			// The client credentials are sent as Basic: the id and secret are joined by a colon,
			// encoded as UTF-8, then Base64, so id a and secret b give Basic YTpi.
			post.setHeader(
					"Authorization",
					MessageFormat.format(
							"Basic {0}",
							Base64.encodeBase64String(MessageFormat.format(
									"{0}:{1}", config.getString("jlip.authServerClientId"),
									config.getString("jlip.authServerSecret"))
									.getBytes("UTF-8"))));

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("grant_type",
					"urn:jazz:params:oauth:grant-type:session_code");
			postParams.put("code", code);

			String stateKey = getStateKey(state);

			// Reads the callback URL that respondWithChallenge saved for this state.
			String redirectUri = inboundAuthStorage.getString(stateKey);
			// Null means no challenge stored this state, or an earlier callback already removed
			// it.
			if (redirectUri == null) {
				// no stored state for this key: log a warning and send the
				// user back to the return URL instead of failing the request
				logger.warn("Unable to find a record in the inbound auth storage for key " + stateKey);
				// No cookie is set on this path.
				response.setStatus(HttpServletResponse.SC_SEE_OTHER);
				response.setHeader("Location", ret);
				return;
			}

			postParams.put("redirect_uri", redirectUri);

			// The entry is removed before the token request is sent, so a state works for only one
			// callback even if the exchange then fails.
			inboundAuthStorage.clearProperty(stateKey);

			post.setEntity(new StringEntity(HttpRequestUtil
					.toQueryString(postParams)));

			HttpResponse postResp = null;
			try {
				postResp = httpClient.execute(post);
				// Only a 200 counts as success. The access_token from the JSON body becomes the
				// lqe.authIdentifier cookie for this context path, with request.isSecure() passed
				// on, and the browser is sent to the return URL with a 303.
				if (postResp.getStatusLine().getStatusCode() == 200) {
					JSONObject json = JSONObject.parse(new InputStreamReader(
							postResp.getEntity().getContent()));
					String accessToken = (String) json.get("access_token");
					response.setStatus(HttpServletResponse.SC_SEE_OTHER);
					response.setHeader("Location", ret);
					CookieUtil.setCookieHeader(
							response,
							"lqe.authIdentifier",
							accessToken, request.getContextPath(), null,
							request.isSecure());

				} else {
					// Any other status from the token endpoint becomes a 500 that points to the
					// client id or secret settings.
					throw new HttpInternalServerErrorException(
							"An error occurred while attempting to request a new token from the authorization server.  "
									+ "This can happen if Lifecycle Query Engine is configured with the incorrect "
									+ "client id or client secret for the authorization server.  "
									+ "The client id and secret can be changed by setting the "
									+ "lqe.configMode"
									+ " property in "
									+ "lqe.properties"
									+ " to true and restarting the application.");

				}

			} finally {
				// Draining the entity releases the pooled connection; the empty catch also absorbs
				// the NullPointerException raised when execute threw and postResp is still null.
				try {
					EntityUtils.consume(postResp.getEntity());
				} catch (Exception e) {
				}
			}
		} else {
			throw new HttpInternalServerErrorException(
					"No auth token endpoint was found in the registry.  Unable to handle auth callback.");

		}
	}

	private static boolean isSameOrigin(HttpServletRequest request, String target) {
		try {
			URI targetUri = new URI(target);
			if (!targetUri.isAbsolute()) {
				return targetUri.getRawAuthority() == null && targetUri.getRawPath() != null
						&& targetUri.getRawPath().startsWith("/");
			}
			URI requestUri = new URI(request.getRequestURL().toString());
			return targetUri.getScheme().equalsIgnoreCase(requestUri.getScheme())
					&& targetUri.getHost() != null
					&& targetUri.getHost().equalsIgnoreCase(requestUri.getHost())
					&& effectivePort(targetUri) == effectivePort(requestUri);
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Returns the explicit port, or else 443 for https and 80 for any other scheme.
	 */
	private static int effectivePort(URI uri) {
		if (uri.getPort() != -1) {
			return uri.getPort();
		}
		return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
	}

	/**
	 * respondWithChallenge and handleCallback both derive the key here, from a single jlipState
	 * entry under the state prefix.
	 */
	private String getStateKey(String state) {
		return StorageKeyFactory.createStorageKey("state", 
				new LinkedHashMap<String,String>(Collections.singletonMap("jlipState", state)));
	}
}

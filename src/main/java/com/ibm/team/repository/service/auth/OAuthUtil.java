package com.ibm.team.repository.service.auth;

import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.server.OAuthServlet;

/**
 * An OAuth utility class that provides common OAuth functionality.
 */
public class OAuthUtil {

	/**
	 * Request header that may carry an OAuth query string, checked in addition to the
	 * "Authorization" header and the request's own query string.
	 */
	public static final String AUTH_BODY_HEADER = "X-Jazz-Body";

	/**
	 * find with ^ matches only at the start of the path info, e.g. "/oauth/token" or
	 * "/secure/oauth/token", never "/x/oauth/".
	 */
	private static final Pattern PATTERN_OAUTH = Pattern.compile("^/(secure/)?oauth/");
	private static SecureRandom randomNumberGenerator = null;
	// seed the random number generator
	static {
		randomNumberGenerator = new SecureRandom();
		byte seedBytes[] = new byte[8];
		randomNumberGenerator.nextBytes(seedBytes);
	}

	public static boolean hasOAuthAuthorization(HttpServletRequest request) {
		String queryString;

		// The "OAuth " scheme prefix is compared case-insensitively.
		for (Enumeration<String> headers = request.getHeaders("Authorization"); headers.hasMoreElements();) {
			String header = headers.nextElement();
			// Locale.ROOT keeps the lower-casing independent of the default locale.
			if (header.toLowerCase(Locale.ROOT).startsWith("OAuth ".toLowerCase(Locale.ROOT))) {
				return true;
			}
		}

		// support for AUTH_BODY_HEADER
		for (Enumeration<String> headers = request.getHeaders(AUTH_BODY_HEADER); headers.hasMoreElements();) {
			String query = headers.nextElement();
			if (isOAuthQuery(query)) {
				return true;
			}
		}

		queryString = request.getQueryString();

		// A request without a query string yields false here.
		return isOAuthQuery(queryString);
	}

	public static boolean checkOAuth1Match(HttpServletRequest request) {
		String pathinfo = request.getPathInfo();
		// Null path info is treated as empty, so only the credential checks can match then.
		if (pathinfo == null) {
			pathinfo="";
		}
		if (hasOAuthAuthorization(request) || PATTERN_OAUTH.matcher(pathinfo).find()) {
			return true;
		}
		return false;
	}

	/**
	 * From an already established POST or GET base url string this will build the rest of the URL with query Strings to get
	 * the Authorization header value for the caller to put into an outgoing request.
	 * @param url
	 *            the request URL, for example <code>https://host:9443/jazz/service/run</code>
	 * @param method
	 *            ("GET" or "POST")
	 * @param consumerProps
	 *            OAuthConsumerProperties consumerkey and secret from oauth configuration
	 * @param accessToken
	 *            from OAuth TOKEN
	 * @param tokenSecret
	 *            from OAuth secret
	 * @return the "Authorization" header value.
	 *
	 * @throws IOException
	 */
	public static String buildOAuthAuthorizationHeader(String url, String method, OAuthConsumerProperties consumerProps,
	        String accessToken, String tokenSecret) throws IOException {
		try {
			List<OAuth.Parameter> parameters = new ArrayList<OAuth.Parameter>();
			// add a nonce to the parameters
			parameters.add(new OAuth.Parameter("oauth_nonce", String.valueOf(System.nanoTime() + randomNumberGenerator.nextLong())));

			OAuthConsumer consumer = new OAuthConsumer(null, consumerProps.consumerKey, consumerProps.consumerSecret, null);
			OAuthAccessor accessor = new OAuthAccessor(consumer);
			accessor.accessToken = accessToken;
			accessor.tokenSecret = tokenSecret;
			OAuthMessage message = null;
			message = accessor.newRequestMessage(method, url, parameters);
			// No realm is passed to the header.
			return message.getAuthorizationHeader(null);
		} catch (OAuthException ex) {
			// Only the message text is carried over; the original exception is not kept as the
			// cause.
			throw new IOException(new StringBuilder("Exception building OAuth Authorization Header.")
			        .append(ex.getMessage()).toString());
		} catch (URISyntaxException e) {
			throw new IOException(new StringBuilder("Exception building OAuth Authorization Header.")
		        .append(e.getMessage()).toString());
		}
	}

	/**
	 * Parses the request to find the consumer key.
	 *
	 * @param request
	 * @return The consumer key used to sign this request, or null if request did not have a proper OAuth authorization header.
	 * @throws IOException
	 */
	public static String getConsumerKeyFromRequest(HttpServletRequest request) throws IOException {
		String consumerKey = null;

		for (Enumeration<String> headers = request.getHeaders("Authorization"); headers.hasMoreElements();) {
			String header = headers.nextElement();
			if (header.toLowerCase(Locale.ROOT).startsWith("OAuth ".toLowerCase())) {
				// The loop stops at the first OAuth-scheme header; the key is read from the
				// message built from the request.
				OAuthMessage oauthMessage = OAuthServlet.getMessage(request, null);
				consumerKey = oauthMessage.getConsumerKey();
				break;
			}
		}

		return consumerKey;
	}

	/**
	 * A query counts as OAuth if it has an oauth_signature parameter, or both
	 * oauth_consumer_key and oauth_nonce parameters.
	 * @param query
	 * @return true if the query string has the query signature parameters
	 */
	private static boolean isOAuthQuery(String query) {
		if (query == null) {
			return false;
		}
		// Plain substring tests on the raw query; parameters are neither parsed nor decoded.
		if (query.contains("oauth_signature=")) { //$NON-NLS-1$
			return true;
		}
		if (query.contains("oauth_consumer_key=") && query.contains("oauth_nonce=")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}
}

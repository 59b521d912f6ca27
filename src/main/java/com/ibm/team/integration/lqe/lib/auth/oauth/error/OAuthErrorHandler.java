package com.ibm.team.integration.lqe.lib.auth.oauth.error;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpErrorHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpHost;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.protocol.HttpContext;

/**
 * Turns OAuth errors, reported as oauth_problem in WWW-Authenticate, into typed exceptions before
 * generic status handling.
 */
public class OAuthErrorHandler {
	// a scheme token followed by whitespace and the first parameter token
	private static final Pattern SCHEME_WITH_PARAM_PATTERN = Pattern.compile("^(\\S*)\\s+(\\S*)");
	private static final String OAUTH_PROBLEM = "oauth_problem";
	private static final String REALM = "realm";
	private static final String OAUTH_SCHEME = "OAuth";
	private static final String EMPTY_STRING = "";

	/**
	 * The OAuth checks run first so that their specific exceptions win over whatever statusCodeMap
	 * would choose. A response that passes them goes to the generic handler.
	 */
	public static void responseToException(HttpResponse response, Map<Integer, Class<? extends HttpResponseException>> statusCodeMap) throws HttpResponseException {
		if (response == null) {
			throw new IllegalArgumentException("The response argument must not be null");
		}
		checkResponseForOAuthErrors(response);

		HttpErrorHandler.responseToException(response, statusCodeMap);
	}

	/**
	 * Returns normally for every status except 400 and 401, and for problem values not listed
	 * below.
	 */
	public static void checkResponseForOAuthErrors(HttpResponse response) throws OAuthUnauthorizedException, OAuthBadRequestException {
		checkResponseForOAuthErrorsInternal(response, null, null);
	}

	static void checkResponseForOAuthErrors(HttpResponse response, HttpContext context) throws OAuthUnauthorizedException, OAuthBadRequestException {
		checkResponseForOAuthErrorsInternal(response, null, context);
	}

	private static void checkResponseForOAuthErrorsInternal(HttpResponse response, HttpRequest request, HttpContext context) throws OAuthUnauthorizedException,
			OAuthBadRequestException {
		int status = response.getStatusLine().getStatusCode();

		switch (status) {
		case 400: {
			String oauthProblem = getOAuthProblemString(response);

			// getOAuthProblemString never returns null, so no null check is needed. Problem values
			// compare ignoring case.
			if (oauthProblem.equalsIgnoreCase("version_rejected") || oauthProblem.equalsIgnoreCase("parameter_absent")
					|| oauthProblem.equalsIgnoreCase("parameter_rejected") || oauthProblem.equalsIgnoreCase("timestamp_refused")
					|| oauthProblem.equalsIgnoreCase("signature_method_rejected")) {

				String message = buildExceptionMessage(response);
				// The message starts with a newline, so the text is the status, then the status
				// line, then one "name:value" line per header.
				throw new OAuthBadRequestException(status + message);
			}
			break;
		}
		case 401: {
			String oauthProblem = getOAuthProblemString(response);

			if (oauthProblem.equalsIgnoreCase("invalid_consumer_key")) {
				// test for a bad consumer key
				String targetHost = getTargetHost(request, context);
				String consumerKey = getConsumerKey(request, context);
				if (consumerKey != null) {
					// Shortened so that the full consumer key does not appear in the message.
					consumerKey = ellipsisString(consumerKey);
				}
				if (targetHost != null) {
					if (consumerKey != null) {
						// The message form is "host:key". The lookup gives an empty string, not
						// null, when the header lacks the key, so the message can end in a bare
						// colon.
						throw new OAuthInvalidConsumerKeyException(MessageFormat.format("{0}:{1}", targetHost, consumerKey));
					} else {

						throw new OAuthInvalidConsumerKeyException(targetHost);
					}
				} else {
					throw new OAuthInvalidConsumerKeyException();
				}
			} else if (oauthProblem.equalsIgnoreCase("signature_invalid")) {
				// test for an invalid signature
				throw new OAuthInvalidSignatureException();
			} else if (oauthProblem.equalsIgnoreCase("invalid_expired_token")) {
				// test for an bad token
				throw new OAuthInvalidOrExpiredTokenException();
			} else if (oauthProblem.equalsIgnoreCase("invalid_used_nonce") || oauthProblem.equalsIgnoreCase("token_not_authorized")) {

				String message = buildExceptionMessage(response);
				throw new OAuthUnauthorizedException(status + message);
			}
			break;
		}
		}
	}

	/**
	 * Iterate the specified &quot;name=value&quot; headers looking for the
	 * parameter with the specified name and return its value.
	 * 
	 * @param message
	 * @param headerName
	 * @param desiredParameterValue
	 */
	private static String getOAuthStringFromHttpMessage(HttpMessage message, String headerName, String desiredParameterValue) {
		// Header and parameter names match case-sensitively. The first match across all headers
		// wins.
		Header[] headers = message.getHeaders(headerName);
		for (Header header : headers) {

			HeaderElement[] headerElements = header.getElements();
			for (HeaderElement element : headerElements) {
				if (element.getName().equals(desiredParameterValue)) {
					return element.getValue();
				}
			}
		}
		// Empty rather than null, so callers treat "absent" and "empty" alike.
		return EMPTY_STRING;
	}

	/**
	 * Get the OAuth consumer key from the request.
	 */
	private static String getConsumerKey(HttpRequest request, HttpContext context) {

		String consumerKey = null;

		// if no request was supplied, check context
		if (request == null && context != null) {
			// if not supplied, look for the request in the context
			Object objRequest = context.getAttribute("http.request");
			if (objRequest instanceof HttpRequest) {
				request = (HttpRequest) objRequest;
			}
		}

		if (request != null) {
			consumerKey = getOAuthStringFromHttpMessage(request, "Authorization", "oauth_consumer_key");
		}
		return consumerKey;
	}

	private static String getTargetHost(HttpRequest request, HttpContext context) {

		String targetHost = null;

		if (request != null) {
			// see if we can get it directly from the request
			try {
				URI uri = new URI(request.getRequestLine().getUri());
				targetHost = uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
			} catch (URISyntaxException e) {
				// do nothing
			}
		}

		// fallback to checking the context
		if (targetHost == null && context != null) {
			// Used when no request was given or its URI could not be parsed.
			Object objTargetHost = context.getAttribute("http.target_host");
			if (objTargetHost instanceof HttpHost) {
				HttpHost httpHost = (HttpHost) objTargetHost;
				targetHost = httpHost.toString();
			}
		}
		return targetHost;
	}

	private static String ellipsisString(String str) {
		int len = str.length();
		if (len <= 2) {
			return str;
		}
		// Keeps at most three characters from each end, and never more than half. For example,
		// "abcdefgh" (8) gives 3, so "abc...fgh"; "abcde" gives 2, so "ab...de". Strings of length
		// 2 or less are returned unchanged.
		int dispLen = Math.min(len / 2, 3);
		String ellipsisString = str.substring(0, dispLen) + "..." + str.substring(len - dispLen);
		return ellipsisString;
	}

	/**
	 * Iterate the WWW-Authenticate headers of the response looking for the
	 * OAuth problem query. The first OAuth problem query found is returned.
	 * 
	 * e.g. WWW-Authenticate: OAuth realm="realm.example",
	 * oauth_problem="invalid_expired_token"
	 * 
	 * @param response
	 */
	private static String getOAuthProblemString(HttpResponse response) {
		return getOAuthProblemFromHttpMessage(response, null);
	}

	/**
	 * Returns the first oauth_problem under an OAuth scheme whose current realm is in realms; null
	 * or empty realms accept any realm. Returns an empty string, never null, when nothing matches.
	 * Scheme and parameter names compare case-sensitively.
	 */
	public static String getOAuthProblemFromHttpMessage(HttpMessage message, List<String> realms) {
		if (message == null) {
			throw new IllegalArgumentException("message can not be null");
		}

		// no realm filtering was passed
		if (realms == null) {
			realms = Collections.emptyList();
		}

		Header[] headers = message.getHeaders("WWW-Authenticate");
		for (Header header : headers) {

			HeaderElement[] headerElements = header.getElements();
			// Realm and problem are reset per header and at each new scheme, so values from one
			// challenge never carry into the next.
			String currentRealm = EMPTY_STRING;
			String currentProblem = EMPTY_STRING;
			boolean isOAuthScheme = false;
			for (HeaderElement element : headerElements) {
				// An HeaderElement can have one or more name value parameters
				String name = element.getName();

				// check to see if this is a scheme or a parameter
				Matcher m = SCHEME_WITH_PARAM_PATTERN.matcher(name);
				// Only the first element of a challenge holds the scheme in its name. Later
				// elements are plain parameters and keep the current scheme.
				if (m.matches() && m.groupCount() == 2) {
					// this is a scheme
					isOAuthScheme = m.group(1).equals(OAUTH_SCHEME);
					name = m.group(2);

					// reset the current realm and problem
					currentRealm = EMPTY_STRING;
					currentProblem = EMPTY_STRING;
				}

				if (isOAuthScheme) {
					if (name.equals(OAUTH_PROBLEM)) {
						currentProblem = element.getValue();
					} else if (name.equals(REALM)) {
						currentRealm = element.getValue();
					}

					// This is checked after every parameter. If a problem comes before its realm,
					// it fails the filter against the empty realm, then matches once the realm
					// parameter arrives.
					if (realms.isEmpty() || realms.contains(currentRealm)) {
						// if no realms were specified or the current realm
						// matches
						if (!currentProblem.isEmpty()) {
							// we have a problem to return
							return currentProblem;
						}
					}
				}
			}
		}

		// no problem
		return EMPTY_STRING;
	}

	private static String buildExceptionMessage(HttpResponse response) {
		StringBuilder result = new StringBuilder();

		result.append("\n");
		result.append(response.getStatusLine().toString());
		result.append("\n");
		result.append(OAuthErrorHandler.prettyPrintResponseHeaders(response));

		return result.toString();
	}

	private static String prettyPrintResponseHeaders(HttpResponse response) {
		StringBuilder result = new StringBuilder();

		// A null response gives an empty header list.
		if (response != null) {
			Header[] headers = response.getAllHeaders();

			for (Header next : headers) {
				result.append(next.getName());
				result.append(":");
				result.append(next.getValue());
				result.append("\n");
			}
		}
		return result.toString();
	}
}

package com.ibm.team.integration.lqe.lib.auth.oauth;

import com.ibm.team.integration.lqe.lib.auth.oauth.error.OAuthBadRequestException;
import com.ibm.team.integration.lqe.lib.auth.oauth.error.OAuthInvalidConsumerKeyException;
import com.ibm.team.integration.lqe.lib.auth.oauth.error.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.integration.lqe.lib.auth.oauth.error.OAuthInvalidSignatureException;
import com.ibm.team.integration.lqe.lib.auth.oauth.error.OAuthUnauthorizedException;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.oauth.OAuth;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpHost;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Maps HTTP responses to typed exceptions, using the oauth_problem found in WWW-Authenticate
 * challenges.
 */
public class OAuthErrorHandler
{

    /**
     * Splits an element name like "OAuth realm" into scheme "OAuth" and parameter "realm". The
     * first element of each challenge carries its scheme this way.
     */
    private static final Pattern SCHEME_WITH_PARAM_PATTERN = Pattern.compile("^(\\S*)\\s+(\\S*)");

    // Constants
    private static final String EMPTY_STRING = "";

    private static final String OAUTH_PROBLEM = "oauth_problem";

    private static final String REALM = "realm";

    private static final String OAUTH_SCHEME = "OAuth";

    private static final String AUTHORIZATION = "Authorization";
    private static final String WWW_AUTHENTICATE = "WWW-Authenticate";

    /**
     * Utility to map the http response into HttpResponseException
     */
    public static void responseToException(final HttpResponse response, Map<Integer, Class<? extends HttpResponseException>> statusCodeMap)
        throws HttpResponseException
    {

        if (null == response)
        {
            throw new IllegalArgumentException("The response argument must not be null");
        }

        // OAuth problems win over the status map, so a 401 with a known oauth_problem never
        // reaches it.
        checkResponseForOAuthErrors(response);

        // Fall back to other defined constants
        int sc = response.getStatusLine().getStatusCode();
        // statusCodeMap must not be null; its keys are HTTP status codes.
        if (statusCodeMap.containsKey(sc))
        {
            HttpResponseException e = null;
            try
            {
                // Needs a public no-argument constructor. If instantiation fails, a plain
                // HttpResponseException with status and reason is thrown instead.
                e = statusCodeMap.get(sc).newInstance();
            }
            catch (Exception ex)
            {
                e = new HttpResponseException(sc, response.getStatusLine().getReasonPhrase());
            }
            throw (e);
        }
        // If no exception to throw, try to incorporate the raw response and throw a generic exception.
        if (sc >= 400)
        {
            // Unmapped statuses of 400 and up fail generically; below 400, e.g. 302, returns
            // normally.
            throw new HttpResponseException(sc, response.getStatusLine().getReasonPhrase());
        }
    }

    /**
     * @see checkResponseForOAuthErrors(HttpResponse, HttpContext)
     */
    public static void checkResponseForOAuthErrors(HttpResponse response) throws OAuthUnauthorizedException, OAuthBadRequestException
    {

        // With neither request nor context, an invalid consumer key exception carries no host or
        // key.
        checkResponseForOAuthErrorsInternal(response, null, null);
    }

    /**
     * Checks the HTTP response for possible OAuth derived problems. If none are found, return. Otherwise, an exception is thrown with a useful message.
     * 
     * Supplying the context is optional.
     * 
     * @param response
     *            (Must not be null)
     * @param context
     */
    static void checkResponseForOAuthErrors(HttpResponse response, HttpContext context) throws OAuthUnauthorizedException, OAuthBadRequestException
    {

        checkResponseForOAuthErrorsInternal(response, null, context);
    }

    /**
     * Checks the HTTP response for possible OAuth derived problems. If none are found, return. Otherwise, an exception is thrown with a useful message.
     * 
     * Supplying the request and context is optional; they make the error messages more accurate.
     * 
     * @param response
     *            (Must not be null)
     * @param request
     *            (optional but useful)
     * @param context
     *            (optional but useful)
     * @throws OAuthBadRequestException
     * @throws OAuthUnauthorizedException
     */
    private static void checkResponseForOAuthErrorsInternal(HttpResponse response, HttpRequest request, HttpContext context)
        throws OAuthUnauthorizedException, OAuthBadRequestException
    {

        final int status = response.getStatusLine().getStatusCode();

        // Only 400 and 401 are examined. Other statuses, and unlisted or empty problem strings,
        // return without throwing.
        switch (status)
        {
            case HttpStatus.SC_BAD_REQUEST:
            {
                String oauthProblem = getOAuthProblemString(response);
                if (oauthProblem.equalsIgnoreCase("version_rejected") || oauthProblem.equalsIgnoreCase("parameter_absent")
                        || oauthProblem.equalsIgnoreCase("parameter_rejected") || oauthProblem.equalsIgnoreCase("timestamp_refused")
                        || oauthProblem.equalsIgnoreCase("signature_method_rejected"))
                {

                    String message = buildExceptionMessage(response);

                    // The status code followed by the status line and all headers, e.g.
                    // "400\nHTTP/1.1 400 Bad Request\n...".
                    throw new OAuthBadRequestException(status + message);
                }
                break;
            }
            case HttpStatus.SC_UNAUTHORIZED:
            {
                String oauthProblem = getOAuthProblemString(response);
                if (oauthProblem.equalsIgnoreCase("invalid_consumer_key"))
                {

                    // Callers here pass a null request, so host and key can only come from the
                    // context.
                    String targetHost = getTargetHost(request, context);
                    String consumerKey = getConsumerKey(request, context);
                    if (consumerKey != null)
                    {
                        // The key is shortened before it goes into the message.
                        consumerKey = ellipsisString(consumerKey);
                    }

                    if (targetHost != null)
                    {
                        if (consumerKey != null)
                        {
                            throw new OAuthInvalidConsumerKeyException(MessageFormat.format("{0}:{1}", targetHost, consumerKey));
                        }
                        throw new OAuthInvalidConsumerKeyException(targetHost);
                    }
                    throw new OAuthInvalidConsumerKeyException();

                }
                else if (oauthProblem.equalsIgnoreCase("signature_invalid"))
                {
                    throw new OAuthInvalidSignatureException();
                }
                else if (oauthProblem.equalsIgnoreCase("invalid_expired_token"))
                {
                    throw new OAuthInvalidOrExpiredTokenException();
                }
                else if (oauthProblem.equalsIgnoreCase("invalid_used_nonce") || oauthProblem.equalsIgnoreCase("token_not_authorized"))
                {

                    String message = buildExceptionMessage(response);

                    throw new OAuthUnauthorizedException(status + message);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Value of the first element named key across all headers of that name, matched
     * case-sensitively. Returns an empty string if none is found.
     */
    private static String getOAuthStringFromHttpMessage(final HttpMessage message, final String headerName, final String key)
    {

        for (Header header : message.getHeaders(headerName))
        {
            for (HeaderElement element : header.getElements())
            {
                if (element.getName().equals(key))
                {
                    return element.getValue();
                }
            }
        }
        return EMPTY_STRING;
    }

    /**
     * Try extracting the consumer key from something
     * 
     * @param request
     *            An HttpRequest. The most accurate.
     * @param context
     *            An HttpContext. If no or a null request is used, we'll try getting it from the context.
     * @return The consumer key, empty if the request has none, or null if no request was available.
     */
    private static String getConsumerKey(HttpRequest request, HttpContext context)
    {

        // Try for a real request first
        String consumerKey = null;
        // The context is consulted only when no request was passed in.
        if (request == null && context != null)
        {
            Object inRequest = context.getAttribute(ExecutionContext.HTTP_REQUEST);

            if (inRequest instanceof HttpRequest)
            {
                request = (HttpRequest)inRequest;
            }
        }

        // Try for the consumer key in the request
        if (request != null)
        {
            consumerKey = getOAuthStringFromHttpMessage(request, AUTHORIZATION, OAuth.OAUTH_CONSUMER_KEY);
        }
        return consumerKey;
    }

    /**
     * Try finding the target host target_host using an HttpRequest or failing that, probing an HttpContext
     * 
     * @param request
     * @param context
     * @return A target host, or null if not found
     */
    private static String getTargetHost(HttpRequest request, HttpContext context)
    {

        // Try for a real request first
        String targetHost = null;
        if (request != null)
        {
            // Obtain the targetHost from the request.
            try
            {
                URI uri = new URI(request.getRequestLine().getUri());
                targetHost = uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
            }
            catch (URISyntaxException e)
            {
                // Error obtaining targetHost from uri, try obtaining from context
            }
        }

        // Otherwise obtain targetHost from Context
        if (targetHost == null && context != null)
        {
            Object inTargetHost = context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);

            if (inTargetHost instanceof HttpHost)
            {
                targetHost = ((HttpHost)inTargetHost).toString();
            }
        }

        return targetHost;
    }

    /**
     * Turns a long ugly string into a short pretty one which is more useful for a human to read.
     * 
     * @param value
     * @return the shortened string
     */
    private static String ellipsisString(String value)
    {
        int len = value.length();

        // Length 0 to 2 comes back unchanged.
        if (len <= 2)
        {
            return value;
        }

        // Keep at most three characters from each end
        int dispLen = Math.min(len / 2, 3);
        // For example "abcde" (dispLen 2) gives "ab...de", and a 20-character key keeps 3 per end:
        // "abc...rst". Length 3 gives "a...c", longer than the input.
        value = value.substring(0, dispLen) + "..." + value.substring(len - dispLen);
        return value;
    }

    private static String getOAuthProblemString(HttpResponse response)
    {

        return getOAuthProblemFromHttpMessage(response, null);
    }

    /**
     * First non-empty oauth_problem in an OAuth challenge whose realm is listed. Null or empty
     * realms accept any realm. Returns an empty string if none matches, and message must not be
     * null.
     */
    public static String getOAuthProblemFromHttpMessage(HttpMessage message, List<String> realms)
    {

        if (message == null)
        {
            throw new IllegalArgumentException("message can not be null");
        }
        if (realms == null)
        {
            realms = Collections.emptyList();
        }

        for (Header header : message.getHeaders(WWW_AUTHENTICATE))
        {

            boolean isOAuthScheme = false;
            // State is per header and is reset again whenever a new scheme starts within it.
            String currentRealm = "";
            String currentProblem = "";

            for (HeaderElement element : header.getElements())
            {
                String paramName = element.getName();
                Matcher m = SCHEME_WITH_PARAM_PATTERN.matcher(paramName);
                if (m.matches() && m.groupCount() == 2)
                {
                    // The scheme must equal "OAuth" exactly. Parameters of other schemes are
                    // skipped until the next scheme starts.
                    isOAuthScheme = m.group(1).equals(OAUTH_SCHEME);
                    paramName = m.group(2);
                    currentRealm = "";
                    currentProblem = "";
                }

                if (isOAuthScheme)
                {
                    if (paramName.equals(OAUTH_PROBLEM))
                    {
                        currentProblem = element.getValue();
                    }
                    else if (paramName.equals(REALM))
                    {
                        currentRealm = element.getValue();
                    }

                    // Re-tested after every element, so realm and oauth_problem may come in either
                    // order.
                    if ((realms.isEmpty() || realms.contains(currentRealm)) && !currentProblem.isEmpty())
                    {
                        return currentProblem;
                    }
                }
            }
        }
        return EMPTY_STRING;
    }

    private static String buildExceptionMessage(HttpResponse response)
    {

        StringBuilder result = new StringBuilder();

        // The leading newline separates the text from the status code that callers put in front.
        result.append("\n");
        result.append(response.getStatusLine().toString());
        result.append("\n");
        result.append(prettyPrintResponseHeaders(response));
        return result.toString();
    }

    private static String prettyPrintResponseHeaders(HttpResponse response)
    {

        StringBuilder result = new StringBuilder();
        if (response != null)
        {
            for (Header header : response.getAllHeaders())
            {
                // One "Name:value" line per header, in response order.
                result.append(header.getName()).append(":").append(header.getValue()).append("\n");
            }
        }
        return result.toString();
    }
}

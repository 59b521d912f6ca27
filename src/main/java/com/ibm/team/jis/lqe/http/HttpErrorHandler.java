package com.ibm.team.jis.lqe.http;

import com.ibm.team.jis.lqe.auth.oauth10a.OAuthBadRequestException;
import com.ibm.team.jis.lqe.auth.oauth10a.OAuthInvalidConsumerKeyException;
import com.ibm.team.jis.lqe.auth.oauth10a.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jis.lqe.auth.oauth10a.OAuthInvalidSignatureException;
import com.ibm.team.jis.lqe.auth.oauth10a.OAuthUnauthorizedException;
import com.ibm.team.jis.lqe.http.error.HttpBadRequestException;
import com.ibm.team.jis.lqe.http.error.HttpConflictException;
import com.ibm.team.jis.lqe.http.error.HttpForbiddenException;
import com.ibm.team.jis.lqe.http.error.HttpGoneException;
import com.ibm.team.jis.lqe.http.error.HttpInternalServerErrorException;
import com.ibm.team.jis.lqe.http.error.HttpMethodNotAllowedException;
import com.ibm.team.jis.lqe.http.error.HttpNotAcceptableException;
import com.ibm.team.jis.lqe.http.error.HttpNotFoundException;
import com.ibm.team.jis.lqe.http.error.HttpNotImplementedException;
import com.ibm.team.jis.lqe.http.error.HttpNotModifiedException;
import com.ibm.team.jis.lqe.http.error.HttpPreconditionFailedException;
import com.ibm.team.jis.lqe.http.error.HttpServiceUnavailableException;
import com.ibm.team.jis.lqe.http.error.HttpUnauthorizedException;
import com.ibm.team.jis.lqe.http.error.HttpUnsupportedMediaTypeException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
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
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpErrorHandler {

    private static final Pattern SCHEME_WITH_PARAM_PATTERN = Pattern
    .compile("^(\\S*)\\s+(\\S*)"); //$NON-NLS-1$
    private static final String OAUTH_PROBLEM = "oauth_problem"; //$NON-NLS-1$
    private static final String REALM = "realm"; //$NON-NLS-1$
    private static final String OAUTH_SCHEME = "OAuth"; //$NON-NLS-1$
    
	public static void responseToException(HttpResponse r,
			Map<Integer, Class<? extends HttpResponseException>> statusCodeMap)
			throws HttpResponseException {
		if (r == null) {
			throw new IllegalArgumentException(
					"The response argument must not be null"); //$NON-NLS-1$
		}
		
		checkResponseForOAuthErrors(r);
		
		Integer s = r.getStatusLine().getStatusCode();

		Class<? extends HttpResponseException> excc = null;
		if (statusCodeMap != null) {
			excc = statusCodeMap.get(s);
		}
		if (excc == null) {
			excc = defaultStatusToExceptionMap.get(s);
		}

		String message = r.getStatusLine().getReasonPhrase();
		StringBuilder messageBuilder = new StringBuilder(message == null ? "" //$NON-NLS-1$
				: message);

		if (r.getEntity() != null) {

			try {
				String body = EntityUtils.toString(r.getEntity(), "UTF-8"); //$NON-NLS-1$
				if (body != null && body.length() != 0) {
					messageBuilder.append('\n');
					messageBuilder.append(body);
				}
			} catch (IOException e) {
				// Ignore the body when unable to read it
			}
		}

		HttpResponseException ex = null;
		if (excc != null) {
			Constructor<? extends HttpResponseException> c = null;
			try {
				c = excc.getConstructor(String.class);
				ex = c.newInstance(messageBuilder.toString());
			} catch (Exception e1) {
			}
			if (c == null) {
				try {
					c = excc.getConstructor();
					ex = c.newInstance();
				} catch (Exception e1) {
				}
			}
		}

		if (ex == null) {
			ex = new HttpResponseException(s, r.getStatusLine()
					.getReasonPhrase());
		}

		throw ex;
	}

	static final Map<Integer, Class<? extends HttpResponseException>> defaultStatusToExceptionMap = new HashMap<Integer, Class<? extends HttpResponseException>>();

	static {
		defaultStatusToExceptionMap.put(HttpStatus.SC_BAD_REQUEST,
				HttpBadRequestException.class);
		defaultStatusToExceptionMap.put(HttpStatus.SC_CONFLICT,
				HttpConflictException.class);
		defaultStatusToExceptionMap.put(HttpStatus.SC_FORBIDDEN,
				HttpForbiddenException.class);
		defaultStatusToExceptionMap.put(HttpStatus.SC_GONE,
				HttpGoneException.class);
		defaultStatusToExceptionMap.put(HttpStatus.SC_INTERNAL_SERVER_ERROR,
				HttpInternalServerErrorException.class);
		defaultStatusToExceptionMap.put(HttpStatus.SC_METHOD_NOT_ALLOWED,
				HttpMethodNotAllowedException.class);
		defaultStatusToExceptionMap.put(HttpStatus.SC_NOT_ACCEPTABLE,
				HttpNotAcceptableException.class);
		defaultStatusToExceptionMap.put(HttpStatus.SC_NOT_FOUND,
				HttpNotFoundException.class);
		defaultStatusToExceptionMap.put(HttpStatus.SC_NOT_IMPLEMENTED,
				HttpNotImplementedException.class);
		defaultStatusToExceptionMap.put(HttpStatus.SC_NOT_MODIFIED,
				HttpNotModifiedException.class);
		defaultStatusToExceptionMap.put(HttpStatus.SC_PRECONDITION_FAILED,
				HttpPreconditionFailedException.class);
		defaultStatusToExceptionMap.put(HttpStatus.SC_SERVICE_UNAVAILABLE,
				HttpServiceUnavailableException.class);
		defaultStatusToExceptionMap.put(HttpStatus.SC_UNAUTHORIZED,
				HttpUnauthorizedException.class);
		defaultStatusToExceptionMap.put(HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE,
				HttpUnsupportedMediaTypeException.class);
	}

	/**
     * Check the response headers for any errors in the OAuth response headers.
     * 
     * <br>Note: This method does not check for a valid OAuth token, only for errors in the response headers.
     * 
     * @param response
     * @throws OAuthUnauthorizedException
     * @throws OAuthBadRequestException
     */

    public static void checkResponseForOAuthErrors(HttpResponse response)
            throws OAuthUnauthorizedException, OAuthBadRequestException {
        checkResponseForOAuthErrorsInternal(response, null, null);
    }

    static void checkResponseForOAuthErrors(HttpResponse response,
            HttpContext context) throws OAuthUnauthorizedException,
            OAuthBadRequestException {
        checkResponseForOAuthErrorsInternal(response, null, context);
    }

    private static void checkResponseForOAuthErrorsInternal(
            HttpResponse response, HttpRequest request, HttpContext context)
            throws OAuthUnauthorizedException, OAuthBadRequestException {

        String oauthProblem;
        int status = response.getStatusLine().getStatusCode();
        switch (status) {
        case HttpStatus.SC_BAD_REQUEST:
            /*
             * 400 Bad Request
             * 
             * "oauth_problem" values handled:
             *                                          
             * * "version_rejected"              
             * * "parameter_absent"         
             * * "parameter_rejected"       
             * * "timestamp_refused"        
             * * "signature_method_rejected"
             */
            oauthProblem = getOAuthProblemString(response);
            if (oauthProblem.equalsIgnoreCase("version_rejected") //$NON-NLS-1$
                    || oauthProblem.equalsIgnoreCase("parameter_absent") //$NON-NLS-1$
                    || oauthProblem.equalsIgnoreCase("parameter_rejected") //$NON-NLS-1$
                    || oauthProblem.equalsIgnoreCase("timestamp_refused") //$NON-NLS-1$
                    || oauthProblem.equalsIgnoreCase("signature_method_rejected")) { //$NON-NLS-1$ 
                String msg = buildExceptionMessage(response);
                throw new OAuthBadRequestException(status + msg);
            }
            break;
        case HttpStatus.SC_UNAUTHORIZED:
            /*
             * 401 Unauthorized
             * 
             * "oauth_problem" values handled:
             *                                          
             * * "invalid_consumer_key"
             * * "signature_invalid"
             * * "invalid_expired_token"
             * * "invalid_used_nonce"
             * * "token_not_authorized"
             */
            oauthProblem = getOAuthProblemString(response);

            if (oauthProblem.equalsIgnoreCase("invalid_consumer_key")) { //$NON-NLS-1$
                String targetHost = getTargetHost(request, context);
                String consumerKey = getConsumerKey(request, context);
                if (consumerKey != null) {
                    consumerKey = ellipsisString(consumerKey);
                }

                if (targetHost != null) {
                    if (consumerKey != null) {
                        throw new OAuthInvalidConsumerKeyException(MessageFormat
                                .format("{0}:{1}", targetHost, consumerKey)); //$NON-NLS-1$
                    } else {
                        throw new OAuthInvalidConsumerKeyException(targetHost);
                    }
                } else {
                    throw new OAuthInvalidConsumerKeyException();
                }
            } else if (oauthProblem.equalsIgnoreCase("signature_invalid")) { //$NON-NLS-1$
                throw new OAuthInvalidSignatureException();
            } else if (oauthProblem.equalsIgnoreCase("invalid_expired_token")) { //$NON-NLS-1$
                throw new OAuthInvalidOrExpiredTokenException();
            } else if (oauthProblem.equalsIgnoreCase("invalid_used_nonce") //$NON-NLS-1$
                    || oauthProblem.equalsIgnoreCase("token_not_authorized")) { //$NON-NLS-1$
                String msg = buildExceptionMessage(response);
                throw new OAuthUnauthorizedException(status + msg);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 
     * <br>
     * Search for a specific element value in the given HttpMessage. <br>
     * 
     * @param message The http message with http headers
     * @param headerName The name of the header key to look through for values
     * @param elementNameToSearch The name of the specific oauth parameter to search for
     * 
     * @return an empty string if not found or not available
     * 
     */
    private static String getOAuthStringFromHttpMessage(
            final HttpMessage message, final String headerName,
            final String elementNameToSearch) {
        Header[] hdrs = message.getHeaders(headerName);
        for (Header h : hdrs) {
            HeaderElement[] els = h.getElements();
            for (HeaderElement el : els) {
                if (el.getName().equals(elementNameToSearch)) {
                    return el.getValue();
                }
            }
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * 
     * <br>Try to retrieve the consumerKey from a request or a Http Context.
     * If the request argument is null, then the method will attempt to 
     * retrieve the request from the HttpContext.<br>
     * 
     * @param request to attempt to get an OAuth Consumer Key from
     * @param context to fall back to if request is null
     */
    private static String getConsumerKey(HttpRequest request, HttpContext context) {
        String consumerKey = null;

        // If the request is null, try the context
        if (request == null && context != null) {
            Object o = context.getAttribute(ExecutionContext.HTTP_REQUEST);
            if (o instanceof HttpRequest) {
                request = (HttpRequest) o;
            }
        }

        if (request != null) {
            consumerKey = getOAuthStringFromHttpMessage(request, 
                            "Authorization", "oauth_consumer_key"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return consumerKey;
    }

    /**
     * <br>Try to determine the target host from the request or from the Http Context.
     * If no target host can be taken from the request URI, then the method will
     * attempt to retrieve the target host from the HttpContext.<br>
     * 
     * @param request to attempt to get the target host from
     * @param context to fall back to if no target host was found in the request
     */
    private static String getTargetHost(HttpRequest request, HttpContext context) {
        String targetHost = null;
        if (request != null) {
            try {
                URI uri = new URI(request.getRequestLine().getUri());
                targetHost = uri.getScheme() + "://" + uri.getHost() + ":" //$NON-NLS-1$ //$NON-NLS-2$
                        + uri.getPort();
            } catch (URISyntaxException e) {
            }
        }

        if (targetHost == null && context != null) {
            Object o = context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
            if (o instanceof HttpHost) {
                targetHost = o.toString();
            }
        }

        return targetHost;
    }

    /**
     * Return an "ellipsised" version of a string
     * @param s
     * @return
     */
    private static String ellipsisString(String s) {
        int len = s.length();
        if (len <= 2) {
            return s;
        } else {
            int dispLen = Math.min(len / 2, 3);
            s = s.substring(0, dispLen) + "..." + s.substring(len - dispLen); //$NON-NLS-1$
            return s;
        }
    }

    private static String getOAuthProblemString(HttpResponse response) {
        return getOAuthProblemFromHttpMessage(response, null);
    }

    /**
     * If present this method will get the first value of the oauth_problem
     * element in any WWW-Authenticate header of the OAuth scheme whose realm
     * appears in the passed <code>realms</code>
     * 
     * @param message
     * @param realms  a list from which a realm must appear to be considered
     * 
     * @return oauth_problem or "" if not found
     */
    @SuppressWarnings("unused")
    public static String getOAuthProblemFromHttpMessage(
            final HttpMessage message, final List<String> realms) {
        if (message == null) {
            throw new IllegalArgumentException("message can not be null"); //$NON-NLS-1$
        }
        List<String> searchRealms = realms;
        if (searchRealms == null) {
            searchRealms = Collections.emptyList();
        }
        
        Header[] hdrs = message.getHeaders("WWW-Authenticate"); //$NON-NLS-1$
        boolean isOAuthScheme;
        for (Header h : hdrs) {
            HeaderElement[] els = h.getElements();
            isOAuthScheme = false;
            String currentRealm = ""; //$NON-NLS-1$
            String currentProblem = ""; //$NON-NLS-1$
            for (HeaderElement el : els) {
                String n = el.getName();
                // attempt to detect scheme (OAuth), will always be the 1st
                // element in the new scheme/parameter set
                Matcher m = SCHEME_WITH_PARAM_PATTERN.matcher(n);
                if (m.matches() && m.groupCount() == 2) {
                    // reset realm and problem
                    isOAuthScheme = m.group(1).equals(OAUTH_SCHEME);
                    n = m.group(2);
                    currentRealm = ""; //$NON-NLS-1$
                    currentProblem = ""; //$NON-NLS-1$
                }
                // only process OAuth
                if (isOAuthScheme) {
                    if (n.equals(OAUTH_PROBLEM)) {
                        currentProblem = el.getValue();
                    } else if (n.equals(REALM)) {
                        currentRealm = el.getValue();
                    }
                    // realm not specified or
                    // if the resolved realm matches what is passed to search
                    if (searchRealms.isEmpty()
                            || searchRealms.contains(currentRealm)) {
                        // return first non-empty oauth problem to match input
                        // realm to search
                        if (!currentProblem.isEmpty()) {
                            return currentProblem;
                        }
                    }
                }
            }
        }
        return ""; //$NON-NLS-1$
    }

    private static String buildExceptionMessage(HttpResponse response) {
        StringBuilder result = new StringBuilder();
        result.append("\n"); //$NON-NLS-1$
        result.append(response.getStatusLine().toString());
        result.append("\n"); //$NON-NLS-1$
        result.append(prettyPrintResponseHeaders(response));
        return result.toString();
    }

    private static String prettyPrintResponseHeaders(HttpResponse response) {
        StringBuilder result = new StringBuilder();
        if (response != null) {
            Header[] headers = response.getAllHeaders();
            for (Header header : headers) {
                result.append(header.getName());
                result.append(":"); //$NON-NLS-1$
                result.append(header.getValue());
                result.append("\n"); //$NON-NLS-1$
            }
        }

        return result.toString();
    }
}

/*
 * Wraps one HttpClient so that requests whose URI the Authenticator reports as covered by the SSO
 * group get an "Authorization: Bearer" header before they are sent, while other requests go to a
 * fallback client. Every execute overload runs the same routine. ssoGroupHttpRequest decides
 * coverage, sets the header and reports the route through a one-element boolean array. The
 * overload then picks the delegate. Authenticator and token failures never reach the network; they
 * become a locally built response that carries a WWW-Authenticate challenge. Token retrieval and
 * the servlet context come from the inherited BearerTokenProvider state.
 */
package com.ibm.team.integration.auth.sdk.internal;

import com.ibm.team.integration.auth.sdk.AuthenticatorException;
import com.ibm.team.integration.auth.sdk.AuthenticatorFactory;
import com.ibm.team.integration.auth.sdk.BearerException;
import com.ibm.team.integration.auth.sdk.IJsaPrincipal;

import java.io.IOException;

import javax.servlet.ServletContext;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * This class implements the HttpClient interface by using a decorator pattern
 * to add in bearer token.
 */
public final class AuthorizingHttpClient extends BearerTokenProvider implements HttpClient {

    /**
     * Receives every covered request. It also receives uncovered ones when there is no fallback
     * client but a proxy URL is set, and it backs getParams and getConnectionManager.
     */
    private final HttpClient vanillaHttpClient;
    /**
     * May be null; when set, it takes every request outside the SSO group, with the request left
     * unchanged.
     */
    private final HttpClient fallBackHttpClient;
    /**
     * Only tested against null, as a switch for routing uncovered requests to vanillaHttpClient;
     * its text is never read here.
     */
    private final String proxyUrl;
    /**
     * Fixed to the shared default factory; used only to build the synthetic error responses.
     */
    private final HttpResponseFactory responseFactory;

    /**
     * @param servletContext 
     * 
     * @param userId the userId
     * @param vanillaHttpClient
     *            the non-null HttpClient to which execute invocations are
     *            delegated to after the authorization header is set
     * @param fallBackHttpClient
     * 				This http client is used if the request url is not covered by the SSO group
     * @param proxyUrl the proxy url
     */
    public AuthorizingHttpClient(
                final ServletContext servletContext, final IJsaPrincipal userContext, final String userId,
                final HttpClient vanillaHttpClient, final HttpClient fallBackHttpClient, final String proxyUrl
            )
    {
    	// Keeps the servlet context, principal and user id that provideBearerToken and the
    	// coverage lookup below read on every request.
    	super(servletContext, userContext, userId);
        this.vanillaHttpClient = vanillaHttpClient;
        this.fallBackHttpClient = fallBackHttpClient;
        this.proxyUrl = proxyUrl;
        this.responseFactory = DefaultHttpResponseFactory.INSTANCE;
    }

    
    /**
     * If {@code httpRequest} must be authorized by the application's bearer token and
     * cannot be successfully satisfied, then an HttpResponse instance is returned that indicates the error;
     * otherwise {@code null} is returned.
     * 
     * If null is returned and {@code fallThrough[0] is true}, then caller should delegate to {@code fallBackHttpClient}.
     * If null is returned and {@code fallThrough[0] is false}, then caller should delegate to {@code vanillaHttpClient}.
     * 
     * @param httpRequest a non-null httpRequest
     * @param httpContext the httpContext, maybe null
     * @param fallThrough {@code fallThrough[0]} is set to {@code true} iff the request should be delegated to the {@code fallBackHttpClient}.
     * @return null or an error HttpResponse instance
     */
    private HttpResponse ssoGroupHttpRequest(final HttpRequest httpRequest, final HttpContext httpContext, final boolean[] fallThrough) {
    	try {
    		// Looked up on each request rather than stored, so the coverage check uses whatever
    		// authenticator the factory returns for this servlet context at call time; the cast
    		// requires the factory to yield the internal Authenticator type.
    		final Authenticator authenticator = (Authenticator) AuthenticatorFactory.getAuthenticator(this.servletContext);
    		// Coverage is decided from the request-line URI string alone; headers and the separate
    		// HttpHost target play no part.
    		final boolean covered = authenticator.isCoveredBySsoGroup(httpRequest.getRequestLine().getUri());
    		if (!covered) {
    			// Uncovered: no token is fetched and the request is left untouched.
    			fallThrough[0] = true;
    			return null;
    		}
    		// Set before the token fetch, so the flag still says covered if the fetch throws;
    		// callers check the error response first, so the flag is not used in that case.
    		fallThrough[0] = false;
    		
    		// false asks for a token without forcing a refresh; any failure inside surfaces as the
    		// BearerException handled below.
    		final String bearerToken = provideBearerToken(false);
    		final BasicHeader bearerAuthorization = new BasicHeader("Authorization", String.format("Bearer %s", bearerToken));
            // setHeader replaces any Authorization header the caller already set, and the change
            // stays on the caller's request object after this call.
            httpRequest.setHeader(bearerAuthorization);
            return null;
		} catch (final AuthenticatorException e) {
			// Keeps the authenticator's status and error code, and uses the English text of its
			// message as the description.
			return createErrorHttpResponse(httpContext, e.getStatus(), e.getErrorCode(), e.getIMessage().getEnglishString());
		} catch (final BearerException e) {
			// Example: an expired or missing token gives status 401, code invalid_token, and the
			// provider's description text.
			return createErrorHttpResponse(httpContext, e.getStatus(), e.getErrorCode(), e.getErrorDescription());
		}
    }
    
    /**
     * Builds an error HttpResponse instance
     * @param httpContext 
     * 
     * @param statusCode
     * @param errorCode the error code
     * @param message
     * @return a non-null HttpResponse instance
     */
    private HttpResponse createErrorHttpResponse(final HttpContext httpContext, final int statusCode, final String errorCode, final String message) {
    	// The response exists only in memory, with an HTTP/1.1 status line and no entity; nothing
    	// is sent to the server.
    	final HttpResponse httpResponse = this.responseFactory.newHttpResponse(HttpVersion.HTTP_1_1, statusCode, httpContext);
    	
    	final StringBuilder sb = new StringBuilder();
    	// For a 403 this yields: bearer realm="JSA Bearer Credentials",
    	// error="insufficient_scope", error_description="The application's bearer token is missing
    	// 'general' scope". Values are appended exactly as given, with no quoting or escaping.
    	sb.append("bearer").append(" ");
    	sb.append("realm=\"JSA Bearer Credentials\"");
    	sb.append(", ");
    	sb.append("error=\"").append(errorCode).append("\"");
    	sb.append(", ");
    	sb.append("error_description=\"").append(message).append("\"");
        httpResponse.setHeader("WWW-Authenticate", sb.toString());
    	
    	return httpResponse;
    }

    @Override
    public HttpParams getParams() {
        // Both accessors expose only the primary client's settings; the fallback client's params
        // and connection manager cannot be reached through this wrapper.
        return this.vanillaHttpClient.getParams();
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return this.vanillaHttpClient.getConnectionManager();
    }

    @Override
    public HttpResponse execute(final HttpUriRequest httpUriRequest) throws IOException, ClientProtocolException {
    	// A single-element array acts as an out-parameter, so the helper can return an error
    	// response and the routing flag together.
    	final boolean[] fallThrough = new boolean[1];
    	final HttpResponse errorResponse = ssoGroupHttpRequest(httpUriRequest, null, fallThrough);
    	// A non-null result means authorization failed; it is returned to the caller as if the
    	// server had answered.
    	if (errorResponse != null) {
    		return errorResponse;
    	}
    	// Covered request: the bearer header is already on it, so it goes to the primary client.
    	if (!fallThrough[0]) {
    		return this.vanillaHttpClient.execute(httpUriRequest);
    	} 
    	
    	// An uncovered request goes to the fallback client when one was supplied.
    	if (this.fallBackHttpClient != null) {
    		return this.fallBackHttpClient.execute(httpUriRequest);
    	}
    	// With no fallback but a proxy URL configured, the uncovered request goes through the
    	// primary client without a bearer header.
    	if (this.proxyUrl != null) {
    		return this.vanillaHttpClient.execute(httpUriRequest);
    	}
    	// With neither a fallback nor a proxy URL, the call returns null instead of a response, so
    	// callers must be ready for null.
    	return null;
    }

    @Override
    public HttpResponse execute(final HttpUriRequest httpUriRequest, final HttpContext httpContext) throws IOException, ClientProtocolException {
    	// Same routing as the single-argument overload; the caller's context goes both to the
    	// error-response factory and to whichever delegate runs.
    	final boolean[] fallThrough = new boolean[1];
    	final HttpResponse errorResponse = ssoGroupHttpRequest(httpUriRequest, httpContext, fallThrough);
    	if (errorResponse != null) {
    		return errorResponse;
    	}
    	if (!fallThrough[0]) {
    		return this.vanillaHttpClient.execute(httpUriRequest, httpContext);
    	} 
    	
    	if (this.fallBackHttpClient != null) {
    		return this.fallBackHttpClient.execute(httpUriRequest, httpContext);
    	}
    	if (this.proxyUrl != null) {
    		return this.vanillaHttpClient.execute(httpUriRequest, httpContext);
    	}
    	return null;
    }

    @Override
    public HttpResponse execute(final HttpHost target, final HttpRequest request) throws IOException, ClientProtocolException {
    	// The target host plays no part in the coverage decision; only the request's own URI does.
    	final boolean[] fallThrough = new boolean[1];
    	final HttpResponse errorResponse = ssoGroupHttpRequest(request, null, fallThrough);
    	if (errorResponse != null) {
    		return errorResponse;
    	}
    	if (!fallThrough[0]) {
    		return this.vanillaHttpClient.execute(target, request);
    	} 
    	
    	if (this.fallBackHttpClient != null) {
    		return this.fallBackHttpClient.execute(target, request);
    	}
    	if (this.proxyUrl != null) {
    		return this.vanillaHttpClient.execute(target, request);
    	}
    	return null;
    }

    @Override
    public HttpResponse execute(final HttpHost target, final HttpRequest request, final HttpContext context) throws IOException, ClientProtocolException {
    	// Same routing again; the context reaches both the error factory and the chosen delegate.
    	final boolean[] fallThrough = new boolean[1];
    	final HttpResponse errorResponse = ssoGroupHttpRequest(request, context, fallThrough);
    	if (errorResponse != null) {
    		return errorResponse;
    	}
    	if (!fallThrough[0]) {
    		return this.vanillaHttpClient.execute(target, request, context);
    	} 
    	
    	if (this.fallBackHttpClient != null) {
    		return this.fallBackHttpClient.execute(target, request, context);
    	}
    	if (this.proxyUrl != null) {
    		return this.vanillaHttpClient.execute(target, request, context);
    	}
    	return null;
    }

    @Override
    public <T> T execute(final HttpUriRequest httpUriRequest, final ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
    	final boolean[] fallThrough = new boolean[1];
    	final HttpResponse errorResponse = ssoGroupHttpRequest(httpUriRequest, null, fallThrough);
    	if (errorResponse != null) {
    		// The synthetic error response goes to the caller's handler, which sees failed
    		// authorization like any other status; anything the handler throws propagates.
    		return responseHandler.handleResponse(errorResponse);
    	}
    	if (!fallThrough[0]) {
    		return this.vanillaHttpClient.execute(httpUriRequest, responseHandler);
    	} 
    	
    	if (this.fallBackHttpClient != null) {
    		return this.fallBackHttpClient.execute(httpUriRequest, responseHandler);
    	}
    	if (this.proxyUrl != null) {
    		return this.vanillaHttpClient.execute(httpUriRequest, responseHandler);
    	}
    	// Returns null without calling the handler when no route applies.
    	return null;
    }

    @Override
    public <T> T execute(final HttpUriRequest httpUriRequest, final ResponseHandler<? extends T> responseHandler, final HttpContext context) throws IOException, ClientProtocolException {
    	final boolean[] fallThrough = new boolean[1];
    	final HttpResponse errorResponse = ssoGroupHttpRequest(httpUriRequest, context, fallThrough);
    	if (errorResponse != null) {
    		// As in the other handler overloads, the error response is passed through the handler
    		// rather than returned directly.
    		return responseHandler.handleResponse(errorResponse);
    	}
    	if (!fallThrough[0]) {
    		return this.vanillaHttpClient.execute(httpUriRequest, responseHandler, context);
    	} 
    	
    	if (this.fallBackHttpClient != null) {
    		return this.fallBackHttpClient.execute(httpUriRequest, responseHandler, context);
    	}
    	if (this.proxyUrl != null) {
    		return this.vanillaHttpClient.execute(httpUriRequest, responseHandler, context);
    	}
    	return null;
    }

    @Override
    public <T> T execute(final HttpHost target, final HttpRequest request, final ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
    	final boolean[] fallThrough = new boolean[1];
    	final HttpResponse errorResponse = ssoGroupHttpRequest(request, null, fallThrough);
    	if (errorResponse != null) {
    		return responseHandler.handleResponse(errorResponse);
    	}
    	if (!fallThrough[0]) {
    		return this.vanillaHttpClient.execute(target, request, responseHandler);
    	} 
    	
    	if (this.fallBackHttpClient != null) {
    		return this.fallBackHttpClient.execute(target, request, responseHandler);
    	}
    	if (this.proxyUrl != null) {
    		return this.vanillaHttpClient.execute(target, request, responseHandler);
    	}
    	return null;
    }

    @Override
    public <T> T execute(final HttpHost target, final HttpRequest request, final ResponseHandler<? extends T> responseHandler, final HttpContext context) throws IOException, ClientProtocolException {
    	final boolean[] fallThrough = new boolean[1];
    	final HttpResponse errorResponse = ssoGroupHttpRequest(request, context, fallThrough);
    	if (errorResponse != null) {
    		return responseHandler.handleResponse(errorResponse);
    	}
    	if (!fallThrough[0]) {
    		return this.vanillaHttpClient.execute(target, request, responseHandler, context);
    	} 
    	
    	if (this.fallBackHttpClient != null) {
    		return this.fallBackHttpClient.execute(target, request, responseHandler, context);
    	}
    	if (this.proxyUrl != null) {
    		return this.vanillaHttpClient.execute(target, request, responseHandler, context);
    	}
    	return null;
    }

}

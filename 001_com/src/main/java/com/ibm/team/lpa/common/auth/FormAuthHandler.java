/*
 * Declares a response handler that implements ClientResponseHandler. Its public handle method
 * takes the target host, the request, the response and an HttpContext, and returns an HttpRequest.
 * The protected and private handle* methods and followRedirect also return an HttpRequest derived
 * from a response. isFormAuthChallenge, isAuthIdentChallenge and isOriginalRedirect are boolean
 * tests over a response and a context. getAuthDomain and getCredentials supply a domain string and
 * Apache HttpClient Credentials, which is the same pair createAuthRequest accepts together with
 * HttpParams. The static OAUTH_AUTHORIZE_URL string and the ILog logger are shared by every
 * instance.
 */
package com.ibm.team.lpa.common.auth;

import com.ibm.team.lpa.common.util.ILog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.auth.Credentials;

import unnamed.ClientResponseHandler;
import unnamed.HttpContext;
import unnamed.HttpHost;
import unnamed.HttpParams;
import unnamed.HttpRequest;
import unnamed.HttpResponse;

public class FormAuthHandler implements ClientResponseHandler {
	/**
	 * It is static, non-final and has no initializer, so it holds null until some code assigns it,
	 * and any assignment is seen by all instances.
	 */
	private static String OAUTH_AUTHORIZE_URL;
	
	/**
	 * Name of an HTTP header. HTTP treats header names case-insensitively, so the exact casing
	 * here matters only where the name is compared as a plain Java string.
	 */
	private static final String X_OAUTH_AUTHORIZATION_URL = "X-jazz-web-oauth-url";
	/**
	 * The pattern uses MessageFormat-style placeholders {0}, {1} and {2}, in the same style
	 * MissingCredentialsException formats with. For example, the arguments "/auth", 302 and 200
	 * give "Unexpected response from /auth. Expected a 302 response code, but got 200. ...".
	 */
	private static final String UNEXPECTED_STATUS = "Unexpected response from {0}. Expected a {1} response code, but got {2}. Please check your server configuration.";	
    /**
     * It is static and non-final, so one logger is shared by all instances, and it is null until
     * assigned.
     */
    private static ILog logger;
	
	public FormAuthHandler() {
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.Header cannot be resolved\n\tThe import org.apache.http.HttpEntityEnclosingRequest cannot be resolved\n\tThe import org.apache.http.HttpHost cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.NameValuePair cannot be resolved\n\tThe import org.apache.http.ProtocolException cannot be resolved\n\tThe import org.apache.http.message cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tClientResponseHandler cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tJazzHttpClientParams cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tThe method getOriginalRequest() from the type FormAuthContext refers to the missing type HttpRequest\n\tHttpStatus cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpConstants cannot be resolved\n\tThe method getOriginalRequest() from the type FormAuthContext refers to the missing type HttpRequest\n\tHttpRequest cannot be resolved to a type\n\tThe method getOriginalRequest() from the type FormAuthContext refers to the missing type HttpRequest\n\tHttpRequest cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tThe method getOriginalRequest() from the type FormAuthContext refers to the missing type HttpRequest\n\tThe method getOriginalRequest() from the type FormAuthContext refers to the missing type HttpRequest\n\tProtocolException cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n\tThe method getOriginalRequest() from the type FormAuthContext refers to the missing type HttpRequest\n\tHttpStatus cannot be resolved\n\tThe method getOriginalRequest() from the type FormAuthContext refers to the missing type HttpRequest\n\tHttpStatus cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tThe method getOriginalRequest() from the type FormAuthContext refers to the missing type HttpRequest\n\tHttpRequest cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tThe method getOriginalRequest() from the type FormAuthContext refers to the missing type HttpRequest\n\tHttpRequest cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tNameValuePair cannot be resolved to a type\n\tNameValuePair cannot be resolved to a type\n\tBasicNameValuePair cannot be resolved to a type\n\tBasicNameValuePair cannot be resolved to a type\n\tThe method setEntity(HttpEntity) from the type HttpEntityEnclosingRequestBase refers to the missing type HttpEntity\n\tHTTP cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tThe method getOriginalRequest() from the type FormAuthContext refers to the missing type HttpRequest\n\tHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n");
	}
	
	/**
	 * Implements the ClientResponseHandler entry point. Its IOException clause also covers
	 * UnsupportedEncodingException, which handleFormAuthChallenge and createAuthRequest declare,
	 * so handle can let that exception propagate without wrapping it.
	 */
	@Override
	public HttpRequest handle(HttpHost target, HttpRequest request,
			HttpResponse response, HttpContext context)
			throws IOException {		
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tJazzHttpClientParams cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tThe method getOriginalRequest() from the type FormAuthContext refers to the missing type HttpRequest\n\tHttpStatus cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpConstants cannot be resolved\n\tThe method getOriginalRequest() from the type FormAuthContext refers to the missing type HttpRequest\n\tHttpRequest cannot be resolved to a type\n\tThe method getOriginalRequest() from the type FormAuthContext refers to the missing type HttpRequest\n\tHttpRequest cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tThe method getOriginalRequest() from the type FormAuthContext refers to the missing type HttpRequest\n\tThe method getOriginalRequest() from the type FormAuthContext refers to the missing type HttpRequest\n\tProtocolException cannot be resolved to a type\n");
	}

	/**
	 * handles the form-based challenge.
	 * 
	 * @param target
	 *            The host the original request was going to.
	 * @param request
	 *            The original request.
	 * @param response
	 *            The response containing the authorization challenge.
	 * @throws AuthenticationException
	 */
	protected HttpRequest handleFormAuthChallenge(HttpHost target,
			HttpRequest request, HttpResponse response, HttpContext context)
			throws AuthenticationException, UnsupportedEncodingException {
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n\tThe method getOriginalRequest() from the type FormAuthContext refers to the missing type HttpRequest\n\tHttpStatus cannot be resolved\n\tThe method getOriginalRequest() from the type FormAuthContext refers to the missing type HttpRequest\n\tHttpStatus cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tThe method getOriginalRequest() from the type FormAuthContext refers to the missing type HttpRequest\n");
	}

	/**
	 * Private helper that takes HttpParams and a response. Unlike the handle* methods, it receives
	 * no host, request or context.
	 */
	private HttpRequest followRedirect(HttpParams params, HttpResponse response) {
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpConstants cannot be resolved\n");
	}	
	
	/**
	 * Private helper. It takes the same host, request, response and context as the protected
	 * handlers, plus HttpParams and a separate url string.
	 */
	private HttpRequest handleOauthChallenge(HttpHost target,
			HttpRequest request, HttpResponse response, HttpContext context,
			HttpParams params, String url) {
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tThe method getOriginalRequest() from the type FormAuthContext refers to the missing type HttpRequest\n");
	}

	/**
	 * Public, and declares UnsupportedEncodingException, which is a subclass of IOException. The
	 * Credentials it accepts are the same type getCredentials returns.
	 */
	public HttpRequest createAuthRequest(HttpParams params, String authDomain,
			Credentials creds) throws UnsupportedEncodingException {
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tNameValuePair cannot be resolved to a type\n\tNameValuePair cannot be resolved to a type\n\tBasicNameValuePair cannot be resolved to a type\n\tBasicNameValuePair cannot be resolved to a type\n\tThe method setEntity(HttpEntity) from the type HttpEntityEnclosingRequestBase refers to the missing type HttpEntity\n\tHTTP cannot be resolved\n");
	}

	/**
	 * handles the response from posting the credentials.
	 * 
	 * @param target
	 *            The host the original request was going to.
	 * @param request
	 *            The original request.
	 * @param response
	 *            The response to the POST with credentials.
	 * @param context
	 *            The context.
	 * 
	 * @throws AuthenticationException
	 */
	protected HttpRequest handlePostCredentialsResponse(HttpHost target,
			HttpRequest request, HttpResponse response, HttpContext context)
			throws AuthenticationException {
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tThe method getOriginalRequest() from the type FormAuthContext refers to the missing type HttpRequest\n");
	}

	/**
	 * handles the response from getting {@link JazzAuthConstants#AUTH_IDENT_URI}
	 * 
	 * @param target
	 *            host requested
	 * @param request
	 *            Original request.
	 * @param response
	 *            response to {@link JazzAuthConstants#AUTH_IDENT_URI}
	 * @param context
	 *            the context.
	 * 
	 */
	protected HttpRequest handleAuthIdentResponse(HttpHost target,
			HttpRequest request, HttpResponse response, HttpContext context) {
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * handles the response from re-posting credentials.
	 * 
	 * @param target
	 *            The host the original request was going to.
	 * @param request
	 *            The original request.
	 * @param response
	 *            The response to the POST with credentials.
	 * @param context
	 *            The context.
	 */
	protected HttpRequest handleRepostCredentialsResponse(HttpHost target,
			HttpRequest request, HttpResponse response, HttpContext context) {
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * Has the same parameters as the other protected handlers and declares no checked exception. A
	 * subclass can therefore override it without adding a throws clause.
	 */
	protected HttpRequest handleAuthIdentFollowupResponse(HttpHost target,
			HttpRequest request, HttpResponse response, HttpContext context) {
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}
	
	/**
	 * Boolean test over a response and its context. isAuthIdentChallenge below has the same form,
	 * and isOriginalRedirect also takes the original URL as a string.
	 */
	public boolean isFormAuthChallenge(HttpResponse response, HttpContext context) {
		throw new Error("Unresolved compilation problem: \n\tHttpResponse cannot be resolved to a type\n");
	}
	
	public boolean isAuthIdentChallenge(HttpResponse response, HttpContext context) {
		throw new Error("Unresolved compilation problem: \n\tHttpResponse cannot be resolved to a type\n");
	}

	public boolean isOriginalRedirect(String originalUrl, HttpResponse response, HttpContext context) {
		throw new Error("Unresolved compilation problem: \n\tHttpResponse cannot be resolved to a type\n");
	}

	/**
	 * Returns the domain as a String and may throw AuthenticationException. createAuthRequest
	 * accepts the same kind of string as its authDomain argument.
	 */
	public String getAuthDomain(HttpHost target,
			HttpRequest request, HttpResponse response,
			HttpContext context) throws AuthenticationException {
		throw new Error("Unresolved compilation problem: \n\tHttpHost cannot be resolved to a type\n");
	}

	/**
	 * May throw AuthenticationException, and MissingCredentialsException is a subclass of it. A
	 * caller that catches AuthenticationException therefore also catches the missing-credentials
	 * case.
	 */
	public Credentials getCredentials(HttpHost target, HttpRequest request, HttpContext context) throws AuthenticationException {
		throw new Error("Unresolved compilation problem: \n\tHttpHost cannot be resolved to a type\n");
	}

	/**
	 * Protected, so a subclass can override which URL strings this test accepts.
	 */
	protected boolean isOAuthAuthorizeURL(String url) {
		throw new Error("Unresolved compilation problem: \n");
	}


	/**
	 * Takes only the response, with no request or context, and returns a String.
	 */
	public String getOAuthChallengeUrl(HttpResponse response) {
		throw new Error("Unresolved compilation problem: \n\tHttpResponse cannot be resolved to a type\n");
	}
}

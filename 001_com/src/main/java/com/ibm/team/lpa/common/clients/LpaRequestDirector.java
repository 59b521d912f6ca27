/*
 * Declares a request director that extends ExtensibleRequestDirector and is built from the full
 * set of HttpClient collaborators: executor, connection manager, reuse and keep-alive strategies,
 * route planner, processor, retry, redirect, authentication and user-token handlers, parameters,
 * and lists of client request and response handlers. The constructor calls super() and then throws
 * java.lang.Error, so construction never completes and no instance reaches a caller. Every method,
 * from the public execute override through the protected internalExecute hook, the private rewrite
 * helpers and both log overloads, also throws Error as its only statement. Because Error is
 * unchecked and sits outside Exception, it passes through any catch of HttpException, IOException
 * or Exception that callers place around these calls.
 */
package com.ibm.team.lpa.common.clients;

import com.ibm.team.lpa.common.util.ILog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Set;

import org.apache.http.client.AuthenticationHandler;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.routing.HttpRoutePlanner;

import unnamed.ClientRequestHandler;
import unnamed.ClientResponseHandler;
import unnamed.ConnectionReuseStrategy;
import unnamed.ExtensibleRequestDirector;
import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpHost;
import unnamed.HttpMessage;
import unnamed.HttpParams;
import unnamed.HttpProcessor;
import unnamed.HttpRequest;
import unnamed.HttpRequestExecutor;
import unnamed.HttpResponse;

/**
 * Request director for the LPA. This build was compiled against unresolved dependencies, so every constructor and method fails with an
 * {@link Error} listing the unresolved types.
 */
public class LpaRequestDirector extends ExtensibleRequestDirector {

	/*
	 * Fields
	 */

	private static ILog _logger;

	// I18N Keys
	private static final String MSG_HTTP_RESPONSE_LOG = "LpaInit.HttpResponseLog"; //$NON-NLS-1$

	/**
	 * Held as a static final literal so the key is fixed when the class loads; the NON-NLS marker
	 * tells Eclipse externalization tooling that the key text itself is not to be translated.
	 */
	private static final String MSG_HTTP_EXCEPTION_LOG = "LpaInit.HttpExceptionLog"; //$NON-NLS-1$

	// Common Strings
	private static String LF;

	/**
	 * Static and not final, so it starts as false and changes only if something assigns it;
	 * nothing in this class does.
	 */
	private static boolean LOG_HTTP_ERRORS;

	/**
	 * Static and not final, so it is null until something assigns it; any code that reads it has
	 * to allow for null.
	 */
	private static Set<String> REMOVE_HEADERS;

	/*
	 * Constructors
	 */

	public LpaRequestDirector(HttpRequestExecutor requestExec, ClientConnectionManager conman, ConnectionReuseStrategy reustrat,
			ConnectionKeepAliveStrategy kastrat, HttpRoutePlanner rouplan, HttpProcessor httpProcessor, HttpRequestRetryHandler retryHandler,
			RedirectHandler redirectHandler, AuthenticationHandler targetAuthHandler, AuthenticationHandler proxyAuthHandler,
			UserTokenHandler userTokenHandler, HttpParams params, List<ClientRequestHandler> requestHandlers,
			List<ClientResponseHandler> responseHandlers) {
		// The super() call must come first, so the base constructor runs to completion before the
		// throw below, and any side effects it has still take place.
		super();
		// Throwing here means the new object is never handed back. Any code that tries to create
		// this director with the fourteen collaborators gets an Error instead of a usable
		// instance, and the arguments are never stored.
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.ConnectionReuseStrategy cannot be resolved\n\tThe import org.apache.http.Header cannot be resolved\n\tThe import org.apache.http.HttpEntity cannot be resolved\n\tThe import org.apache.http.HttpEntityEnclosingRequest cannot be resolved\n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpHost cannot be resolved\n\tThe import org.apache.http.HttpMessage cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.entity cannot be resolved\n\tThe import org.apache.http.message cannot be resolved\n\tThe import org.apache.http.message cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.util cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tExtensibleRequestDirector cannot be resolved to a type\n\tHttpRequestExecutor cannot be resolved to a type\n\tConnectionReuseStrategy cannot be resolved to a type\n\tHttpProcessor cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tClientRequestHandler cannot be resolved to a type\n\tClientResponseHandler cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tDefaultedHttpContext cannot be resolved to a type\n\tBasicHttpContext cannot be resolved to a type\n\tFriendsConfig cannot be resolved to a type\n\tFriendsConfig cannot be resolved\n\tIFriend cannot be resolved to a type\n\tRootServicesUtil cannot be resolved to a type\n\tRootServicesUtil cannot be resolved\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHTTP cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tBasicHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tBasicHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHTTP cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tBasicHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tBasicHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpEntity cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tBufferedHttpEntity cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHeader cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHeader cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpMessage cannot be resolved to a type\n"); //$NON-NLS-1$
	}

	/*
	 * Methods
	 */

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws HttpException, IOException {
		// This public override is the entry point that callers reach through the director. It
		// throws an Error rather than the declared HttpException or IOException, so retry or
		// recovery logic keyed to those exception types does not run for it.
		throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tDefaultedHttpContext cannot be resolved to a type\n\tBasicHttpContext cannot be resolved to a type\n\tFriendsConfig cannot be resolved to a type\n\tFriendsConfig cannot be resolved\n\tIFriend cannot be resolved to a type\n\tRootServicesUtil cannot be resolved to a type\n\tRootServicesUtil cannot be resolved\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHTTP cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tBasicHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tBasicHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHTTP cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tBasicHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tBasicHttpRequest cannot be resolved to a type\n"); //$NON-NLS-1$
	}

	/**
	 * Protected, so a subclass may override it; this body throws an Error whether it is reached
	 * directly or through a subclass calling super.
	 */
	protected HttpResponse internalExecute(HttpHost target, HttpRequest request, HttpContext context) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpEntity cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tBufferedHttpEntity cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n"); //$NON-NLS-1$
	}

	/**
	 * Private and takes both the incoming request and a separate proxy target and proxy request,
	 * returning a HttpHost. The declared UnsupportedEncodingException is never raised, because the
	 * body throws an Error first.
	 */
	private HttpHost rewriteForJtsWebProxyRequest(HttpRequest request, HttpHost proxyTarget, HttpRequest proxyRequest, HttpContext context)
			throws UnsupportedEncodingException {
		throw new Error("Unresolved compilation problems: \n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHeader cannot be resolved to a type\n"); //$NON-NLS-1$
	}

	/**
	 * Has the same signature as the method above and also returns a HttpHost. Its declared
	 * UnsupportedEncodingException is not raised either, because the unchecked Error is thrown
	 * first.
	 */
	private HttpHost rewriteForJfamProxyRequest(HttpRequest request, HttpHost proxyTarget, HttpRequest proxyRequest, HttpContext context)
			throws UnsupportedEncodingException {
		throw new Error("Unresolved compilation problems: \n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHeader cannot be resolved to a type\n"); //$NON-NLS-1$
	}

	/**
	 * Maps a target, request and context to a HttpHost without declaring any checked exception;
	 * the Error it throws needs no throws clause.
	 */
	private HttpHost rewriteJtsHost(HttpHost target, HttpRequest request, HttpContext context) {
		throw new Error("Unresolved compilation problems: \n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tHttpHost cannot be resolved to a type\n"); //$NON-NLS-1$
	}

	/**
	 * Java picks between this overload and the next one at compile time by the static type of the
	 * fourth argument: a HttpResponse selects this one.
	 */
	private void log(HttpHost target, HttpRequest request, HttpContext context, HttpResponse response) {
		throw new Error("Unresolved compilation problem: \n\tHttpHost cannot be resolved to a type\n"); //$NON-NLS-1$
	}

	/**
	 * A Throwable as the fourth argument selects this overload. Like its sibling, it throws an
	 * Error instead of returning normally.
	 */
	private void log(HttpHost target, HttpRequest request, HttpContext context, Throwable t) {
		throw new Error("Unresolved compilation problem: \n\tHttpHost cannot be resolved to a type\n"); //$NON-NLS-1$
	}

	/**
	 * Private helper that takes any HttpMessage and returns a String. Its body throws an Error
	 * before any string is built.
	 */
	private String getHttpMessageString(HttpMessage message) {
		throw new Error("Unresolved compilation problem: \n\tHttpMessage cannot be resolved to a type\n"); //$NON-NLS-1$
	}
}

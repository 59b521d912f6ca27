/*
 * Replaces the library's request director so that a request whose context holds a rewrite pattern
 * is rebuilt as a request to the URI that the pattern produces. The original request URI and an
 * optional callback are URL-encoded into the pattern. The request's method, protocol version, body
 * and headers are carried over, minus Host and Cookie. Requests without a pattern pass straight to
 * the default director.
 */
package com.ibm.team.jis.lqe.http.client;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.AuthenticationStrategy;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultRequestDirector;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;

public class LQERequestDirector extends DefaultRequestDirector {
	
	/**
	 * Names of headers not copied onto a rewritten request.
	 */
	private static final Set<String> REMOVE_HEADERS = new HashSet<String>();
	
	// Lower case, as header names are lower-cased before the lookup
	static {
		REMOVE_HEADERS.add("host");
		REMOVE_HEADERS.add("cookie");
	}

	public LQERequestDirector(
			final Log log, // Change from default log
			final HttpRequestExecutor requestExec,
            final ClientConnectionManager conman,
            final ConnectionReuseStrategy reustrat,
            final ConnectionKeepAliveStrategy kastrat,
            final HttpRoutePlanner rouplan,
            final HttpProcessor httpProcessor,
            final HttpRequestRetryHandler retryHandler,
            final RedirectStrategy redirectStrategy,
            final AuthenticationStrategy targetAuthStrategy,
            final AuthenticationStrategy proxyAuthStrategy,
            final UserTokenHandler userTokenHandler,
            final HttpParams params){
		super(log, requestExec, conman, reustrat, kastrat,
				rouplan, httpProcessor, retryHandler, redirectStrategy,
				targetAuthStrategy, proxyAuthStrategy, userTokenHandler,
				params);
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request,
			HttpContext context) throws HttpException, IOException {
		
		// The same context attribute also drives LQERedirectStategy and
		// ProxyResponseRewriteInterceptor.
		String rewritePattern = (String) context.getAttribute("lqe.request.rewritePattern");
		
		if(rewritePattern != null){
			// The target passed in is ignored on this path; the host comes from the rewritten URI
			// instead.
			return executeRewrittenRequest(request, context, rewritePattern);
		}
		
		return super.execute(target, request, context);
	}

	/**
	 * Builds the rewritten request and runs it through the default director, which then handles
	 * retries, redirects and authentication as usual.
	 */
	protected HttpResponse executeRewrittenRequest(HttpRequest request, HttpContext context, String rewritePattern) throws HttpException, IOException{
		String callback = (String) context.getAttribute("lqe.request.proxyOAuthCallback");
		// The whole original request-line URI becomes {0}, encoded so it fits in a single query
		// value, and the callback becomes {1}, or an empty string if unset.
		URI rewrittenUri = URI.create(MessageFormat.format(rewritePattern,
								URLEncoder.encode(request.getRequestLine().getUri(), "UTF-8"),
								URLEncoder.encode(callback == null ? "" : callback, "UTF-8")));
		HttpRequest rewrittenRequest;
		
		// A request with a body keeps its method and gets the original entity object set on it, so
		// the body travels with the rewritten request.
		if(request instanceof HttpEntityEnclosingRequest){
			rewrittenRequest = new BasicHttpEntityEnclosingRequest(request.getRequestLine().getMethod(), rewrittenUri.toString(), request.getProtocolVersion());
			((HttpEntityEnclosingRequest)rewrittenRequest).setEntity(((HttpEntityEnclosingRequest)request).getEntity());
		}else{
			rewrittenRequest = new BasicHttpRequest(request.getRequestLine().getMethod(), rewrittenUri.toString(), request.getProtocolVersion());
		}
		
		rewrittenRequest.setHeader("X-Jazz-CSRF-Prevent", "1");
		// If the rewritten URI has no explicit port, getPort() returns -1, which HttpHost takes as
		// the scheme's default port.
		HttpHost rewrittenTarget = new HttpHost(rewrittenUri.getHost(), rewrittenUri.getPort(), rewrittenUri.getScheme());
		
		// Runs after the CSRF header is set, and adds the original headers with addHeader, so they
		// are appended rather than replacing existing ones.
		setHeadersForProxyRequest(request, rewrittenRequest);
		
		return super.execute(rewrittenTarget, rewrittenRequest, context);
	}
	
	private void setHeadersForProxyRequest(HttpRequest request, HttpRequest proxyRequest){
		for(Header curHeader : request.getAllHeaders()){
			// Compared in lower case, so "Host" and "COOKIE" are dropped the same as "host" and
			// "cookie".
			if(!REMOVE_HEADERS.contains(curHeader.getName().toLowerCase())){
				proxyRequest.addHeader(curHeader);
			}
		}
	}
}

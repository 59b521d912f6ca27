/*
 * Request director that sends a request to a URI built from a rewrite pattern when the HTTP
 * context carries one, instead of to the given target. Without the pattern it behaves like the
 * default director. The rewritten request keeps the original method, protocol version, body and
 * all headers except Host and Cookie, and gains a CSRF header. ProxyResponseRewriteInterceptor
 * reads the same context attribute to restore the wrapped status line on the response.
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
import org.apache.http.Consts;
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
	// header names are compared in lower case
	private static final Set<String> REMOVE_HEADERS = new HashSet<String>();
	static {
		// Host is dropped because the request goes to a different host; Cookie is not forwarded.
		REMOVE_HEADERS.add("host"); //$NON-NLS-1$
		REMOVE_HEADERS.add("cookie"); //$NON-NLS-1$
	}
	
	public LQERequestDirector(Log log, HttpRequestExecutor requestExec,
			ClientConnectionManager conman,
			ConnectionReuseStrategy reustrat,
			ConnectionKeepAliveStrategy kastrat,
			HttpRoutePlanner rouplan, HttpProcessor httpProcessor,
			HttpRequestRetryHandler retryHandler,
			RedirectStrategy redirectStrategy,
			AuthenticationStrategy targetAuthStrategy,
			AuthenticationStrategy proxyAuthStrategy,
			UserTokenHandler userTokenHandler, HttpParams params) {
		super(log, requestExec, conman, reustrat, kastrat, rouplan,
				httpProcessor, retryHandler, redirectStrategy,
				targetAuthStrategy, proxyAuthStrategy, userTokenHandler, params);
	}
	
	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws HttpException, IOException {
		// The attribute must be a String, or the cast throws ClassCastException.
		String rewritePattern = (String) context.getAttribute("lqe.request.rewritePattern"); //$NON-NLS-1$
		if(rewritePattern != null){
			// The target argument is ignored on this path; the host comes from the rewritten URI.
			return executeRewrittenRequest(request, context, rewritePattern);
		}
		return super.execute(target, request, context);
	}

	protected HttpResponse executeRewrittenRequest(HttpRequest request, HttpContext context, String rewritePattern)
			throws HttpException, IOException {
		String oauthCallbackInfo = (String) context.getAttribute("lqe.request.proxyOAuthCallback"); //$NON-NLS-1$
		URI uri = URI.create(MessageFormat.format(
				rewritePattern, 
				URLEncoder.encode(request.getRequestLine().getUri(), Consts.UTF_8.toString()), 
				URLEncoder.encode(oauthCallbackInfo == null ? "" : oauthCallbackInfo, Consts.UTF_8.toString())));  //$NON-NLS-1$
		HttpRequest origRequest;
		// Entity-enclosing requests keep their body; the same entity object is handed to the new
		// request.
		if(request instanceof HttpEntityEnclosingRequest){
			BasicHttpEntityEnclosingRequest post = new BasicHttpEntityEnclosingRequest(request.getRequestLine().getMethod(), uri.toString(), request.getProtocolVersion());
			post.setEntity(((HttpEntityEnclosingRequest) request).getEntity());
			origRequest = post;
		} else {
			origRequest = new BasicHttpRequest(request.getRequestLine().getMethod(), uri.toString(), request.getProtocolVersion());
		}
		
		// add a special header so this doesn't hit CSRF filter
		origRequest.setHeader("X-Jazz-CSRF-Prevent", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// recreate to new URI
		HttpHost newHost = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
		
		// copy over the original request's headers
		setHeadersForProxyRequest(request, origRequest);
		return super.execute(newHost, origRequest, context);
	}

	private void setHeadersForProxyRequest(HttpRequest request, HttpRequest proxyRequest) {
		// duplicate all headers from original request except Host and Cookie
		for(Header curHeader : request.getAllHeaders()){
			// Lower-casing makes the Host and Cookie match case-insensitive, so HOST or cookie are
			// dropped too.
			if(!REMOVE_HEADERS.contains(curHeader.getName().toLowerCase())){
				proxyRequest.addHeader(curHeader);
			}
		}
	}

}

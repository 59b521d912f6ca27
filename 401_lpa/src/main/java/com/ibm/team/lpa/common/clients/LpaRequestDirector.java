/*
 * Routes outgoing HTTP requests through a proxy when needed, rewrites their target host, and logs
 * failed requests and responses. execute wraps the caller's context, then uses the friends
 * configuration and the JFS root services stored in the context. From these it either forwards the
 * request unchanged, or builds a new proxy request whose URI carries the original URI as an
 * encoded query parameter. Every path ends in internalExecute, which buffers request bodies so
 * they can be logged, runs the parent director, and logs errors by status code.
 * getHttpMessageString renders a request or response, headers and body, for those log messages.
 */
package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.client.handlers.ClientRequestHandler;
import com.ibm.team.jfs.app.http.client.handlers.ClientResponseHandler;
import com.ibm.team.jfs.app.http.client.internal.ExtensibleRequestDirector;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.CommonInitializer;
import com.ibm.team.lpa.common.Constants;
import com.ibm.team.lpa.common.LpaParams;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.NLS;
import com.ibm.team.lpa.common.util.ProxyCookieUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.AuthenticationHandler;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.DefaultedHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;
import org.apache.http.util.EntityUtils;

public class LpaRequestDirector extends ExtensibleRequestDirector {
	public static final String HEADER_X_JAZZ_PROXY_CHAINED_CALLBACK = "X-jazz-proxy-chained-callback";
	public static final String HEADER_X_JAZZ_DOWNSTREAM_AUTH_CLIENT_LEVEL = "X-jazz-downstream-auth-client-level";

	public static final ILog _logger = LoggingConcerns.HTTP;

	public static final String MSG_HTTP_RESPONSE_LOG = "LpaInit.HttpResponseLog";

	/**
	 * Error logging is on unless the system property is set to something other than "true"; when
	 * off, request bodies are not buffered and neither log method writes anything.
	 */
	private static final boolean LOG_HTTP_ERRORS = Boolean.valueOf(System.getProperty(
		"com.ibm.team.lpa.app.http.logMessagesOnError", "true")); //$NON-NLS-1$ //$NON-NLS-2$

	private static final String MSG_HTTP_EXCEPTION_LOG = "LpaInit.HttpExceptionLog"; //$NON-NLS-1$

	// Entries are lower case; header names are lower-cased before lookup
	private static final Set<String>  REMOVE_HEADERS = new HashSet<String>();
	
	static {
		// The proxy request gets its own Host from its target or from rewriteJtsHost, so the
		// original Host header must not be copied.
		REMOVE_HEADERS.add("host");
		// Proxied requests carry cookies taken from the context, so the caller's cookies are
		// dropped rather than sent alongside them.
		REMOVE_HEADERS.add("cookie");
	}
	
	public LpaRequestDirector(final HttpRequestExecutor requestExec,
			final ClientConnectionManager conman, final ConnectionReuseStrategy reustrat,
			final ConnectionKeepAliveStrategy kastrat, final HttpRoutePlanner rouplan,
			final HttpProcessor httpProcessor, final HttpRequestRetryHandler retryHandler,
			final RedirectStrategy redirectStrategy, final AuthenticationHandler targetAuthHandler,
			final AuthenticationHandler proxyAuthHandler,
			final UserTokenHandler userTokenHandler, final HttpParams params,
			final List<ClientRequestHandler> requestHandlers,
			final List<ClientResponseHandler> responseHandlers) {
		// The parent gets the log behind the HTTP logging concern, the same one this class writes
		// its warnings to.
		super(LoggingConcerns.HTTP.getLog(), requestExec, conman, reustrat, kastrat, rouplan,
				httpProcessor, retryHandler, redirectStrategy, targetAuthHandler,
				proxyAuthHandler, userTokenHandler, params, requestHandlers, responseHandlers);
	}

	/**
	 * Requests without friends configuration, or whose URI matches a friend without targeting the
	 * proxy path, are only host-rewritten; every other case goes through one of the two proxy
	 * forms.
	 */
	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws HttpException, IOException {
		
		// Wrap the caller's context so attributes set during this call stay local to it
		context = new DefaultedHttpContext(new BasicHttpContext(), context);
		
		// With no friends configuration, the request skips all proxy logic and goes straight to
		// the host rewrite.
		FriendsConfig fc = FriendsConfig.getFriendsConfig();
		if (fc != null) {
			// The friend is chosen by matching the full request URI against each friend's OAuth
			// domain.
			IFriend matchingFriend = fc.getFriendMatchForOauthDomain(request.getRequestLine().getUri());
			RootServicesUtil jfsRsu = CommonContextUtil.getJfsRootServicesUtil(context);
			
			// No matching friend - associate this context with the registered JFS service that will broker access for friends
			if (matchingFriend == null) {
				// The root services object is looked up once per call chain and stored in the
				// wrapped context, so later steps reuse it.
				if (jfsRsu == null) {
					// First check for a context property
					String jfsRootServices = LpaPropertiesClient.instance().getLpaProperties().getProperty("com.ibm.team.jfs.app.context.jfs.rootservices.url");
					// With no context and no configured root services URL there is nothing to
					// proxy through, so the request goes out unchanged and without the host
					// rewrite.
					if (jfsRootServices == null || jfsRootServices.equals("")) {
						return internalExecute(target, request, context);
					}

					jfsRsu = RootServicesUtil.instance(jfsRootServices);
					CommonContextUtil.setJfsRootServicesUtil(context, jfsRsu);
				}
					
				URI jfsRsUri = URI.create(jfsRsu.getUrl());
				URI requestUri = URI.create(request.getRequestLine().getUri());
				
				// check for admin facade 
				if (CommonContextUtil.isAdminContext(context)) {
					// The proxy is reached at the scheme, host and port of the root services URL,
					// not at the original target.
					HttpHost proxyTarget = new HttpHost(jfsRsUri.getHost(), jfsRsUri.getPort(), jfsRsUri.getScheme());
					
					// In an admin context the proxy base is read from the root services document
					// instead of being derived from its URL.
					String proxyBase = jfsRsu.getService("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "jauthProxyUrl");
					// The original URI is URL-encoded in UTF-8 and passed as the "url" parameter;
					// the non-admin form uses "uri".
					String proxyUri = proxyBase + "?url=" + URLEncoder.encode(request.getRequestLine().getUri(), "UTF-8");
					
					HttpRequest proxyRequest = null;
					// The same entity object is moved to the proxy request, so the body is
					// streamed once, through the proxy.
					if (request instanceof HttpEntityEnclosingRequest) {
						proxyRequest = new BasicHttpEntityEnclosingRequest(request.getRequestLine().getMethod(), proxyUri, request.getProtocolVersion());
						((HttpEntityEnclosingRequest)proxyRequest).setEntity(((HttpEntityEnclosingRequest)request).getEntity());
					}
					else {
						proxyRequest = new BasicHttpRequest(request.getRequestLine().getMethod(), proxyUri, request.getProtocolVersion());
					}
					
					// The proxy request starts with fresh params, so without this the logging
					// flags the caller set would be lost when log() checks them.
					copyParams(request, proxyRequest);
					proxyTarget = rewriteForJfamProxyRequest(request, proxyTarget, proxyRequest, context);		

					return internalExecute(proxyTarget, proxyRequest, context);
				} else {
					HttpHost proxyTarget = new HttpHost(jfsRsUri.getHost(), jfsRsUri.getPort(), jfsRsUri.getScheme());
					
					// trim off the last part of the JFS root services URL; the remainder will be the JFS context (e.g. /jfs) 
				    String proxyBase =jfsRsUri.toString().substring(0, jfsRsUri.toString().lastIndexOf("/")) + "/proxy";
				    // The base drops the last path segment of the root services URL and appends
				    // "/proxy": a URL ending in /jfs/rootservices gives a base ending in
				    // /jfs/proxy.
				    String proxyUri = proxyBase + "?uri=" + URLEncoder.encode(request.getRequestLine().getUri(), "UTF-8");

				    HttpRequest proxyRequest = null;
					if (request instanceof HttpEntityEnclosingRequest) {
						proxyRequest = new BasicHttpEntityEnclosingRequest(request.getRequestLine().getMethod(), proxyUri, request.getProtocolVersion());
						((HttpEntityEnclosingRequest)proxyRequest).setEntity(((HttpEntityEnclosingRequest)request).getEntity());
					}
					else {
						proxyRequest = new BasicHttpRequest(request.getRequestLine().getMethod(), proxyUri, request.getProtocolVersion());
					}
					
					copyParams(request, proxyRequest);
					// Rewriting also copies headers and adds the cookie, timeout and callback
					// headers that the proxy call needs.
					proxyTarget = rewriteForJtsWebProxyRequest(request, proxyTarget, proxyRequest, context);

					// Cookies on this request are set explicitly from the context, so the client
					// cookie filter is switched off for it.
					LpaParams.setClientCookieFilterEnabled(proxyRequest.getParams(), false);

					return internalExecute(proxyTarget, proxyRequest, context);
				}
				
			} else { // Found a friend - check if this is a proxy request
				if (jfsRsu != null) {
					String requestPath = URI.create(request.getRequestLine().getUri()).getPath();
					// Replaces every "rootservices" in the root services path, so
					// /jfs/rootservices becomes /jfs/proxy.
					String proxyPath = URI.create(jfsRsu.getUrl()).getPath().replace("rootservices", "proxy");
					
					// A request already aimed at the proxy path is only marked with the
					// X-Requested-With header; its target is not changed here.
					if (requestPath.startsWith(proxyPath)) {
						setProxyHeader(request);
					}
				}
			}
		}
		
		// Friend requests and requests made without friends configuration keep their URI but may
		// have their host and Host header replaced from the context.
		return internalExecute(rewriteJtsHost(target, request, context), request, context);
	}
	
	/**
	 * Only the two error-logging flags are carried over; other params on the original request are
	 * not.
	 */
	private void copyParams(HttpRequest request, HttpRequest proxyRequest) {
		LpaParams.setResponseErrorLoggingEnabled(proxyRequest.getParams(), LpaParams.isResponseErrorLoggingEnabled(request.getParams()));
		LpaParams.setResponseErrorLoggingForServiceNotAvailableEnabled(proxyRequest.getParams(), LpaParams.isResponseErrorLoggingForServiceNotAvailableEnabled(request.getParams()));
	}
	
	/**
	 * Any non-repeatable body is wrapped in a buffered entity first, because getHttpMessageString
	 * prints request bodies only when they are repeatable. Without this, a failed request would be
	 * logged without its body.
	 */
	protected HttpResponse internalExecute(HttpHost target, HttpRequest request, HttpContext context) throws HttpException, IOException {
		if (LOG_HTTP_ERRORS && request instanceof HttpEntityEnclosingRequest) {
			HttpEntity entity = ((HttpEntityEnclosingRequest)request).getEntity();
			if (entity != null && !entity.isRepeatable()) {
				try {
					entity = new BufferedHttpEntity(entity);
					((HttpEntityEnclosingRequest)request).setEntity(entity);
				} catch (Exception e) { // N/A
				}
			}
		}
		
		HttpResponse response = null;
		
		try {
			// Transport and protocol failures are logged with the request and then rethrown
			// unchanged.
			response = super.execute(target, request, context);
		} catch (HttpException e) {
			log(target, request, context, e);
			throw e;
		} catch (IOException e) {
			log(target, request, context, e);
			throw e;
		}
	
		int sc = response.getStatusLine().getStatusCode();
		switch (sc) {
		// 401 and 403 are logged only in an admin context, where they fall through to the default
		// branch; elsewhere they are expected and skipped.
		case 401: // unauthorized
		case 403: // forbidden
			if (!CommonContextUtil.isAdminContext(context)) {
				break;
			}
		// Any other code of 400 or more is logged. Control then falls into the empty cases, so
		// 404, 409, 410 and 412, when matched directly, are never logged.
		default:
			if (sc >= 400) {
				log(target, request, context, response);
			}
		case 404: // not found
		case 409: // conflict
		case 410: // gone
		case 412: // precondition failed
		}

		return response;
	}

	private HttpHost rewriteForJtsWebProxyRequest(HttpRequest request,
			HttpHost proxyTarget, HttpRequest proxyRequest, HttpContext context) throws FileNotFoundException, IOException {
		// Set session cookie
		ProxyCookieUtil.setRequestCookies(proxyRequest, CommonContextUtil.getCookieHeaders(context));

		// Copy existing headers into proxy request
		for (Header curHeader : request.getAllHeaders()) {
			// Header names are lower-cased before the lookup, so "Cookie" and "HOST" are dropped
			// as well.
			if (!REMOVE_HEADERS.contains(curHeader.getName().toLowerCase())) {
				proxyRequest.addHeader(curHeader);
			}
		}
		// The cookie headers are set before the copy, and the copy skips cookie headers, so only
		// the context's cookies reach the proxy.
		setProxyHeader(proxyRequest);

		if (!proxyRequest.containsHeader("X-socket-timeout")) {
			// The timeout is sent in whole seconds using integer division: 60000 ms gives "60",
			// and anything below 1000 ms gives "0". A value the caller already set is kept.
			proxyRequest.addHeader("X-socket-timeout", String.valueOf(CommonInitializer.instance().getSocketTimeoutMillies() / 1000));
		}

		// Added on every web proxy request, even if the original already had one, since the copy
		// above does not filter this header.
		proxyRequest.addHeader(HEADER_X_JAZZ_DOWNSTREAM_AUTH_CLIENT_LEVEL, "4.0"); //$NON-NLS-1$
		
		// Only set callback header if it wasn't set
		Header[] chainedCallbackHeaders = request.getHeaders(HEADER_X_JAZZ_PROXY_CHAINED_CALLBACK);
		// The callback is derived from the frontside URL plus "/oauthCallback" only when the
		// caller has not already set one.
		if (chainedCallbackHeaders.length == 0) {
			String frontsideUrl = LpaPropertiesClient.instance().getLpaProperties().getProperty("com.ibm.team.jfs.app.context.frontside.url");
			proxyRequest.addHeader(HEADER_X_JAZZ_PROXY_CHAINED_CALLBACK, frontsideUrl + "/oauthCallback");
		}

		return rewriteJtsHost(proxyTarget, proxyRequest, context);
	}

	private void setProxyHeader(HttpRequest request) {
		// setHeader replaces any existing X-Requested-With value rather than adding a second one.
		request.setHeader("X-Requested-With", "JazzHttpClient");
	}
	
	private HttpHost rewriteForJfamProxyRequest(HttpRequest request, HttpHost proxyTarget, HttpRequest proxyRequest,
			HttpContext context) throws UnsupportedEncodingException {
		// Copy headers into proxy request
		for (Header curHeader : request.getAllHeaders()) {
			if (!REMOVE_HEADERS.contains(curHeader.getName().toLowerCase())) {
				proxyRequest.addHeader(curHeader);
			}
		}
	
		// Unlike the web proxy form, this adds no cookies, timeout or callback headers; it only
		// copies headers and rewrites the host.
		return rewriteJtsHost(proxyTarget, proxyRequest, context);
	}

	/**
	 * Two context overrides apply independently. The target host and port may come from the
	 * context while the original scheme is kept. The Host header may name a virtual host, written
	 * as "name:port", or just the name when the port is -1.
	 */
	private HttpHost rewriteJtsHost(HttpHost target, HttpRequest request, HttpContext context) {
		HttpHost jtsTargetHost = CommonContextUtil.getJtsTargetHost(context);
		if (jtsTargetHost != null) {
			target = new HttpHost(jtsTargetHost.getHostName(), jtsTargetHost.getPort(), target.getSchemeName());
		}

		HttpHost jtsVirtualHost = CommonContextUtil.getJtsVirtualHost(context);
		if (jtsVirtualHost != null) {
			request.setHeader("Host", new HttpHost(jtsVirtualHost.getHostName(), jtsVirtualHost.getPort(), target.getSchemeName()).toHostString());
		}

		return target;
	}
	
	/**
	 * Requires the global switch, warn level and the request's own flag. A 503 is skipped unless
	 * its separate flag is also set.
	 */
	protected void log(HttpHost target, HttpRequest request, HttpContext context, HttpResponse response) {
		if (LOG_HTTP_ERRORS && _logger.isWarnEnabled() && LpaParams.isResponseErrorLoggingEnabled(request.getParams())) {
			if (!LpaParams.isResponseErrorLoggingForServiceNotAvailableEnabled(request.getParams()) && 503 == response.getStatusLine().getStatusCode()) {
				return;
			}

			StringBuilder sb = new StringBuilder();
			// The message is filled with the target, then the rendered request, then the rendered
			// response.
			sb.append(NLS.bind(Messages.getServerString(MSG_HTTP_RESPONSE_LOG), target, getHttpMessageString(request), getHttpMessageString(response)));
			_logger.warn(sb.toString());
		}
	}

	/**
	 * Logs a response at debug level; not called by this class.
	 */
	protected void logCacheResponse(HttpHost target, HttpRequest request, HttpContext context, HttpResponse response) {
		if (!_logger.isDebugEnabled()) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(NLS.bind("HTTP Cache Response [host={0}]{1}{2}", 
				target, getHttpMessageString(request), getHttpMessageString(response)));
		_logger.debug(sb.toString());
	}

	/**
	 * Failures are written at error level with the throwable attached, under the same gating as
	 * responses but with no status-code filter.
	 */
	protected void log(HttpHost target, HttpRequest request, HttpContext context, Throwable t) {
		if (LOG_HTTP_ERRORS && _logger.isWarnEnabled() && LpaParams.isResponseErrorLoggingEnabled(request.getParams())) {		
			StringBuilder sb = new StringBuilder();
			sb.append(NLS.bind(Messages.getServerString(MSG_HTTP_EXCEPTION_LOG), target, getHttpMessageString(request)));
			_logger.error(sb.toString(), t);
		}
	}
	
	/**
	 * A null message yields an empty string; the prefix is computed first but never used in that
	 * case.
	 */
	public static String getHttpMessageString(HttpMessage message) {
		StringBuilder sb = new StringBuilder();
		// Each header and status line starts on a new line, marked ">>> " for a request and "<<< "
		// for anything else.
		String prefix = new StringBuilder().append(Constants.LF).append((message instanceof HttpRequest) ? ">>> " : "<<< ")
				.toString();
		if (message != null) {
			HttpEntity entity = null;
			if (message instanceof HttpRequest) {
				HttpRequest request = (HttpRequest) message;
				sb.append(prefix).append(request.getRequestLine());
				if (request instanceof HttpEntityEnclosingRequest) {
					entity = ((HttpEntityEnclosingRequest)request).getEntity();
				}
			} else if (message instanceof HttpResponse) {
				HttpResponse response = (HttpResponse) message;
				sb.append(prefix).append(response.getStatusLine());
				entity = response.getEntity();
			}
			for (Header header : message.getAllHeaders()) {
				sb.append(prefix).append(String.format("%s: %s", header.getName(), header.getValue())); //$NON-NLS-1$
			}
			// Request bodies are read only if repeatable, so reading them here cannot consume a
			// stream still to be sent. Response bodies are always buffered and set back on the
			// response, so the caller can still read them after logging.
			if (entity != null && (entity.isRepeatable() || message instanceof HttpResponse)) {
				try {
					if (message instanceof HttpResponse) {
						entity = new BufferedHttpEntity(entity);
						((HttpResponse)message).setEntity(entity);
					}
					// Bodies are decoded with UTF-8 as the fallback charset. A read failure leaves
					// the body out of the log rather than failing the call.
					String content = EntityUtils.toString(entity, "UTF-8");
					sb.append(Constants.LF).append(content);
				} catch (Exception e) { // N/A
				}
			}
		}
		return sb.toString();
	}

}

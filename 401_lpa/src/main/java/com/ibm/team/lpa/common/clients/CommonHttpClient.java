package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.LpaParams;
import com.ibm.team.lpa.common.http.client.cache.CacheLog;
import com.ibm.team.lpa.common.http.client.cache.ClientCacheResponse;
import com.ibm.team.lpa.common.http.client.cache.HttpClientCache;
import com.ibm.team.lpa.common.http.client.cache.HttpClientCacheDirector;
import com.ibm.team.lpa.common.http.client.cache.IHttpClientCache;
import com.ibm.team.lpa.common.util.LoggingConcerns;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.AuthenticationHandler;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.RequestDirector;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.DefaultedHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;

/**
 * A common utility to make HTTP calls. This class is similar to Apache's
 * DefaultHttpClient in that it provides common HTTP protocol configuration and
 * controls, but is more like Jazz's JazzHttpClient in that provides direct
 * access to the http cache.
 */
public class CommonHttpClient extends JazzHttpClient {

	/**
	 * One logger is shared by all client instances.
	 */
	private static final CacheLog logger = new CacheLog(LoggingConcerns.HTTP);

	/**
	 * The cache for this client.
	 */
	protected final IHttpClientCache _cache;

	/**
	 * Constructor.
	 */
	public CommonHttpClient() {
		// The no-arg constructor gives the cache a fresh, empty parameter set rather than the
		// client's parameters.
		_cache = new HttpClientCache(new BasicHttpParams());
	}

	/**
	 * Constructor.
	 * 
	 * @param conman
	 *            A HTTP connection manager.
	 * @param params
	 *            Parameters for this client.
	 */
	public CommonHttpClient(final ClientConnectionManager conman,
			final HttpParams params) {
		// The parent is set up first. The cache is then built from the same params object the
		// client uses.
		super(conman, params);

		_cache = new HttpClientCache(params);
	}

	/**
	 * Constructor.
	 * 
	 * @param params
	 *            Parameters for this client.
	 */
	public CommonHttpClient(final HttpParams params) {
		super(params);

		_cache = new HttpClientCache(params);
	}

	/**
	 * Gets the cache for this client.
	 * 
	 * @return The cache.
	 */
	public IHttpClientCache getCache() {
		return _cache;
	}

	/**
	 * Creates the actual {@link RequestDirector} to be used with this client.
	 * Overriding this method allows custom {@link HttpRequest} and
	 * {@link HttpResponse} interceptors to be provided for this client
	 * and nowhere else.
	 * 
	 * @param requestExec
	 *            The request executor.
	 * @param conman
	 *            The connection manager.
	 * @param reustrat
	 *            The connection reuse strategy.
	 * @param kastrat
	 *            The connection keep-alive strategy.
	 * @param rouplan
	 *            The http route planner.
	 * @param httpProcessor
	 *            The HTTP protocol processor.
	 * @param retryHandler
	 *            The request retry handler.
	 * @param redirectStrategy
	 *            The redirect strategy.
	 * @param targetAuthHandler
	 *            The target authentication handler.
	 * @param proxyAuthHandler
	 *            The proxy authentication handler.
	 * @param stateHandler
	 *            The user token handler.
	 * @param params
	 *            The HTTP parameters.
	 * 
	 * @return The newly created {@link RequestDirector} instance, wrapped in
	 *         a cache director when the client cache is enabled.
	 */
	@Override
	protected RequestDirector createClientRequestDirector(
			final HttpRequestExecutor requestExec,
			final ClientConnectionManager conman,
			final ConnectionReuseStrategy reustrat,
			final ConnectionKeepAliveStrategy kastrat,
			final HttpRoutePlanner rouplan, final HttpProcessor httpProcessor,
			final HttpRequestRetryHandler retryHandler,
			final RedirectStrategy redirectStrategy,
			final AuthenticationHandler targetAuthHandler,
			final AuthenticationHandler proxyAuthHandler,
			final UserTokenHandler stateHandler, final HttpParams params) {
		// The LPA director is always created. It is wrapped in the cache director only when the
		// client cache is enabled in params, yet _cache exists and getCache returns it either way.
		RequestDirector lpaDirector =
				new LpaRequestDirector(requestExec, conman, reustrat, kastrat,
						rouplan, httpProcessor, retryHandler, redirectStrategy,
						targetAuthHandler, proxyAuthHandler, stateHandler,
						params, getRequestHandlers(), getResponseHandlers());
		return LpaParams.isClientCacheEnabled(params) ? new HttpClientCacheDirector(
				_cache, lpaDirector) : lpaDirector;
	}

	/**
	 * Sends an HTTP request to an HTTP server and returns the object derived
	 * from the HTTP response by the response handler. Derived objects are
	 * cached with the cached response when one is available.
	 * 
	 * @param target
	 *            The target to send the request to.
	 * @param request
	 *            The request to send.
	 * @param responseHandler
	 *            The handler that derives the result from the response.
	 * @param context
	 *            The context within which to execute the request.
	 * 
	 * @return The result derived from the HTTP response.
	 * 
	 * @throws IOException
	 *             If an I/O error occurs.
	 * @throws ClientProtocolException
	 *             If some protocol error occurs.
	 */
	@Override
	public <T> T execute(HttpHost target, HttpRequest request,
			ResponseHandler<? extends T> responseHandler, HttpContext context)
			throws IOException, ClientProtocolException {
		// A null handler is rejected before any request is sent.
		if (responseHandler == null) {
			throw new IllegalArgumentException(
					"responseHandler must not be null.");
		}

		// Default the context.
		context = new DefaultedHttpContext(new BasicHttpContext(), context);

		T result = null;
		// This call sits outside the try because no response exists to finalize if it throws.
		HttpResponse response = execute(target, request, context);
		try {
			// A cache response is present only when the cache director ran. Derived objects are
			// keyed by the handler's class, so handlers of the same class share one cached result.
			ClientCacheResponse cacheResponse =
					CommonContextUtil.getHttpCacheResponse(context);
			if (cacheResponse != null)
				result =
						cacheResponse.getDerivedObject(responseHandler
								.getClass());
			if (result == null) {
				if (logger.isDebugEnabled())
					logger.logAction(
							"DERIVED OBJECT CACHE MISS",
							responseHandler.getClass().getCanonicalName(),
							cacheResponse != null ? cacheResponse.getUrl() : "");
				result = responseHandler.handleResponse(response);
				// A null result is never stored, so the handler runs again on every later call for
				// that response.
				if (cacheResponse != null && result != null) {
					if (logger.isDebugEnabled())
						logger.logAction(
								"DERIVED OBJECT CACHE SET",
								responseHandler.getClass().getCanonicalName(),
								cacheResponse.getUrl());
					cacheResponse.setDerivedObject(responseHandler.getClass(),
							result);
				}
			} else {
				if (logger.isDebugEnabled())
					logger.logAction("DERIVED OBJECT CACHE HIT",
							responseHandler.getClass().getCanonicalName(),
							cacheResponse.getUrl());
			}
		} catch (Throwable t) {
			// Errors, runtime exceptions and IOExceptions, including ClientProtocolException, are
			// rethrown as they are. Anything else is wrapped, because the method declares only
			// IOException.
			if (t instanceof Error) {
				throw (Error) t;
			} else if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			} else if (t instanceof IOException) {
				throw (IOException) t;
			} else {
				throw new UndeclaredThrowableException(t);
			}
		} finally {
			// The response is finalized on every path, cache hit included.
			HttpResponseUtil.finalize(response);
		}
		return result;
	}
}

package com.ibm.team.jfs.app.http.client;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.AuthenticationStrategy;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.RequestDirector;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.cache.CachingHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;

import com.ibm.team.jfs.app.http.client.handlers.ClientRequestHandler;
import com.ibm.team.jfs.app.http.ssl.SslSocketFactory;
import com.ibm.team.jfs.app.oauth.OAuthHttpRequestInterceptor;

/**
 * The HTTP client of the application framework's servers and applications. It may be shared by
 * threads (its connections are pooled), sends "JazzHttpClient" as its User-Agent (the services
 * recognize their own clients' requests by it), reaches https hosts through the server's
 * {@link SslSocketFactory}, and signs each request with OAuth when the request's context carries
 * an access token and the consumer's properties (see
 * {@link com.ibm.team.jfs.app.oauth.OAuthContextUtil}). While its parameters turn HTTP caching on
 * (see {@link JazzHttpClientParams#setHttpCachingEnabled(HttpParams, Boolean)}), it answers requests
 * from its own in-memory HTTP cache (a shared cache, by the caching rules of HTTP/1.1) and sends
 * only what the cache can't answer. The request handlers added to it (see
 * {@link #addRequestHandler(ClientRequestHandler)}) are offered each request that is not answered
 * from the cache before it is sent, in the order they were added; the first that answers it
 * serves the request.
 */
public class JazzHttpClient extends DefaultHttpClient {

	/** The User-Agent of the framework's clients. */
	public static final String USER_AGENT = "JazzHttpClient"; //$NON-NLS-1$

	/** Set in a request's context while the cache has it sent over the network. */
	private static final String CACHE_MISS = JazzHttpClient.class.getName() + ".cacheMiss"; //$NON-NLS-1$

	/** The responses kept for this client, made when a request first asks for caching. */
	private CachingHttpClient cache;

	/** The handlers offered each request before the network, in turn. */
	private final List<ClientRequestHandler> requestHandlers = new CopyOnWriteArrayList<ClientRequestHandler>();

	/** The pool's limits, those of the server's other pooled clients. */
	private static final int MAX_TOTAL_CONNECTIONS = 10;
	private static final int MAX_CONNECTIONS_PER_ROUTE = 10;

	public JazzHttpClient() {
		super();
	}

	public JazzHttpClient(HttpParams params) {
		super(params);
	}

	public JazzHttpClient(ClientConnectionManager connectionManager, HttpParams params) {
		super(connectionManager, params);
	}

	@Override
	protected HttpParams createHttpParams() {
		HttpParams params = super.createHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(params, USER_AGENT);
		return params;
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory())); //$NON-NLS-1$
		registry.register(new Scheme("https", 443, new SslSocketFactory(getParams()))); //$NON-NLS-1$
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(registry);
		manager.setMaxTotal(MAX_TOTAL_CONNECTIONS);
		manager.setDefaultMaxPerRoute(MAX_CONNECTIONS_PER_ROUTE);
		return manager;
	}

	@Override
	protected BasicHttpProcessor createHttpProcessor() {
		BasicHttpProcessor processor = super.createHttpProcessor();
		processor.addRequestInterceptor(new OAuthHttpRequestInterceptor());
		return processor;
	}

	/**
	 * @return a new context for requests of this client, holding its cookie store, credentials
	 *         and authentication and cookie schemes; the caller adds what its requests need, such
	 *         as an OAuth access token
	 */
	public HttpContext createDefaultHttpContext() {
		return createHttpContext();
	}

	/**
	 * Adds a handler that is offered each request of this client that the cache does not answer,
	 * before it is sent over the network, after the handlers added before it.
	 * 
	 * @param handler the handler to add
	 */
	public void addRequestHandler(ClientRequestHandler handler) {
		requestHandlers.add(handler);
	}

	@Override
	protected RequestDirector createClientRequestDirector(HttpRequestExecutor requestExec, ClientConnectionManager conman,
			ConnectionReuseStrategy reustrat, ConnectionKeepAliveStrategy kastrat, HttpRoutePlanner rouplan,
			HttpProcessor httpProcessor, HttpRequestRetryHandler retryHandler, RedirectStrategy redirectStrategy,
			AuthenticationStrategy targetAuthStrategy, AuthenticationStrategy proxyAuthStrategy,
			UserTokenHandler userTokenHandler, HttpParams params) {
		RequestDirector director = super.createClientRequestDirector(requestExec, conman, reustrat, kastrat, rouplan,
				httpProcessor, retryHandler, redirectStrategy, targetAuthStrategy, proxyAuthStrategy, userTokenHandler, params);
		if (!requestHandlers.isEmpty()) {
			director = createHandlingDirector(director);
		}
		if (!JazzHttpClientParams.isHttpCachingEnabled(params)) {
			return director;
		}
		final RequestDirector network = director;
		return new RequestDirector() {
			public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws HttpException, IOException {
				if (context == null || context.getAttribute(CACHE_MISS) != null) {
					return network.execute(target, request, context);
				}
				// The cache sends what it can't answer through this client again; the mark has
				// that request go on to the handlers and the network.
				context.setAttribute(CACHE_MISS, Boolean.TRUE);
				try {
					return getCache().execute(target, request, context);
				} finally {
					context.removeAttribute(CACHE_MISS);
				}
			}
		};
	}

	private RequestDirector createHandlingDirector(final RequestDirector network) {
		return new RequestDirector() {
			public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws HttpException, IOException {
				for (ClientRequestHandler handler : requestHandlers) {
					HttpResponse response = handler.handle(target, request, context);
					if (response != null) {
						return response;
					}
				}
				return network.execute(target, request, context);
			}
		};
	}

	private synchronized CachingHttpClient getCache() {
		if (cache == null) {
			cache = new CachingHttpClient(this);
		}
		return cache;
	}
}

package com.ibm.team.jfs.app.http.client;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;

import com.ibm.team.jfs.app.http.ssl.SslSocketFactory;
import com.ibm.team.jfs.app.oauth.OAuthHttpRequestInterceptor;

/**
 * The HTTP client of the application framework's servers and applications. It may be shared by
 * threads (its connections are pooled), sends "JazzHttpClient" as its User-Agent (the services
 * recognize their own clients' requests by it), reaches https hosts through the server's
 * {@link SslSocketFactory}, and signs each request with OAuth when the request's context carries
 * an access token and the consumer's properties (see
 * {@link com.ibm.team.jfs.app.oauth.OAuthContextUtil}).
 */
public class JazzHttpClient extends DefaultHttpClient {

	/** The User-Agent of the framework's clients. */
	public static final String USER_AGENT = "JazzHttpClient"; //$NON-NLS-1$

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
}

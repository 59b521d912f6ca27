/*
 * Builds Apache HttpClient clients and connection managers that register an "http" scheme with a
 * plain socket factory and an "https" scheme with SslSocketFactory, capped at 10 pooled
 * connections. The no-argument createTrustingClient chains createDefaultHttpParams into
 * createTrustingConnectionManager and hands the same params to the client, which also gets a
 * ScenarioInterceptor on every request. The remaining helpers work on single requests and
 * responses: picking a charset from Content-Type, draining a response entity, and copying
 * Accept-Language from the servlet request currently being served.
 */
package com.ibm.team.repository.service.internal.util;

import com.ibm.team.jfs.app.http.ssl.SslSocketFactory;
import com.ibm.team.jfs.app.scenario.internal.ScenarioInterceptor;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {

	/**
	 * Default connection timeout in milliseconds.
	 */
	private static final int DEFAULT_CONNECTION_TIMEOUT = 60000;
	
	/**
	 * Default socket timeout in milliseconds.
	 */
	private static final int DEFAULT_SOCKET_TIMEOUT = 300000;

	/**
	 * Default max total connections for the connection manager.
	 */
	private static final int DEFAULT_MAX_TOTAL_CONNECTIONS = 10;

	/**
	 * Default max connections per route for the connection manager.
	 */
	private static final int DEFAULT_MAX_CONNECTIONS_PER_ROUTE = 10;

	public static HttpClient createTrustingClient() {
		HttpParams params = createDefaultHttpParams();
		// One params object goes to both the connection manager, where SslSocketFactory receives
		// it, and the client, so the HTTP/1.1 version and timeouts from createDefaultHttpParams
		// apply to both.
		DefaultHttpClient client = new DefaultHttpClient(createTrustingConnectionManager(params), params);
		client.addRequestInterceptor(new ScenarioInterceptor());
		return client;
	}

	/**
	 * No defaults are merged into the caller's params, so a caller that wants the 60 s connect and
	 * 300 s read timeouts must set them itself.
	 */
	public static HttpClient createTrustingClient(HttpParams params) {
		DefaultHttpClient client = new DefaultHttpClient(createTrustingConnectionManager(params), params);
		client.addRequestInterceptor(new ScenarioInterceptor());
		return client;
	}

	public static ThreadSafeClientConnManager createTrustingConnectionManager(HttpParams params) {
		SchemeRegistry registry = new SchemeRegistry();
		// The port given with each scheme is its default, so a URL without an explicit port
		// connects to 80 for http and 443 for https.
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));//$NON-NLS-1$

		registry.register(new Scheme("https", 443, new SslSocketFactory(params)));//$NON-NLS-1$
		
		ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(registry);
		// The per-route and total limits are both 10, so requests to one host can take the whole
		// pool, and an eleventh concurrent request waits until a connection is released.
		connManager.setDefaultMaxPerRoute(DEFAULT_MAX_CONNECTIONS_PER_ROUTE);
		connManager.setMaxTotal(DEFAULT_MAX_TOTAL_CONNECTIONS);

		return connManager;
	}
	
	
	/**
	 * Creates a pooling connection manager using the same socket factories as
	 * {@link #createTrustingConnectionManager(HttpParams)}.
	 * 
	 * @param params the parameters for the SSL socket factory
	 * @return the connection manager
	 */
	public static HttpClientConnectionManager createTrustingConnectionManager2(HttpParams params) {
		// Same scheme names and socket factories as the ThreadSafeClientConnManager variant, but
		// built for the newer HttpClientConnectionManager API, where no port is attached to a
		// scheme.
		Registry<ConnectionSocketFactory> connectionRegistry = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", new PlainConnectionSocketFactory())
				.register("https", new SslSocketFactory(params)).build();
		
		PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(connectionRegistry);
		connManager.setDefaultMaxPerRoute(DEFAULT_MAX_CONNECTIONS_PER_ROUTE);
		connManager.setMaxTotal(DEFAULT_MAX_TOTAL_CONNECTIONS);
		
		return connManager;
	}

	public static HttpParams createDefaultHttpParams() {
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

		// The connect timeout bounds opening the connection (60 s), and the socket timeout bounds
		// each wait for incoming data (300 s), not the whole response.
		HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
		return httpParams;
	}

	
	/**
	 * Returns the charset as extracted from the Content-Type header in the response.
	 * Uses defectCharset as default
	 * @param entity the http entitiy
	 * @param defectCharset the default charset to return if there is nopne set with the entity
	 * @return the charset
	 */
	public static String getCharset(HttpEntity entity, final String defectCharset) {
		Header contentTypeHeader;
		String recievedEncoding = defectCharset;
		// The assignments inside the condition short-circuit: with no Content-Type header the
		// default is returned, and when the header yields no encoding the null is discarded and
		// the default is returned instead.
		if ((contentTypeHeader = entity.getContentType()) != null
				&& (recievedEncoding = ServerHttpUtil.getContentEncoding(contentTypeHeader.getValue())) != null) {
			return recievedEncoding;
		} else {
			return defectCharset;
		}
	}
	
	public static void cleanupResponse(final HttpResponse response) throws IOException {
		// Treating a null response as a no-op lets callers run this in a finally block even when
		// the request never produced a response.
		if (response == null) {
			return;
		}
		// Consuming the entity reads its content to the end and closes its stream, which lets the
		// pooled connection be reused.
		EntityUtils.consume(response.getEntity());
	}

	public static void addLocaleHeader(HttpRequestBase request) {
		final Header header = request.getFirstHeader("Accept-Language");
		// An Accept-Language header already set on the outgoing request takes precedence; the
		// original request's value is copied only when none is present.
		if (header == null) {
			// use the locale from the original request
			final TeamServiceContext tsc = TeamServiceContext.getCurrent();
			HttpServletRequest originalRequest = tsc.getHttpServletRequest();
			if (originalRequest != null) {
				String hdr = originalRequest.getHeader("Accept-Language");
				if (hdr != null) {
					// Removing CR and LF keeps the copied value on a single header line.
					hdr = hdr.replaceAll("[\\n\\r]", "");//$NON-NLS-1$ //$NON-NLS-2$
					request.addHeader("Accept-Language", hdr);
				}
			}
		}
	}

}

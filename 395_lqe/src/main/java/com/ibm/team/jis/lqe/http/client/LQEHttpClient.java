/*
 * Configures a DefaultHttpClient whose factory methods the superclass calls lazily. They build a
 * pooled connection manager for http and https, HTTP parameters from the timeout fields, extra
 * auth schemes, the interceptor chain and a request director that can rewrite requests through a
 * proxy. The four fields are read only when those factory methods run. They must therefore be set
 * before the client's parameters or connection manager are first requested. The redirect strategy
 * is installed at construction instead.
 */
package com.ibm.team.jis.lqe.http.client;

import com.ibm.team.integration.lqe.lib.httpclient.ssl.SslSocketFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.DelegatingHttpResponseInterceptor;
import com.ibm.team.integration.lqe.lib.httpcontext.jlip.JlipHttpRequestInterceptor;
import com.ibm.team.integration.lqe.lib.httpcontext.oauth.OAuthHttpRequestInterceptor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.Consts;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.client.AuthenticationStrategy;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.RequestDirector;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.RequestAddCookies;
import org.apache.http.client.protocol.RequestDefaultHeaders;
import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.client.protocol.RequestTargetAuthentication;
import org.apache.http.client.protocol.ResponseProcessCookies;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;
import org.apache.http.protocol.RequestConnControl;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestExpectContinue;
import org.apache.http.protocol.RequestTargetHost;
import org.apache.http.protocol.RequestUserAgent;

public class LQEHttpClient extends DefaultHttpClient {
	/**
	 * Logger passed to each LQERequestDirector; its name is the Class's string form plus a suffix.
	 */
	private static Log rd_log = LogFactory.getLog(LQEHttpClient.class + ".RequestDirector");//$NON-NLS-1$
	/**
	 * Timeouts are held in seconds; createHttpParams multiplies them by 1000.
	 */
	private int connectionTimeout;
	private int socketTimeout;
	/**
	 * Pool limits applied by createClientConnectionManager.
	 */
	private int maxTotalConnections;
	private int maxConnectionsPerRoute;
	
	public LQEHttpClient() {
		// Defaults are 60 s connect and read timeouts, 250 pooled connections in total and at most
		// 50 per route.
		this(60, 60, 250, 50);
    }

	public LQEHttpClient(int connectionTimeout, int socketTimeout, int maxTotalConnections, int maxConnectionsPerRoute) {
		this.connectionTimeout = connectionTimeout;
		this.socketTimeout = socketTimeout;
		this.maxTotalConnections = maxTotalConnections;
		this.maxConnectionsPerRoute = maxConnectionsPerRoute;
		// Set directly so it replaces the strategy the superclass would otherwise create on
		// demand; redirects are also switched on in createHttpParams.
		super.setRedirectStrategy(new LQERedirectStategy());
	}
	
	/**
	 * Like the other setters, this only takes effect if called before the params or connection
	 * manager are built; later calls change the field but not the objects already built from it.
	 */
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public void setMaxTotalConnections(int maxTotalConnections) {
		this.maxTotalConnections = maxTotalConnections;
	}

	public void setMaxConnectionsPerRoute(int maxConnectionsPerRoute) {
		this.maxConnectionsPerRoute = maxConnectionsPerRoute;
	}

	@Override
	protected RequestDirector createClientRequestDirector(final HttpRequestExecutor requestExec, 
			final ClientConnectionManager conman, 
			final ConnectionReuseStrategy reustrat, 
			final ConnectionKeepAliveStrategy kastrat, 
			final HttpRoutePlanner rouplan, 
			final HttpProcessor httpProcessor, 
			final HttpRequestRetryHandler retryHandler, 
			final RedirectStrategy redirectStrategy,
			final AuthenticationStrategy targetAuthStrategy, 
			final AuthenticationStrategy proxyAuthStrategy, 
			final UserTokenHandler stateHandler, 
			final HttpParams params){
		// Every component the superclass configured is passed through unchanged; only the director
		// class and its logger differ.
		return new LQERequestDirector(rd_log,
				requestExec,
				conman, 
				reustrat,
				kastrat,
				rouplan,
				httpProcessor,
				retryHandler,
				redirectStrategy,
				targetAuthStrategy,
				proxyAuthStrategy,
				stateHandler,
				params);
				
	};
	
	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		// Each scheme maps a URI scheme and its default port to a socket factory; https uses
		// SslSocketFactory built from the client params.
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(
				new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(
				new Scheme("https", 443, new SslSocketFactory(getParams())));
		PoolingClientConnectionManager connman = new PoolingClientConnectionManager(registry);
		// With the defaults, 50 connections can go to one route, so five busy routes exhaust the
		// 250 total.
		connman.setMaxTotal(maxTotalConnections);
		connman.setDefaultMaxPerRoute(maxConnectionsPerRoute);
		return connman;
	}

	@Override
	protected HttpParams createHttpParams() {
		// Cookies are ignored and Expect: 100-continue is off. Redirects are followed through the
		// strategy set in the constructor.
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, Consts.UTF_8.toString());
		HttpClientParams.setCookiePolicy(httpParams, CookiePolicy.IGNORE_COOKIES);
		HttpProtocolParams.setUseExpectContinue(httpParams, false);
		HttpClientParams.setRedirecting(httpParams, true);
		// Seconds to milliseconds, so 60 becomes 60000; HttpClient treats 0 as no timeout.
		HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, socketTimeout * 1000);
		HttpProtocolParams.setUserAgent(httpParams, "LQE/1.0"); //$NON-NLS-1$
		return httpParams;
	}
	
	@Override
	protected AuthSchemeRegistry createAuthSchemeRegistry() {
		// Starts from the default schemes and adds two named ones, so challenges naming either
		// scheme resolve to these factories.
		AuthSchemeRegistry registry = super.createAuthSchemeRegistry();
		registry.register("DownstreamAuth", new JazzDownstreamAuthSchemeFactory()); //$NON-NLS-1$
		registry.register("oauth", new OAuthAuthSchemeFactory()); //$NON-NLS-1$
		return registry;
	}
	
	/**
	 * BasicHttpProcessor keeps request and response interceptors in separate lists and runs each
	 * list in the order added.
	 */
	@Override
	protected BasicHttpProcessor createHttpProcessor() {
		// Add interceptors required by the protocol: main implementation.
        BasicHttpProcessor httpproc = new BasicHttpProcessor();
        
		// This is a response interceptor, so it is the first to run on responses even though it is
		// listed among request interceptors.
		httpproc.addInterceptor(
                new ExpiresHeaderFilter());
        httpproc.addInterceptor(
                new RequestDefaultHeaders());
        httpproc.addInterceptor(
                new RequestContent());
        httpproc.addInterceptor(
                new RequestTargetHost());
        httpproc.addInterceptor(
                new RequestConnControl());
        httpproc.addInterceptor(
                new RequestUserAgent());
        httpproc.addInterceptor(
                new RequestExpectContinue());
        // The params come from createHttpParams, whose policy is IGNORE_COOKIES. The cookie
        // interceptors are therefore skipped unless that policy was changed before this chain was
        // built.
        HttpParams params = getParams();
        if (params != null) {
    		String cookiePolicy = (String)params.getParameter(ClientPNames.COOKIE_POLICY);
    		if (cookiePolicy != null && !CookiePolicy.IGNORE_COOKIES.equalsIgnoreCase(cookiePolicy)) {
                httpproc.addInterceptor(new RequestAddCookies());
                httpproc.addInterceptor(new ResponseProcessCookies());
    		}
        }
        // Required protocol interceptors
        httpproc.addInterceptor(new RequestTargetAuthentication());
        httpproc.addInterceptor(new RequestProxyAuthentication());
        httpproc.addInterceptor(new OAuthHttpRequestInterceptor());
        httpproc.addInterceptor(new JlipHttpRequestInterceptor());
        // Restores the status line the proxy wrapped in a header on responses to rewritten
        // requests; it keys on the same context attribute as LQERequestDirector.
        httpproc.addInterceptor(new ProxyResponseRewriteInterceptor());
        // Start custom interceptors
        httpproc.addInterceptor(new DelegatingHttpResponseInterceptor());

        return httpproc;
	}

}

/*
 * Builds a pooled HTTP client whose defaults (HTTP/1.1, UTF-8, no cookies, 60-second timeouts, a
 * 250/50 connection pool) can be overridden from a Configuration. The constructor copies every
 * configuration key into the client parameters, and the library's lazy factory methods below then
 * read those parameters or the config when they first build the connection manager, protocol
 * processor and authentication setup. Requests run through LQERequestDirector with
 * LQERedirectStategy. Target authentication adds the DownstreamAuth and oauth schemes. A malformed
 * challenge is not treated as an authentication request.
 */
package com.ibm.team.jis.lqe.http.client;

import com.ibm.team.jis.lqe.auth.outbound.AuthHttpRequestInterceptor;
import com.ibm.team.jis.lqe.auth.outbound.AuthHttpResponseInterceptor;
import com.ibm.team.jis.lqe.http.ssl.SslSocketFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.client.AuthenticationHandler;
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
import org.apache.http.impl.client.DefaultTargetAuthenticationHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;
import org.apache.http.protocol.RequestConnControl;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestExpectContinue;
import org.apache.http.protocol.RequestTargetHost;
import org.apache.http.protocol.RequestUserAgent;

public class LQEHttpClient extends DefaultHttpClient{

	/**
	 * The name is built from Class.toString(), so the logger is literally "class
	 * com.ibm.team.jis.lqe.http.client.LQEHttpClient.RequestDirector"; it is shared by the request
	 * director and by the challenge warnings below.
	 */
	private static Log rd_log = LogFactory.getLog(LQEHttpClient.class + ".RequestDirector");
	
	private final static int DEFAULT_CONNECTION_TIMEOUT = 60; // Seconds
	private final static int DEFAULT_SOCKET_TIMEOUT = 60; // Seconds
	private final static int DEFAULT_MAX_TOTAL_CONNECTIONS = 250; // Total connections in the pool
	private final static int DEFAULT_MAX_CONNECTIONS_PER_ROUTE = 50; // Total connections per host
	
	/**
	 * May be null, in which case every factory method falls back to the DEFAULT_ constants.
	 */
	private Configuration config;
	
	public LQEHttpClient(Configuration config) {
		 // Must be assigned before getParams(), because the inherited getParams() builds the
		 // parameters lazily through createHttpParams, which reads config for the timeouts.
		 this.config = config;
		 
		 HttpParams params = getParams();
		 if(config != null && params != null){
			 // Every key is copied verbatim over the defaults, so a config entry for the standard
			 // cookie-policy parameter changes which interceptors createHttpProcessor adds later.
			 Iterator<String> keys = config.getKeys();
			 while(keys.hasNext()){
				 String key = keys.next();
				 params.setParameter(key, config.getProperty(key));
			 }
		 }
		 
		 // Replaces the library's default redirect handling; this is the redirectStrategy later
		 // handed to createClientRequestDirector.
		 setRedirectStrategy(new LQERedirectStategy());
	}

	@Override
	protected RequestDirector createClientRequestDirector(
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
			final UserTokenHandler stateHandler,
			final HttpParams params) {
		// All collaborators pass through unchanged; only the director class and the dedicated
		// logger differ from the library default.
		return new LQERequestDirector(
				rd_log,
				requestExec, conman, reustrat, kastrat, rouplan,
		         httpProcessor, retryHandler, redirectStrategy,
		         targetAuthStrategy, proxyAuthStrategy,
		         stateHandler, params);
	}
	
	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
        registry.register(
                new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(
        		new Scheme("https", 443, new SslSocketFactory(getParams())));
        // The registry maps http to port 80 with plain sockets and https to port 443 with
        // SslSocketFactory, which is given the client parameters.
        ThreadSafeClientConnManager connman = new ThreadSafeClientConnManager(registry);
        
        int maxTotal = DEFAULT_MAX_TOTAL_CONNECTIONS;
        int maxPerRoute = DEFAULT_MAX_CONNECTIONS_PER_ROUTE;
        // With the defaults, five hosts can each hold their full 50 connections before the 250
        // total is reached.
        if(config != null){
        	maxTotal = config.getInt("lqe.http.maxTotalConnections", DEFAULT_MAX_TOTAL_CONNECTIONS);
        	maxPerRoute = config.getInt("lqe.http.maxConnectionsPerRoute",DEFAULT_MAX_CONNECTIONS_PER_ROUTE);
        }
        
        connman.setMaxTotal(maxTotal);
        connman.setDefaultMaxPerRoute(maxPerRoute);
        
        return connman;
	}

	protected HttpParams createHttpParams() {
		HttpParams httpParams=new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
		// Default policy is to ignore cookies.
		HttpClientParams.setCookiePolicy(httpParams, CookiePolicy.IGNORE_COOKIES);      
		// RequestExpectContinue is still installed, but with this false it adds no Expect header
		// unless the parameter is changed.
		HttpProtocolParams.setUseExpectContinue(httpParams, false);
		HttpClientParams.setRedirecting(httpParams, true);
		    
		int timeoutConn = DEFAULT_CONNECTION_TIMEOUT;
		int timeoutSocket = DEFAULT_SOCKET_TIMEOUT;
        if(config != null){
        	timeoutConn = config.getInt("lqe.http.connectionTimeoutSeconds", DEFAULT_CONNECTION_TIMEOUT);
        	timeoutSocket = config.getInt("lqe.http.socketTimeoutSeconds",DEFAULT_SOCKET_TIMEOUT);
        }
		// Config values are in seconds; for example, lqe.http.socketTimeoutSeconds=30 becomes
		// 30000 ms here.
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConn*1000);
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket*1000);
		
		HttpProtocolParams.setUserAgent(httpParams, "LQE/1.0");
		
		return httpParams;  
	}
	
	@Override
	protected AuthSchemeRegistry createAuthSchemeRegistry() {
		AuthSchemeRegistry registry = super.createAuthSchemeRegistry();
		registry.register("DownstreamAuth", new JazzDownstreamAuthSchemeFactory());
		registry.register("oauth", new OAuthAuthSchemeFactory());
		
		return registry;
	}
	
	protected AuthenticationHandler createTargetAuthenticationHandler(){
		return new LQETargetAuthenticationHandler();
	}
	
	private class LQETargetAuthenticationHandler extends DefaultTargetAuthenticationHandler{
		
		private final List<String> prefs;
		
		public LQETargetAuthenticationHandler(){
			// The two extra names go after the inherited preferences, so the handler tries them
			// only after every default scheme.
			List<String> newPrefs = new ArrayList<String >(super.getAuthPreferences());
			newPrefs.add("downstreamauth");
			newPrefs.add("oauth");
			// Held unmodifiable so the list returned by getAuthPreferences cannot be changed by
			// callers.
			this.prefs = Collections.unmodifiableList(newPrefs);
		}
		
		@Override
		protected List<String> getAuthPreferences() {
			return this.prefs;
		}
		
		@SuppressWarnings("deprecation")
		@Override
    	public boolean isAuthenticationRequested(org.apache.http.HttpResponse response, HttpContext context) {
			try {
				// Requires a parsable challenge in addition to the status check; a 401 with no
				// challenge header yields false, so the response reaches the caller as it is.
				return super.isAuthenticationRequested(response, context) && super.getChallenges(response, context).size() > 0;
			} catch (MalformedChallengeException e) {
				// A malformed challenge is logged and treated as no authentication request instead
				// of failing the request.
				rd_log.warn(e.getMessage(), e);
				return false;
			}
		}
	}
	
	protected BasicHttpProcessor createHttpProcessor() {
	    BasicHttpProcessor httproc = new BasicHttpProcessor();
	    // Interceptors run in the order they are added, so ExpiresHeaderFilter runs before every
	    // library interceptor.
	    httproc.addInterceptor(new ExpiresHeaderFilter());
	    httproc.addInterceptor(new RequestDefaultHeaders());
	    // Required protocol interceptors
	    httproc.addInterceptor(new RequestContent());
	    httproc.addInterceptor(new RequestTargetHost());
	    // Recommended protocol interceptors
	    httproc.addInterceptor(new RequestConnControl());
	    httproc.addInterceptor(new RequestUserAgent());
	    httproc.addInterceptor(new RequestExpectContinue());
	    // Re-enable cookie management if configured
	    HttpParams params = getParams();
	    if (params != null) {
            // Read from the parameters after the config keys were copied in, so a config override
            // of the policy takes effect here.
            String cookiePolicy = (String) params.getParameter(ClientPNames.COOKIE_POLICY);
            if (cookiePolicy != null && !CookiePolicy.IGNORE_COOKIES.equalsIgnoreCase(cookiePolicy)) {
		        httproc.addInterceptor(new RequestAddCookies());
		        httproc.addInterceptor(new ResponseProcessCookies());
            }
	   }
	    httproc.addInterceptor(new RequestTargetAuthentication());
	    httproc.addInterceptor(new RequestProxyAuthentication());
	    // Added after the standard target and proxy authentication interceptors, so it runs after
	    // them on each request.
	    httproc.addInterceptor(new AuthHttpRequestInterceptor());
	    // Restore the wrapped status line of responses that went through the rewrite proxy
	    httproc.addInterceptor(new ProxyResponseRewriteInterceptor());
	    // Added after the rewrite interceptor, so it sees the response with its status line
	    // already restored.
	    httproc.addInterceptor(new AuthHttpResponseInterceptor());
	    return httproc;
	}
}

/*
 * Extends the Jazz HTTP client so that each request director it builds is an LpaRequestDirector,
 * and so that the request executor carries this client's request and response handlers. The
 * constructors pass their arguments straight to the superclass, and the override runs whenever the
 * client framework needs a director to carry out a request.
 */
package com.ibm.team.lpa.common.clients;

import org.apache.http.client.AuthenticationHandler;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.RequestDirector;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.routing.HttpRoutePlanner;

import unnamed.ConnectionReuseStrategy;
import unnamed.HttpParams;
import unnamed.HttpProcessor;
import unnamed.HttpRequestExecutor;
import unnamed.JazzHttpClient;

public class CommonHttpClient extends JazzHttpClient {

	public CommonHttpClient() {
		super();
	}

	/**
	 * Hands a caller-supplied connection manager and parameters to the superclass unchanged.
	 */
	public CommonHttpClient(ClientConnectionManager conman, HttpParams params) {
		super(conman, params);
	}

	public CommonHttpClient(HttpParams params) {
		super(params);
	}
	
	/**
	 * Installs the request and response handlers on the executor and
	 * returns an {@link LpaRequestDirector} instead of the default director.
	 */
	@Override
	protected RequestDirector createClientRequestDirector(
			HttpRequestExecutor requestExec, ClientConnectionManager conman,
			ConnectionReuseStrategy reustrat,
			ConnectionKeepAliveStrategy kastrat,
			HttpRoutePlanner rouplan,
			HttpProcessor httpProcessor, 
			HttpRequestRetryHandler retryHandler,
			RedirectHandler redirectHandler, 
			AuthenticationHandler targetAuthHandler, 
			AuthenticationHandler proxyAuthHandler, 
			UserTokenHandler stateHandler, 
			HttpParams params) {
		// The handlers are set on the executor before the director is built, so each request that
		// director sends or receives goes through them.
		requestExec.setRequestHandlers(getRequestHandlers());
		requestExec.setResponseHandlers(getResponseHandlers());
		// All collaborators are passed on in the order they arrived, so the director works with
		// exactly what the framework supplied.
		return new LpaRequestDirector(requestExec, conman, reustrat, kastrat, rouplan, 
						httpProcessor, retryHandler,
						redirectHandler, targetAuthHandler, proxyAuthHandler,
						stateHandler, params);
	}
}

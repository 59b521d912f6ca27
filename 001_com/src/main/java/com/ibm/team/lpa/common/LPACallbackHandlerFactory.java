package com.ibm.team.lpa.common;

import com.ibm.team.jfs.zazl.rest.callback.ICallbackHandler;
import com.ibm.team.jfs.zazl.rest.callback.ICallbackHandlerFactory;

import javax.servlet.http.HttpServletRequest;

import unnamed.BundleContext;

/**
 * Implementation of the ICallbackHandlerFactory interface. Creates a callback
 * handler class that contains methods that allow the client-side jazz app to
 * connect to the server.
 * 
 * @see com.ibm.team.jfs.zazl.rest.callback.ICallbackHandlerFactory
 * 
 */
public class LPACallbackHandlerFactory implements ICallbackHandlerFactory {

	/**
	 * Handlers take params and context from HttpParamsSingleton when created, so those must be set
	 * first, or handlers receive nulls.
	 */
	public ICallbackHandler createCallbackHandler(HttpServletRequest request) {
		return new LPACallbackHandler(this.context, request, HttpParamsSingleton.getHttpParams(), HttpParamsSingleton.getHttpContext());
	}

	public ICallbackHandler createCallbackHandler() {
		return new LPACallbackHandler(this.context, HttpParamsSingleton.getHttpParams());
	}

	private BundleContext context;

	/**
	 * The context is held only between start and stop. Handlers created outside that window get a
	 * null BundleContext.
	 */
	public void start(BundleContext context) throws Exception {
		this.context = context;
	}

	public void stop(BundleContext context) throws Exception {
		this.context = null;
	}
}

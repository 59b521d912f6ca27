/*
 * Builds LPACallbackHandler instances for the callback framework, supplying HttpParams and
 * HttpContext from HttpParamsSingleton. The BundleContext is kept between start and stop and
 * handed to each handler, and it is null before start or after stop.
 */
package com.ibm.team.lpa.common;

import com.ibm.team.jfs.zazl.rest.callback.ICallbackHandler;
import com.ibm.team.jfs.zazl.rest.callback.ICallbackHandlerFactory;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.params.HttpParams;
import org.osgi.framework.BundleContext;

public class LPACallbackHandlerFactory implements ICallbackHandlerFactory {

	private BundleContext context = null;
	
	@Override
	public ICallbackHandler createCallbackHandler(
			HttpServletRequest httpRequest) {
		HttpParams httpParams = HttpParamsSingleton.INSTANCE.getHttpParams();
		return new LPACallbackHandler(context, httpRequest, httpParams, HttpParamsSingleton.INSTANCE.getHttpContext());
	}

	@Override
	public ICallbackHandler createCallbackHandler() {
		// This handler gets no request and no config or user clients, so only the params-based
		// callbacks work on it.
		return new LPACallbackHandler(context, HttpParamsSingleton.INSTANCE.getHttpParams());
	}

	@Override
	public void start(BundleContext context) throws Exception {
		this.context = context;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		this.context = null;
	}

}

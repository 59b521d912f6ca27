/*
 * Error path of a work item proxy initialization. It reports the failure to the waiting IFuture
 * and releases the proxy use count taken in InitProxyCallback.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.workitem.web.cache.internal.ItemProxyClient;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;

/**
 * Error callback for initializing a work item proxy.
 *
 */
class InitErrorCallback implements ItemProxyClient.IInitializeErrorCallback {
	final InitProxyCallback outer;
	private final IFuture callback;
	private final WorkItemProxy proxy;
	
	
	InitErrorCallback(InitProxyCallback outer, IFuture callback2, WorkItemProxy proxy) {
		this.outer = outer;
		this.callback = callback2;
		this.proxy = proxy;
	}

	/**
	 * The errback receives an exception built from the proxy rather than from errorObject. The use
	 * count is released after the error has been reported.
	 */
	public void invoke(TeamRepositoryExceptionData errorObject) {
			callback.errback(new JavaScriptException(proxy));
			proxy.decrementUseCount(true);
	}
}

/*
 * Success path of a work item proxy initialization: it resolves the onProxy future with the
 * initialized proxy.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.workitem.web.cache.internal.ItemProxyClient;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;

/**
 * Success callback for initializing a work item proxy.
 *
 */
class InitSuccessCallback implements ItemProxyClient.IInitializeCallback {
	private final WorkItemProxy proxy;
	final InitProxyCallback outer;
	private final Future onProxy;
	
	
	InitSuccessCallback(InitProxyCallback outer, WorkItemProxy proxy, Future onProxy) {
		this.outer = outer;
		this.proxy = proxy;
		this.onProxy = onProxy;
	}

	/**
	 * The assertion checks that initialization gave the proxy an item id. The use count taken
	 * earlier is left in place as the proxy is passed to onProxy.
	 */
	public void invoke() {
		assert proxy.getItemId() != null;
		onProxy.callback(proxy);
	}
}

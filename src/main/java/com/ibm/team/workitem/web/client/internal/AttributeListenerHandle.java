/*
 * Connects an IAttributeListener to change events on one path of a work item proxy and lets the
 * caller detach it. The constructor registers this object with the proxy, and the proxy calls
 * invoke, which hands the event to the listener. destroy removes the registration using the same
 * handle and path.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;

public class AttributeListenerHandle extends DojoObject implements IListenerHandle, IDestroyable {
	
	private final IAttributeListener _listener;
	private final WorkItemProxy _proxy;
	private final String[] _path;
	
	public AttributeListenerHandle(WorkItemProxy proxy, String[] path, String event, IAttributeListener listener) {
		_proxy = proxy;
		_path = path;
		_listener = listener;
		ItemProxy.AddListenerParameters addListenerParameters = new ItemProxy.AddListenerParameters();
		addListenerParameters.event = event;
		addListenerParameters.path = path;
		// The proxy receives this handle plus the method name "invoke", so renaming invoke would
		// stop events from arriving.
		addListenerParameters.listener = this;
		addListenerParameters.functionName ="invoke";
		proxy.addListener(addListenerParameters);
	}
	
	public void invoke(ItemProxy.ItemProxyCallbackParameters params) {
		// The proxy's callback parameters are cast to AttributeChangeEvent through Object, which
		// requires them to carry the same fields at runtime.
		_listener.handleAttributeChanged((IAttributeListener.AttributeChangeEvent) (Object) params);
	}
	
	public void destroy() {

		ItemProxy.RemoveListenerParameters removeListenerParameters = new ItemProxy.RemoveListenerParameters();
		removeListenerParameters.listener = this;
		removeListenerParameters.path = _path;
		// Removal uses this handle and the stored path, the same pair given at registration.
		_proxy.removeListener(removeListenerParameters);
	}

}

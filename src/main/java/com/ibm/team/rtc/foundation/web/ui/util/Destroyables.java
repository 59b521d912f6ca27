/*
 * Adapts different registrations (dojo connect and subscribe handles, DOM listeners, widgets and
 * plain callbacks) to IDestroyable, so an owner can release them all the same way by calling
 * destroy. Each factory except fromWidget wraps its argument in a small private class whose
 * destroy undoes that registration.
 */
package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.rtc.foundation.web.IDestroyable;

public class Destroyables  extends DojoObject {
	public static IDestroyable fromHandle(ConnectHandle c) {
		return new DestroyableConnectHandle(c);
	}
	
	public static IDestroyable fromSubscribe(dojo.SubscribeHandle c) {
		return new DestroyableSubscribeHandle(c);
	}
	
	/**
	 * No wrapper is made; the widget is only cast, so destroy goes to the widget itself.
	 */
	public static IDestroyable fromWidget(_Widget w) {
		return (IDestroyable) w;
	}
	
	/**
	 * The listener is not added here. The caller must already have added it with the same node,
	 * type, handler and capture flag, because destroy removes exactly that combination.
	 */
	public static IDestroyable fromEventHandler(Node node, Object type, IEventHandler<?> handler, boolean capture) {
		return new DestroyableListener(node,type,handler,capture);
	}
	
	public static IDestroyable wrap(IDestroyableCallback func) {
		return new DestroyableWrapper(func);
	}
	
	private static class DestroyableListener extends DojoObject implements IDestroyable {
		private Node _node;
		private IEventHandler<?> _handler;
		private boolean _capture;
		private Object _type;
		public DestroyableListener(Node node, Object type, IEventHandler<?> handler, boolean capture) {
			this._node = node;
			this._type = type;
			this._handler = handler;
			this._capture = capture;
		}
		public void destroy() {
			// The type is kept as Object and cast to EventType only at removal.
			_node.removeEventListener((EventType) _type, _handler, _capture);
		}
	}
	
	/**
	 * A callback that can stand in for an IDestroyable through wrap, whose destroy just delegates
	 * to it.
	 */
	public static interface IDestroyableCallback extends IJSFunction {
		public void destroy();
	}
	
	private static class DestroyableConnectHandle extends DojoObject implements IDestroyable {
		private ConnectHandle _handle;

		public DestroyableConnectHandle(ConnectHandle handle) {
			this._handle = handle;
		}

		public void destroy() {
			dojo.disconnect(_handle);
		}
	}
	
	private static class DestroyableSubscribeHandle extends DojoObject implements IDestroyable {
		private dojo.SubscribeHandle _handle;

		public DestroyableSubscribeHandle(dojo.SubscribeHandle handle) {
			this._handle = handle;
		}

		public void destroy() {
			dojo.unsubscribe(_handle);
		}
	}
	
	
	private static class DestroyableWrapper extends DojoObject implements IDestroyable {
		private IDestroyableCallback _callback;
		
		public DestroyableWrapper(IDestroyableCallback func) {
			this._callback = func;
		}

		public void destroy() {
			_callback.destroy();
		}
		
	}
}

/*
 * Base widget for views that expose a value of type V. The constructor keeps the required,
 * aria-label and static read-only settings from the params. postCreate applies them once the
 * template nodes exist and places a StatusIndicator into the _status node. Child widgets
 * registered through uses, the status indicator and any onDestroy callbacks are all torn down by
 * destroy before the widget itself. Subclasses supply getValue and setDynamicReadOnly.
 */
package com.ibm.team.rtc.foundation.web.ui.views;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.ui.widgets.StatusIndicator;

public abstract class AbstractView<V> extends _Widget implements _Templated {
	
	public static interface DestroyViewModelCallback extends IJSFunction {
		public void destroy();
	}
	
	public static class AbstractViewParams extends _Widget._WidgetParameters {
		public native AbstractViewParams isRequired(boolean isRequired);
		public boolean isRequired;
		
		public native AbstractViewParams ariaLabel(String ariaLabel);
		public String ariaLabel;
		
		public native AbstractViewParams isStaticReadOnly(boolean isStaticReadOnly);
		public boolean isStaticReadOnly;
		
	}
	
	/**
	 * Template nodes; the code checks both for null, since a template may not provide them.
	 */
	private HTMLElement _status;
	private HTMLElement _ariaElement;
	protected final boolean _isStaticReadOnly;
	/**
	 * Never null: starts empty and is reset to empty after destroy.
	 */
	private _Widget[] _children; // @NotNull
	private StatusIndicator _statusIndicator;
	
	private IStatus _displayedStatus;
	private JSArray<CallBacks.INoArgsCallback> _onDestroyCallbacks;	
	protected String _ariaLabel;
	
	/**
	 * Kept from the params because setRequired can only be applied in postCreate, once the DOM
	 * exists.
	 */
	private boolean _fInitialIsRequired;
			
	public static class ViewChangedEvent<V> extends DojoObject {
		public ViewChangedEvent(V value) {
			this.value = value;
		}
		
		public V value;
	}
	
	public AbstractView(AbstractViewParams args, HTMLElement refNode) {
		super(args, refNode);
		_fInitialIsRequired = args.isRequired;
		_ariaLabel = args.ariaLabel;
		_isStaticReadOnly = args.isStaticReadOnly;
		_children = new _Widget[0];
	}
	
	public abstract V getValue();
	
	@Override
	public void postCreate() {
		// The parent's postCreate runs first so the template nodes are attached before they are
		// used below.
		super.postCreate();
		if(_isStaticReadOnly) {
			setStaticReadOnly();
		}
		if(_fInitialIsRequired) {
			setRequired(_fInitialIsRequired);
		}
		if(_ariaElement != null && _ariaLabel != null) {
			dojo.attr(_ariaElement, "aria-label", _ariaLabel);
		}
		// Always created so setStatus can forward to it; when there is no _status node it is
		// simply not placed in the DOM.
		_statusIndicator = new StatusIndicator();
		if(_status != null) {
			dojo.place(_statusIndicator.domNode, _status);
		}
		else {
			Console.log("Widget does not provide a status container node");
		}
	}
	
	/**
	 * Registered widgets are destroyed together with this view.
	 */
	public void uses(_Widget widget) {
		JSArrays.push(_children, widget);
	}
	
	public abstract void setDynamicReadOnly(boolean readOnly);

	protected void setStaticReadOnly() {
		dojo.addClass(domNode, "StaticReadOnly");
	}
	
	/**
	 * Default does nothing; subclasses override it to show the required state.
	 */
	public void setRequired(boolean isRequired) {
		return;
	}
	
	public void setStatus(IStatus validity) {
		_displayedStatus= validity;
		_statusIndicator.setStatus(validity);
	}
	
	public IStatus getDisplayedStatus() {
		return _displayedStatus;
	}
	
	public boolean isDestroyed() {
		return _destroyed;
	}
	
	
	/**
	 * The list is created on first use; callbacks run in the order they were registered, once,
	 * during destroy.
	 */
	public void onDestroy(CallBacks.INoArgsCallback callback) {
		if(_onDestroyCallbacks == null) _onDestroyCallbacks= JSArray.create();
		_onDestroyCallbacks.push(callback);
	}
	
	@Override
	public void destroy(boolean preserveDom) {
		// Callbacks run before the status indicator, the children and the DOM are torn down, so
		// they can still reach them.
		if(_onDestroyCallbacks != null) {
			for(CallBacks.INoArgsCallback callback : _onDestroyCallbacks.<CallBacks.INoArgsCallback>toArray()){
				callback.invokeCallback();
			}
			_onDestroyCallbacks= null;
		}
		if(_statusIndicator != null) {
			_statusIndicator.destroy(preserveDom);
			_statusIndicator= null;
		}
		for(_Widget c : _children) {
			c.destroy(preserveDom);
		}
		// Reset so a second destroy does not destroy the same children again.
		_children= new _Widget[0];
		super.destroy(preserveDom);
	}
	
}

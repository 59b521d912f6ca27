/*
 * Tracks whether focus is inside a group of elements or their descendants, and fires onFocus or
 * onBlur only when that group-wide state flips. connect adds capturing focus and blur listeners to
 * each element and keeps their removal handles in _handles. A blur re-checks the active element
 * after a zero-delay timeout, so moving focus between members fires nothing. Optionally, focus
 * counts as kept while the previously focused element has aria-expanded="true".
 */
package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.EventSource;

/**
 * Focus Manager
 */
public class FocusManager extends Destroyable {

	/**
	 * Event that is fired when the focus group loses focus.
	 */
	public final EventSource<Void> onBlur = new EventSource<Void>();

	/**
	 * Event that is fired when the focus group receives focus.
	 */
	public final EventSource<Void> onFocus = new EventSource<Void>();

	private final Destroyable _handles = (Destroyable) own(new Destroyable());

	private final HTMLElement[] _focusGroup;

	/**
	 * Starts false, so the first focus in the group fires onFocus.
	 */
	private boolean _hasFocus = false;
	
	private boolean _includeFocusWithAriaExpanded = false;

	/**
	 * The element that was active at the last focus or blur check, read by the aria-expanded rule.
	 */
	private Element _lastFocus = null;

	public FocusManager(HTMLElement... nodes) {
		this._focusGroup = nodes;
	}

	public void setIncludeFocusWithAriaExpanded(boolean includeFocusWithAriaExpanded) {
		this._includeFocusWithAriaExpanded = includeFocusWithAriaExpanded;
	}
	
	public void connect() {
		// Each call adds another set of listeners, so a second connect without a disconnect in
		// between registers everything twice.
		for (HTMLElement element : _focusGroup) {
	
			final IEventHandler<Event> blurHandler = new IEventHandler<Event>() {
	
				public void handle(Event event) {
					// Ensure we're called after the blur/focus change has
					// actually taken effect
					BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
						
						public void run() {
							// Suppose focus leaves a group button for a popup outside the group.
							// If that button has aria-expanded="true" and the option is on, the
							// group still counts as focused.
							_setFocus(_isInFocusGroup(dojo.doc.activeElement) || (_includeFocusWithAriaExpanded && _lastFocus != null && dojo.attr(_lastFocus, "aria-expanded") == "true") );
							_lastFocus = dojo.doc.activeElement;
						}
	
					}, 0);
				}
	
			};
	
			final IEventHandler<Event> focusHandler = new IEventHandler<Event>() {
	
				public void handle(Event event) {
					_setFocus(true);
					_lastFocus = dojo.doc.activeElement;
				}
	
			};
	
			// Capture is needed because focus and blur do not bubble. Without it, focus changes on
			// descendants would not reach the group element.
			element.addEventListener(EventType.BLUR, (IEventHandler<Event>) blurHandler, true);
			// The handle repeats the exact arguments, so destroy removes this same listener.
			_handles.own(Destroyables.fromEventHandler(element, EventType.BLUR, blurHandler, true));
	
			element.addEventListener(EventType.FOCUS, (IEventHandler<Event>) focusHandler, true);
			_handles.own(Destroyables.fromEventHandler(element, EventType.FOCUS, focusHandler, true));
	
		}
	}
	
	public void disconnect() {
		_handles.destroy();
	}
	
	public void destroy() {
		super.destroy();
		onFocus.removeAllListeners();
		onBlur.removeAllListeners();
	}

	private boolean _isInFocusGroup(Node activeElement) {
		Node cur = activeElement;
		while(cur != null) {
			// Walks up through ancestors, so any node inside a group element counts. A null active
			// element yields false.
			if (JSArrays.indexOf(_focusGroup, cur) != -1) {
				return true;
			}
			cur = cur.parentNode;
		}
		return false;
	}

	private void _setFocus(boolean hasFocus) {
		// Fires nothing when the state is unchanged, such as a focus event while the group is
		// already focused.
		if (_hasFocus == hasFocus) {
			return;
		}
		_hasFocus = hasFocus;
		EventSource<Void> event = _hasFocus ? onFocus : onBlur; 
		event.fire(null);
	}
}

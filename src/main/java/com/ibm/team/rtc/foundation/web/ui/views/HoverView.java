/*
 * Popup widget that shows another widget near a screen point and closes itself as soon as the
 * hover stops being relevant. The constructor takes ownership of the content widget. postCreate
 * moves the content's node inside this widget, registers teardown on content blur, window scroll
 * and window resize, opens the popup offset from the given point, then starts the content and
 * marks the popup wrapper with a CSS class. destroy closes the popup before normal teardown, and
 * each of those close paths calls it.
 */
package com.ibm.team.rtc.foundation.web.ui.views;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.popup;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;

public class HoverView extends _Widget implements _Templated {
	/**
	 * x and y give the hover origin; content is owned by the view and is destroyed with it.
	 */
	public static class HoverViewParam extends _WidgetParameters{
		public int x;
		public int y;
		public 	_Widget content;
		
		public HoverViewParam(){
		}

		public native HoverViewParam x(int x);
		public native HoverViewParam y(int y);
		public native HoverViewParam content(_Widget content);
	}

	@InitializeInPrototype private final String templatePath = dojo.moduleUrl("com.ibm.team.rtc.foundation.web.ui","views/templates/HoverView.html");

	private HoverViewParam _param;
	
	public final String TOP_SIDE = "com-ibm-team-rtc-foundation-web-ui-views-HoverView-top-side"; //$NON-NLS-1$
	public final String RIGHT_CORNER = "com-ibm-team-rtc-foundation-web-ui-views-HoverView-right-corner"; //$NON-NLS-1$

	public HoverView(HoverViewParam param, HTMLElement parentNode) {
		super(param, parentNode);
		_param = param;
		own(_param.content);
	}

	private void _handleKeydown(KeyboardEvent event) {
		switch(event.keyCode){
		case 9: // tab key
			// allow tab to go out to acion buttons
			event.stopPropagation();
		}
	}

	@Override
	public void postCreate() {
		super.postCreate();
		domNode.appendChild(_param.content.domNode);
		// handle blur in content
		connect(_param.content, "_onBlur", new IEventHandler<Event>() { //$NON-NLS-1$
			public void handle(Event event) {
				destroy(false);
			}
		});

		// handle window scroll and window resize
		connect(BrowserEnvironment.window, EventType.SCROLL, new IEventHandler<Event>() {
			public void handle(Event event) {
				destroy(false);
			}
		});
		connect(BrowserEnvironment.window, EventType.RESIZE, new IEventHandler<Event>() {
			public void handle(Event event) {
				destroy(false);
			}
		});
		
		// Offsets of 40 and 10 pixels keep the popup clear of the point; e.g. x=100, y=200 opens
		// it at 140, 210.
		popup.open(new popup.PopupArgs()
			.x(_param.x + 40)
			.y(_param.y + 10)
			.popup(this)
		);
		// startup runs only after popup.open, once the content's node sits inside the opened
		// popup.
		_param.content.startup();
		// domNode.parentNode is the wrapper popup.open puts this widget in, so the class can only
		// be added after opening.
		dojo.addClass((Element)domNode.parentNode, "com-ibm-team-rtc-foundation-web-ui-views-HoverViewParent"); //$NON-NLS-1$
	}

	private void onCancel() {
		destroy(false);
	}

	public void destroy (boolean preserveDom){
		// Closes the popup while the widget is still intact, then tears it down.
		popup.close(this);
		super.destroy(preserveDom);
	}
		
}

package com.ibm.team.workitem.web.ui.internal.view.layout;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.lang.annotations.Stub;

/**
 * Container consisting of an optional titlebar (for extended features) displaying a label and animated expand/collapse arrow,
 * with a collapsible body.
 */
@Stub
public class SectionLayout extends _Widget {

	/**
	 * Extra properties stored on the DOM anchor itself. _jazzTarget is also present on the image
	 * and span, so a handler can reach the anchor from any of the three elements.
	 */
	public class ActionAnchor extends HTMLAnchorElement {
		public Object callbackObject;
		public Object callbackSelector;
		/* this is used to quickly see if its mouse click event should be ignored */
		public Boolean _jazzIsEnabled;
		/* a reference to this object for event handlers. */
		public ActionAnchor _jazzTarget;
	}

	/**
	 * Carries _jazzTarget so that a click landing on the image resolves to the same ActionAnchor
	 * as the anchor.
	 */
	public class ActionImage extends HTMLImageElement {
		public ActionAnchor _jazzTarget;
	}

	/**
	 * Groups one action's anchor and image with two image URLs, matching the enabledUrl and
	 * disabledUrl arguments of addAction and getAction.
	 */
	public class ActionSpan extends HTMLElement {
		public ActionAnchor _jazzTarget;
		public ActionAnchor _jazzAnchor;
		public ActionImage _jazzImg;
		public String _jazzImgUrl_enabled;
		public String _jazzImgUrl_disabled;
	}

	/**
	 * When initiallyCollapsed is left unset it is false. heading is the label shown for the
	 * section.
	 */
	public static class SectionLayoutParameters extends _Widget._WidgetParameters {
		public String heading;
		public boolean initiallyCollapsed;
	}

	/**
	 * Container consisting of an optional titlebar, a label and an animated expand/collapse arrowhead, with a collapsible body.
	 */
	public SectionLayout(SectionLayoutParameters args) {

	}

	/**
	 * Attach event listeners to section title bar.
	 */
	public native void postCreate();

	public native void destroyWidget();

	protected native void _addListenersSectionTitleBar();

	//
	// Section collapse/expand animation and handling
	//

	protected native void _onExpandAnimationEnd();

	protected native void _onCollapseAnimationEnd();

	/**
	 * Check for Enter on the section title bar.
	 */
	protected native void _checkEnterForSectionTitleBarEvent(Object event);

	/**
	 * 
	 * React to click on section title bar.
	 * 
	 */
	protected native Object _handleEventSectionTitleBarClicked(Object event);

	protected native void _doSectionTitleBarExpand();

	/**
	 * Collapse the section body.
	 */
	protected native void _doSectionTitleBarCollapse();

	//
	// Section layout behaviors and interface
	//

	/**
	 * 
	 * Notify child widgets on the value of a section layout property.  
	 * 
	 * @param key  name of property to pass to the child widgets that make it up
	 * @param value  value of property to pass to the child widgets that make it up
	 */
	protected native void _notifyChildren(Object key, Object value);

	public native void addChildWidget(Object widget);

	/**
	 * Add a content div to the section.
	 * @param content
	 * @param className
	 */
	public native void setContent(Object content, Object className);

	/**
	 * Display an error message at the top of the section.
	 * @param msg
	 * @param className
	 */
	public native void setMessage(Object msg, Object className);

	public native void setRequiredAttributeId(Object attributeId, Object value);

	/**
	 * Clean up the message div
	 *
	 */
	public native void clearMessage();

	/**
	 * Set the background class name.
	 */
	public native void setBackgroundClassName(Object p);

	/**
	 * The value is passed through untyped.
	 */
	public native void setBorder(Object value);

	/* ACTION INTERFACE */

	/**
	 * Add an action to the title bar of the section.  This is a text message that can be clicked
	 * to invoke an action.
	 */
	public native ActionSpan addActionText(Object text, Object callbackObject, Object callbackSelector, Object image_showIt);

	/**
	 * Add an action icon to the section.
	 */
	public native Object addActionIcon(Object source, Object callback, Object imageClass, Object a, Object r);

	/**
	 * Takes a button returned from addActionIcon as an untyped Object.
	 */
	public native void setActionIcon(Object button, Object args, Object actionArg);

	/**
	 * Set up the action with the given callback and icon
	 */
	public native ActionSpan addAction(Object text, Object enabledUrl, Object disabledUrl, Object callback, Object callbackObject, Object callbackSelector, Object a);

	/**
	 * Set up the action with the given callback and icon
	 */
	public native ActionSpan getAction(Object text, Object enabledUrl, Object disabledUrl, Object callback, Object callbackObject, Object callbackSelector, Object a);

	public native void setActionEnabled(Object item, Object enable);

	public native void setActionVisible(Object item, Object showIt);

	/*
	 * @private
	 */
	protected native void _handleActionClick(Object event);

	protected native void _doAction(Object actionSpan);

}

/*
 * Turns plain anchors inside an element into ResourceLink widgets the first time the mouse passes
 * over them, and opens each new link's popup at once. The constructor attaches one mouse-over
 * listener to the container, which catches events from any anchor below it. It keeps the
 * connection handle so that destroy can remove the listener.
 */
package com.ibm.team.workitem.web.ui.internal.view;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSStrings;

/**
 * Watches mouse-over events below an element and turns hovered anchors into
 * {@link ResourceLink}s, opening their popup.
 */
public class ResourceLinker extends DojoObject {

	/**
	 * Set once in the constructor and read only by destroy to disconnect the listener.
	 */
	private ConnectHandle _handle;

	public ResourceLinker(Element element) {
		this._handle = dojo.connect(element, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// node type 1 is an element node
				if (event.target.nodeType == 1 && event.target.nodeName.toLowerCase() == "a") { //$NON-NLS-1$
					Element element = (Element) event.target;
					// Anchors whose widgetid already has the ResourceLink prefix are skipped, so
					// later hovers do not wrap them again.
					if (!_isResourceLink(element)) {
						ResourceLink link = new ResourceLink(new ResourceLink.ResourceLinkParameters().retainLinkText(true).lazyFetch(true),
								(HTMLAnchorElement) element);

						link.popup.open(null);
					}

				}
			}
		});
	}

	private boolean _isResourceLink(Element element) {
		String widgetId = dojo.attr(element, "widgetid"); //$NON-NLS-1$
		// An index of 0 means a prefix match, and a missing attribute counts as not linked.
		if (widgetId != null && JSStrings.indexOf(widgetId, "jazz_ui_ResourceLink") == 0) //$NON-NLS-1$
		{
			return true;
		}

		return false;
	}

	/**
	 * Cleanup any element/event linking
	 */
	public void destroy() {
		dojo.disconnect(this._handle);
	}

}

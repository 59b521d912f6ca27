/*
 * Shows a second horizontal scrollbar that stays in step with a primary scrollable element. A root
 * div holds a content div whose width is set to the primary element's scrollWidth, which gives the
 * root the same horizontal scroll range. Scroll events on either element copy scrollLeft to the
 * other. The DOM is built lazily on the first getHTMLElement call, which also connects window
 * resize and scroll handlers and both element scroll handlers, and schedules a first sizing 100 ms
 * later. Each resize or window scroll re-runs setSecondaryScrollbarAttributes, which realigns the
 * bar and hides it when the primary element's bottom is inside the window.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.team.rtc.foundation.web.IDestroyable;

public class SecondaryHorizontalScrollbar extends AbstractDojoObjectHTMLGadget implements IDestroyable {
	private static final String CLASS_NAME = "com-ibm-team-rtc-foundation-web-ui-gadgets-SecondaryHorizontalScollbar";
	private static final String CONTENT_ELEMENT_CLASS = "content-element";
	private static final String SCROLLBAR_HIDDEN_CLASS = "scrollbar-hidden";
	/**
	 * Inner div sized to the primary element's scrollWidth; its width is what makes the root
	 * scrollable.
	 */
	private HTMLElement fContentElement;
	private HTMLElement fPrimaryContainerElement;
	private ConnectHandle fOnScrollWindow;
	private ConnectHandle fOnResizeWindow;
	private ConnectHandle fOnScrollSecondaryElement;
	private ConnectHandle fOnScrollPrimaryElement;

	/** Right CSS attribute */
	private static final String RIGHT = "right";

	/** Left CSS attribute */
	private static final String LEFT = "left";

	/** CSS property suffix for pixels (px) */
	private static final String PX = "px";

	public SecondaryHorizontalScrollbar(HTMLElement elementToScroll) {
		fPrimaryContainerElement = elementToScroll;
	}

	@Override
	public HTMLElement getHTMLElement() {
		// The root is built once; later calls return the same element without connecting handlers
		// again.
		if (fRootElement == null) {
			fRootElement = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(CLASS_NAME));
			fContentElement = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(CONTENT_ELEMENT_CLASS));

			fRootElement.appendChild(fContentElement);

			setupEventHandlers();

			// The root has only just been created and is not yet placed in the page, so sizing is
			// delayed by 100 ms. The resize and scroll handlers keep it current after that.
			setScrollbarSizeAfterTimeout();
		}

		return fRootElement;
	}

	private void setupEventHandlers() {
		fOnResizeWindow = dojo.connect(BrowserEnvironment.window, EventType.ONRESIZE, new IEventHandler<Event>() {
			public void handle(Event event) {
				windowResized();
			}
		});

		fOnScrollWindow = dojo.connect(BrowserEnvironment.window, EventType.ONSCROLL, new IEventHandler<Event>() {
			public void handle(Event event) {
				windowScrolled();
			}
		});

		fOnScrollSecondaryElement = dojo.connect(fRootElement, EventType.ONSCROLL, new IEventHandler<Event>() {
			public void handle(Event event) {
				secondaryBarScrolled();
			}
		});
		fOnScrollPrimaryElement = dojo.connect(fPrimaryContainerElement, EventType.ONSCROLL, new IEventHandler<Event>() {
			public void handle(Event event) {
				primaryBarScrolled();
			}
		});
	}

	private void setScrollbarSizeAfterTimeout() {
		/*
		 * Sizes the scrollbar after a short delay.
		 */
		BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
			@Override
			public void run() {
				setSecondaryScrollbarAttributes();
			}
		}, 100);
	}

	private void windowResized() {
		setSecondaryScrollbarAttributes();
	}

	private void windowScrolled() {
		setSecondaryScrollbarAttributes();
	}

	/**
	 * scroll event callback for secondary scroll bar
	 */
	private void secondaryBarScrolled() {
		// The two scroll handlers mirror each other. The echoed copy only writes back the value
		// the element already holds.
		fPrimaryContainerElement.scrollLeft = fRootElement.scrollLeft;
	}

	/**
	 * scroll event callback for primary scroll bar
	 */
	private void primaryBarScrolled() {
		fRootElement.scrollLeft = fPrimaryContainerElement.scrollLeft;
	}

	/**
	 * Positions the secondary scrollbar under the primary element and hides it
	 * when the primary element's bottom lies inside the window.
	 */
	public void setSecondaryScrollbarAttributes() {
		dojo.Coordinates position = dojo.position(fPrimaryContainerElement);
		dijit.ViewportDescription viewport = dijit.getViewport();

		// Example: innerHeight 800, primary y 300, h 400 gives a bottom of 700, which is under
		// 800, so the bar is hidden. With h 600 the bottom is 900, so the bar shows.
		boolean scrollbarHidden = BrowserEnvironment.window.innerHeight > (position.y + position.h);

		dojo.toggleClass(fRootElement, SCROLLBAR_HIDDEN_CLASS, scrollbarHidden);

		dojo.style(fRootElement, LEFT, position.x + PX);

		// Example: viewport width 1200, x 100, w 900 gives right 200px, so the bar spans exactly
		// the primary element's horizontal extent.
		dojo.style(fRootElement, RIGHT, viewport.w - position.x - position.w + PX);

		dojo.style(fContentElement, CSSAttributeName.WIDTH, fPrimaryContainerElement.scrollWidth + PX);
	}

	@Override
	public void destroy() {
		dojo.disconnect(fOnResizeWindow);
		dojo.disconnect(fOnScrollWindow);
		dojo.disconnect(fOnScrollSecondaryElement);
		dojo.disconnect(fOnScrollPrimaryElement);
		// Only the root's children are removed; the root element itself stays wherever its owner
		// placed it.
		dojo.empty(fRootElement);
	}
}

/*
 * Keeps a widget's DOM node pinned just below the page's nav bar once the page has scrolled past
 * the node. postCreate connects window scroll, click and resize events, and each of them calls
 * updateSticky; uninitialize disconnects all three. updateSticky compares the node's offsetTop
 * with the document scroll position, toggles the "fixed" class, and sets left, top and min-width
 * inline styles from the drawer width and nav bar height. Page elements are looked up on first use
 * and kept in fields once found.
 */
package com.ibm.team.apt.web.ui.internal.search;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.NodeList;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.util.JSStrings;

public class Sticky extends _Widget {

	public static final String FIXED_CLASS= "fixed"; //$NON-NLS-1$

	public static final String LEFT_CSS= "left"; //$NON-NLS-1$

	public static final String TOP_CSS= "top"; //$NON-NLS-1$

	private HTMLElement fDocumentBody;

	private HTMLElement fMiniDashboardAnchor;

	private HTMLElement fMiniDashboardDrawer;

	private HTMLElement fNavBar;

	private Element fDocumentElement;

	private ConnectHandle fOnScroll;

	private ConnectHandle fOnResize;

	private ConnectHandle fOnClick;

	protected static class StickyParameters extends _WidgetParameters {
		//nothing, yet
	}

	protected Sticky(StickyParameters params, HTMLElement domNode) {
		super(params, domNode);
	}

	protected static Sticky.StickyParameters getDefaultParams() {
		StickyParameters params= new StickyParameters();
		return params;
	}

	public static Sticky createSticky(HTMLElement domNode) {
		return new Sticky(getDefaultParams(), domNode);
	}

	/**
	 * Each handle is stored so that uninitialize can disconnect the listener later.
	 */
	public void postCreate() {

		this.fOnScroll= dojo.connect(BrowserEnvironment.window, EventType.ONSCROLL, new IEventHandler<Event>() {

			public void handle(Event event) {
				Sticky.this.updateSticky();
			}

		});

		this.fOnClick= dojo.connect(BrowserEnvironment.window, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {

			public void handle(MouseEvent event) {
				Sticky.this.updateSticky();
			}

		});

		this.fOnResize= dojo.connect(BrowserEnvironment.window, EventType.ONRESIZE, new IEventHandler<Event>() {

			public void handle(Event event) {
				Sticky.this.updateSticky();
			}

		});
	}

	/**
	 * Without these disconnects the window listeners would keep calling updateSticky after the
	 * widget is gone.
	 */
	public void uninitialize() {
		dojo.disconnect(this.fOnScroll);
		dojo.disconnect(this.fOnResize);
		dojo.disconnect(this.fOnClick);
	}

	protected int getBodyScrollTop() {
		return chooseScrollValues(getDocumentElement(), getDocumentBody());
	}

	/**
	 * The expression falls back to body.scrollTop whenever documentElement.scrollTop is falsy. For
	 * example, values of 0 and 120 give 120.
	 */
	@Inline(
			value= "${documentElement}.scrollTop || ${body}.scrollTop"
	)
	private native int chooseScrollValues(Element documentElement, HTMLElement body);

	protected int getBodyWidth() {
		return getDocumentBody().clientWidth;
	}

	/**
	 * Returns 0 when either the anchor or the drawer element is missing from the page.
	 */
	protected int getDrawerWidth() {
		int drawerWidth= 0;
		HTMLElement miniDashboardAnchor= getMiniDashboardAnchor();
		HTMLElement miniDashboardDrawer= getMiniDashboardDrawer();
		if (miniDashboardAnchor != null && miniDashboardDrawer != null) {
			// A pinned drawer takes its full width; otherwise only the anchor strip's width is
			// reserved.
			drawerWidth= this.isMiniDashboardPinned() ? miniDashboardDrawer.offsetWidth : miniDashboardAnchor.offsetWidth;
		}
		return drawerWidth;
	}

	protected int getNavBarHeight() {
		int navBarHeight= 0;
		HTMLElement navBar= getNavBar();
		if (navBar != null) {
			navBarHeight= navBar.offsetHeight;
		}
		return navBarHeight;
	}

	protected int getOffsetTop() {
		return this.domNode.offsetTop;
	}

	protected int getOffsetWidth() {
		return this.domNode.offsetWidth;
	}

	/**
	 * These getters only cache a value once it is found. A query that matches nothing leaves the
	 * field null, so the query runs again on the next call.
	 */
	private Element getDocumentElement() {
		if (this.fDocumentElement == null) {
			this.fDocumentElement= BrowserEnvironment.window.document.documentElement;
		}
		return this.fDocumentElement;
	}

	private HTMLElement getDocumentBody() {
		if (this.fDocumentBody == null) {
			this.fDocumentBody= BrowserEnvironment.window.document.body;
		}
		return this.fDocumentBody;
	}

	private HTMLElement getMiniDashboardAnchor() {
		if (this.fMiniDashboardAnchor == null) {
			NodeList nodes= dojo.query(".jazz-ui-DrawerAnchor"); //$NON-NLS-1$
			if (nodes.length > 0) {
				this.fMiniDashboardAnchor= nodes.get(0);
			}
		}
		return this.fMiniDashboardAnchor;
	}

	private HTMLElement getMiniDashboardDrawer() {
		if (this.fMiniDashboardDrawer == null) {
			NodeList nodes= dojo.query(".jazz-ui-Drawer"); //$NON-NLS-1$
			if (nodes.length > 0) {
				this.fMiniDashboardDrawer= nodes.get(0);
			}
		}
		return this.fMiniDashboardDrawer;
	}

	private HTMLElement getNavBar() {
		if (this.fNavBar == null) {
			NodeList nodes= dojo.query(".navbar"); //$NON-NLS-1$
			if (nodes.length > 0) {
				this.fNavBar= nodes.get(0);
			}

		}
		return this.fNavBar;
	}

	private String getUnsetValue() {
		return ""; //$NON-NLS-1$
	}

	private boolean isMiniDashboardPinned() {
		HTMLElement miniDashboardAnchor= getMiniDashboardAnchor();
		if (miniDashboardAnchor != null) {
			// This is a substring test on className, so any class name that contains "pinned" also
			// counts.
			return JSStrings.indexOf(miniDashboardAnchor.className, "pinned") != -1;
		}
		return false;
	}

	private boolean shouldFixPosition() {
		// The comparison is strict. With offsetTop 200, a scroll of 250 fixes the node, but a
		// scroll of exactly 200 does not.
		if (this.getOffsetTop() < this.getBodyScrollTop()) {
			return true;
		}
		return false;
	}

	private boolean shouldSetMinWidth() {
		if (this.getOffsetWidth() < this.getBodyWidth()) {
			return true;
		}
		return false;
	}

	private String toPx(int amount) {
		return amount + "px"; //$NON-NLS-1$
	}

	/**
	 * Both measurements are taken before the fixed class is toggled, so they reflect the layout
	 * from before this update.
	 */
	protected void updateSticky() {
		boolean isFixed= this.shouldFixPosition();
		boolean needsMinWidth= this.shouldSetMinWidth();

		dojo.toggleClass(this.domNode, FIXED_CLASS, isFixed);
		updateStyles(isFixed, needsMinWidth);
	}

	private void updateStyles(boolean isFixed, boolean needsMinWidth) {

		String drawerWidth= toPx(getDrawerWidth());
		String navBarHeight= toPx(getNavBarHeight());
		// The drawer width is subtracted so a fixed node fits beside the drawer. For example, 1200
		// - 250 - 1 gives "949px".
		String minWidth= toPx(getBodyWidth() - getDrawerWidth() - 1);

		// An empty value clears the inline style, which lets the stylesheet's rules apply again
		// when the node is not fixed.
		dojo.style(this.domNode, LEFT_CSS, isFixed ? drawerWidth : getUnsetValue());
		dojo.style(this.domNode, TOP_CSS, isFixed ? navBarHeight : getUnsetValue());
		// min-width is set only when the node is fixed and narrower than the body; in every other
		// case it is cleared.
		dojo.style(this.domNode, CSSAttributeName.MIN_WIDTH, isFixed && needsMinWidth ? minWidth : getUnsetValue());
	}

}

/*
 * A table-column header gadget that wraps an inner gadget and lets the user drag a right-edge area
 * to resize the owning StyledTableColumn. postCreate adds the drag area, appends the inner gadget
 * from the factory, and listens for mousedown. Mousedown attaches move and up listeners to the
 * document body; move resizes the parent column, and up removes those listeners. Collapse state is
 * delegated to the parent column and mirrored in an optional twistie. uninitialize disconnects
 * every handle that is still held.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractWidgetHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.ICollapsible;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IResizable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.EmptyGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled.SimpleTwistie;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled.StyledTableColumn;

public class ResizeableColumnGadget extends AbstractWidgetHTMLGadget implements ICollapsible {
	
	public static class ResizeableColumnGadgetParameters extends _Widget._WidgetParameters {
		/**
		 * Factory used to create the wrapped gadget. When no factory has been set,
		 * getGadgetFactory falls back to an EmptyGadgetFactory.
		 */
		public IHTMLGadgetFactory<?> fInternalGadgetFactory;

		public native ResizeableColumnGadgetParameters fInternalGadgetFactory(IHTMLGadgetFactory<?> factory);
	}
	
	private static final String CSS_CLASS = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-ResizeableColumnGadget";
	
	private static final String RIGHT_DRAG_CLASS = "drag-area";
	
	private IHTMLGadgetFactory<?> fInternalGadgetFactory;
	private IHTMLGadget fInternalGadget;
	private HTMLElement fDragRightArea;
	
	private ConnectHandle fMouseDownHandle;
	private ConnectHandle fMouseMoveHandle;
	private ConnectHandle fMouseUpHandle;

	/**
	 * Set through setParent. The resize and collapse methods all dereference it, so it must be set
	 * before any of them runs.
	 */
	private StyledTableColumn fParent;	
	private SimpleTwistie fTwistie;

	public ResizeableColumnGadget(ResizeableColumnGadgetParameters parameters) { 
		super(parameters);
	}
	
	@Override
	public void postCreate() {
		dojo.addClass(domNode, CSS_CLASS);
		
		fDragRightArea = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(RIGHT_DRAG_CLASS), domNode);
		// Calling getGadget here creates the inner gadget. setTwistie relies on this, because it
		// reads fInternalGadget directly to insert the twistie in front of it.
		domNode.appendChild(getGadget().getHTMLElement());
		initializeEventHandlers();
	}
	
	public IHTMLGadgetFactory<?> getGadgetFactory() {
		if (fInternalGadgetFactory == null) {
			fInternalGadgetFactory = (IHTMLGadgetFactory<?>)(IHTMLGadgetFactory)new EmptyGadgetFactory();
		}
		return fInternalGadgetFactory;
	}
	
	/**
	 * Creates the inner gadget once, on first call, and returns the same instance on every later
	 * call.
	 */
	public IHTMLGadget getGadget() {
		if (fInternalGadget == null) {
			IHTMLGadgetFactory<?> gadgetFactory = getGadgetFactory();
			fInternalGadget = gadgetFactory.createGadget();
		}
		
		return fInternalGadget;
	}
	
	protected void initializeEventHandlers() {
		fMouseDownHandle = connect(fDragRightArea, MouseEventType.MOUSE_DOWN, new IEventHandler<MouseEvent>() {

			public void handle(MouseEvent event) {
				ResizeableColumnGadget.this.onMouseDown(event);
			}
		});
	}
	
	/**
	 * Any previous twistie's rendering is destroyed first. The new twistie is placed just before
	 * the inner gadget's element, so postCreate must already have run.
	 */
	public void setTwistie(SimpleTwistie twistie) {
		if (fTwistie != null) {
			fTwistie.destroyRendering(false);
		}
		fTwistie = twistie;
		fTwistie.setParent(this);
		fTwistie.refreshGadget();
		domNode.insertBefore(fTwistie.getHTMLElement(), fInternalGadget.getHTMLElement());
	}

	public StyledTableColumn getParent() {
		return fParent;
	}

	public void setParent(Object element) {
		fParent = (StyledTableColumn)element;
	}
	
	public void onMouseDown(MouseEvent event) {
		// The listeners go on the body rather than the drag area, so dragging keeps working after
		// the pointer leaves the narrow handle.
		fMouseMoveHandle = connect(dojo.body(), MouseEventType.MOUSE_MOVE, new IEventHandler<MouseEvent>() {

			public void handle(MouseEvent event) {
				ResizeableColumnGadget.this.onMouseMove(event);
			}
		});
		fMouseUpHandle = connect(dojo.body(), MouseEventType.MOUSE_UP, new IEventHandler<MouseEvent>() {

			public void handle(MouseEvent event) {
				ResizeableColumnGadget.this.onMouseUp(event);
			}
		});
	}
	
	public void onMouseMove(MouseEvent event) {
		// The width is the pointer's distance from the column's left edge. With clientX 350 and a
		// column x of 100, the width becomes 250. Zero or negative results are ignored.
		int newWidth = event.clientX - dojo.position(getParent().getHTMLElement()).x;
		if (newWidth > 0) {
			getParent().setSize(new IResizable.Size().width(newWidth));
		}
	}
	
	/**
	 * Ends a drag by disconnecting the body listeners. The null checks let a stray mouseup pass
	 * harmlessly.
	 */
	public void onMouseUp(MouseEvent event) {
		if (fMouseMoveHandle != null) {
			dojo.disconnect(fMouseMoveHandle);
			fMouseMoveHandle = null;
		}
		if (fMouseUpHandle != null) {
			dojo.disconnect(fMouseUpHandle);
			fMouseUpHandle = null;
		}
	}

	public boolean isCollapsible() {
		return getParent().isCollapsible();
	}
	
	public void setIsCollapsible(boolean isCollapsible) {
		getParent().setIsCollapsible(isCollapsible);
	}
	
	public boolean isCollapsed() {
		return getParent().isCollapsed();
	}
	
	/**
	 * Updates the twistie and the parent column only where their value differs from the requested
	 * one.
	 */
	public void setIsCollapsed(boolean isCollapsed) {
		if (fTwistie != null) {
			if (fTwistie.getGadgetValue() != isCollapsed) {
				fTwistie.setGadgetValue(isCollapsed);
			}
		}
		if (getParent().isCollapsed() != isCollapsed) {
			getParent().setIsCollapsed(isCollapsed);
		}
	}
	
	@Override
	public void uninitialize() {
		if (fTwistie != null) {
			fTwistie.destroyRendering(false);
			fTwistie = null;
		}
		if (fMouseDownHandle != null) {
			dojo.disconnect(fMouseDownHandle);
			fMouseDownHandle = null;
		}
		if (fMouseMoveHandle != null) {
			dojo.disconnect(fMouseMoveHandle);
			fMouseMoveHandle = null;
		}
		if (fMouseUpHandle != null) {
			dojo.disconnect(fMouseUpHandle);
			fMouseUpHandle = null;
		}
	}
}

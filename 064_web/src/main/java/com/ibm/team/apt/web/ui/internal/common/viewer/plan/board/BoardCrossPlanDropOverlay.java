package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractStylableDojoObjectHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.IDropable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.ListenerCollection;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.NativeDragHelper;

/**
 * A BoardCrossPlanDropOverlay works on the {@link IPlanModel} level and is used for drag and drop between different plans
 */
public class BoardCrossPlanDropOverlay extends AbstractStylableDojoObjectHTMLGadget implements IDestroyable, IDropable {

	/* Attributes */
	// the helper to manage drag and drop listeners
	protected NativeDragHelper fDropHelper;
	// the current associated plan model
	private final IPlanModel fPlanModel;
	// the associated viewer
	private final AbstractBoardViewer fViewer;

	// the CSS class of this gadget
	private static final String CSS_CLASS = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-BoardCrossPlanDropOverlay"; //$NON-NLS-1$

	// the EventListener

	protected ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject> onDragLeave;
	protected ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject> onDragHover;
	protected ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject> onDrop;

	/**
	 * @param _planModel the associated {@link IPlanModel}
	 * @param _viewer the associated {@link AbstractBoardViewer}
	 */
	public BoardCrossPlanDropOverlay(IPlanModel _planModel, AbstractBoardViewer _viewer) {
		this.fPlanModel = _planModel;
		this.fViewer = _viewer;
		this.addClass(CSS_CLASS);

		this.addConnectionHandles();
	}

	/**
	 * @return the {@link BoardMoveHelper} to use
	 */
	protected BoardMoveHelper getBoardMoveHelper() {
		return this.fViewer.getBoardMoveHelper();
	}

	/**
	 * Connect the different handles (listeners) to this {@link BoardCrossPlanDropOverlay}
	 */
	protected void addConnectionHandles() {

		// The helper is built twice, once from the constructor and again when the root element is
		// first created. Destroying the old one first keeps its listeners from staying attached
		// alongside the new ones.
		if (this.fDropHelper != null) {
			this.fDropHelper.destroy();
		}

		this.fDropHelper = new NativeDragHelper(this);

		// hitch binds each listener to this overlay, so subclass overrides run with the overlay as
		// their receiver.
		this.fDropHelper.addListener(NativeDragHelper.NativeDragHelperEvents.ELEMENT_DRAG_OVER, (ListenerCollection.IListener) dojo.hitch(this, this.onDragHover));
		this.fDropHelper.addListener(NativeDragHelper.NativeDragHelperEvents.ELEMENT_DROP, (ListenerCollection.IListener) dojo.hitch(this, this.onDrop));
		this.fDropHelper.addListener(NativeDragHelper.NativeDragHelperEvents.ELEMENT_DRAG_LEAVE, (ListenerCollection.IListener) dojo.hitch(this, this.onDragLeave));

	}

	/**
	 * Called when the drag leaves the document
	 * 
	 * @param data : the DragObject
	 * @return false if need to stop propagation of the event
	 */
	protected boolean onDragLeaveDocument(NativeDragHelper.DragObject data) {
		// Default keeps propagation going; subclasses override to change that.
		return true;
	}

	/**
	 * Call by the current DropHelper on hover event
	 * 
	 * @param data : the DragObject
	 * @return false if need to stop propagation of the event
	 */
	protected boolean onDragHover(NativeDragHelper.DragObject data) {
		// Default keeps propagation going; subclasses override to react to hovering.
		return true;
	}

	/**
	 * Call by the current DropHelper on drop event
	 * 
	 * @param data : the DragObject
	 * @return false if need to stop propagation of the event
	 */
	protected boolean onDrop(NativeDragHelper.DragObject data) {
		// The move itself is delegated to the viewer's move helper; propagation is not stopped.
		this.getBoardMoveHelper().onPlanDrop(this, data);
		return true;
	}

	/**
	 * @return the associated {@link IPlanModel}
	 */
	public IPlanModel getModel() {
		return this.fPlanModel;
	}

	/* IDropable interface methods */

	/**
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.table.IDropable#canDrop(com.ibm.team.rtc.foundation.web.ui.gadgets.table.NativeDragHelper.DragObject)
	 */
	public boolean canDrop(NativeDragHelper.DragObject data) {
		// Every drag object is accepted here.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractDojoObjectHTMLGadget#getHTMLElement()
	 */
	@Override
	public HTMLElement getHTMLElement() {
		if (this.fRootElement == null) {
			// getClasses already holds CSS_CLASS, because the constructor adds it before any call
			// to this method.
			this.fRootElement = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(this.getClasses()));
			HTMLElement lInnerDiv = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("innerDiv"), this.fRootElement); //$NON-NLS-1$
			lInnerDiv.appendChild(dojo.doc.createTextNode("Drop to move to plan")); //$NON-NLS-1$
			// At construction the root element was still null, so the helper is rebuilt now that
			// getDropHTMLElement returns an element.
			this.addConnectionHandles();
		}
		return this.fRootElement;
	}

	/**
	 * @return the {@link HTMLElement} considered as a drop zone
	 */
	public HTMLElement getDropHTMLElement() {
		// Null until getHTMLElement has been called.
		return this.fRootElement;
	}

	/* IDestroyable interface methods */

	/**
	 * Destroy this {@link BoardCrossPlanDropOverlay}
	 */
	@Override
	public void destroy() {
		// destroy the DropHelper
		if (this.fDropHelper != null) {
			// Only the drag helper is released; the root element is left in place.
			this.fDropHelper.destroy();
		}
	}

}

package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.internal.ide.ui.util.GCState;

import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;

/**
 * A gadget managed by a {@link ContentOutlineItem}. Behaviour of GShell is different
 * from other gadgets: in addition to normal gadget model it has a selection model which can be used to visualize
 * selection state between items. The selection model exists in two layers. One layer has few states with predefined meanings.
 * The second layer allows implementors to define their own selection states. Overridden methods must call superclass
 * implementation anyway.
 * 
 * Shell has own event handlers which post messages to outliner item.
 */
public abstract class GShell extends CompositeGadget {

	/**
	 * Receives the item's resize notices and all mouse, menu and stop events from this shell.
	 */
	private ContentOutlineItem fOutlineItem;

	/**
	 * Bits of the selection mode reserved for custom modes; the remaining bits hold the standard modes.
	 */
	private static final int CUSTOM_MASK = 0xff00;
	public static final int NONE = 0;
	/**
	 * The only standard bit tested. While it is set, the selection is painted under the content.
	 */
	public static final int DRAW = 1;
	private int fSelectionMode;

	public GShell(ContentOutlineItem item) {
		super(item);
		fOutlineItem = item;
		fSelectionMode = NONE;
	}

	public GShell getShell() {
		return this;
	}

	public Outline getOutline() {
		return fOutlineItem.getOutline();
	}

	public OutlineItem getOutlineItem() {
		return fOutlineItem;
	}

	/**
	 * Provide more specific type of outline item.
	 */
	public ContentOutlineItem getContentOutlineItem() {
		return fOutlineItem;
	}

	protected void resized(Gadget resizedChild, int deltaWidth, int deltaHeight, Gadget origin) {
		// The size is read before super.resized changes the bounds. Reading it afterwards would
		// pass a zero delta to the item.
		int oldWidth = getBounds().width;
		int oldHeight = getBounds().height;
		super.resized(resizedChild, deltaWidth, deltaHeight, origin);
		fOutlineItem.resize(getBounds().width - oldWidth, getBounds().height - oldHeight, ResizeMode.CONTENT);
	}

	public int getSelectionMode() {
		// For a mode of 0x0301, this returns 0x0001 and getCustomSelectionMode returns 0x0300.
		return fSelectionMode & ~CUSTOM_MASK;
	}

	protected void setSelectionMode(int newMode) {
		int customSelectionMode = fSelectionMode & (CUSTOM_MASK);
		int newState = newMode & ~CUSTOM_MASK;
		// only the bits outside CUSTOM_MASK of newMode are used
		internalSetSelectionMode(customSelectionMode | newState);
	}

	protected int getCustomSelectionMode() {
		return fSelectionMode & CUSTOM_MASK;
	}

	/**
	 * Set custom selection state. Implementing shells might define their own selection behavior with that method.
	 * 
	 * @param customMode only the bits within {@value #CUSTOM_MASK} are used
	 */
	protected void setCustomSelectionMode(int customMode) {
		int standardMode = fSelectionMode & ~CUSTOM_MASK;
		int newState = customMode & CUSTOM_MASK;
		// only the bits inside CUSTOM_MASK of customMode are used
		internalSetSelectionMode(standardMode | newState);
	}

	void internalSetSelectionMode(int newMode) {
		int oftenUsed = fSelectionMode;
		// An unchanged mode fires no callbacks.
		if (oftenUsed == newMode)
			return;
		// The field is set before the callbacks run, so they see the new mode. Losing DRAW calls
		// selectionLost, gaining it calls selectionGained, and a change in the custom bits reports
		// only those bits.
		fSelectionMode = newMode;
		if ((oftenUsed & DRAW) == DRAW && (newMode & DRAW) == NONE)
			selectionLost();
		if ((oftenUsed & DRAW) == NONE && (newMode & DRAW) == DRAW)
			selectionGained();
		if ((oftenUsed & CUSTOM_MASK) != (newMode & CUSTOM_MASK))
			customSelectionModeChange(newMode & CUSTOM_MASK);
	}

	int internalGetSelectionMode() {
		return fSelectionMode;
	}

	protected void selectionGained() {

	}

	protected void selectionLost() {

	}

	protected void customSelectionModeChange(int customMode) {

	}

	public void paint(GC gc, OutlineResources resources) {
		if ((fSelectionMode & DRAW) == DRAW) {
			// The selection is painted before the children so it lies beneath them.
			paintSelection(gc, resources);
			super.paint(gc, resources);
		} else {
			super.paint(gc, resources);
		}
		if (getOutlineResources().debugLayout) {
			Rectangle bounds = getTransformation().toViewPort(fBounds);
			gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		}
	}

	protected void paintSelection(GC gc, OutlineResources resources) {
		Rectangle selBounds = getTransformation().toViewPort(getSelectionBounds());
		Rectangles.resize(selBounds, 0, -1);

		GCState state = GCState.save(gc, 10);
		// In high-contrast mode no alpha is set, so the fill uses the alpha already on the GC.
		if (!PlatformUI.getWorkbench().getDisplay().getHighContrast()) {
			gc.setAlpha(resources.getSelectionAlpha());
		}
		gc.setBackground(resources.getSelectionColor());
		gc.fillRectangle(selBounds);
		state.restore();
	}

	public abstract Rectangle getSelectionBounds();

	public abstract boolean isLabelProperty(String propertyName);

	protected IGadgetEditor handleMouseDown(IEventHandler receiver, MouseEvent e) {
		// Mouse events go to the outline item with the original receiver. Only exit passes this
		// shell instead.
		return fOutlineItem.handleMouseDown(receiver, e);
	}

	protected void handleMouseUp(IEventHandler receiver, MouseEvent e) {
		fOutlineItem.handleMouseUp(receiver, e);
	}

	protected void handleMouseDoubleClick(IEventHandler receiver, MouseEvent e) {
		fOutlineItem.handleMouseDoubleClick(receiver, e);
	}

	protected void handleMouseMove(IEventHandler receiver, MouseEvent e) {
		fOutlineItem.handleMouseMove(receiver, e);
	}

	protected void handleMouseEnter(IEventHandler receiver, MouseEvent e) {
		fOutlineItem.handleMouseEnter(receiver, e);
	}

	protected void handleMouseExit(IEventHandler handler, MouseEvent e) {
		// notify outline item whole exit from this element
		// therefore use this as receiver
		fOutlineItem.handleMouseExit(this, e);
	}

	protected void handleContextMenuShown(IEventHandler receiver, Menu menu, MenuEvent e) {
		fOutlineItem.handleContextMenuShown(receiver, menu, e);
	}

	protected void stop(IEventHandler receiver) {
		fOutlineItem.stop(receiver);
	}

}

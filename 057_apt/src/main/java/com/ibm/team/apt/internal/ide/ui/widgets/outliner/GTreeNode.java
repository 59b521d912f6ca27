/*
 * A shell for one outline row that lays out an expand button to the left of a content gadget. A
 * non-zero style creates a real expand button, and style 0 creates a zero-size GVoid placeholder.
 * Layout moves left to right through indent, left inset, button, twistie spacing, content and
 * right inset. With TWISTIE_ON_SELECTION_ONLY, the button is excluded until the row gains
 * selection. A click on the button toggles the item's expansion when the item has children.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class GTreeNode<C extends GTreeNodeContent> extends GShell {
	
	/**
	 * Hides any style field of the same name in superclasses. Gadget.hasStyle calls in this class
	 * read this copy.
	 */
	protected int fStyle;
	private SimpleGadget fExpandButton;
	/**
	 * Must be set with setContent before layout, measurement or getElement, because those methods
	 * dereference it.
	 */
	private C fContent;
	private int fContentIndent;

	public GTreeNode(ContentOutlineItem item, int style) {
		super(item);
		if (style == 0) {
			fExpandButton= new GVoid(this);
			// Style 0 becomes the fixed style value 128 rather than staying 0.
			fStyle= 128;
		} else {
			fExpandButton= new GExpandButton(this);
			fStyle= style;
		}
		// Starts the button hidden when it should only show on selected rows.
		fExpandButton.setExclude(hasStyle(fStyle, Gadget.TWISTIE_ON_SELECTION_ONLY));
	}
	
	@Override
	public boolean isLabelProperty(String property) {
		// Reports no label properties until content is set.
		return fContent != null ? fContent.isLabelProperty(property) : false;
	}
	
	@Override
	public Object getElement() {
		return fContent.getElement();
	}
	
	public void setContent(C content) {
		fContent = content;
	}
	
	/**
	 * @return The expand button (a GExpandButton instance) or void (GVoid instance) if created without style
	 */
	public Gadget getExpandButton() {
		return fExpandButton;
	}
	
	public C getContent() {
		return fContent;
	}
	
	public void setContentIndent(int indent) {
		fContentIndent = indent;
	}
	
	public int getContentIndent() {
		return fContentIndent;
	}
	
	@Override
	public int computeMinimalWidth() {
		Insets insets= fContent.getInsets();
		return fExpandButton.computeMinimalWidth() + insets.left() + fContent.computeMinimalWidth() + insets.right();
	}
	
	@Override
	protected Point arrangeContent(int x, int y, int wHint, int hHint) {
		Insets insets= fContent.getInsets();
		int startX= x, startY= y;
		int twistieSpacing= getOutlineResources().getTwistieSpacing();
		int indent= getContentIndent();
		
		x= x + indent;

		// layout expand button
		x= x + insets.left();
		y= y + insets.top();
		fExpandButton.layout(x, y, -1, -1);
		if (wHint != -1)
			wHint-= insets.left() + indent + fExpandButton.getWidth() + twistieSpacing + insets.right(); // remove insets from width hint
		
		// layout content
		x= x + fExpandButton.getWidth() + twistieSpacing;
		// Worked case: x=0, indent 10, left inset 2, button width 9, spacing 3, wHint 200. The
		// button goes at 12 and the content at 24 with hint 174.
		fContent.layout(x, y, wHint, hHint);
		x= x + fContent.getWidth();

		// return size of composite
		x= x + insets.right();
		y= y + max(fExpandButton.getHeight(), fContent.getHeight()) + insets.bottom();
		arrangeExpandButton();
		// Continuing the worked case, a content width of 50 and a right inset of 2 give a width of
		// 76. The height is top inset plus the taller of button and content, plus bottom inset.
		return new Point(x - startX, y - startY);
	}
	
	protected void arrangeExpandButton() {
		// center the expand button vertically next to the content
		if (hasStyle(fStyle, 0x1000000)) {
			// Moves the button down by half the excess height only when style bit 0x1000000 is
			// set. For example, content 20 and button 9 give a delta of 5.
			int delta= max(0, fContent.getHeight() - fExpandButton.getHeight()) / 2;
			fExpandButton.move(0, delta);
		}
	}
	
	@Override
	public void move(int deltaX, int deltaY) {
		// Make the expand button move even if excluded
		boolean excluded= fExpandButton.isExcluded();
		try {
			fExpandButton.setExclude(false);
			super.move(deltaX, deltaY);
		} finally {
			// Restores the previous exclusion even when the move throws.
			fExpandButton.setExclude(excluded);
		}
	}
	
	@Override
	public Rectangle getSelectionBounds() {
		return getBounds();
	}
	
	@Override
	public void paint(GC gc, OutlineResources resources) {
		super.paint(gc, resources);
		if (resources.debugLayout) {
			Rectangle bounds= getTransformation().toViewPort(getBounds());
			// SWT drawRectangle covers width+1 by height+1 pixels, so shrinking by one keeps the
			// debug outline inside the bounds.
			Rectangles.resize(bounds, -1, -1);
			gc.drawRectangle(bounds);
		}
	}
	
	@Override
	protected void selectionGained() {
		if (hasStyle(fStyle, Gadget.TWISTIE_ON_SELECTION_ONLY)) {
			fExpandButton.setExclude(false);
			// Redraws only when laid out, because Gadget.redraw rejects gadgets that have no
			// bounds yet.
			if (isLayouted())
				redraw(false);
		}
	}
	
	@Override
	protected void selectionLost() {
		if (hasStyle(fStyle, Gadget.TWISTIE_ON_SELECTION_ONLY)) {
			fExpandButton.setExclude(true);
			if (isLayouted())
				redraw(false);
		}
	}
	
	@Override
	public IGadgetEditor handleMouseDown(IEventHandler handler, MouseEvent e) {
		if (handler == fExpandButton && getOutlineItem().getItemCount() > 0) {
			toggleExpandState(getOutlineItem());
			// Returning null means no editor is started for a twistie click.
			return null;
		}
		return super.handleMouseDown(handler, e);
	}
	
	private void toggleExpandState(OutlineItem outlineItem) {
		boolean expanded= outlineItem.getExpanded();
		// Flips the current state. The second argument is passed to OutlineItem as true.
		outlineItem.setExpanded(!expanded, true);
	}
	
}

/*
 * Outline tree item whose visual content is a GShell gadget, which it lays out, paints, moves and
 * disposes together with its child items. Items whose view entry element is a RowElement place
 * their children side by side in equal-width columns. Other items stack their content and then
 * their expanded children vertically, giving each tree node an indent derived from its ancestors.
 * setContent swaps content on an item that is already laid out, relaying out only this item, or
 * the whole outline when the new content is wider. For row items, resizing recomputes the row
 * height from the tallest child.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.internal.ide.ui.common.gadgets.GroupGadget;
import com.ibm.team.apt.internal.ide.ui.common.structure.ColumnElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.RowElement;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IDropTargetOverride;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanItemGadget;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.TimeGadget;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * An OutlineItem with a gadget as content.
 * 
 */
public abstract class ContentOutlineItem extends OutlineItem {

	/**
	 * Owned by this item: disposed when the item is disposed or when setContent replaces it.
	 */
	private GShell fContent;
	
	/**
	 * Row and column items are not selectable, all others are.
	 */
	public boolean isSelectable() {
		if (isRowItem() || isColumnItem()) {
			return false;
		}
		return true;
	}
	
	public ContentOutlineItem(Outline outline, int style) {
		super(outline, style);
	}
	
	public ContentOutlineItem(Outline outline, int style, int index) {
		super(outline, style, index);
	}
	
	public ContentOutlineItem(OutlineItem parent, int style) {
		super(parent, style);
	}
	
	public ContentOutlineItem(OutlineItem parent, int style, int index) {
		super(parent, style, index);
	}
	
	/**
	 * Compute the minimal width.
	 */
	public abstract int getMinimalWidth();
	
	protected void disposeItem() {
		if (fContent != null) {
			fContent.dispose();
		}
		super.disposeItem();
	}
	
	public void setContent(GShell content) {
		GShell oldContent= fContent;
		fContent= content;
		
		// Only an item that is laid out, with layout not deferred, needs immediate geometry work;
		// otherwise the old content is just disposed and the new one is laid out later.
		if (isLayouted() && !getOutline().isLayoutDeferred()) {
			// element contains a part of an already layouted document!
			Rectangle oldBounds;
			if (oldContent != null) {
				oldBounds= Rectangles.create(oldContent.getBounds());
				
				// The selection mode moves to the replacement before the old content is disposed.
				fContent.internalSetSelectionMode(oldContent.internalGetSelectionMode());
				oldContent.dispose();
			} else {
				oldBounds= new Rectangle(0,0,0,0);
			}
			// does the new content fit into the old bounding box.
			int width= fContent.computeMinimalWidth();
			// Content wider than the current item bounds cannot fit locally, so the whole outline
			// is laid out again.
			if (width > fBounds.width) {
				// relayout everything
				getOutline().relayout();
			} else {
				// relayout just this part of the document
				setTreeContentIndent(fContent, computeTreeContentIndent(this));
				// A height hint of -1 lets the content choose its own height.
				fContent.layout(fBounds.x, fBounds.y, fBounds.width, -1);

				Rectangle newBounds= fContent.getBounds();
				// Width only grows while height may shrink: with bounds width 300, a new width of
				// 280 gives 0 and 320 gives 20; an old height of 40 and a new one of 25 give
				// deltaHeight -15.
				int deltaWidth= fBounds.width >= newBounds.width ? 0 : newBounds.width - fBounds.width;
				int deltaHeight= newBounds.height - oldBounds.height;
		        if (deltaWidth == 0 && deltaHeight == 0) {
		            // no geometry change, just redraw.
				    getOutline().redraw(this, false);
		        } else {
		        	resize(deltaWidth, deltaHeight, ResizeMode.CONTENT);
		        }
			}
		} else {
			if (oldContent != null) {
				oldContent.dispose();
			}
		}
	}
	
	public GShell getContent() {
		return fContent;
	}
	
	public IViewEntry<?> computeDropOverride(DropTargetEvent event) {
		if (fContent instanceof IDropTargetOverride) {
			Rectangle outlineBounds= getOutline().getBounds();
			// The event position is converted by subtracting the display point computed from the
			// outline's bounds origin.
			Point outlineOrigin= getOutline().toDisplay(outlineBounds.x, outlineBounds.y);
			List<IViewEntry<?>> children= new ArrayList<IViewEntry<?>>();
			// Each child's data is cast to IViewEntry, so a child whose data is another type makes
			// this throw ClassCastException.
			for (OutlineItem child : fChildren) {
				children.add((IViewEntry) child.getData());
			}
			return ((IDropTargetOverride)fContent).computeOverride(event.x - outlineOrigin.x, event.y - outlineOrigin.y, children);
		}
		return null;
	}
	
	private int computeTreeContentIndent(OutlineItem item) {
		int indent= 0;
		// skipFirst is true unless the content is a GroupGadget that is not a TimeGadget. Example:
		// a plain item under a group under a plan item gets 0 from the group (first and skipped)
		// plus one child indent from the plan item.
		boolean skipFirst= ! (item.getContent() instanceof GroupGadget) || item.getContent() instanceof TimeGadget;
		OutlineItem parent;
		// Walks up to the root; PlanItemGadget ancestors add one child indent, TimeGadget
		// ancestors add nothing, and GroupGadget ancestors add one unless skipped.
		while ((parent= item.getParent_2()) != null) {
			item= parent;
			if (parent.getContent() instanceof PlanItemGadget) {
				indent+= getResources().getChildIndent();
			} else if (parent.getContent() instanceof TimeGadget) {
				indent+= 0;
			} else if (parent.getContent() instanceof GroupGadget) {
				indent+= skipFirst ? 0 : getResources().getChildIndent();
				skipFirst= false;
			}
		}
		return indent;
	}
	
	private void setTreeContentIndent(GShell content, int newIndent) {
		// Only GTreeNode content takes an indent; any other content is left unchanged.
		if (content instanceof GTreeNode) {
			((GTreeNode)content).setContentIndent(newIndent);
		}
	}
	
	public void move(int deltaX, int deltaY) {
		// An item that has not been laid out has no bounds to shift, so nothing moves.
		if (isLayouted()) {
			super.move(deltaX, deltaY);
			if (fContent != null && fContent.isLayouted()) {
				fContent.move(deltaX, deltaY);
			}
		}
	}
	
	public int computeMinimumWidth() {
		int result= 0;
		if (fContent != null) {
			// A row's minimum is the sum of its children's minimums; the row content's own minimum
			// is not counted.
			if (isRowItem()) {
				for (OutlineItem child : fChildren) {
					result+= child.computeMinimumWidth();
				}
			} else {
				result= fContent.computeMinimalWidth();
			}
		}
		// Never below the minimum from the superclass.
		return Math.max(result, super.computeMinimumWidth());
	}
	
	protected Point arrangeContent(int x, int y, int wHint, int hHint) {
		// The minimal width is enforced only on a real width hint; -1 means unconstrained and
		// stays as it is.
		if (wHint != -1 && getMinimalWidth() > 0 && wHint < getMinimalWidth()) {
			wHint= getMinimalWidth();
		}
		if (isRowItem()) {
			fContent.layout(x, y, wHint, hHint);
			// Width is shared equally, e.g. wHint 300 with 3 children gives 100 per column, each
			// laid out 99 wide; zero children divide by 1.
			int columnWidthHint= wHint / (fChildren.length == 0 ? 1 : fChildren.length);
			int width= 0;
			int height= 0;
			x+= width;
			for (int i = 0; i < fChildren.length; i++) {
				OutlineItem child= fChildren[i];
				child.layout(x, y, columnWidthHint - 1, hHint);
				x+= columnWidthHint;
				width+= columnWidthHint;
				height= Math.max(height, child.getHeight());
			}
			// Row size is the sum of the column widths and the tallest child's height.
			return new Point(width, height);
		} else {
			int width= 0;
			int height= 0;
			if (fContent != null) {
				fContent.layout(x, y, wHint, hHint);
				width= Math.max(width, fContent.getWidth());
				height+= fContent.getHeight();
				y+= fContent.getHeight();
			} else if (wHint != -1) {
				width= wHint;
			}
			// A collapsed item reports only its content's size.
			if (fChildren.length > 0 && getExpanded()) {
				for (int i = 0; i < fChildren.length; i++) {
					int deltaHeight;
					OutlineItem child= fChildren[i];
					if (child instanceof ContentOutlineItem) {
						// The indent is recomputed before each child's layout because it depends
						// on the child's ancestor chain.
						setTreeContentIndent(((ContentOutlineItem)child).getContent(), computeTreeContentIndent(child));
					}
					child.layout(x, y, wHint, hHint);
					width= Math.max(width, child.getWidth());
					deltaHeight= child.getHeight();
					height+= deltaHeight;
					y+= deltaHeight;
				}
			}
			return new Point(width, height);
		}
	}

    protected void paintContent(PaintEvent event, OutlineResources resources) {
    	// Content outside the pane area being painted is skipped.
    	if (fContent != null && resources.getPaintPaneBounds().intersects(fContent.getBounds())) {
    		fContent.paint(event.gc, resources);
    	}
    	if (resources.debugLayout) {
    		Rectangle bounds= getTransformation().toViewPort(fContent.getBounds());
    		event.gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
    	}
    }
    
	/**
	 * {@inheritDoc}
	 */
	void clearBounds() {
		super.clearBounds();
		if (fContent != null) {
			fContent.clearBounds();
		}
	}

	protected void resized(OutlineItem resizedChild, int deltaWidth, int deltaHeight, OutlineItem origin, RedrawContext redraw) {
		if (isRowItem()) {
			// Row height is the maximum of the children's heights and the content's content-bounds
			// height, e.g. children 20 and 30 with content 25 and current height 22 give
			// deltaHeight 8.
			checkBounds();
			// compute new height
			int height= 0;
			for (int i = 0; i < fChildren.length; i++) {
				OutlineItem child= fChildren[i];
				Rectangle bounds= child.getBounds();
				height= Math.max(height, bounds.height);
			}
			height= Math.max(height, fContent.getContentBounds().height);
			deltaHeight= height - fBounds.height;
			Rectangles.resize(fBounds, deltaWidth, deltaHeight);
			// The row's new area is added to the redraw region before the parent is notified.
			redraw.add(fBounds);
			fParent.resized(this, deltaWidth, deltaHeight, origin, redraw);
		} else if (isColumnItem() && fChildren.length == 0) {
			redraw.add(fBounds);
			super.resized(resizedChild, deltaWidth, deltaHeight, origin, redraw);
		} else {
			super.resized(resizedChild, deltaWidth, deltaHeight, origin, redraw);
		}
	}

	private boolean isColumnItem() {
		// Row and column status comes from the element of the item's view entry; an item without
		// data is neither.
		IViewEntry data= (IViewEntry)getData();
		if (data != null && data.getElement() instanceof ColumnElement) {
			return true;
		}
		return false;
	}

	private boolean isRowItem() {
		IViewEntry data= (IViewEntry)getData();
		if (data != null && data.getElement() instanceof RowElement) {
			return true;
		}
		return false;
	}

}

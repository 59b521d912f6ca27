/*
 * Root of an outliner's item tree. It draws nothing and has no content shell of its own, and it
 * stacks its child items from top to bottom. It passes resize notices and every mouse,
 * context-menu and stop event to the owning Outline. It starts expanded and reports an empty tree
 * path.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;

/**
 * This outline item represents the root element of an outliner.
 */
public class RootItem extends OutlineItem {
	/**
	 * Owning outline; the event handlers below delegate to it.
	 */
	private Outline fOutline;
	private Object fElement;
	private Insets fInsets;
	
	public RootItem(Outline outlinr, int style) {
		super(outlinr, style, RootItem.class);
		fOutline= outlinr;
		fExpanded= true;
	}

	public void dispose() {
		// Returns early once isDisposed reports true, so a repeated call does not run disposeItem
		// again.
		if (isDisposed()) {
			return;
		}
		
		disposeItem();
	}
	
	public Object getElement() {
		return fElement;
	}
	
	public GShell getContent() {
		return null;
	}
	
	public Outline getOutline() {
		return fOutline;
	}
	
	/**
	 * Lays out each child at the running y, then moves y down by that child's height, and takes
	 * the width of the widest child. Two children of widths 100 and 80 and heights 20 and 30 put
	 * the second child at yStart + 20 and return (100, 50); no children return (0, 0).
	 */
	protected Point arrangeContent(int xStart, int yStart, int wHint, int hHint) {
		int width= 0;
		int height= 0;
		if (fChildren.length > 0) {
			for (int i= 0; i < fChildren.length; i++) {
				OutlineItem child= fChildren[i];
				child.layout(xStart, yStart, wHint, hHint);
				width= Math.max(width, child.getWidth());
				int deltaHeight= child.getHeight();
				height+=  deltaHeight;
				yStart+=  deltaHeight;
			}
		}
		return new Point(width, height);
	}
	
	protected void resized(OutlineItem resizedChild, int deltaX, int deltaY, OutlineItem origin, RedrawContext redraw) {
		// The base class handles the change first, then the outline is told, with this root passed
		// as the resized item.
		super.resized(resizedChild, deltaX, deltaY, origin, redraw);
		fOutline.resized(this, deltaX, deltaY, origin, redraw);
	}
	
	protected void paintContent(PaintEvent event, OutlineResources resources) {
	}
	
	protected Insets getInsets() {
		if (fInsets == null) {
			int margin= getResources().getFontMetrics().getAverageCharWidth();
			fInsets= new Insets(margin, 2 * margin, margin, margin);
		}
		return Insets.NULL_INSETS;
	}
	
	public TreePath getTreePath() {
		return TreePath.EMPTY;
	}
	
	/**
	 * The root has no content, so no point maps to a content event handler here.
	 */
	protected IEventHandler findContentEventHandlerUnder(Point panePoint) {
		return null;
	}
	
	protected IGadgetEditor handleMouseDown(IEventHandler receiver, MouseEvent e) {
		return fOutline.handleMouseDown(receiver, e);
	}
	
	protected void handleMouseUp(IEventHandler receiver, MouseEvent e) {
		fOutline.handleMouseUp(receiver, e);
	}
	
	protected void handleMouseDoubleClick(IEventHandler receiver, MouseEvent e) {
		fOutline.handleMouseDoubleClick(receiver, e);
	}
	
	protected void handleMouseMove(IEventHandler receiver, MouseEvent e) {
		fOutline.handleMouseMove(receiver, e);
	}
	
	protected void handleMouseEnter(IEventHandler receiver, MouseEvent e) {
		fOutline.handleMouseEnter(receiver, e);
	}
	
	protected void handleMouseExit(IEventHandler handler, MouseEvent e) {
		// get mouse exit for outline widget itself
		fOutline.handleMouseExit(this, e);
	}
	
	protected void handleContextMenuShown(IEventHandler receiver, Menu menu, MenuEvent e) {
		fOutline.handleContextMenuShown(receiver, menu, e);
	}
	
	protected void stop(IEventHandler receiver) {
		fOutline.stop(receiver);
	}
}

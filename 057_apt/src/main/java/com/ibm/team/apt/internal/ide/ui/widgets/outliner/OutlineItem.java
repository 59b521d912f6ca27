/*
 * Abstract node of a custom-drawn outline tree, built on an SWT Item, that keeps its parent, an
 * array of children, an expanded flag and bounds in pane coordinates. The bounds hold UNUSED until
 * the node is laid out. Adding, removing, expanding or resizing an item updates layout in place:
 * the changed item is laid out, and resized() climbs the parent chain, shifting later siblings and
 * resizing ancestors while collecting areas to redraw. Hit tests and painting descend into
 * children only while the item is expanded. Mouse, menu and stop events climb the parent chain,
 * carrying the item where they began; subclasses supply content, arrangeContent and paintContent.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.internal.ide.ui.util.GCState;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;

public abstract class OutlineItem extends Item implements IEventHandler, IGObject {
	
	/**
	 * Sentinel coordinate meaning "not laid out"; checkBounds and isLayouted test for it.
	 */
	static final int UNUSED= Integer.MIN_VALUE;

	// The parent item
	OutlineItem fParent;
	
	/**
	 * Shared empty array, so a childless item never holds a null children array.
	 */
	static final OutlineItem[] NO_ITEMS= new OutlineItem[0];
	// The children.
	OutlineItem[] fChildren;
	
	// The expanded state of the item
	boolean fExpanded;
	
	// The item's bounds.
	Rectangle fBounds= new Rectangle(UNUSED, UNUSED, UNUSED, UNUSED);

	/**
	 * When set, paint fills the item's whole bounds with the selection color after drawing its
	 * subtree.
	 */
	private boolean fShowTreeUnderlay;

	public OutlineItem(Outline parent, int style) {
		this(parent.getRootItem(), style, -1);
	}

	public OutlineItem(Outline parent, int style, int index) {
		this(parent.getRootItem(), style, index);
	}

	public OutlineItem(OutlineItem parent, int style) {
		this(parent, style, -1);
	}

	public OutlineItem(OutlineItem parent, int style, int index) {
		super(parent, style);
		fParent= parent;
		fChildren= NO_ITEMS;
		// The new item is wired to its parent before being inserted, which satisfies the Assert in
		// addItem; an index of -1 appends.
		parent.addItem(this, index, true);
	}
	
	/** Only used by root item */
	protected OutlineItem(Outline parent, int style, Class rootMarker) {
		// The root has no parent and is not inserted anywhere, so getRoot and the upward resized
		// chain both stop at it.
		super(parent, style);
		fChildren= NO_ITEMS;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		// A second dispose is a no-op; the isDisposed check must come first because disposeItem
		// nulls fBounds.
		if (isDisposed()) {
			return;
		}
		int deltaHeight= 0;
		// Layout the parent and compute the movement delta.
		if (isLayouted() && getHeight() > 0 && !getOutline().isLayoutDeferred()) {
			// The height is reported as a negative delta while the item's own size is zeroed, so
			// resized moves every later sibling up and shrinks each ancestor. This is skipped when
			// layout is deferred or the item has no height.
			deltaHeight= -getHeight();
			RedrawContext redraw= new RedrawContext();
			redraw.add(this);
			fBounds.width= 0;fBounds.height= 0;
			fParent.resized(this, 0, deltaHeight, this, redraw);
		}
		// The item leaves the parent's array before its subtree is disposed.
		fParent.destroyItem(this);	
		disposeItem();
	}
	
	protected void disposeItem() {
		if (isDisposed()) {
			return;
		}
		// Children are disposed depth-first before the item itself, without any layout updates.
		for (int i= 0; i < fChildren.length; i++) {
			fChildren[i].disposeItem();
		}
		super.dispose();
		fParent= null;
		fChildren= NO_ITEMS;
		fBounds= null;
	}
	
	@Override
	public Object getElement() {
		return getData();
	}
	
	public TreePath getTreePath() {
		List<Object> reverseSegmentList= new ArrayList<Object>();
		OutlineItem item= this;
		// Walks up to, but not including, the root item, because getParent_2 returns null for
		// top-level items. For C under B under top-level A, the list is [C, B, A], which the next
		// loop reverses to [A, B, C].
		while (item != null) {
			reverseSegmentList.add(item.getData());
			item= item.getParent_2();
		}
		Object[] segments= new Object[reverseSegmentList.size()];
		for (int i= 0; i < reverseSegmentList.size(); i++) {
			segments[segments.length - i - 1]= reverseSegmentList.get(i);
		}
		return new TreePath(segments);
	}
	
	public boolean isLabelProperty(String property) {
		GShell content= getContent();
		// With no content, every property counts as a label property.
		return content != null ? content.isLabelProperty(property) : true;
	}

	public OutlineItem getRoot() {
		OutlineItem result= this;
		while (result.fParent != null) {
			result= result.fParent;
		}
		return result;
	}
	
	public Outline getOutline() {
		OutlineItem root= getRoot();
		// A non-root item delegates to the root.
		if (root != this) {
			return root.getOutline();
		} else {
			return getOutline();
		}
	}
	
	public OutlineItem getParent_2() {
		// Top-level items report no parent, which hides the root item from callers.
		if (fParent instanceof RootItem)
			return null;
		return fParent;
	}
	
	@Override
	public IEventHandler getParentHandler() {
		return fParent;
	}
	
	protected OutlineItem getParentIncludingRoot() {
		return fParent;
	}

	@Override
	public OutlineItem getOutlineItem() {
		return this;
	}

	public OutlineItem[] getItems() {
		// A copy is returned, so callers cannot reorder or replace entries in the real array.
		return (OutlineItem[])fChildren.clone();
	}
	
	public OutlineItem getItem(int index) {
		return fChildren[index];
	}
	
	public int getItemCount() {
		return fChildren.length;
	}
	
	public int indexOf(OutlineItem child) {
		for (int i= 0; i < fChildren.length; i++) {
			if (child == fChildren[i]) {
				return i;
			}
		}
		return -1;
	}
	
	public boolean isFirstChild(OutlineItem child) {
		if (fChildren.length == 0) {
			return false;
		}
		if (fChildren[0] == child) {
			return true;
		}
		return false;
	}
	
	public boolean isLastChild(OutlineItem child) {
		if (fChildren.length == 0) {
			return false;
		}
		if (fChildren[fChildren.length - 1] == child) {
			return true;
		}
		return false;
	}

	private void addItem(OutlineItem item, int index, boolean layout) {
		Assert.isLegal(item.fParent == this);
		
		// The array is always replaced, never grown in place. Inserting at index 1 into [A, B]
		// copies A, puts the item at 1 and shifts B to 2.
		OutlineItem[] newChildren= new OutlineItem[fChildren.length + 1];
		// Add the child
		if (index == -1) {
			System.arraycopy(fChildren, 0, newChildren, 0, fChildren.length);
			index= fChildren.length;
			newChildren[index]= item;
			fChildren= newChildren;
		} else {
			System.arraycopy(fChildren, 0, newChildren, 0, index);
			newChildren[index]= item;
			System.arraycopy(fChildren, index, newChildren, index + 1, fChildren.length - index);
			fChildren= newChildren;
		}
		// Only the array is updated when layout is not wanted, this item is not laid out, is
		// collapsed, or the outline defers layout. In that case itemAdded is not called either.
		if (!layout || !isLayouted() || !fExpanded || getOutline().isLayoutDeferred()) {
			return;
		}
		// The content is redrawn when the child count goes from zero to one.
		if (fChildren.length == 1) {
			if (getContent() != null) {
				getOutline().redraw(getContent(), false);
			}
		}	
		int width= item.computeMinimumWidth();
		// A child wider than this item's current width is not laid out here and keeps UNUSED
		// bounds.
		if (width <= getWidth()) {
			// Layout the item.
			if (index == 0) {
				Insets  insets= getInsets();
				GShell content= getContent();
				int contentHeight= (content != null && content.isLayouted()) ? content.getHeight() : 0;
				// The first child sits below the content inside the insets. With x=10, y=50,
				// width=200, insets left 5, top 2, right 5 and content height 20, the child is
				// laid out at (15, 72) with width 190.
				item.layout(fBounds.x + insets.left(),
					fBounds.y + contentHeight + insets.top(),
					fBounds.width - insets.left() - insets.right(), -1);
			} else {
				Rectangle topSibling= fChildren[index - 1].getBounds();
				// Later children are stacked directly under the previous sibling and take its
				// width.
				item.layout(topSibling.x, topSibling.y + topSibling.height, topSibling.width, -1);
			}
			if (item.getWidth() > 0 || item.getHeight() > 0) {
				RedrawContext redraw= new RedrawContext();
				redraw.add(item);
				// The new item is passed as the resized child, so only siblings after it move down
				// by its height, and this item and its ancestors grow by that height.
				resized(item, 0, item.getHeight(), item, redraw);
			}
		}
		itemAdded(item);
	}
	
	protected void itemAdded(OutlineItem item) {
		// do nothing. Subclasses overwrite if needed;
	}
	
	private void destroyItem(OutlineItem item) {
		// indexOf gives the position by identity.
		removeItem(indexOf(item));
		if (!isLayouted() || getOutline().isLayoutDeferred()) {
			return;
		}
		if (fChildren.length == 0) {
			if (getContent() != null) {
				getOutline().redraw(getContent(), false);
			}
		}
	}
	
	private OutlineItem removeItem(int index) {
		OutlineItem result= fChildren[index];
		// There are three cases: the only child (the array becomes NO_ITEMS), the last child (the
		// array is truncated), or a middle child (the tail is shifted left by one).
		if (index + 1 == fChildren.length) {
			// last one
			if (index == 0) {
				fChildren= NO_ITEMS;
			} else {
				OutlineItem[] newChildren= new OutlineItem[fChildren.length - 1];
				System.arraycopy(fChildren, 0, newChildren, 0, newChildren.length);
				fChildren= newChildren;
			}
		} else {
			OutlineItem[] newChildren= new OutlineItem[fChildren.length - 1];
			System.arraycopy(fChildren, 0, newChildren, 0, index);
			System.arraycopy(fChildren, index + 1, newChildren, index, newChildren.length - index);
			fChildren= newChildren;
		}
		itemRemoved(result);
		return result;
	}
	
	protected void itemRemoved(OutlineItem item) {
		// do nothing. Subclasses overwrite if needed;
	}
	
	/**
	 * Disposes the children without any relayout, redraw or itemRemoved callbacks.
	 */
	public void removeAll() {
		for (OutlineItem child : fChildren) {
			child.disposeItem();
		}
		fChildren= NO_ITEMS;
	}
	
	public void setSortedChildren(OutlineItem[] sortedChildren) {
		int childCount= fChildren.length;
		// The new order must have the same length as the current children; entries are assigned in
		// place.
		Assert.isLegal(sortedChildren.length == childCount);
		if (isLayouted() && childCount > 0 && fChildren[0].isLayouted()) {
			Outline outline= getOutline();
			// Children are restacked from the first child's old y. With A (y=100, h=20) and B
			// (y=120, h=30) sorted to [B, A], B moves by -20 to 100, y becomes 130, and A moves by
			// +30 to 130.
			int y= fChildren[0].getBounds().y;
			for (int i= 0; i < childCount; i++) {
				Assert.isTrue(sortedChildren[i].getParentIncludingRoot() == this);
				fChildren[i]= sortedChildren[i];
				int moveDelta= y - fChildren[i].getBounds().y;
				if (moveDelta != 0) {
					fChildren[i].move(0, moveDelta);
					outline.redraw(fChildren[i], true);
				}
				y+= fChildren[i].getHeight();
			}
		} else {
			for (int i= 0; i < childCount; i++) {
				Assert.isTrue(sortedChildren[i].getParent_2() == this);
				fChildren[i]= sortedChildren[i];
			}
		}
	}

	/**
	 * Finds a child item under the given pane point.
	 */
	public OutlineItem findItemUnder(Point panePoint) {
		// Reads fBounds directly, with no checkBounds call.
		if (!fBounds.contains(panePoint)) {
			return null;
		}

		GShell shell= getContent();
		if (shell != null && shell.contains(panePoint)) {
			return this;
		}
		if (fExpanded) {
			OutlineItem result;
			for (int i= 0; i < fChildren.length; i++) {
				if ((result= fChildren[i].findItemUnder(panePoint)) != null) {
					return result;
				}
			}
			// A point inside the bounds but on neither the content nor any child, for example in
			// the insets, resolves to this item.
			return this;
		} else {
			return this;
		}
	}

	/**
	 * Finds a child item under the given y value.
	 */
	public OutlineItem findItemUnderY(int y) {
		// The row test is half-open: y must satisfy fBounds.y <= y < fBounds.y + fBounds.height.
		if (!isLayouted() || y < fBounds.y || fBounds.y + fBounds.height <= y) {
			return null;
		}
		
		GShell shell= getContent();
		if (shell != null && shell.containsY(y)) {
			return this;
		}
		if (fExpanded) {
			OutlineItem result;
			for (int i= 0; i < fChildren.length; i++) {
				if ((result= fChildren[i].findItemUnderY(y)) != null) {
					return result;
				}
			}
			return this;
		} else {
			return this;
		}
	}
	
	@Override
	public IGObject findGObjectUnder(Point panePoint) {
		if (!getBounds().contains(panePoint)) {
			return null;
		}
		GShell content= getContent();
		IGObject result;
		// A graphical object inside the content takes precedence over children; this item is the
		// fallback.
		if (content != null && (result= content.findGObjectUnder(panePoint)) != null) {
			return result;
		}
		if (fExpanded) {
			for (int i= 0; i < fChildren.length; i++) {
				if ((result= fChildren[i].findGObjectUnder(panePoint)) != null) {
					return result;
				}
			}
			return this;
		} else {
			return this;
		}
	}
	
	public abstract GShell getContent();
	
	public boolean getExpanded() {
		return fExpanded;
	}
	
	public void setExpanded(boolean expanded) {
		// The public variant never fires Expand or Collapse events.
		setExpanded(expanded, false);
	}
	
	protected void setExpanded(boolean expanded, boolean notify) {
		// Setting the current state again does nothing.
		if (expanded == fExpanded) {
			return;
		}
		if (isLayouted() && !getOutline().isLayoutDeferred()) {
			if (notify) {
				Event event= new Event();
				event.item= this;
				if (expanded) {
					// Listeners on the outline are notified before the layout changes, with the
					// item set in the event.
					getOutline().notifyListeners(SWT.Expand, event);
				} else {
					getOutline().notifyListeners(SWT.Collapse, event);
				}
			}
			toggleExpandState();
		} else {
			// When the item is not laid out or layout is deferred, only the flag changes; the new
			// state applies at the next full layout.
			fExpanded= expanded;
		}
	}

	private void toggleExpandState() {
		OutlineItem next= null;
		if (!fExpanded) {
			// compute next from the outline tree. Item might not be layouted.
			next= getOutline().getNextVisibleItem(this);
		}
		// toggle state
		fExpanded= !fExpanded;
		// layout this item and compute the size delta.
		Rectangle oldBounds= Rectangles.create(getBounds());
		// The whole subtree's bounds are reset, so every descendant is laid out again from
		// scratch.
		clearBounds();
		int newWidth= computeMinimumWidth();
		if (newWidth > oldBounds.width) {
			// A subtree wider than the old bounds cannot be fitted in place, so the whole outline
			// is laid out again.
			getOutline().relayout();
		} else {
			RedrawContext redraw= new RedrawContext();
			if (!fExpanded) {
				// The area to repaint is the larger of the two: the old bounds when collapsing,
				// the new bounds when expanding.
				redraw.add(oldBounds);
			}
			layout(oldBounds.x, oldBounds.y, oldBounds.width, -1);
			Rectangle newBounds= getBounds();
			if (fExpanded) { 
				redraw.add(newBounds);
			}
			int deltaWidth= newBounds.width - oldBounds.width;
			int deltaHeight= newBounds.height - oldBounds.height;
			fParent.resized(this, deltaWidth, deltaHeight, this, redraw);
			if (!fExpanded) {
				// compute next
				next= getOutline().getNextVisibleItem(this);
			}
			if (next == null) {
				return;
			}
			// layout next and compute a new movement delta
			Rectangle nextBounds= Rectangles.create(next.getBounds());
			// The next visible item is laid out again at its current place. Only a change in its
			// height is propagated, through its own parent, with the larger of its old and new
			// bounds queued for redraw.
			next.layout(nextBounds.x, nextBounds.y, nextBounds.width, -1);
			Rectangle newNextBounds= next.getBounds();
			deltaHeight= newNextBounds.height - nextBounds.height;
			if (deltaHeight == 0)
				return;
			redraw= new RedrawContext();
			if (deltaHeight < 0) {
				redraw.add(nextBounds);
			} else {
				redraw.add(newNextBounds);
			}
			next.getParentIncludingRoot().resized(next, 0, deltaHeight, next, redraw);
		}
	}

	void setShowTreeUnderlay(boolean show) {
		if (show != fShowTreeUnderlay) {
			fShowTreeUnderlay= show;
			// Redraws only on a real change.
			getOutline().redraw(this, true);
		}
	}

	void setSelectionMode(int mode) {
		GShell content= getContent();
		if (content == null) {
			return;
		}
		content.setSelectionMode(mode);
		if (isLayouted()) {
			getOutline().redraw(this, false);
		}
	}
	
	int getSelectionMode() {
		GShell content= getContent();
		if (content == null) {
			// Items without content report selection mode 0.
			return 0;
		}
		return content.getSelectionMode();
	}
	
	public boolean isSelectable() {
		return true;
	}
	
	@Override
	public boolean isOpenable() {
		return false;
	}

	protected OutlineResources getResources() {
		return getOutline().getOutlineResources();
	}
	
	protected Transformation getTransformation() {
		return getOutline().getTransformation();
	}
	
	@Override
	public Rectangle getBounds() {
		// Throws IllegalStateException if the item is disposed or not laid out; the live Rectangle
		// is returned, not a copy.
		checkBounds();
		return fBounds;
	}
	
	public int getHeight() {
		checkBounds();
		return fBounds.height;
	}
	
	public int getWidth() {
		checkBounds();
		return fBounds.width;
	}
	
	public void move(int deltaX, int deltaY) {
		if (deltaX == 0 && deltaY == 0) {
			return;
		}
		checkBounds();
		Rectangles.move(fBounds, deltaX, deltaY);
		// Collapsed children are not moved and keep their old coordinates.
		if (fExpanded) {
			for (int i= 0; i < fChildren.length; i++) {
				fChildren[i].move(deltaX, deltaY);
			}
		}
	}
	
	public void resize(int deltaWidth, int deltaHeight, ResizeMode mode) {
		checkBounds();
		if (deltaWidth == 0 && deltaHeight == 0) {
			// do a simple redraw.
			getOutline().redraw(this, true);
			return;
		}
		// Negative deltas are clamped so the size never drops below zero. A width of 50 with a
		// delta of -80 becomes -50.
		if (fBounds.width < -deltaWidth) {
			deltaWidth= -fBounds.width;
		}
		if (fBounds.height < -deltaHeight) {
			deltaHeight= -fBounds.height;
		}
		RedrawContext redraw= new RedrawContext();
		// Old bounds are queued when shrinking and new bounds when growing, so the larger area is
		// repainted.
		if (deltaHeight <= 0) {
			redraw.add(getBounds());
		}
		Rectangles.resize(fBounds, deltaWidth, deltaHeight);
		if (deltaHeight > 0) {
			redraw.add(getBounds());
		}
		if (fExpanded && mode == ResizeMode.CONTENT) {
			for (int i= 0; i < fChildren.length; i++) {
				// In CONTENT mode, expanded children are shifted by the same deltas as the size
				// change.
				fChildren[i].move(deltaWidth, deltaHeight);
			}
		}
		fParent.resized(this, deltaWidth, deltaHeight, this, redraw);
	}
	
	protected void checkBounds() {
		// The isDisposed check must come first, since fBounds is null after disposal.
		if (isDisposed() || fBounds.y == UNUSED || fBounds.height == UNUSED) {
			throw new IllegalStateException();
		}
	}
	
	public boolean isLayouted() {
		// Only x is tested here, while checkBounds tests y and height; clearBounds and the
		// constructor reset all four together.
		if (isDisposed() || fBounds.x == UNUSED) {
			return false;
		}
		return true;
	}
	
	/**
	 * Computes the minimum width of this item, including the minimum widths
	 * of the expanded children and the insets.
	 */
	public int computeMinimumWidth() { 
		int result= 0;
		if (fExpanded) {
			for (int i= 0; i < fChildren.length; i++) {
				// The content contributes nothing here; a collapsed item counts only its insets.
				result= Math.max(result, fChildren[i].computeMinimumWidth());
			}
		}
		Insets insets= getInsets();
		return result + insets.left() + insets.right();
	}
	
	/**
	 * Layouts the content of this item.
	 */
	public void layout(int x, int y, int wHint, int hHint) {
		Insets insets= getInsets();
		// Insets are removed from the hints, clamped at zero, and -1 (no hint) passes through.
		// With wHint 100 and left/right insets of 5, the content gets 90. If arrangeContent
		// returns 80x30 with top/bottom insets of 2, the bounds become 100 wide and 34 high.
		Point size= arrangeContent(x + insets.left(), y + insets.top(), 
			wHint != -1 ? Math.max(0, wHint - insets.left() - insets.right()) : wHint, 
			hHint != -1 ? Math.max(0, hHint - insets.top() - insets.bottom()) : hHint);
		// The final size is the content plus insets, but never less than a hint.
		Rectangles.assign(fBounds, x, y, 
			Math.max(size.x + insets.left() + insets.right(), wHint), 
			Math.max(size.y + insets.top() + insets.bottom(), hHint));
	}
	
	/**
	 * Lays out the content of this item at the given position (x, y) and the 
	 * give width and height hint.
	 */
	protected abstract Point arrangeContent(int x, int y, int wHint, int hHint);
	
	/**
	 * Handles a resize of one of the item's childes. The width and height parameter
	 * specify the size delta of the resized child. <code>resizedChild</code> defines the
	 * child that has been resized.
	 * 
	 * A resize to an item changes the size of the whole subtree underneath the resize
	 * item. Thus all childes must be moved and their parents must be informed that their
	 * size has changed. This method gets called to notify a parent that one its childes
	 * size has changed.
	 * 
	 */
	protected void resized(OutlineItem resizedChild, int deltaWidth, int deltaHeight, OutlineItem origin, RedrawContext redraw) {
		checkBounds();
		boolean process= false;
		// Siblings before resizedChild stay in place; every sibling after it moves vertically by
		// deltaHeight. Old bounds are queued for redraw when shrinking and new bounds when
		// growing.
		for (int i= 0; i < fChildren.length; i++) {
			OutlineItem child= fChildren[i];
			if (process) {
				if (deltaHeight <= 0) {
					redraw.add(child.getBounds());
				}
				child.move(0, deltaHeight);
				if (deltaHeight > 0) {
					redraw.add(child.getBounds());
				}
			} else {
				if (resizedChild == child) {
					process= true;
				}
			}
		}
		// If resizedChild is not among the children, nothing is resized and nothing propagates.
		// Otherwise this item grows by both deltas and notifies its own parent, ending at the
		// root, whose parent is null.
		if (process) {
			Rectangles.resize(fBounds, deltaWidth, deltaHeight);
			if (fParent != null) {
				fParent.resized(this, deltaWidth, deltaHeight, origin, redraw);
			}
		}
	}
	
	/**
	 * Clears the bounds of the receiver and of all its children.
	 */
	void clearBounds() {
		fBounds= new Rectangle(UNUSED, UNUSED, UNUSED, UNUSED);
		// The reset covers collapsed children too.
		for (int i= 0; i < fChildren.length; i++) {
			fChildren[i].clearBounds();
		}
	}
	
	protected Insets getInsets() {
		return Insets.NULL_INSETS;
	}
	
	public void paint(PaintEvent event, OutlineResources resources) {
		// Subtrees outside the area being painted are skipped entirely.
		if (!resources.getPaintPaneBounds().intersects(fBounds)) {
			return;
		}
		paintContent(event, resources);
		if (fExpanded) {
			for (int i= 0; i < fChildren.length; i++) {
				fChildren[i].paint(event, resources);
			}
		}
		if (fShowTreeUnderlay) {
			Rectangle bounds= getTransformation().toViewPort(getBounds());
			GC gc= event.gc;
			// The GC state is saved before alpha and background are changed and restored after the
			// fill, so later painting is unaffected. Alpha is not applied in high-contrast mode.
			GCState state= GCState.save(gc, 10);
			if (!PlatformUI.getWorkbench().getDisplay().getHighContrast()) {
				gc.setAlpha(resources.getDropUnderFeedbackAlpha());
			}
			gc.setBackground(resources.getSelectionColor());
			gc.fillRectangle(bounds);
			state.restore();
		}
		if (resources.debugLayout) {
			GC gc= event.gc;
			Rectangle bounds= getTransformation().toViewPort(fBounds);
			// One pixel is subtracted so the debug frame falls inside the bounds.
			gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		}
	}
	
	protected abstract void paintContent(PaintEvent event, OutlineResources resources);
	
	@Override
	public IEventHandler findEventHandlerUnder(Point panePoint, int mode) {
		if (!getBounds().contains(panePoint)) {
			return null;
		}
		// Children are tried before the content, so the deepest expanded handler wins.
		if (fExpanded) {
			IEventHandler result;
			for (int i= 0; i < fChildren.length; i++) {
				if ((result= fChildren[i].findEventHandlerUnder(panePoint, mode)) != null) {
					return result;
				}
			}
		}
		GShell content= getContent();
		IEventHandler result;
		if (content != null && (result= content.findEventHandlerUnder(panePoint, mode)) != null) {
			return result;
		}
		// The item itself is returned as a handler only in mode 1.
		if (mode == 1) {
			return this;
		} else {
			return null;
		}
	}
	
	protected Rectangle getContentBounds() {
		GShell content= getContent();
		if (content != null) {
			return content.getContentBounds();
		}
		// With no content, the bounds are returned as-is when unset or when the insets are the
		// NULL_INSETS instance (an identity test). Otherwise a copy is shrunk by the insets.
		if (!isLayouted()) {
			return fBounds;
		}
		
		Insets insets= getInsets();
		if (insets == Insets.NULL_INSETS) {
			return fBounds;
		}

		Rectangle result= Rectangles.create(fBounds);
		result.x+= insets.left();
		result.width-= (insets.left() + insets.right());
		result.y+= insets.top();
		result.height-= (insets.top() + insets.bottom());
		return result;
	}

	@Override
	public IGadgetEditor handleMouseDown(MouseEvent e) {
		// Each public handler ignores disposed items, then forwards with this as the receiver; the
		// protected overload passes it up through each parent.
		if (isDisposed()) return null;
		return handleMouseDown(this, e);
	}
	protected IGadgetEditor handleMouseDown(IEventHandler receiver, MouseEvent e) {
		return fParent.handleMouseDown(receiver, e);
	}

	@Override
	public void handleMouseUp(MouseEvent e) {
		if (isDisposed()) return;
		handleMouseUp(this, e);
	}
	protected void handleMouseUp(IEventHandler receiver, MouseEvent e) {
		fParent.handleMouseUp(receiver, e);
	}

	@Override
	public void handleMouseDoubleClick(MouseEvent e) {
		if (isDisposed()) return;
		handleMouseDoubleClick(this, e);
	}
	protected void handleMouseDoubleClick(IEventHandler receiver, MouseEvent e) {
		fParent.handleMouseDoubleClick(receiver, e);
	}

	@Override
	public void handleMouseMove(MouseEvent e) {
		if (isDisposed()) return;
		handleMouseMove(this, e);
	}
	protected void handleMouseMove(IEventHandler receiver, MouseEvent e) {
		fParent.handleMouseMove(receiver, e);
	}

	@Override
	public void handleMouseEnter(MouseEvent e) {
		if (isDisposed()) return;
		handleMouseEnter(this, e);
	}
	protected void handleMouseEnter(IEventHandler receiver, MouseEvent e) {
		fParent.handleMouseEnter(receiver, e);
	}

	@Override
	public void handleMouseExit(MouseEvent e) {
		if (isDisposed()) return;
		handleMouseExit(this, e);
	}
	protected void handleMouseExit(IEventHandler handler, MouseEvent e) {
		fParent.handleMouseExit(this, e);
	}

	@Override
	public void handleContextMenuShown(Menu menu, MenuEvent e) {
		if (isDisposed()) return;
		handleContextMenuShown(this, menu, e);
	}
	protected void handleContextMenuShown(IEventHandler receiver, Menu menu, MenuEvent e) {
		fParent.handleContextMenuShown(receiver, menu, e);
	}

	@Override
	public void stop() {
		// Stop follows the same upward path as the mouse events, starting from this item.
		if (isDisposed()) return;
		stop(this);
	}
	protected void stop(IEventHandler receiver) {
		fParent.stop(receiver);
	}

	@Override
	public boolean requestsSelection() {
		// Every item requests selection.
		return true;
	}
}

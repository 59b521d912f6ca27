/*
 * Implements a scrollable, tree-like outline on a plain canvas: a hidden root item holds the
 * OutlineItem hierarchy, and a Transformation offset maps between item (pane) coordinates and the
 * visible viewport. Scroll bars, scroll(), layout() and relayout() move that offset. Scroll bar
 * values are refreshed lazily: the two pending fields are set and doPaint applies them after
 * painting. Mouse and key events are mapped to pane coordinates and routed to the event handler
 * under the pointer. They also drive a selection list kept in single, multi or range mode, and an
 * optional inline text editor that is repositioned on every scroll and layout. Layout can be
 * deferred by nesting setRelayout(false)/setRelayout(true) pairs, and an insert mark is painted
 * for drop feedback.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.jface.DoubleBufferPainter;

import java.util.HashMap;
import java.util.LinkedList;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.swt.widgets.Widget;

public class Outline extends Canvas {

	/**
	 * Used by setSelectionByUserInteraction: SINGLE replaces the selection, MULTI toggles one
	 * item, and RANGE selects every visible item between the anchor and the new item. Keys choose
	 * RANGE with Shift held and SINGLE otherwise; mouse clicks choose MULTI when MOD1 is held.
	 */
	public static enum SelectionMode {
		SINGLE, MULTI, RANGE
	}

	static final boolean DEBUG = true;
	/**
	 * Lower bound for fMinimalWidth in layout(), returned by getMinimumWidth so subclasses can
	 * raise or lower it.
	 */
	private static final int MINIMUM_WIDTH = 150;
	/**
	 * Height that computeSize reports when the caller passes no height hint (SWT.DEFAULT).
	 */
	private static final int DEFAULT_HEIGHT = 150;

	private OutlineResources fResources;
	private OutlineItem fRoot; // special root item
	private int fMinimalWidth = -1; //minimal width, or -1 if not computed yet

	/**
	 * Nesting depth of setRelayout(false) calls; relayout() returns early while it is positive and
	 * runs once it drops back to zero.
	 */
	private int fRelayoutCount;
	
	/**
	 * Current scroll offset; getX/getY are the pane coordinates shown at the viewport origin, and
	 * the scroll bar selections are kept equal to them.
	 */
	private Transformation fTransformation = new Transformation(0, 0);
	
	/**
	 * Pending scroll bar selections, applied and reset by doPaint; -1 means no update is pending.
	 */
	private int fCheckVerticalScrollBarOnPaint = -1;
	private int fCheckHorizontalScrollBarOnPaint = -1;
	
	/**
	 * Changed only by doMouseMove, which sends exit to the old handler and enter to the new one;
	 * the collapse listener stops and clears it when it lies inside the collapsed branch.
	 */
	private IEventHandler fCurrentHandler; // handler under mouse
	
	/**
	 * True between doMouseDown and doMouseUp; only while it is set are up, move and double-click
	 * events forwarded to the active text editor.
	 */
	private boolean fMouseDown;
	
	/**
	 * Column cache keyed by id; entries are added only through addColumn.
	 */
	private final HashMap<String, OutlineColumn> fColumns = new HashMap<String, OutlineColumn>();

    /**
     * Control coordinates of the last single-click release, written by doMouseUp.
     */
    protected Point fLastMouseUpPosition;
    
    /**
     * Selected items in the order they were added; updateSelection appends, so the last element is
     * normally fLastSelectedItem.
     */
    protected LinkedList<OutlineItem> fSelectedItems = new LinkedList<OutlineItem>();
    protected OutlineItem fLastSelectedItem; //last selected item
    /**
     * Anchor for RANGE selection; cleared by setSelection, replaced by any non-range interaction
     * or when its parent is collapsed, and dropped when the item is disposed.
     */
    protected OutlineItem fRangeSelectionStart;
    
    /**
     * Item next to which the drop insert mark is painted; fInsertMarkBefore chooses its top edge
     * (true) or its bottom edge (false).
     */
    protected OutlineItem fInsertMarkItem;
    protected boolean fInsertMarkBefore = true;
    
    // the currently active text editor or <code>null</code>
    private AbstractTextEditor fCurrentTextEditor;
    /**
     * Listeners are compared by identity and told about editor starts and stops through
     * fireActivated/fireDeactivated.
     */
    private ListenerList fGadgetEditorActivationListeners;
    
    /**
     * Records whether doMouseDown already changed the selection; if it did not and several items
     * are selected, doMouseUp applies the change. Pressing on a member of a multi-selection
     * therefore keeps the whole selection until the button is released.
     */
    private boolean fSelectionUpdatedOnMouseDown;
	
	/**
	 * Turns Enter on KeyDown and every double click into SWT.DefaultSelection, copying only time
	 * and modifier state; the event carries no item, so listeners read the current selection.
	 */
	private Listener fDefaultSelectionListener = new Listener() {
		public void handleEvent(Event event) {
			Event e = new Event();
			e.time = event.time;
			e.stateMask = event.stateMask;
			switch (event.type) {
				case SWT.KeyDown:
					if (event.character == SWT.CR) {
						notifyListeners(SWT.DefaultSelection, e);
					}
					break;
				case SWT.MouseDoubleClick:
					notifyListeners(SWT.DefaultSelection, e);
					break;
			}
		}
	};
	
	/**
	 * NO_BACKGROUND is added because doPaint fills the damaged area itself. The root item exists
	 * before any listener can fire, and the resources are created only after the font has been
	 * set.
	 */
	public Outline(Composite parent, int style) {
		super(parent, style | SWT.NO_BACKGROUND);
				
		setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		fRoot = createRootItem();
		
		// Each bar starts visible but disabled until checkVerticalScrollBar or
		// checkHorizontalScrollBar finds content larger than the client area.
		final ScrollBar verticalScrollBar = getVerticalBar();
		if (verticalScrollBar != null) {
			verticalScrollBar.setVisible(true);
			verticalScrollBar.setEnabled(false);
			verticalScrollBar.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Scrolls by the gap between the bar and the current offset so both end equal;
					// e.g. bar at 120 with offset 100 gives scroll(0, 20).
					Outline.this.scroll(0, verticalScrollBar.getSelection() - fTransformation.getY());
				}
			});
		}
		final ScrollBar horizontalScrollBar = getHorizontalBar();
		if (horizontalScrollBar != null) {
			horizontalScrollBar.setVisible(true);
			horizontalScrollBar.setEnabled(false);
			horizontalScrollBar.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Same as the vertical bar: the horizontal offset is moved by the bar
					// selection minus the current X offset.
					Outline.this.scroll(horizontalScrollBar.getSelection() - fTransformation.getX(), 0);
				}
			});
		}
		
		fGadgetEditorActivationListeners = new ListenerList(ListenerList.IDENTITY);
		
		// The font comes from the JFace font registry under this key, so changes to that registry
		// entry determine the outline font.
		Font font = JFaceResources.getFont("com.ibm.team.apt.ide.ui.iterationPlanEditor.font");
		setFont(font);
		
		fResources = createOutlineResource();
		
		// The default selection listener is registered for both key presses and double clicks,
		// next to the typed key and mouse listeners below.
		addListener(SWT.KeyDown, fDefaultSelectionListener);
		addListener(SWT.MouseDoubleClick, fDefaultSelectionListener);
		
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				Outline.this.handleDisposed(e);
			}
		});
		
		addControlListener(new ControlListener() {
			public void controlResized(ControlEvent e) {
				Outline.this.doControlResized(e);
			}
			
			public void controlMoved(ControlEvent e) {
				//nothing to do
			}
		});
		addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
			}
			
			public void keyPressed(KeyEvent e) {
				Outline.this.doKeyPressed(e);
			}
		});
		addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
				Outline.this.doMouseUp(e);
			}
			
			public void mouseDown(MouseEvent e) {
				Outline.this.doMouseDown(e);
			}
			
			public void mouseDoubleClick(MouseEvent e) {
				Outline.this.doMouseDoubleClick(e);
			}
		});
		addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				Outline.this.doMouseMove(e);
			}
		});
		
		// The painter object is not stored; its doPaint override routes every paint event to this
		// widget's doPaint.
		new DoubleBufferPainter(this) {
			@Override
			public void doPaint(PaintEvent event) {
				Outline.this.doPaint(event);
			}			
		};
				
		//deselect branch on collapse
		addTreeListener(new TreeAdapter() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.TreeAdapter#treeCollapsed(org.eclipse.swt.events.TreeEvent)
			 */
			public void treeCollapsed(TreeEvent e) {
				// The handler walk starts at the parent of the current handler, so only handlers
				// strictly below the collapsed item are stopped, never the collapsed item's own
				// handler.
				OutlineItem collapsed = (OutlineItem) e.item;
				
				// close the active event handler (if it is in the collapsed branch)
				if (fCurrentHandler != null && ! fCurrentHandler.isDisposed()) {
					for (IEventHandler handler = fCurrentHandler.getParentHandler(); handler != null; handler = handler.getParentHandler()) {
						if (handler == collapsed) {
							fCurrentHandler.stop();
							fCurrentHandler = null;
							break;
						}
					}
				}
				
				// close the active text editor (if it is in the collapsed branch)
				if (fCurrentTextEditor != null) {
					// An edit session whose gadget lies anywhere below the collapsed item is
					// stopped and forgotten, so no editor floats over hidden rows.
					for (IEventHandler handler = fCurrentTextEditor.getGadget().getParentHandler(); handler != null; handler = handler.getParentHandler()) {
						if (handler == collapsed) {
							fCurrentTextEditor.stopEditSession();
							fCurrentTextEditor = null;
							break;
						}
					}
				}
				
				// remove selection in branch													
				if (!fSelectedItems.isEmpty()) {
					// Deselects every selected item from the collapsed item through its deepest
					// visible descendant; the collapsed item itself stays selected.
					OutlineItem deepest = getDeepestChild(collapsed);
					OutlineItem[] items = getVisibleItemRange(collapsed, deepest);
					for (OutlineItem item : items) {
						if (item != collapsed && fSelectedItems.contains(item)) {
							
							removeSelection(item);
						}
					}
				}
			}
		});
		
		// Registers the outline-specific drop feedback under this data key so drag and drop
		// support can find it.
		setData("DEFAULT_DROP_TARGET_EFFECT", new OutlineDropTargetEffect(this));
	}
	
	
	protected OutlineItem createRootItem() {
		return new RootItem(this, 0);
	}
	
	/**
	 * The loop runs twice. The first pass invalidates the old mark area (the item plus its
	 * neighbour on the mark side, or the item alone at either end) and then stores the new item
	 * and side. The second pass invalidates the new mark area. Passing null removes the mark, and
	 * a call with null while no mark exists returns at once.
	 */
	public void setInsertMark(OutlineItem insertMarkItem, boolean before) {
		checkWidget();
		if (insertMarkItem == null && fInsertMarkItem == null) {
			return;
		}
		for (int i = 0; i < 2; i++) {
			if (fInsertMarkItem != null && !fInsertMarkItem.isDisposed()) {
				Rectangle bounds = fInsertMarkItem.getBounds();
				if (bounds != null) {
					OutlineItem otherItem = fInsertMarkBefore ? getPreviousVisibleItem(fInsertMarkItem) : getNextVisibleItem(fInsertMarkItem);
							
					if (otherItem != null) {	
						
						Rectangle boundsOther = otherItem.getBounds();
		 				
						// The union covers both rows because doPaintInsertMark draws end ticks
						// that reach into the neighbour.
						Rectangle union = fTransformation.toViewPort(boundsOther.union(bounds));
						redraw(union.x, union.y, union.width, union.height, false);
					}
					else {
						bounds = fTransformation.toViewPort(bounds);
						redraw(bounds.x, bounds.y, bounds.width, bounds.height, false);
					}
				}
			}
			fInsertMarkItem = insertMarkItem;
			fInsertMarkBefore = before;
		}
	}	
	
	/**
	 * With an active, visible text editor the normal setFocus is used, which may hand focus to the
	 * editor's child control; otherwise the canvas takes focus itself through forceFocus.
	 */
	public boolean setFocus() {
		if (fCurrentTextEditor != null) {
			if (fCurrentTextEditor.isActive() && fCurrentTextEditor.getControl().isVisible()) {
				return super.setFocus();
			}	
		}
		return forceFocus();
	}
	
	protected OutlineResources createOutlineResource() {
		return new OutlineResources(this);
	}
	
	public Transformation getTransformation() {
		return fTransformation;
	}
	
	public OutlineResources getOutlineResources() {
		return fResources;
	}
	
	public IEventHandler getActiveEventHandler() {
		return fCurrentHandler;
	}
	
	/**
	 * Returns the column for the given id. Creates a new column
	 * object if none is cached for the given id.
	 * 
	 * @param id
	 * @return
	 */
	public OutlineColumn getColumn(String id) {
		// A null or empty id throws IllegalArgumentException. A cached column is returned as is;
		// otherwise a new column is built and this method does not put it into the map, which only
		// addColumn fills.
		if (id == null || id.length() == 0) {
			throw new IllegalArgumentException();
		}
		
		OutlineColumn result = fColumns.get(id);
		
		if (result == null) {
			 result = new OutlineColumn(this, id);
		}
		
		return result;
	}
	
	/**
	 * Stores column in cache.
	 * 
	 * @param id
	 * @param outlineColumn
	 */
	void addColumn(String id, OutlineColumn outlineColumn) {
		fColumns.put(id, outlineColumn);
	}
	
	/**
	 * Resets the mark on every still-live item and empties the list; it fires no event and leaves
	 * the range anchor untouched.
	 */
	public void clearSelection() {
		for (OutlineItem item : fSelectedItems) {
			if (!item.isDisposed()) {
				item.setSelectionMode(0);
			}
		}
		fSelectedItems.clear();
		fLastSelectedItem = null;
	}
	
	/**
	 * Leaves fLastSelectedItem unchanged even when it is the removed item, and fires no event.
	 */
	public void removeSelection(OutlineItem item) {
		if (!item.isDisposed()) { 
			item.setSelectionMode(0);
		}
		fSelectedItems.remove(item);
	}
	
	/**
	 * Programmatic replacement: the anchor is reset and each item is added in order without
	 * Selection events; the root and already selected duplicates are skipped by updateSelection.
	 */
	public void setSelection(OutlineItem... newSelection) {
		clearSelection();
		fRangeSelectionStart = null;
		for (OutlineItem item : newSelection) {
			updateSelection(item, null, false);
		}
	}
	
	/**
	 * Replaces the selection with one item and fires a Selection event if notify is set; a null
	 * item just clears and, with notify, fires an event whose item is null.
	 */
	public void setSelection(OutlineItem newSelection, boolean notify) {
		clearSelection();
		fRangeSelectionStart = null;
		updateSelection(newSelection, null, notify);
	}
	
	/*
	 * Does the user interaction associated with selection changes.
	 * If the user selects the currently selected item in SINGLE mode
	 * it becomes deselected. If the user selects another item in SINGLE
	 * mode the whole selection is cleared and the added item becomes
	 * selected. If the user selects an item in MULTI mode and the item
	 * is already selected, it gets deselected. Otherwise
	 * the item gets added to the selection.
	 * In RANGE mode all items between the range start item and the
	 * item passed in are selected, all other items become deselected.
	 * 
	 * @param newSelection
	 * @param mode
	 * @param point
	 */
	protected void setSelectionByUserInteraction(OutlineItem newSelection, SelectionMode mode, Point point) {
		// Non-range interaction moves the anchor to the new item, while RANGE keeps the existing
		// anchor and creates one only when none exists yet.
		if (mode != SelectionMode.RANGE) {
			fRangeSelectionStart = newSelection;
		}
		else if (fRangeSelectionStart == null) {
			fRangeSelectionStart = newSelection;
		}
		
		// An anchor whose parent (or the root) is collapsed is hidden, so the new item becomes the
		// anchor instead.
		OutlineItem parent = fRangeSelectionStart.getParentIncludingRoot();
		if (parent != null && !parent.getExpanded()) {
			fRangeSelectionStart = newSelection;
		}
		
		if (mode == SelectionMode.SINGLE) {
			if (newSelection.getSelectionMode() == 1 && fSelectedItems.size() == 1 && fSelectedItems.contains(newSelection)) {
				updateSelection(null, point, true);
				return;
			}
			
			// A different item in SINGLE mode clears everything first, so the new item ends up as
			// the only selected one.
			clearSelection();			
			updateSelection(newSelection, point, true);
		}
		
		if (mode == SelectionMode.MULTI) {
			if (fSelectedItems.contains(newSelection)) {
				removeSelection(newSelection);
			}
			else {
				updateSelection(newSelection, point, true);	
			}
		}
		
		// The range is computed before clearing, and each item is added with its own Selection
		// event; e.g. anchor B, click on D with C between them gives B, C, D and three events.
		if (mode == SelectionMode.RANGE) {
			OutlineItem[] items = getVisibleItemRange(fRangeSelectionStart, newSelection);
			clearSelection();
			for (OutlineItem item : items) {
				updateSelection(item, point, true);			
			}			
		}
	}
	
	/**
	 * Adds one item to the selection and optionally notifies. The root is ignored, and an item
	 * already marked and listed returns without notification. All ancestors are expanded first so
	 * the item becomes visible, and the item is then marked, appended and made fLastSelectedItem.
	 * With notify set, a Selection event fires even when selection is null, carrying the point if
	 * one was given.
	 */
	protected void updateSelection(OutlineItem selection, Point point, boolean notify) {		
		if (selection == fRoot) {
			return;
		}
		
		if (selection != null) {
			if (selection.getSelectionMode() == 1 && fSelectedItems.contains(selection)) {
				return;
			}
			// expand parents if necessary
			if (selection != null) {
				// Expands every ancestor up the getParent_2 chain so that the selected item can be
				// seen.
				for (OutlineItem parent = selection.getParent_2(); parent != null; parent = parent.getParent_2()) {
					parent.setExpanded(true);
				}
			}
			
			RedrawContext redraw = new RedrawContext();
			
			if (selection != fRoot && selection != null && ! selection.isDisposed()) {
				selection.setSelectionMode(1);
				fSelectedItems.addLast(selection);
				fLastSelectedItem = selection;
				// Purges the item from the selection list and from the last-selected and anchor
				// references when it is disposed, so these fields never keep a disposed item.
				selection.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						fSelectedItems.remove(selection);
						if (fLastSelectedItem == selection) {
							fLastSelectedItem = null;
						}
						if (fRangeSelectionStart == selection) {
							fRangeSelectionStart = null;
						}
					}
				});
			}
			
			redraw(redraw);
		}
		if (notify) {
			Event newEvent = new Event();	
			newEvent.item = selection;
			if (point != null) {
				newEvent.x = point.x;
				newEvent.y = point.y;
			}	
			// Listeners get the item (possibly null) plus x/y only when a point was supplied;
			// keyboard navigation passes null, so its events carry x = y = 0.
			notifyListeners(SWT.Selection, newEvent);
		}		
	}

	/**
	 * Returns a new array in selection order; changing it does not affect the selection.
	 */
	public OutlineItem[] getSelection() {
		return fSelectedItems.toArray(new OutlineItem[fSelectedItems.size()]);
	}
	
	public OutlineItem getLastSelectedItem() {
		return fLastSelectedItem;
	}
	
	public OutlineItem getItem(int index) {
		return fRoot.getItem(index);
	}
	
	public OutlineItem[] getItems() {
		return fRoot.getItems();
	}
	
	public int getItemCount() {
		return fRoot.getItemCount();
	}
	
	/**
	 * Looks up the item at the current vertical offset; null means the root itself is there, for
	 * example in its top inset or when the outline is empty.
	 */
	public OutlineItem getTopItem() {
		OutlineItem result = fRoot.findItemUnderY(fTransformation.getY());
		if (result == fRoot) {
			return null;
		}
		return result;
	}
	
	/**
	 * Scrolls so the item's content top sits topInset pixels below the top of the client area.
	 * Example: client y 0, root top inset 5 gives topInset 4. An item at viewport y 200 gives
	 * delta 196 and scroll(0, 196), so the item lands at 4. An item at -50 gives delta 54 and
	 * scroll(0, -54).
	 */
	public void setTopItem(OutlineItem item) {
		if (! item.isLayouted() || item.isDisposed()) {
			return;
		}
		
		Rectangle clientArea = getClientArea();
		Rectangle itemBounds = fTransformation.toViewPort(getContentBounds(item));
		
		// One pixel less than the root's top inset, and never negative.
		int topInset = Math.max(0, getRootItem().getInsets().top() - 1); 
		
		int delta = 0;
		if (itemBounds.y < clientArea.y) {
			//use top
			delta = clientArea.y - itemBounds.y + topInset;
		}
		else {
			//use bottom
			delta = itemBounds.y - clientArea.y - topInset;
			int newY = itemBounds.y - delta;
			if (newY < clientArea.y) {
				delta = Math.max(0, delta - clientArea.y - newY);
			}
			delta = -delta;
		}
		
		if (delta == 0) {
			return;
		}
		
		scroll(0, -delta);
	}
	
	/**
	 * Scrolls the least amount needed to show the item's content. It does nothing when the content
	 * is already fully visible or already covers the whole client area. Content taller than the
	 * area is aligned at its top if it starts lower, else at its bottom. Shorter content above the
	 * view is scrolled up to the top edge; content below is scrolled down until its bottom is
	 * visible. Example: client height 300 and content at y 280 with height 40 give scroll(0, 20).
	 */
	public void showItem(OutlineItem item) {
		if (! item.isLayouted() || item.isDisposed()) {
			return;
		}
		
		Rectangle clientArea = getClientArea();
		
		Rectangle itemBounds = fTransformation.toViewPort(getContentBounds(item));		
		Rectangle visible = clientArea.intersection(itemBounds);
		
		if (visible.y == itemBounds.y && visible.height == itemBounds.height) {
			return;
		}
		if (itemBounds.y <= clientArea.y && itemBounds.y + itemBounds.height >= clientArea.y + clientArea.height) {
			return;
		}
		
		int delta = 0;
		if (itemBounds.height >= clientArea.height) {
			if (itemBounds.y > clientArea.y) {
				//use top
				scroll(0, itemBounds.y - clientArea.y);
			}
			else {
				//use bottom (use content range)
				scroll(0, itemBounds.y + itemBounds.height - (clientArea.y + clientArea.height));
			}
		}
		else if (itemBounds.y < clientArea.y) {
			scroll(0, -(clientArea.y - itemBounds.y));
		}
		else {
			//use bottom
			delta = Math.max(0, itemBounds.y + itemBounds.height - (clientArea.y + clientArea.height));
			int newY = itemBounds.y - delta;
			if (newY < clientArea.y) {
				delta = Math.max(0, delta - clientArea.y - newY);				
			}
			scroll(0, delta);
		}		
	}
	
	public Widget getItem(int x, int y) {
		// x and y are display coordinates here, converted to control and then pane coordinates.
		Point pane = fTransformation.toPane(toControl(x, y));
		OutlineItem result = getRootItem().findItemUnder(pane);
		return result;
	}
	
	public IGObject getGObjectUnder(int x, int y) {
		// Unlike getItem(int, int), this expects control coordinates and converts them straight to
		// pane coordinates.
		Point pane = fTransformation.toPane(x, y);
		OutlineItem item = getRootItem().findItemUnder(pane);
		if (item == null) {
			return null;
		}
		
		return item.findGObjectUnder(pane);		
	}
	
	private Rectangle getContentBounds(OutlineItem item) {
		// Prefers the content's selection bounds over the full item bounds, so scrolling and
		// paging align on what is actually highlighted.
		return item.getContent() != null ? item.getContent().getSelectionBounds() : item.getBounds();
	}
	
	protected OutlineItem getRootItem() {
		return fRoot;
	}
	
	protected void setSortedChildren(OutlineItem[] sortedChildren) {
		fRoot.setSortedChildren(sortedChildren);
	}
	
	/**
	 * Disposing the widget disposes the whole item tree through the root.
	 */
	protected void handleDisposed(DisposeEvent e) {
		fRoot.dispose();
	}
		
	public AbstractTextEditor getCurrentTextEditor() {
		return fCurrentTextEditor;
	}

	
	public void removeAll() {
		// Redraw and relayout are suspended while all items are removed; the finally block
		// restores both, so relayout runs once the counter returns to zero even if removal throws.
		try {
			setRedraw(false);
			setRelayout(false);
			fRoot.removeAll();	
		}
		finally {
			setRelayout(true);
			setRedraw(true);
		}
	}
	
	/**
	 * Adds the listener to the collection of listeners who will
	 * be notified when items in the receiver are expanded or collapsed by sending
	 * it one of the messages defined in the <code>TreeListener</code>
	 * interface.
	 *
	 * @param listener the listener which should be notified
	 *
	 * @exception IllegalArgumentException <ul>
	 *    <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
	 * </ul>
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 *
	 * @see TreeListener
	 */
	public void addTreeListener (TreeListener listener) {
		checkWidget ();
		if (listener == null) {
			throw new IllegalArgumentException ();
		}
		// One TypedListener serves both Expand and Collapse, so the listener's treeExpanded or
		// treeCollapsed is chosen from the event type.
		TypedListener typedListener = new TypedListener (listener);
		addListener (SWT.Expand, typedListener);
		addListener (SWT.Collapse, typedListener);
	}
	
	/**
	 * Positive deltas move the view toward the end of the content. Existing pixels are copied
	 * within the client area, the offset is moved, and the scroll bars are marked for update on
	 * the next paint. Finally an active text editor is moved with its owner gadget, or hidden when
	 * the gadget has scrolled out of view.
	 */
	public void scroll(int deltaX, int deltaY) {
		if (deltaX == 0 && deltaY == 0) {
			return;
		}
		
		Rectangle clientArea = getClientArea();
		
		// Canvas.scroll copies the area at (0,0) to (-dx,-dy), so scrolling down by 20 shifts the
		// old pixels up by 20 and only the exposed strip is repainted.
		scroll(-deltaX, -deltaY, 0, 0, clientArea.width, clientArea.height, false);
		
		if (deltaX != 0) {
			fTransformation.moveX(deltaX);
			fCheckHorizontalScrollBarOnPaint = fTransformation.getX();
		}
		if (deltaY != 0) {
			fTransformation.moveY(deltaY);
			fCheckVerticalScrollBarOnPaint = fTransformation.getY();
		}
		
		if (fCurrentTextEditor != null) {
			if (fCurrentTextEditor.isActive()) {
				StyledText control = fCurrentTextEditor.getControl();
				if (!control.isDisposed()) {
					GText owner = fCurrentTextEditor.getOwner();
					Rectangle viewPort = fTransformation.toViewPort(owner.getBounds());					
					if (viewPort.intersects(getClientArea())) {
						// Becoming visible again also takes focus, so typing continues in the
						// editor after it scrolls back into view.
						control.setLocation(viewPort.x, viewPort.y);
						if (!control.getVisible()) {
							control.setVisible(true);
							control.setFocus();
						}						
					}
					else if(control.isVisible()) {
						control.setVisible(false);
					}
				}
			}
		}
	}
	
	/**
	 * Params are counting semaphore, not boolean values.
	 * 
	 * @param relayout
	 */
	public void setRelayout(boolean relayout) {
		// Example: false, false, true, true runs relayout only on the last call; calls must be
		// balanced for layout to resume.
		if (relayout) {
			fRelayoutCount--;
			if (fRelayoutCount == 0) {
				relayout();		
			}
		}
		else {
			fRelayoutCount++;
		}
	}
	
	public boolean isLayoutDeferred() {
		if (fRelayoutCount > 0) {
			return true;
		}
		return false;
	}
	
	protected int getMinimumWidth() {
		return MINIMUM_WIDTH;
	}
	
	/**
	 * With no width hint the outline asks for a width of 1, so the parent layout decides the real
	 * width; the height defaults to DEFAULT_HEIGHT.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(wHint == -1 ? 1 : wHint, hHint == -1 ? DEFAULT_HEIGHT : hHint);
	}
	
	protected int getMaximalHeight() {
		// Total content height, used as the vertical scroll range.
		return getRootItem().getHeight();
	}
	
	/**
	 * Lays out the root from the pane origin. The minimal width is recomputed when unknown or when
	 * changed is set. A first layout, or a changed one, uses the wider of the area and the minimal
	 * width. Otherwise the root is laid out again only if the area is wider than the root, or lies
	 * between the minimal and the current root width. Example: minimal 150 and root 400 give a new
	 * layout at 300 for area 300; area 100 keeps width 400 and a horizontal scroll bar.
	 */
	public void layout(boolean changed, boolean all) {
		checkWidget();
		
		Rectangle area = getClientArea();	
		
		if (fMinimalWidth == -1 || changed) {
			fMinimalWidth = Math.max(fRoot.computeMinimumWidth(), getMinimumWidth());
		}					
		
		if (! fRoot.isLayouted() || changed) {
			/*
			 * initial layout. Layout with the minimal
			 * size to avoid the expensive layout on resize.  
			 */
			fRoot.layout(0, 0, Math.max(area.width, fMinimalWidth), -1);
		}
		else {
			if (fRoot.getWidth() < area.width || (fMinimalWidth < area.width && area.width < fRoot.getWidth())) {
				fRoot.layout(0, 0, area.width, -1);
			}				
		}
		
		// The offset is reset to the origin; relayout and doControlResized restore the scroll
		// position afterwards.
		fTransformation.set(0, 0);
		if (fCurrentTextEditor != null) {
			if (fCurrentTextEditor.isActive() && !fCurrentTextEditor.getOwner().isDisposed())  {
				fCurrentTextEditor.adjustBounds(fTransformation);
			}
		}
		
		setCheckVerticalScrollBarOnPaint(fTransformation.getY());
		setCheckHorizontalScrollBarOnPaint(fTransformation.getX());
	}

	
	/**
	 * Called after a child changed size by deltaX/deltaY. If the changed item ends above the
	 * current offset, the offset moves with the change so visible rows do not jump. The offset is
	 * then pulled back whenever it would show space past the content end. Example: content 900,
	 * client height 300 and offset 750 give scrollDeltaY -150 and offset 600. A changed offset
	 * forces a full redraw; otherwise only the area collected in the redraw context is
	 * invalidated.
	 */
	protected void resized(OutlineItem resizedChild, int deltaX, int deltaY, OutlineItem origin, RedrawContext redraw) {
		Rectangle originBounds = origin.getBounds();
		Rectangle clientArea = getClientArea();
		boolean transformationChanged = false;
		
		if (deltaY != 0) {
			int startY = originBounds.y;
			int endY = startY + originBounds.height;
			int ty = fTransformation.getY();
			if (endY < ty) {
				//adjust endY <= ty
				
				fTransformation.moveY(deltaY);
				transformationChanged = true;
			}
			
			int scrollDeltaY = getMaximalHeight() - (fTransformation.getY() + clientArea.height);
			if (scrollDeltaY < 0) {
				//scroll down 
				fTransformation.moveY(scrollDeltaY);
				transformationChanged = true;
			}
			fCheckVerticalScrollBarOnPaint = fTransformation.getY();
		}
		if (deltaX != 0) {
			int startX = originBounds.x;
			int endX = startX + originBounds.width;
			int tx = fTransformation.getX();
			if (endX < tx) {
				//adjust endX <= tx
				fTransformation.moveX(deltaX);
				transformationChanged = true;
			}	
			
			int scrollDeltaX = fRoot.getBounds().width - (fTransformation.getX() + clientArea.width);
			if (scrollDeltaX < 0) {
				//scroll right 
				fTransformation.moveX(scrollDeltaX);
				transformationChanged = true;
			}
		}
		
		if (transformationChanged) {
			if (fCurrentTextEditor != null) {
				if (fCurrentTextEditor.isActive() && !fCurrentTextEditor.getOwner().isDisposed()) {
					fCurrentTextEditor.adjustBounds(fTransformation);
				}
			}		
			redraw();
		}
		else {
			redraw(redraw);
		}
	}
	
	/**
	 * Full layout that keeps the scroll position. It does nothing while deferred. The top item and
	 * old Y are remembered, layout() resets the offset, and then X goes to the top item's new x
	 * and Y back to the old value. Both are pulled back so no empty space shows past the content
	 * end. Example: content height 500, old Y 400 and client height 300 leave 100 below, a gap of
	 * 200, so Y becomes 200.
	 */
	public void relayout() {
		if (fRelayoutCount > 0) {
			return;								
		}
		
		Rectangle clientArea = getClientArea();
		OutlineItem topItem = getTopItem();
		int newX = 0;
		int newY = 0;
		if (topItem != null) {
			int oldY = fTransformation.getY();
			layout(true, false);
			Rectangle newBounds = topItem.getBounds();
			newX = newBounds.x;
			newY = oldY;		
			
			int restWidth = fRoot.getBounds().width - newX;
			int restHeight = getMaximalHeight() - newY;
			
			newX = Math.max(0, newX - Math.max(0, clientArea.width - restWidth));
			newY = Math.max(0, newY - Math.max(0, clientArea.height - restHeight));
		}
		else {
			layout(true, false);
		}

		getTransformation().set(newX, newY);															
		setCheckHorizontalScrollBarOnPaint(newX);
		setCheckVerticalScrollBarOnPaint(newY);
		redraw();
		if (fCurrentTextEditor != null) {
			if (fCurrentTextEditor.isActive() && !fCurrentTextEditor.getOwner().isDisposed()) {
				fCurrentTextEditor.adjustBounds(getTransformation());
				fCurrentTextEditor.getControl().setFocus();
			}	
		}
	}
	
	/**
	 * setValues takes selection, minimum, maximum, thumb, increment and page increment. Content
	 * taller than the area uses the content height as maximum and the area height as thumb, with
	 * one line per step. If the content fits but the view is still scrolled, the maximum is
	 * extended by the offset so the current position stays reachable. Otherwise the bar is reset
	 * and disabled.
	 */
	protected void checkVerticalScrollBar(int selection, int height) {
		ScrollBar verticalScrollBar = getVerticalBar();				
		if (verticalScrollBar != null) {
			int currentY = getTransformation().getY(); 
			if (getMaximalHeight() > height) {
				int fontHeight = fResources.getFontMetrics().getHeight(); 
				verticalScrollBar.setValues(selection, 0, getMaximalHeight(), height, fontHeight, getClientArea().height);																	
				verticalScrollBar.setEnabled(true);
			}
			else if (currentY > 0){
				int fontHeight = fResources.getFontMetrics().getHeight();
				int maxHeight = getMaximalHeight();
				verticalScrollBar.setValues(currentY, 0, maxHeight + currentY, maxHeight, fontHeight, getClientArea().height);
				verticalScrollBar.setEnabled(true);				
			}
			else {
				verticalScrollBar.setValues(0, 0, 0, 1, 1, 1);
				verticalScrollBar.setEnabled(false);
			}
		}				
	}
	
	/**
	 * Same as the vertical bar, using the root width as range and the average character width for
	 * both steps.
	 */
	protected void checkHorizontalScrollBar(int selection, int width) {
		ScrollBar horizontalScrollBar = getHorizontalBar();			
		if (horizontalScrollBar != null) {		
			if (fRoot.getWidth() > width) {
				int averageCharWidth = fResources.getFontMetrics().getAverageCharWidth();
				horizontalScrollBar.setValues(selection, 0, fRoot.getWidth(), width, averageCharWidth, averageCharWidth);																					
				horizontalScrollBar.setEnabled(true);
			}
			else {
				horizontalScrollBar.setValues(0, 0, 0, 1, 1, 1);
				horizontalScrollBar.setEnabled(false);		
			}
		}		
	}

	protected void setCheckHorizontalScrollBarOnPaint(int selection) {
		fCheckHorizontalScrollBarOnPaint = selection;
	}
	
	protected void setCheckVerticalScrollBarOnPaint(int selection) {
		fCheckVerticalScrollBarOnPaint = selection;
	}
	
	public void redraw(RedrawContext redraw) {
		// Invalidation of the collected area is left to the context, which gets the current
		// transformation and this control.
		redraw.invalidate(fTransformation, this, false);
	}
		

	public void redraw(IGObject object, boolean all) {
		// Converts the object's pane bounds to the viewport before invalidating them.
		Rectangle bounds = fTransformation.toViewPort(object.getBounds());
		redraw(bounds.x, bounds.y, bounds.width, bounds.height, all);
	}
	
	// Internal listeners
	
	void doControlResized(ControlEvent e) {
		// Drawing is suspended so the reset and restored scroll position never show in between.
		setRedraw(false);
		try {
			OutlineItem topItem = getTopItem();
			// Don't use relayout() here, so that the control contents stay visible.
			layout(true, true);
			if (topItem != null) {
				setTopItem(topItem); // restore the previous top item after the layout
			}
		}
		finally {
			setRedraw(true);
		}
	}
	
	void doPaint(PaintEvent e) {
		checkWidget ();
		
		// The damaged area is handed to the resources in pane coordinates, so item painting knows
		// which part is being repainted.
		fResources.setPaintPaneBounds(getTransformation().toPane(e.x, e.y, e.width, e.height));

		GC gc = e.gc;
		Color oldBackgroundColor = gc.getBackground();
		// The background is filled by hand because the canvas was created with NO_BACKGROUND.
		gc.setBackground(getBackground());
		gc.fillRectangle(e.x, e.y, e.width, e.height);
		gc.setBackground(oldBackgroundColor);
		gc.setAdvanced(true);
				
		fRoot.paint(e, fResources);
		
		// Scroll bars are updated only after painting, from the offsets queued by scroll, layout,
		// relayout and resized, and each pending value is then cleared.
		if (fCheckVerticalScrollBarOnPaint != -1) {
			checkVerticalScrollBar(fCheckVerticalScrollBarOnPaint, getClientArea().height);
			fCheckVerticalScrollBarOnPaint = -1;
		}
		
		if (fCheckHorizontalScrollBarOnPaint != -1) {
			checkHorizontalScrollBar(fCheckHorizontalScrollBarOnPaint, getClientArea().width);
			fCheckHorizontalScrollBarOnPaint = -1;			
		}
		
		// Painted last so the mark lies on top of the items.
		if (fInsertMarkItem != null && !fInsertMarkItem.isDisposed()) {
			doPaintInsertMark(e);			
		}
	}

	/**
	 * Draws a horizontal bar across the item at the mark edge, with short vertical ticks at both
	 * ends that reach into the neighbouring rows. Tick length is half the configured ending
	 * length, capped by the row heights. All GC settings are restored in the finally block.
	 */
	void doPaintInsertMark(PaintEvent event) {
		GC gc = event.gc;
		Color foreground = gc.getForeground();
		int antialias = gc.getAntialias();
		int lineWidth = gc.getLineWidth();
		try {
			int insertionLW = getOutlineResources().getInsertionMarkLineWidth();
			int endingLW = getOutlineResources().getInsertionMarkEndingLength() / 2;
			
			gc.setForeground(fResources.getInsertionMarkColor());				
			gc.setAntialias(SWT.ON);	
			
			Rectangle thisBounds = fTransformation.toViewPort(fInsertMarkItem.getBounds());
			
			int x = thisBounds.x; 
			int width = thisBounds.width;
			
			final int y; // subsequent lines
			final int up; // number of pixels up
			final int down; // number of pixels down
			if(fInsertMarkBefore) {
				OutlineItem previousItem = getPreviousVisibleItem(fInsertMarkItem);
				Rectangle previousBounds = previousItem != null ? fTransformation.toViewPort(previousItem.getBounds()) : null;
				// Without a neighbour the line moves half its width into the item so a thick line
				// is not cut off at the first or last row; e.g. width 3 moves it down by 1.
				y = thisBounds.y + (previousItem != null ? 0 : insertionLW / 2);
				up = Math.min(endingLW, previousBounds != null ? (thisBounds.y - previousBounds.y) : 0);
				down = Math.min(endingLW, thisBounds.height);
			} else {
				OutlineItem nextItem = getNextVisibleItem(fInsertMarkItem);
				Rectangle nextBounds = nextItem != null ? fTransformation.toViewPort(nextItem.getBounds()) : null;
				y = (thisBounds.y + thisBounds.height) + (nextItem != null ? 0 : -insertionLW / 2);
				up = Math.min(endingLW, thisBounds.height);
				down = Math.min(endingLW, nextBounds != null ? nextBounds.height : 0);
			}

			// top line:
			gc.setLineWidth(insertionLW);			
			gc.drawLine(x, y, x + width, y);
			
			// vertical lines:
			// line thickness is at most one pixel; may become blurred and/or offset a bit for some line/pixel width configurations
			gc.setLineWidth(Math.min(1, insertionLW / 2));			
			// Evaluates to 1 for even line widths and 0 for odd ones, shortening the downward tick
			// by one pixel when the width is even.
			final int subPixelCorrection = (insertionLW + 1) % 2; // don't truncate output
			gc.drawLine(x,             y - up, x,             y + down - subPixelCorrection);
			gc.drawLine(x + width - 1, y - up, x + width - 1, y + down - subPixelCorrection);
			
			// transverse lines:
			// may become blurred and/or offset a bit for some line/pixel width configurations
			gc.drawLine(x + 1,         y - up / 2 - (up   == 0 ? 0 : 1),  x + 1,         y + down / 2);
			gc.drawLine(x + width - 2, y - up / 2 - (up   == 0 ? 0 : 1),  x + width - 2, y + down / 2);
			
		} finally {
			gc.setLineWidth(lineWidth);
			gc.setForeground(foreground);
			gc.setAntialias(antialias);			
		}
		
	}
	
	/**
	 * Takes focus and ends any edit session, then finds the handler under the pointer. The
	 * selection changes now when at most one item is selected or the click hits an unselected
	 * item; otherwise it waits for doMouseUp. Text gadgets receive the press only when their item
	 * is the single selection, so the first click selects and a later click starts editing. The
	 * press is forwarded when that call returns the editor now held in fCurrentTextEditor.
	 */
	void doMouseDown(MouseEvent e) {
		setFocus();
		fMouseDown = true;
		if (fCurrentTextEditor != null) {
			if (fCurrentTextEditor.isActive()) {
				stopEditSession();				
			}
			fCurrentTextEditor = null;
		}
		
		Point pane = fTransformation.toPane(e.x, e.y);
		IEventHandler handler = fRoot.findEventHandlerUnder(pane, 2);
		fSelectionUpdatedOnMouseDown = fSelectedItems.size() <= 1 || (handler != null && handler.getOutlineItem() != null && !fSelectedItems.contains(handler.getOutlineItem()));
		if (fSelectionUpdatedOnMouseDown) {
			updateSelection(e, handler);
		}
		
		if (handler != null && !(handler instanceof GText)) {
			handler.handleMouseDown(e);
		}
		if (handler instanceof GText) {
			if (fSelectedItems.size() == 1 && fSelectedItems.get(0) == handler.getOutlineItem()) {
				IGadgetEditor editor = handler.handleMouseDown(e);
				if (fCurrentTextEditor != null && fCurrentTextEditor == editor) {
					fCurrentTextEditor.forwardMouseDown(e);
				}
			}
		}
	}
	
	void doMouseUp(MouseEvent e) {
		// Extra press and release pairs from a double click are ignored; doMouseDoubleClick
		// handles them.
		if (e.count >= 2) {
			return; //ignore multiple clicks
		}
		
		Point pane = fTransformation.toPane(e.x, e.y);
		IEventHandler handler = fRoot.findEventHandlerUnder(pane, 2);
		if (!fSelectionUpdatedOnMouseDown && fSelectedItems.size() > 1) {
			updateSelection(e, handler);
		}
		
		// Releases go to the editor only if the press also happened on this control.
		if (fCurrentTextEditor != null && fCurrentTextEditor.isActive() && fMouseDown) {
			fCurrentTextEditor.forwardMouseUp(e);
		}
		else if (handler != null) {
			handler.handleMouseUp(e);
		}
		fLastMouseUpPosition = new Point(e.x, e.y);
		fMouseDown = false;
	}

	private void updateSelection(MouseEvent e, IEventHandler handler) {
		// A click on empty space clears the selection and fires a Selection event with a null
		// item.
		if (handler == null) {
			// deselect
			clearSelection();
			updateSelection(null, null, true);
		}
		else if (! handler.isDisposed() && handler.requestsSelection()) {
			// Handlers that do not request selection leave the selection as it is.
			OutlineItem outlineItem = handler.getOutlineItem();
			
			// a click with another than the first button on an already selected item keeps the selection, unless MOD3 is pressed
			boolean ignore = (e.stateMask & SWT.MOD3) == 0 && e.button != 1 && ! fSelectedItems.isEmpty() && fSelectedItems.contains(outlineItem);
			
			if (!ignore) {
				// change selection
				if ((e.stateMask & SWT.MOD1) == 0 && (e.stateMask & SWT.MOD2) == 0) {
					//CTRL and SHIFT not pressed -> single select

					setSelectionByUserInteraction(outlineItem, SelectionMode.SINGLE, new Point(e.x, e.y));
				}
				else if ((e.stateMask & SWT.MOD1) != 0) {
					//CTRL pressed -> multi select
					setSelectionByUserInteraction(outlineItem, SelectionMode.MULTI, new Point(e.x, e.y));
				}
				else if ((e.stateMask & SWT.MOD2) != 0) {
					//SHIFT pressed -> range select
					setSelectionByUserInteraction(outlineItem, SelectionMode.RANGE, new Point(e.x, e.y));						
				}			
			}
		}
	}
	
	void doMouseDoubleClick(MouseEvent e) {
		// While an edit session started by a press here is active, the double click belongs to the
		// editor; otherwise it goes to the handler under the pointer.
		if (fCurrentTextEditor != null && fCurrentTextEditor.isActive() && fMouseDown) {
			fCurrentTextEditor.forwardMouseDoubleClick(e);
		}
		else {
			Point pane = fTransformation.toPane(e.x, e.y);
			IEventHandler handler = fRoot.findEventHandlerUnder(pane, 2);
			
			if (handler != null) {
				handler.handleMouseDoubleClick(e);
			}
		}
	}
	
	void doMouseMove(MouseEvent e) {	
		// Drags are forwarded to the editor, and hover tracking below still runs for the same
		// event.
		if (fCurrentTextEditor != null && fCurrentTextEditor.isActive() && fMouseDown) {
			// drag selection in textmode
			fCurrentTextEditor.forwardMouseMove(e);
		}
		Point pane = fTransformation.toPane(e.x, e.y);
		IEventHandler handler = fRoot.findEventHandlerUnder(pane, 2);		
		// The old handler gets its exit before the new one gets its enter, and disposed handlers
		// receive no exit.
		if (handler != fCurrentHandler) {
			if (fCurrentHandler != null && ! fCurrentHandler.isDisposed()) {
				fCurrentHandler.handleMouseExit(e);
			}
			fCurrentHandler = handler;
			if (fCurrentHandler != null) {
				fCurrentHandler.handleMouseEnter(e);
			}			
		}
	}

	protected void doKeyPressed(KeyEvent e) {
		// A lone Shift press is ignored so that it does not count as navigation.
		if (e.keyCode == SWT.SHIFT) {
			return;
		}
		
		SelectionMode mode = (e.stateMask & SWT.SHIFT) != 0 ? SelectionMode.RANGE : SelectionMode.SINGLE;
		OutlineItem oldSelection = fLastSelectedItem;
		
		if (e.keyCode == SWT.ARROW_DOWN) {
			doArrowDown(mode);
		}
		else if (e.keyCode == SWT.ARROW_UP) {
			doArrowUp(mode);
		}
		else if (e.keyCode == SWT.ARROW_RIGHT) {
			// Right expands a collapsed item that has children; otherwise it moves down like Arrow
			// Down.
			if (fLastSelectedItem != null && !fLastSelectedItem.getExpanded() && fLastSelectedItem.getItemCount() > 0) {
				doArrowRight();
			}
			else {
				doArrowDown(mode);
			}
		}
		else if (e.keyCode == SWT.ARROW_LEFT) {
			// Left collapses an expanded item; otherwise it moves up like Arrow Up.
			if (fLastSelectedItem != null && fLastSelectedItem.getExpanded()) {
				doArrowLeft();
			}
			else {
				doArrowUp(mode);
			}
		}
		else if (e.keyCode == SWT.HOME) {
			doHome(mode);
		}
		else if (e.keyCode == SWT.END) {
			doEnd(mode);
		}
		else if (e.keyCode == SWT.PAGE_UP) {
			doPageUp(mode);
		}
		else if (e.keyCode == SWT.PAGE_DOWN) {
			doPageDown(mode);
		}
		else {
			// Other keys return here, skipping the scroll into view below.
			return;
	    }
		
		// Only navigation that changed the last selected item scrolls it into view.
		if (fLastSelectedItem != null && oldSelection != fLastSelectedItem) {
			showItem(fLastSelectedItem);
		}
	}
	
	private void doArrowDown(SelectionMode mode) {
		// With nothing selected the first top-level item is chosen; at the last visible item
		// nothing changes.
		if (fLastSelectedItem == null && getItemCount() > 0) {
			setSelectionByUserInteraction(getItem(0), mode, null);
		}
		else {
			OutlineItem next = getNextVisibleItem(fLastSelectedItem);
			if (next != null) {
				setSelectionByUserInteraction(next, mode, null);
			}
		}
	}

	private void doArrowUp(SelectionMode mode) {
		// With nothing selected the last top-level item itself is chosen, not its deepest child as
		// in doEnd.
		if (fLastSelectedItem == null && getItemCount() > 0) {
			setSelectionByUserInteraction(getItem(getItemCount() - 1), mode, null);
		}
		else {
			OutlineItem previous = getPreviousVisibleItem(fLastSelectedItem);
			if (previous != null) {
				setSelectionByUserInteraction(previous, mode, null);
			}
		}
	}
	
	private void doArrowRight() {
		fLastSelectedItem.setExpanded(true, true);
	}
	
	private void doArrowLeft() {
		fLastSelectedItem.setExpanded(false, true);
	}
	
	private void doHome(SelectionMode mode) {
		if (getItemCount() > 0) {
			setSelectionByUserInteraction(getItem(0), mode, null);
		}
	}
	
	private void doEnd(SelectionMode mode) {
		if (getItemCount() == 0) {
			return;
		}
		// End selects the deepest visible descendant of the last top-level item, which is the last
		// row shown.
		OutlineItem last = getItem(getItemCount() - 1);
		setSelectionByUserInteraction(getDeepestChild(last), mode, null);
	}
	
	/**
	 * Looks one page above the bottom of the visible part of the current item. Example: client
	 * height 300 and a visible part at y 1000 to 1020 look at y 720. If the same item is found, it
	 * is taller than a page and the view scrolls up by a page less one line instead. If the found
	 * item starts above the page reach, its successor is taken unless that is the current item.
	 * When nothing is found, the first item is selected.
	 */
	private void doPageUp(SelectionMode mode) {
		if (getItemCount() == 0) {
			return;
		}
		
		OutlineItem item = fLastSelectedItem != null ? fLastSelectedItem : getTopItem();
				
		Rectangle area = getClientArea();
		Rectangle itemBounds = getContentBounds(item);
		Rectangle visibleBounds = fTransformation.toPane(area).intersection(itemBounds);
		
		OutlineItem newItem = null;
		
		newItem = fRoot.findItemUnderY(visibleBounds.y + visibleBounds.height - area.height);
						
		if (newItem == item) {
			scroll(0, -(area.height - getOutlineResources().getFontMetrics().getHeight()));
			return;			
		}
		else if (newItem != null && newItem != fRoot) {
			Rectangle newContentBounds = getContentBounds(newItem);
			if (newContentBounds.y < itemBounds.y + itemBounds.height - area.height) {
				OutlineItem newNewItem = getNextVisibleItem(newItem);
				if (newNewItem != item){
					newItem = newNewItem; //remain in the old area if can
				}
			}
		}
		else {
			newItem = getItem(0);
		}
		setSelectionByUserInteraction(newItem, mode, null);		
	}
	
	/**
	 * Looks one page below the top of the visible part of the current item; for the first item the
	 * root's top inset is subtracted. If the found item's bottom goes past one page from the
	 * current item, its predecessor is taken unless that is the current item. The same item means
	 * a tall item, so the view scrolls down by a page less one line. When nothing is found, the
	 * deepest last row is selected.
	 */
	private void doPageDown(SelectionMode mode) {
		if (getItemCount() == 0) {
			return;
		}
		
		OutlineItem item = fLastSelectedItem != null ? fLastSelectedItem : getTopItem();

		Rectangle area = getClientArea();
		Rectangle itemBounds = getContentBounds(item);
		Rectangle visibleBounds = fTransformation.toPane(area).intersection(itemBounds);
		
		OutlineItem newItem = null;
		
		Insets insets = fRoot.getInsets();
		boolean isFirstItem = fLastSelectedItem == getItem(0);
		
		newItem = fRoot.findItemUnderY(visibleBounds.y + (area.height - (isFirstItem ? insets.top() : 0)));
		
		if (newItem == item) {
			scroll(0, area.height - getOutlineResources().getFontMetrics().getHeight());
			return;						
		}
		else if (newItem != null && newItem != fRoot) {
			Rectangle newContentBounds = getContentBounds(newItem);
			if (newContentBounds.y + newContentBounds.height > itemBounds.y + area.height) {
				OutlineItem newNewItem = getPreviousVisibleItem(newItem);
				if (newNewItem != item){
					newItem = newNewItem; //remain in the old area if can
				}
			}
		}
		else {
			newItem = getDeepestChild(getItem(getItemCount() - 1));
		}
		
		setSelectionByUserInteraction(newItem, mode, null);		
	}
	
	/**
	 * Walks forward through visible items from `from` until it meets `to`, and if that fails walks
	 * backward. The result starts with `from` and follows walk order, so a backward range is
	 * returned bottom-up. When neither walk reaches `to`, the result is just `to`.
	 */
	public OutlineItem[] getVisibleItemRange(OutlineItem from, OutlineItem to) {	
		OutlineItem tmpFrom = from;	
		LinkedList<OutlineItem> tmp = new LinkedList<OutlineItem>();
		tmp.add(tmpFrom);
		for (OutlineItem item = null; (item = getNextVisibleItem(tmpFrom)) != null; tmpFrom = item) {
			tmp.add(item);
			if (item.equals(to)) {
				return tmp.toArray(new OutlineItem[tmp.size()]);
			}
		}
		
		tmpFrom = from;
		tmp.clear();
		tmp.add(tmpFrom);
		for (OutlineItem item = null; (item = getPreviousVisibleItem(tmpFrom)) != null; tmpFrom = item) {
			tmp.add(item);
			if (item.equals(to)) {
				return tmp.toArray(new OutlineItem[tmp.size()]);
			}
		}	
		return new OutlineItem[]{to};
	}
			
	public OutlineItem getPreviousVisibleItem(OutlineItem item) {
		// Skips rows that are not selectable, returning null when none remains above.
		OutlineItem result = getPreviousItem(item);
		while (result != null && !result.isSelectable()) {
			result = getPreviousItem(result);
		}
		return result;
	}
	
	/**
	 * Display-order predecessor. For a first child this is its parent, never the root. Otherwise
	 * it is the deepest visible selectable descendant of the previous sibling, and when that
	 * subtree has none the search continues before that sibling. A returned parent may be
	 * unselectable; getPreviousVisibleItem filters those out.
	 */
	public OutlineItem getPreviousItem(OutlineItem item) {
		OutlineItem parent = item.getParentIncludingRoot();
		if (parent == null) {
			return null;
		}
		int index = parent.indexOf(item);
		OutlineItem previous = index == 0 ? null : parent.getItem(index - 1);
		if (previous == null) {
			if (parent != fRoot) {
				return parent;
			}
			return null;
		}
		
		OutlineItem deepestChild = getDeepestChild(previous);
		if (deepestChild != null) {
			return deepestChild;
		}
		return getPreviousItem(previous);
	}

	public OutlineItem getNextVisibleItem(OutlineItem item) {
		// Skips rows that are not selectable, returning null when none remains below.
		OutlineItem result = getNextItem(item);
		while (result != null && ! result.isSelectable()) {
			result = getNextItem(result);
		}
		return result;		
	}
	
	private OutlineItem getNextItem(OutlineItem item) {
		//first child if the item is expanded, otherwise the next sibling of the item or of one of its parents
		if (item.getExpanded() && item.getItemCount() > 0) {
			return item.getItem(0);
		}
		// Climbs toward the root until some ancestor has a later sibling; e.g. the last child of
		// the last child of A leads to A's next sibling.
		for (OutlineItem parent; (parent = item.getParentIncludingRoot()) != null; item = parent) {
			int index = parent.indexOf(item);
			if (index < parent.getItemCount() - 1) {
				return parent.getItem(index + 1);
			}
		}
		return null;		
	}
	
	/**
	 * Last selectable row shown for the item's subtree. Collapsed or childless items return
	 * themselves if selectable, expanded ones scan their children from the end, and null means
	 * nothing in the subtree is selectable.
	 */
	private OutlineItem getDeepestChild(OutlineItem item) {
		if (!item.getExpanded() || item.getItemCount() == 0) {
			//return if item is the deepest visible, otherwise take next parent
			if (item.isSelectable()) {
				return item;
			}
			return null;
		}
		OutlineItem[] children = item.getItems();
		for (int i = children.length -1; i >= 0; i--) {
			OutlineItem deepestChild = getDeepestChild(children[i]);
			if (deepestChild != null) {
				return deepestChild;
			}
		}
		return null;
	}
	
	public void addGadgetEditorActivationListener(IGadgetEditorActivationListener listener) {
		fGadgetEditorActivationListeners.add(listener);
	}
	
	private void fireActivated(IGadgetEditor editor) {
		// Listeners receive the editor as given, which may be null.
		Object[] listeners = fGadgetEditorActivationListeners.getListeners();
		for (int i = 0; i< listeners.length; i++)
			((IGadgetEditorActivationListener)listeners[i]).activated(editor);
	}
	
	public void removeGadgetEditorActivationListener(IGadgetEditorActivationListener listener) {
		fGadgetEditorActivationListeners.remove(listener);
	}
	
	private void fireDeactivated(IGadgetEditor editor) {
		Object[] listeners = fGadgetEditorActivationListeners.getListeners();
		for (int i = 0; i< listeners.length; i++)
			((IGadgetEditorActivationListener)listeners[i]).deactivated(editor);		
	}

	/**
	 * Any running session is stopped first, which fires deactivated. The subclass hook then
	 * creates the editor, listeners are told, and the editor gets focus; listeners are told even
	 * when the hook returns null.
	 */
	public final IGadgetEditor startEditSession(GText owner) {
		stopEditSession();
		fCurrentTextEditor = doStartEditSession(owner);
		fireActivated(fCurrentTextEditor);	
		if (fCurrentTextEditor != null) {
			fCurrentTextEditor.setFocus();
		}
		return fCurrentTextEditor;
	}
	
	/**
	 * Allows subclasses to provide edit sessions for the given text gadget.
	 */
	protected AbstractTextEditor doStartEditSession(GText owner) {
		return null;
	}

	public void storeData() {
		// Lets the active editor save its data without ending the session.
		if (fCurrentTextEditor != null) {
			fCurrentTextEditor.storeData();
		}
	}	
	
	public void stopEditSession() {
		// Deactivation is announced even when no session is active, with a null editor; after the
		// editor stops, the canvas takes focus back.
		fireDeactivated(fCurrentTextEditor);	
		if (fCurrentTextEditor != null) {
			fCurrentTextEditor.stopEditSession();
			fCurrentTextEditor = null;
			setFocus(); // textEditor is removing the focus on dispose
		}
	}
	public void cancelEditSession() {
		// Same sequence as stopEditSession, except the editor's cancelEditSession is called
		// instead of its stopEditSession.
		fireDeactivated(fCurrentTextEditor);	
		if (fCurrentTextEditor != null) {
			fCurrentTextEditor.cancelEditSession();
			fCurrentTextEditor = null;
			setFocus(); // textEditor is removing the focus on dispose
		}
	}

	public void setTextEditorFullSelection() {
		if (fCurrentTextEditor != null)
			fCurrentTextEditor.setFullSelection();
	} 
	
	// API for IGadgetEditors:
	
	public void hookContextMenu(IMenuListener listener) {};
	/**
	 * Empty hook for moving an edit between gadgets; subclasses supply the behaviour.
	 */
	void transferEdit(Gadget from, Gadget to) {};

	/**
	 * The base outline returns no editor for a press; subclasses may return one.
	 */
	public IGadgetEditor handleMouseDown(IEventHandler receiver, MouseEvent e) {
		return null;	
	}
	public void handleMouseUp(IEventHandler receiver, MouseEvent e) {};	
	public void handleMouseDoubleClick(IEventHandler receiver, MouseEvent e) {};
	public void handleMouseMove(IEventHandler receiver, MouseEvent e) {};

	public void handleMouseEnter(IEventHandler receiver, MouseEvent e) {};
	public void handleMouseExit(IEventHandler receiver, MouseEvent e) {};	
	public void handleContextMenuShown(IEventHandler receiver, Menu menu, MenuEvent e) {};

	/**
	 * Empty hook called when a handler stops.
	 */
	public void stop(IEventHandler receiver) {};	

	/**
	 * 
	 * @param effect the drop feedback effect
	 * @param x x of the mouse in display coordinates
	 * @param y y of the mouse in display coordinates
	 * @see OutlineDropTargetEffect
	 */
	public void showDropTargetEffect(int effect, int x, int y) {
		// Drop feedback moves only the highlight to the item under the pointer. It never changes
		// fSelectedItems or fires events, but it does rewrite fLastSelectedItem. Leaving a
		// highlighted item also ends any running edit session.
		Point pane = fTransformation.toPane(toControl(x, y));
		OutlineItem item = getRootItem().findItemUnder(pane);
		if (item != fLastSelectedItem) {
			if (fLastSelectedItem != null && ! fLastSelectedItem.isDisposed()) {
				if (fCurrentTextEditor != null) {
					fCurrentTextEditor.stopEditSession();
					fCurrentTextEditor = null;
				}			
				fLastSelectedItem.setSelectionMode(0);
			}
			
			fLastSelectedItem = item;
			
			if (fLastSelectedItem != null && ! fLastSelectedItem.isDisposed()) {
				fLastSelectedItem.setSelectionMode(1);
			}
		}
	}

}

package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEffect;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Widget;

/**
 * Provides visual feedback when a drag and drop operation occurs.  Feedback is dependent on the value of the
 * feedback field in the DropTargetEvent.
 * 
 * Possible values include:  {@link DND#FEEDBACK_NONE}, {@link DND#FEEDBACK_SELECT}, {@link DND#FEEDBACK_INSERT_BEFORE}
 * {@link DND#FEEDBACK_INSERT_AFTER}, and {@link #FEEDBACK_UNDERLAY_CHILDREN} 
 * Feedback may also be or'ed together **/
public class OutlineDropTargetEffect extends DropTargetEffect {
	
	/**
	 * NONE means the effect is waiting out the scroll hysteresis rather than scrolling.
	 */
	private enum ScrollDirection { NONE, UP, DOWN }
	
	// Value for DND events indicating that elements should be drawn "underlay" its children as in a tree
	public static final int FEEDBACK_UNDERLAY_CHILDREN = 32;

	// Hysteresis for scrolling in 1/1000 seconds
	static final int SCROLL_HYSTERESIS = 200;

	// Hysteresis for expanding in 1/1000 seconds
	static final int EXPAND_HYSTERESIS = 1000;

	// The points gained per new scroll in pixel. 
	// In the default case the scroll speed is 5- or 15-points per scroll.
	public static final int DEFAULT_SCROLL_DELIMITER	  = 40; // initiate scroll within 40 pixel
	public static final int DEFAULT_SCROLL_DELIMITER_FAST = 20; // the fastest scroll speed will be initiated within 20 pixel
	public static final int DEFAULT_SCROLL_SPEED_SLOW	  = 5;
	public static final int DEFAULT_SCROLL_SPEED_FAST	  = 15;
	public static final int SCROLL_FREQUENCY = 50; // in milliseconds

	OutlineItem fScrollItem = null; // Used to check for scrolling
	long fScrollBeginTime; // Beginning of the expectation of the scrolling
	long fScrollActualTime;
	int fScrollSpeed = 1;
	ScrollDirection fScrollDirection = ScrollDirection.NONE; // Current scroll direction
	OutlineItem fExpandItem = null; // Used to check for expanding
	long fExpandBeginTime = 0; // Beginning of the expectation of the expanding
	
	OutlineItem fInsertItem; // Last target item
	OutlineItem fUnderlayItem; // Active underlay item
	OutlineItem[] fSelectedItems; // save this for unselecting items after highlighting

	private int fScrollZone = DEFAULT_SCROLL_DELIMITER;
	private int fScrollZoneFast = DEFAULT_SCROLL_DELIMITER_FAST;
	private int fMaxScrollSpeed = DEFAULT_SCROLL_SPEED_SLOW;
	private int fMaxScrollSpeedFast = DEFAULT_SCROLL_SPEED_FAST;

	public OutlineDropTargetEffect(Outline outline) {
		super(outline);
	}

	public void setScrollZone(int scrollZone, int fastScrollZone){
		// The fast zone lies inside the slow zone, so it may not be wider.
		Assert.isLegal(scrollZone >= fastScrollZone);
		fScrollZone = scrollZone;
		fScrollZoneFast = fastScrollZone;
	}

	public void setScrollSpeed(int scrollSpeed, int fastScrollSpeed){
		Assert.isLegal(scrollSpeed <= fastScrollSpeed);
		fMaxScrollSpeed = scrollSpeed;
		fMaxScrollSpeedFast = fastScrollSpeed;
	}

	/**
	 * Select and underlay feedback suppress both insert marks, and INSERT_BEFORE wins over
	 * INSERT_AFTER. For example, SELECT | INSERT_AFTER becomes SELECT.
	 */
	int checkEffect(int feedback) {
		// Clear INSERT_BEFORE and INSERT_AFTER if selected
		if ((feedback & DND.FEEDBACK_SELECT) != 0) {
			feedback = feedback & ~DND.FEEDBACK_INSERT_AFTER & ~DND.FEEDBACK_INSERT_BEFORE;
	}
		// Clear INSERT_BEFORE and INSERT_AFTER if tree underlay is enabled
		if ((feedback & FEEDBACK_UNDERLAY_CHILDREN) != 0) {
			feedback = feedback & ~DND.FEEDBACK_INSERT_AFTER & ~DND.FEEDBACK_INSERT_BEFORE;
		}
		// Insert before and insert after exclude each other
		if ((feedback & DND.FEEDBACK_INSERT_BEFORE) != 0) {
			feedback &= ~DND.FEEDBACK_INSERT_AFTER;
		}
	return feedback;
}

	public void dragEnter(DropTargetEvent event) {
		clearFields();
		// The selection is read after clearFields, which nulls it, so it can be restored after
		// highlight feedback.
		fSelectedItems = ((Outline)getControl()).getSelection();
	}
	
	/**
	 * Re-initialize cached fields.
	 */
	private void clearFields() {
		fScrollBeginTime = 0;
		fScrollItem = null; 
		fExpandBeginTime = 0; 
		fExpandItem = null; 
		fInsertItem = null; 
		fSelectedItems = null;
	}

	public void dragLeave(DropTargetEvent event) {
		// Clear any selection feedback from being dragged over the tree
		Outline outline = (Outline) getControl();
		clearSelection(outline);
		// Must follow clearSelection, which still needs fSelectedItems to restore the selection.
		clearFields();
		outline.setInsertMark(null, false);		
		if (fUnderlayItem != null) {
			fUnderlayItem.setShowTreeUnderlay(false);
			fUnderlayItem = null;
		}
	}
	
	public void dragOver(DropTargetEvent event) {
		Outline outline = (Outline)getControl();
		int effect = checkEffect(event.feedback);
		OutlineItem item = (OutlineItem)event.item;
		// Turning scroll feedback off resets the timer, so re-enabling it waits the full
		// hysteresis again.
		if ((effect & DND.FEEDBACK_SCROLL) == 0) {
			fScrollBeginTime = 0;
			fScrollItem = null;
		}
		else {
			int y = outline.toControl(event.x, event.y).y;
			// Check if scrolltime has expired and if we are still waiting for scrolling
			if (fScrollDirection == ScrollDirection.NONE && item != null && fScrollItem == item && fScrollBeginTime != 0) {
				if (System.currentTimeMillis() >= fScrollBeginTime) {
					if (y < fScrollZone) {
						fScrollDirection = ScrollDirection.UP;
						fScrollSpeed = Math.min(1, outline.getTransformation().getY());
						outline.scroll(0, - fScrollSpeed);
					} else if (y > outline.getBounds().height - fScrollZone) {
						fScrollDirection = ScrollDirection.DOWN;
						// A speed of 0 stops scrolling once the visible area reaches past the root
						// item's height.
						if (outline.getTransformation().getY() + outline.getClientArea().height - outline.getRootItem().getHeight() > 0)
							fScrollSpeed = 0;
						else
							fScrollSpeed = 1;
						outline.scroll(0, fScrollSpeed);
					}
					fScrollActualTime = System.currentTimeMillis();
				}
			} 
			// If we are already scrolling, only scroll, if particular ScrollFrequency time has elapsed
			else if (item != null && fScrollDirection == ScrollDirection.UP && y < fScrollZone || 
					fScrollDirection == ScrollDirection.DOWN && y > outline.getBounds().height - fScrollZone) {
				// Later steps happen at most once every SCROLL_FREQUENCY ms.
				if (System.currentTimeMillis() >= fScrollActualTime + SCROLL_FREQUENCY) {
					// Between the slow and fast zones the speed rises by 1 up to fMaxScrollSpeed.
					// Nearer the edge it rises by 5 while below fMaxScrollSpeedFast.
					if (y >= fScrollZoneFast && y <= outline.getBounds().height - fScrollZoneFast) {
						if (fScrollSpeed > fMaxScrollSpeed) {
							fScrollSpeed = fMaxScrollSpeed;
						}
						if (fScrollSpeed < fMaxScrollSpeed) {
							fScrollSpeed++;
						}	
					}
					else if (fScrollSpeed < fMaxScrollSpeedFast) {
						fScrollSpeed += 5;
					}
					if (fScrollDirection == ScrollDirection.UP) {
						// Upward steps are capped at the current vertical offset so the view stops
						// at the top.
						fScrollSpeed = Math.min(fScrollSpeed, outline.getTransformation().getY());
						outline.scroll(0, - fScrollSpeed);
					}
					else {
						if (outline.getTransformation().getY() + outline.getClientArea().height - outline.getRootItem().getHeight() > 0)
							fScrollSpeed = 0;
						outline.scroll(0, fScrollSpeed);
					}		
					fScrollActualTime = System.currentTimeMillis();
				}				
			}
			else {
				// Otherwise: start scroll expiration time
				fScrollSpeed = 0;
				fScrollBeginTime = System.currentTimeMillis()+ SCROLL_HYSTERESIS;
				fScrollItem = item;
				fScrollDirection = ScrollDirection.NONE;
			}
		}
		if ((effect & DND.FEEDBACK_EXPAND) == 0) {
			fExpandBeginTime = 0;
			fExpandItem = null;
		}
		else {
			// A collapsed item expands after a hover of EXPAND_HYSTERESIS ms on it. The timer then
			// resets, so it fires once per hover.
			if (item != null && fExpandItem == item && fExpandBeginTime != 0) {
				if (System.currentTimeMillis() >= fExpandBeginTime) {
					if (!item.getExpanded()) {
						item.setExpanded(true, true);
					}
					fExpandBeginTime = 0;
					fExpandItem = null;
				}
			} else {
				// start expand expiration time
				fExpandBeginTime = System.currentTimeMillis() + EXPAND_HYSTERESIS;
				fExpandItem = item;
			}
		}

		boolean submarining = (effect & FEEDBACK_UNDERLAY_CHILDREN) != 0;
		// Select item
		if ((effect & DND.FEEDBACK_SELECT) != 0) {
			OutlineItem lastSelected = outline.getLastSelectedItem();
			Point pos = outline.getTransformation().toPane(outline.toControl(event.x, event.y));
			// If there is a previously selected item and the target differs from it, highlight it
			if (lastSelected != null && item != lastSelected && item != null && item.getContent() != null && 
				(submarining || item.getContent().getBounds().contains(pos.x, pos.y))) {
				// clear selection
				clearSelection(outline);
				
				// update selection to contain last selected item as last item
				OutlineItem[] selection = new OutlineItem[fSelectedItems.length];
				System.arraycopy(fSelectedItems, 0, selection, 0, fSelectedItems.length);
				selection[selection.length -1] = lastSelected;
				outline.setSelection(selection);
			}
		}
		else {
			clearSelection(outline);
		}

		// Underlay children
		if (submarining) {
			// At most one item shows the underlay. The old one is released before the new one is
			// shown.
			if (fUnderlayItem != item && item != null) {
				// Release old underlay item
				if (fUnderlayItem != null) {
					fUnderlayItem.setShowTreeUnderlay(false);
					fUnderlayItem = null;
				}
				// Show underlay for new item
				item.setShowTreeUnderlay(true);
				fUnderlayItem = item;
			}

		} else {
			// Release old underlay item
			if (fUnderlayItem != null) {
				fUnderlayItem.setShowTreeUnderlay(false);
				fUnderlayItem = null;
			}
		}

		// The root item never gets an insert mark. The flag chooses before or after.
		if ((effect & (DND.FEEDBACK_INSERT_AFTER | DND.FEEDBACK_INSERT_BEFORE)) != 0 && item != null && item != outline.getRootItem())
			outline.setInsertMark(item, (effect & DND.FEEDBACK_INSERT_BEFORE) != 0);
		else
			outline.setInsertMark(null, false);
	}

	/**
	 * Clears any previous item selection. This is used to remove feedback
	 * as to what the item is dropping on.
	 * @param outline
	 */
	private void clearSelection(Outline outline) {
		// An active edit session is stopped before the saved selection is restored.
		OutlineItem lastSelected = outline.getLastSelectedItem();
		if (lastSelected != null) {
			AbstractTextEditor editor = outline.getCurrentTextEditor();
			 // if editor is active, stop edit session
			if (editor != null) {
				editor.stopEditSession();
				editor = null;
			}
		}
		if (fSelectedItems != null)
			outline.setSelection(fSelectedItems);
	}

	@Override
	public Widget getItem(int x, int y) {
		// An Outline resolves its own items from the coordinates. Other controls use the default
		// lookup.
		if(getControl() instanceof Outline) {
			return((Outline)getControl()).getItem(x, y);
	}
		return super.getItem(x, y);
}

}

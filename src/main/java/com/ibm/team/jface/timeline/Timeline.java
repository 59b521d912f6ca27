/*
 * Draws a canvas that shows one integer value per primary-scale slot as gradient bars, with a
 * primary scale below, an optional secondary scale above and a selector box over a chosen date
 * range. Bars, scales, the today marker and the selector are drawn only after setValues has stored
 * the visible range, the scales and the values, seeded the selection and resized the scale strips.
 * getBarArea, getLocation, getBounds and getRange map between pixels and dates, and every painter
 * and mouse handler uses them. Mouse handlers set drag flags on press, use them on move and clear
 * them on release or exit. Each selection change goes through setSelection, which repaints at once
 * and notifies listeners.
 */
package com.ibm.team.jface.timeline;

import com.ibm.icu.util.Calendar;
import com.ibm.team.jface.DoubleBufferPainter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Timeline is a versatile control which shows values and allows the user
 * to select a part of the range. It consists of
 * - a bar with a -gradient- background which shows the values, e.g. commit count per date
 * - a main time-scale (bottom of timeline)
 * - a secondary time-scale (top of timeline)
 * - a selector box which appears within the bar and allows the user to select a subset of the range
 *
 * To use a Timeline, at least one Scale and a range are required, see
 * {@link #setValues(Range, Scale, Scale, int[])}.
 */
public class Timeline extends Canvas {

	// Single scale
	private static final int GAP = 0;
	/**
	 * Horizontal inset on each side of a bar within its tick slot; drawBars takes 2 * BAR_GAP + 2
	 * pixels off the slot width.
	 */
	private static final int BAR_GAP = 5;

	// Bar size
	private static final int BAR_MARGIN_TOP = 5;

	// Scale size
	private static final int DEFAULT_SCALE_AREA_HEIGHT = 12;
	/**
	 * Height of the bottom scale strip; updateScaleHeight sets it to the tallest relevant font
	 * height plus SCALE_TEXT_GAP, and getBarArea and drawBackground subtract it.
	 */
	private int fPrimaryScaleHeight = DEFAULT_SCALE_AREA_HEIGHT;
	/**
	 * getBarArea subtracts this even without a secondary scale, so the top strip keeps its default
	 * 12 pixels and still holds the today arrow.
	 */
	private int fSecondaryScaleHeight = DEFAULT_SCALE_AREA_HEIGHT;

	// Check marks on scale
	private static final int TICK_HEIGHT = 4;

	/**
	 * drawSelector widens the selector to at least this many pixels, so a very short selection
	 * stays visible and can be grabbed.
	 */
	private static final int SELECTOR_MIN_WIDTH = 10;

	// Scale behavior
	private static final int SCALE_TEXT_GAP = 6;

	// Selector behavior
	private static final int SELECTOR_RESIZE_AREA = 3;

	/**
	 * Moves primary-scale text down below the tick marks; the centered-text case also adds it to
	 * the x position.
	 */
	private static final int PRIMARY_SCALE_TEXT_MARGIN_TOP = 2;
	/**
	 * getBounds extends its rectangle this far above and below the bar area, so the selector frame
	 * overlaps the bar edges; drawBars and drawScale use only its x and width.
	 */
	private static final int SELECTOR_OVERLAP = 2;

	// Data
	private Scale fPrimaryScale;
	/**
	 * Optional; when null, only the primary scale is drawn.
	 */
	private Scale fSecondScale;
	/**
	 * Full date span mapped onto the bar width; every coordinate conversion divides by its length.
	 */
	private Range fVisibleRange;
	/**
	 * drawBars takes these in order, one for each primary slot that overlaps the visible range.
	 */
	private int[] fValues;

	// Selector data
	private Rectangle fSelectorRect;
	/**
	 * Selected range in date units and the source of truth for the selector; fSelectorRect is
	 * derived from it by setSelection.
	 */
	private Range fCachedSelectedRange;
	/**
	 * True once a press or drag has already changed the selection, so onMouseUp does not also
	 * select the tick under the pointer; cleared on mouse up and exit.
	 */
	private boolean fBlockSelection;
	/**
	 * onMouseDown sets at most one of the three drag flags; onMouseMove uses it to shift the whole
	 * selection or move one edge.
	 */
	private boolean fMouseDownOverSelectorContent;
	private boolean fMouseDownOverSelectorLeftBorder;
	private boolean fMouseDownOverSelectorRightBorder;
	/**
	 * Tick range under the pointer at press time; a content drag moves it forward after each
	 * accepted shift, so offsets are measured from the last step.
	 */
	private Range fMouseDownRange;

	// General
	private boolean fHasFocus;
	/**
	 * Kept free of duplicates by addTimelineSelectionListener.
	 */
	private List<TimelineSelectionListener> fSelectionListeners;
	/**
	 * The LocalResourceManager is tied to this control, so colors it allocates are released when
	 * the control is disposed.
	 */
	private TimelineColors fColors;

	public Timeline(Composite parent, int style) {
		// NO_BACKGROUND stops SWT from clearing before a paint; onPaint fills the whole client
		// area itself.
		super(parent, style | SWT.NO_BACKGROUND);
		fSelectionListeners = new ArrayList<TimelineSelectionListener>();
		fColors = TimelineColors.createInstance(new LocalResourceManager(JFaceResources.getResources(), this));
		// Painting reaches onPaint through the DoubleBufferPainter doPaint hook.
		new DoubleBufferPainter(this) {
			@Override
			public void doPaint(PaintEvent event) {
				Timeline.this.onPaint(event);
			}
		};

		// Each listed event type gets its own listener, and all of them hand the event to onEvent.
		int[] eventTypes = new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp, SWT.MouseDoubleClick, SWT.MouseExit, SWT.Resize, SWT.Traverse, SWT.FocusIn,
				SWT.FocusOut };
		for (int i= 0; i < eventTypes.length; i++) {
			addListener(eventTypes[i], new Listener() {
				public void handleEvent(Event event) {
					onEvent(event);
				}
			});
		}

		// Screen readers get a name built from the range under the mouse cursor.
		getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				onGetName(e);
			}
		});

	}

	private void onFocus(boolean gained) {
		// drawSelector reads this to draw a focus rectangle, so a repaint follows.
		fHasFocus = gained;
		redraw();
	}

	private void onGetName(AccessibleEvent e) {
		// The cursor position is in display coordinates and must be converted to control
		// coordinates before getRange, which expects x relative to the bar.
		Point cursorLocation = getDisplay().getCursorLocation();
		cursorLocation = toControl(cursorLocation);
		Range range = getRange(cursorLocation.x);
		if (range == null) {
			e.result = Messages.Timeline_EVENT_LOG_TIMELINE;
		} else {
			e.result = range.toString();
		}
	}

	/**
	 * Fill values into the timeline and redraw
	 *
	 * @param range Range which the timeline shows
	 * @param primaryScale Primary scale (required)
	 * @param secondaryScale Seconday scale (optional)
	 * @param values Values that are shown in the bar
	 */
	public void setValues(Range range, Scale primaryScale, Scale secondaryScale, int[] values) {
		// None of the arguments is checked for null; later calls such as setSelection and getRange
		// rely on the range and primary scale being set here.
		fVisibleRange = range;
		fPrimaryScale = primaryScale;
		fSecondScale = secondaryScale;
		fValues = values;

		// Only the first call seeds the selection with the whole range; later calls keep the
		// existing selection.
		if (fCachedSelectedRange == null) {
			fCachedSelectedRange = new Range(range);
		}

		// Scale heights must be updated before painting, because getBarArea and so every position
		// depends on them.
		updateScaleHeight();
		redraw();
		// update() after redraw() paints synchronously instead of waiting for the event loop.
		update();
	}

	private void updateScaleHeight() {
		// Starts from the system font height and raises it to the largest font of any tick
		// overlapping the visible range; for example, a 9 system font and one 12 tick font give 12
		// + 6 = 18.
		Font defaultFont = getDisplay().getSystemFont();

		if (fPrimaryScale != null) {
			int maxHeight = defaultFont.getFontData()[0].getHeight();
			for (int i = 0; i < fPrimaryScale.getTickCount(); i++) {
				Range tickRange = fPrimaryScale.getRange(i);
				if (fVisibleRange.overlaps(tickRange)) {
					Font f = fPrimaryScale.getFont(i);
					if (f != null) {
						maxHeight = Math.max(maxHeight, f.getFontData()[0].getHeight());
					}
				}
				fPrimaryScaleHeight = maxHeight + SCALE_TEXT_GAP;
			}
		}

		if (fSecondScale != null) {
		 	int maxHeight = defaultFont.getFontData()[0].getHeight();
			for (int i = 0; i < fSecondScale.getTickCount(); i++) {
				Range tickRange = fSecondScale.getRange(i);
				if (fVisibleRange.overlaps(tickRange)) {
					Font f = fSecondScale.getFont(i);
					if (f != null) {
						maxHeight = Math.max(maxHeight, f.getFontData()[0].getHeight());
					}
				}
				fSecondaryScaleHeight = maxHeight + SCALE_TEXT_GAP;
			}
		}
	}

	/**
	 * Add a timeline selection listener, which is notifed when the selector is placed
	 *
	 * @param listener TimelineSelectionListener to add
	 */
	public void addTimelineSelectionListener(TimelineSelectionListener listener) {
		// contains uses equals, so an equal listener added twice is kept once.
		if (!fSelectionListeners.contains(listener)) {
			fSelectionListeners.add(listener);
		}
	}

	/**
	 * Remove a timeline selection listener, which is notifed whenever the selector is placed
	 *
	 * @param listener TimelineSelectionListener to remove
	 */
	public void removeTimelineSelectionListener(TimelineSelectionListener listener) {
		fSelectionListeners.remove(listener);
	}

	/**
	 * Returns the selected range or null if nothing is selected. The Range
	 * includes the date selected, but not exceed the date
	 *
	 * @return Selected range or null
	 */
	public Range getSelection() {
		if (fCachedSelectedRange == null) {
			return null;
		}
		// Returns a copy, so callers such as onMouseMove can call setStart/setEnd on it without
		// touching the stored selection.
		return new Range(fCachedSelectedRange);
	}

	/**
	 * Returns the on-screen position of a specific date
	 *
	 * @param value A date selected
	 * @return A point representing the on-screen position
	 */
	public Point getLocation(long value) {
		Rectangle area = getBarArea();
		double difToStart = value - fVisibleRange.getStart();
		// Linear map from date to pixel: with a visible range of 0..1000 and a 500 pixel wide bar,
		// value 250 gives x = 250 * 500 / 1000 = 125; y is the bar top.
		int xPos = (int) (difToStart * area.width / fVisibleRange.getDif());
		return new Point(xPos, area.y);
	}

	/**
	 * Return the on-screen rectangle of a specific range
	 *
	 * @param range Specific range to get the rectangle for
	 * @return Rectangle showing the bounds of a specific range
	 */
	public Rectangle getBounds(Range range) {
		Rectangle selectorArea = getBarArea();

		int xPos = getLocation(range.getStart()).x;
		int width = 0;
		// A zero-length visible range leaves width at 0 instead of dividing by zero.
		if (fVisibleRange.getDif() > 0) {
			// Same scale as getLocation: with a visible range of 0..1000 on 500 pixels, range
			// 250..500 gives x 125 and width 125.
			width = (int) (range.getDif() * selectorArea.width / fVisibleRange.getDif());
		}

		selectorArea.y -= SELECTOR_OVERLAP;
		selectorArea.height += SELECTOR_OVERLAP * 2;

		return new Rectangle(xPos, selectorArea.y, width, selectorArea.height);
	}

	/**
	 * Selects a particular range. This range must overlap the visible range,
	 * otherwise the call is ignored.
	 *
	 * @param range Range to be selected
	 */
	public void setSelection(Range range) {
		// A null range or one outside the visible range is ignored, with no repaint and no
		// notification.
		if (range == null || !fVisibleRange.overlaps(range)) {
			return;
		}

		// Kept so notifySelectedRangeChanged can skip the event when nothing changed.
		Range oldSelection = fCachedSelectedRange;

		// Stores a copy, so later changes to the caller's object do not move the selection.
		fCachedSelectedRange = new Range(range);
		fSelectorRect = getBounds(range);

		// These pixel adjustments change only the stored rectangle; the range in
		// fCachedSelectedRange is not affected.
		fSelectorRect.width = fSelectorRect.width + 1;
		fSelectorRect.height = fSelectorRect.height - 1;

		redraw();
		update();

		// Listeners are called after the synchronous repaint, so they see the control already
		// showing the new selection.
		notifySelectedRangeChanged(oldSelection, range);
	}

	/**
	 * Selects all ranges
	 */
	public void selectAll() {
		setSelection(fVisibleRange);
	}

	/**
	 * Returns the range at a particular x position on-screen. The range will be
	 * clipped at the left/right boundary of the visible range.
	 *
	 * @param x x position on-screen
	 * @return Range at that particular position
	 */
	public Range getRange(int x) {
		Range r = null;
		Rectangle barArea = getBarArea();
		long start = fVisibleRange.getStart();
		double dif = fVisibleRange.getDif();
		// Inverse of getLocation: with range 0..1000 on 500 pixels, x = 125 maps to date 250.
		long dateAtXPos = start + (long) (x * dif / barArea.width);

		// Takes the first primary tick whose range contains the date; if none does, r is left at
		// the last tick's range, and a scale with no ticks leaves r null.
		for (int i = 0; i < fPrimaryScale.getTickCount(); i++) {
			r = fPrimaryScale.getRange(i);
			if (r.contains(dateAtXPos)) {
				break;
			}
		}

		// Clip
		if (r.getStart() < fVisibleRange.getStart()) {
			r.setStart(fVisibleRange.getStart());
		} else if (r.getEnd() > fVisibleRange.getEnd()) {
			r.setEnd(fVisibleRange.getEnd());
		}

		return r;
	}

	void notifySelectedRangeChanged(Range oldRange, Range newRange) {
		// A null old range, as on the first selection, always notifies; an equal one suppresses
		// the event.
		if (oldRange != null && oldRange.equals(newRange)) {
			return;
		}

		TimelineSelectionEvent event = new TimelineSelectionEvent(fCachedSelectedRange, newRange);
		Iterator<TimelineSelectionListener> iter = fSelectionListeners.iterator();
		// Listeners run in order of registration, on the thread that changed the selection.
		while (iter.hasNext()) {
			TimelineSelectionListener listener = iter.next();
			listener.selectedRangeChanged(event);
		}
	}

	protected void onEvent(Event e) {
		switch (e.type) {
		case SWT.Resize:
			onResize();
			break;
		case SWT.MouseExit:
			onMouseExit();
			break;
		case SWT.MouseMove:
			onMouseMove(e);
			break;
		case SWT.MouseDown:
			onMouseDown(e);
			break;
		case SWT.MouseUp:
			onMouseUp(e);
			break;
		case SWT.MouseDoubleClick:
			onMouseDoubleClick(e);
			break;
		case SWT.FocusIn:
			onFocus(true);
			break;
		case SWT.FocusOut:
			onFocus(false);
			break;
		case SWT.Traverse:
			// Accepting traversal lets Tab move focus out of this canvas.
			e.doit = true;
			break;
		}
	}

	private void onResize() {
		// Before the first selection the whole bar area serves as the selector rectangle, so mouse
		// handlers have a rectangle to test against.
		if (fSelectorRect == null) {
			fSelectorRect = getBarArea();
		}
		if (fCachedSelectedRange != null) {
			// Pixel bounds depend on the control size, so the rectangle is rebuilt from the stored
			// range; an unchanged range sends no listener event.
			setSelection(fCachedSelectedRange);
		}
	}

	private void onMouseExit() {
		// Leaving the control ends any drag in progress.
		fMouseDownOverSelectorContent = false;
		fMouseDownOverSelectorLeftBorder = false;
		fMouseDownOverSelectorRightBorder = false;
		fBlockSelection = false;
		fMouseDownRange = null;
	}

	private void onMouseDown(Event e) {
		Point p = new Point(e.x, e.y);
		// Only the primary button starts a selection or a drag.
		if (e.button != 1) {
			return;
		}

		fMouseDownRange = getRange(e.x);

		if (fSelectorRect.contains(p)) {
			// Hit zones use SELECTOR_RESIZE_AREA pixels on each side: for x = 100 and width 50, x
			// 100..102 is the left border, 148..150 the right border and 103..147 the content.
			if (fSelectorRect.x <= e.x && e.x < fSelectorRect.x + SELECTOR_RESIZE_AREA) {
				fMouseDownOverSelectorLeftBorder = true;
			} else if ((fSelectorRect.x + fSelectorRect.width - SELECTOR_RESIZE_AREA < e.x) && e.x <= (fSelectorRect.x + fSelectorRect.width)) {
				fMouseDownOverSelectorRightBorder = true;
			} else {
				fMouseDownOverSelectorContent = true;
			}
		} else {
			// MOD1 or MOD2 held extends the selection to the clicked tick instead of replacing it.
			boolean expandSelection = (e.stateMask & SWT.MOD1) != 0 || (e.stateMask & SWT.MOD2) != 0;
			if (expandSelection) {
				Range currentRange = getSelection();
				fBlockSelection = true;

				// Example: selection day 3..4 and click on day 7 keeps start 3 and ends at day 7's
				// end; click on day 1 starts at day 1 and keeps end 4.
				if (fMouseDownRange.getStart() > currentRange.getStart()) {
					Range newRange = new Range(currentRange.getStart(), fMouseDownRange.getEnd());
					setSelection(newRange);
				} else {
					Range newRange = new Range(fMouseDownRange.getStart(), currentRange.getEnd());
					setSelection(newRange);
				}
			} else {
				// A plain click outside the selector selects the clicked tick at once; the flag
				// stops onMouseUp from selecting again.
				fBlockSelection = true;
				setSelection(fMouseDownRange);
			}
		}
	}

	private void onMouseUp(Event e) {
		// Reached with the flag clear, for example, after a press inside the selector without
		// movement, which selects the single tick under the pointer.
		if (!fBlockSelection && e.button == 1) {
			setSelection(getRange(e.x));
		}

		// Resets all drag state so the next press starts clean.
		fMouseDownOverSelectorContent = false;
		fMouseDownOverSelectorLeftBorder = false;
		fMouseDownOverSelectorRightBorder = false;
		fBlockSelection = false;
		fMouseDownRange = null;
	}

	private void onMouseDoubleClick(Event e) {
		Point p = new Point(e.x, e.y);
		// Select all when double-clicking on it
		if (fSelectorRect.contains(p)) {
			// The flag stops a later mouse-up in this press from shrinking the selection back to
			// one tick.
			fBlockSelection = true;
			if (getSelection().getDif() < fVisibleRange.getDif()) {
				setSelection(fVisibleRange);
			}
		}
	}

	private void onMouseMove(Event e) {
		Point p = new Point(e.x, e.y);
		// Cursor feedback is updated only when no drag is active, so the cursor does not flicker
		// during a drag.
		if (!fMouseDownOverSelectorContent && !fMouseDownOverSelectorLeftBorder && !fMouseDownOverSelectorRightBorder) {
			if (fSelectorRect != null && fSelectorRect.contains(p)) {
				if (fSelectorRect.x <= e.x && e.x < fSelectorRect.x + SELECTOR_RESIZE_AREA) {
					setCursor(getDisplay().getSystemCursor(SWT.CURSOR_SIZEWE));
				} else if ((fSelectorRect.x + fSelectorRect.width - SELECTOR_RESIZE_AREA < e.x) && e.x <= (fSelectorRect.x + fSelectorRect.width)) {
					setCursor(getDisplay().getSystemCursor(SWT.CURSOR_SIZEWE));
				} else {
					setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
				}
			} else {
				setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
			}
		}

		// getSelection returns a copy, so it can be changed below before setSelection accepts it.
		Range currentSelection = getSelection();

		Range mouseOverRange = getRange(e.x);
		if (fMouseDownOverSelectorContent) {
			fBlockSelection = true;

			// The shift is the offset between the tick under the pointer and the tick at press
			// time: pressing on day 3 and moving to day 5 moves a 3..4 selection to 5..6.
			long startDif = mouseOverRange.getStart() - fMouseDownRange.getStart();
			long endDif = mouseOverRange.getEnd() - fMouseDownRange.getEnd();

			currentSelection.setStart(currentSelection.getStart() + startDif);
			currentSelection.setEnd(currentSelection.getEnd() + endDif);

			// A shift that would leave the visible range is dropped, and fMouseDownRange stays
			// put, so the selection stops at the edge.
			if (fVisibleRange.contains(currentSelection)) {
				setSelection(currentSelection);
				fMouseDownRange = new Range(mouseOverRange);
			}
		} else if (fMouseDownOverSelectorLeftBorder) {
			fBlockSelection = true;

			// Start follows the tick under the pointer; the length must stay positive, so the left
			// edge cannot pass the end.
			Range newRange = new Range(mouseOverRange.getStart(), currentSelection.getEnd());
			if (newRange.getDif() > 0) {
				setSelection(newRange);
			}
		} else if (fMouseDownOverSelectorRightBorder) {
			fBlockSelection = true;

			// End follows the tick under the pointer; a zero or negative length is rejected the
			// same way.
			Range newRange = new Range(currentSelection.getStart(), mouseOverRange.getEnd());
			if (newRange.getDif() > 0) {
				setSelection(newRange);
			}
		}


	}


	private void onPaint(PaintEvent e) {
		GC gc = e.gc;
		boolean initialized = fVisibleRange != null && fValues != null && fPrimaryScale != null;
		Rectangle clArea = getClientArea();
		// SWT drawRectangle covers width + 1 by height + 1 pixels, so shrinking by one keeps
		// outlines inside the client area.
		clArea.width--; clArea.height--;

		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		gc.fillRectangle(clArea);

		// Single scale
		int bottomAreaHeight = GAP;

		// Draw areas
		Rectangle barArea = getBarArea();
		Rectangle topScaleArea = new Rectangle(clArea.x + GAP, clArea.y, clArea.width - GAP, clArea.y + fSecondaryScaleHeight);
		Rectangle bottomScaleArea = new Rectangle(clArea.x + GAP, clArea.y + clArea.height - bottomAreaHeight - fPrimaryScaleHeight, clArea.width
				- GAP, clArea.y + clArea.height - bottomAreaHeight);

		// Draw things
		if (initialized) drawBars(gc, barArea);
		// The border is drawn after the bars so bar backgrounds do not cover it.
		drawBackground(gc, clArea);
		if (initialized) drawScale(fPrimaryScale, gc, barArea, bottomScaleArea);
		Rectangle[] topScaleTextBounds = new Rectangle[0];
		if (initialized && fSecondScale != null) {
			// Text bounds from the top scale are kept so the today arrow can avoid overlapping
			// them.
			topScaleTextBounds = drawScale(fSecondScale, gc, barArea, topScaleArea);
		}
		if (initialized) drawTodayIndicator(gc, barArea, topScaleArea, topScaleTextBounds);
		// The selector is drawn last so its frame sits above bars, scale lines and the today box.
		if (initialized) drawSelector(gc, barArea);
	}

	private void drawBackground(GC gc, Rectangle clArea) {
		gc.setForeground(fColors.getColor(TimelineColors.BORDER));
		// Outlines only the bar band between the top and bottom scale strips.
		gc.drawRectangle(clArea.x, clArea.y + fSecondaryScaleHeight, clArea.width, clArea.height - fPrimaryScaleHeight - fSecondaryScaleHeight);
	}

	private Rectangle[] drawScale(Scale scale, GC gc, Rectangle barArea, Rectangle scaleArea) {
		// For each tick overlapping the visible range, draws a separator across the bar, a tick
		// mark and the tick text, and returns the bounds of every text actually drawn.
		List<Rectangle> topScaleTextBounds = new ArrayList<Rectangle>();

		for (int i = 0; i < scale.getTickCount(); i++) {
			Range tickRange = scale.getRange(i);
			long tickDateFrom = tickRange.getStart();

			if (fVisibleRange.overlaps(tickRange)) {
				int xPos = getLocation(tickDateFrom).x;

				// Draw line across all bars
				if (xPos > scaleArea.x && scale == fPrimaryScale) {
					gc.setForeground(fColors.getColor(TimelineColors.SEPARATOR));
					gc.drawLine(xPos, barArea.y + 1, xPos, barArea.y + barArea.height - 1);
				} else if (xPos > scaleArea.x && scale == fSecondScale) {
					gc.setForeground(fColors.getColor(TimelineColors.BORDER));
					gc.drawLine(xPos, barArea.y + 1, xPos, barArea.y + barArea.height - 1);
				}

				// Draw check marks
				if (xPos >= scaleArea.x && scale == fPrimaryScale) {
					gc.setForeground(fColors.getColor(TimelineColors.BORDER));
					gc.drawLine(xPos, scaleArea.y, xPos, scaleArea.y + TICK_HEIGHT);
				} else if (xPos >= scaleArea.x && scale == fSecondScale) {
					gc.setForeground(fColors.getColor(TimelineColors.BORDER));
					gc.drawLine(xPos, scaleArea.y, xPos, scaleArea.y + scaleArea.height);
				}

				// Text left, right or centered
				Font oldFont = gc.getFont();
				int align = scale.getTextAlign(i);
				String tickText = scale.getText(i);
				Font font = scale.getFont(i);
				Point tickTextSize = gc.textExtent(tickText);

				if (font != null) {
					gc.setFont(font);
				}

				// Make tick text fit (cut it off)
				Rectangle tickBounds = getBounds(tickRange);
				// Drops one trailing character at a time until the text fits the tick width or is
				// empty; for example, a 35 pixel label in a 30 pixel slot loses its last letter
				// and is measured again.
				while (tickBounds.width < tickTextSize.x && tickText.length() > 0) {
					tickText = tickText.substring(0, tickText.length() - 1);
					tickTextSize = gc.textExtent(tickText);
				}

				Point textLocation;

				// Text align 0 means left, 1 means right, and any other value centers the text in
				// the tick's bounds.
				if (align == 0) {
					// Left aligned
					textLocation = new Point(xPos + SCALE_TEXT_GAP, scaleArea.y);
				} else if (align == 1) {
					// Right aligned
					textLocation = new Point(tickBounds.x + tickBounds.width - tickTextSize.x, scaleArea.y);
				} else {
					int xPosCenter = tickBounds.x + tickBounds.width / 2 - tickTextSize.x / 2 + PRIMARY_SCALE_TEXT_MARGIN_TOP;
					textLocation = new Point(xPosCenter, scaleArea.y);
				}

				// Check if the text fits left/right margins
				if (textLocation.x >= scaleArea.x && textLocation.x + tickTextSize.x < scaleArea.x + scaleArea.width) {
					Rectangle tBounds = new Rectangle(textLocation.x, 0, tickTextSize.x, tickTextSize.y);
					tBounds.y = textLocation.y + (scale == fPrimaryScale ? PRIMARY_SCALE_TEXT_MARGIN_TOP : 0);
					topScaleTextBounds.add(tBounds);

					gc.setForeground(fColors.getColor(TimelineColors.SCALE_TEXT_FG));
					gc.drawString(tickText, tBounds.x, tBounds.y, true);
				}

				// Restores the font so a tick-specific font does not carry over to the next tick.
				gc.setFont(oldFont);
			}
		}

		return topScaleTextBounds.toArray(new Rectangle[topScaleTextBounds.size()]);
	}

	private void drawSelector(GC gc, Rectangle barArea) {
		// These clamps change the stored fSelectorRect itself: x is kept at least 0 and the right
		// edge inside the bar; for example, with bar width 500, x 480 and width 30, the width
		// becomes 19.
		if (fSelectorRect.x < 0) {
			fSelectorRect.x = 0;
		}

		if (fSelectorRect.x + fSelectorRect.width >= barArea.width) {
			fSelectorRect.width = barArea.width - fSelectorRect.x - 1;
		}

		if (fSelectorRect.width < SELECTOR_MIN_WIDTH) {
			fSelectorRect.width = SELECTOR_MIN_WIDTH;
		}

		// Three nested outlines, each inset by one pixel, using the outer/inner color, then the
		// middle color, then the outer/inner color again.
		Rectangle rect = new Rectangle(fSelectorRect.x, fSelectorRect.y, fSelectorRect.width, fSelectorRect.height);
		gc.setForeground(fColors.getColor(TimelineColors.SELECTOR_OUTER_INNER_BORDER));
		gc.drawRectangle(rect);

		rect.x++; rect.y++; rect.width -= 2; rect.height -= 2;
		gc.setForeground(fColors.getColor(TimelineColors.SELECTOR_MIDDLE_BORDER));
		gc.drawRectangle(rect);

		rect.x++; rect.y++; rect.width -= 2; rect.height -= 2;
		gc.setForeground(fColors.getColor(TimelineColors.SELECTOR_OUTER_INNER_BORDER));
		gc.drawRectangle(rect);

		if (fHasFocus) {
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
			gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
			// The focus rectangle is drawn on the innermost outline.
			gc.drawFocus(rect.x, rect.y, rect.width, rect.height);
		}
	}

	/**
	 * Draw today in the bar area and an arrow in the secondary scale
	 */
	private void drawTodayIndicator(GC gc, Rectangle barArea, Rectangle topScaleArea, Rectangle[] topScaleTextBounds) {
		// Today spans from midnight to the same time one calendar day later; Calendar.add follows
		// the calendar, so the span is not a fixed 24 hours.
		long todayFrom = TimelineUtils.trimToDay(System.currentTimeMillis());
		Calendar tomorrow = Calendar.getInstance();

		tomorrow.setTimeInMillis(todayFrom);
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);

		Range dayRange = new Range(todayFrom, tomorrow.getTimeInMillis());

		if (dayRange.overlaps(fVisibleRange)) {
			// Clamping the start keeps getBounds from placing the box left of the bar when today
			// begins before the visible range.
			if (todayFrom < fVisibleRange.getStart()) {
				dayRange.setStart(fVisibleRange.getStart());
			}

			Rectangle bounds = getBounds(dayRange);
			int xPos = bounds.x;
			int width = bounds.width;

			if (xPos < barArea.x) {
				xPos = barArea.x;
			}

			if (xPos + width > barArea.width) {
				width = barArea.x + barArea.width - xPos;
			}

			// At least 3 pixels wide, so today stays visible when the range is long.
			if (width < 3) {
				width = 3;
			}

			int oldAlpha = gc.getAlpha();
			gc.setBackground(fColors.getColor(TimelineColors.TODAY_INDICATOR));
			// Alpha 60 of 255 makes the box a translucent tint over the bars; the old alpha is
			// restored right after.
			gc.setAlpha(60);

			Rectangle todayBox = new Rectangle(xPos + 1, barArea.y + 1, width, barArea.height - 1);
			gc.fillRectangle(todayBox);
			gc.setAlpha(oldAlpha);

			int xPosCenter = todayBox.x + todayBox.width / 2;
			Rectangle r = topScaleArea;

			// 12 - 4 = 8 pixels, the arrow width used for the overlap test.
			final int ARROW_SIZE = DEFAULT_SCALE_AREA_HEIGHT - TICK_HEIGHT;

			Rectangle todayArrowBounds = new Rectangle(xPosCenter - ARROW_SIZE / 2, r.y + r.height - 12, ARROW_SIZE, r.y + r.height - 3);

			// If the arrow would overlap any drawn top-scale text, the arrow is skipped; the today
			// box has already been drawn.
			for (int i = 0; i < topScaleTextBounds.length; i++) {
				Rectangle rectangle = topScaleTextBounds[i];
				if (rectangle.intersects(todayArrowBounds)) {
					return;
				}
			}

			// Draw arrow
			if (todayArrowBounds.x + todayArrowBounds.width < barArea.x + barArea.width) {
				gc.setForeground(fColors.getColor(TimelineColors.TODAY_INDICATOR));
				// The rows form a downward arrow: an antialiased narrow stem from r.height - 12 to
				// - 8, then a plain triangle narrowing from 9 pixels to its tip at r.height - 3.
				gc.setAntialias(SWT.ON);
				gc.drawLine(xPosCenter - 2, r.y + r.height - 8, xPosCenter + 2, r.y + r.height - 8);
				gc.drawLine(xPosCenter - 1, r.y + r.height - 9, xPosCenter + 1, r.y + r.height - 9);
				gc.drawLine(xPosCenter - 1, r.y + r.height - 10, xPosCenter + 1, r.y + r.height - 10);
				gc.drawPoint(xPosCenter, r.y + r.height - 11);
				gc.drawPoint(xPosCenter, r.y + r.height - 12);

				gc.setAntialias(SWT.OFF);
				gc.drawLine(xPosCenter - 4, r.y + r.height - 7, xPosCenter + 4, r.y + r.height - 7);
				gc.drawLine(xPosCenter - 3, r.y + r.height - 6, xPosCenter + 3, r.y + r.height - 6);
				gc.drawLine(xPosCenter - 2, r.y + r.height - 5, xPosCenter + 2, r.y + r.height - 5);
				gc.drawLine(xPosCenter - 1, r.y + r.height - 4, xPosCenter + 1, r.y + r.height - 4);
				gc.drawPoint(xPosCenter, r.y + r.height - 3);
			}
		}
	}

	private void drawBars(GC gc, Rectangle barArea) {
		// Bars are scaled against the largest value: with 45 pixels available and a maximum of 10,
		// value 4 gives 4 * 45 / 10 = 18 pixels.
		int maxBarHeight = barArea.height - BAR_MARGIN_TOP;
		int maxValue = getMax(fValues);

		int valIndex = 0;
		// Each slot lies between two consecutive tick positions, so n ticks give n - 1 slots.
		for (int i = 0; i < fPrimaryScale.getTickCount() - 1; i++) {
			long tickDateFrom = fPrimaryScale.getTick(i);
			long tickDateTo = fPrimaryScale.getTick(i + 1);
			Range tickRange = new Range(tickDateFrom, tickDateTo);

			if (fVisibleRange.overlaps(tickRange)) {
				// Draw bars
				if (fValues.length <= valIndex) {
					continue;
				}

				int value = fValues[valIndex++];
				// When every value is 0 the float division gives NaN, which casts to 0, and the
				// bar falls back to the 2-pixel minimum below.
				float barHeight = ((float) value * maxBarHeight) / maxValue;

				Rectangle bounds = getBounds(tickRange);
				int barWidth = bounds.width;
				int barXPos = bounds.x;
				int yBarStartPos = barArea.y + barArea.height - (int) barHeight;

				Rectangle barBounds = new Rectangle(barXPos + BAR_GAP + 1, yBarStartPos, barWidth - 2 * BAR_GAP - 2, barArea.y + barArea.height - yBarStartPos - 1);
				// Very short bars become a 2-pixel stub at the bottom so small non-zero values
				// stay visible.
				if (barBounds.height < 2) {
					barBounds.y = barArea.y + barArea.height - 3;
					barBounds.height = 2;
				}

				// Each slot's background fills the full bar height, using the scale's color or the
				// list background.
				Color bgColor = fPrimaryScale.getBarBackground(i);
				if (bgColor == null) {
					bgColor = getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
				}

				Color oldBg = gc.getBackground();
				gc.setBackground(bgColor);
				Rectangle barBackground = new Rectangle(barXPos + 1, barArea.y, barWidth, barArea.height);
				gc.fillRectangle(barBackground);
				gc.setBackground(oldBg);

				// Zero values show only the slot background; gradient, border and highlight are
				// drawn for non-zero values only.
				if (value != 0) {
					// Foreground color
					Color fG = fPrimaryScale.getBarForeground(i);

					// Draw gradient
					Rectangle gradientRect = new Rectangle(barBounds.x + 2, barBounds.y + 2, barBounds.width - 3, barBounds.height - 1);

					// With a scale color both ends of the gradient match, giving a flat fill;
					// otherwise it runs vertically from the begin color to the end color.
					gc.setForeground(fG != null ? fG : fColors.getColor(TimelineColors.BAR_GRADIENT_BEGIN));
					gc.setBackground(fG != null ? fG : fColors.getColor(TimelineColors.BAR_GRADIENT_END));
					gc.fillGradientRectangle(gradientRect.x, gradientRect.y, gradientRect.width, gradientRect.height, true);

					// Draw rectangle around the bars
					Color border = fPrimaryScale.getBarBorder(i);
					gc.setForeground(border != null ? border : fColors.getColor(TimelineColors.BAR_BORDER));
					// Left, top and right edges only; the bar stands on the bottom of the bar
					// area.
					gc.drawLine(barBounds.x, barBounds.y, barBounds.x, barBounds.y + barBounds.height);
					gc.drawLine(barBounds.x, barBounds.y, barBounds.x + barBounds.width, barBounds.y);
					gc.drawLine(barBounds.x + barBounds.width, barBounds.y, barBounds.x + barBounds.width, barBounds.y + barBounds.height);

					// Tall bars get a white highlight along all three inner edges; thin ones get
					// only a top line.
					if (gradientRect.height > 2) {
						// Highlight lines inside the border
						gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
						gc.drawLine(barBounds.x + 1, barBounds.y + 1, barBounds.x + 1, barBounds.y + barBounds.height - 1);
						gc.drawLine(barBounds.x + 1, barBounds.y + 1, barBounds.x + barBounds.width - 1, barBounds.y + 1);
						gc.drawLine(barBounds.x + barBounds.width - 1, barBounds.y + 1, barBounds.x + barBounds.width - 1, barBounds.y + barBounds.height - 1);

					} else {
						// Just a top line for thin heights
						gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
						gc.drawLine(barBounds.x + 1, barBounds.y + 1, barBounds.x + barBounds.width - 1, barBounds.y + 1);
					}
				}
			}
		}
	}

	private int getMax(int[] values) {
		// Starts at -1, so an empty array returns -1.
		int maxValue = -1;
		for (int i = 0; i < values.length; i++) {
			if (values[i] > maxValue) {
				maxValue = fValues[i];
			}
		}
		return maxValue;
	}

	private Rectangle getBarArea() {
		Rectangle clArea = getClientArea();
		// The band between the scale strips at full width: a 100 pixel tall client area with two
		// 18 pixel strips gives y 18 and height 64.
		return new Rectangle(clArea.x + GAP, clArea.y + fSecondaryScaleHeight, clArea.width - GAP, (clArea.y + clArea.height) - fPrimaryScaleHeight - fSecondaryScaleHeight);
	}
}

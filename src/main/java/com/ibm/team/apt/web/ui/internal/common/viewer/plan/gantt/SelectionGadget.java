/*
 * Draws the selected part of a timeline as a window inside an overview strip. It uses five divs: a
 * shaded left area, a left border, the selected area, a right border and a shaded right area. Each
 * is placed by percentages of the overview range's duration. doCreate registers listeners on both
 * range mediators and doDestroy removes them, so either range changing redraws the strip. Dragging
 * a border or the selected area goes through startResize, then onResizeDrag for a live preview.
 * Then doResize writes the new instants into the selected range, or cancelResize restores the
 * starting layout. If the selection moves outside the overview, the overview range is moved or
 * widened so that it contains the selection.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.ui.internal.gantt.IRangeMediator;
import com.ibm.team.apt.shared.ui.internal.gantt.IRangeMediator.IRangeListener;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.AvatarGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IResizeData;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IResizeDragable;

class SelectionGadget extends GridGadget implements IResizeDragable, IMouseOverListener {
	private final IRangeListener fOverviewRangeListener;
	private final IRangeListener fSelectedRangeListener;
	
	private final IRangeMediator fOverviewRange;
	private final IRangeMediator fSelectedRange;

	private HTMLElement fLeft;
	private HTMLElement fLeftBorder;
	private HTMLElement fSelected;
	private HTMLElement fRightBorder;
	private HTMLElement fRight;
	
	public SelectionGadget(IRangeMediator overviewRange, IRangeMediator selectionRange, GridViewer viewer) {
		super(viewer);
		
		// listeners are bound by method name
		fOverviewRangeListener= (IRangeListener) Functions.getFunction(this, "overviewRangeChanged");
		fSelectedRangeListener= (IRangeListener) Functions.getFunction(this, "selectedRangeChanged");
		
		fOverviewRange= overviewRange;
		fSelectedRange= selectionRange;
	}
	private void overviewRangeChanged(ITimespan range) {
		applySelection(calculateSelectionSize());
	}
	/**
	 * Rebuilds the overview only when either end of the selection falls outside it. It first
	 * widens the overview if it is shorter than the selection, then shifts it by whichever edge
	 * overshoots. For example, an overview of 0 to 100 ms and a selection of 150 to 170 ms gives
	 * an end offset of 70, so the overview becomes 70 to 170 ms.
	 */
	private void selectedRangeChanged(ITimespan range) {
		ITimespan overviewRange= fOverviewRange.getRange();
		
		if (!overviewRange.contains(range.getStart()) || !overviewRange.contains(range.getEnd())) {
			IInstant newStart= overviewRange.getStart();
			IInstant newEnd= overviewRange.getEnd();
			long overviewSize= overviewRange.getDuration().getMilliseconds();
			long selectedSize= range.getDuration().getMilliseconds();
			if (overviewSize < selectedSize) {
				// Adds half the size difference on each side so that the overview becomes as long
				// as the selection, within the millisecond lost to integer division.
				IDuration offset= new Duration((selectedSize - overviewSize) / 2);
				newStart= newStart.minus(offset);
				newEnd= newEnd.plus(offset);
			}
			// Start and end are moved by the same offset, so the overview keeps its length and the
			// selection ends up flush with the overview's start or end.
			if (range.getStart().before(newStart)) {
				IDuration offset= new Duration(newStart.getTime() - range.getStart().getTime());
				newStart= newStart.minus(offset);
				newEnd= newEnd.minus(offset);
			}
			else if (range.getEnd().after(newEnd)) {
				IDuration offset= new Duration(range.getEnd().getTime() - newEnd.getTime());
				newStart= newStart.plus(offset);
				newEnd= newEnd.plus(offset);
			}
			fOverviewRange.setRange(new Timespan(newStart, newEnd));
		}
		applySelection(calculateSelectionSize());
	}
	protected HTMLElement doCreate() {
		// Listeners are attached only once the DOM exists, because their callbacks style the divs
		// created below.
		fOverviewRange.addRangeListener(fOverviewRangeListener);
		fSelectedRange.addRangeListener(fSelectedRangeListener);
		
		HTMLElement result= (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("selection"));
		HTMLElement node= (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("content"), result);
		
		fLeft= (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("left"), node);
		fLeftBorder= (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("border west"), node);
		fSelected= (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("selected"), node);
		fRightBorder= (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("border east"), node);
		fRight= (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("right"), node);
		
		applySelection(calculateSelectionSize());
		
		return result;
	}
	@Override
	protected void doDestroy() {
		fOverviewRange.removeRangeListener(fOverviewRangeListener);
		fSelectedRange.removeRangeListener(fSelectedRangeListener);
			
		super.doDestroy();
	}
	/**
	 * Clamps each end of the selection into the overview, then returns the start offset and the
	 * width as fractions of the overview duration. For an overview of 1000 ms and a selection from
	 * 250 ms to 500 ms after its start, this gives start 0.25 and width 0.25.
	 */
	private SelectionSize calculateSelectionSize() {
		ITimespan overviewRange= fOverviewRange.getRange();
		IInstant start= fSelectedRange.getRange().getStart();
		IInstant end= fSelectedRange.getRange().getEnd();
		if (!overviewRange.contains(start)) {
			start= overviewRange.getStart();
		}
		if (!overviewRange.contains(end)) {
			end= overviewRange.getEnd();
		}
		
		double totalTime= overviewRange.getDuration().getMilliseconds();
		double selectionLeft= start.getTime() - overviewRange.getStart().getTime();
		double selectionSize= end.getTime() - start.getTime();
		
		return new SelectionSize(selectionLeft / totalTime, selectionSize / totalTime);
	}
	private void applySelection(SelectionSize sel) {
		dojo.style(fLeft, new CSS2Attrs().width(toPercentage(sel.start)));
		dojo.style(fLeftBorder, new CSS2Attrs().left(toPercentage(sel.start)));
		dojo.style(fSelected, new CSS2Attrs().left(toPercentage(sel.start)).width(toPercentage(sel.width)));
		// The right border and the right area both use the remainder 1 - start - width, so the
		// five parts span the full strip.
		dojo.style(fRightBorder, new CSS2Attrs().right(toPercentage(1 - sel.start - sel.width)));
		dojo.style(fRight, new CSS2Attrs().width(toPercentage(1 - sel.start - sel.width)));
	}
	
	private String toPercentage(double value) {
		// Formats to three significant digits, so 0.25 becomes "25.0%".
		return new StringBuilder().append(JSNumbers.toPrecision(value * 100, 3)).append("%").toString();
	}
	/**
	 * Hovering over the selected area highlights both borders, because dragging it moves both
	 * edges at once.
	 */
	public boolean onMouseEnter(HTMLElement target) {
		if (target == fLeftBorder || target == fRightBorder) {
			dojo.addClass(target, "hover");
		}
		else if (target == fSelected) {
			dojo.addClass(fLeftBorder, "hover");
			dojo.addClass(fRightBorder, "hover");
		}
		
		return true;
	}
	public boolean onMouseLeave(HTMLElement target) {
		if (target == fLeftBorder || target == fRightBorder) {
			dojo.removeClass(target, "hover");
		}
		else if (target == fSelected) {
			dojo.removeClass(fLeftBorder, "hover");
			dojo.removeClass(fRightBorder, "hover");
		}
		
		return true;
	}
	/**
	 * Maps the pressed element to the part being dragged. A border keeps its hover class for the
	 * whole drag, and any other element returns null, so no resize starts. The feedback stores the
	 * fractions at drag start, the start x and the gadget's pixel width.
	 */
	public IResizeData startResize(HTMLElement element, int currentX, int currentY) {
		ResizePart part= null;
		
		if (element == fRightBorder) {
			part= ResizePart.End;
			
			dojo.addClass(fRightBorder, "hover");
		}
		else if (element == fLeftBorder) {
			part= ResizePart.Start;
			
			dojo.addClass(fLeftBorder, "hover");
		}
		else if (element == fSelected) {
			part= ResizePart.Move;
		}

		if (part != null) {
			return new ResizeFeedback(part, calculateSelectionSize(), currentX, dojo.position(fGadgetNode).w);
		}
		else {
			return null;
		}
	}
	public void onResizeDrag(IResizeData resizeData, int currentX, int currentY) {
		applySelection(calculateNewSelection(resizeData, currentX));
	}

	private SelectionSize calculateNewSelection(IResizeData resizeData, int currentX) {
		// Turns the pixel delta from the drag start into a fraction of the gadget width. Note that
		// `end` holds the selection width, not an end position.
		double offset= (double) ((ResizeFeedback) resizeData).getDelta(currentX) / ((ResizeFeedback) resizeData).fTotalWidth;
		double start= ((ResizeFeedback) resizeData).fInitialSize.start;
		double end= ((ResizeFeedback) resizeData).fInitialSize.width;
		
		// Start and width change by the same amount, so the right edge stays fixed. The offset is
		// clamped so that start stays at 0 or above and the width stays at MIN_SELECTION or above.
		if (((ResizeFeedback) resizeData).fResizePart == ResizePart.Start) {
			if (start - offset < 0) {
				offset= start;
			}
			if (-offset > end - GanttConstants.MIN_SELECTION) {
				offset= -(end - GanttConstants.MIN_SELECTION);
			}
			
			start-= offset;
			end+= offset;
		}
		else if (((ResizeFeedback) resizeData).fResizePart == ResizePart.End) {
			// Only the width changes: it is clamped so that the right edge stays at 1 or below and
			// the width stays at MIN_SELECTION or above, with the minimum applied last.
			end-= offset;
			if (start + end > 1) {
				end= 1 - start;
			}
			if (end < GanttConstants.MIN_SELECTION) {
				end= GanttConstants.MIN_SELECTION;
			}
		}
		else if (((ResizeFeedback) resizeData).fResizePart == ResizePart.Move) {
			// The width is kept and start is clamped into the range from 0 to 1 - width, so the
			// window slides without resizing.
			start-= offset;
			if (start < 0) {
				start= 0;
			}
			if (start + end > 1) {
				start= 1 - end;
			}
		}
		
		return new SelectionSize(start, end);
	}
	public void doResize(IResizeData resizeData, int currentX, int currentY) {
		SelectionSize newSize= calculateNewSelection(resizeData, currentX);
		double start= newSize.start;
		double end= newSize.width;
		
		assert(start >= 0);
		assert(start + end <= 1);
		
		ITimespan overviewRange= fOverviewRange.getRange();
		long overviewStart= overviewRange.getStart().getTime();
		long overviewEnd= overviewRange.getEnd().getTime();
		double overviewSize= overviewEnd - overviewStart;
		// Maps the fractions back onto the overview in milliseconds. For an overview of 0 to 1000
		// ms with start 0.2 and width 0.3, the new selection runs from 200 ms to 500 ms.
		ITimespan selectedRange= new Timespan(Instant.time(overviewStart + (overviewSize * start)), Instant.time(overviewStart + (overviewSize * start) + overviewSize * end));
		fSelectedRange.setRange(selectedRange);
		
		// Clears the hover classes that startResize added to the borders.
		dojo.removeClass(fLeftBorder, "hover");
		dojo.removeClass(fRightBorder, "hover");
	}
	public void cancelResize(IResizeData resizeData) {
		// Redraws the fractions captured at drag start and leaves the selected range mediator
		// unchanged, so only the drag preview is undone.
		applySelection(((ResizeFeedback) resizeData).fInitialSize);
		
		dojo.removeClass(fLeftBorder, "hover");
		dojo.removeClass(fRightBorder, "hover");
	}
	public AvatarGadget createResizeAvatar(IResizeData resizeData) {
		// No avatar is shown; during the drag, onResizeDrag restyles the divs as the feedback.
		return null;
	}
}

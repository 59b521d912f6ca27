/*
 * Adapts the Timeline control to the JFace ContentViewer model. A content provider supplies the
 * default range, tick scales and per-tick element counts, a label provider decorates each tick,
 * and the viewer holds the visible range and the zoom limits. Every change to the visible range
 * (set, zoom or scroll) ends in refresh, which rebuilds the scales and counts and pushes them to
 * the control. The selection lives in the control as a Range and is exposed as a
 * StructuredSelection. Arrow keys and control selection events are routed back through this
 * viewer, and a timeline content provider must be set before zooming or scrolling, because that is
 * where the visible range is first set.
 */
package com.ibm.team.jface.timeline;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TimelineViewer extends ContentViewer {

    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long YEAR = 365 * DAY;

    /**
     * The defaults are reciprocals (0.625 × 1.6 = 1). zoom() refuses a ratio above 1 once the span
     * is at the minimum, and a ratio below 1 once it is at the maximum.
     */
    private static final float DEFAULT_ZOOM_OUT_FACTOR = 0.625f;
    private static final float DEFAULT_ZOOM_IN_FACTOR = 1.6f;

    /**
     * Zoom limits on the visible span in milliseconds: one day, and ten 365-day years.
     */
    private static final long DEFAULT_MIN_ZOOM = DAY;
    private static final long DEFAULT_MAX_ZOOM = 10 * YEAR;

    // internal visual timeline
    private Timeline fTimeline;

    // the visible range in the timeline
    private Range fVisibleRange;
    
    // the min and max zoom in millis
    private long fMinZoom;
    private long fMaxZoom;

    public TimelineViewer(Composite parent, int style) {
        fTimeline = new Timeline(parent, style);
        fMinZoom = DEFAULT_MIN_ZOOM;
        fMaxZoom = DEFAULT_MAX_ZOOM;
        // Registers the selection and key listeners on the new control.
        hookControl(fTimeline);
    }
    
    protected void hookControl(Control control) {
        super.hookControl(control);
        ((Timeline)control).addTimelineSelectionListener(new TimelineSelectionListener() {
            public void selectedRangeChanged(TimelineSelectionEvent event) {
                handleSelect(event);
            }
        });
        control.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Left and right scroll by one primary tick, up zooms in and down zooms out; other
                // keys are ignored.
                if (e.keyCode == SWT.ARROW_LEFT) {
                    scrollLeft(1);
                } else if (e.keyCode == SWT.ARROW_RIGHT) {
                    scrollRight(1);
                } else if (e.keyCode == SWT.ARROW_UP) {
                    zoomIn();
                } else if (e.keyCode == SWT.ARROW_DOWN) {
                    zoomOut();
                }
            }
        });
    }

    /**
     * The event's ranges are not used; the current selection is read back from the control and
     * sent to the JFace selection listeners, unless the control is disposed.
     */
    protected void handleSelect(TimelineSelectionEvent event) {
        Control control = getControl();
        if (control != null && !control.isDisposed()) {
            updateSelection(getSelection());
        }
    }

    protected void updateSelection(ISelection selection) {
        SelectionChangedEvent selChangedEvent = new SelectionChangedEvent (this, selection);
        fireSelectionChanged(selChangedEvent);
    }

    public void refresh() {
        // Without a timeline content provider there are no scales, so nothing is pushed to the
        // control.
        if (getContentProvider() == null || !(getContentProvider() instanceof ITimelineContentProvider))
            return;
        ITimelineContentProvider contentProvider = (ITimelineContentProvider) getContentProvider();
        Scale primaryScale = contentProvider.getScale(fVisibleRange, true);
        Scale secondaryScale = contentProvider.getScale(fVisibleRange, false);
        if (getLabelProvider() != null && getLabelProvider() instanceof ITimelineLabelProvider) {
            ITimelineLabelProvider labelProvider = (ITimelineLabelProvider) getLabelProvider();
            // Primary ticks get text, alignment, font and bar colors, while secondary ticks get
            // only text, alignment and font; all of this is skipped if the label provider is not a
            // timeline one.
            for (int i = 0; i < primaryScale.getTickCount(); i++) {
                Range r = primaryScale.getRange(i);
                primaryScale.setText(labelProvider.getScaleText(r, true), i);
                primaryScale.setTextAlign(labelProvider.getTextAlign(r, true), i);
                primaryScale.setFont(labelProvider.getFont(r, true), i);
                primaryScale.setBarBackground(labelProvider.getBarBackground(r), i);
                primaryScale.setBarForeground(labelProvider.getBarForeground(r), i);
                primaryScale.setBarBorder(labelProvider.getBarBorder(r), i);
            }
            // The secondary scale may be null.
            if (secondaryScale != null) {
                for (int i = 0; i < secondaryScale.getTickCount(); i++) {
                    Range r = secondaryScale.getRange(i);
                    secondaryScale.setText(labelProvider.getScaleText(r, false), i);
                    secondaryScale.setTextAlign(labelProvider.getTextAlign(r, false), i);
                    secondaryScale.setFont(labelProvider.getFont(r, false), i);
                }
            }
        }
        List<Integer> values = new ArrayList<Integer>();
        int tickCount = primaryScale.getTickCount();
        // Counts elements for the ticks from 0 to tickCount-2 that overlap the visible range, e.g.
        // at most 4 counts for 5 ticks; the loop stops early if the control is disposed.
        for (int i = 0; i < tickCount - 1 && !fTimeline.isDisposed(); i++) {
            Range tickRange = primaryScale.getRange(i);
            if (fVisibleRange.overlaps(tickRange))
                values.add(new Integer(contentProvider.getElementCount(getInput(), tickRange)));
        }
        int []intArray = new int[values.size()];
        for (int i = 0; i < values.size(); i++) {
            intArray[i] = values.get(i).intValue();
        }
        // Passes the visible range, both scales and the counts to the control in a single call.
        fTimeline.setValues(fVisibleRange, primaryScale, secondaryScale, intArray);
    }

    public Control getControl() {
        return fTimeline;
    }

    /**
     * Stores the given object itself, not a copy, and redraws; later zoom and scroll steps change
     * this same object.
     */
    public void setVisibleRange(Range range) {
        fVisibleRange = range;
        refresh();
    }

    public Range getVisibleRange() {
        return fVisibleRange;
    }

    /**
     * Limits are spans in milliseconds; neither setter checks the value against the other limit or
     * against the current range.
     */
    public void setMinimum(long range) {
        fMinZoom  = range;
    }

    public void setMaximum(long range) {
        fMaxZoom = range;
    }

    public boolean zoomIn() {
        return zoomIn(DEFAULT_ZOOM_IN_FACTOR);
    }

    /**
     * The direction comes from the ratio, not from the method name: zoomIn and zoomOut both pass
     * the ratio straight to zoom.
     */
    public boolean zoomIn(float ratio) {
        return zoom(ratio);
    }
    
    public boolean zoomOut() {
        return zoomOut(DEFAULT_ZOOM_OUT_FACTOR);
    }

    public boolean zoomOut(float ratio) {
        return zoom(ratio);
    }
    
    private boolean zoom(float ratio) {
        // The limits are checked against the span before the step, so one step can end past them;
        // e.g. a 1.5-day span still zooms in once with the one-day minimum.
        if (fVisibleRange.getDif() <= fMinZoom && ratio > 1.0f)
            return false;
        if (fVisibleRange.getDif() >= fMaxZoom && ratio < 1.0f)
            return false;
        Range selectorRange = fTimeline.getSelection();
        // Scales the visible range in place around the center of the current selection.
        fVisibleRange.multiply(selectorRange.getCenter(), ratio);
        // A selection wider than the new visible range is replaced by a new Range built from the
        // visible range.
        if (selectorRange.getDif() > fVisibleRange.getDif())
            selectorRange = new Range(fVisibleRange);
        // Refreshes first, so the control already has the new range and scales when the selection
        // is set again.
        refresh();
        fTimeline.setSelection(selectorRange);
        return true;
    }

    public void scrollLeft(int ticks) {
        scroll(true, ticks);
    }

    public void scrollRight(int ticks) {
        scroll(false, ticks);
    }

    private void scroll(boolean left, int ticks) {
        if (getContentProvider() == null || !(getContentProvider() instanceof ITimelineContentProvider))
            return;
        ITimelineContentProvider contentProvider = (ITimelineContentProvider) getContentProvider();
        Scale primaryScale = contentProvider.getScale(fVisibleRange, true);
        long range = 0;
        // The scroll distance is the time from tick 0 to tick `ticks` on the primary scale; with
        // too few ticks it is 0, and the view only refreshes.
        if (primaryScale.getTickCount() > ticks) {
            range = primaryScale.getTick(ticks) - primaryScale.getTick(0);
        }
        if (left) {
            fVisibleRange.shift(-range);
        } else {
            fVisibleRange.shift(range);
        }
        refresh();
        // The selection moves by the same distance, so it keeps its place relative to the visible
        // range.
        Range newSelection = new Range(fTimeline.getSelection());
        if (left) {
            newSelection.shift(-range);
        } else {
            newSelection.shift(range);
        }
        fTimeline.setSelection(newSelection);
    }

    public void setContentProvider(IContentProvider contentProvider) {
        super.setContentProvider(contentProvider);
        // A timeline content provider also resets the visible range to its default; any other
        // provider leaves the visible range unchanged.
        if (contentProvider instanceof ITimelineContentProvider)
            fVisibleRange = ((ITimelineContentProvider) contentProvider).getDefaultRange();
    }

    public ISelection getSelection() {
        Range selection = fTimeline.getSelection();
        // With no selected range this returns the empty selection, which the actions in
        // TimelineUtils check for.
        if(selection == null){
            return StructuredSelection.EMPTY;
        }
        return new StructuredSelection(fTimeline.getSelection());
    }

    public void setSelection(ISelection selection, boolean reveal) {
        // Only the first element is used, and only if it is a Range; reveal is ignored, and any
        // other or empty selection leaves the control's selection as it is.
        if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
            Object element = ((IStructuredSelection) selection).getFirstElement();
            if (element instanceof Range)
                fTimeline.setSelection((Range)element);
        }
    }
    
}

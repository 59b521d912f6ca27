/*
 * Rounds a millisecond time down to the start of its hour, day, week, month or year, and builds
 * actions that drive a TimelineViewer. The rounding methods all reuse one static Calendar: each
 * sets it from the argument and then clears fields, so results depend on the default time zone and
 * locale, and every caller shares that one instance. Each action only calls the viewer's public
 * zoom, visible-range and selection methods.
 */
package com.ibm.team.jface.timeline;

import com.ibm.icu.util.Calendar;
import com.ibm.team.jface.internal.ImagePool;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class TimelineUtils {
    
    private static Calendar fCal = Calendar.getInstance();


    /**
     * E.g. 10:37:12.345 becomes 10:00:00.000 on the same day, in the default zone.
     */
    public static long trimToHour(long date) {
        fCal.setTimeInMillis(date);
        fCal.set(Calendar.MINUTE, 0);
        fCal.set(Calendar.SECOND, 0);
        fCal.set(Calendar.MILLISECOND, 0);
        return fCal.getTimeInMillis();
    }
    
    public static long trimToDay(long date) {
        fCal.setTimeInMillis(date);
        fCal.set(Calendar.HOUR_OF_DAY, 0);
        fCal.set(Calendar.MINUTE, 0);
        fCal.set(Calendar.SECOND, 0);
        fCal.set(Calendar.MILLISECOND, 0);
        return fCal.getTimeInMillis();
    }
    
    public static long trimToWeek(long date) {
        fCal.setTimeInMillis(date);
        // Moves to the calendar's first day of the week, which depends on the default locale, then
        // clears the time of day.
        fCal.set(Calendar.DAY_OF_WEEK, fCal.getFirstDayOfWeek());
        fCal.set(Calendar.HOUR_OF_DAY, 0);
        fCal.set(Calendar.MINUTE, 0);
        fCal.set(Calendar.SECOND, 0);
        fCal.set(Calendar.MILLISECOND, 0);
        return fCal.getTimeInMillis();
    }
    
    public static long trimToMonth(long date) {
        fCal.setTimeInMillis(date);
        fCal.set(Calendar.DAY_OF_MONTH, 1);
        fCal.set(Calendar.HOUR_OF_DAY, 0);
        fCal.set(Calendar.MINUTE, 0);
        fCal.set(Calendar.SECOND, 0);
        fCal.set(Calendar.MILLISECOND, 0);
        return fCal.getTimeInMillis();
    }

    public static long trimToYear(long date) {
        fCal.setTimeInMillis(date);
        // Sets January and day of year 1, e.g. 14 August 15:20 becomes 1 January 00:00 of the same
        // year.
        fCal.set(Calendar.MONTH, 0);
        fCal.set(Calendar.DAY_OF_YEAR, 1);
        fCal.set(Calendar.HOUR_OF_DAY, 0);
        fCal.set(Calendar.MINUTE, 0);
        fCal.set(Calendar.SECOND, 0);
        fCal.set(Calendar.MILLISECOND, 0);
        return fCal.getTimeInMillis();
    }

    public static IAction createZoomInAction(final TimelineViewer viewer) {
        IAction action = new Action(Messages.TimelineUtils_ZOOM_IN) {
            public void run() {
                viewer.zoomIn();
            }
        };
        action.setImageDescriptor(ImagePool.ZOOM_IN);
        action.setId("com.ibm.team.jface.timeline.ZoomInAction");  //$NON-NLS-1$
        action.setToolTipText(Messages.TimelineUtils_ZOOM_IN);
        return action;
    }

    public static IAction createZoomOutAction(final TimelineViewer viewer) {
        IAction action = new Action(Messages.TimelineUtils_ZOOM_OUT) {
            public void run() {
                viewer.zoomOut();
            }
        };
        action.setImageDescriptor(ImagePool.ZOOM_OUT);
        action.setId("com.ibm.team.jface.timeline.ZoomOutAction");  //$NON-NLS-1$
        action.setToolTipText(Messages.TimelineUtils_ZOOM_OUT);
        return action;
    }

    public static IAction createZoomToSelectionAction(final TimelineViewer viewer) {
        IAction action = new Action(Messages.TimelineUtils_ZOOM_CURRENT_SELECTION) {
            public void run() {
                // Makes the visible range the first selected Range and then selects that range
                // again; with no selection the action does nothing.
                IStructuredSelection selection = ((IStructuredSelection) viewer.getSelection());
                if (selection == null || selection.isEmpty())
                    return;
                // The first element is taken to be a Range, which is what
                // TimelineViewer.getSelection produces.
                Range range = ((Range) selection.getFirstElement());
                viewer.setVisibleRange(range);
                viewer.setSelection(new StructuredSelection(range));
            }
        };
        action.setImageDescriptor(ImagePool.ZOOM_TO_SEL);
        action.setId("com.ibm.team.jface.timeline.ZoomToSelectionAction"); //$NON-NLS-1$
        action.setToolTipText(Messages.TimelineUtils_ZOOM_CURRENT_SELECTION);
        return action;
    }

    public static IAction createResetViewAction(final TimelineViewer viewer) {
        IAction action = new Action(Messages.TimelineUtils_RESET_VIEW_DEFAULT) {
            public void run() {
                // The default range comes from the content provider; without a content provider
                // the action does nothing.
                ITimelineContentProvider cP = (ITimelineContentProvider) viewer.getContentProvider();
                if (cP != null) {
                    Range defaultRange = cP.getDefaultRange();
                    viewer.setVisibleRange(defaultRange);
                    viewer.setSelection(new StructuredSelection(defaultRange));
                }
            }
        };
        action.setImageDescriptor(ImagePool.RESET_TIMELINE);
        action.setId("com.ibm.team.jface.timeline.ResetViewAction"); //$NON-NLS-1$
        action.setToolTipText(Messages.TimelineUtils_RESET_VIEW_DEFAULT);
        return action;
    }

    public static IAction createShowTodayAction(final TimelineViewer viewer) {
        IAction action = new Action(Messages.TimelineUtils_SHOW_TODAY) {
            public void run() {
                IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
                if (selection == null || selection.isEmpty()) return;
                Range range = (Range) selection.getFirstElement();
                // When the selection already contains the current time, the view is left alone.
                if (range.contains(System.currentTimeMillis()))
                    return;
                // Moves the center of the selected Range object to the current time, then uses
                // that same object as both the visible range and the selection, so the view
                // becomes exactly as wide as the selection.
                range.setCenter(System.currentTimeMillis());
                viewer.setVisibleRange(range);
                viewer.setSelection(new StructuredSelection(range));
            }
        };
        action.setImageDescriptor(ImagePool.SHOW_TODAY);
        action.setId("com.ibm.team.jface.timeline.ShowTodayAction"); //$NON-NLS-1$
        action.setToolTipText(Messages.TimelineUtils_SHOW_TODAY);
        return action;
    }

}

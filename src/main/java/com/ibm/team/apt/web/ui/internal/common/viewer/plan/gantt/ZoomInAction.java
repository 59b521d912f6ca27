/*
 * Toolbar action that narrows the overview range of a Gantt chart and keeps the selection range
 * inside it. The listener enables it only while the overview spans more than
 * GanttConstants.MAX_ZOOM milliseconds, so MAX_ZOOM works as the shortest overview that zooming in
 * reaches.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.ui.internal.gantt.IRangeMediator;

class ZoomInAction extends GanttAction {
    private final IRangeMediator fOverviewRange;
    private final IRangeMediator fSelectionRange;
    
    private IRangeMediator.IRangeListener fRangeListener = new IRangeMediator.IRangeListener() {
        public void rangeChanged(ITimespan range) {
            setCanHandle(range.getDuration().getMilliseconds() > GanttConstants.MAX_ZOOM);
        }
    };

    public ZoomInAction(IRangeMediator overviewRange, IRangeMediator selectionRange) {
        super("Zoom In", GanttImagePool.ZOOM_IN); //$NON-NLS-1$
        overviewRange.addRangeListener(fRangeListener);
        fOverviewRange = overviewRange;
        fSelectionRange = selectionRange;
    }

    /**
     * Trims a sixth from each end, leaving two thirds: a 60-day overview becomes its middle 40
     * days. If that falls under MAX_ZOOM, both ends are pushed out by half the shortfall, giving
     * exactly MAX_ZOOM around the same centre.
     */
    public void handle() {
        ITimespan overviewRange = fOverviewRange.getRange();
        Duration delta = new Duration(overviewRange.getDuration().getMilliseconds() / 6);
        Timespan newRange = new Timespan(overviewRange.getStart().plus(delta), overviewRange.getEnd().minus(delta));

        long duration = newRange.getDuration().getMilliseconds();
        if (duration < GanttConstants.MAX_ZOOM) {
            delta = new Duration((GanttConstants.MAX_ZOOM - newRange.getDuration().getMilliseconds()) / 2);
            newRange = new Timespan(newRange.getStart().minus(delta), newRange.getEnd().plus(delta));
        }

        // The selection is clipped to the new overview and set first, so by the time the overview
        // changes the selection already lies inside it.
        ITimespan selectedRange = fSelectionRange.getRange();
        boolean cropStart = selectedRange.getStart().before(newRange.getStart());
        boolean cropEnd = selectedRange.getEnd().after(newRange.getEnd());
        if (cropStart || cropEnd) {
            selectedRange = new Timespan(cropStart ? newRange.getStart() : selectedRange.getStart(),
                                         cropEnd ? newRange.getEnd() : selectedRange.getEnd());
            fSelectionRange.setRange(selectedRange);
        }

        fOverviewRange.setRange(newRange);
    }
}

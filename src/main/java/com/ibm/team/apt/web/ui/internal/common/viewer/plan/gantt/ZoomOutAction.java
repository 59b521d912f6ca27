/*
 * Toolbar action that widens the overview range of a Gantt chart and, when needed, widens the
 * selection range along with it. The listener enables it only while the overview is shorter than
 * GanttConstants.MIN_ZOOM milliseconds, so MIN_ZOOM works as the longest overview it can reach.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.ui.internal.gantt.IRangeMediator;

class ZoomOutAction extends GanttAction {
    private final IRangeMediator fOverviewRange;
    private final IRangeMediator fSelectedRange;
    
    private IRangeMediator.IRangeListener fRangeListener = new IRangeMediator.IRangeListener() {
        public void rangeChanged(ITimespan range) {
            setCanHandle(range.getDuration().getMilliseconds() < GanttConstants.MIN_ZOOM);
        }
    };

    public ZoomOutAction(IRangeMediator overviewRange, IRangeMediator selectedRange) {
        super("Zoom Out", GanttImagePool.ZOOM_OUT); //$NON-NLS-1$
        overviewRange.addRangeListener(fRangeListener);
        fOverviewRange = overviewRange;
        fSelectedRange = selectedRange;
    }

    /**
     * Adds a quarter on each side, making the span 1.5 times as long: a 40-day overview gains 10
     * days each way and becomes 60 days. Anything beyond MIN_ZOOM is trimmed equally from both
     * ends, which keeps the centre.
     */
    public void handle() {
        ITimespan range = fOverviewRange.getRange();
        long overviewRange = range.getDuration().getMilliseconds();
        Duration delta = new Duration(overviewRange / 4);
        Timespan newRange = new Timespan(range.getStart().minus(delta), range.getEnd().plus(delta));

        if (newRange.getDuration().getMilliseconds() > GanttConstants.MIN_ZOOM) {
            delta = new Duration((newRange.getDuration().getMilliseconds() - GanttConstants.MIN_ZOOM) / 2);
            newRange = new Timespan(newRange.getStart().plus(delta), newRange.getEnd().minus(delta));
        }
        
        fOverviewRange.setRange(newRange);
        
        // Read back from the mediator after setRange, so the ratio below uses the range as it
        // stands after the update.
        overviewRange = fOverviewRange.getRange().getDuration().getMilliseconds();
        
        range = fSelectedRange.getRange();
        long selectedRange = range.getDuration().getMilliseconds();
        // If the selection is less than MIN_SELECTION of the overview, it grows by half the
        // missing length on each side, so its span becomes overview × MIN_SELECTION around its old
        // centre.
        if ((double)selectedRange / (double)overviewRange < GanttConstants.MIN_SELECTION) {
            delta = new Duration((long)((overviewRange * GanttConstants.MIN_SELECTION - selectedRange) / 2.0));
            fSelectedRange.setRange(new Timespan(range.getStart().minus(delta), range.getEnd().plus(delta)));
        }
    }
}

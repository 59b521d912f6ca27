/*
 * Toolbar action that sets the overview range of a Gantt chart to the current selection range,
 * widened around its centre to at least GanttConstants.MAX_ZOOM milliseconds, the same lower bound
 * that zooming in stops at.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.ui.internal.gantt.IRangeMediator;

class ZoomToSelectionAction extends GanttAction {
    private final IRangeMediator fOverviewRange;
    private final IRangeMediator fSelectedRange;
    
    public ZoomToSelectionAction(IRangeMediator overviewRange, IRangeMediator selectedRange) {
        super("Zoom To Selection", GanttImagePool.ZOOM_TO_SELECTION); //$NON-NLS-1$
        fOverviewRange = overviewRange;
        fSelectedRange = selectedRange;
    }

    /**
     * Only the overview mediator is updated, and the selection range itself is left as it is; e.g.
     * a selection half of MAX_ZOOM long gains a quarter of MAX_ZOOM on each side.
     */
    public void handle() {
        ITimespan newRange = fSelectedRange.getRange();

        if (newRange.getDuration().getMilliseconds() < GanttConstants.MAX_ZOOM) {
            Duration delta = new Duration((GanttConstants.MAX_ZOOM - newRange.getDuration().getMilliseconds()) / 2);
            newRange = new Timespan(newRange.getStart().minus(delta), newRange.getEnd().plus(delta));
        }
        fOverviewRange.setRange(newRange);
    }
}

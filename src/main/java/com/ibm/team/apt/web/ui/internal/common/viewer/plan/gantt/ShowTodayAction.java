/*
 * Recentres both the overview and the selected range on the current time, each keeping its own
 * length. Both ranges use the same instant, so the selection stays centred in the overview.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.ui.internal.gantt.IRangeMediator;

class ShowTodayAction extends GanttAction {
	private final IRangeMediator fSelectedRange;
	private final IRangeMediator fOverviewRange;
	
	public ShowTodayAction(IRangeMediator overviewRange, IRangeMediator selectedRange) {
		super("Show Today", GanttImagePool.SHOW_TODAY);
		
		this.fOverviewRange= overviewRange;
		this.fSelectedRange= selectedRange;
	}
	
	@Override
	public void handle() {
		Instant now= Instant.currentTime();
		// The overview is set first. A shorter selection then already lies inside it, so a
		// SelectionGadget listening to the selected range finds nothing to shift.
		fOverviewRange.setRange(focusOn(now, fOverviewRange.getRange()));
		fSelectedRange.setRange(focusOn(now, fSelectedRange.getRange()));
	}
	public ITimespan focusOn(Instant now, ITimespan range) {
		// Half the duration goes on each side of now; a 10-day range becomes now minus 5 days to
		// now plus 5 days. An odd millisecond count loses one millisecond to integer division.
		Duration delta= new Duration(range.getDuration().getMilliseconds() / 2);
		
		ITimespan updateRange= new Timespan(now.minus(delta), now.plus(delta));
		
		return updateRange;
	}
}

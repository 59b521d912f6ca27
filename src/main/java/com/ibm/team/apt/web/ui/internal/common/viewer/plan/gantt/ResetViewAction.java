/*
 * Toolbar action that resets both the overview range and the selected range to their defaults.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.team.apt.shared.ui.internal.gantt.IRangeMediator;

class ResetViewAction extends GanttAction
{
   private final IRangeMediator fOverviewRange;

   private final IRangeMediator fSelectedRange;

   public ResetViewAction(IRangeMediator overviewRange, IRangeMediator selectedRange)
   {
      super(Messages.GanttControlGadget_ACTION_SHOW_DEFAULT, GanttImagePool.RESET_VIEW);
      
      fOverviewRange = overviewRange;
      fSelectedRange = selectedRange;
   }

   public void handle()
   {
      // The overview range is reset first, and each mediator notifies its own listeners.
      fOverviewRange.setDefault();
      fSelectedRange.setDefault();
   }
}

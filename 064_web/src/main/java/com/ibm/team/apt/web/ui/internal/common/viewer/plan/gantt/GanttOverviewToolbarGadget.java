/*
 * Builds the toolbar of the Gantt overview header with six actions: zoom in, zoom out, zoom to
 * selection, reset to default, show today, and toggle the overview strip. The range actions get
 * both mediators, while the toggle gets the header gadget.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.apt.shared.ui.internal.gantt.IRangeMediator;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarGadget;

public class GanttOverviewToolbarGadget extends ToolbarGadget
{
   private final GanttOverviewHeaderGadget fControlGadget;

   public GanttOverviewToolbarGadget(IRangeMediator overviewRange, IRangeMediator selectedRange, GanttOverviewHeaderGadget controlGadget, GridViewer viewer) 
   {
      super(viewer);

      fControlGadget = controlGadget;
      addAction(new ZoomInAction(overviewRange, selectedRange));
      addAction(new ZoomOutAction(overviewRange, selectedRange));
      addAction(new ZoomToSelectionAction(overviewRange, selectedRange));
      addAction(new ResetViewAction(overviewRange, selectedRange));
      addAction(new ShowTodayAction(overviewRange, selectedRange));
      addAction(new ShowOverviewAction(fControlGadget));
   }

   protected HTMLElement doCreate()
   {
      // Shift the toolbar over to the left
      HTMLElement result = super.doCreate();
      // The offset is the toolbar's own measured width plus 170px, so a 150px-wide toolbar gets
      // left = -320px.
      result.style.left = "-" + (dojo.position(result).w + 170) + "px";
      return result;
   }
}

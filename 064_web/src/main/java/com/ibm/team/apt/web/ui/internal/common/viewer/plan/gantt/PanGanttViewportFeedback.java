/*
 * Pans the Gantt range while the user drags horizontally. It fixes the range and a
 * milliseconds-per-pixel ratio when the drag starts, then shifts the whole range by the dragged
 * distance. Each drag step and the drop set the shifted range on the GanttState, and cancelling
 * restores the range captured at the start.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.ui.internal.gantt.GanttState;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.AvatarGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IResizeData;

class PanGanttViewportFeedback extends DojoObject implements IResizeData, IGanttResizeStrategy
{
   private double fMillisecondsPerPixel;

   private int fStartX;

   private final ITimespan fTimespan;

   private final GanttState fGanttColumn;

   public PanGanttViewportFeedback(GanttState ganttColumn, int startX, int totalWidth)
   {
      fGanttColumn = ganttColumn;
      fTimespan = ganttColumn.getRange();
      // Example: a 30-day range (2,592,000,000 ms) over 600px gives 4,320,000 ms, or 72 minutes,
      // per pixel.
      fMillisecondsPerPixel = (double) fTimespan.getDuration().getMilliseconds() / totalWidth;
      fStartX = startX;
   }

   public ResizeType getResizeType()
   {
      return ResizeType.Pan;
   }
   
   public ITimespan getCurrentTimespan(int currentX)
   {
      IDuration durationDelta = new Duration((long) ((currentX - fStartX) * fMillisecondsPerPixel));
      // Subtracting moves the range against the drag while keeping its duration: at 72 minutes per
      // pixel, dragging 10px right moves start and end 12 hours earlier.
      return new Timespan(fTimespan.getStart().minus(durationDelta), fTimespan.getEnd().minus(durationDelta));
   }
   
   public void onResizeDrag(IResizeData data, int currentX, int currentY)
   {
      fGanttColumn.setRange(getCurrentTimespan(currentX));
   }

   public void doResize(IResizeData data, int endX, int endY)
   {
      fGanttColumn.setRange(getCurrentTimespan(endX));
   }

   public void cancelResize(IResizeData data)
   {
      fGanttColumn.setRange(fTimespan);
   }
   
   public AvatarGadget createResizeAvatar(IResizeData resizeData)
   {
      // No avatar is drawn while panning.
      return null;
   }

   
}

/*
 * Holds the time range shown in the Gantt overview and notifies registered listeners whenever it
 * is set. Its default range spans all overview entries in the GanttState with a margin on each
 * side; with no entries, it is a window of months around the plan time. Both the constructor and
 * setDefault use this default.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.ui.internal.gantt.GanttState;
import com.ibm.team.apt.shared.ui.internal.gantt.IOverviewEntry;
import com.ibm.team.apt.shared.ui.internal.gantt.IRangeMediator;
import com.ibm.team.apt.shared.ui.internal.gantt.Scale;
import com.ibm.team.rtc.foundation.web.ui.util.ListenerList;

import java.util.List;

class OverviewRangeMediator extends DojoObject implements IRangeMediator
{
   private ITimespan fRange;
   
   private ListenerList<IRangeListener> fListeners = new ListenerList<IRangeListener>();
   
   private final GanttState fGanttState;
   
   public OverviewRangeMediator(GanttState ganttState)
   {
      fGanttState = ganttState;
      fRange = calculateDefaultRange();
   }
   
   public ITimespan getRange()
   {
      return fRange;
   }

   public void setRange(ITimespan timespan)
   {
      // The field is updated before the listeners run, so getRange called inside a listener
      // returns the new range.
      fRange = timespan;
      
      // Listeners are called in turn over the array returned by getListeners.
      IRangeListener[] snapshot = fListeners.getListeners();
      for (IRangeListener listener : snapshot)
         listener.rangeChanged(timespan);
   }

   public void addRangeListener(IRangeListener listener)
   {
      fListeners.addListener(listener);
   }

   public void removeRangeListener(IRangeListener listener)
   {
      fListeners.removeListener(listener);
   }

   public void setDefault()
   {
      setRange(calculateDefaultRange());
   }
   
   private ITimespan calculateDefaultRange()
   {
      IInstant overviewStart = null;
      IInstant overviewEnd = null;
      
      List<List<IOverviewEntry>> overviewEntries = fGanttState.getOverviewEntries();
      // Scans every level for the earliest start and the latest end.
      for (List<IOverviewEntry> level : overviewEntries)
      {
         for (IOverviewEntry entry : level)
         {
            Timespan timespan = entry.getTimespan();
            if (overviewStart == null || overviewStart.after(timespan.getStart()))
               overviewStart = timespan.getStart();
            
            if (overviewEnd == null || overviewEnd.before(timespan.getEnd()))
               overviewEnd = timespan.getEnd();
         }
      }
      
      // With no entries at all, the range runs from the start of Scale.Month.relative(now, -1) to
      // the end of Scale.Month.relative(now, 2), around the plan's time.
      if (overviewStart == null || overviewEnd == null)
      {
         IInstant now = fGanttState.getPlanTime();
         ITimespan beginningTimespan = Scale.Month.relative(now, -1);
         ITimespan endingTimespan = Scale.Month.relative(now, 2);
         
         overviewStart = beginningTimespan.getStart();
         overviewEnd = endingTimespan.getEnd();
      }
      else
      {
         // Padding on each side is one fortieth of the covered span, using integer division in
         // milliseconds. Entries spanning 40 days give one day, so the range runs from a day
         // before the first start to a day after the last end.
         Duration padding = new Duration(((overviewEnd.getTime()-overviewStart.getTime())/40));
         
         overviewStart = overviewStart.minus(padding);
         overviewEnd = overviewEnd.plus(padding);
      }

      return new Timespan(overviewStart, overviewEnd);
   }
}

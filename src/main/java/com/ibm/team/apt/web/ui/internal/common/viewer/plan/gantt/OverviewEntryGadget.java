/*
 * Draws one overview entry as an absolutely styled div whose width and left offset follow the
 * entry's timespan within the current overview range, and whose vertical position follows its
 * level. A listener keeps the div restyled whenever the overview range changes; it is registered
 * in doCreate and removed in doDestroy. Double-clicking copies the entry's timespan into the
 * selected range, while hover toggles a CSS class and supplies the entry's hover HTML as a
 * tooltip.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.ui.internal.gantt.IOverviewEntry;
import com.ibm.team.apt.shared.ui.internal.gantt.IRangeMediator;
import com.ibm.team.apt.shared.ui.internal.gantt.IRangeMediator.IRangeListener;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseDoubleClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ITooltipListener;

public class OverviewEntryGadget extends GridGadget implements IMouseDoubleClickHandler, IMouseOverListener, ITooltipListener
{
   private final IOverviewEntry fOverviewEntry;

   private final IRangeMediator fOverviewRange;

   private final IRangeMediator fSelectedRange;
   
   /**
    * Recomputes the whole style on every overview range change; the null check on fGadgetNode
    * skips restyling when no node exists.
    */
   private IRangeListener fRangeListener = new IRangeListener() {
      
      public void rangeChanged(ITimespan range) {
         CSS2Attrs style = calculateStyle();
         if (fGadgetNode != null && style != null)
            dojo.style(fGadgetNode, style);
      }
      
   };
   
   /**
    * Row index used only for the vertical offset in calculateStyle.
    */
   private final int fLevel;

   public OverviewEntryGadget( IOverviewEntry overviewEntry, int level, IRangeMediator overviewRange, IRangeMediator selectedRange, GridViewer viewer )
   {
      super(viewer);
      
      fOverviewEntry = overviewEntry;
      fLevel = level;
      fOverviewRange = overviewRange;
      fSelectedRange = selectedRange;
   }

   protected HTMLElement doCreate()
   {
      CSS2Attrs style = calculateStyle();
      // The style is computed before the node exists, so the first render already matches the
      // current overview range.
      HTMLElement result = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("overviewEntry").style(style));
      
      // Registered only once the node is built, which pairs with the removal in doDestroy so a
      // destroyed gadget no longer receives range changes.
      fOverviewRange.addRangeListener(fRangeListener);
      
      return result;
   }
   
   protected void doDestroy()
   {
      fOverviewRange.removeRangeListener(fRangeListener);
      
      super.doDestroy();
   }

   /**
    * Divides the entry's duration, and its start offset from the visible start, by the visible
    * duration and scales each by 100, giving three-significant-digit percentages; top stacks rows
    * 15px apart from 4px, so level 2 gives 34px.
    */
   private CSS2Attrs calculateStyle()
   {
      ITimespan scheduledTime = fOverviewEntry.getTimespan();
      ITimespan visibleTimespan = fOverviewRange.getRange();
      long visibleDuration = visibleTimespan.getDuration().getMilliseconds();
      long duration = scheduledTime.getDuration().getMilliseconds();
      long scheduledStart = scheduledTime.getStart().getTime() - visibleTimespan.getStart().getTime();
      return new CSS2Attrs()
         .width(JSNumbers.toPrecision(((duration / visibleDuration)*100), 3) + "%")
         .left(JSNumbers.toPrecision(((scheduledStart/visibleDuration)*100), 3) + "%")
         .top((fLevel * 15  + 4) + "px")
         .backgroundColor(fOverviewEntry.getColor());
   }
   
   public boolean onMouseDoubleClick(MouseEvent event)
   {
      Timespan timespan = fOverviewEntry.getTimespan();
      
      // Hands the entry's timespan to the selected range, so whatever listens to that mediator
      // picks up this entry's span.
      fSelectedRange.setRange(timespan);
      
      return true;
   }
   
   public TooltipParameters onTooltip(HTMLElement target)
   {
      String hoverHtml = fOverviewEntry.getHoverHtml();
      // Without hover HTML the method returns null rather than tooltip parameters; otherwise the
      // tooltip is placed around the gadget node.
      if (hoverHtml != null) {
         TooltipParameters result = new TooltipParameters();
         result.around = fGadgetNode;
         result.html = hoverHtml;
         return result;
      }
      
      return null;
   }
   
   public boolean onMouseEnter(HTMLElement target)
   {
      // The class added here is removed again in onMouseLeave.
      dojo.addClass(fGadgetNode, "hover"); //$NON-NLS-1$
      return false;
   }

   public boolean onMouseLeave(HTMLElement target)
   {
      dojo.removeClass(fGadgetNode, "hover"); //$NON-NLS-1$
      return false;
   }
}

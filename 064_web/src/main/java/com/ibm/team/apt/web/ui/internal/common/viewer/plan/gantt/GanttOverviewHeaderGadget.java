/*
 * Renders the header cell of a Gantt column: a toolbar, a timeline scaled to the visible overview
 * range, a selection gadget on that timeline, and an optional strip of overview entries stacked in
 * 15-pixel levels. The overview range lives in an OverviewRangeMediator built from the GanttState,
 * and the GanttState itself serves as the selected-range mediator; both are handed to the child
 * gadgets. Whenever the overview range changes, the header saves it to browser localStorage under
 * a key per plan and mode, then lays out the timeline again. A column resize also re-lays out the
 * timeline, using the new width. doCreate restores any saved range before the first layout.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.ui.internal.gantt.GanttState;
import com.ibm.team.apt.shared.ui.internal.gantt.GanttStateData;
import com.ibm.team.apt.shared.ui.internal.gantt.IOverviewEntry;
import com.ibm.team.apt.shared.ui.internal.gantt.IRangeMediator;
import com.ibm.team.apt.shared.ui.internal.gantt.IRangeMediator.IRangeListener;
import com.ibm.team.apt.shared.ui.internal.gantt.Scale;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.HeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IColumnSizeListener;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.MeasureUtil;

import java.util.List;

public class GanttOverviewHeaderGadget extends ColumnHeaderGadget 
{
   /**
    * Prefix of the localStorage key that getStorageName builds.
    */
   private static final String STORAGE = GanttOverviewHeaderGadget.class.getName();

   /**
    * Target width of one timeline scale cell; updateViewport divides the column width by its pixel
    * value to get the cell count.
    */
   private static final String PREFERRED_SCALE_CELL_SIZE = "8em";
   
   private TimelineGadget fTimelineGadget;
   
   private IRangeMediator fOverviewRangeMediator;
   
   private IRangeMediator fSelectedRangeMediator;
   
   private boolean fShowOverview = false;
   
   private GanttState fGanttState;
   
   /**
    * Only lays out again; a resize does not change the stored range.
    */
   private IColumnSizeListener fSizeListener = new IColumnSizeListener()
   {
      public void onColumnSizeChange(IColumn column, int newSize, IViewModelReader readAccessor)
      {
         updateViewport(newSize);
      }
   };
   
   /**
    * Fires on every overview range change, including the one restoreGanttState causes during
    * doCreate, so a restored range is written back at once.
    */
   private IRangeListener fRangeListener = new IRangeListener() {
      public void rangeChanged(ITimespan range) {
         storeGanttState();
         updateViewport(fViewer.getColumnWidth(fColumn));
      }
   };
   
   private HTMLElement fFillContainer;
   private HTMLElement fOverviewElement;

   private HTMLElement fColumnElement;

   public GanttOverviewHeaderGadget(GanttState ganttState, IPropertyColumn column, GridViewer viewer)
   {
      super(column, viewer);
      
      fGanttState = ganttState;
      fOverviewRangeMediator = new OverviewRangeMediator(ganttState);
      // The GanttState acts directly as the mediator for the selected range, so the toolbar,
      // selection and entry gadgets change the state's range through this reference.
      fSelectedRangeMediator = ganttState;
      
      fOverviewRangeMediator.addRangeListener(fRangeListener);
   }
   
   public void setShowOverview(boolean showOverview)
   {
      if (showOverview != fShowOverview)
      {
         fShowOverview = showOverview;
         // Relies on doCreate having run, since fOverviewElement is assigned there; afterwards the
         // parent header gadget is asked to update its height.
         dojo.toggleClass(fOverviewElement, "dijitHidden", !fShowOverview);
         ((HeaderGadget)getParent()).updateHeight();
      }
   }      

   public boolean isShowOverview()
   {
      return fShowOverview;
   }
   
   public String getMinimalHeight() 
   {
      // Each shown overview level adds 15px to the 26px base, matching the entry row spacing;
      // three levels shown give 26 + 45 = 71px.
      int height = 26;
      if (fShowOverview) {
         List<List<IOverviewEntry>> overviewEntries = fGanttState.getOverviewEntries();
         height += overviewEntries.size() * 15;
      }
      return height + "px";
   }

   public void setFinalHeight(int pixels) {
      // Three pixels are taken off for the inner parts: a final height of 71 gives 68px for both
      // the resize handle and the fill container.
      String innerHeight = (pixels - 3) + "px";
      fResizeGadget.setHeight(innerHeight);
      fFillContainer.style.height = innerHeight;
   }
   
   protected HTMLElement doCreate()
   {
      HTMLElement header = (HTMLElement) dojo.create(HTMLTags.TD, new HTMLElementAttrs().className("ganttControl")); 
      fFillContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("fill"), header);
      String classNames = "column " + fViewer.getColumnClassName(fColumn);
      fColumnElement = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className(classNames), fFillContainer);
      
      doCreateResizeHandle(fColumnElement);
            
      dojo.place(((GanttOverviewToolbarGadget) registerChild(new GanttOverviewToolbarGadget(fOverviewRangeMediator, fSelectedRangeMediator, this, fViewer))).createGadget(), fColumnElement);
      
      // The timeline must be registered before restoreGanttState, because a restored range fires
      // fRangeListener, whose updateViewport calls fTimelineGadget.setViewport and positions
      // fColumnElement.
      fTimelineGadget = (TimelineGadget) registerChild(new TimelineGadget(fViewer, true));
      
      restoreGanttState();
      
      // Lays out once with the current width, covering the case where nothing was restored and no
      // listener ran.
      updateViewport(fViewer.getColumnWidth(fColumn));
      
      dojo.place(fTimelineGadget.createGadget(), fColumnElement);
      // The selection gadget goes inside the timeline's node, so the timeline gadget has to be
      // created first.
      dojo.place(((SelectionGadget) registerChild(new SelectionGadget(fOverviewRangeMediator, fSelectedRangeMediator, fViewer))).createGadget(), fTimelineGadget.getGadgetNode());
      
      List<List<IOverviewEntry>> overviewEntries = fGanttState.getOverviewEntries();
      // Height is 15px per level, the same factor as getMinimalHeight; the strip starts hidden
      // unless fShowOverview is already true.
      fOverviewElement = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("overview").style(new CSS2Attrs().height((overviewEntries.size()*15) + "px")), fColumnElement);
      dojo.toggleClass(fOverviewElement, "dijitHidden", !fShowOverview);
      
      // The outer index is the level, which each OverviewEntryGadget uses for its vertical offset.
      for (int i = 0; i < overviewEntries.size(); i++)
      {
         List<IOverviewEntry> level = overviewEntries.get(i);
         for (IOverviewEntry entry : level) {
            OverviewEntryGadget entryGadget = (OverviewEntryGadget) registerChild(new OverviewEntryGadget(entry, i, fOverviewRangeMediator, fSelectedRangeMediator, fViewer));
            HTMLElement gadget = entryGadget.createGadget();
            dojo.place(gadget, fOverviewElement);
         }
      }
      
      // Registered last and removed again in doDestroy.
      fViewer.addColumnSizeListener(fColumn, fSizeListener);
      return header;
   }
   
   public String getStorageName()
   {
      // The plan's item id and the active plan mode id make the key distinct, so each plan and
      // mode pair remembers its own range.
      return STORAGE
         + '_'
         + fGanttState.getPlanRecord().getItemId() 
         + '_'
         + fGanttState.getActivePlanModeId()
         + ".previousGanttOverviewState";
   }

   public void storeGanttState() {
      // Nothing is saved when the browser offers no localStorage. Start and end are stored in
      // their toString form, which restoreGanttState parses back through JSDate.
      if (BrowserEnvironment.window.localStorage != null) {
         GanttStateData data = new GanttStateData();
         data.rangeStart = fOverviewRangeMediator.getRange().getStart().toString();
         data.rangeEnd = fOverviewRangeMediator.getRange().getEnd().toString();
         BrowserEnvironment.window.localStorage.setItem(getStorageName(), dojo.toJson(data, false));
      }
   }

   private void restoreGanttState() {
      // When no saved state is found, the mediator's default range stays in effect. Otherwise
      // setRange notifies fRangeListener, which stores the state again and updates the viewport.
      GanttStateData ganttStateData = GanttState.getPrevGanttState(getStorageName());
      if (ganttStateData != null) {
         IInstant start = Scale.toInstant(new JSDate(ganttStateData.rangeStart));
         IInstant end = Scale.toInstant(new JSDate(ganttStateData.rangeEnd));
         
         fOverviewRangeMediator.setRange(new Timespan(start, end));
      }
   }
   
   public void updateViewport(int widthHint)
   {
      ITimespan range = fOverviewRangeMediator.getRange();
      
      int preferredPixelSize = MeasureUtil.INSTANCE.convertToPixels(PREFERRED_SCALE_CELL_SIZE);
      // Integer division: if 8em converts to 128px, a 640px column asks Scale.bestFit for a scale
      // giving 5 cells across the range's duration.
      int preferredCellCount = widthHint / preferredPixelSize;
      fTimelineGadget.setViewport(range, Scale.bestFit(range.getDuration(), preferredCellCount), widthHint);
      
      // Keeps the column element aligned with the column's current horizontal position in the
      // viewer.
      fColumnElement.style.left = fViewer.getColumnXPos(fColumn) + "px";
   }

   protected void doDestroy()
   {
      fViewer.removeColumnSizeListener(fColumn, fSizeListener);
      super.doDestroy();
   }
}

/*
 * Default English texts for the Gantt toolbar actions and the Gantt cell labels, marked as a
 * localization bundle. The two range patterns each take two placeholders, ${0} and ${1}, joined by
 * a dash.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject
{
   public final static String GanttControlGadget_ACTION_SHOW_TODAY = "Show Today";
   public final static String GanttControlGadget_ACTION_ZOOM_TO_SELECTION = "Zoom To Selection";
   public final static String GanttControlGadget_ACTION_SHOW_DEFAULT = "Show Default";
   public final static String GanttControlGadget_ACTION_ZOOM_OUT = "Zoom Out";
   public final static String GanttControlGadget_ACTION_ZOOM_IN = "Zoom In";
   public final static String GanttOverviewToolbarGadget_ACTION_SHOW_OVERVIEW = "Toggle Display Overview";
   public final static String GanttCell_CURRENT_TIMESPAN_LABEL = "Current: ";
   public final static String GanttCell_PLANNED_TIMESPAN_LABEL = "Planned: ";
   public final static String GanttCell_PROPOSED_TIMESPAN_LABEL = "Proposed: ";
   public final static String GanttCell_TIMESPAN_LABEL = "${0} - ${1}";
   public final static String RollUpGanttColumnPropertyDescriptor_HOVER_DATE_RANGE = "${0} - ${1}";
}

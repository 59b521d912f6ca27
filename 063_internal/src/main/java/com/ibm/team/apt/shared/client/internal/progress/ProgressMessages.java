/*
 * Holds the English texts for the progress, complexity and load labels and tooltips of the plan
 * views as public constants marked with the jdojo LocalizationBundle annotation. Each group of
 * constants shares a prefix naming the figure it describes (progress in hours, progress in
 * complexity, or work load). Texts with ${0}, ${1} and ${2} take values by position, so callers
 * must pass their arguments in that order. Some values contain HTML markup, so they are markup and
 * not plain text.
 */
package com.ibm.team.apt.shared.client.internal.progress;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class ProgressMessages extends DojoObject {

	/**
	 * Constants in the progress group describe work hours done against work hours expected; some
	 * of their texts are the same as those in the other groups, but each group keeps its own keys
	 * so the groups can be translated apart.
	 */
	public static final String progress_computing = "Computing...";
	public static final String progress_noWork = "No Work";
	public static final String progress_noWorkEstimated = "No Work Estimated";
	public static final String progress_noIterationDates = "No Iteration End Date";
	public static final String progress_ProgressLabel = "Progress: ${0}";
	/**
	 * The leading space matters because this suffix is placed right after a number, giving for
	 * example "12 h".
	 */
	public static final String progress_ProgressHours = " h";
	public static final String progress_ProgressNone = "--";
	public static final String progress_ClosedLabel = "Closed: ${0}";
	public static final String progress_ClosedPercentage = "${0}%";
	public static final String progress_ClosedDone = "Done";
	public static final String progress_EstimatedLabel = "Estimated: ${0}";
	public static final String progress_EstimatedPercentage = "${0}%";
	public static final String progress_EstimatedNone = "--";
	public static final String progress_tooltipTitle = "Progress Report";
	public static final String progress_tooltipWorkHoursDoneLabel = "Work hours done:";
	/**
	 * The first value is the amount done and the second the total, so 30 and 40 give "30 of 40".
	 */
	public static final String progress_tooltipWorkHoursDoneValue = "${0} of ${1}";
	public static final String progress_tooltipAhead = "Ahead by ${0} hrs";
	public static final String progress_tooltipBehind = "Behind by ${0} hrs";
	public static final String progress_tooltipOnTime = "On time";
	public static final String progress_tooltipExpectedWorkHoursDoneLabel = "Expected work hours:";
	/**
	 * The second value is shown in parentheses after the first, so a first value of 20 and a
	 * second of 50% give "20 (50%)".
	 */
	public static final String progress_tooltipExpectedWorkHoursDoneValue = "${0} (${1})";
	public static final String progress_tooltipItemsEstimatedLabel = "Items estimated:";
	public static final String progress_tooltipItemsEstimatedValue = "${0}%";
	public static final String progress_tooltipItemsCompletedLabel = "Items completed:";
	/**
	 * Three values in order: completed items, all items, and the percentage, so 3, 4 and 75 give
	 * "3 out of 4 (75%)".
	 */
	public static final String progress_tooltipItemsCompletedValue = "${0} out of ${1} (${2}%)";
	public static final String progress_tooltipItemsCompletedAll = "All";
	public static final String AbstractProgressLabelProvider_tooltipDelayedChildrenNote = "Includes outplaced children in the progress calculation.";

	public static final String complexity_attributeNotDefined = "Complexity Attribute Not Defined";
	public static final String complexity_progressLabel = "Progress: ${0}";
	/**
	 * The third value is the unit shown after the pair, so 5, 8 and "points" give "5/8 points".
	 */
	public static final String complexity_progress = "${0}/${1} ${2}";
	public static final String complexity_tooltipTitle = "Progress Report";
	public static final String complexity_tooltipDoneLabel = "${0} done:";
	public static final String complexity_tooltipDoneValue = "${0} of ${1}";
	/**
	 * Unlike the hours text, the unit is a second value here, so 3 and "points" give "Ahead by 3
	 * points".
	 */
	public static final String complexity_tooltipAhead = "Ahead by ${0} ${1}";
	public static final String complexity_tooltipBehind = "Behind by ${0} ${1}";
	public static final String complexity_tooltipOnTrack = "On track";
	public static final String complexity_tooltipExpectedDoneLabel = "Expected ${0}:";
	public static final String complexity_tooltipExpectedDoneValue = "${0} (${1})";
	public static final String complexity_tooltipItemsEstimatedLabel = "Items estimated:";
	public static final String complexity_tooltipItemsEstimatedValue = "${0}%";
	public static final String complexity_tooltipItemsCompletedLabel = "Items completed:";
	public static final String complexity_tooltipItemsCompletedValue = "${0} out of ${1} (${2}%)";
	public static final String complexity_tooltipItemsCompletedAll = "All";
	public static final String complexity_tooltipNotConfiguredTitle = "Missing Configuration";
	/**
	 * The value is HTML: the tags add emphasis and &gt; stands for the ">" in the menu path. The
	 * text between the INSERT and INSERT_END comment markers is a delimited span, so translations
	 * must keep both markers paired around it.
	 */
	public static final String complexity_tooltipNotConfiguredMessage = "Complexity Attribute is not defined. Open the <strong><!--INSERT(PROJECT_AREA_LINK)-->Project Area<!--INSERT_END--></strong> editor, select the <strong>Process Configuration</strong> tab, and navigate to <strong>Project Configuration &gt; Iteration Plan &gt; Work Item Complexity Attribute</strong> to select a work item attribute which stands for complexity.";

	public static final String load_computing = "Computing...";
	public static final String load_noWorkTimeLeft = "No Work Time Left";
	public static final String load_noWork = "No Work";
	public static final String load_noWorkEstimated = "No Work Estimated";
	public static final String load_ProgressLabel = "Load: ${0}";
	public static final String load_ProgressHours = " h";
	public static final String load_ProgressNone = "--";
	public static final String load_tooltipTitle = "Work Load Report";
	public static final String load_tooltipTotalHoursAvailableLabel = "Total hours available:";
	public static final String load_tooltipTotalHoursEstimatedLabel = "Total hours estimated:";
	public static final String load_tooltipOverbookedByLabel = "Overbooked by:";
	/**
	 * Hours go in the text itself, so 6 gives "6 hours".
	 */
	public static final String load_tooltipOverbookedByValue = "${0} hours";
	public static final String load_tooltipItemsEstimatedLabel = "Items Estimated:";
	public static final String load_tooltipItemsEstimatedValue = "${0} out of ${1} (${2}%)";
	public static final String load_tooltipQualityOfPlanningLabel = "Quality of planning (% estimated):";
	/**
	 * The value is placed inside an italic HTML element, for example one of the quality words
	 * below.
	 */
	public static final String load_tooltipQualityOfPlanningValue = "<i>${0}</i>";
	public static final String load_tooltipQualityOfPlanningPoor = "Poor";
	public static final String load_tooltipQualityOfPlanningFair = "Fair";
	public static final String load_tooltipQualityOfPlanningGood = "Good";
	public static final String load_tooltipQualityOfPlanningExcellent = "Excellent";

}

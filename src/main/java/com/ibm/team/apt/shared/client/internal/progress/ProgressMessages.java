/*
 * Holds English display strings for planning progress as public constants in a class marked as a
 * localization bundle, so they can be swapped per locale. The constants fall into three prefixed
 * groups, progress_, complexity_ and load_; LoadLabelProvider2 reads only the load_ entries.
 * Placeholders written ${0}, ${1} and ${2} are filled by position through NLS.bind or
 * JSStrings.substitute, so a translation has to keep every placeholder. Several values carry HTML
 * and are inserted into rendered markup as they are.
 */
package com.ibm.team.apt.shared.client.internal.progress;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class ProgressMessages extends DojoObject
{
    
    // Generic strings
    static public final String progress_computing = "Computing...";
    static public final String progress_noWork = "No Work";
    static public final String progress_noWorkEstimated = "No Work Estimated";
    static public final String progress_noIterationDates = "No Iteration End Date";
    
    // Progress & Completion label
    static public final String progress_ProgressLabel = "Progress: ${0}";
    /**
     * The leading space keeps the suffix apart from any number it follows.
     */
    static public final String progress_ProgressHours = " h";
    static public final String progress_ProgressNone = "--";

    static public final String progress_ClosedLabel = "Closed: ${0}";
    /**
     * The percent sign is literal text here, so the argument is expected as a bare number.
     */
    static public final String progress_ClosedPercentage = "${0}%";
    static public final String progress_ClosedDone = "Done";

    // Estimated (scope) label
    
    static public final String progress_EstimatedLabel = "Estimated: ${0}";
    static public final String progress_EstimatedPercentage = "${0}%";
    static public final String progress_EstimatedNone = "--";

    // Tooltip
    
    static public final String progress_tooltipTitle = "Progress Report";
    static public final String progress_tooltipWorkHoursDoneLabel = "Work hours done:";
    static public final String progress_tooltipWorkHoursDoneValue = "${0} of ${1}";
    static public final String progress_tooltipAhead = "Ahead by ${0} hrs";
    static public final String progress_tooltipBehind = "Behind by ${0} hrs";
    static public final String progress_tooltipOnTime = "On time";
    static public final String progress_tooltipExpectedWorkHoursDoneLabel = "Expected work hours:";
    static public final String progress_tooltipExpectedWorkHoursDoneValue = "${0} (${1})";
    static public final String progress_tooltipItemsEstimatedLabel = "Items estimated:";
    static public final String progress_tooltipItemsEstimatedValue = "${0}%";
    static public final String progress_tooltipItemsCompletedLabel = "Items completed:";
    /**
     * Three slots, with the percent sign as literal text after ${2}.
     */
    static public final String progress_tooltipItemsCompletedValue = "${0} out of ${1} (${2}%)";
    static public final String progress_tooltipItemsCompletedAll = "All";

    static public final String complexity_attributeNotDefined = "Complexity Attribute Not Defined";

    static public final String complexity_progressLabel = "Progress: ${0}";
    static public final String complexity_progress = "${0}/${1} ${2}";

    // Tooltip
    
    static public final String complexity_tooltipTitle = "Progress Report";
    /**
     * Unlike most labels, this one takes an argument inside the label itself.
     */
    static public final String complexity_tooltipDoneLabel = "${0} done:";    
    static public final String complexity_tooltipDoneValue = "${0} of ${1}";
    static public final String complexity_tooltipAhead = "Ahead by ${0} ${1}";
    static public final String complexity_tooltipBehind = "Behind by ${0} ${1}";
    static public final String complexity_tooltipOnTrack = "On track";
    static public final String complexity_tooltipExpectedDoneLabel = "Expected ${0}:";
    static public final String complexity_tooltipExpectedDoneValue = "${0} (${1})";
    static public final String complexity_tooltipItemsEstimatedLabel = "Items estimated:";
    static public final String complexity_tooltipItemsEstimatedValue = "${0}%";
    static public final String complexity_tooltipItemsCompletedLabel = "Items completed:";
    static public final String complexity_tooltipItemsCompletedValue = "${0} out of ${1} (${2}%)";
    static public final String complexity_tooltipItemsCompletedAll = "All";
    
    static public final String complexity_tooltipNotConfiguredTitle = "Missing Configuration";
    /**
     * This value is HTML. Translations must keep the tags, the &gt; entity and the INSERT comment
     * pair around "Project Area" unchanged.
     */
    static public final String complexity_tooltipNotConfiguredMessage =  "Complexity Attribute is not defined. Open the <strong><!--INSERT(PROJECT_AREA_LINK)-->Project Area<!--INSERT_END--></strong> editor, select the <strong>Process Configuration</strong> tab, and navigate to <strong>Project Configuration &gt; Iteration Plan &gt; Work Item Complexity Attribute</strong> to select a work item attribute which stands for complexity.";

    /**
     * Status messages returned by LoadLabelProvider2.getMessage, in its check order: computing for
     * a null element, no time left, no items, and open items without time estimates.
     */
    static public final String load_computing = "Computing...";
    static public final String load_noWorkTimeLeft = "No Work Time Left";
    static public final String load_noWork = "No Work";
    static public final String load_noWorkEstimated = "No Work Estimated";
    
    /**
     * Wraps the whole load text, including the dash placeholder, when labels are shown.
     */
    static public final String load_ProgressLabel = "Load: ${0}";
    /**
     * Appended right after the hour figures, so the leading space separates it from the number.
     */
    static public final String load_ProgressHours = " h";
    static public final String load_ProgressNone = "--";
    /**
     * Placed inside parentheses after the hours suffix in every non-null load text.
     */
    static public final String load_ProgressMayNotCalculate = "may not be calculated correctly";
    
    /**
     * Tooltip header, wrapped in a header span by getTooltipText.
     */
    static public final String load_tooltipTitle = "Work Load Report";
    static public final String load_tooltipTotalHoursAvailableLabel = "Total hours available:";
    static public final String load_tooltipTotalHoursEstimatedLabel = "Total hours estimated:";
    static public final String load_tooltipOverbookedByLabel = "Overbooked by:";
    /**
     * Receives the overbooked amount already converted to hours.
     */
    static public final String load_tooltipOverbookedByValue = "${0} hours";
    static public final String load_tooltipItemsEstimatedLabel = "Items Estimated:";
    /**
     * Filled with the time-estimated item count, the open item count and the rounded percentage,
     * in that order.
     */
    static public final String load_tooltipItemsEstimatedValue = "${0} out of ${1} (${2}%)";
    static public final String load_tooltipQualityOfPlanningLabel = "Quality of planning (% estimated):"
        ;
    /**
     * Italic HTML wrapper around one of the four quality words below.
     */
    static public final String load_tooltipQualityOfPlanningValue = "<i>${0}</i>";
    /**
     * Chosen by percentage band: Poor below 33, Fair up to 66, Good up to 95, Excellent at 95 and
     * above.
     */
    static public final String load_tooltipQualityOfPlanningPoor = "Poor";
    static public final String load_tooltipQualityOfPlanningFair = "Fair";
    static public final String load_tooltipQualityOfPlanningGood = "Good";
    static public final String load_tooltipQualityOfPlanningExcellent = "Excellent";

}

/*
 * Holds the English strings for the progress display of a plan item: loading and error texts,
 * labels, section titles and tooltips, kept as constants in a class marked as a localization
 * bundle. The markers ${0}, ${1} and ${2} stand for values that are put into the text when it is
 * shown, in index order.
 */
package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * The fields are compile-time constants, so the class keeps no state and needs no instance.
 */
@LocalizationBundle
public class StoryMessages extends DojoObject {

    public static final String busyLoading = "Loading...";

    public static final String errorFetchingProgress = "Loading Progress Failed";

    /**
     * label prefix for displaying the estimate of a plan item
     */
    public static final String labelEstimated = "Estimated:";

    public static final String labelNoOpenWorkEstimated = "No open work estimated";

    /**
     * label for choices with "none", "not applicable", etc...
     */
    public static final String labelNotApplicable = "n/a";

    public static final String labelNoWorkEstimated = "No work estimated";

    public static final String labelNoWorkTimeLeft = "No work time left";

    public static final String labelNoWorkPlanned = "No work planned";

    public static final String labelProgress = "Progress:";

    public static final String titleDifferenceActualToExpected = "Difference of actual to expected plan progress";

    public static final String titleQualityOfPlanning = "Quality of Planning";

    public static final String titleTotalEstimatedWorkHours = "Total estimated work hours";

    public static final String titleWorkHoursDone = "Work Hours Done";

    /**
     * ${0} = expected, ${1} = difference
     */
    public static final String tooltipAheadBy = "Expected Work Hours Done: ${0} (ahead by ${1} hrs)";

    /**
     * ${0} = expected, ${1} = difference
     */
    public static final String tooltipBehindBy = "Expected Work Hours Done: ${0} (behind by ${1} hrs)";

    /**
     * ${0} = percent
     */
    public static final String tooltipItemsEstimated = "Items Estimated: ${0}%";

    /**
     * ${0} = completed, ${1} = total, ${2} = percent, so 3 of 4 done reads "Items Completed: 3 out
     * of 4 (75%)".
     */
    public static final String tooltipItemsCompleted = "Items Completed: ${0} out of ${1} (${2}%)";

    /**
     * This has no placeholders: it is fixed text for the case where nothing is left to count.
     */
    public static final String tooltipItemsCompletedAll = "Items Completed: All";

    /**
     * This matches tooltipAheadBy and tooltipBehindBy but has no difference to show, so it takes
     * only ${0}, the expected hours.
     */
    public static final String tooltipOnTime = "Expected Work Hours Done: ${0} (on time)";

    public static final String tooltipProgressReport = "Progress Report";

    /**
     * ${0} = completed, ${1} = total
     */
    public static final String tooltipWorkHoursDone = "Work Hours Done: ${0} of ${1}";
}

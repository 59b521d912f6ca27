/*
 * User-facing strings for the timespan rollup explanations and the circular-reference warning;
 * each ${n} placeholder is filled by position with values supplied where the string is used.
 */
package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {
	public static final String TimespanRollUpSchedulerAttribute_OPEN_SCHEDULE = "Open Schedule...";

	public static final String TimespanRollUpSchedulerAttribute_EXPLAIN_DATE_PATTERN = "${0} - ${1}";

	public static final String TimespanRollUpSchedulerAttribute_EXPLAIN_DATES_AS_SUMMARY = "Start and End Dates are the Roll-Up of all tracked items";
	
	public static final String TimespanRollUpSchedulerAttribute_EXPLAIN_DATES_FROM_ITERATION = "Using Start and End Dates from the Iteration '${0}'";
	
	public static final String TimespanRollUpSchedulerAttribute_EXPLAIN_DATES_NOT_AVAILABLE = "No Start and End Date";
	
	public static final String TimespanRollUpSchedulerAttribute_CIRCULAR_REFERENCE_1 = "A circular reference between plan items been detected. This plan may display inaccurate durations or dates. You can correct this by deleting a ${0} link:";
	
	/**
	 * Contains </br> tags, so it reads correctly only where the text is rendered as HTML.
	 */
	public static final String TimespanRollUpSchedulerAttribute_CIRCULAR_REFERENCE_2 = "</br>Work Item ${0}: ${1}</br>${2}</br>Work Item ${3}: ${4}";
}

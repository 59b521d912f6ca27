/*
 * English text for the timesheet web UI, marked as a localization bundle so these constants act as
 * the default strings. Values with ${0} and ${1} are templates whose placeholders are filled in by
 * the code that shows them.
 */
package com.ibm.team.tpt.web.ui.timesheet.internal.messages;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class TimesheetMessages extends DojoObject {

	public static final String MONDAY = 			"Mon";
	public static final String TUESDAY = 			"Tue";
	public static final String WEDNESDAY = 			"Wed";
	public static final String THURSDAY = 			"Thu";
	public static final String FRIDAY = 			"Fri";
	public static final String SATURDAY = 			"Sat";
	public static final String SUNDAY = 			"Sun";
	public static final String WEEK_TOTAL = 		"Week Total";
	public static final String TOTAL = 				"Work Item Total";
	/**
	 * ${0} takes the work item's total hours, shown with the "h" suffix.
	 */
	public static final String TOTAL_AND_HOURS = 	"Work Item Total : ${0} h";
	public static final String TIME_CODE = 			"Time Code";
	public static final String TIME_ENTRY = 		"Time entry row";
	public static final String PREVIOUS =			"Previous";
	public static final String NEXT =				"Next";
	/**
	 * Shown when a work item has no time entries.
	 */
	public static final String NO_TIMESHEET_RECORD_PRESENT = 	"No Time entries";
	public static final String NO_TIMECODE_PRESENT = 			"Time codes not available";
	public static final String OWNER = 			"Owner";
	public static final String ACTIONS = 		"Actions";
	public static final String DELETE = 		"Delete";
	public static final String ADD_TIMECODE = 	"Add time entry row";
	public static final String ADD_TIMECODE_LABEL="Add:";
	/**
	 * Text for a zero hour value.
	 */
	public static final String ZERO_HOURS = 	"0";
	public static final String HOURS = 			"h";
	public static final String CAPITAL_HOURS = 	"H";
	public static final String INVALID_USER = 			"You are not authorized to perform the current action";
	public static final String ONLY_WI_OWNER = 			"Depending on the server setting, you might need to be the owner of the WorkItem to add time tracking entries";
	/**
	 * ${0} and ${1} take the start and end of a date range.
	 */
	public static final String DATE_FROM_TO = 			"${0} - ${1}";
	/**
	 * ${0} takes a date or range and ${1} the hours for it.
	 */
	public static final String DATE_FROM_TO_HOURS = 	"${0} : ${1} h";
}

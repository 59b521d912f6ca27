/*
 * Supplies the column count and header labels of the timesheet table, mapping each
 * TimesheetConstants column index to a localized weekday abbreviation or a message string.
 */
package com.ibm.team.tpt.web.ui.timesheet.internal.viewers;

import com.ibm.jdojo.dojo.date.locale.Locale;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.tpt.web.ui.timesheet.internal.messages.TimesheetMessages;

/**
 * The column provider for Time Tracking editor table
 */
public class TimeSheetColumnProvider extends DojoObject {

	/**
	 * Twelve columns, matching indices 0 through 11 in TimesheetConstants.
	 */
	public int getColumnCount() {
		return 12;
	}

	public String getLabel(int index) {

		// Dojo lists day names starting with Sunday, so names[0] to names[6] line up with the
		// Sunday to Saturday indices.
		String[] names = Locale.getNames("days", "abbr", "standAlone", null);

		if (index == TimesheetConstants.TIME_CODE_INDEX) {
			return TimesheetMessages.TIME_CODE;
		} else if (index == TimesheetConstants.SUNDAY_INDEX) {
			return names[0];
		} else if (index == TimesheetConstants.MONDAY_INDEX) {
			return names[1];
		} else if (index == TimesheetConstants.TUESDAY_INDEX) {
			return names[2];
		} else if (index == TimesheetConstants.WEDNESDAY_INDEX) {
			return names[3];
		} else if (index == TimesheetConstants.THURSDAY_INDEX) {
			return names[4];
		} else if (index == TimesheetConstants.FRIDAY_INDEX) {
			return names[5];
		} else if (index == TimesheetConstants.SATURDAY_INDEX) {
			return names[6];
		} else if (index == TimesheetConstants.WEEK_TOTAL_INDEX) {
			return TimesheetMessages.WEEK_TOTAL;
		} else if (index == TimesheetConstants.TOTAL_INDEX) {
			return TimesheetMessages.TOTAL;
		} else if (index == TimesheetConstants.OWNER_INDEX) {
			return TimesheetMessages.OWNER;
		} else if (index == TimesheetConstants.ACTIONS_INDEX) {
			return TimesheetMessages.ACTIONS;
		}
		// Any index outside 0 to 11 gets a single space.
		return TimesheetConstants.BLANK_SPACE;
	}
}

/*
 * Holds shared keys, identifiers, hour limits and the zero-based column layout of the timesheet
 * table.
 */
package com.ibm.team.tpt.web.ui.timesheet.internal.viewers;

import com.ibm.jdojo.lang.DojoObject;

/**
 * TimesheetConstants
 *
 */
public class TimesheetConstants extends DojoObject {

	public static final String TIMESHEET_TABLE_ROW_ID = "Timesheet_Table_Row_ID";

	public static final String WORKITEM_TYPE = "workItemType";

	public static final String WORKITEM_ATTRIBUTES = "attributes";

	public static final String LINK_TYPES = "linkTypes";

	public static final String TIMESHEET_LINK_ID = "com.ibm.team.workitem.linktype.timeSheetEntry";

	public static final String TIMECODES_ID = "timecode";

	public static final String TIMESHEET_ENTRY_CLICKED = "Timesheet_Entry_Clicked";

	/**
	 * Hours for one day lie between 0 and 24; -1 lies outside that range.
	 */
	public static final double MAX_HOURS_PER_DAY = 24;
	public static final double INVALID_HOURS = -1;
	public static final double MIN_HOURS_PER_DAY = 0;
	public static final String WEEK_VALUE = "weekValue";
	public static final String BLANK_SPACE = " ";

	//zero based index of columns in the table
	public static final int OWNER_INDEX = 0;
	/**
	 * The seven day columns take consecutive indices 2 to 8 from Sunday to Saturday, the same
	 * order as the Dojo day-name array read by TimeSheetColumnProvider.
	 */
	public static final int TIME_CODE_INDEX = 1;
	public static final int SUNDAY_INDEX = 2;
	public static final int MONDAY_INDEX = 3;
	public static final int TUESDAY_INDEX = 4;
	public static final int WEDNESDAY_INDEX = 5;
	public static final int THURSDAY_INDEX = 6;
	public static final int FRIDAY_INDEX = 7;
	public static final int SATURDAY_INDEX = 8;

	public static final int WEEK_TOTAL_INDEX = 9;
	public static final int TOTAL_INDEX = 10;
	/**
	 * The highest index is 11, giving the twelve columns TimeSheetColumnProvider reports.
	 */
	public static final int ACTIONS_INDEX = 11;

	public static final int TOTAL_DAYS = 7;
	public static final int HOURS_PER_DAY = 24;

	/**
	 * 13 is the keyCode of the Enter key.
	 */
	public static final int ENTER_KEYCODE = 13;

}

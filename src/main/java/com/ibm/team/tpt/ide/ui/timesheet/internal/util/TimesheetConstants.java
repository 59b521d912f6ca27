/*
 * Shared constants for the timesheet grid layout, time arithmetic in hours and milliseconds, and
 * string keys and values.
 */
package com.ibm.team.tpt.ide.ui.timesheet.internal.util;

/**
 * This class defines all the constants being used in implementation for timesheet
 * 
 */
public class TimesheetConstants {
	
	/**
	 * Grid column positions; WEEK_TOTAL_COLUMN and TOTAL_COLUMN equal WEEK_TOTAL_INDEX and
	 * TOTAL_INDEX below.
	 */
	public static final int TIMECODE_COLUMN = 1;
	public static final int WEEK_TOTAL_COLUMN = 9;
	public static final int TOTAL_COLUMN = 10;

	// Time tracking constants
	public static final int OWNER_COLUMN = 0;
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000, which fits in an int.
	 */
	public static final int DAY_IN_MILLIS = 24 * 60 * 60 * 1000;
	public static final double MAX_HOURS_PER_DAY = 24;
	/**
	 * INVALID_HOURS is −1, below MIN_HOURS_PER_DAY, so it cannot be mistaken for a valid entry of
	 * zero hours.
	 */
	public static final double INVALID_HOURS = -1;
	public static final double MIN_HOURS_PER_DAY = 0;
	/**
	 * 1000 × 60 × 60 = 3,600,000 milliseconds per hour.
	 */
	public static final int HOURS_IN_MILLS = 1000 * 60 * 60;
	public static final int NUMBER_OF_WEEKDAYS = 7;
	public static final int MID_DAY_HOUR = 12;
	
	//Array Index
	public static final int OWNER_INDEX = 0;
	public static final int TIME_CODE_INDEX = 1;
	/**
	 * Day slots run Sunday = 2 through Saturday = 8, so each day's array index is its *_COLUMN
	 * value plus 2; for example, Monday is 1 + 2 = 3.
	 */
	public static final int SUNDAY_INDEX = 2;
	public static final int MONDAY_INDEX = 3;
	public static final int TUESDAY_INDEX = 4;
	public static final int WEDNESDAY_INDEX = 5;
	public static final int THURSDAY_INDEX = 6;
	public static final int FRIDAY_INDEX = 7;
	public static final int SATURDAY_INDEX = 8;
	public static final int WEEK_TOTAL_INDEX = 9;
	public static final int TOTAL_INDEX = 10;
	
	//Column Index
	public static final int SUN_COLUMN = 0;
	public static final int MON_COLUMN = 1;
	public static final int TUE_COLUMN = 2;
	public static final int WED_COLUMN = 3;
	public static final int THU_COLUMN = 4;
	public static final int FRI_COLUMN = 5;
	public static final int SAT_COLUMN = 6;
	
	public static final String GMT = "GMT"; //$NON-NLS-1$
	
	/**
	 * Spelled as it stands; the value is a single "$" character.
	 */
	public static final String SEPERATOR = "$"; //$NON-NLS-1$
	
	public static final String TIMESHEET_ENTRY_CLICKED = "Timesheet_Entry_Clicked"; //$NON-NLS-1$
	public static final String TIMESHEET_ENTRY_MODIFIED = "Timesheet_Entry_Modified"; //$NON-NLS-1$
	
	public static final String USERID = "userId"; //$NON-NLS-1$
	public static final String IS_SAVED = "isSaved"; //$NON-NLS-1$
	public static final String TIME_CODE = "timeCode"; //$NON-NLS-1$
	/**
	 * The strings "true" and "false", the same text Boolean.toString produces.
	 */
	public static final String SAVED = "true"; //$NON-NLS-1$
	public static final String NOT_SAVED = "false"; //$NON-NLS-1$
	
}

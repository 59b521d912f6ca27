/*
 * Supplies the header labels for the eleven timesheet table columns: owner, time code, seven
 * weekday columns, week total and total. Weekday names are the default locale's short names,
 * cached in a static field on first use. Message constants are used instead when no names are
 * available.
 */
package com.ibm.team.tpt.ide.ui.timesheet.internal.helper;

import com.ibm.team.tpt.ide.ui.timesheet.internal.util.TimesheetMessages;

import java.text.DateFormatSymbols;
import java.util.Locale;

@SuppressWarnings("nls")
public class TimesheetIDEColumnProvider {

	private static DateFormatSymbols fSymbols  = null;

	public static int getColumnCount() {
		return 11;
	}

	/**
	 * The symbols are created once for the default locale of the first call, so a later change of
	 * default locale is not reflected. getShortWeekdays is indexed by Calendar day constants: slot
	 * 0 is empty, 1 is Sunday and 7 is Saturday.
	 */
	public static String[] getDateFormatSymbols() {

		if (fSymbols == null) {
			fSymbols = new DateFormatSymbols(Locale.getDefault());
			return fSymbols.getShortWeekdays();
		} else {
			return fSymbols.getShortWeekdays();
		}
	}

	/**
	 * Column c from 2 to 8 uses weekday slot c - 1, so the day columns run from Sunday to
	 * Saturday. An index outside 0 to 10 returns an empty string.
	 */
	public static String getLabel(int index) {
		String[] allDays = TimesheetIDEColumnProvider.getDateFormatSymbols();

		String labelFieldValue = "";
		if (index == 1) {
			return TimesheetMessages.TIME_CODE;

		} else if (index == 2) {
			if (allDays != null)
				labelFieldValue = allDays[1];
			else
				labelFieldValue = TimesheetMessages.SUNDAY;

		} else if (index == 3) {
			if (allDays != null)
				labelFieldValue = allDays[2];
			else
				labelFieldValue = TimesheetMessages.MONDAY;

		} else if (index == 4) {
			if (allDays != null)
				labelFieldValue = allDays[3];
			else
				labelFieldValue = TimesheetMessages.TUESDAY;

		} else if (index == 5) {
			if (allDays != null)
				labelFieldValue = allDays[4];
			else
				labelFieldValue = TimesheetMessages.WEDNESDAY;

		} else if (index == 6) {
			if (allDays != null)
				labelFieldValue = allDays[5];
			else
				labelFieldValue = TimesheetMessages.THURSDAY;

		} else if (index == 7) {
			if (allDays != null)
				labelFieldValue = allDays[6];
			else
				labelFieldValue = TimesheetMessages.FRIDAY;

		} else if (index == 8) {
			if (allDays != null)
				labelFieldValue = allDays[7];
			else
				labelFieldValue = TimesheetMessages.SATURDAY;
		} else if (index == 9) {
			return TimesheetMessages.WEEK_TOTAL;
		} else if (index == 10) {
			return TimesheetMessages.TOTAL;
		} else if (index == 0) {
			return TimesheetMessages.OWNER;
		}
		return labelFieldValue;

	}

}

/*
 * Builds localized date-range labels, optionally with an hours figure, and compares calendars by
 * calendar day alone. The medium and long variants pass a style name into a MessageFormat date
 * pattern in the default locale, and then place the formatted parts into a message template.
 */
package com.ibm.team.tpt.ide.ui.timesheet.internal.util;

import com.ibm.team.repository.common.util.NLS;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * DateUtil: Provides common utility methods related to dates
 * 
 */
public class DateUtil {

	public static String formatDateRangeWithHoursMedium(Date startDate, Date endDate, double hours) {
		return formatDateRangeWithHours(startDate, endDate, hours, "medium"); //$NON-NLS-1$
	}
	
	public static String formatDateRangeWithHoursLong(Date startDate, Date endDate, double hours) {
		return formatDateRangeWithHours(startDate, endDate, hours, "long"); //$NON-NLS-1$
	}
	
	/**
	 * Formats the given date range and hours.
	 */
	public static String formatDateRangeWithHours(Date startDate, Date endDate, double hours, String format) {
		
		// The style string is spliced into the pattern, so "long" gives "{0,date,long}"; it must
		// be a style MessageFormat accepts, such as short, medium, long or full.
		MessageFormat fmt = new MessageFormat("{0,date,"+format+"}", Locale.getDefault()); //$NON-NLS-1$ //$NON-NLS-2$
		String startDateString = fmt.format(new Object[] { startDate } );
		String endDateString = fmt.format(new Object[] { endDate });
		// Uses MessageFormat's default number format, so in an English locale 7.5 becomes "7.5"
		// and 1500.0 becomes "1,500".
		String hoursString = MessageFormat.format("{0}", hours); //$NON-NLS-1$

		// Fills DATE_FROM_TO_HOURS with start, end and hours, in that order.
		String label = NLS.bind(TimesheetMessages.DATE_FROM_TO_HOURS, startDateString, new Object[] {endDateString,hoursString});

		return label;
	}
	
	public static String formatDateRangeMedium(Date startDate, Date endDate) {
		return formatDateRange(startDate, endDate, "medium"); //$NON-NLS-1$
	}
	
	public static String formatDateRangeLong(Date startDate, Date endDate) {
		return formatDateRange(startDate, endDate, "long"); //$NON-NLS-1$
	}
	
	/**
	 * Formats the given date range.
	 */
	public static String formatDateRange(Date startDate, Date endDate, String format ) {
		
		MessageFormat fmt = new MessageFormat("{0,date,"+format+"}", Locale.getDefault()); //$NON-NLS-1$ //$NON-NLS-2$
		String startDateString = fmt.format(new Object[] { startDate } );
		String endDateString = fmt.format(new Object[] { endDate });

		String label = NLS.bind(TimesheetMessages.DATE_FROM_TO, startDateString, new Object[] {endDateString});

		return label;
	}
	
	
	/**
	 * Check if the two passed in Calendar objects has same day/month/year
	 */
	public static boolean compareDatesForDayOnly(Calendar firstDate, Calendar secondDate){
		// A null on either side gives false; only year, month and day-of-month are compared, so
		// 09:00 and 23:00 on one day match, each read in its own calendar's time zone.
		if ((firstDate != null) && (secondDate != null) ){
			if ( firstDate.get(Calendar.YEAR) == secondDate.get(Calendar.YEAR) &&
					firstDate.get(Calendar.MONTH) == secondDate.get(Calendar.MONTH) &&
					firstDate.get(Calendar.DATE) == secondDate.get(Calendar.DATE) ){
				return true;
			}
		}
		return false;
	}
}

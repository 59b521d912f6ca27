package com.ibm.team.tpt.internal.service.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Converts dates to and from the text of Microsoft Project XML files, which write a date and time
 * as "yyyy-MM-ddTHH:mm:ss" (no time zone: the local time of the plan) and a date alone as
 * "yyyy-MM-dd".
 */
public final class DateUtil {

	private static final String DATE_PATTERN = "yyyy-MM-dd"; //$NON-NLS-1$
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss"; //$NON-NLS-1$

	private DateUtil() {
		// static methods only
	}

	/**
	 * @return the date as "yyyy-MM-dd", e.g. "2012-03-15"
	 */
	public static String convertToStringNoTime(Date date) {
		return new SimpleDateFormat(DATE_PATTERN).format(date);
	}

	/**
	 * @return the date and time as "yyyy-MM-ddTHH:mm:ss", e.g. "2012-03-15T08:00:00"
	 */
	public static String convertToStringWithTime(Date date) {
		return new SimpleDateFormat(DATE_TIME_PATTERN).format(date);
	}

	/**
	 * @return the calendar's date and time as "yyyy-MM-ddTHH:mm:ss"
	 */
	public static String convertToStringWithTime(Calendar calendar) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN);
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	/**
	 * Reads a date and time written as "yyyy-MM-ddTHH:mm:ss".
	 *
	 * @throws ParseException if the text does not start with a date and time in that form
	 */
	public static Date convertToDateWithTime(String dateTime) throws ParseException {
		return new SimpleDateFormat(DATE_TIME_PATTERN).parse(dateTime);
	}

	/**
	 * Reads a date and time written as "yyyy-MM-ddTHH:mm:ss" into a calendar of the local time
	 * zone.
	 *
	 * @throws ParseException if the text does not start with a date and time in that form
	 */
	public static Calendar convertToCalendarWithTime(String dateTime) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(convertToDateWithTime(dateTime));
		return calendar;
	}

	/**
	 * @return the date moved by the given number of days (back for a negative number), same time
	 *         of day
	 */
	public static Date addDaysToDate(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, days);
		return calendar.getTime();
	}
}
